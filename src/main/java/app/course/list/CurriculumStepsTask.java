/*
 * Background request that posts the caller's parameters to the curriculum endpoint, together with
 * the academy id and the action get_steps, and returns the raw response text.
 */
package app.course.list;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class CurriculumStepsTask  extends NetworkClient.RequestTask {

    private HashMap params = new HashMap();

    public CurriculumStepsTask(HashMap params, NetworkClient.ResponseCallback responseCallback) {

        super(responseCallback);
        this.params.putAll(params);
    }

    @Override
    public String request(Void... params) {
        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();
        String url = AppUtils.baseUrl + "mobile/curriculum.php?";

        // Unlike the sibling tasks, there is no try block here, so any exception from these puts
        // or from the post leaves request unhandled. The puts also override caller keys of the
        // same names.
        this.params.put("acadId", String.valueOf(acadId));
        this.params.put("action", "get_steps");

        return NetworkClient.INSTANCE.doPostRequest(url, 1, this.params, null, true);
    }

    @Override
    public Object doInBackground(Object[] params) {
        return request((Void[])params);
    }
}
