/*
 * Exercises Home's smaller lists and screens under Robolectric against a stub server, signed in as
 * user 1001. Rows are read through rowText, which forces a layout when a row has no holder yet.
 * Results the screens sent are read back from the stub's data. Swapping the session token for an
 * unknown one is how failures are produced, and restoring a real token lets a test retry.
 * Preferences keyed with the user id drive the rating prompt.
 */
package core.schoox;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.ViewIds;
import app.lecture.QuizSummary;
import app.ui.Activity_Feedback;
import core.schoox.credits.pending_requests.Activity_CreditsPendingRequests;
import core.schoox.polls.Activity_Poll;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Session;
import poll.PollDetails;
import progress.Activity_Progress;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's parts: polls list, rating prompt, feedback, onboarding progress, credits request, action entries. */
@RunWith(RobolectricTestRunner.class)
public class HomePartsTest {
  private StubServer stub;

  @Before
  public void signIn() throws Exception {
    stub = Stub.start();
    // Picasso takes its context from PicassoProvider, so the provider is set up before any screen
    // loads images.
    Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    signInWith(stub.newSession(stub.find("users", "id", 1001)));
  }

  private static void signInWith(String token) {
    // Only the token varies, letting tests switch between a real stub session and one the server
    // rejects.
    Application_Schoox.getInstance().setSession(new Session(1001, 9793, "Melroren Academy", 5, false, false, false, token));
  }

  private static String text(android.app.Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** A row's text; the list is laid out first, as the lists above it may have loaded since its last layout. */
  private static String rowText(RecyclerView list, int position, int id) {
    // Lays out only when the holder is missing, so an existing layout and scroll position are
    // otherwise kept.
    if (list.findViewHolderForAdapterPosition(position) == null) {
      // A fixed 1080 width with an unbounded height lets rows beyond one screen's height get
      // holders too. A position still unbound after this makes the lookup below throw.
      list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      list.layout(0, 0, 1080, list.getMeasuredHeight());
    }
    return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
  }

  @Test
  public void homeListsStandalonePollsPagesAndOpensOne() throws Exception {
    Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
    RecyclerView list = home.findViewById(ViewIds.poll_list);
    Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
    // The first page holds five polls, with row 0 Pending and row 1 Completed.
    assertEquals("Cafeteria menu", rowText(list, 0, ViewIds.poll_title));
    assertEquals("Pending", rowText(list, 0, ViewIds.poll_status));
    assertEquals("Completed", rowText(list, 1, ViewIds.poll_status));

    // Broadcasting a completed summary for poll 301 updates that row in place. A completed poll
    // whose stats can be viewed reads "Completed • View Results".
    Intent update = new Intent("update-standalone-poll").putExtra("pollStatus",
        QuizSummary.parse(new JSONObject("{\"id\":301,\"title\":\"Cafeteria menu\",\"completed\":true,\"canViewStats\":true}")));
    LocalBroadcastManager.getInstance(home).sendBroadcast(update);
    Stub.waitFor(() -> rowText(list, 0, ViewIds.poll_status).equals("Completed \u2022 View Results"));

    // With an unknown token, the next-page request made by scrolling down fails and brings up an
    // alert.
    signInWith("unknown-token");
    list.scrollBy(0, 5000);
    Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    // After a real session is restored, scrolling up and down again re-requests the page, so the
    // failure must not stop paging for good.
    signInWith(stub.newSession(stub.find("users", "id", 1001)));
    list.scrollBy(0, -5000);
    list.scrollBy(0, 5000);
    Stub.waitFor(() -> list.getAdapter().getItemViewType(5) == 0); // the sixth poll, not the loading row

    // Scrolls back and waits until row 2 is bound again before clicking it.
    list.scrollToPosition(0);
    Stub.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
    list.findViewHolderForAdapterPosition(2).itemView.performClick();
    Intent started = shadowOf(home).getNextStartedActivity();
    assertEquals(Activity_Poll.class.getName(), started.getComponent().getClassName());
    // The poll travels as a serialized PollDetails extra with its title and description, and
    // isStandalone is true for Home's own list.
    PollDetails poll = (PollDetails) started.getSerializableExtra("poll");
    assertEquals("Team outing", poll.getTitle());
    assertEquals("Where shall we go?", poll.getDescription());
    assertTrue(started.getBooleanExtra("isStandalone", false));
  }

  @Test
  public void groupPollsAreListedAndOpenAsGroupPolls() throws Exception {
    // A groupId extra makes Home list that group's polls, of which there is one here.
    Intent intent = new Intent(Application_Schoox.getInstance(), Activity_Home.class).putExtra("groupId", 12);
    Activity_Home home = Robolectric.buildActivity(Activity_Home.class, intent).setup().get();
    RecyclerView list = home.findViewById(ViewIds.poll_list);
    Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    list.findViewHolderForAdapterPosition(0).itemView.performClick();
    // The default passed is true, so only an explicit false extra passes this check.
    assertFalse(shadowOf(home).getNextStartedActivity().getBooleanExtra("isStandalone", true));
  }

  @Test
  public void ratingPromptAfterTenVisitsNotNowThenLowRatingOpensFeedback() throws Exception {
    // Counters and flags in "schooxAuth" carry the user id as a suffix, so each user on a device
    // keeps their own counts.
    android.content.SharedPreferences prefs = Application_Schoox.getInstance().getSharedPreferences("schooxAuth", 0);
    // With both counters at 9, opening Home brings up the rating prompt, which is the fragment
    // tagged "b".
    prefs.edit().putInt("homePageCounter_1001", 9).putInt("myTrainingCounter_1001", 9).apply();
    Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
    Stub.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("b") != null);
    Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("b")).getDialog();
    // "Not now" sets internalEnabled_1001 and resets the home counter to 0. The defaults are the
    // opposite of the expected values, so a missing key fails the assertion.
    dialog.findViewById(ViewIds.cancel_button).performClick();
    assertTrue(prefs.getBoolean("internalEnabled_1001", false));
    assertEquals(0, prefs.getInt("homePageCounter_1001", -1));

