/*
 * Background request that posts the caller's parameters to the curriculum endpoint, together with
 * the session's academy id and the action get_manage, and returns the raw response text. Unlike
 * some sibling tasks, request and doInBackground are protected here.
 */
package app.course.list;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class CurriculumManageTask  extends NetworkClient.RequestTask {

    private HashMap params = new HashMap();

    public CurriculumManageTask(HashMap params, NetworkClient.ResponseCallback responseCallback) {

        super(responseCallback);
        // Copying keeps the caller's map free of the keys request adds.
        this.params.putAll(params);
    }

    @Override
    protected String request(Void... strings) {
        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();


        String url = AppUtils.baseUrl + "mobile/curriculum.php?";
        String resp = "";

        try {

            // These override any acadId or action from the caller.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "get_manage");

        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }

        resp = NetworkClient.INSTANCE.doPostRequest(url, 1, this.params, null, true);

        return resp;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return request((Void[]) params);

    }
}
