/*
 * Posts a request for the curriculum's certifications, adding the action and the session's academy
 * id to the caller-supplied parameters.
 */
package app.course.list;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class CertificationsTask extends NetworkClient.RequestTask {

    private HashMap params = new HashMap();

    public CertificationsTask(HashMap params, NetworkClient.ResponseCallback callback) {
        super(callback);
        // The caller's map is copied, so the entries added in doRequest never change it.
        this.params.putAll(params);
    }

    @Override
    protected String doRequest(Void... voids) {
        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();

        String url = AppUtils.baseUrl + "mobile/curriculum.php?";

        try {
            // These puts replace any caller entries with the same keys.
            this.params.put("action", "get_curriculum_certifications");
            this.params.put("acadId", String.valueOf(acadId));
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }

        return NetworkClient.INSTANCE.doPostRequest(url, 1, this.params, null, true);
    }
}
