/*
 * Drives Activity_CourseCard under Robolectric against the server from Stub.start(). Each test
 * taps steps, menu items, dialogs and tabs, then checks the Intent each one starts or the
 * DownloadManager request it enqueues. Every test signs in through signIn, then calls open. open
 * builds a card, records its controller in opened and polls until the steps ListView has rows,
 * leaving card and steps on the newest card. Tests edit the server's JSON records between opens to
 * move a course into another state, and close tears down every card a test built.
 */
package core.schoox.course_card;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import app.Course;
import app.ViewIds;
import app.lecture.CourseDetails;
import app.lecture.LectureViewModel;
import core.schoox.assignments.Activity_Assignments;
import core.schoox.exams.Activity_ExamInfoView2;
import core.schoox.offline.course_card.Activity_CourseCardDownloads;
import core.schoox.pending_enrollment_request.Activity_PendingEnrollmentRequest;
import core.schoox.players.Player;
import core.schoox.players.Player_Audio;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.supplemental_materials.Activity_Supplemental;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.db.offline.Database_Offline;
import core.schoox.pdfPlayer.Activity_PdfPlayer;
import core.schoox.utils.AppUtils;
import lecture.offline.LectureItem;
import offline.LectureRepository;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.Session;
import stubs.Stub;
import stubs.StubServer;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the course card opens and downloads, and how it follows a step's end, started as Home starts it. */
@RunWith(RobolectricTestRunner.class)
public class CourseCardContentTest {
  private final Context app = RuntimeEnvironment.getApplication();
  private StubServer stub;
  /**
   * card and steps always refer to the most recently opened card; older cards stay alive in opened
   * until close runs.
   */
  private Activity_CourseCard card;
  private ListView steps;
  /**
   * Every controller built by open is kept here so close can take each one through pause, stop and
   * destroy after the test.
   */
  private final java.util.List<ActivityController<Activity_CourseCard>> opened = new java.util.ArrayList<>();

  @After
  public void close() {
    for (ActivityController<Activity_CourseCard> controller : opened) controller.pause().stop().destroy();
  }

  @Before
  public void signIn() throws Exception {
    // The server starts first because the session's last argument comes from stub.newSession on
    // user 1001's record.
    stub = Stub.start();
    Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    Application_Schoox.getInstance().setSession(new Session(1001, 9793, "Melroren Academy", 5, false, false, true,
        stub.newSession(stub.find("users", "id", 1001))));
  }

  /**
   * Callers reopening a course set steps to null first; otherwise the wait below sees the previous
   * card's list already filled and returns before the new card has loaded.
   */
  private void open(int courseId, int mode) throws Exception {
    // without this the card would first show the copy cached by an earlier open, not the server's
    AppUtils.writeObject(app, "newCourse" + courseId, null);
    Intent intent = new Intent(app, Activity_CourseCard.class).putExtra("courseId", courseId).putExtra("mode", mode);
    opened.add(Robolectric.buildActivity(Activity_CourseCard.class, intent).setup());
    card = opened.get(opened.size() - 1).get();
    // Polls the card's fragments until a CourseLecturesFragment has a view whose first ListView
    // has an adapter with at least one row; steps is reassigned on every pass where that view
    // exists.
    Stub.waitFor(() -> {
      for (Fragment f : card.getSupportFragmentManager().getFragments()) {
        if (f instanceof CourseLecturesFragment && f.getView() != null) steps = find(f.getView(), ListView.class);
      }
      return steps != null && steps.getAdapter() != null && steps.getAdapter().getCount() > 0;
    });
  }

