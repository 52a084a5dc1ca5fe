/*
 * Drives one offline lecture end to end against the replacement server. It signs user 1001 in,
 * loads course 501 and a LectureViewModel, opens the Downloads screen from the card's menu and
 * downloads the second row. It then opens the lecture in the PDF player, syncs, and checks the
 * result on both the app side and the server side. The view model's three live values are copied
 * into a shared array, and each stage waits for the next value before going on. A second test
 * checks that a record built from a quiz attempt can be found in a HashSet.
 */
package offline;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import app.Course;
import app.ViewIds;
import app.lecture.LectureProgress;
import app.lecture.LectureViewModel;
import core.schoox.course_card.Activity_CourseCard;
import core.schoox.offline.course_card.Activity_CourseCardDownloads;
import core.schoox.pdfPlayer.Activity_PdfPlayer;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.Session;
import lecture.offline.LectureItem;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline lectures as the card uses them: downloaded from the Downloads screen its menu opens,
 * listed by the view model, opened offline, and their offline progress sent on the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineLecturesTest {
  /**
   * The application context used to build the intents for the screens below.
   */
  private final Context app = RuntimeEnvironment.getApplication();

  @Test
  @SuppressWarnings("unchecked")
  public void aDownloadedLectureOpensOfflineAndItsProgressSyncs() throws Exception {
    // Resets the server's academy from its data file, so enrolments and step progress start the
    // same whatever earlier tests changed.
    StubServer stub = Stub.start();
    // Signs in user 1001 with a session the stub server creates from that user's record, so later
    // requests carry a session the server accepts.
    Application_Schoox.getInstance().setSession(new Session(1001, 9793, "Melroren Academy", 5, false, false, true,
        stub.newSession(stub.find("users", "id", 1001))));
    Session session = Application_Schoox.getInstance().getSession();
    // Fetches and parses course 501's card straight from the server, so the view model works on
    // the same course the screens will show.
    Course course = Course.fromJson(new JSONObject(NetworkClient.INSTANCE.doGetRequest(
        AppUtils.baseUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=501", true)));
    LectureViewModel model = new LectureViewModel(Application_Schoox.getInstance());
    // Slot 0 holds the latest offline lecture map, slot 1 the last download event and slot 2 the
    // last sync update. observeForever needs no lifecycle owner, and the waits below poll these
    // slots.
    Object[] seen = new Object[3];
    model.offlineLectures.observeForever(map -> seen[0] = map);
    model.downloadEvents.observeForever(event -> seen[1] = event);
    model.syncUpdates.observeForever(update -> seen[2] = update);
    // Loaded before anything is downloaded, so the later check sees the map updated by a download
    // started from another screen.
    model.loadOfflineLectures(session, course, 1001);

    ActivityController<Activity_CourseCard> card = Robolectric.buildActivity(Activity_CourseCard.class, new Intent(app, Activity_CourseCard.class)
        .putExtra("courseId", 501).putExtra("mode", 1).putExtra("courseAcademyId", 9793L)).setup();
    Toolbar toolbar = card.get().findViewById(ViewIds.toolbar);
    // The item is polled for rather than clicked at once, because it may not exist or be visible
    // until the card's reply has been handled on the main looper, which waitFor keeps running.
    Stub.waitFor(() -> toolbar.getMenu().findItem(ViewIds.menuDownloads) != null && toolbar.getMenu().findItem(ViewIds.menuDownloads).isVisible());
    shadowOf(card.get()).clickMenuItem(ViewIds.menuDownloads);
    // Under Robolectric the click only records the intent, so the Downloads screen is taken from
    // the shadow and built by hand below.
    Intent open = shadowOf(card.get()).getNextStartedActivity();
    // the Downloads screen covers the card
    card.pause().stop();
    // Expects the Downloads screen's content root to be a ListView; a different layout makes this
    // cast fail.
    ListView list = (ListView) ((ViewGroup) Robolectric.buildActivity(Activity_CourseCardDownloads.class, open).setup().get()
        .findViewById(android.R.id.content)).getChildAt(0);
    // Row 1 is the handbook, and its label ends with the action the row offers; clicking it starts
    // the download, after which the label must change to Available Offline.
    Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    assertEquals("Safety handbook \u2022 Download", list.getAdapter().getItem(1));
    shadowOf(list).performItemClick(1);
    Stub.waitFor(() -> "Safety handbook \u2022 Available Offline".equals(list.getAdapter().getItem(1)));

    // Waits until lecture 9012 is marked downloaded in the view model's map; the cast of the
    // observed value is unchecked, hence the suppression on the method.
    Stub.waitFor(() -> seen[0] != null && ((Map<Long, LectureItem>) seen[0]).get(9012L).getOfflineInfo().isDownloaded());
    LectureItem handbook = ((Map<Long, LectureItem>) seen[0]).get(9012L);
    assertEquals(9012L, ((DownloadEvent) seen[1]).lectureId);
    // The stored file must hold exactly the bytes the server served for the handbook, read back
    // from the path the record points to.
    assertEquals("%PDF-1.4 Safety handbook", new String(Files.readAllBytes(new File(handbook.getOfflineInfo().getFilePath()).toPath())));

    // Opening the player with the downloaded record and user 1001 is what records offline
    // progress, which shows up below as sync data on lecture 9012.
    Robolectric.buildActivity(Activity_PdfPlayer.class, new Intent(app, Activity_PdfPlayer.class)
        .putExtra("state", new Activity_PdfPlayer.State(handbook, 1001))).setup();
    Stub.waitFor(() -> ((Map<Long, LectureItem>) seen[0]).get(9012L).getSyncData() != null);

    // Sends course 501's stored offline progress; the first entry of the reply must be lecture
    // 9012 at 100.
    model.syncProgress(501);
    Stub.waitFor(() -> seen[2] != null);
    LectureProgress progress = ((SyncUpdate) seen[2]).progressList.get(0);
    assertEquals(9012, progress.getLectureId());
    assertEquals(100.0, progress.getLectureProgress(), 0);
    // The server keys an enrolment's steps by step id, so lecture 9012's progress must have been
    // stored under step 12.
    assertEquals(100, stub.find("courses", "id", 501).getJSONObject("enrollments").getJSONObject("1001").getJSONObject("steps").getInt("12"));
    // Once the sync succeeds, the lecture's pending sync data is expected to be cleared from the
    // map.
    Stub.waitFor(() -> ((Map<Long, LectureItem>) seen[0]).get(9012L).getSyncData() == null);
  }

  @Test
  public void aRecordOfAnExamStepHashes() {
    // A record built from a fresh QuizAttempt must be found in a set that holds it, so hashCode
    // and equals have to agree for such a record, and neither may throw.
    LectureItem exam = LectureItem.fromItem(501, 1001, new app.lecture.QuizAttempt());
    assertEquals(true, new java.util.HashSet<>(java.util.Collections.singleton(exam)).contains(exam));
  }
}
