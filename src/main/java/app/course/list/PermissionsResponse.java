/*
 * Reads six permission flags from an API reply's data object: assign, unassign, invite to enroll,
 * send announcement, show dashboard and show pending enrollments. Status and message come from the
 * top level, and each flag falls back to false when its key is missing or not a boolean. A reply
 * without data still yields a response with all six flags false; only a parse error gives null.
 */
package app.course.list;

import core.schoox.utils.ApiResponse;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class PermissionsResponse extends ApiResponse {

    /**
     * Each flag starts false and is set only from the data object, so a permission the reply omits
     * reads as not granted.
     */
    private boolean canAssign, canUnassign, canInviteToEnroll, canSendAnnouncement, canShowDashboard, canShowPendingEnrollments;


    public static PermissionsResponse fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        PermissionsResponse response = new PermissionsResponse();
        response.setError(false);
        try {
            response.setStatus(jsonObject.optInt("status", 0));
            response.setMessage(jsonObject.optString("message", ""));

            if (jsonObject.has("data")) {
                // getJSONObject throws when data is present but not an object, so the response
                // becomes null rather than one with all flags false.
                JSONObject dataObject = jsonObject.getJSONObject("data");

                response.setCanAssign(dataObject.optBoolean("canAssign", false));
                response.setCanUnassign(dataObject.optBoolean("canUnassign", false));
                response.setCanSendAnnouncement(dataObject.optBoolean("canSendAnnouncement", false));
                response.setCanShowDashboard(dataObject.optBoolean("canShowDashboard", false));
                response.setCanShowPendingEnrollments(dataObject.optBoolean("canShowPendingEnrollments", false));
                response.setCanInviteToEnroll(dataObject.optBoolean("canInviteToEnroll", false));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return response;
    }


    public boolean isCanAssign() {
        return canAssign;
    }

    public boolean isCanSendAnnouncement() {
        return canSendAnnouncement;
    }

    public boolean isCanShowDashboard() {
        return canShowDashboard;
    }

    public boolean isCanInviteToEnroll() {
        return canInviteToEnroll;
    }

    public boolean isCanShowPendingEnrollments() {
        return canShowPendingEnrollments;
    }

    public boolean isCanUnassign() {
        return canUnassign;
    }

    public void setCanAssign(boolean canAssign) {
        this.canAssign = canAssign;
    }

    public void setCanSendAnnouncement(boolean canSendAnnouncement) {
        this.canSendAnnouncement = canSendAnnouncement;
    }

    public void setCanShowDashboard(boolean canShowDashboard) {
        this.canShowDashboard = canShowDashboard;
    }

    public void setCanInviteToEnroll(boolean canInviteToEnroll) {
        this.canInviteToEnroll = canInviteToEnroll;
    }

    public void setCanShowPendingEnrollments(boolean canShowPendingEnrollments) {
        this.canShowPendingEnrollments = canShowPendingEnrollments;
    }

    public void setCanUnassign(boolean canUnassign) {
        this.canUnassign = canUnassign;
    }
}
