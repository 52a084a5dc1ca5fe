/*
 * Starts the replacement server, then finds the activity the app's launcher entry names, builds it
 * through Robolectric's full lifecycle, and checks that the visible text on that screen includes
 * both login choices.
 */
package melroren.schoox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.Stub;

import static org.junit.Assert.assertTrue;

/** The program's start: the replacement server, then the launcher's screen, as a launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void launcherOpensTheLoginScreen() throws Exception {
    // Must run before the activity is built: it sets AppUtils.baseUrl and the schoox.baseUrl
    // property that the screen's requests and the printout below rely on.
    Stub.start();
    android.content.Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The launch intent names the activity only as a class-name string, so the class is loaded by
    // name and narrowed to Activity; asSubclass throws ClassCastException if it is not one.
    Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    // setup() drives create, start, post-create, resume and visible, so the whole view tree exists
    // when it is walked.
    Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    System.out.println("Started " + screen.getName() + " against " + System.getProperty("schoox.baseUrl"));
    for (String text : texts) System.out.println("  " + text);
    // The expected texts come from the app's own string resources, so the checks hold in whatever
    // locale the test runs.
    assertTrue(texts.contains(activity.getString(R.string.login_with_email)));
    assertTrue(texts.contains(activity.getString(R.string.login_with_sso)));
  }

  /**
   * Walks the tree depth first and adds each non-empty TextView text in layout order (buttons
   * count, being TextViews); a view that is not VISIBLE is skipped together with all its children,
   * so a hidden login option would make the checks fail.
   */
  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
  }
}