    // The counters are raised again so that a fresh Home shows the prompt a second time.
    prefs.edit().putInt("homePageCounter_1001", 9).putInt("myTrainingCounter_1001", 9).apply();
    Activity_Home again = Robolectric.buildActivity(Activity_Home.class).setup().get();
    Stub.waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("b") != null);
    dialog = ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("b")).getDialog();
    // A low rating followed by submit opens Activity_Feedback and clears internalEnabled_1001,
    // which is checked with a true default for the same reason.
    dialog.findViewById(ViewIds.low_button).performClick();
    dialog.findViewById(ViewIds.submit_button).performClick();
    assertEquals(Activity_Feedback.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    assertFalse(prefs.getBoolean("internalEnabled_1001", true));
  }

  @Test
  public void feedbackIsSentOnlyWithAComment() throws Exception {
    Activity_Feedback form = Robolectric.buildActivity(Activity_Feedback.class).setup().get();
    // Sending with an empty comment posts nothing; the stub ends with exactly one entry, the one
    // sent after the comment is filled in.
    form.findViewById(ViewIds.feedback_send).performClick();
    ((TextView) form.findViewById(ViewIds.feedback_comment)).setText("Great app");
    ((TextView) form.findViewById(ViewIds.feedback_email)).setText("anna@melroren.example");
    // Toggling the contact option is what makes the stored entry carry shouldContact true next to
    // the email.
    form.findViewById(ViewIds.feedback_contact).performClick();
    form.findViewById(ViewIds.feedback_send).performClick();
    Stub.waitFor(() -> text(form, ViewIds.feedback_result).equals("Thank you for your feedback"));
    assertEquals(1, stub.academy.getJSONArray("feedback").length());
    JSONObject sent = stub.academy.getJSONArray("feedback").getJSONObject(0);
    assertEquals("anna@melroren.example", sent.getString("email"));
    assertTrue(sent.getBoolean("shouldContact"));
  }

  @Test
  public void feedbackWithoutAReplyShowsAFailure() throws Exception {
    // The stub rejects this token, so the send gets no usable reply and the form shows its failure
    // text.
    signInWith("unknown-token");
    Activity_Feedback form = Robolectric.buildActivity(Activity_Feedback.class).setup().get();
    ((TextView) form.findViewById(ViewIds.feedback_comment)).setText("Great app");
    form.findViewById(ViewIds.feedback_send).performClick();
    Stub.waitFor(() -> text(form, ViewIds.feedback_result).equals("Your feedback could not be sent"));
  }

  @Test
  public void progressShowsSummaryAndRequestsAssessment() throws Exception {
    Activity_Progress screen = Robolectric.buildActivity(Activity_Progress.class).setup().get();
    // Waits for the title, which appears with the summary reply, before reading the totals from
    // that same reply.
    Stub.waitFor(() -> text(screen, ViewIds.progress_title).equals("New hire onboarding"));
    assertTrue(text(screen, ViewIds.progress_totals).contains("Completed: 1, On time: 1, Delayed: 1, Assessments requested: 0"));
    assertTrue(text(screen, ViewIds.progress_activities).contains("Supervisor assessment"));
    // Requesting the assessment raises the requested count to 1 and then hides the action button.
    screen.findViewById(ViewIds.progress_action).performClick();
    Stub.waitFor(() -> text(screen, ViewIds.progress_totals).endsWith("Assessments requested: 1"));
    assertEquals(View.GONE, screen.findViewById(ViewIds.progress_action).getVisibility());
  }

  @Test
  public void creditsRequestShowsDownloadsApprovesAndOpensFile() throws Exception {
    // The request's attachment is stored while the server runs.
    stub.find("creditRequests", "id", 501).getJSONObject("attachment").put("url", "files/credits/501/receipt.pdf");
    stub.academy.getJSONObject("files").put("files/credits/501/receipt.pdf", "%PDF-1.4 Receipt");
    // The request id travels inside a SavedState extra under "state".
    Intent intent = new Intent(Application_Schoox.getInstance(), Activity_CreditsPendingRequests.class)
        .putExtra("state", new Activity_CreditsPendingRequests.SavedState(501));
    ActivityController<Activity_CreditsPendingRequests> controller = Robolectric.buildActivity(Activity_CreditsPendingRequests.class, intent).setup();
    Stub.waitFor(() -> text(controller.get(), ViewIds.request_title).equals("First aid course (external)"));
    // recreate() replaces the activity, so the instance is fetched again, and the new one must
    // show request 501 again.
    controller.recreate();
    Activity_CreditsPendingRequests screen = controller.get();
    Stub.waitFor(() -> text(screen, ViewIds.request_title).equals("First aid course (external)"));
    assertEquals(View.VISIBLE, screen.findViewById(ViewIds.actions_layout).getVisibility());

    screen.findViewById(ViewIds.attachment_button).performClick();
    // The attachment button enqueues a DownloadManager request and shows a toast. Fetching the
    // request's URI from the stub returns the stored contents, which shows the URI points at the
    // stored attachment.
    assertEquals("Check your downloads", ShadowToast.getTextOfLatestToast());
    android.app.DownloadManager downloads = (android.app.DownloadManager) screen.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
    assertEquals("%PDF-1.4 Receipt", Stub.fetch(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString()));

    // Approving hides the actions once the reply arrives and leaves the stub's request marked
    // "approved".
    screen.findViewById(ViewIds.approve_button).performClick();
    Stub.waitFor(() -> screen.findViewById(ViewIds.actions_layout).getVisibility() == View.GONE);
    assertEquals("approved", stub.find("creditRequests", "id", 501).getString("status"));

    // A new intent with a filePath extra makes the screen open that file with ACTION_VIEW, with
    // the path unchanged.
    controller.newIntent(new Intent().putExtra("filePath", "/sdcard/Download/certificate.pdf"));
    Intent view = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("/sdcard/Download/certificate.pdf", view.getData().getPath());
  }

  @Test
  public void homeActionEntriesOpenTheirScreens() throws Exception {
    Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
    RecyclerView actions = home.findViewById(ViewIds.home_actions);
    // Entries are expected in this order, and titles[i] pairs with screens[i] by index.
    String[] titles = {"Onboarding progress", "Send feedback", "Credits requests"};
    Class<?>[] screens = {Activity_Progress.class, Activity_Feedback.class, Activity_CreditsPendingRequests.class};
    for (int i = 0; i < 3; i++) {
      assertEquals(titles[i], rowText(actions, i, ViewIds.title));
      actions.findViewHolderForAdapterPosition(i).itemView.findViewById(ViewIds.action_button).performClick();
      // getNextStartedActivity removes the intent it returns, so each pass reads the activity its
      // own click started.
      assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
  }
}
