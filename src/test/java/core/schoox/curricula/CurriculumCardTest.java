/*
 * Exercises the learning-path card and its tabs under Robolectric against a stub server. The tests
 * cover the header and tab titles, details, enrolling and dropping out, certificates and
 * downloads, steps and progress updates, and prerequisites. They also cover supplemental materials
 * with filters and paging, skills paging and the manage tab. Each test signs in as a stub user and
 * opens the card with an id, a progress and an invitation id, then waits until loading ends. It
 * finds views by their shown text and taps the nearest ancestor that has a click listener, while
 * until advances the main looper between checks so layout runs. Tests that replace a handler put
 * back the default curricula handlers in finally, and every screen passed through started is torn
 * down after its test.
 */
package core.schoox.curricula;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Session;
import melroren.schoox.R;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning-path card and its tabs against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")
public class CurriculumCardTest {
  /**
   * Started afresh before each test; fixtures are read and changed through it to set up states and
   * to check what was stored.
   */
  private StubServer server;

  @Before
  public void signIn() throws Exception {
    // The stub is started before the session is set, because signInAs reads the user record from
    // it.
    server = Stub.start();
    // Creating Picasso's provider initialises Picasso before the card loads images.
    Robolectric.buildContentProvider(com.squareup.picasso.PicassoProvider.class).create();
    signInAs(1002);
  }

  /**
   * Holds every controller passed through started, in the order opened; close destroys them, and a
   * test can take the last one to recreate it.
   */
  private final List<ActivityController<?>> screens = new ArrayList<>();

  private <T extends ActivityController<?>> T started(T controller) {
    screens.add(controller);
    return controller;
  }

  /** Closes the screens, so their fragments' broadcast receivers do not outlive the test. */
  @org.junit.After
  public void close() {
    // Runs pause, stop and destroy in lifecycle order, so each screen's teardown callbacks run.
    for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
  }

  /**
   * The session's level comes from the user record, or 0 if it has none, and its token is a new
   * stub session for that user.
   */
  private void signInAs(long userId) {
    JSONObject user = server.find("users", "id", userId);
    Application_Schoox.getInstance().setSession(new Session(userId, 9793, "Melroren Academy", user.optInt("level"),
        false, false, true, server.newSession(user)));
  }

  private Activity_CurriculumCardNew open(long id, double progress) throws Exception {
    return open(id, progress, 0);
  }

  /**
   * The shorter overload passes an invId of 0. The card counts as opened once its loading bar is
   * gone.
   */
  private Activity_CurriculumCardNew open(long id, double progress, long invId) throws Exception {
    Intent intent = new Intent(Application_Schoox.getInstance(), Activity_CurriculumCardNew.class)
        .putExtra("id", id).putExtra("progress", progress).putExtra("invId", invId);
    ActivityController<Activity_CurriculumCardNew> controller = started(Robolectric.buildActivity(Activity_CurriculumCardNew.class, intent).setup());
    Activity_CurriculumCardNew card = controller.get();
    until(() -> card.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
    return card;
  }

  /** Selects the tab with this title and waits until its page shows text. */
  private View tab(Activity_CurriculumCardNew card, String title, String expected) throws Exception {
    // Every tab whose title matches is selected without smooth scrolling; if none matches, the
    // wait below runs out.
    ViewPager2 pager = card.findViewById(R.id.viewPager);
    com.google.android.material.tabs.TabLayout tabs = card.findViewById(R.id.tabs);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      if (title.contentEquals(tabs.getTabAt(i).getText())) pager.setCurrentItem(i, false);
    }
    // The wait looks at all visible text on the screen, so expected should only appear on the
    // chosen page to prove the switch.
    until(() -> texts(card.getWindow().getDecorView()).contains(expected));
    return pager;
  }

