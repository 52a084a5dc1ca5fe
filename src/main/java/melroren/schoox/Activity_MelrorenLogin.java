/*
 * Runs the app's login screen. First it decides whether an existing session can skip the screen
 * for quick login, home or a silent re-login; otherwise it builds the email/password form, HS,
 * SSO, support and auto-logout controls. The form sits behind a card flip: tapping the login frame
 * flips the empty view to the form and enables inputs, and the back button flips it back.
 * Submitting saves the email in the "schooxAuth" preferences, removes any stored password and
 * starts Activity_LoggingIn once the green panel's down animation ends. SSO starts a SamlUrlTask
 * whose result goes to SsoCallback, which reaches this activity's views through the static
 * accessors.
 */
package melroren.schoox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import startup.StartupHook;

import core.schoox.AppBootstrap;
import core.schoox.Activity_Home;
import core.schoox.login.Activity_HSLogin;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.login.biometrics.Activity_QuickLogin;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CacheCleaner;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.SessionStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import config.LoginConfig;

public class Activity_MelrorenLogin extends FragmentActivity {
  /**
   * Static, so it is shared by every instance; it is replaced each time onCreate reaches the
   * visible login layout.
   */
  public static SessionStore sessionStore;
  private Animation upAnimation;
  private Animation downAnimation;
  private Animation logoInAnimation;
  /**
   * Slides up when the screen opens and down before leaving for Activity_LoggingIn;
   * startLoginWithAnimation waits for the down slide to end.
   */
  private RelativeLayout greenView;
  private RelativeLayout ssoFrame;

  private RelativeLayout formFrame;
  private RelativeLayout loginFrame;

  /**
   * Set to this in onCreate; the static getActivity reads it, so it is null before onCreate runs.
   */
  private Activity activity;
  private RelativeLayout emptyView;
  private ImageButton backButton;
  private Button loginButton;
  private EditText emailField;
  private EditText passwordField;
  private LoginConfig academyConfig;
  /**
   * The "schooxAuth" file, which the submit handlers also open directly by name.
   */
  private SharedPreferences prefs;
  private RelativeLayout hsFrame;

  private LinearLayout autoLogoutView;
  private ImageView autoLogoutImage;
  private TextView autoLogoutLabel;

