package core.schoox.course_card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.Course;
import app.ViewIds;
import app.lecture.CourseCardListener;
import app.lecture.CourseDetails;
import app.lecture.CourseStep;
import app.lecture.ReviewCallbackData;
import app.lecture.StepAction;
import core.schoox.Activity_Home;
import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.Session;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course card's jobs against the replacement server, through its tasks and its fragments
 * hosted as the card hosts them (Host stands in for the card, which needs other issues' screens).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseCardTest {
  private StubServer stub;

  /** The card's side of the fragments: it hands the steps over and answers step taps. */
  public static class Host extends SchooxActivity implements CourseLecturesFragment.LectureInteractionListener, Fragment_CourseDetail.Listener,
      CourseOptionsSheet.OptionsListener {
    CourseLecturesFragment lectures;
    Fragment_CourseDetail details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FrameLayout root = new FrameLayout(this);
      root.setId(View.generateViewId());
      setContentView(root);
    }

    @Override
    public int onSupplementalSelected(CourseDetails step) {
      return 2;
    }

    @Override
    public String getBlockedMessage(CourseStep step) {
      return step.getLockMessage();
    }

    @Override
    public void onLectureFragmentReady(CourseLecturesFragment fragment) {
      lectures = fragment;
    }

    @Override
    public void onDetailFragmentReady(Fragment_CourseDetail fragment) {
      details = fragment;
    }

    public void editCourse(Course course) { }
    public void assignCourse(Course course) { }
    public void unassignCourse(Course course) { }
    public void viewCertificate(Course course) { }
    public void viewPendingRequests(Course course) { }
    public void inviteToEnroll(Course course) { }
    public void sendAnnouncements(Course course) { }
    public void downloadLectures(Course course) { }
    public void dropOut(Course course) { }
    public void manageSteps(Course course) { }

    void add(Fragment fragment) {
      getSupportFragmentManager().beginTransaction().add(findViewById(android.R.id.content).getId() == 0
          ? ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getId() : android.R.id.content, fragment).commitNow();
    }
  }

  /** Records what the tasks report to the card. */
  static class Card implements CourseCardListener {
    final List<String> calls = new ArrayList<>();
    Course course;
    String text;
    JSONObject data;

    private void record(String call, String value) {
      calls.add(call);
      text = value;
    }

    public void onClose() { record("onClose", null); }
    public void onMessage(String message) { record("onMessage", message); }
    public void onDataLoaded(JSONObject data) { this.data = data; record("onDataLoaded", null); }
    public void onStepOpened(StepAction action) { record("onStepOpened", null); }
    public void onStepSelected(StepAction action) { record("onStepSelected", null); }
    public void onStepError(String message) { record("onStepError", message); }
    public void onCancel() { record("onCancel", null); }
    public void onRefresh() { record("onRefresh", null); }
    public void onSubmitted(String message) { record("onSubmitted", message); }
    public void onStatusChanged(Course course, boolean isEnrolled) { this.course = course; record("onStatusChanged", null); }
    public void onTitleChanged(String message) { record("onTitleChanged", message); }
    public void onCallbackData(ReviewCallbackData data) { record("onCallbackData", null); }
    public void onCommentAdded(String comment) { record("onCommentAdded", comment); }
    public void onDeleted(String id) { record("onDeleted", id); }
  }

  @Before
  public void signIn() throws Exception {
    stub = Stub.start();
    // The platform creates Picasso's provider at start; Robolectric doesn't.
    Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    JSONObject anna = stub.find("users", "id", 1001);
    Application_Schoox.getInstance().setSession(new Session(1001, 9793, "Melroren Academy", 5, false, false, true, stub.newSession(anna)));
  }

  private Course load(int courseId) throws Exception {
    Card card = new Card();
    String url = AppUtils.baseUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=" + courseId + "&acadId=9793";
    new LoadCourseTask(courseId, card, false).execute(new String[]{url});
    Stub.waitFor(() -> !card.calls.isEmpty());
    return card.course;
  }

  private Card run(android.os.AsyncTask task, Object[] params) throws Exception {
    Card card = (Card) listenerOf(task);
    task.execute(params);
    Stub.waitFor(() -> card.calls.contains("onMessage") || card.calls.contains("onSubmitted") || card.calls.contains("onStepError")
        || card.calls.contains("onTitleChanged") || card.calls.contains("onDataLoaded") || card.calls.contains("onDeleted"));
    return card;
  }

  private static Object listenerOf(Object task) throws Exception {
    java.lang.reflect.Field field = task.getClass().getDeclaredField("listener");
    field.setAccessible(true);
    return field.get(task);
  }

  @Test
  public void homeOpensTheCourseCardAndTheCardLoadsTheCourse() throws Exception {
    Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
    ViewGroup entries = home.findViewById(ViewIds.home_entries);
    Stub.waitFor(() -> entries.getChildCount() > 1);
    Button first = (Button) entries.getChildAt(1);
    assertEquals("Workplace Safety Basics", first.getText().toString());
    first.performClick();
    Intent started = shadowOf(home).getNextStartedActivity();
    assertEquals("core.schoox.course_card.Activity_CourseCard", started.getComponent().getClassName());
    assertEquals(501, started.getIntExtra("courseId", 0));
    assertEquals(1, started.getIntExtra("mode", 0));
    assertEquals(40, started.getIntExtra("progress", 0));

    Course course = load(501);
    assertEquals("Workplace Safety Basics", course.getTitle());
    assertTrue(course.isEnrolled() && course.isManaged());
    assertEquals(7, course.getSteps().size());
    assertEquals(1, course.getLearningPaths().size());

    Card card = new Card();
    new LoadCourseTask(999, card, false).execute(new String[]{AppUtils.baseUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=999"});
    Stub.waitFor(() -> !card.calls.isEmpty());
    assertEquals("onCommentAdded", card.calls.get(0));
    assertEquals("This course is not available", card.text);
  }

  @Test
  public void stepsTabListsEveryStepTypeAndExplainsALockedStep() throws Exception {
    Course course = load(501);
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    host.add(CourseLecturesFragment.newInstance());
    assertNotNull(host.lectures);
    host.lectures.setSteps(course.getSteps(), new java.util.HashMap(), 1, course.isManaged(), course.getId(), course.hasPrerequisites(),
        course.arePrerequisitesCompleted(), course.isEnrolled(), course.hasSequentialSteps(), course.isCompleted(), course.hasDeadline(),
        course.isMandatory(), false, false, course.isExternal());
    ListView list = host.lectures.getView().findViewById(android.R.id.list);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      titles.add(((TextView) row.findViewById(melroren.schoox.R.id.title)).getText().toString());
    }
    assertEquals("[Lecture 1, Lecture 2, Exam 3, Vignette 4, On-the-Job Training 5, Event 6, Poll 7]", titles.toString());

    list.performItemClick(null, 4, 4);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    DialogFragment alert = (DialogFragment) host.lectures.getChildFragmentManager().findFragmentByTag("SchooxAlertDialogFragment");
    assertNotNull(alert);
    assertEquals(View.GONE, host.lectures.getView().findViewById(ViewIds.prerequisites_layout).getVisibility());

    host.lectures.setSteps(new ArrayList(), new java.util.HashMap(), 2, false, 502, true, false, false, false, false, false, false, false, false, false);
    assertEquals(View.VISIBLE, host.lectures.getView().findViewById(ViewIds.empty_button).getVisibility());
    host.lectures.getView().findViewById(ViewIds.prerequisites_layout).performClick();
    Intent prerequisites = shadowOf(host).getNextStartedActivity();
    assertEquals(Activity_Prerequisites.class.getName(), prerequisites.getComponent().getClassName());
    assertEquals(502, prerequisites.getIntExtra("courseId", 0));
    assertEquals(9793, prerequisites.getIntExtra("academyId", 0));
    Activity shown = Robolectric.buildActivity(Activity_Prerequisites.class, prerequisites).setup().get();
    assertEquals("Prerequisites", ((TextView) shown.findViewById(ViewIds.prerequisites_heading)).getText().toString());
  }

  @Test
  public void detailsTabRatesReviewsRepliesAndDeletes() throws Exception {
    Course course = load(501);
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    host.add(Fragment_CourseDetail.newInstance());
    host.details.setCourse(course);
    host.details.onTabShown();
    View view = host.details.getView();
    ViewGroup reviews = view.findViewById(ViewIds.reviews_container);
    Stub.waitFor(() -> reviews.getChildCount() == 1);
    assertEquals("Clear and practical.", text(reviews.getChildAt(0), ViewIds.review_body));

    ((RatingBar) view.findViewById(ViewIds.rating_bar)).setRating(5);
    ((EditText) view.findViewById(ViewIds.review_text)).setText("Useful for new starters");
    view.findViewById(ViewIds.save_review).performClick();
    Stub.waitFor(() -> reviews.getChildCount() == 2);
    assertEquals("4.5 (2 ratings, 2 reviews)", text(view, ViewIds.detail_rating));

    view.findViewById(ViewIds.remove_rating).performClick();
    Stub.waitFor(() -> text(view, ViewIds.detail_rating).startsWith("4.0 (1 ratings"));

    reviews.getChildAt(0).findViewById(ViewIds.review_reply_button).performClick();
    android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    EditText input = (EditText) shadowOf(dialog).getView();
    input.setText("Thanks, Max!");
    dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    Stub.waitFor(() -> text(reviews.getChildAt(0), ViewIds.review_reply).endsWith("Thanks, Max!"));
    assertEquals(View.VISIBLE, reviews.getChildAt(0).findViewById(ViewIds.review_delete_reply).getVisibility());

    reviews.getChildAt(0).findViewById(ViewIds.review_delete_reply).performClick();
    Stub.waitFor(() -> reviews.getChildAt(0).findViewById(ViewIds.review_reply).getVisibility() == View.GONE);
    reviews.getChildAt(1).findViewById(ViewIds.review_delete).performClick();
    Stub.waitFor(() -> reviews.getChildCount() == 1);
    assertEquals(1, stub.find("courses", "id", 501).getJSONArray("reviews").length());
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  @Test
  public void enrolFreeCourseAsksApprovalAndKeepsThePaidCheck() throws Exception {
    Course free = load(502);
    assertFalse(free.isEnrolled());
    Card card = run(new EnrollCourseTask(new Card(), "", free.getPrice(), free.canSelfEnroll(), 502), new String[]{free.getEnrollUrl()});
    assertEquals("[onCancel, onMessage]", card.calls.toString());
    assertTrue(load(502).isEnrolled());

    Course approval = load(505);
    card = run(new EnrollCourseTask(new Card(), "", approval.getPrice(), approval.canSelfEnroll(), 505), new String[]{approval.getEnrollUrl()});
    assertEquals("pending", card.text);
    assertTrue(load(505).isPendingApproval());

    Course paid = load(504);
    card = run(new EnrollCourseTask(new Card(), "", paid.getPrice(), paid.canSelfEnroll(), 504), new String[]{paid.getEnrollUrl()});
    assertNull(card.text);
    assertFalse(load(504).isEnrolled());
  }

  @Test
  public void retakeResetsACompletedCourse() throws Exception {
    assertTrue(load(503).isCompleted());
    String url = AppUtils.baseUrl + "mobile.php?action=retakeCourse&course_id=503&key=YOUR_API_KEY&acadId=9793";
    Card card = run(new FetchTextTask(new Card()), new String[]{url});
    assertFalse(card.text.contains("error"));
    Course retaken = load(503);
    assertTrue(retaken.isEnrolled() && !retaken.isCompleted());
    assertEquals(0, (int) retaken.getProgress());
  }

  @Test
  public void dropOutLeavesTheCourseAndFailsTheSecondTime() throws Exception {
    Course course = load(501);
    Card card = run(new FetchUrlTask(new Card()), new String[]{course.getDropOutUrl()});
    assertEquals("[onRefresh, onStepError]", card.calls.toString());
    assertFalse(new JSONObject(card.text).has("error"));
    assertFalse(load(501).isEnrolled());
    card = run(new FetchUrlTask(new Card()), new String[]{course.getDropOutUrl()});
    assertTrue(new JSONObject(card.text).has("error"));
  }

  @Test
  public void accessCheckReportsTheVerdictAndNotADropOut() throws Exception {
    Card card = run(new FetchIpInfoTask(new Card()), new Void[0]);
    assertEquals("[onClose, onDataLoaded]", card.calls.toString());
    String ip = card.data.getString("ip");
    card = run(new CheckIpAccessTask(new Card(), 506), new String[]{ip});
    assertEquals("[onTitleChanged]", card.calls.toString());
    assertTrue(new JSONObject(card.text).getBoolean("RestrictAccessIp"));
    stub.find("courses", "id", 506).getJSONArray("allowedIps").put(ip);
    card = run(new CheckIpAccessTask(new Card(), 506), new String[]{ip});
    assertFalse(new JSONObject(card.text).getBoolean("RestrictAccessIp"));
  }

  @Test
  public void optionsSheetShowsTheRowsThePermissionsAllow() throws Exception {
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    CourseOptionsSheet sheet = CourseOptionsSheet.newInstance(load(501), 1);
    sheet.show(host.getSupportFragmentManager(), "options");
    shadowOf(android.os.Looper.getMainLooper()).idle();
    View view = sheet.getView();
    assertEquals(View.VISIBLE, view.findViewById(ViewIds.edit_info_option).getVisibility());
    assertEquals(View.VISIBLE, view.findViewById(ViewIds.step_management_option).getVisibility());
    assertEquals(View.GONE, view.findViewById(ViewIds.drop_out_option).getVisibility());
    assertEquals(View.GONE, view.findViewById(ViewIds.download_documents_option).getVisibility());

    sheet.dismissNow();
    stub.find("courses", "id", 502).getJSONObject("enrollments").put("1001", new JSONObject().put("progress", 0).put("steps", new JSONObject()));
    sheet = CourseOptionsSheet.newInstance(load(502), 1);
    sheet.show(host.getSupportFragmentManager(), "options");
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(View.GONE, sheet.getView().findViewById(ViewIds.edit_info_option).getVisibility());
    assertEquals(View.VISIBLE, sheet.getView().findViewById(ViewIds.drop_out_option).getVisibility());
  }
}
