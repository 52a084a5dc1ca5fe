/*
 * Background request that fetches material filters from the academy ajax actions endpoint. To the
 * caller's parameters it adds the academy id, the action getMaterialFilters, type tp and cId -1,
 * then returns the raw response text.
 */
package app.course.list;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class MaterialFiltersTask extends NetworkClient.RequestTask {

    private HashMap params = new HashMap();

    public MaterialFiltersTask(HashMap params, NetworkClient.ResponseCallback responseCallback) {

        super(responseCallback);

        // Copying means the fixed keys added in request never appear in the caller's map.
        this.params.putAll(params);
    }


    @Override
    protected String request(Void... strings) {
        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();


        String url = AppUtils.baseUrl + "academies/tp/ajax/actions.php?";
        String resp = "";

        try {

            // All four keys are fixed, so a caller cannot choose its own acadId, action, type or
            // cId; any such values are replaced.
            this.params.put("acadId", String.valueOf(acadId));
            this.params.put("action", "getMaterialFilters");
            this.params.put("type", "tp");
            this.params.put("cId", "-1");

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
