/*
 * Opens a minimal profile screen. openProfile starts it with the user id as an extra. onCreate
 * shows an empty text view, requests the profile, and fills in the first and last name when the
 * reply arrives.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;
import core.schoox.utils.SchooxActivity;

/** A user's profile screen (opened with the user's id): the user's name, as the server has it. */
public class ProfileLauncher extends SchooxActivity {
  public static void openProfile(Context context, long userId) {
    context.startActivity(new Intent(context, ProfileLauncher.class).putExtra("userId", userId));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView name = new TextView(this);
    // 16 dp converted to pixels, applied to all four sides.
    int padding = AppUtils.dp(16);
    name.setPadding(padding, padding, padding, padding);
    setContentView(name);
    setupToolbar(AppUtils.translate("Profile"));
    HashMap<String, String> params = new HashMap<>();
    params.put("action", "get_profile");
    // A missing extra sends 0 as the id.
    params.put("userId", String.valueOf(getIntent().getLongExtra("userId", 0)));
    addTask(new NetworkClient.RequestTask(new NetworkClient.ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        JSONObject user = response.optJSONObject("data");
        if (user == null) {
          // A reply without a data object is handled as a failure, so the user sees the generic
          // error and the name stays blank. The message read here is not displayed.
          onFailure(response.optString("message"));
          return;
        }
        name.setText(user.optString("firstName") + " " + user.optString("lastName"));
      }

      @Override
      public void onFailure(String reason) {
        AppUtils.showGenericError(ProfileLauncher.this);
      }
    }) {
      @Override
      protected String request(Void... none) {
        return NetworkClient.INSTANCE.doPostRequest(AppUtils.baseUrl + "mobile/profile.php", 1, params, null, true);
      }
    }.execute());
  }
}
