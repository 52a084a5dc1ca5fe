/*
 * Drives the login screen against a stub server, one screen at a time. Each step takes the intent
 * the last screen started and builds the next screen from it. The tests cover email login through
 * the logging-in screen to Home, a failed login coming back, and the session gate at start, which
 * depends on the age of lastlogin and on auto_logout. They also cover email prefill, single
 * sign-on, the outside links, and the auto-logout toggle. The "schooxAuth" preferences and the
 * application session carry state between these steps and are what the assertions read.
 */
package melroren.schoox;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import core.schoox.Activity_Home;
import core.schoox.login.Activity_HSLogin;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.login.Activity_SamlLogin;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import stubs.Stub;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  /**
   * The stub server; the SSO test edits its academy JSON to change what the screen receives.
   */
  private StubServer server;
  private SharedPreferences prefs;

  @Before
  public void setUp() throws Exception {
    server = Stub.start();
    // Mode 0 is private mode, so this is the app's own preferences file, read back and written
    // directly.
    prefs = RuntimeEnvironment.getApplication().getSharedPreferences("schooxAuth", 0);
  }

  private Activity_MelrorenLogin open(Intent intent) {
    return Robolectric.buildActivity(Activity_MelrorenLogin.class, intent).setup().get();
  }

  private static void idle() {
    // Runs queued main-looper work, including anything delayed by up to two seconds, such as steps
    // posted after a click.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
  }

  /** Types the credentials into the form and taps the login button; returns the screen it starts. */
  private Intent login(Activity_MelrorenLogin screen, String email, String password) {
    // Opens the email form first; the idle lets that change finish before the fields are filled.
    screen.findViewById(R.id.frame_login).performClick();
    idle();
    ((EditText) screen.findViewById(R.id.email)).setText(email);
    ((EditText) screen.findViewById(R.id.password)).setText(password);
    screen.findViewById(R.id.btn).performClick();
    idle();
    // Returns null when the button started nothing, which the empty-email test relies on.
    return shadowOf(screen).getNextStartedActivity();
  }

  /** Runs the logging-in screen the intent opens until it hands on; returns what it starts. */
  private Intent loggingIn(Intent intent) throws Exception {
    Activity_LoggingIn loggingIn = Robolectric.buildActivity(Activity_LoggingIn.class, intent).setup().get();
    // The logging-in screen hands on only after its network work, so the wait is on its finishing,
    // not on a fixed delay.
    Stub.waitFor(loggingIn::isFinishing);
    return shadowOf(loggingIn).getNextStartedActivity();
  }

  @Test
  public void emailLoginSignsInAndOpensHome() throws Exception {
    Intent next = login(open(new Intent()), "anna@melroren.example", "secret1");
    assertEquals(Activity_LoggingIn.class.getName(), next.getComponent().getClassName());
    assertEquals(Activity_Home.class.getName(), loggingIn(next).getComponent().getClassName());
    assertEquals(1001, AppUtils.getCurrentUserId());
    assertEquals(9793, Application_Schoox.getInstance().getSession().getAcademyId());
    assertTrue(Application_Schoox.getInstance().getSession().canViewProfiles());
    assertEquals("1001", prefs.getString("userid", "0"));
    // The last-login time is stored as "yyyy-MM-dd hh:mm:ss" text, the same shape signedIn writes.
    assertTrue(prefs.getString("lastlogin", "0").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    // The password itself must never be kept in preferences.
    assertFalse(prefs.contains("password"));
  }

  @Test
  public void wrongPasswordGoesBackWithItsMessage() throws Exception {
    // A rejected password sends the flow back to the login screen with showloginfailed set instead
    // of going on to Home.
    Intent back = loggingIn(login(open(new Intent()), "anna", "wrong"));
    assertTrue(back.getBooleanExtra("showloginfailed", false));
    assertFalse(AppUtils.isLoggedIn(RuntimeEnvironment.getApplication()));
    open(back);
    // Reopening with that intent shows the message_login_expired string as a toast.
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_login_expired), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void emptyEmailDoesNothing() {
    // With an empty email no screen is started, so no intent is recorded.
    assertNull(login(open(new Intent()), "", "secret1"));
  }

  /**
   * Signs in fresh, then backdates lastlogin by hoursAgo. For example, 3 gives 3 × 3600000 =
   * 10800000 ms before now, formatted in GMT. commit() writes synchronously, so the next screen
   * sees the change.
   */
  private void signedIn(long hoursAgo, boolean autoLogout) throws Exception {
    AppUtils.clearSession(RuntimeEnvironment.getApplication());
    loggingIn(login(open(new Intent()), "anna", "secret1"));
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    prefs.edit().putString("lastlogin", format.format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L)))
        .putBoolean("auto_logout", autoLogout).commit();
  }

  @Test
  public void sessionGateAtStart() throws Exception {
    // One hour since login with auto-logout off: the login screen closes itself and goes straight
    // to Home.
    signedIn(1, false);
    Activity_MelrorenLogin screen = open(new Intent());
    assertTrue(screen.isFinishing());
    assertEquals(Activity_Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

    // After three hours it instead runs a light relogin. That run signs the user out and returns
    // the form with openlogin set, prefilled with the stored email, so the cutoff lies between one
    // and three hours.
    signedIn(3, false);
    screen = open(new Intent());
    Intent relogin = shadowOf(screen).getNextStartedActivity();
    assertEquals(Activity_LoggingIn.class.getName(), relogin.getComponent().getClassName());
    assertTrue(relogin.getBooleanExtra("light", false));
    Intent form = loggingIn(relogin);
    assertTrue(form.getBooleanExtra("openlogin", false));
    assertFalse(AppUtils.isLoggedIn(screen));
    assertEquals("anna", ((EditText) open(form).findViewById(R.id.email)).getText().toString());

    // With auto-logout on, even a one-hour-old session is dropped and the form stays open.
    signedIn(1, true);
    screen = open(new Intent());
    assertFalse(screen.isFinishing());
    assertFalse(AppUtils.isLoggedIn(screen));
  }

  @Test
  public void emailFieldTakesTheJoinEmailAndNeverTheSsoMarker() {
    // A stored email would normally prefill the field, but the join extras take precedence.
    prefs.edit().putString("email", "anna").commit();
    Intent join = new Intent().putExtra("join_academy", true).putExtra("join_academy_email", "new@melroren.example");
    assertEquals("new@melroren.example", ((EditText) open(join).findViewById(R.id.email)).getText().toString());
    // The SSO marker stored as the email must not be shown; the field stays empty.
    prefs.edit().putString("email", "saml_login").commit();
    Activity_MelrorenLogin screen = open(new Intent());
    screen.findViewById(R.id.frame_login).performClick();
    assertEquals("", ((EditText) screen.findViewById(R.id.email)).getText().toString());
  }

  @Test
  public void ssoOpensTheAcademySignInPageOrShowsTheError() throws Exception {
    Activity_MelrorenLogin screen = open(new Intent());
    screen.findViewById(R.id.frame_sso).performClick();
    // The SSO address is looked up asynchronously, so the test waits for a started screen.
    Stub.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    Intent sso = shadowOf(screen).getNextStartedActivity();
    assertEquals(Activity_SamlLogin.class.getName(), sso.getComponent().getClassName());
    // The sign-in page opened is the first of the academy's configured SSO URLs.
    assertEquals(server.academy.getJSONObject("sso").getJSONArray("urls").getString(0), sso.getStringExtra("url"));
    assertEquals(screen.getString(R.string.third_party_login), sso.getStringExtra("title"));

    // Without an sso entry, the same click shows a dialog instead of starting a screen.
    server.academy.remove("sso");
    screen.findViewById(R.id.frame_sso).performClick();
    Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals("Single sign-on is not enabled for this academy",
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // An error field in the response is shown as the dialog message verbatim.
    new SsoCallback(screen).onSuccess(new JSONObject().put("error", "No SSO address"));
    assertEquals("No SSO address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  @Test
  public void hsLoginForgotPasswordAndContactSupport() throws Exception {
    Activity_MelrorenLogin screen = open(new Intent());
    screen.findViewById(R.id.frame_hs).performClick();
    Intent hs = shadowOf(screen).getNextStartedActivity();
    assertEquals(Activity_HSLogin.class.getName(), hs.getComponent().getClassName());
    // The HS button opens its own login screen with an OAuth authorize URL.
    assertTrue(hs.getStringExtra("url").startsWith("https://www.hotschedules.com/hs/rest/oauth/authorize?client_id=3"));

    screen = open(new Intent());
    screen.findViewById(R.id.forgot).performClick();
    Intent forgot = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, forgot.getAction());
    // Password recovery opens in the browser, with the academy id as a query parameter.
    assertEquals("https://app.lms.example/recover.php?acadId=9793", forgot.getDataString());
    // before any login there are no academy settings: the app's own support entry
    assertTrue(screen.findViewById(R.id.contact_support).isShown());
    screen.findViewById(R.id.contact_support).performClick();
    assertEquals(Intent.ACTION_SENDTO, shadowOf(screen).getNextStartedActivity().getAction());

    // the academy's support settings arrive with a login
    loggingIn(login(screen, "max", "secret2"));
    // Turning auto-logout on keeps the reopened screen on the form rather than forwarding to Home,
    // as the session-gate test shows.
    prefs.edit().putBoolean("auto_logout", true).commit();
    screen = open(new Intent());
    TextView support = screen.findViewById(R.id.contact_support);
    // After that login, the support entry takes its label from the academy's settings.
    assertEquals("Contact support", support.getText().toString());
    support.performClick();
    assertEquals(Intent.ACTION_SENDTO, shadowOf(screen).getNextStartedActivity().getAction());
  }

  @Test
  public void autoLogoutToggleFlipsThePreferenceIconAndLabel() {
    Activity_MelrorenLogin screen = open(new Intent());
    // The toggle asks for confirmation first; only the positive button applies it.
    screen.findViewById(R.id.auto_logout).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // The default of true means this only passes if false was actually written.
    assertFalse(prefs.getBoolean("auto_logout", true));
    assertEquals(screen.getString(R.string.auto_logout_off), ((TextView) screen.findViewById(R.id.auto_logout_label)).getText().toString());
    // The icon is identified by the resource id its drawable was created from, compared as a
    // literal.
    assertEquals(2131230926, shadowOf(((ImageView) screen.findViewById(R.id.auto_logout_image)).getDrawable()).getCreatedFromResId());
  }
}
