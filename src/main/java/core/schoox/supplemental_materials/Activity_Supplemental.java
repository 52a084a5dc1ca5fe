/*
 * Titles the screen after the CourseStep passed under "lecture". On first creation it hosts a
 * SupplementalListFragment for the course and that lecture as the whole content view.
 */
package core.schoox.supplemental_materials;

import android.os.Bundle;

import app.lecture.CourseStep;
import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;
import supplemental.SupplementalListFragment;

/** The supplemental materials of a course's lecture, each opening in the web viewer. */
public class Activity_Supplemental extends SchooxActivity {
  public static final String EXTRA_COURSE_ID = "courseId";
  public static final String EXTRA_LECTURE = "lecture";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CourseStep lecture = (CourseStep) getIntent().getSerializableExtra(EXTRA_LECTURE);
    setToolbarTitle(AppUtils.translate("Supplemental Materials") + ": " + lecture.getTitle());
    // On recreation the fragment manager restores the fragment already added, so adding again
    // would stack a second list.
    if (savedInstanceState == null) {
      SupplementalListFragment fragment = SupplementalListFragment.newInstance(getIntent().getIntExtra(EXTRA_COURSE_ID, 0));
      // The lecture id is added to the new fragment's arguments before commitNow attaches it
      // synchronously on the next line.
      fragment.getArguments().putInt("lectureId", lecture.getId());
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }
  }
}
