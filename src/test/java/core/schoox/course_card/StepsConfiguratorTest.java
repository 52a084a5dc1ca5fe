/*
 * Drives the step configurator screen under Robolectric against a stub server. The tests load a
 * course's steps, reorder them, set unlock days with the scheduler on, and save after a confirm
 * dialog. They also check that the screen does nothing when loading fails. signIn is shared with
 * the course edit tests; it sets the application's session and can leave out the token. Tests open
 * the screen by course id, wait for the steps list to fill, and read the StepsAdapter's list to
 * check order and values.
 */
package core.schoox.course_card;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ViewIds;
import app.lecture.ConfiguratorStep;
import app.lecture.StepsAdapter;

import com.squareup.picasso.PicassoProvider;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxAlertDialogFragment;
import core.schoox.utils.Session;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Step management, opened as the course card's options sheet opens it. */
@RunWith(RobolectricTestRunner.class)
public class StepsConfiguratorTest {

  /**
   * Picasso's content provider is set up first, so Picasso is initialised before any screen loads
   * images. With withToken false the session's token is null.
   */
  static void signIn(StubServer stub, boolean withToken) throws Exception {
    Robolectric.setupContentProvider(PicassoProvider.class);
    // The token is a new stub session for user 1001, the same id that goes into the Session below.
    String token = withToken ? stub.newSession(stub.find("users", "id", 1001)) : null;
    Application_Schoox.getInstance().setSession(new Session(1001, 9793, "Melroren Academy", 5, false, false, true, token));
  }

  private static Activity_StepsConfigurator open(int courseId) {
    return start(courseId).get();
  }

  /**
   * setup() creates, starts and resumes the screen, so the steps load has begun when this returns.
   */
  private static ActivityController<Activity_StepsConfigurator> start(int courseId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_StepsConfigurator.class).putExtra("courseId", courseId);
    return Robolectric.buildActivity(Activity_StepsConfigurator.class, intent).setup();
  }

  /**
   * The list counts as ready once it has an adapter and at least one bound row. The adapter is
   * returned so tests can read the step model directly.
   */
  private static StepsAdapter loaded(Activity_StepsConfigurator activity) throws Exception {
    RecyclerView list = activity.findViewById(ViewIds.steps_list);
    Stub.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
    return (StepsAdapter) list.getAdapter();
  }

  /**
   * Takes a raw List; every element must be a ConfiguratorStep or the cast throws.
   */
  private static List<Integer> ids(List steps) {
    List<Integer> ids = new ArrayList<>();
    for (Object step : steps) ids.add(((ConfiguratorStep) step).getId());
    return ids;
  }

  @Test
  public void reorderUnlockDaysAndSaveAfterConfirm() throws Exception {
    StubServer stub = Stub.start();
    signIn(stub, true);
    Activity_StepsConfigurator activity = open(502);
    StepsAdapter adapter = loaded(activity);
    // Course 502 starts with step 13 and then step 22.
    assertEquals(List.of(13, 22), ids(adapter.getStepList()));

    // Drag the first step below the second and let go, turn the scheduler on, and give the (now)
    // first step two unlock days: the second then unlocks earlier and is highlighted.
    adapter.onStepMoved(0, 1);
    // Calls both drag callbacks, the move and then the drop, in the order a drag and release
    // would.
    adapter.onOrderChanged();
    ((Switch) activity.findViewById(ViewIds.scheduler_switch)).performClick();
    RecyclerView list = activity.findViewById(ViewIds.steps_list);
    // The increment button only shows once the scheduler is on, so the test waits for it before
    // clicking.
    Stub.waitFor(() -> list.getChildAt(0).findViewById(ViewIds.increment_button).isShown());
    // Two clicks give the step now in first place two unlock days.
    list.getChildAt(0).findViewById(ViewIds.increment_button).performClick();
    list.getChildAt(0).findViewById(ViewIds.increment_button).performClick();
    // isCompleted on the second step is what the highlight is read from.
    assertTrue(((ConfiguratorStep) adapter.getStepList().get(1)).isCompleted());

    // A one-element array lets the anonymous receiver set a flag the test reads afterwards.
    boolean[] updated = new boolean[1];
    LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        updated[0] = true;
      }
    }, new IntentFilter("update-course"));
    // Save asks for confirmation through a dialog fragment held in the steps fragment's child
    // manager, not the activity's.
    shadowOf(activity).clickMenuItem(ViewIds.action_save);
    Fragment steps = activity.getSupportFragmentManager().findFragmentByTag("stepConfigurator");
    Stub.waitFor(() -> steps.getChildFragmentManager().findFragmentByTag("SchooxAlertDialogFragment") != null);
    SchooxAlertDialogFragment confirm = (SchooxAlertDialogFragment) steps.getChildFragmentManager().findFragmentByTag("SchooxAlertDialogFragment");
    ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Confirming saves, and the screen finishes once that is done.
    Stub.waitFor(activity::isFinishing);
    assertTrue(updated[0]);

    // The stored step list now starts with step 22.
    JSONArray saved = stub.find("courses", "id", 502).getJSONArray("steps");
    assertEquals(22, saved.getJSONObject(0).getInt("id"));
    // Reopening loads from the server again, proving the order and unlock days were stored and not
    // only held in memory.
    StepsAdapter next = loaded(open(502));
    assertEquals(List.of(22, 13), ids(next.getStepList()));
    assertEquals(2, ((ConfiguratorStep) next.getStepList().get(0)).getUnlockDays());
  }

  @Test
  public void failedLoadShowsNoEarlierCourseAndSaveAndSwitchesDoNothing() throws Exception {
    // A first successful load of 502 comes before the failing one, so the test can show nothing
    // from it carries over.
    StubServer stub = Stub.start();
    signIn(stub, true);
    assertEquals(List.of(13, 22), ids(loaded(open(502)).getStepList()));
    // A session without a token makes the next load fail.
    signIn(stub, false);
    ActivityController<Activity_StepsConfigurator> controller = start(503);
    Activity_StepsConfigurator activity = controller.get();
    // The failure is shown as an alert dialog.
    Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    // With no adapter on the list, none of the earlier course's steps is shown.
    assertNull(((RecyclerView) activity.findViewById(ViewIds.steps_list)).getAdapter());
    ((Switch) activity.findViewById(ViewIds.scheduler_switch)).performClick();
    ((Switch) activity.findViewById(ViewIds.sequence_switch)).performClick();
    // With no steps loaded, save opens no confirm dialog and the screen stays open.
    shadowOf(activity).clickMenuItem(ViewIds.action_save);
    Fragment steps = activity.getSupportFragmentManager().findFragmentByTag("stepConfigurator");
    assertNull(steps.getChildFragmentManager().findFragmentByTag("SchooxAlertDialogFragment"));
    assertFalse(activity.isFinishing());
    // A recreated screen keeps its one restored steps fragment.
    assertEquals(1, controller.recreate().get().getSupportFragmentManager().getFragments().size());
  }
}
