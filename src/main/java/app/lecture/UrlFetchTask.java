/*
 * Sends a GET for a URL on a background thread and queues the URL with RetryQueue when the
 * response is null; nothing is returned.
 */
package app.lecture;

import android.content.Context;
import android.os.AsyncTask;

import core.schoox.utils.NetworkClient;
import core.schoox.utils.RetryQueue;

public class UrlFetchTask extends AsyncTask<String, Void, Void> {
    private Context context;
    String url;

    public UrlFetchTask(Context context) {
        this.context = context;
    }

    protected Void fetchUrl(String... strUrl) {
        // One argument is the full URL; otherwise the first two are joined, so "base/" and "path"
        // give "base/path".
        if (strUrl.length == 1) {
            url = strUrl[0];
        } else {
            url = strUrl[0] + strUrl[1];
        }
        String res = NetworkClient.INSTANCE.doGetRequest(url, true);
        // Keep the URL for a later retry when the request failed
        if (res == null) {
            RetryQueue.enqueue(url, false);
        }

        return null;
    }

    @Override
    protected Void doInBackground(String... strUrl) {
        return fetchUrl(strUrl);
    }
}