  /**
   * Fetches and parses the course card JSON for courseId over NetworkClient, apart from any
   * activity, so tests can hand a freshly loaded Course to card methods such as viewCertificate or
   * assignCourse; it reflects the server's state at call time.
   */
  private Course course(int courseId) throws Exception {
    return Course.fromJson(new JSONObject(NetworkClient.INSTANCE.doGetRequest(
        AppUtils.baseUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=" + courseId, true)));
  }

  /**
   * Depth-first search that checks the view itself before its children and returns the first
   * instance of type in that order, or null; a non-ViewGroup ends the loop at once because the
   * condition tests instanceof on every pass.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Robolectric's getNextStartedActivity removes the intent it returns and yields null when none
   * is left, so each call reads the next launch and assertNull(started()) shows nothing more was
   * started.
   */
  private Intent started() {
    return shadowOf(card).getNextStartedActivity();
  }

  /**
   * Idles the main looper first so pending fragment transactions and dialog creation run, then
   * returns the dialog of the first fragment of the given type, throwing AssertionError when none
   * is attached; the cast expects that fragment to have built an androidx AlertDialog.
   */
  private AlertDialog dialog(Class<? extends DialogFragment> type) {
    shadowOf(android.os.Looper.getMainLooper()).idle();
    for (Fragment f : card.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(f)) return (AlertDialog) ((DialogFragment) f).getDialog();
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  /**
   * Returns the URI of the last request enqueued on the shadow DownloadManager, so it needs at
   * least one request to exist.
   */
  private String requestedDownload() {
    DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    return shadowOf(shadowOf(manager).getRequest(shadowOf(manager).getRequestCount() - 1)).getUri().toString();
  }

  @Test
  public void tappingAStepOpensItsScreenOrShowsWhyItIsBlocked() throws Exception {
    open(501, 1);
    // Position 0 is the lecture whose path fetches to the MP4 text; isAudio is read with default
    // true, so a missing extra fails the assertion.
    shadowOf(steps).performItemClick(0);
    Intent video = started();
    assertEquals(Player.class.getName(), video.getComponent().getClassName());
    assertEquals("MP4 safety introduction", Stub.fetch(video.getStringExtra("path")));
    assertFalse(video.getBooleanExtra("isAudio", true));

    // The main looper clock is moved 1100 ms forward before each later tap on the same list; every
    // test that taps the list twice does the same.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    shadowOf(steps).performItemClick(2);
    Intent exam = started();
    assertEquals(Activity_ExamInfoView2.class.getName(), exam.getComponent().getClassName());
    assertEquals("Exam 3", exam.getStringExtra("academy"));

    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    // Position 4 starts nothing while earlier steps are unfinished, and getBlockedMessage gives
    // the text for that row.
    shadowOf(steps).performItemClick(4);
    assertNull(started());
    assertEquals("Complete the previous steps first", card.getBlockedMessage((app.lecture.CourseStep) steps.getAdapter().getItem(4)));
    // it opens once the steps before it are done
    stub.find("courses", "id", 501).getJSONObject("enrollments").getJSONObject("1001").getJSONObject("steps").put("12", 100).put("21", 100).put("31", 100);
    // Cleared so open waits for the new card's rows rather than the old card's.
    steps = null;
    open(501, 1);
    shadowOf(steps).performItemClick(4);
    assertEquals(core.schoox.job_training_new.job_training_card.Activity_JobTraining.class.getName(), started().getComponent().getClassName());

    // an external course's lecture opens in another app
    stub.find("courses", "id", 501).put("external", true);
    steps = null;
    open(501, 1);
    shadowOf(steps).performItemClick(0);
    Intent external = started();
    assertEquals(Intent.ACTION_VIEW, external.getAction());
    assertEquals(AppUtils.baseUrl + "files/safety-intro.mp4", external.getDataString());
  }

  @Test
  public void anAudioLectureIsPlayedAsAudioAndABrightcoveOneOpensOneScreen() throws Exception {
    // Course 503 opened in mode 4; position 2 starts Player_Audio, and isAudio is read with
    // default false so only an explicit true passes.
    open(503, 4);
    shadowOf(steps).performItemClick(2);
    Intent audio = started();
    assertEquals(Player_Audio.class.getName(), audio.getComponent().getClassName());
    assertTrue(audio.getBooleanExtra("isAudio", false));
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    shadowOf(steps).performItemClick(3);
    Intent brightcove = started();
    assertEquals("brightcove", brightcove.getStringExtra("lecture_type"));
    // The brightcove step's URL is its lecture HTML file with player=1 and keepTime=true appended;
    // the following assertNull shows that tap started exactly one activity.
    assertEquals(AppUtils.baseUrl + "files/lectures/20.html?player=1&keepTime=true", brightcove.getStringExtra("url"));
    assertNull(started());
  }

  @Test
  public void aDocumentAndTheCertificateDownloadFromTheServer() throws Exception {
    open(501, 1);
    // The options button shows CourseOptionsSheet; idling lets the sheet's fragment transaction
    // finish before its view is searched.
    card.findViewById(ViewIds.optionsButton).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    View sheet = null;
    for (Fragment f : card.getSupportFragmentManager().getFragments()) if (f instanceof CourseOptionsSheet) sheet = f.getView();
    assertEquals(View.VISIBLE, sheet.findViewById(ViewIds.download_documents_option).getVisibility());
    sheet.findViewById(ViewIds.download_documents_option).performClick();
    // Item 1 of the lecture chooser is the handbook, whose PDF URL must be the last download
    // request.
    shadowOf(dialog(LectureSelectionDialog.class).getListView()).performItemClick(1);
    assertEquals(AppUtils.baseUrl + "files/safety-handbook.pdf", requestedDownload());
    // For 501 the certificate dialog's message, once loaded, begins "You have no" and its positive
    // button stays disabled.
    card.viewCertificate(course(501));
    AlertDialog none = dialog(certificate.CertificateDialog.class);
    TextView message = none.findViewById(android.R.id.message);
    Stub.waitFor(() -> message.getText().toString().startsWith("You have no"));
    assertFalse(none.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

    // 503 is finished today, by its last step
    JSONObject enrolment = stub.find("courses", "id", 503).getJSONObject("enrollments").getJSONObject("1001");
    // 503 is set to 75 progress, not completed, with step 19 done, so lecture 20 is the step left
    // to finish.
    enrolment.put("completed", false).put("progress", 75).getJSONObject("steps").put("19", 100);
    Intent last = new Intent(app, WebsiteViewLollipop.class).putExtra("course_id", 503).putExtra("lecture_id", 20)
        .putExtra("url", "http://127.0.0.1/doc").putExtra("nolecture", "Lecture 4");
    // Building and finishing the viewer for lecture 20 reports that step's end; the wait then
    // polls the server record until completed turns true.
    ActivityController<WebsiteViewLollipop> viewer = Robolectric.buildActivity(WebsiteViewLollipop.class, last).setup();
    viewer.get().finish();
    viewer.pause().stop().destroy();
    Stub.waitFor(() -> enrolment.optBoolean("completed"));
    open(503, 4);
    java.util.Date now = new java.util.Date();
    // The completion text is the current day as "MMM d, yyyy" in US locale, and the card reports
    // two completions.
    assertEquals(new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US).format(now),
        ((TextView) card.findViewById(ViewIds.completionText)).getText().toString());
    assertEquals("2 times", ((TextView) card.findViewById(ViewIds.timesText)).getText().toString());
    card.viewCertificate(course(503));
    AlertDialog certificate = dialog(certificate.CertificateDialog.class);
    // The positive button becomes enabled once the certificate is ready; the message is the course
    // title, a newline, then the completion date.
    Stub.waitFor(() -> certificate.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    assertEquals("Advanced Negotiation\n" + new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US).format(now),
        ((TextView) certificate.findViewById(android.R.id.message)).getText().toString());
    certificate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(AppUtils.baseUrl + "files/certificate-503.pdf", requestedDownload());
    DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    // The download title joins the course title, the day as yyyy-MM-dd with no separator, and
    // ".pdf".
    assertEquals("Advanced Negotiation" + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(now) + ".pdf",
        shadowOf(shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1)).getTitle().toString());
  }

  @Test
  public void theOptionsSheetsScreensGetTheirExtras() throws Exception {
    open(501, 1);
    Course course = course(501);
    // These card methods are called directly with a freshly fetched Course rather than through the
    // sheet's rows; each check reads the one intent that call started.
    card.assignCourse(course);
    Intent assign = started();
    assertEquals(Activity_Assignments.class.getName(), assign.getComponent().getClassName());
    assertEquals("assign", assign.getStringExtra("action"));
    card.sendAnnouncements(course);
    assertEquals("courseAnnouncement", started().getStringExtra("type"));
    card.viewPendingRequests(course);
    Intent pending = started();
    assertEquals(Activity_PendingEnrollmentRequest.class.getName(), pending.getComponent().getClassName());
    assertEquals(501L, pending.getLongExtra("course_id", 0));
  }

  @Test
  public void equivalentsLearningPathSupplementalMaterialAndTheSupplementalTab() throws Exception {
    open(501, 1);
    card.findViewById(ViewIds.learningPathButton).performClick();
    Intent path = started();
    assertEquals(Activity_CurriculumCardNew.class.getName(), path.getComponent().getClassName());
    // The learning path button opens curriculum 801, passed as the long extra "id".
    assertEquals(801L, path.getLongExtra("id", 0));

    card.onSupplementalSelected((CourseDetails) steps.getAdapter().getItem(0));
    Intent supplemental = started();
    assertEquals(Activity_Supplemental.class.getName(), supplemental.getComponent().getClassName());

    // Page 3 of the pager holds the supplemental list; the wait needs a SupplementalListFragment
    // whose root view is itself the ListView, as the cast assumes.
    find(card.getWindow().getDecorView(), ViewPager.class).setCurrentItem(3);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    ListView[] materials = new ListView[1];
    Stub.waitFor(() -> {
      for (Fragment f : card.getSupportFragmentManager().getFragments()) {
        if (f instanceof supplemental.SupplementalListFragment && f.getView() != null) materials[0] = (ListView) f.getView();
      }
      return materials[0] != null && materials[0].getAdapter() != null;
    });
    // Course 501 has two supplemental items; tapping the second opens WebsiteViewLollipop.
    assertEquals(2, materials[0].getAdapter().getCount());
    shadowOf(materials[0]).performItemClick(1);
    assertEquals(WebsiteViewLollipop.class.getName(), started().getComponent().getClassName());

    // a course that is a step of several learning paths lets the user choose one; its lecture's supplemental item gives it the tab and the lecture's badge
    stub.find("curricula", "id", 801).getJSONArray("sections").getJSONObject(0).getJSONArray("steps")
        .put(new JSONObject().put("id", 503).put("type", "course"));
    stub.academy.getJSONArray("supplemental").put(new JSONObject().put("id", 9103).put("courseId", 503).put("lectureId", 14)
        .put("title", "Closing checklist").put("url", "https://media.lms.example/supplemental/closing-checklist"));
    open(503, 4);
    assertEquals(3, find(card.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());
    assertEquals("1", ((TextView) steps.getAdapter().getView(0, null, steps).findViewById(melroren.schoox.R.id.hint)).getText().toString());
    card.findViewById(ViewIds.learningPathButton).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    // With two learning paths the button shows a list dialog; item 1 opens curriculum 802.
    shadowOf(((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
    assertEquals(802L, started().getLongExtra("id", 0));

    // The equivalents button opens Activity_Prerequisites with isEquivalent true and courseId 503
    // as an int extra.
    card.findViewById(ViewIds.equivalentsButton).performClick();
    Intent equivalents = started();
    assertEquals(core.schoox.prerequisites.Activity_Prerequisites.class.getName(), equivalents.getComponent().getClassName());
    assertTrue(equivalents.getBooleanExtra("isEquivalent", false));
    assertEquals(503, equivalents.getIntExtra("courseId", 0));
  }

  @Test
  public void aStepsEndUpdatesTheCardAndTheDownloadsItemOpensDownloads() throws Exception {
    open(501, 1);
    // Step 1 of 501 starts at 60; finishing its lecture 12 in WebsiteViewLollipop brings the same
    // card's row to 100 and completed without reopening the card.
    CourseDetails handbook = (CourseDetails) steps.getAdapter().getItem(1);
    assertEquals(60, handbook.getProgress());
    Intent lecture = new Intent(app, WebsiteViewLollipop.class).putExtra("course_id", 501).putExtra("lecture_id", 12)
        .putExtra("url", "http://127.0.0.1/doc").putExtra("nolecture", "Lecture 2");
    ActivityController<WebsiteViewLollipop> viewer = Robolectric.buildActivity(WebsiteViewLollipop.class, lecture).setup();
    viewer.get().finish();
    viewer.pause().stop().destroy();
    Stub.waitFor(() -> ((CourseDetails) steps.getAdapter().getItem(1)).getProgress() == 100);
    assertTrue(((CourseDetails) steps.getAdapter().getItem(1)).isCompleted());

    // The downloads item is delivered through onMenuItemSelected with the options panel feature;
    // the started intent carries a serializable State whose course is 501.
    card.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menuDownloads));
    Intent downloads = started();
    assertEquals(Activity_CourseCardDownloads.class.getName(), downloads.getComponent().getClassName());
    assertEquals(501, ((Activity_CourseCardDownloads.State) downloads.getSerializableExtra("state")).course.getId());
  }

  @Test
  public void progressMadeOfflineSyncsWhenTheCardOpensAndTheDownloadedCopyOpens() throws Exception {
    // The offline record is written before the card opens: download inserts a row, saveProgress at
    // 100 then sets its sync data, and each wait lets the repository's background work reach the
    // database.
    Database_Offline.Dao records = Database_Offline.getInstance(app).getDao();
    LectureRepository repository = new LectureRepository(records);
    LectureItem handbook = LectureItem.fromItem(501, 1001, course(501).getSteps().get(1));
    repository.download(handbook);
    Stub.waitFor(() -> !records.getLectures(501, 1001).isEmpty());
    repository.saveProgress(501, 1001, handbook.getOfflineInfo().getFilePath(), 100, 0);
    Stub.waitFor(() -> records.getLectures(501, 1001).get(0).getSyncData() != null);

    open(501, 1);
    // the card's own load may answer before or after the sync: the server's record is what counts
    Stub.waitFor(() -> stub.find("courses", "id", 501).optJSONObject("enrollments").optJSONObject("1001")
        .optJSONObject("steps").optInt("12") == 100);
    // A ViewModelProvider on the card is scoped to the card's ViewModelStore; the tap waits for a
    // non-empty offline map there, and the started PdfPlayer state then carries lecture 9012.
    LiveData<?> offlineCopies = new ViewModelProvider(card).get(LectureViewModel.class).offlineLectures;
    Stub.waitFor(() -> offlineCopies.getValue() != null && !((Map<?, ?>) offlineCopies.getValue()).isEmpty());
    shadowOf(steps).performItemClick(1);
    Intent offline = started();
    assertEquals(Activity_PdfPlayer.class.getName(), offline.getComponent().getClassName());
    assertEquals(9012L, ((Activity_PdfPlayer.State) offline.getSerializableExtra("state")).lecture.getLectureId());
  }

  @Test
  @org.robolectric.annotation.Config(qualifiers = "small")
  public void aRecycledStepRowShowsItsOwnDescriptionAndProgress() throws Exception {
    // Builds a CourseStepAdapter outside any activity over 501's steps and the offline map; the
    // adapter holds that same map object, so entries put later are seen by later getView calls.
    java.util.List<app.lecture.CourseStep> lectures = course(501).getSteps();
    Map<Long, LectureItem> offline = new java.util.HashMap<>();
    CourseStepAdapter rows = new CourseStepAdapter(app, lectures, offline, 1, false, false, false, false, false, false, false, false, true, null);
    ViewGroup parent = new android.widget.FrameLayout(app);
    View row = rows.getView(0, null, parent);
    // The first row is bound with the default results setting, then rebound into the same View
    // after setHideResults(false), checking that the recycled row shows badge_desc.
    rows.setHideResults(false);
    assertEquals(View.VISIBLE, rows.getView(0, row, parent).findViewById(melroren.schoox.R.id.badge_desc).getVisibility());

    // offline records: 9011's progress waits for its sync; 9012's is above, then below, the server's 60
    for (int i = 0; i < 2; i++) {
      LectureItem item = LectureItem.fromItem(501, 1001, lectures.get(i));
      item.setSyncData(new lecture.offline.LectureSync());
      offline.put(item.getLectureId(), item);
    }
    for (int synced : new int[] {70, 50}) {
      offline.get(9012L).getSyncData().setProgress(synced);
      // Row 0 is bound into the view first and row 1 then into that same view, so anything row 0
      // set must be replaced.
      row = rows.getView(1, rows.getView(0, row, parent), parent);
      android.widget.ProgressBar bar = row.findViewById(melroren.schoox.R.id.progress);
      assertEquals(View.VISIBLE, bar.getVisibility());
      // The bar runs in tenths of a percent, showing the higher of the synced value and the
      // server's 60: 70 gives 700, while 50 gives max(50, 60) × 10 = 600.
      assertEquals(Math.max(synced, 60) * 10, bar.getProgress());
    }
    assertEquals("Progress:", ((TextView) row.findViewById(melroren.schoox.R.id.subtitle)).getText().toString());
  }

  @Test
  public void withoutANetworkALearnerOpensOnlyTheDownloadedLecture() throws Exception {
    // User 1002 is enrolled in 501 with no steps done and the session switched to them, so the
    // offline record and the card belong to that learner.
    stub.find("courses", "id", 501).getJSONObject("enrollments").put("1002", new JSONObject().put("progress", 0).put("steps", new JSONObject()));
    Application_Schoox.getInstance().setSession(new Session(1002, 9793, "Melroren Academy", 5, false, false, true,
        stub.newSession(stub.find("users", "id", 1002))));
    Database_Offline.Dao records = Database_Offline.getInstance(app).getDao();
    new LectureRepository(records).download(LectureItem.fromItem(501, 1002, course(501).getSteps().get(1)));
    Stub.waitFor(() -> !records.getLectures(501, 1002).isEmpty());
    open(501, 1);
    LiveData<?> offlineCopies = new ViewModelProvider(card).get(LectureViewModel.class).offlineLectures;
    Stub.waitFor(() -> offlineCopies.getValue() != null && !((Map<?, ?>) offlineCopies.getValue()).isEmpty());
    android.net.ConnectivityManager network = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Clearing the active network after the card has loaded makes the taps run offline: step 1 has
    // a downloaded copy and opens PdfPlayer, while step 0 has none and starts nothing.
    shadowOf(network).setActiveNetworkInfo(null);
    shadowOf(steps).performItemClick(1);
    assertEquals(Activity_PdfPlayer.class.getName(), started().getComponent().getClassName());
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    shadowOf(steps).performItemClick(0);
    assertNull(started());
  }
}
