/*
 * Shows one button with the login_button label; tapping it opens the login screen with openlogin
 * set and finishes this activity.
 */
package core.schoox.login.biometrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import melroren.schoox.Activity_MelrorenLogin;

/**
 * Stand-in for the biometric quick login: fingerprint and face sensors are a device, which is not
 * rebuilt here. It offers the password login instead.
 */
public class Activity_QuickLogin extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Button button = new Button(this);
    button.setText(melroren.schoox.R.string.login_button);
    button.setOnClickListener(v -> {
      startActivity(new Intent(this, Activity_MelrorenLogin.class).putExtra("openlogin", true));
      // Finishing keeps this screen out of the back stack, so Back from the login form does not
      // return here.
      finish();
    });
    setContentView(button);
  }
}
