/*
 * Checks the course card under Robolectric: how Home launches it, the steps and details tabs,
 * enrolment, retake, drop-out, access checks, menu and back handling. Each test signs in as user
 * 1001, then opens cards through open. open builds the activity with courseId, mode, progress,
 * academy and coupon extras and waits until the title and the steps fragment's view exist. Every
 * controller goes through started so close can shut it down. Tests edit the server's JSON records,
 * then read both the UI and those records to confirm what the card sent.
 */
package core.schoox.course_card;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ViewIds;
import core.schoox.Activity_Home;
import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Session;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course card's jobs, started as Home starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CourseCardTest {
  private StubServer stub;

  @Before
  public void signIn() throws Exception {
    stub = Stub.start();
    // The platform creates Picasso's provider at start; Robolectric doesn't.
    Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    // User 1001's record supplies the session's last argument through stub.newSession.
    JSONObject anna = stub.find("users", "id", 1001);
    Application_Schoox.getInstance().setSession(new Session(1001, 9793, "Melroren Academy", 5, false, false, true, stub.newSession(anna)));
  }

  /**
   * Filled by started in build order; close walks it, and leavingAndReturningKeepsOneCourseMenu
   * uses index 0 for the first card it opened.
   */
  private final List<org.robolectric.android.controller.ActivityController<?>> screens = new ArrayList<>();

  /**
   * Returns its argument unchanged so a build call can be wrapped inline.
   */
  private <T extends org.robolectric.android.controller.ActivityController<?>> T started(T controller) {
    screens.add(controller);
    return controller;
  }

  /** Closes the screens, so no update they queued runs in the next test. */
  @org.junit.After
  public void close() {
    for (org.robolectric.android.controller.ActivityController<?> screen : screens) screen.pause().stop().destroy();
  }

  /**
   * Passes an empty coupon when the test has none.
   */
  private Activity_CourseCard open(int courseId, int mode, int progress) throws Exception {
    return open(courseId, mode, progress, "");
  }

  /**
   * Does not clear the course cache written by earlier opens, so a test that needs the server's
   * current record clears "newCourse" plus the id itself; the wait needs a non-empty title and an
   * attached CourseLecturesFragment view.
   */
  private Activity_CourseCard open(int courseId, int mode, int progress, String coupon) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_CourseCard.class).putExtra("courseId", courseId)
        .putExtra("mode", mode).putExtra("progress", progress).putExtra("courseAcademyId", 9793L).putExtra("coupon", coupon);
    Activity_CourseCard card = started(Robolectric.buildActivity(Activity_CourseCard.class, intent).setup()).get();
    Stub.waitFor(() -> !text(card, ViewIds.courseTitle).isEmpty() && lectures(card) != null && lectures(card).getView() != null);
    return card;
  }

  /**
   * Both text helpers throw if the id is missing or its view is not a TextView.
   */
  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /**
   * Searches only the manager's direct fragments, not child fragments, returning the first of the
   * type or null.
   */
  private static <T> T find(FragmentManager manager, Class<T> type) {
    for (Fragment fragment : manager.getFragments()) {
      if (type.isInstance(fragment)) return type.cast(fragment);
    }
    return null;
  }

  private static CourseLecturesFragment lectures(Activity_CourseCard card) {
    return find(card.getSupportFragmentManager(), CourseLecturesFragment.class);
  }

  /**
   * Runs what is queued on the main looper now, without moving its clock.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void homeOpensTheCardWhichShowsTheCourseOrTheServersError() throws Exception {
    Activity_Home home = started(Robolectric.buildActivity(Activity_Home.class).setup()).get();
    List<Button> entries = new ArrayList<>();
    // The wait re-reads Home's entries until one button reads the course title; matching buttons
    // are then clicked.
    Stub.waitFor(() -> buttons(home.findViewById(ViewIds.home_entries), entries).contains("Workplace Safety Basics"));
    for (Button entry : entries) if (entry.getText().toString().equals("Workplace Safety Basics")) entry.performClick();
    Intent started = shadowOf(home).getNextStartedActivity();
    assertEquals(Activity_CourseCard.class.getName(), started.getComponent().getClassName());
    // Home launches the card in mode 1, and that same intent is used to build the card.
    assertEquals(1, started.getIntExtra("mode", 0));

    Activity_CourseCard card = started(Robolectric.buildActivity(Activity_CourseCard.class, started).setup()).get();
    // The title comes with the intent; the author only with the loaded course.
    Stub.waitFor(() -> text(card, ViewIds.courseSubtitle).equals("Melroren Safety Team"));
    assertEquals("Workplace Safety Basics", text(card, ViewIds.courseTitle));
    assertEquals(View.VISIBLE, card.findViewById(ViewIds.learningPathButton).getVisibility());
    // On a phone the pager has four pages; under sw600dp-land it has three.
    assertEquals(4, ((ViewPager) card.findViewById(ViewIds.viewPager)).getAdapter().getCount());
    assertEquals("Continue with Step 2", text(card, ViewIds.continueText));

    // Course 999 does not exist on the server; the card reports it with a toast.
    Intent missing = new Intent(card, Activity_CourseCard.class).putExtra("courseId", 999).putExtra("mode", 2);
    started(Robolectric.buildActivity(Activity_CourseCard.class, missing).setup());
    Stub.waitFor(() -> "This course is not available".equals(ShadowToast.getTextOfLatestToast()));
  }

  /**
   * Walks the tree depth-first, appending each Button to into and returning their texts in the
   * same order, with a nested group's texts spliced in where the group sits.
   */
  private static List<String> buttons(ViewGroup group, List<Button> into) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (child instanceof Button) {
        into.add((Button) child);
        texts.add(((Button) child).getText().toString());
      } else if (child instanceof ViewGroup) {
        texts.addAll(buttons((ViewGroup) child, into));
      }
    }
    return texts;
  }

  @Test
  public void stepsTabListsEachStepTypeAndSaysWhyAStepIsLocked() throws Exception {
    Activity_CourseCard card = open(501, 1, 40);
    CourseLecturesFragment steps = lectures(card);
    ListView list = steps.getView().findViewById(android.R.id.list);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      titles.add(text(list.getAdapter().getView(i, null, list), melroren.schoox.R.id.title));
    }
    // Seven rows in server order, one per step type; titles come from building each row without a
    // recycled view.
    assertEquals("[Lecture 1, Lecture 2, Exam 3, Vignette 4, On-the-Job Training 5, Event 6, Poll 7]", titles.toString());
    // the server records the vignette as passed
    assertEquals("Passed", text(list.getAdapter().getView(3, null, list), melroren.schoox.R.id.badge_note));
    // Position 4 is the on-the-job step; clicking it adds a SchooxAlertDialogFragment to the steps
    // fragment's child manager, not the activity's.
    list.performItemClick(null, 4, 4);
    idle();
    DialogFragment alert = (DialogFragment) steps.getChildFragmentManager().findFragmentByTag("SchooxAlertDialogFragment");
    assertNotNull(alert);
    // 501 has no prerequisites, so the banner stays hidden.
    assertEquals(View.GONE, steps.getView().findViewById(ViewIds.prerequisites_layout).getVisibility());

    // 505's prerequisites are unmet, so its banner shows and opens Activity_Prerequisites for 505,
    // whose screen names the prerequisite course.
    Activity_CourseCard locked = open(505, 2, 0);
    View banner = lectures(locked).getView().findViewById(ViewIds.prerequisites_layout);
    assertEquals(View.VISIBLE, banner.getVisibility());
    banner.performClick();
    Intent prerequisites = shadowOf(locked).getNextStartedActivity();
    assertEquals(Activity_Prerequisites.class.getName(), prerequisites.getComponent().getClassName());
    assertEquals(505, prerequisites.getIntExtra("courseId", 0));
    Activity_Prerequisites screen = Robolectric.buildActivity(Activity_Prerequisites.class, prerequisites).setup().get();
    assertEquals("Compliance Training", text(screen, ViewIds.prerequisites_course));

    // Replacing 504's steps with an empty array makes the list show the empty button text.
    stub.find("courses", "id", 504).put("steps", new org.json.JSONArray());
    View empty = lectures(open(504, 2, 0)).getView().findViewById(ViewIds.empty_button);
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertEquals("No steps to show", ((TextView) empty).getText().toString());
  }

  @Test
  public void metPrerequisitesShowTheCompletedBanner() throws Exception {
    // Recording 504 as completed for user 1001 turns 505's banner into the completed banner with
    // its arrow, so 504 is the prerequisite being checked.
    stub.find("courses", "id", 504).getJSONObject("enrollments").put("1001", new JSONObject().put("progress", 100).put("completed", true).put("steps", new JSONObject()));
    View banner = lectures(open(505, 2, 0)).getView().findViewById(ViewIds.prerequisites_layout);
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertEquals("All prerequisites are completed", text(banner, ViewIds.prerequisites_title));
    assertEquals(View.VISIBLE, banner.findViewById(ViewIds.prerequisites_arrow).getVisibility());
  }

  @Test
  public void theStepsListComesBackWithItsViewAndANullListShowsNoSteps() throws Exception {
    Activity_CourseCard card = open(501, 1, 40);
    CourseLecturesFragment steps = lectures(card);
    // as the pager does with a page that it lets go and takes back
    card.getSupportFragmentManager().beginTransaction().detach(steps).commitNow();
    card.getSupportFragmentManager().beginTransaction().attach(steps).commitNow();
    // After the fragment is reattached, the list again has all seven rows.
    assertEquals(7, ((ListView) steps.getView().findViewById(android.R.id.list)).getAdapter().getCount());

    // A null step list is accepted and shows the empty button.
    steps.setSteps(null, new java.util.HashMap<>(), 2, false, 501, false, false, false, false, false, false, false, false, true, false);
    assertEquals(View.VISIBLE, steps.getView().findViewById(ViewIds.empty_button).getVisibility());
  }

  @Test
  public void detailsTabRatesReviewsRepliesAndDeletes() throws Exception {
    Activity_CourseCard card = open(501, 1, 40);
    ((ViewPager) card.findViewById(ViewIds.viewPager)).setCurrentItem(1);
    idle();
    View view = find(card.getSupportFragmentManager(), Fragment_CourseDetail.class).getView();
    ViewGroup reviews = view.findViewById(ViewIds.reviews_container);
    Stub.waitFor(() -> reviews.getChildCount() == 1);
    assertEquals("Clear and practical.", text(reviews.getChildAt(0), ViewIds.review_body));

    ((RatingBar) view.findViewById(ViewIds.rating_bar)).setRating(5);
    ((EditText) view.findViewById(ViewIds.review_text)).setText("Useful for new starters");
    view.findViewById(ViewIds.save_review).performClick();
    Stub.waitFor(() -> reviews.getChildCount() == 2);
    // The existing review rates 4; adding a 5 gives (4 + 5) / 2 = 4.5 over two ratings and two
    // reviews, and removing this rating leaves 4.0 from one.
    assertEquals("4.5 (2 ratings, 2 reviews)", text(view, ViewIds.detail_rating));
    // The new review's user line is the signed-in name, a bullet, and the current day as
    // yyyy-MM-dd.
    assertEquals("Anna Berg \u2022 " + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()),
        text(reviews.getChildAt(1), ViewIds.review_user));

    view.findViewById(ViewIds.remove_rating).performClick();
    Stub.waitFor(() -> text(view, ViewIds.detail_rating).startsWith("4.0 (1 ratings"));

    reviews.getChildAt(0).findViewById(ViewIds.review_reply_button).performClick();
    // The reply button opens a platform AlertDialog whose content view is the EditText; its
    // positive button sends the reply, which then ends review_reply.
    android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) shadowOf(dialog).getView()).setText("Thanks, Max!");
    dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    Stub.waitFor(() -> text(reviews.getChildAt(0), ViewIds.review_reply).endsWith("Thanks, Max!"));

    // Deleting the reply hides review_reply; deleting the second review leaves one child and one
    // review in the server record.
    reviews.getChildAt(0).findViewById(ViewIds.review_delete_reply).performClick();
    Stub.waitFor(() -> reviews.getChildAt(0).findViewById(ViewIds.review_reply).getVisibility() == View.GONE);
    reviews.getChildAt(1).findViewById(ViewIds.review_delete).performClick();
    Stub.waitFor(() -> reviews.getChildCount() == 1);
    assertEquals(1, stub.find("courses", "id", 501).getJSONArray("reviews").length());
  }

  @Test
  @Config(qualifiers = "sw600dp-land")
  public void onTabletsTheDetailsStandBesideThePager() throws Exception {
    Activity_CourseCard card = open(501, 1, 40);
    // sw600dp-land inflates tabletLayout, and the details fragment loads its title and review
    // beside a three-page pager.
    assertNotNull(card.findViewById(ViewIds.tabletLayout));
    assertEquals(3, ((ViewPager) card.findViewById(ViewIds.viewPager)).getAdapter().getCount());
    View details = find(card.getSupportFragmentManager(), Fragment_CourseDetail.class).getView();
    Stub.waitFor(() -> text(details, ViewIds.detail_title).equals("Workplace Safety Basics"));
    Stub.waitFor(() -> ((ViewGroup) details.findViewById(ViewIds.reviews_container)).getChildCount() == 1);
  }

  @Test
  public void enrolFreeCourseAsksApprovalAndKeepsThePaidCheck() throws Exception {
    Activity_CourseCard card = open(502, 2, 0);
    // 502 is free: enrolling writes user 1001's enrolment on the server, then the card swaps the
    // enrol button for progress and continue.
    assertEquals("Free Course", text(card, ViewIds.enrollSubtitle));
    card.findViewById(ViewIds.enrollButton).performClick();
    Stub.waitFor(() -> stub.find("courses", "id", 502).optJSONObject("enrollments").has("1001"));
    Stub.waitFor(() -> card.findViewById(ViewIds.continueButton).getVisibility() == View.VISIBLE);
    assertTrue(card.findViewById(ViewIds.courseProgress).isShown());
    assertFalse(card.findViewById(ViewIds.enrollButton).isShown());

    // 505 needs approval: the button turns to Pending Approval and no enrolment is recorded.
    Activity_CourseCard approval = open(505, 2, 0);
    approval.findViewById(ViewIds.enrollButton).performClick();
    Stub.waitFor(() -> text(approval, ViewIds.enrollButton).equals("Pending Approval"));
    assertFalse(stub.find("courses", "id", 505).getJSONObject("enrollments").has("1001"));

    Activity_CourseCard paid = open(504, 2, 0);
    // 504 opened without a coupon reads Not Available and hides the enrol button.
    assertEquals("Not Available", text(paid, ViewIds.enrollSubtitle));
    assertEquals(View.GONE, paid.findViewById(ViewIds.enrollButton).getVisibility());

    // without this the card would first show the copy cached above, whose enrol address has no coupon
    core.schoox.utils.AppUtils.writeObject(RuntimeEnvironment.getApplication(), "newCourse504", null);
    // The coupon extra changes 504's subtitle to Free coupon and lets the enrolment go through.
    Activity_CourseCard coupon = open(504, 2, 0, "LEAD2026");
    assertEquals("Free coupon", text(coupon, ViewIds.enrollSubtitle));
    coupon.findViewById(ViewIds.enrollButton).performClick();
    Stub.waitFor(() -> stub.find("courses", "id", 504).optJSONObject("enrollments").has("1001"));
  }

  @Test
  public void retakeRestartsTheCardEnrolled() throws Exception {
    // 503 opened in mode 4 at 100 offers Retake; pressing it resets the server's completed flag,
    // finishes this card and starts a new one in mode 1 for 503.
    Activity_CourseCard card = open(503, 4, 100);
    assertEquals("Retake", text(card, ViewIds.enrollButton));
    card.findViewById(ViewIds.enrollButton).performClick();
    Stub.waitFor(card::isFinishing);
    Intent restarted = shadowOf(card).getNextStartedActivity();
    assertEquals(1, restarted.getIntExtra("mode", 0));
    assertEquals(503, restarted.getIntExtra("courseId", 0));
    assertFalse(stub.find("courses", "id", 503).getJSONObject("enrollments").getJSONObject("1001").getBoolean("completed"));
  }

  @Test
  public void optionsSheetDropsOutAndTheCardShowsEnrolAgain() throws Exception {
    // In mode 1, course 501 offers edit and step management but no drop out; 502 with a fresh
    // enrolment shows drop out instead.
    Activity_CourseCard managed = open(501, 1, 40);
    managed.findViewById(ViewIds.optionsButton).performClick();
    idle();
    View rows = find(managed.getSupportFragmentManager(), CourseOptionsSheet.class).getView();
    assertEquals(View.VISIBLE, rows.findViewById(ViewIds.edit_info_option).getVisibility());
    assertEquals(View.VISIBLE, rows.findViewById(ViewIds.step_management_option).getVisibility());
    assertEquals(View.GONE, rows.findViewById(ViewIds.drop_out_option).getVisibility());

    stub.find("courses", "id", 502).getJSONObject("enrollments").put("1001", new JSONObject().put("progress", 0).put("steps", new JSONObject()));
    Activity_CourseCard card = open(502, 1, 0);
    List<String> dropouts = new ArrayList<>();
    // LocalBroadcastManager keeps one instance per application, so this receiver hears the card's
    // "dropout-course" broadcast and records its courseId.
    LocalBroadcastManager.getInstance(card).registerReceiver(new android.content.BroadcastReceiver() {
      @Override
      public void onReceive(android.content.Context context, Intent intent) {
        dropouts.add(String.valueOf(intent.getIntExtra("courseId", 0)));
      }
    }, new android.content.IntentFilter("dropout-course"));
    card.findViewById(ViewIds.optionsButton).performClick();
    idle();
    CourseOptionsSheet sheet = find(card.getSupportFragmentManager(), CourseOptionsSheet.class);
    assertEquals(View.GONE, sheet.getView().findViewById(ViewIds.edit_info_option).getVisibility());
    assertEquals(View.GONE, sheet.getView().findViewById(ViewIds.step_management_option).getVisibility());
    sheet.getView().findViewById(ViewIds.drop_out_option).performClick();
    Stub.waitFor(() -> !dropouts.isEmpty() && card.findViewById(ViewIds.enrollButton).getVisibility() == View.VISIBLE);
    assertEquals("Enroll", text(card, ViewIds.enrollButton));
    assertEquals("[502]", dropouts.toString());
    assertFalse(stub.find("courses", "id", 502).getJSONObject("enrollments").has("1001"));

    // A second request after the drop out shows a dialog and sends no further broadcast, so the
    // list still holds one id.
    card.sendDropOutRequest();
    Stub.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    assertEquals("[502]", dropouts.toString());
  }

  @Test
  public void accessCheckRefusesOutsideTheWorkplaceAndAllowsInside() throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_CourseCard.class).putExtra("courseId", 506).putExtra("mode", 1);
    Activity_CourseCard refused = started(Robolectric.buildActivity(Activity_CourseCard.class, intent).setup()).get();
    // 506 with no allowed address opens the restricted dialog under DIALOG_TAG; while refused,
    // getBlockedMessage answers with its own text whatever lock message the step carries.
    Stub.waitFor(() -> refused.getSupportFragmentManager().findFragmentByTag(Activity_CourseCard.DIALOG_TAG) != null
        && "Restricted access".equals(titleOf(refused)));
    assertEquals("Step is not available", refused.getBlockedMessage(stubStep(refused)));
    DialogFragment dialog = (DialogFragment) refused.getSupportFragmentManager().findFragmentByTag(Activity_CourseCard.DIALOG_TAG);
    ((android.app.AlertDialog) dialog.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // Confirming the dialog finishes the card.
    assertTrue(refused.isFinishing());

    stub.find("courses", "id", 506).getJSONArray("allowedIps").put("127.0.0.1");
    List<Intent> dropouts = new ArrayList<>();
    LocalBroadcastManager.getInstance(refused).registerReceiver(new android.content.BroadcastReceiver() {
      @Override
      public void onReceive(android.content.Context context, Intent intent) {
        dropouts.add(intent);
      }
    }, new android.content.IntentFilter("dropout-course"));
    Activity_CourseCard allowed = open(506, 1, 0);
    Stub.waitFor(() -> !"Step is not available".equals(allowed.getBlockedMessage(stubStep(allowed))));
    assertTrue(dropouts.isEmpty());

    // With no allowed addresses and checkAddress set, the card first shows a checking dialog, and
    // the wait ends once its title changes.
    stub.find("courses", "id", 506).put("allowedIps", new org.json.JSONArray()).put("checkAddress", true);
    Activity_CourseCard located = started(Robolectric.buildActivity(Activity_CourseCard.class, intent).setup()).get();
    Stub.waitFor(() -> titleOf(located) != null && !titleOf(located).equals("Checking availability"));
    // Without Play services (as under Robolectric) the location can't be had, so access is refused.
    assertEquals("This course is not available outside the workplace", ((DialogFragment) located.getSupportFragmentManager()
        .findFragmentByTag(Activity_CourseCard.DIALOG_TAG)).getArguments().getString("message"));
  }

  /**
   * Reads the title argument of the dialog under DIALOG_TAG, or null when there is no dialog or it
   * has no arguments.
   */
  private static String titleOf(Activity_CourseCard card) {
    DialogFragment dialog = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag(Activity_CourseCard.DIALOG_TAG);
    return dialog == null || dialog.getArguments() == null ? null : dialog.getArguments().getString("title");
  }

  /**
   * A bare ItemStatus locked with "locked"; the access tests compare the card's answer for it
   * against "Step is not available".
   */
  private static app.lecture.CourseStep stubStep(Activity_CourseCard card) {
    app.lecture.CourseStep step = new app.lecture.ItemStatus();
    step.setLockMessage("locked");
    return step;
  }

  @Test
  public void leavingAndReturningKeepsOneCourseMenu() throws Exception {
    Activity_CourseCard card = open(501, 1, 40);
    // Two full leave-and-return cycles on the first card; the options menu must still hold one
    // item afterwards.
    for (int i = 0; i < 2; i++) screens.get(0).pause().stop().restart().resume();
    idle();
    assertEquals(1, shadowOf(card).getOptionsMenu().size());
  }

  @Test
  public void backRefreshesHomeOnlyWhenTheProgressChanged() throws Exception {
    // The intent's progress 40 matches the course, so back leaves the refresh flag false and
    // finishes; opened with 10, the loaded progress differs and back sets it.
    Activity_CourseCard same = open(501, 1, 40);
    Application_Schoox.getInstance().setRefreshHome(false);
    same.getOnBackPressedDispatcher().onBackPressed();
    assertFalse(Application_Schoox.getInstance().isRefreshHome());
    assertTrue(same.isFinishing());

    Activity_CourseCard changed = open(501, 1, 10);
    changed.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(Application_Schoox.getInstance().isRefreshHome());
  }
}
