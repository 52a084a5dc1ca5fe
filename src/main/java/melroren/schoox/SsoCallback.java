/*
 * Handles the SAML URL request for the login screen. The SSO frame is disabled while the request
 * is loading. On success the first entry of "urls" opens Activity_SamlLogin; otherwise the
 * server's error text or a generic message is shown.
 */
package melroren.schoox;

import android.content.Intent;
import android.os.Bundle;

import core.schoox.login.Activity_SamlLogin;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import org.json.JSONArray;
import org.json.JSONObject;

class SsoCallback implements NetworkClient.ResponseCallback {
  final Activity_MelrorenLogin activity;

  SsoCallback(Activity_MelrorenLogin activity) {
    this.activity = activity;
  }

  @Override
  public void onFailure(String error_description) {
    if (error_description != null)
      AppUtils.logError(error_description);
    String msg = "SSO is not available. Try again later";
    AppUtils.showMessage(activity, msg);
  }

  @Override
  public void showLoading() {
    Activity_MelrorenLogin.getSsoFrame(activity).setEnabled(false);
  }

  @Override
  public void hideLoading() {
    Activity_MelrorenLogin.getSsoFrame(activity).setEnabled(true);
  }

  @Override
  public void onSuccess(JSONObject response) {
    try {
      // Parse URL from response
      JSONArray urls = response.optJSONArray("urls");
      // A missing array or first entry yields "", which falls through to the error branch.
      String url = urls == null ? "" : urls.optString(0, "");
      if (!url.equals("")) {
        // Open the SAML login screen
        Intent intent = new Intent(Activity_MelrorenLogin.getActivity(activity), Activity_SamlLogin.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", Activity_MelrorenLogin.getActivity(activity).getString(R.string.third_party_login));
        intent.putExtras(bundle);
        Activity_MelrorenLogin.getActivity(activity).startActivity(intent);
      } else if (response.getString("error") != null) {
        String error_description = response.getString("error");
        AppUtils.showMessage(activity, error_description);
      }
    } catch (Exception e) {
      AppUtils.logException(e);
      String msg = "SSO is not available. Try again later";
      AppUtils.showMessage(activity, msg);
    }
  }
}
