/*
 * Fetches one pending credits request and approves it through a shared send helper, which uses GET
 * to load and POST to approve depending on whether a form is passed. Both paths publish the
 * server's request object into requestData. Approval also sets approvalResult. actionsVisible
 * changes only when the screen calls apply on a RequestData.
 */
package bf;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.schoox.profile.Profile;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

import org.json.JSONObject;

/** Loads a credits request that waits for the signed-in user's approval, and approves it. */
public class CreditsPendingRequestsViewModel extends ViewModel {
  private static final String URL = "mobile/credits.php";

  private final MutableLiveData<RequestData> requestData = new MutableLiveData<>();
  private final MutableLiveData<Boolean> approvalResult = new MutableLiveData<>();
  /**
   * Starts false, so the approve actions stay hidden until a loaded request is applied.
   */
  private final MutableLiveData<Boolean> actionsVisible = new MutableLiveData<>(false);

  public LiveData<RequestData> getRequestData() {
    return requestData;
  }

  public LiveData<Boolean> getApprovalResult() {
    return approvalResult;
  }

  public LiveData<Boolean> getActionsVisible() {
    return actionsVisible;
  }

  /** The request with this id (0: the first one waiting for this user); requestData gets null on failure. */
  public void loadRequest(long requestId, Profile profile) {
    // The academy id comes from the profile. requestId is sent as given, so 0 reaches the server
    // unchanged.
    send(AppUtils.baseUrl + URL + "?action=getPendingRequest&requestId=" + requestId + "&acadId=" + profile.getAcademyId(), null);
  }

  /** Approves the request; the server answers with the request as it is now. */
  public void approve(long requestId, Profile profile) {
    HashMap<String, Object> form = new HashMap<>();
    form.put("action", "approveRequest");
    form.put("requestId", String.valueOf(requestId));
    form.put("acadId", String.valueOf(profile.getAcademyId()));
    // The approver is the signed-in user's id, taken from the same profile.
    form.put("approverId", String.valueOf(profile.getUserId()));
    send(AppUtils.baseUrl + URL, form);
  }

  private void send(String url, HashMap<String, Object> form) {
    new NetworkClient.RequestTask(new NetworkClient.ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        JSONObject request = response.optJSONObject("request");
        // A non-null form marks an approval call, so only approvals report a result. A request
        // whose status is "approved" gives true; a missing request or any other status gives
        // false.
        if (form != null) {
          approvalResult.setValue(request != null && "approved".equals(request.optString("status")));
        }
        // requestData is set after approvalResult, so active observers see the approval outcome
        // first and then the refreshed request or null.
        requestData.setValue(request == null ? null : new RequestData(request));
      }

      @Override
      public void onFailure(String reason) {
        // A failed call reports false for an approval and clears the shown request in both cases.
        if (form != null) {
          approvalResult.setValue(false);
        }
        requestData.setValue(null);
      }
    }) {
      @Override
      protected String doRequest(Void... params) {
        return form == null ? NetworkClient.INSTANCE.doGetRequest(url, true)
            : NetworkClient.INSTANCE.doPostRequest(url, 1, form, null, true);
      }
    }.execute();
  }

  /** One credits request as the server describes it. */
  public class RequestData {
    /**
     * RequestData is a non-static inner class: apply writes the owning view model's
     * actionsVisible, so each instance is tied to the view model that parsed it.
     */
    public final long id;
    public final String userName;
    public final String title;
    public final double credits;
    public final String status;
    public final String attachmentUrl;
    public final String attachmentTitle;

    RequestData(JSONObject json) {
      id = json.optLong("id");
      userName = json.optString("userName");
      title = json.optString("title");
      // credits falls back to 0 when it is absent or not numeric. Missing string fields become
      // empty strings.
      credits = json.optDouble("credits", 0);
      status = json.optString("status");
      JSONObject attachment = json.optJSONObject("attachment");
      // Without an attachment object both attachment fields are null. An attachment object that
      // lacks a key gives an empty string instead.
      attachmentUrl = attachment == null ? null : attachment.optString("url");
      attachmentTitle = attachment == null ? null : attachment.optString("title");
    }

    /** Makes this the shown request: its approve action is offered while it is pending. */
    public void apply() {
      // Any status other than exactly "pending" hides the actions, e.g. after an approval returns
      // "approved".
      actionsVisible.setValue("pending".equals(status));
    }
  }
}
