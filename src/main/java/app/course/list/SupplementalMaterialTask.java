/*
 * Background request that posts the caller's parameters to the academy ajax actions endpoint with
 * the academy id and the action getSupplementalMaterialInfo. It returns the raw response text.
 */
package app.course.list;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class SupplementalMaterialTask  extends NetworkClient.RequestTask {

    private HashMap params = new HashMap();

    public SupplementalMaterialTask(HashMap params, NetworkClient.ResponseCallback responseCallback) {

        super(responseCallback);
        // The copy keeps request's added keys out of the caller's map.
        this.params.putAll(params);

    }


    @Override
    protected String request(Void... voids) {
        String url = AppUtils.baseUrl + "academies/tp/ajax/actions.php?";

        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();

        String resp = "";

        // There is no try block here, so any exception from these puts or the post propagates out
        // of request. Caller keys of the same names are overwritten.
        this.params.put("acadId", String.valueOf(acadId));
        this.params.put("action", "getSupplementalMaterialInfo");

        resp = NetworkClient.INSTANCE.doPostRequest(url, 1, this.params, null, true);

        return resp;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return request((Void[])params);
    }
}
