/*
 * Shows a spinner while a LoginTask posts action, email and password to the login endpoint;
 * NetworkClient then calls onSuccess with the parsed reply or onFailure with an error. A reply
 * counts as a login only when status is "success" and a user object is present. Its fields and
 * token become the app Session, any loginConfig is kept in preferences, the login state is set to
 * 1 and Home opens. Any other outcome opens the login screen flagged showloginfailed. Each outcome
 * finishes this activity.
 */
package core.schoox.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ProgressBar;

import org.json.JSONObject;

import java.util.HashMap;

import core.schoox.Activity_Home;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.Session;
import core.schoox.utils.SessionStore;
import melroren.schoox.Activity_MelrorenLogin;

/**
 * Signs in with the e-mail (or username) that the login screen stored and the password it hands
 * over (extra "password", never stored), then opens the home screen; a refused login goes back to
 * the login screen with its message. With "light" (no password) the session ran out: it is ended
 * and the login form opens again for the password.
 */
public class Activity_LoggingIn extends Activity implements NetworkClient.ResponseCallback {
  /**
   * The preferences named by SessionStore.PREFS, read for the stored email and written with
   * loginConfig.
   */
  private SharedPreferences prefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(new ProgressBar(this));
    prefs = getSharedPreferences(SessionStore.PREFS, MODE_PRIVATE);
    String password = getIntent().getStringExtra("password");
    // No request is sent in this branch; openlogin asks the login screen to show its form straight
    // away.
    if (password == null) {
      AppUtils.clearSession(this);
      startActivity(new Intent(this, Activity_MelrorenLogin.class).putExtra("openlogin", true));
      finish();
      return;
    }
    // With no stored email, the request carries an empty string.
    new LoginTask(this, prefs.getString("email", ""), password).execute();
  }

  @Override
  public void onSuccess(JSONObject response) {
    JSONObject user = response.optJSONObject("user");
    // Any other status, or a missing user, is handled as a failure with the reply's error text, or
    // null when it has none, e.g. {"status":"fail"} logs nothing.
    if (!"success".equals(response.optString("status")) || user == null) {
      onFailure(response.optString("error", null));
      return;
    }
    // optLong and optInt give 0, and optBoolean gives false, for missing user fields, so a partial
    // user still builds a Session.
    Application_Schoox.getInstance().setSession(new Session(user.optLong("id"), user.optInt("academyId"),
        user.optString("academyName"), user.optInt("level"), user.optBoolean("restricted"),
        user.optBoolean("hourlyWorker"), user.optBoolean("canViewProfiles"), response.optString("token")));
    JSONObject loginConfig = response.optJSONObject("loginConfig");
    // Only a present loginConfig overwrites the stored one; apply writes it in the background.
    if (loginConfig != null) prefs.edit().putString("login_config", loginConfig.toString()).apply();
    AppUtils.setLoginState(this, 1);
    startActivity(new Intent(this, Activity_Home.class));
    finish();
  }

  @Override
  public void onFailure(String error) {
    // Only a non-null error is logged before the login screen reopens.
    if (error != null) AppUtils.logError(error);
    startActivity(new Intent(this, Activity_MelrorenLogin.class).putExtra("showloginfailed", true));
    finish();
  }

  private static class LoginTask extends NetworkClient.NetworkTask {
    private final String email;
    private final String password;

    LoginTask(NetworkClient.ResponseCallback callback, String email, String password) {
      super(callback);
      this.email = email;
      this.password = password;
    }

    @Override
    public String performRequest(Void... voids) {
      HashMap<String, Object> params = new HashMap<>();
      params.put("action", "login");
      params.put("email", email);
      params.put("password", password);
      // Posts the params to mobile/login.php under AppUtils.baseUrl and returns the raw reply
      // string.
      return NetworkClient.INSTANCE.doPostRequest(AppUtils.baseUrl + "mobile/login.php?", 1, params, null, false);
    }
  }
}
