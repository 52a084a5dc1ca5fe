/*
 * Checks sending announcements from Activity_Assignments in its announcement mode, reading the
 * outcome from the stub's stored announcements and uploads. open signs a user in and builds the
 * screen for course 501. Buttons are reached by their child index in the content layout (2 picks a
 * file, 4 sends), so the tests depend on that layout order. A successful send finishes the screen,
 * which is what the waits watch for.
 */
package core.schoox.assignments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.Session;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Send Announcements" from the course's options: the message and its attachment reach the members. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
  private StubServer stub;

  private Activity_Assignments open(long userId) throws Exception {
    // JUnit creates a new test instance for each test, so the stub starts once per test, and a
    // second open in the same test shares it and its stored data.
    if (stub == null) stub = Stub.start();
    Application_Schoox.getInstance().setSession(new Session(userId, 9793, "Melroren Academy", 5, false, false, true,
        stub.newSession(stub.find("users", "id", userId))));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Assignments.class).putExtra("courseId", 501L)
        .putExtra("type", "courseAnnouncement").putExtra("action", "announcement");
    return Robolectric.buildActivity(Activity_Assignments.class, intent).setup().get();
  }

  private static Button button(Activity screen, int index) {
    // Index-based lookup into the first child of the content view; adding or reordering views
    // there changes what each index clicks.
    return (Button) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
  }

  @Test
  public void aManagerSendsAnAnnouncementWithAnAttachment() throws Exception {
    Activity_Assignments screen = open(1001);
    // createTempFile adds characters after the prefix, hence the startsWith check on the stored
    // filename.
    File file = File.createTempFile("agenda", ".pdf");
    Files.write(file.toPath(), "agenda".getBytes());
    button(screen, 2).performClick();
    // Feeds the file back as the result of the picker that button 2 started, as a system picker
    // would.
    shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(file)));
    // Waiting for one file in the list keeps the send from going out before the attachment is
    // added.
    Stub.waitFor(() -> screen.files.size() == 1);
    screen.message.setText("Fire drill on Friday");
    button(screen, 4).performClick();
    Stub.waitFor(screen::isFinishing);

    JSONObject sent = stub.academy.getJSONArray("announcements").getJSONObject(0);
    assertEquals("Fire drill on Friday", sent.getString("message"));
    // targetId is stored as a string, and members holds the sender, 1001, for this course.
    assertEquals("501", sent.getString("targetId"));
    assertEquals(1001, sent.getJSONArray("members").getLong(0));
    assertTrue(sent.getJSONArray("files").getJSONObject(0).getString("filename").startsWith("agenda"));
    assertEquals("courseNotificationAttachment", stub.academy.getJSONArray("uploads").getJSONObject(0).getString("source"));
  }

  @Test
  public void aLearningPathsAnnouncementReachesItsEnrolledMembers() throws Exception {
    // This first open only starts the stub and signs in; the screen under test is built next for
    // curriculum 801.
    open(1001);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Assignments.class).putExtra("curriculumId", 801L)
        .putExtra("type", "tpAnnouncement").putExtra("action", "announcement");
    Activity_Assignments screen = Robolectric.buildActivity(Activity_Assignments.class, intent).setup().get();
    screen.message.setText("New starters meet on Monday");
    button(screen, 4).performClick();
    Stub.waitFor(screen::isFinishing);
    JSONObject sent = stub.academy.getJSONArray("announcements").getJSONObject(0);
    assertEquals("801", sent.getString("targetId"));
    // Comparing the JSON text pins members to exactly [1002], with no other ids and in that order.
    assertEquals(new JSONArray().put(1002).toString(), sent.getJSONArray("members").toString());
  }

  @Test
  public void anEmptyMessageOrANonManagerIsRefused() throws Exception {
    Activity_Assignments screen = open(1001);
    // Sending with no message sets the status text instead of posting.
    button(screen, 4).performClick();
    Stub.waitFor(() -> screen.status.getText().length() > 0);
    assertEquals("Write a message", screen.status.getText().toString());

    // User 1002, on the same stub, is refused for course 501 and the screen stays open. The stored
    // announcements stay empty, so neither attempt saved anything.
    Activity_Assignments other = open(1002);
    other.message.setText("Hello");
    button(other, 4).performClick();
    Stub.waitFor(() -> other.status.getText().length() > 0);
    assertEquals("You can't send announcements for this course", other.status.getText().toString());
    assertFalse(other.isFinishing());
    assertEquals(new JSONArray().toString(), stub.academy.getJSONArray("announcements").toString());
  }
}
