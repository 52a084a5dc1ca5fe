/*
 * Drives the course edit and create screen under Robolectric against a stub server. The tests
 * check what the form shows, what it refuses, what it stores and which local broadcasts it sends.
 * Each test signs in and builds the screen from an intent: edit passes a course id, while create
 * uses the intent the home screen started. It then waits for the form to load and clicks through
 * saving. Saving takes two clicks: the first validates the form and brings up the categories
 * fragment, and the second submits. Receivers registered before the screen starts fill the
 * broadcasts map, so later asserts read the last intent for each action.
 */
package core.schoox.course_card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ViewIds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing a course (as the course card's options sheet opens it) and creating one. */
@RunWith(RobolectricTestRunner.class)
public class EditCourseTest {
  /**
   * Holds the last intent received for each action; a repeated action overwrites the earlier one,
   * so asserts only ever see the latest broadcast.
   */
  private final Map<String, Intent> broadcasts = new HashMap<>();
  private StubServer stub;

  /**
   * Starts a fresh stub and signs in with a token. The receivers are registered before the screen
   * is built, so a broadcast sent during setup or later is not missed. It returns only once the
   * form has loaded, and the stub field always points at the stub started here.
   */
  private ActivityController<Activity_EditCourse> open(Intent intent) throws Exception {
    stub = Stub.start();
    StepsConfiguratorTest.signIn(stub, true);
    // These three actions cover both modes: an edit sends the course and list updates, a create
    // sends the insert.
    for (String action : new String[] {"update-course", "update-course-list", "update-course-insert-new"}) {
      LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent received) {
          broadcasts.put(received.getAction(), received);
        }
      }, new IntentFilter(action));
    }
    // setup() runs create, start and resume, so the form's data load is already under way here.
    ActivityController<Activity_EditCourse> controller = Robolectric.buildActivity(Activity_EditCourse.class, intent).setup();
    loaded(controller.get());
    return controller;
  }

  /**
   * Both conditions must hold: the progress bar must be gone and the title input must be found,
   * otherwise the wait goes on.
   */
  private static void loaded(Activity_EditCourse activity) throws Exception {
    Stub.waitFor(() -> activity.findViewById(ViewIds.progress_bar).getVisibility() == View.GONE
        && activity.findViewById(ViewIds.title_input) != null);
  }

  /**
   * isCreate false plus a course id puts the screen in edit mode.
   */
  private static Intent edit(int courseId) {
    return new Intent(RuntimeEnvironment.getApplication(), Activity_EditCourse.class).putExtra("isCreate", false).putExtra("courseId", courseId);
  }

  @Test
  public void editSavesBroadcastsAndCloses() throws Exception {
    // The form must show the title course 501 has on the stub.
    Activity_EditCourse activity = open(edit(501)).get();
    EditText title = activity.findViewById(ViewIds.title_input);
    assertEquals("Workplace Safety Basics", title.getText().toString());
    title.setText("Workplace Safety 101");
    // the course has discussions (its card shows the tab): the switch is on, and turning it off removes them
    Switch discussions = activity.findViewById(ViewIds.discussions_switch);
    assertTrue(discussions.isChecked());
    // performClick toggles the switch, so it is now off and the save must store hasDiscussions as
    // false.
    discussions.performClick();
    Button save = activity.findViewById(ViewIds.save_button);
    // The first save only validates and moves on to the categories step; the stored course is not
    // changed yet.
    save.performClick();
    Stub.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("categories") != null);
    RadioGroup categories = activity.findViewById(ViewIds.category_group);
    // The preselected category is the course's current one, read from whichever radio button is
    // checked.
    assertEquals("Health and Safety", ((RadioButton) categories.findViewById(categories.getCheckedRadioButtonId())).getText().toString());
    // The second save submits, and the screen finishes once that completes.
    save.performClick();
    Stub.waitFor(activity::isFinishing);

    // Only the presence of the course payload is checked; the list broadcast carries the title and
    // category name as plain strings.
    assertNotNull(broadcasts.get("update-course").getSerializableExtra("course"));
    Intent list = broadcasts.get("update-course-list");
    assertEquals("Workplace Safety 101", list.getStringExtra("courseTitle"));
    assertEquals("Health and Safety", list.getStringExtra("categoryName"));
    // Reads the stub's own record, proving the change reached the server and not just the
    // broadcasts.
    JSONObject saved = stub.find("courses", "id", 501);
    assertEquals("Workplace Safety 101", saved.getString("title"));
    assertFalse(saved.getBoolean("hasDiscussions"));
  }

  @Test
  public void invalidTitleOrLicenceLinkIsRefusedAndNothingIsSent() throws Exception {
    ActivityController<Activity_EditCourse> controller = open(edit(501));
    // After a recreation the screen holds one info panel, not the restored one and a new one.
    Activity_EditCourse activity = controller.recreate().get();
    // The recreated activity loads its form again, so the test waits a second time before using
    // it.
    loaded(activity);
    // Exactly one fragment: a second one would mean creation added a new panel on top of the one
    // the fragment manager restored.
    assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

    EditText title = activity.findViewById(ViewIds.title_input);
    // A title this short fails validation, so save sets an error on the input instead of going on.
    title.setText("ab");
    activity.findViewById(ViewIds.save_button).performClick();
    assertNotNull(title.getError());

    title.setText("Workplace Safety 101");
    ((Spinner) activity.findViewById(ViewIds.copyright_spinner)).setSelection(1);
    EditText link = activity.findViewById(ViewIds.licence_link_input);
    link.setText("not a link");
    activity.findViewById(ViewIds.save_button).performClick();
    assertNotNull(link.getError());

    // Neither refused save reached the categories step: the screen is still open and the stored
    // title is unchanged.
    assertNull(activity.getSupportFragmentManager().findFragmentByTag("categories"));
    assertFalse(activity.isFinishing());
    assertEquals("Workplace Safety Basics", stub.find("courses", "id", 501).getString("title"));
  }

  @Test
  public void aFetchCancelledWhenLeavingRunsAgainOnReturn() throws Exception {
    // The test signs in on its own, because the executor must be overridden before the screen is
    // built, which open does not allow.
    StepsConfiguratorTest.signIn(Stub.start(), true);
    // the form data doesn't come before the screen is left
    ShadowPausedAsyncTask.overrideExecutor(task -> { });
    ActivityController<Activity_EditCourse> controller = Robolectric.buildActivity(Activity_EditCourse.class, edit(501)).setup();
    // Pausing, stopping and saving state act as leaving the screen with that fetch unfinished.
    controller.pause().stop().saveInstanceState(new Bundle());
    // Passing null puts back Robolectric's default executor, so a fetch started from now on can
    // run.
    ShadowPausedAsyncTask.overrideExecutor(null);
    // This only passes if returning starts the fetch again; the dropped task alone would keep the
    // progress bar up until the wait gives up.
    loaded(controller.restart().resume().get());
  }

  @Test
  public void backFromTheCategoriesTwiceStillChecksTheTitle() throws Exception {
    Activity_EditCourse activity = open(edit(501)).get();
    Button save = activity.findViewById(ViewIds.save_button);
    // Runs two rounds of opening the categories with save and backing out; the title check must
    // still work after both.
    for (int i = 0; i < 2; i++) {
      save.performClick();
      Stub.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("categories") != null);
      // Back from the categories step removes that fragment and returns to the form.
      activity.getOnBackPressedDispatcher().onBackPressed();
      Stub.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("categories") == null);
    }
    EditText title = activity.findViewById(ViewIds.title_input);
    title.setText("ab");
    save.performClick();
    assertNotNull(title.getError());
  }

  /**
   * sw600dp runs the test with a tablet-width configuration.
   */
  @Test
  @Config(qualifiers = "sw600dp")
  public void createOpensTheNewCourseCard() throws Exception {
    // Home's entry starts the form without extras
    StepsConfiguratorTest.signIn(Stub.start(), true);
    // The entry is found by button text among the children of the home entries container, and
    // every matching button is clicked.
    core.schoox.Activity_Home home = Robolectric.buildActivity(core.schoox.Activity_Home.class).setup().get();
    android.view.ViewGroup entries = home.findViewById(ViewIds.home_entries);
    for (int i = 0; i < entries.getChildCount(); i++) {
      if (entries.getChildAt(i) instanceof Button && ((Button) entries.getChildAt(i)).getText().toString().equals("Create Course")) {
        entries.getChildAt(i).performClick();
      }
    }
    // The form is built from the exact intent home started, so create mode comes from that intent,
    // not from edit().
    Activity_EditCourse activity = open(shadowOf(home).getNextStartedActivity()).get();
    Button save = activity.findViewById(ViewIds.save_button);
    // In create mode the save button carries the creation label.
    assertEquals("Create Course", save.getText().toString());
    ((EditText) activity.findViewById(ViewIds.title_input)).setText("Forklift Safety");
    save.performClick();
    // Without a chosen category, save is refused with this toast.
    assertEquals("Select some category", ShadowToast.getTextOfLatestToast());

    // Only a category, no academy category.
    RadioGroup categories = activity.findViewById(ViewIds.category_group);
    ((RadioButton) categories.getChildAt(1)).performClick();
    // With a category checked, save creates the course and starts the new course's card; the wait
    // is for that start.
    save.performClick();
    Stub.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

    Intent card = shadowOf(activity).getNextStartedActivity();
    // The card is opened with the id, title and mode of the course the stub just created.
    assertEquals("core.schoox.course_card.Activity_CourseCard", card.getComponent().getClassName());
    JSONObject created = stub.find("courses", "title", "Forklift Safety");
    assertEquals(created.getInt("id"), card.getIntExtra("courseId", 0));
    assertEquals("Forklift Safety", card.getStringExtra("courseTitle"));
    assertEquals(2, card.getIntExtra("mode", 0));
    // The stored category name shows which category the second radio button stood for.
    assertEquals("Technology", created.getJSONObject("category").getString("name"));
    assertNotNull(broadcasts.get("update-course-insert-new").getSerializableExtra("newCourse"));
    // The form closes itself after opening the card.
    assertTrue(activity.isFinishing());
  }
}
