/*
 * Fetches the summary on a background thread, parses it with ProgressSummary.parse, and sets the
 * result, possibly null, on target from the main thread.
 */
package progress;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

/** Loads the signed-in user's onboarding summary into target (null when it could not be read). */
public class SummaryLoadTask extends AsyncTask<String, Void, ProgressSummary>
{
    private final MutableLiveData target;

    public SummaryLoadTask(MutableLiveData target)
    {
        this.target = target;
    }

    @Override
    protected ProgressSummary doInBackground(String... params)
    {
        String reply = NetworkClient.INSTANCE.doGetRequest(AppUtils.baseUrl + "mobile/onboarding.php?action=getSummary", true);
        // No reply gives null without parsing, which the screen shows as the generic error.
        return reply == null ? null : ProgressSummary.parse(reply);
    }

    @Override
    protected void onPostExecute(ProgressSummary summary)
    {
        target.setValue(summary);
    }
}
