/*
 * Drives the course card's Discussions tab against a stub server under Robolectric. Each open call
 * starts a stub, signs the given user in, attaches a DiscussionBoardFragment to a bare
 * AppCompatActivity and waits until its spinner is gone. It replaces the stub, host and board from
 * the previous call, so a test can switch users or courses partway through. The view helpers read
 * state only through the board's RecyclerView, scrolling to a position and idling the main looper
 * so the holder exists before a title is read. The tests cover paging, posting, opening comments,
 * moderation, sorting, searching and recovery from a failed page.
 */
package app.lecture;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.discussion.Activity_Comments;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Session;
import melroren.schoox.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The course card's Discussions tab: the fragment as the card's pager creates it, in a host activity. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionBoardTest {
  private StubServer stub;
  private ActivityController<AppCompatActivity> host;
  private DiscussionBoardFragment board;

  /** Signs in as the user and adds the tab the way the pager does (group 0, may create, not archived). */
  private void open(long userId, int courseId) throws Exception {
    open(userId, courseId, 0);
  }

  private void open(long userId, int courseId, int groupId) throws Exception {
    stub = Stub.start();
    JSONObject user = stub.find("users", "id", userId);
    // The session's level is taken from the stub's users record, so the signed-in user matches
    // what the server holds for that id.
    Application_Schoox.getInstance().setSession(new Session(userId, 9793, "Melroren Academy", user.getInt("level"),
        false, false, true, stub.newSession(user)));
    host = Robolectric.buildActivity(AppCompatActivity.class).setup();
    board = DiscussionBoardFragment.newInstance(courseId, groupId, true, false, 0);
    // commitNow adds the fragment synchronously, so its view already exists when settle looks up
    // the progress bar.
    host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, board).commitNow();
    settle();
  }

  private <T extends View> T view(int id) {
    return board.getView().findViewById(id);
  }

  private RecyclerView list() {
    return view(R.id.topicsRecycler);
  }

  private int rows() {
    // Counts zero while the list has no adapter yet, so a wait that polls rows() never fails on a
    // null adapter.
    return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
  }

  /** Waits for the board's requests, then lays the list out. */
  private void settle() throws Exception {
    // The progress bar going GONE is the only signal used for the board's requests having
    // finished. A screen that hid it early would let tests read a half-loaded list.
    Stub.waitFor(() -> view(R.id.progressBar1).getVisibility() == View.GONE);
    // Idles afterwards so the adapter changes posted with the reply are applied and laid out
    // before anything is read.
    layout();
  }

  private void layout() {
    // Runs every task already queued on the paused main looper, which is when Robolectric performs
    // posted layout passes and adapter updates.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The row shown at position (scrolled to and laid out). */
  private View row(int position) {
    // scrollToPosition only records the target. The holder is created on the next layout pass,
    // which layout() triggers, and only then can the lookup below find the row.
    list().scrollToPosition(position);
    layout();
    RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
    // Null when the position is still not bound, for example past the adapter's end.
    return holder == null ? null : holder.itemView;
  }

  /** The row's title, or "" while it is not laid out. */
  private String title(int position) {
    View row = row(position);
    // An unlaid row yields "" instead of throwing, so a wait on a title simply keeps polling.
    return row == null ? "" : ((TextView) row.findViewById(R.id.topic_title)).getText().toString();
  }

  private List<String> titles() {
    List<String> titles = new ArrayList<>();
    // rows() is re-read on each pass and title() scrolls to each row, so the result holds one
    // entry per adapter item, including rows far off screen.
    for (int i = 0; i < rows(); i++) titles.add(title(i));
    return titles;
  }

  private void confirm() throws Exception {
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    // Checking the message first makes the test fail if the latest dialog is some other prompt
    // rather than this confirmation.
    assertEquals("This action cannot be undone. Continue?", shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The positive click only queues the board's handler; idling runs it so the request is under
    // way before the caller waits.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void listsTheCourseTopicsAndLoadsTheNextPage() throws Exception {
    open(1001, 501);
    // User 1001 on course 501 gets a first page of 12 topics plus the pending bar. User 1002 on
    // the same course below gets the page without the bar.
    assertEquals(12, rows());
    assertEquals("Lecture 1: Introduction", title(0));
    assertEquals("Welcome to the course", title(2));
    assertEquals(View.VISIBLE, view(R.id.layout_pending).getVisibility());

    // Bringing the last row of the first page (index 11) into view makes the board ask for the
    // next page; 14 rows means 12 + 2 appended.
    row(11);
    Stub.waitFor(() -> rows() == 14);
    assertEquals("Off-topic: introductions", title(13));

    open(1002, 501);
    assertEquals(View.GONE, view(R.id.layout_pending).getVisibility());
  }

  @Test
  public void createsATopic() throws Exception {
    open(1002, 501);
    view(R.id.addButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("new Dialog");
    View form = dialog.getView();
    // Posting with an empty title sets an error on the title field and sends nothing; the 13-row
    // count later shows only one topic was added.
    form.findViewById(R.id.new_topic_post).performClick();
    assertEquals("Please enter a title", ((EditText) form.findViewById(R.id.new_topic_title)).getError().toString());

    ((EditText) form.findViewById(R.id.new_topic_title)).setText("Lunch break rules");
    ((EditText) form.findViewById(R.id.new_topic_text)).setText("Who covers the desk?");
    form.findViewById(R.id.new_topic_post).performClick();
    // The new topic shows up at position 2 rather than at the end, and the count goes from 12 to
    // 13.
    Stub.waitFor(() -> rows() == 13);
    assertEquals("Lunch break rules", title(2));

    // On course 502 the same post only yields a "request has been received" alert. The list keeps
    // its single row, so the new topic is not listed.
    open(1002, 502);
    assertEquals(1, rows());
    view(R.id.addButton).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    form = ((DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("new Dialog")).getView();
    ((EditText) form.findViewById(R.id.new_topic_title)).setText("Parking");
    form.findViewById(R.id.new_topic_post).performClick();
    Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals("Your discussion board post request has been received",
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    assertEquals(1, rows());
  }

  @Test
  public void opensTheCommentsAndRefreshesTheTopicOnReturn() throws Exception {
    open(1001, 501);
    // Row 2, "Welcome to the course", carries discussion id 1, which the click passes to
    // Activity_Comments as the "discussionId" extra.
    row(2).performClick();
    Intent intent = shadowOf(host.get()).getNextStartedActivity();
    assertEquals(Activity_Comments.class.getName(), intent.getComponent().getClassName());
    assertEquals(1, intent.getIntExtra("discussionId", 0));
    // Building the comments screen from the captured intent checks that this extra alone is enough
    // for it to show the same topic.
    Activity_Comments comments = Robolectric.buildActivity(Activity_Comments.class, intent).setup().get();
    assertEquals("Welcome to the course", ((TextView) comments.findViewById(R.id.comments_title)).getText().toString());

    // Raises the stored comment count of the topic at index 2 to 7 without the board knowing; only
    // a reload can show it.
    stub.find("discussionBoards", "courseId", 501).getJSONArray("topics").getJSONObject(2).put("comments", 7);
    // Walking the host through pause, stop, restart, start and resume mimics coming back from the
    // comments screen. The board must re-request on that path for the details to end in "7
    // comments".
    host.pause().stop().restart().start().resume();
    Stub.waitFor(() -> ((TextView) row(2).findViewById(R.id.topic_details)).getText().toString().endsWith("7 comments"));
  }

  @Test
  public void approvesRejectsAndDeletesTopics() throws Exception {
    open(1001, 501);
    ((SwitchCompat) view(R.id.switch_compat)).setChecked(true);
    settle();
    // With the switch on, only topics awaiting approval are listed: here just one.
    assertEquals("[Shift swap requests]", titles().toString());
    row(0).findViewById(R.id.topic_approve).performClick();
    confirm();
    // Approving removes it from the pending list, and with the switch off the full list shows it
    // at position 2.
    Stub.waitFor(() -> rows() == 0);
    ((SwitchCompat) view(R.id.switch_compat)).setChecked(false);
    settle();
    assertEquals("Shift swap requests", title(2));

    row(2).findViewById(R.id.topic_delete).performClick();
    confirm();
    // Deleting drops the 12 loaded rows to 11. Reopening then shows the server no longer returns
    // the topic among the loaded rows.
    Stub.waitFor(() -> rows() == 11);
    open(1001, 501);
    assertFalse(titles().contains("Shift swap requests"));

    open(1001, 502);
    ((SwitchCompat) view(R.id.switch_compat)).setChecked(true);
    settle();
    // Rejecting in course 502 empties the pending list, and afterwards the stub holds exactly one
    // topic for that course.
    row(0).findViewById(R.id.topic_reject).performClick();
    confirm();
    Stub.waitFor(() -> rows() == 0);
    assertEquals(1, stub.find("discussionBoards", "courseId", 502).getJSONArray("topics").length());
  }

  private void sortBy(String label) {
    view(R.id.sort_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Every touchable in the filter panel is cast to RadioButton, so the panel must hold only
    // radio options; each one whose label matches gets clicked.
    for (View option : host.get().findViewById(R.id.filter_fields).getTouchables()) {
      if (((RadioButton) option).getText().toString().equals(label)) option.performClick();
    }
    // Applying closes the panel, which the caller checks by its absence, and reorders the list.
    // This returns at once, so callers wait for the reply.
    host.get().findViewById(R.id.filter_apply).performClick();
  }

  @Test
  public void searchesAndSorts() throws Exception {
    open(1001, 501);
    sortBy("Alphabetical ASC");
    // Waiting on a row's title rather than the spinner makes sure the reordered reply is read, not
    // the old list.
    Stub.waitFor(() -> title(2).equals("Best practices for safety checks"));
    assertNull(host.get().findViewById(R.id.filter_fields));
    assertEquals("Sharing study notes", title(11));

    search("Q&A");
    // A search narrows course 501 to a single row.
    assertEquals(1, rows());
    assertEquals("Q&A: week one", title(0));

    // The board is opened here for group 9001 with course id 0, and the same paths are checked
    // there. These are descending order, a chip labelled "Alphabetical" without its direction, and
    // a search with no hits showing the empty state.
    open(1001, 0, 9001);
    assertEquals("Coffee machine", title(0));
    sortBy("Alphabetical DESC");
    Stub.waitFor(() -> title(0).equals("Team outing ideas"));
    RecyclerView chips = view(R.id.sort_list);
    layout();
    assertEquals("Alphabetical", ((TextView) chips.getChildAt(0).findViewById(R.id.option_label)).getText().toString());
    search("coffee break");
    assertEquals(View.VISIBLE, view(R.id.emptyState).getVisibility());
  }

  /** Types the search and waits for the search's pause and its reply. */
  private void search(String text) throws Exception {
    ((EditText) view(R.id.search_input)).setText(text);
    // A real two-second sleep and two seconds of main-looper time both pass, so the search's pause
    // has elapsed whichever clock it runs on; settle then waits for the reply.
    Thread.sleep(2000);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    settle();
  }

  @Test
  public void aFailedLoadHidesTheSpinnerAndLetsPagingRetry() throws Exception {
    open(1001, 501);
    String server = core.schoox.utils.AppUtils.baseUrl;
    // Pointing the shared static base URL at a "down/" path makes the next-page request fail.
    // Every request made before it is restored fails too.
    core.schoox.utils.AppUtils.baseUrl = server + "down/";
    row(11);
    // Waits for the adapter to leave its loading state after the failure; if it stayed loading,
    // paging could not be asked for again.
    Stub.waitFor(() -> !((dh.TopicAdapter) list().getAdapter()).isLoading());
    core.schoox.utils.AppUtils.baseUrl = server;
    // Scrolling to the top and back to index 11 asks for the page again, which must now succeed
    // with the restored URL.
    row(0);
    row(11);
    Stub.waitFor(() -> rows() == 14);

    // Course 999 fails from its first load, and the spinner must still end hidden.
    open(1001, 999);
    assertEquals(View.GONE, view(R.id.progressBar1).getVisibility());
  }
}
