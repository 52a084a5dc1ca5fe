package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.NetworkClient;

import app.lecture.CourseCardListener;

/**
 * Fetches any URL given as params[0] (the course's drop-out URL). onRefresh fires before the
 * request, and the raw response goes to onDropOutResult, the card's drop-out handler.
 */
class FetchUrlTask extends AsyncTask {
    private CourseCardListener listener;

    public FetchUrlTask(CourseCardListener listener) {
        this.listener = listener;
    }

    /**
     * Any exception, including a missing argument, turns into null, so onDropOutResult must accept
     * null.
     */
    protected String fetchUrl(String... params) {
        try {
            return NetworkClient.INSTANCE.doGetRequest(params[0], true);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchUrl((String[]) objects);
    }

    protected void notifyResult(String data) {
        if (listener != null) {
            listener.onDropOutResult(data);
        }
    }

    @Override
    protected void onPostExecute(Object data) {
        notifyResult((String) data);
    }
}