  /** Stub.waitFor that also lets the clock run, so layout passes (tab pages, lists) happen. */
  private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
    // Before each check the main looper is idled for 20 ms of clock time, so posted and delayed
    // work runs between polls.
    Stub.waitFor(() -> {
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
      return condition.getAsBoolean();
    });
  }

  /**
   * Returns the texts of visible TextViews in depth-first order; empty texts are left out.
   */
  static List<String> texts(View view) {
    List<String> texts = new ArrayList<>();
    collect(view, texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // A view that is not visible hides its whole subtree, so the walk stops here.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }

  /**
   * Keeps the titles in tab order, so an equals check tests the order as well as the content.
   */
  private static List<String> tabTitles(Activity card) {
    com.google.android.material.tabs.TabLayout tabs = card.findViewById(R.id.tabs);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
    return titles;
  }

  /**
   * Returns the first visible TextView, depth first, whose text equals text exactly, or null when
   * there is none.
   */
  private static TextView find(View root, String text) {
    if (root.getVisibility() != View.VISIBLE) return null;
    if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        TextView found = find(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Taps the row that shows text (the nearest view with a click listener). */
  private static void tap(Activity screen, String text) throws Exception {
    // Waits until the text is shown, then searches again to get the view.
    until(() -> find(screen.getWindow().getDecorView(), text) != null);
    View view = find(screen.getWindow().getDecorView(), text);
    while (!view.hasOnClickListeners()) view = (View) view.getParent();
    // The click goes to the view itself or its first ancestor with a click listener, as a tap on a
    // row would.
    view.performClick();
  }

  /**
   * Reads from the application's shadow, so starts from any screen in the test are seen, and each
   * call takes one off.
   */
  private static Intent started() {
    return shadowOf(Application_Schoox.getInstance()).getNextStartedActivity();
  }

  /**
   * Returns an empty string when no dialog has been shown, so contains checks simply fail and the
   * wait goes on.
   */
  private static String dialogTexts() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    return dialog == null ? "" : texts(dialog.getWindow().getDecorView()).toString();
  }

  /**
   * The membership record of user 1002 in that curriculum, keyed by the user id as a string.
   */
  private JSONObject member(long curriculumId) {
    return server.find("curricula", "id", curriculumId).optJSONObject("members").optJSONObject("1002");
  }

  @Test
  public void opensLearningPathWithHeaderTabsAndBackRefreshesHome() throws Exception {
    // The intent says 0, while the server has 30% for this path.
    Activity_CurriculumCardNew card = open(801, 0);
    assertEquals("New Starter Path", ((TextView) card.findViewById(R.id.titleText)).getText().toString());
    assertEquals(List.of("Details", "Steps", "Supplemental", "Skills"), tabTitles(card));
    until(() -> texts(card.getWindow().getDecorView()).contains("30%"));
    // Going back from a card opened with 0 while the server shows 30% sets the home refresh flag.
    card.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(card.isFinishing());
    assertTrue(Application_Schoox.getInstance().isRefreshHome());
  }

  @Test
  public void homeListsLearningPathsOpensTheCardAndReloadsWhenAsked() throws Exception {
    // Home goes through started, so it is torn down after the test.
    ActivityController<core.schoox.Activity_Home> home = started(Robolectric.buildActivity(core.schoox.Activity_Home.class).setup());
    // Home rows show the path title with its progress in brackets.
    tap(home.get(), "New Starter Path (30%)");
    Intent intent = started();
    assertEquals(Activity_CurriculumCardNew.class.getName(), intent.getComponent().getClassName());
    assertEquals(801L, intent.getLongExtra("id", 0));
    assertEquals(30.0, intent.getDoubleExtra("progress", 0), 0);

    // The card is built by hand with the same extras the home row sent.
    Activity_CurriculumCardNew card = open(801, 30);
    until(() -> texts(card.getWindow().getDecorView()).contains("30%"));
    card.getOnBackPressedDispatcher().onBackPressed();
    // Opened with the same 30 the server reports, so going back leaves the refresh flag off.
    assertFalse(Application_Schoox.getInstance().isRefreshHome());

    // Marks step 506 as done in the member's progress, which the home row should then show as 50%.
    member(801).getJSONObject("progress").put("506", 100);
    Application_Schoox.getInstance().setRefreshHome(true);
    // Pausing and resuming home with the flag set makes it reload, and the reload clears the flag.
    home.pause().resume();
    until(() -> find(home.get().getWindow().getDecorView(), "New Starter Path (50%)") != null);
    assertFalse(Application_Schoox.getInstance().isRefreshHome());
  }

  /**
   * A wider screen puts the details in a side pane, so the tab bar no longer lists Details.
   */
  @Test
  @org.robolectric.annotation.Config(qualifiers = "w800dp-h2000dp")
  public void tabletShowsFirstTabInSidePane() throws Exception {
    Activity_CurriculumCardNew card = open(801, 0);
    assertEquals(List.of("Steps", "Supplemental", "Skills"), tabTitles(card));
    View pane = card.findViewById(R.id.tabletContainer);
    // The side pane on its own must show the progress.
    until(() -> texts(pane).contains("30%"));
  }

  @Test
  public void detailsTabShowsOverviewAndOpensInstructorProfile() throws Exception {
    Activity_CurriculumCardNew card = open(801, 0);
    until(() -> texts(card.getWindow().getDecorView()).contains("30%"));
    List<String> shown = texts(card.getWindow().getDecorView());
    // Each expected text is passed as the assertion message, so a failure names the text that is
    // missing.
    for (String text : new String[] {"Mar 31, 2027", "Anna Berg", "25m", "Onboarding", "Operations", "Jan 5, 2026"}) {
      assertTrue(text, shown.contains(text));
    }
    // The counts are checked by view id, since a bare number could match other texts on the
    // screen.
    assertEquals("3", ((TextView) card.findViewById(R.id.courses_value)).getText().toString());
    assertEquals("1", ((TextView) card.findViewById(R.id.completed_times_value)).getText().toString());

    tap(card, "View profile");
    Intent intent = started();
    assertEquals(1001L, intent.getLongExtra("userId", 0));
    // The profile intent is run for real, through started, to see the instructor's profile load.
    Activity profile = started(Robolectric.buildActivity(profile.ProfileLauncher.class, intent).setup()).get();
    until(() -> texts(profile.getWindow().getDecorView()).contains("Anna Berg"));
  }

  @Test
  public void enrolAwaitsApprovalAndDropOutUnenrols() throws Exception {
    // User 1002 is not enrolled in path 802, so Details offers Enroll.
    Activity_CurriculumCardNew card = open(802, 0);
    tab(card, "Details", "Enroll");
    // Gets the same view model instance the card uses, through the activity's ViewModelProvider.
    CurriculumViewModel model = new androidx.lifecycle.ViewModelProvider(card).get(CurriculumViewModel.class);
    // The current header object is kept so the wait can notice when the enrol answer replaces it.
    Object header = model.headerLive.getValue();
    tap(card, "Enroll");
    until(() -> model.headerLive.getValue() != header);
    // Switching to Prerequisites and back checks that the Details page shown after the change
    // reads Pending Approval.
    tab(card, "Prerequisites", "Leadership kick-off");
    tab(card, "Details", "Pending Approval");
    assertFalse(card.findViewById(R.id.enroll_button).isEnabled());
    // The stub recorded the request as pending approval.
    assertTrue(member(802).getBoolean("pending"));
    card.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(Application_Schoox.getInstance().isRefreshHome());
    // The flag is reset so the next card's back press is checked from a cleared flag.
    Application_Schoox.getInstance().setRefreshHome(false);

    Activity_CurriculumCardNew other = open(801, 30);
    until(() -> texts(other.getWindow().getDecorView()).contains("30%"));
    // Dropping out of 801 turns its action back into Enroll and clears enrolled on the server.
    other.findViewById(R.id.drop_out_button).performClick();
    until(() -> find(other.getWindow().getDecorView(), "Enroll") != null);
    assertFalse(member(801).getBoolean("enrolled"));
    other.getOnBackPressedDispatcher().onBackPressed();
    assertTrue(Application_Schoox.getInstance().isRefreshHome());

    // a new member's course steps start from the progress in the courses: anna's 40% of 501 of five steps
    signInAs(1001);
    // A user with course progress already stored opens 801 and enrols.
    Activity_CurriculumCardNew anna = open(801, 0);
    tab(anna, "Details", "Enroll");
    tap(anna, "Enroll");
    // The shown path progress is worked out from the existing course progress rather than starting
    // at 0%.
    until(() -> texts(anna.getWindow().getDecorView()).contains("8%"));
  }

  @Test
  public void failedDropOutIsReported() throws Exception {
    Activity_CurriculumCardNew card = open(801, 0);
    until(() -> texts(card.getWindow().getDecorView()).contains("30%"));
    // The member is marked as not enrolled on the server only, so the drop out request fails.
    member(801).put("enrolled", false);
    card.findViewById(R.id.drop_out_button).performClick();
    until(() -> dialogTexts().contains("Something went wrong"));
    // After the failure the button can be used again.
    assertTrue(card.findViewById(R.id.drop_out_button).isEnabled());
  }

  @Test
  public void certificatesAndOutlineReportDownload() throws Exception {
    Activity_CurriculumCardNew card = open(801, 0);
    until(() -> texts(card.getWindow().getDecorView()).contains("30%"));
    // Certificates open a dialog, and the wait is for a status text inside it.
    card.findViewById(R.id.certificates_button).performClick();
    until(() -> dialogTexts().contains("Expired"));
    Dialog dialog = ShadowDialog.getLatestDialog();
    // tap2 searches inside the dialog's own window, not the card's.
    tap2(dialog.getWindow().getDecorView(), "Mar 2, 2026");
    android.app.DownloadManager downloads = (android.app.DownloadManager) card.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
    // Tapping a certificate date adds exactly one request to the shadow DownloadManager.
    until(() -> shadowOf(downloads).getRequestCount() == 1);
    // The request URI is fetched from the stub to check it serves that certificate's file.
    assertEquals("%PDF-1.4 Certificate New Starter Path, 2026-03-02", Stub.fetch(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString()));

    // The outline download adds a second request and then shows a notice dialog.
    card.findViewById(R.id.download_button).performClick();
    until(() -> shadowOf(downloads).getRequestCount() == 2);
    assertEquals("%PDF-1.4 New Starter Path outline", Stub.fetch(shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString()));
    until(() -> dialogTexts().contains("Your file is being downloaded. Please check your downloads folder"));
  }

  /**
   * Works like tap but searches from a given root, for views outside the activity window such as a
   * dialog's.
   */
  private static void tap2(View root, String text) throws Exception {
    until(() -> find(root, text) != null);
    View view = find(root, text);
    while (!view.hasOnClickListeners()) view = (View) view.getParent();
    view.performClick();
  }

  @Test
  public void stepsTabShowsSectionsOpensStepsAndFollowsProgress() throws Exception {
    Activity_CurriculumCardNew card = open(801, 0);
    // Getting started is a section header on the Steps page.
    tab(card, "Steps", "Getting started");
    List<String> shown = texts(card.getWindow().getDecorView());
    assertTrue(shown.toString(), shown.containsAll(List.of("Getting started", "On the job", "Events", "Polls")));
    // Tapping the section header expands it to show step counts, time spent and supplemental
    // counts.
    tap(card, "Getting started");
    until(() -> texts(card.getWindow().getDecorView()).containsAll(List.of("7 Steps", "Time spent: 20m", "2 Supplemental material",
        "2 Steps", "Time spent: 5m", "1 Supplemental material")));
    // A course step opens the course card with its course id.
    tap(card, "Workplace Safety Basics");
    Intent course = started();
    assertEquals("core.schoox.course_card.Activity_CourseCard", course.getComponent().getClassName());
    assertEquals(501, course.getIntExtra("courseId", 0));
    // Events and Polls are sections too, so each is opened before its item is tapped.
    tap(card, "Events");
    tap(card, "Site safety walk");
    assertEquals(701L, started().getLongExtra("eventId", 0));
    tap(card, "Polls");
    tap(card, "How was your first week?");
    assertEquals(core.schoox.polls.Activity_Poll.class.getName(), started().getComponent().getClassName());

    // the course's last lecture ends: its progress is the path's too
    server.find("courses", "id", 502).getJSONObject("enrollments").put("1002", new JSONObject().put("progress", 50)
        .put("steps", new JSONObject().put("13", 100)));
    // Opens a document lecture of course 502 in the player; finishing and tearing the player down
    // is what reports the lecture's end.
    Intent lecture = new Intent(card, core.schoox.players.WebsiteViewLollipop.class).putExtra("course_id", 502).putExtra("lecture_id", 22)
        .putExtra("lecture_type", "document").putExtra("url", "http://127.0.0.1/doc").putExtra("nolecture", "Lecture 2");
    ActivityController<core.schoox.players.WebsiteViewLollipop> player = Robolectric.buildActivity(core.schoox.players.WebsiteViewLollipop.class, lecture).setup();
    player.get().finish();
    player.pause().stop().destroy();
    // The stub now has 502 as complete in the path member's progress.
    until(() -> member(801).optJSONObject("progress").optInt("502") == 100);
    app.Course update = new app.Course();
    update.setId(502);
    update.setProgress(100);
    // Sends the course update broadcast the card listens for, with progress 100 for course 502.
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(card)
        .sendBroadcast(new Intent("update-course-from-server").putExtra("course", update));
    // The course row shows its new progress first, then the path progress and the time spent
    // follow.
    until(() -> texts(card.getWindow().getDecorView()).contains("100 %"));
    until(() -> texts(card.getWindow().getDecorView()).contains("40%"));
    assertTrue(texts(card.getWindow().getDecorView()).contains("Time spent: 10m"));
  }

  @Test
  public void prerequisitesTabListsOpensAndReloadsWhenAllAreDone() throws Exception {
    Activity_CurriculumCardNew card = open(802, 0);
    // Path 802 has prerequisites, so its only tabs are Details and Prerequisites.
    assertEquals(List.of("Details", "Prerequisites"), tabTitles(card));
    tab(card, "Prerequisites", "Leadership kick-off");
    // the progress of a prerequisite the user is enrolled in: the learning path 801
    assertTrue(texts(card.getWindow().getDecorView()).contains("30%"));
    tap(card, "Leadership kick-off");
    Intent event = started();
    assertEquals(702L, event.getLongExtra("eventId", 0));
    assertEquals(0, event.getIntExtra("eventType", -1));
    // A prerequisite learning path opens another card with its id.
    tap(card, "New Starter Path");
    assertEquals(801L, started().getLongExtra("id", 0));

    // the system recreates the card (its fragments too), which then hears that all are done
    ActivityController<?> controller = screens.get(screens.size() - 1).recreate();
    Activity_CurriculumCardNew recreated = (Activity_CurriculumCardNew) controller.get();
    tab(recreated, "Prerequisites", "Leadership kick-off");
    // done by the user's own progress: the course, the learning path's steps, the event
    server.find("courses", "id", 505).getJSONObject("enrollments").put("1002", new JSONObject().put("progress", 100).put("completed", true));
    for (String step : new String[] {"501", "502", "506", "701", "901"}) member(801).getJSONObject("progress").put(step, 100);
    member(802).getJSONObject("progress").put("702", 100);
    // The broadcast only tells the recreated card to check again; the data it then loads decides
    // the tabs.
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(recreated)
        .sendBroadcast(new Intent("updateCurriculaProgress").putExtra("curriculumId", 801).putExtra("curriculumProgress", 100f));
    // With every prerequisite done, the tab list changes to Details and Steps.
    until(() -> tabTitles(recreated).equals(List.of("Details", "Steps")));
  }

  @Test
  public void supplementalTabFiltersSearchesOpensAndDownloads() throws Exception {
    // a renamed course is named by its new title, in the list and in the filter
    server.find("courses", "id", 501).put("title", "Workplace Safety 101");
    // The second material's own course name is cleared.
    server.find("curricula", "id", 801).getJSONArray("materials").getJSONObject(1).put("courseName", "");
    Activity_CurriculumCardNew card = open(801, 0);
    tab(card, "Supplemental", "Service phrases");
    assertTrue(texts(card.getWindow().getDecorView()).containsAll(List.of("Safety handbook", "Course: Workplace Safety 101")));
    tap(card, "Service phrases");
    Intent web = started();
    assertEquals(core.schoox.players.WebsiteViewLollipop.class.getName(), web.getComponent().getClassName());
    // The web intent's url is fetched from the stub to confirm it serves that material.
    assertEquals("<html><body>Service phrases</body></html>", Stub.fetch(web.getStringExtra("url")));

    View row = find(card.getWindow().getDecorView(), "Safety handbook");
    while (row.getId() != View.NO_ID || !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
    row.findViewById(R.id.LECTURE_DOWNLOAD_BUTTON).performClick();
    Intent open = started();
    // The started intent wraps the file intent under EXTRA_INTENT.
    Intent file = open.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("%PDF-1.4 Safety handbook", Stub.fetch(file.getData().toString()));

    // The share button here opens the materials filter, and idling lets that fragment transaction
    // run.
    card.findViewById(R.id.share_button).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    SupplementalMaterialsFragment materials = null;
    for (Fragment f : card.getSupportFragmentManager().getFragments()) {
      if (f instanceof SupplementalMaterialsFragment) materials = (SupplementalMaterialsFragment) f;
    }
    boolean filterShown = false;
    // The filter must sit in the same fragment manager as the materials fragment.
    for (Fragment f : materials.getParentFragmentManager().getFragments()) filterShown |= f instanceof filters.FilterFragment;
    assertTrue(filterShown);
    assertTrue(texts(card.getWindow().getDecorView()).contains("Workplace Safety 101"));
    filters.CurriculumModel german = new filters.CurriculumModel();
    java.util.HashMap<String, String> params = new java.util.HashMap<>();
    params.put("cId", "0");
    params.put("langId", "2");
    german.setParams(params);
    CurriculumViewModel model = new androidx.lifecycle.ViewModelProvider(card).get(CurriculumViewModel.class);
    // Applies a filter with course 0 and language 2 through the fragment's callback, reusing the
    // filter items the view model holds.
    materials.onFilterApplied(german, ((filters.CourseFilters) model.materialFiltersLive.getValue()).getItems());
    // With that filter applied, only the German material is listed, with its language shown.
    until(() -> texts(card.getWindow().getDecorView()).contains("Sicherheitshandbuch"));
    assertTrue(texts(card.getWindow().getDecorView()).contains("Language: German"));
    assertFalse(texts(card.getWindow().getDecorView()).contains("Service phrases"));
    // its row names no course, not the one that the row showed before
    assertFalse(texts(card.getWindow().getDecorView()).contains("Course: Workplace Safety 101"));
  }

  @SuppressWarnings("unchecked")
  private static <T extends Fragment> T fragment(Activity_CurriculumCardNew card, Class<T> type) {
    for (Fragment f : card.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
    return null;
  }

  /** The fragment's view is destroyed and made again, as when the user comes back to it. */
  private static void recreateView(Fragment f) {
    // Each step is committed now, so the view is destroyed before it is attached again.
    f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
    f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
  }

  @Test
  public void supplementalViewMadeAgainAfterASecondPageShowsTheFirstPage() throws Exception {
    org.json.JSONArray materials = server.find("curricula", "id", 801).getJSONArray("materials");
    // Ten copies of the first material bring the list to 13, more than one page.
    for (int i = 0; i < 10; i++) materials.put(new JSONObject(materials.getJSONObject(0).toString()).put("title", "Extra " + i));
    Activity_CurriculumCardNew card = open(801, 0);
    tab(card, "Supplemental", "Service phrases");
    SupplementalMaterialsFragment f = fragment(card, SupplementalMaterialsFragment.class);
    androidx.recyclerview.widget.RecyclerView list = f.getView().findViewById(R.id.recycler_view);
    // Scrolling to the end loads the second page.
    list.scrollBy(0, 100000);
    // A count of 13 means both pages are loaded.
    until(() -> list.getAdapter().getItemCount() == 13);
    recreateView(f);
    // After its view is made again, the fragment shows only the first page of 10 and no progress
    // bar.
    until(() -> f.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE
        && ((androidx.recyclerview.widget.RecyclerView) f.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 10);
  }

  @Test
  public void firstCompletionFromTheStepsShowsItsRow() throws Exception {
    // Zero completions hides the completions row.
    member(801).put("completions", 0);
    Activity_CurriculumCardNew card = open(801, 0);
    until(() -> texts(card.getWindow().getDecorView()).contains("30%"));
    assertEquals(View.GONE, card.findViewById(R.id.completed_times_layout).getVisibility());
    // The server now reports one completion, and opening the Steps tab must bring the row into
    // view with that count.
    member(801).put("completions", 1);
    tab(card, "Steps", "Getting started");
    until(() -> card.findViewById(R.id.completed_times_layout).getVisibility() == View.VISIBLE);
    assertEquals("1", ((TextView) card.findViewById(R.id.completed_times_value)).getText().toString());
  }

  @Test
  public void learningPathWithoutAnImageAndWithAnUnknownTabShowsTheDetails() throws Exception {
    try {
      // Replaces the init answer with an empty image and a tab list that includes an unknown
      // badges tab.
      server.on("mobile/curriculum.php", "init", rq -> "{\"status\":200,\"message\":\"\",\"data\":{\"title\":\"New Starter Path\",\"image\":\"\","
          + "\"isArchived\":false,\"availableTabs\":{\"selected\":\"details\",\"list\":[{\"id\":\"details\",\"title\":\"Details\"},{\"id\":\"badges\",\"title\":\"Badges\"}]}}}");
      Activity_CurriculumCardNew card = open(801, 0);
      assertEquals(List.of("Details", "Badges"), tabTitles(card));
      // The unknown tab shows the details page, which the 30% proves.
      tab(card, "Badges", "30%");
    } finally {
      // Puts back the default curricula handlers even when an assertion failed.
      stubs.CurriculaApi.register(server);
    }
  }

  @Test
  public void skillsTabListsMetrics() throws Exception {
    Activity_CurriculumCardNew card = open(801, 0);
    // The skill names come from the metrics call.
    tab(card, "Skills", "Hazard awareness");
    assertTrue(texts(card.getWindow().getDecorView()).contains("Customer care"));
  }

  @Test
  public void skillsScrolledToTheEndAskForTheNextPageOnce() throws Exception {
    List<String> pages = new ArrayList<>();
    try {
      // Records each page asked for; every page has 20 items, and only page 1 says more follow.
      server.on("academies/tp/actions.php", "getCurriculumMetrics", rq -> {
        pages.add(rq.param("page"));
        org.json.JSONArray items = new org.json.JSONArray();
        for (int i = 0; i < 20; i++) items.put(new JSONObject().put("name", "Skill " + rq.param("page") + "." + i));
        return new JSONObject().put("status", 200).put("message", "")
            .put("data", new JSONObject().put("items", items).put("loadMore", "1".equals(rq.param("page")))).toString();
      });
      Activity_CurriculumCardNew card = open(801, 0);
      tab(card, "Skills", "Skill 1.0");
      androidx.recyclerview.widget.RecyclerView list = null;
      for (Fragment f : card.getSupportFragmentManager().getFragments()) {
        if (f instanceof CurriculumSkillsFragment) list = f.getView().findViewById(R.id.recycler_view);
      }
      // Scrolls to the end, back a little, and to the end again; page 2 must still be asked for
      // only once.
      list.scrollBy(0, 100000);
      list.scrollBy(0, -10);
      list.scrollBy(0, 100000);
      until(() -> texts(card.getWindow().getDecorView()).contains("Skill 2.0"));
      assertEquals(List.of("1", "2"), pages);
    } finally {
      stubs.CurriculaApi.register(server);
    }
  }

  @Test
  public void failedSkillsPageIsAskedAgainAndAViewMadeAgainStartsFromPageOne() throws Exception {
    List<String> pages = new ArrayList<>();
    try {
      server.on("academies/tp/actions.php", "getCurriculumMetrics", rq -> {
        pages.add(rq.param("page"));
        // Only the first request for page 2 fails; every other answer has 60 items and says more
        // follow.
        if (pages.equals(List.of("1", "2"))) return "{\"status\":500,\"message\":\"Skills are not available\"}";
        org.json.JSONArray items = new org.json.JSONArray();
        for (int i = 0; i < 60; i++) items.put(new JSONObject().put("name", "Skill " + rq.param("page") + "." + i));
        return new JSONObject().put("status", 200).put("message", "").put("data", new JSONObject().put("items", items).put("loadMore", true)).toString();
      });
      Activity_CurriculumCardNew card = open(801, 0);
      tab(card, "Skills", "Skill 1.0");
      CurriculumSkillsFragment f = fragment(card, CurriculumSkillsFragment.class);
      androidx.recyclerview.widget.RecyclerView list = f.getView().findViewById(R.id.recycler_view);
      list.scrollBy(0, 100000);
      // The failure shows an error dialog, which is dismissed before scrolling again.
      until(() -> dialogTexts().contains("Something went wrong"));
      ShadowDialog.getLatestDialog().dismiss();
      list.scrollBy(0, -10);
      list.scrollBy(0, 100000);
      // A count of 120 is pages 1 and 2, so the retry asked for page 2 a second time.
      until(() -> list.getAdapter().getItemCount() == 120);
      assertEquals(List.of("1", "2", "2"), pages);

      recreateView(f);
      // Making the view again starts over from page 1 as the fourth request.
      until(() -> pages.size() == 4 && f.getView().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
      assertEquals("1", pages.get(3));
    } finally {
      stubs.CurriculaApi.register(server);
    }
  }

  @Test
  public void manageTabShowsAllowedRowsAndOpensThem() throws Exception {
    // User 1001 sees a Manage tab on this path.
    signInAs(1001);
    Activity_CurriculumCardNew card = open(801, 0);
    tab(card, "Manage", "Employees Dashboard");
    assertTrue(texts(card.getWindow().getDecorView()).containsAll(List.of("Assign Learning path", "Unassign Learning path",
        "Send Announcements", "Pending Enrollment Requests", "Invite to Enroll")));
    tap(card, "Assign Learning path");
    Intent assign = started();
    // The action extra is compared with the exact string the screen sends.
    assertEquals("assing", assign.getStringExtra("action"));
    assertEquals(801L, assign.getLongExtra("curriculumId", 0));
    tap(card, "Employees Dashboard");
    Intent dashboard = started();
    // The dashboard intent is run for real to check that it lists this path.
    Activity members = started(Robolectric.buildActivity(core.schoox.dashboard.employees.curricula.Activity_CurriculumDashboardMembersListing.class, dashboard).setup()).get();
    assertTrue(texts(members.getWindow().getDecorView()).contains("New Starter Path"));
  }

  @Test
  public void enrolSendsTheInvitationUnderInvId() throws Exception {
    String[] sent = new String[1];
    try {
      // Captures the invId the enrol request sends, and answers that approval is pending.
      server.on("academies/tp/index.php", "1", rq -> {
        sent[0] = rq.param("invId");
        return "{\"status\":200,\"message\":\"\",\"data\":{\"isPendingApproval\":true}}";
      });
      // Opens the card with invitation id 55.
      Activity_CurriculumCardNew card = open(802, 0, 55);
      tab(card, "Details", "Enroll");
      tap(card, "Enroll");
      until(() -> sent[0] != null);
      // The invitation id arrives as a string parameter.
      assertEquals("55", sent[0]);
    } finally {
      stubs.CurriculaApi.register(server);
    }
  }

  @Test
  public void failedFollowUpStepsPageIsReportedWithoutCrash() throws Exception {
    try {
      // The first steps page says more follow, and any later offset fails with 500.
      server.on("mobile/curriculum.php", "get_steps", rq -> rq.intParam("offset", 0) == 0
          ? "{\"status\":200,\"message\":\"\",\"data\":{\"hasMore\":true,\"steps\":[{\"id\":501,\"type\":\"course\",\"title\":\"Workplace Safety Basics\",\"image\":\"x\",\"section\":{\"id\":31,\"name\":\"Getting started\",\"progress\":0}}]}}"
          : "{\"status\":500,\"message\":\"Steps are not available\"}");
      Activity_CurriculumCardNew card = open(801, 0);
      tab(card, "Steps", "Steps");
      // The failed follow-up page is reported in a dialog instead of crashing the card.
      until(() -> dialogTexts().contains("Something went wrong"));
    } finally {
      stubs.CurriculaApi.register(server);
    }
  }
}
