/*
 * Posts the action on a background thread, then sets the boolean on target in onPostExecute, on
 * the main thread.
 */
package progress;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import java.util.HashMap;

import org.json.JSONObject;

/** Sends an onboarding action (e.g. "requestAssessment"); target gets true when the server took it. */
public class SubmitActionTask extends AsyncTask<String, Void, Boolean>
{
    private final MutableLiveData target;
    private final String action;

    public SubmitActionTask(MutableLiveData target, String action)
    {
        this.target = target;
        this.action = action;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // Arguments passed to execute are ignored; the action comes from the constructor.
        HashMap<String, Object> form = new HashMap<>();
        form.put("action", action);
        String reply = NetworkClient.INSTANCE.doPostRequest(AppUtils.baseUrl + "mobile/onboarding.php", 1, form, null, true);
        try
        {
            // Only a status of exactly success counts as taken. Any other status, or an unparsable
            // or null reply caught below, gives false.
            return "success".equals(new JSONObject(reply).optString("status"));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done)
    {
        target.setValue(done);
    }
}