  /**
   * Runs on both gaining and losing focus because hasFocus is not checked: a 5-character entry is
   * wiped, a 6-character one is kept.
   */
  View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      EditText tv = (EditText) v;
      if (tv != null && tv.getText().toString().length() < 6) {
        tv.setText("");
      }
    }
  };
  /**
   * Empties the email field on any focus change when its text starts with "hs!".
   */
  View.OnFocusChangeListener hsFocusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      EditText tv = (EditText) v;
      if (tv != null && tv.getText().toString().startsWith("hs!")) {
        tv.setText("");
      }
    }
  };

  /**
   * Opens the credential form. The order matters: setHsLoginEnabled(false) disables the login
   * button, and setInputsEnabled(true) then enables it again, so the button ends enabled.
   */
  private View.OnClickListener loginClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      setHsLoginEnabled(false);
      setInputsEnabled(true);
      flipForward(emptyView, formFrame, 400);

      // Installed again on every tap of the login frame, replacing the earlier listener.
      loginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String email = emailField.getText().toString().trim();
          String password = passwordField.getText().toString().trim();
          // A blank email stops the submit, but an empty password is still sent.
          if (email.equals("")) return;

          // The analytics event tells an email from a username only by the presence of '@'.
          if (email.contains("@")) {
            AppUtils.trackEvent(Application_Schoox.getInstance(), "login", "email", "");
          } else {
            AppUtils.trackEvent(Application_Schoox.getInstance(), "login", "username", "");
          }

          SharedPreferences authPrefs = Activity_MelrorenLogin.this.getSharedPreferences("schooxAuth", MODE_PRIVATE);
          SharedPreferences.Editor editor = authPrefs.edit();
          editor.putString("email", email);
          // The password is removed from preferences and travels only as an extra of the
          // Activity_LoggingIn intent.
          editor.remove("password");
          AppUtils.setLoginState(getActivity(Activity_MelrorenLogin.this), 0);
          editor.apply();

          Intent i = new Intent(getActivity(Activity_MelrorenLogin.this), Activity_LoggingIn.class);
          i.putExtra("password", password);
          startLoginWithAnimation(i);
        }
      });

      passwordField.setVisibility(View.VISIBLE);
      passwordField.setOnFocusChangeListener(passwordFocusListener);
      emailField.setVisibility(View.VISIBLE);
      emailField.setOnFocusChangeListener(hsFocusListener);
      emailField.requestFocus();
      // Prefills the stored email unless it is empty or the "saml_login" marker.
      if (!prefs.getString("email", "").equals("") && !prefs.getString("email", "").equals("saml_login")) {
        emailField.setText(prefs.getString("email", ""));
        emailField.setTextColor(Color.BLACK);
      }

      TextView.OnEditorActionListener emailEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Next moves focus to the password field; returning false also lets the default IME
          // handling run.
          if (actionId == EditorInfo.IME_ACTION_NEXT) {
            passwordField.requestFocus();
          }
          return false;
        }
      };

      emailField.setOnEditorActionListener(emailEditorListener);
      passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Unlike the button path, the email is not trimmed and a blank email is not rejected.
            // Only the literal text "email", in any case, stops the submit.
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString().trim();
            if (email.equalsIgnoreCase("email")) {
              return false;
            }

            SharedPreferences authPrefs = Activity_MelrorenLogin.this.getSharedPreferences("schooxAuth", MODE_PRIVATE);
            SharedPreferences.Editor editor = authPrefs.edit();
            editor.putString("email", email);
            editor.remove("password");
            AppUtils.setLoginState(getActivity(Activity_MelrorenLogin.this), 0);
            editor.apply();

            Intent i = new Intent(getActivity(Activity_MelrorenLogin.this), Activity_LoggingIn.class);
            i.putExtra("password", password);
            startLoginWithAnimation(i);
          }
          return false;
        }
      });
    }
  };

  /**
   * Uses only the first support item: if its link parses, it is opened; otherwise, if its action
   * is "contact_support", the academy support form opens; otherwise nothing happens. With no
   * config, a generic support form opens with id -1.
   */
  private View.OnClickListener contactSupportListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (academyConfig != null) {
        String link = academyConfig.getSupport().getItems().get(0).getLink();
        if (AppUtils.parseLink(link) != null)
          AppUtils.openLink(getActivity(Activity_MelrorenLogin.this), link);
        else if (academyConfig.getSupport().getItems().get(0).getAction().equals("contact_support"))
          AppUtils.openContactSupport(getActivity(Activity_MelrorenLogin.this), academyConfig.getName(), academyConfig.getSupport().getItems().get(0).getTitle(), academyConfig.getId());
      } else {
        AppUtils.openContactSupport(getActivity(Activity_MelrorenLogin.this), null, getString(R.string.contact_support_button), -1L);
      }
    }
  };
  /**
   * Back always closes the activity, even while the form is flipped open.
   */
  private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
    @Override
    public void handleOnBackPressed() {
      finish();
    }
  };

  /**
   * Package-level accessors used by SsoCallback and the listeners to reach this instance's state.
   */
  static Activity getActivity(Activity_MelrorenLogin login) {
    return login.activity;
  }

  static SharedPreferences getPrefs(Activity_MelrorenLogin login) {
    return login.prefs;
  }

  static RelativeLayout getSsoFrame(Activity_MelrorenLogin login) {
    return login.ssoFrame;
  }

  /**
   * Both helpers touch loginButton, so whichever of them is called last decides whether the button
   * is enabled.
   */
  private void setHsLoginEnabled(boolean enabled) {
    hsFrame.setEnabled(enabled);
    loginButton.setEnabled(enabled);
  }

  private void setInputsEnabled(boolean enabled) {
    emailField.setEnabled(enabled);
    passwordField.setEnabled(enabled);
    loginButton.setEnabled(enabled);
    backButton.setEnabled(enabled);
  }

  /**
   * Each tap creates a new task and callback, so the response is always handled by a callback
   * bound to this instance.
   */
  private void startSsoLogin(View view) {
    SamlUrlTask samlUrlTask = new SamlUrlTask(new SsoCallback(this));
    samlUrlTask.execute();
  }

  /**
   * Fetches the SAML login URL for the academy; the string returned from doInBackground is the raw
   * GET response body.
   */
  private class SamlUrlTask extends NetworkClient.NetworkTask {

    public SamlUrlTask(NetworkClient.ResponseCallback callback) {
      super(callback);
    }

    @Override
    public String performRequest(Void... voids) {
      // The base implementation runs first, and its return value is discarded.
      super.performRequest(voids);
      String url = AppUtils.baseUrl + "mobile/saml.php?acadId=9793&action=getUrlForAcademy";
      return NetworkClient.INSTANCE.doGetRequest(url, false);
    }

    @Override
    protected String doInBackground(Void... voids) {
      return performRequest(voids);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // A window feature must be requested before content is set, so this comes before
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    getOnBackPressedDispatcher().addCallback(this, backCallback);
    // AppUtils is initialised and the startup hook registered before anything below reads AppUtils
    // state, such as the login config.
    AppUtils.initialize();
    AppBootstrap.register(new StartupHook());

    activity = this;
    academyConfig = AppUtils.getLoginConfig(this);
    prefs = getSharedPreferences("schooxAuth", MODE_PRIVATE);

    // On a rooted device the session is cleared and a blocking dialog appears, but onCreate keeps
    // running until the user taps OK and finish is called.
    checkRootedDevice();

    boolean joinAcademy = false;
    String joinEmail = null;
    // getExtras returns null when the activity is launched without extras; the resulting exception
    // is swallowed, leaving false and null.
    try {
      joinAcademy = getIntent().getExtras().getBoolean("join_academy");
      joinEmail = getIntent().getExtras().getString("join_academy_email", null);
    } catch (Exception ignored) {
    }

    logoInAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_logo_in);
    logoInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    logoInAnimation.setFillAfter(true);
    logoInAnimation.setFillEnabled(true);
    // The logo animation starts after 50 ms and lasts 1800 ms, and keeps its end state because of
    // fillAfter.
    logoInAnimation.setStartOffset(50);
    logoInAnimation.setDuration(1800);

    upAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_up);
    upAnimation.setInterpolator(new AccelerateInterpolator());
    upAnimation.setFillAfter(true);
    upAnimation.setFillEnabled(true);
    upAnimation.setDuration(800);
    upAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // greenView starts invisible and is shown only after the up slide finishes.
        greenView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    downAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_down);
    downAnimation.setInterpolator(new AccelerateInterpolator());
    downAnimation.setFillAfter(true);
    downAnimation.setFillEnabled(true);
    // At 400 ms this sets how long submit waits before Activity_LoggingIn starts.
    downAnimation.setDuration(400);

    String version = prefs.getString("clear_cache", "");
    // An empty "clear_cache" means the cache has never been cleared; storing versionName
    // afterwards makes this run only once. If the package lookup fails, nothing is stored and the
    // clear repeats on the next launch.
    if (version.equals("")) {
      CacheCleaner cacheCleaner = new CacheCleaner(this);
      cacheCleaner.clear();
      try {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("clear_cache", packageInfo.versionName);
        editor.apply();
      } catch (PackageManager.NameNotFoundException e) {
      }
    }

    // Session routing, reached only when logged in with a stored last login and a non-zero user
    // id. The last login is parsed as GMT, and the session counts as expired once now is later
    // than last login plus 2 hours; for example, a 10:00 login expires after 12:00 GMT.
    if (AppUtils.isLoggedIn(activity)) {
      String lastLogin = prefs.getString("lastlogin", "0");
      if (!lastLogin.equals("0") && Long.parseLong(prefs.getString("userid", "0")) != 0) {
        // kk is the 1–24 hour field, so midnight is written as 24.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cLastLogin = null;
        try {
          Date myDate = dateFormat.parse(lastLogin);
          cLastLogin = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
          cLastLogin.setTimeInMillis(myDate.getTime());
        } catch (ParseException e) {
          e.printStackTrace();
        }
        Calendar cNow = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cLastLogin.add(Calendar.HOUR_OF_DAY, 2);
        boolean expired = (cNow.compareTo(cLastLogin) > 0);
        boolean auto_logout = prefs.getBoolean("auto_logout", true);

        // The first run without the "has_biometrics_app" flag clears the session once and sets the
        // flag.
        if (!prefs.getBoolean("has_biometrics_app", false)) {
          prefs.edit().putBoolean("has_biometrics_app", true).apply();
          AppUtils.clearSession(getApplicationContext());
        }

        // With auto logout on, which is the default, the session is cleared and the code falls
        // through to show the login screen.
        if (auto_logout) {
          AppUtils.clearSession(getApplicationContext());
        } else {
          // With an auth file, Quick Login opens when enabled; otherwise the session is cleared
          // and the login screen shows.
          boolean hasAuthFile = AppUtils.hasAuthFile();
          if (hasAuthFile) {
            boolean prefSecurity = AppUtils.isQuickLoginEnabled();
            if (prefSecurity) {
              Intent i = new Intent(getApplicationContext(), Activity_QuickLogin.class);
              Bundle b = new Bundle();
              i.putExtras(b);
              startActivity(i);
              finish();
              return;
            } else {
              AppUtils.clearSession(getApplicationContext());
            }
          } else {
            // Without an auth file, a fresh session goes straight to Home unless forceRelogin is
            // set. Both a forced and an expired session get a light re-login, and forceRelogin is
            // reset. Every branch returns so the layout is never inflated.
            if (!expired) {
              if (!AppUtils.forceRelogin) {
                Intent i = new Intent(getApplicationContext(), Activity_Home.class);
                startActivity(i);
                finish();
                return;
              } else {
                AppUtils.forceRelogin = false;
                Intent i = new Intent(getApplicationContext(), Activity_LoggingIn.class);
                Bundle b = new Bundle();
                b.putBoolean("light", true);
                i.putExtras(b);
                startActivity(i);
                finish();
                return;
              }
            } else {
              AppUtils.forceRelogin = false;
              Intent i = new Intent(getApplicationContext(), Activity_LoggingIn.class);
              Bundle b = new Bundle();
              b.putBoolean("light", true);
              i.putExtras(b);
              startActivity(i);
              finish();
              return;
            }
          }
        }
      }
    }

    // Set here as well, so the one-time clear above never runs once the login screen has been
    // shown.
    prefs.edit().putBoolean("has_biometrics_app", true).apply();
    setContentView(R.layout.new_login);
    AppUtils.loginScreenShown = true;
    ((TextView) findViewById(R.id.login_text)).setTypeface(AppUtils.typeface);
    ((TextView) findViewById(R.id.hs_text)).setTypeface(AppUtils.typeface);

    sessionStore = new SessionStore(getApplicationContext());

    loginFrame = findViewById(R.id.frame_login);
    loginFrame.setOnClickListener(loginClickListener);

    hsFrame = findViewById(R.id.frame_hs);
    // Opens Activity_HSLogin with an OAuth authorize URL built from the client id, scope, code
    // response type and redirect, then closes this screen.
    hsFrame.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        AppUtils.trackEvent(Application_Schoox.getInstance(), "login", "HS", "");
        String params = "?client_id=3" + "&scope=userDetails loginPerm" + "&response_type=code" + "&redirect_url=https://app.lms.example/hsapi/hs_oauth_login.php";
        Intent i = new Intent(getActivity(Activity_MelrorenLogin.this), Activity_HSLogin.class);
        Bundle b = new Bundle();
        b.putString("url", "https://www.hotschedules.com/hs/rest/oauth/authorize" + params);
        i.putExtras(b);
        startActivity(i);
        finish();
      }
    });

    loginButton = findViewById(R.id.btn);
    loginButton.setTypeface(AppUtils.typeface);

    greenView = findViewById(R.id.green);
    // Hidden until the up animation ends, as set in its listener.
    greenView.setVisibility(View.INVISIBLE);
    greenView.startAnimation(upAnimation);

    emailField = findViewById(R.id.email);
    emailField.setHintTextColor(Color.rgb(179, 179, 179));
    emailField.setVisibility(View.VISIBLE);
    emailField.setTypeface(AppUtils.typeface);

    passwordField = findViewById(R.id.password);
    // Autofill is turned off for the password field.
    passwordField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    passwordField.setVisibility(View.VISIBLE);
    passwordField.setHintTextColor(Color.rgb(179, 179, 179));
    passwordField.setTypeface(AppUtils.typeface);

    formFrame = findViewById(R.id.frame);
    // Stays hidden until a flip reveals it.
    formFrame.setVisibility(View.INVISIBLE);

    emptyView = findViewById(R.id.empty);
    backButton = findViewById(R.id.back);
    // Mirrors the login frame: setInputsEnabled(false) runs last, so the login button ends
    // disabled while HS is enabled again.
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        flipBackward(formFrame, emptyView, 400);
        setHsLoginEnabled(true);
        setInputsEnabled(false);
      }
    });

    TextView forgotPassword = findViewById(R.id.forgot);
    forgotPassword.setTypeface(AppUtils.typeface);
    forgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Password recovery opens in an external viewer through ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.lms.example/recover.php?acadId=9793"));
        startActivity(i);
      }
    });

    // Contact support button
    TextView contactSupport = findViewById(R.id.contact_support);
    contactSupport.setPaintFlags(contactSupport.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    contactSupport.setTypeface(AppUtils.typeface);
    // With a config, the link is shown only if support is enabled, titled by the first item.
    // Without a config, it is always shown with the default label.
    if (academyConfig != null) {
      if (academyConfig.getSupport().isEnabled()) {
        contactSupport.setVisibility(View.VISIBLE);
        contactSupport.setText((academyConfig.getSupport().getItems().get(0).getTitle()));
        contactSupport.setOnClickListener(contactSupportListener);
      } else {
        contactSupport.setVisibility(View.GONE);
      }
    } else {
      contactSupport.setVisibility(View.VISIBLE);
      contactSupport.setText(R.string.contact_support_button);
      contactSupport.setOnClickListener(contactSupportListener);
    }

    autoLogoutView = findViewById(R.id.auto_logout);
    autoLogoutImage = findViewById(R.id.auto_logout_image);
    autoLogoutLabel = findViewById(R.id.auto_logout_label);
    // Defaults to on when unset, and the on value is also written into AppUtils.preferences.
    if (prefs.getBoolean("auto_logout", true)) {
      AppUtils.preferences.edit().putBoolean("auto_logout", true).apply();
      autoLogoutImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_auto_logout_on));
      autoLogoutLabel.setText(R.string.auto_logout_on);
    } else {
      autoLogoutImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_auto_logout_off));
      autoLogoutLabel.setText(R.string.auto_logout_off);
    }
    autoLogoutView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The current value is read when the dialog opens. OK stores its negation and updates the
        // icon and label to the new state; Cancel changes nothing.
        boolean auto_logout = getPrefs(Activity_MelrorenLogin.this).getBoolean("auto_logout", true);
        String message = auto_logout
                ? "You will stay connected after each session. Someone who has access to this device can use your account. This mode is enabled, possibly due to your work policy. Continue disabling?"
                : "By turning this on, you\u2019ll be logged out 5 minutes after you leave the app. Quick Login won\u2019t be available.";
        new AlertDialog.Builder(getActivity(Activity_MelrorenLogin.this))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    getPrefs(Activity_MelrorenLogin.this).edit().putBoolean("auto_logout", !auto_logout).apply();
                    if (!auto_logout) {
                      autoLogoutImage.setImageDrawable(ContextCompat.getDrawable(getActivity(Activity_MelrorenLogin.this), R.drawable.ic_auto_logout_on));
                      autoLogoutLabel.setText(R.string.auto_logout_on);
                    } else {
                      autoLogoutImage.setImageDrawable(ContextCompat.getDrawable(getActivity(Activity_MelrorenLogin.this), R.drawable.ic_auto_logout_off));
                      autoLogoutLabel.setText(R.string.auto_logout_off);
                    }
                  }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                })
                .setCancelable(false)
                .show();
      }
    });

    // performClick opens the form, which may prefill the stored email. The join email is set
    // afterwards, so it wins over that prefill.
    if (joinAcademy && joinEmail != null) {
      loginFrame.performClick();
      emailField.setText(joinEmail);
    } else if (!prefs.getString("email", "").equals("") && !prefs.getString("email", "").equals("saml_login")) {
      emailField.setText(prefs.getString("email", ""));
      emailField.setTextColor(Color.BLACK);
    }

    boolean openLogin = false;
    try {
      // The "openlogin" extra opens the form at once, as if the login frame had been tapped.
      openLogin = getIntent().getExtras().getBoolean("openlogin");
    } catch (Exception ex) {
    }
    if (openLogin) {
      loginFrame.performClick();
    }

    boolean showMessage = false;
    try {
      showMessage = getIntent().getExtras().getBoolean("showloginfailed");
    } catch (Exception ignored) {
    }
    if (showMessage) {
      // The "showloginfailed" extra shows the login-expired message as a long toast.
      Toast.makeText(activity, getResources().getString(R.string.message_login_expired), Toast.LENGTH_LONG).show();
    }

    // Assigned last; SsoCallback reads it through getSsoFrame to toggle it while the request runs.
    ssoFrame = findViewById(R.id.frame_sso);
    ssoFrame.setOnClickListener(view -> startSsoLogin(view));

  }

  private void checkRootedDevice() {
    if (AppUtils.isDeviceRooted()) {
      AppUtils.clearSession(this);
      new AlertDialog.Builder(this)
              .setMessage(R.string.rooted_device_message)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  finish();
                }
              })
              .setCancelable(false)
              .show();
    }
  }

  /**
   * Each half takes duration/2: for 400, fromView turns to 90° in 200 ms, the views swap, and
   * toView turns from -90° to 0 in 200 ms. The second animate clears its listener because a view's
   * animator keeps the listener from earlier flips.
   */
  public void flipForward(final View fromView, final View toView, final int duration) {
    fromView.animate().rotationY(90).setDuration(duration / 2).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        fromView.setVisibility(View.GONE);
        toView.setRotationY(-90);
        toView.setVisibility(View.VISIBLE);
        toView.animate().rotationY(0).setDuration(duration / 2).setListener(null);
      }
    });
  }

  /**
   * Same as flipForward but turning the other way, so the closing flip runs in reverse.
   */
  public void flipBackward(final View fromView, final View toView, final int duration) {
    fromView.animate().rotationY(-90).setDuration(duration / 2).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        fromView.setVisibility(View.GONE);
        toView.setRotationY(90);
        toView.setVisibility(View.VISIBLE);
        toView.animate().rotationY(0).setDuration(duration / 2).setListener(null);
      }
    });
  }

  public void startLoginWithAnimation(final Intent i) {
    // The listener is replaced on every call. After the down slide, the next activity starts with
    // no transition and this screen finishes.
    downAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        startActivity(i);
        overridePendingTransition(0, 0);
        getActivity(Activity_MelrorenLogin.this).finish();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    greenView.startAnimation(downAnimation);
  }

}
