/*
 * Signs in against the stub server, fetches the course card and opens the supplemental screen for
 * the card's first step. It waits for the screen's list to fill, taps its only item, and checks
 * that the web viewer is started with a URL that serves the material. The session and course come
 * from the stub, so the test runs the same network path the app uses.
 */
package core.schoox.supplemental_materials;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Course;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.Session;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A lecture's supplemental material, opened as the card opens it: its materials, each in the web viewer. */
@RunWith(RobolectricTestRunner.class)
public class SupplementalTest {
  @Test
  public void aLecturesMaterialsAreListedAndOpen() throws Exception {
    StubServer stub = Stub.start();
    // Installs a session holding the stub's token for user 1001 before any request is made.
    Application_Schoox.getInstance().setSession(new Session(1001, 9793, "Melroren Academy", 5, false, false, true,
        stub.newSession(stub.find("users", "id", 1001))));
    Course course = Course.fromJson(new JSONObject(NetworkClient.INSTANCE.doGetRequest(
        AppUtils.baseUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=501", true)));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Supplemental.class)
        .putExtra(Activity_Supplemental.EXTRA_COURSE_ID, 501).putExtra(Activity_Supplemental.EXTRA_LECTURE, course.getSteps().get(0));
    Activity_Supplemental screen = Robolectric.buildActivity(Activity_Supplemental.class, intent).setup().get();
    // The list is reached as the first child of the content root rather than by an id.
    ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    // The adapter is only set once the materials have arrived asynchronously, so asserting before
    // this would race the load.
    Stub.waitFor(() -> list.getAdapter() != null);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Hazard checklist", list.getAdapter().getItem(0));
    shadowOf(list).performItemClick(0);
    Intent opened = shadowOf(screen).getNextStartedActivity();
    assertEquals(WebsiteViewLollipop.class.getName(), opened.getComponent().getClassName());
    // Fetching the URL through the stub proves that it points at this material's content, not
    // merely at some page.
    assertEquals("<html><body>Hazard checklist</body></html>", Stub.fetch(opened.getStringExtra("url")));
  }
}
