/*
 * Background request that posts the caller's parameters to the curriculum endpoint, together with
 * the session's academy id and the action get_details. It returns the raw response text to the
 * request task machinery, which passes it on to the callback.
 */
package app.course.list;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class CurriculumDetailsTask extends NetworkClient.RequestTask {

    private HashMap params = new HashMap();

    public CurriculumDetailsTask(HashMap params, NetworkClient.ResponseCallback responseCallback) {

        super(responseCallback);
        // Copies the caller's entries, so the keys added in request never land in the caller's own
        // map.
        this.params.putAll(params);
    }

    @Override
    public String request(Void... params) {
        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();


        String url = AppUtils.baseUrl + "mobile/curriculum.php?";
        String resp = "";

        try {

            // Added after the copy, so these keys replace any acadId or action the caller passed.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "get_details");

        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }


        resp = NetworkClient.INSTANCE.doPostRequest(url, 1, this.params, null, true);

        return resp;
    }


    @Override
    public Object doInBackground(Object[] params) {

        return request((Void[]) params);
    }
}
