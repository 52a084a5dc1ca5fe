/*
 * Reads whether an item is pending approval from an API reply, and derives success from the status
 * code.
 */
package app.course.list;

import core.schoox.utils.ApiResponse;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class PendingApprovalResponse extends ApiResponse {

    private boolean pendingApproval, success;


    public static PendingApprovalResponse fromJson(JSONObject jsonObject) {
        PendingApprovalResponse response = new PendingApprovalResponse();
        response.setError(false);

        try {
            response.setStatus(jsonObject.optInt("status", 0));
            response.setMessage(jsonObject.optString("message", ""));
            // Success means a status of exactly 200: 200 gives true, while 201 or a missing status
            // (read as 0) gives false.
            response.setSuccess(response.getStatus() == 200);

            if (jsonObject.has("data")) {
                // optJSONObject returns null when data is not an object, which leaves
                // pendingApproval false.
                JSONObject dataObject = jsonObject.optJSONObject("data");

                if (dataObject != null) {

                    response.setPendingApproval(dataObject.optBoolean("isPendingApproval", false));

                }
            }

        } catch (Exception e) {
            // Unlike the other parsers here, a failure does not turn the result into null; the
            // fields read before the error are kept and the response is still returned.
            AppUtils.logException(e);
        }

        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isPendingApproval() {
        return pendingApproval;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setPendingApproval(boolean pendingApproval) {
        this.pendingApproval = pendingApproval;
    }
}
