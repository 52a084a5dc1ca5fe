/*
 * Lists the course's lectures from a LectureRepository built on the shared offline Dao. The list
 * comes from observing getCourseLectures for the course and user in the State extra. Each emission
 * rebuilds the lectures field and the adapter together, so a tap always indexes the rows currently
 * shown. A tap calls download or remove on the repository, chosen by the item's offline state. The
 * list updates once the observed data changes.
 */
package core.schoox.offline.course_card;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.Course;
import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.Session;
import lecture.offline.LectureItem;
import offline.LectureRepository;
import offline.OfflineCourse;

/**
 * The course's lectures that can be kept offline: tapping one downloads it, tapping a downloaded
 * one removes it.
 */
public class Activity_CourseCardDownloads extends SchooxActivity {
  /**
   * Rebuilt in step with the adapter rows in show, so a click position maps to the same
   * LectureItem the row displays.
   */
  final List<LectureItem> lectures = new ArrayList<>();
  ListView list;
  private LectureRepository repository;

  /** What the screen is opened with: the user's academy, the course and the user. */
  public static class State implements Serializable {
    public final int academyId;
    public final Course course;
    public final long userId;

    public State(Session session, Course course, long userId) {
      this.academyId = session.getAcademyId();
      this.course = course;
      this.userId = userId;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    State state = (State) getIntent().getSerializableExtra("state");
    setToolbarTitle(AppUtils.translate("Downloads"));
    list = new ListView(this);
    setContentView(list);
    repository = new LectureRepository(Database_Offline.getInstance(this).getDao());
    list.setOnItemClickListener((parent, view, position, id) -> {
      LectureItem item = lectures.get(position);
      if (item.getOfflineInfo().isDownloaded()) repository.remove(item);
      else repository.download(item);
    });
    // userId fills both user arguments; only the first OfflineCourse of each emitted list is
    // shown, so the list must hold at least one. Observing with this activity as owner stops
    // updates once it is destroyed.
    repository.getCourseLectures(state.course, state.userId, state.userId).observe(this, courses -> show(courses.get(0)));
  }

  private void show(OfflineCourse offline) {
    lectures.clear();
    lectures.addAll(offline.getLectures());
    List<String> rows = new ArrayList<>();
    for (LectureItem item : lectures) {
      // Each row is the title, a bullet and the translated state, e.g. "Intro • Available Offline"
      // for a downloaded lecture titled Intro.
      rows.add(item.getTitle() + " \u2022 " + AppUtils.translate(item.getOfflineInfo().isDownloaded() ? "Available Offline" : "Download"));
    }
    // A new adapter on each emission replaces the old rows with the fresh ones.
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
  }
}
