/*
 * Checks that leaving a step's player ends its attempt on the stub server and tells listeners
 * through local broadcasts. Before each test the user is signed in, and a receiver records every
 * "start-sync", "end-sync" and "update-lecture" intent into heard in arrival order. Tests can then
 * assert both which broadcasts came and their sequence. leaveLecture opens WebsiteViewLollipop for
 * a document step and closes it, which is what triggers the end request.
 */
package app.lecture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Session;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A step's attempt ends when its player is left: the server records it and the card is told. */
@RunWith(RobolectricTestRunner.class)
public class StepEndTest {
  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Filled by the receiver in delivery order and read by the waits and assertions.
   */
  private final List<Intent> heard = new ArrayList<>();
  private StubServer stub;

  @Before
  public void signIn() throws Exception {
    stub = Stub.start();
    JSONObject user = stub.find("users", "id", 1001);
    Application_Schoox.getInstance().setSession(new Session(1001, 9793, "Melroren Academy", 5, false, false, true, stub.newSession(user)));
    IntentFilter filter = new IntentFilter("start-sync");
    filter.addAction("end-sync");
    filter.addAction("update-lecture");
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        heard.add(intent);
      }
    }, filter);
  }

  private List<String> actions() {
    List<String> actions = new ArrayList<>();
    for (Intent intent : heard) actions.add(intent.getAction());
    return actions;
  }

  private void leaveLecture(int courseId, int stepId) {
    Intent intent = new Intent(app, WebsiteViewLollipop.class).putExtra("course_id", courseId).putExtra("lecture_id", stepId)
        .putExtra("lecture_type", "document").putExtra("url", "http://127.0.0.1/doc").putExtra("nolecture", "Lecture 2");
    ActivityController<WebsiteViewLollipop> screen = Robolectric.buildActivity(WebsiteViewLollipop.class, intent).setup();
    // finish() comes before pause, stop and destroy, so the activity sees itself as finishing
    // while it tears down rather than just going to the background.
    screen.get().finish();
    screen.pause().stop().destroy();
  }

  @Test
  public void leavingALectureEndsItsAttemptAndUnlocksTheNextStep() throws Exception {
    leaveLecture(501, 12);
    Stub.waitFor(() -> actions().contains("update-lecture"));
    // Exact list equality: the sync opens, closes, and only then is the card updated, with no
    // extra broadcasts.
    assertEquals(List.of("start-sync", "end-sync", "update-lecture"), actions());
    // Given that order, index 2 is the update-lecture intent. Its progress shows step 12 at 100
    // and unlocks step 21, labelled "exam".
    LectureProgress progress = (LectureProgress) heard.get(2).getSerializableExtra("progressObject");
    assertEquals(12, progress.getLectureId());
    assertEquals(100.0, progress.getLectureProgress(), 0);
    IdLabel next = (IdLabel) progress.getUnlockSteps().get(0);
    assertEquals(21, next.getId());
    assertEquals("exam", next.getLabel());
    // The enrolment is keyed by the user id as a string; its step map confirms the server stored
    // 100 for step 12.
    JSONObject enrolment = stub.find("courses", "id", 501).getJSONObject("enrollments").getJSONObject("1001");
    assertEquals(100, enrolment.getJSONObject("steps").getInt("12"));
  }

  @Test
  public void aFailedEndIsQueuedOnlyOfflineAndAlwaysClosesTheSync() throws Exception {
    // Step 999 fails to end: the sync still closes, the card is not updated, and while online
    // nothing is put on the retry queue.
    leaveLecture(501, 999);
    Stub.waitFor(() -> actions().contains("end-sync"));
    assertFalse(actions().contains("update-lecture"));
    assertFalse(pending().contains("lectureId=999"));

    // With no active network, ending step 13 in course 502 is queued as a query string in the
    // "schooxRetry" preferences.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    // Clearing heard makes the next wait look only at this second attempt's broadcasts.
    heard.clear();
    leaveLecture(502, 13);
    Stub.waitFor(() -> actions().contains("end-sync"));
    assertTrue(pending().contains("courseId=502&lectureId=13"));
  }

  private String pending() {
    // Returns "" when nothing is queued, so the contains checks come out false.
    return app.getSharedPreferences("schooxRetry", Context.MODE_PRIVATE).getString("pending", "");
  }
}
