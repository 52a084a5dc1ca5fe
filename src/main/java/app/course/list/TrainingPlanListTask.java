/*
 * Posts a training plan list request (action 1) to the same endpoint as TrainingPlanDetailTask,
 * and differs from it only in that action value.
 */
package app.course.list;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateRangeFormatter;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

public class TrainingPlanListTask extends NetworkClient.RequestTask {
    private HashMap params = new HashMap();

    public TrainingPlanListTask(HashMap params, NetworkClient.ResponseCallback callback) {
        super(callback);
        // The parameters are copied, so the entries added in doRequest never reach the caller's
        // map.
        this.params.putAll(params);
    }

    @Override
    protected String doRequest(Void... params) {
        Application_Schoox.getInstance().getSession().getAcademyId();
        String url = AppUtils.baseUrl + "academies/tp/index.php?";

        try {
            // Both entries overwrite caller-supplied values under action and time_x, and time_x
            // takes a new value from DateRangeFormatter.currentTimestamp on each call.
            this.params.put("action", "1");
            this.params.put("time_x", String.valueOf(DateRangeFormatter.currentTimestamp()));
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }

        return NetworkClient.INSTANCE.doPostRequest(url, 1, this.params, null, true);
    }
}
