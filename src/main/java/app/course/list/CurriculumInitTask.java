/*
 * Background request that posts the caller's parameters to the curriculum endpoint, together with
 * the session's academy id and the action init, and returns the raw response text.
 */
package app.course.list;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class CurriculumInitTask extends NetworkClient.RequestTask {


    private HashMap params = new HashMap();


    public CurriculumInitTask(HashMap params, NetworkClient.ResponseCallback callback) {
        super(callback);
        // Entries are copied, so the caller's map is left unchanged by request.
        this.params.putAll(params);
    }


    @Override
    public String request(Void... params) {


        String resp = "";

        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();
        String url = AppUtils.baseUrl + "mobile/curriculum.php?";


        try {

            // These puts override any caller-supplied acadId or action. If a NullPointerException
            // occurs here, it is logged and the post still goes out.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "init");

        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }

        resp = NetworkClient.INSTANCE.doPostRequest(url, 1, this.params, null, true);


        return resp;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return request((Void[])params);
    }
}
