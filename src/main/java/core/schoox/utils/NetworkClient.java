/*
 * Sends blocking HTTP requests with HttpURLConnection. open sets the method, timeouts, Accept
 * header and optional session token; doGetRequest or doPostRequest writes the body; read returns
 * the text of a 2xx reply, and every failure becomes null. The two task classes run such a request
 * on a background thread and pass the reply to deliver on the main thread, which routes it to the
 * ResponseCallback.
 */
package core.schoox.utils;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP access to the platform's server. Every call blocks, so it runs inside a task. A request
 * made with auth set carries the signed-in session's token in the X-Session header.
 */
public final class NetworkClient {
  public static final NetworkClient INSTANCE = new NetworkClient();

  /**
   * The limit applies separately to connecting and to each blocking read, so a slow reply can take
   * longer than this in total.
   */
  private static final int TIMEOUT_MS = 30000;

  private NetworkClient() {
  }

  /** GETs url and returns the response body, or null when the request fails. */
  public String doGetRequest(String url, boolean auth) {
    HttpURLConnection connection = null;
    try {
      connection = open(url, "GET", auth);
      return read(connection);
    } catch (IOException | RuntimeException e) {
      AppUtils.logException(e);
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * POSTs to url and returns the response body, or null when the request fails. Mode 1 sends
   * params form-encoded; mode 0 sends body as JSON.
   */
  public String doPostRequest(String url, int mode, Map params, String body, boolean auth) {
    HttpURLConnection connection = null;
    try {
      connection = open(url, "POST", auth);
      connection.setDoOutput(true);
      String payload;
      // Any mode other than 1, not just 0, sends body as JSON.
      if (mode == 1) {
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        payload = formEncode(params);
      } else {
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        payload = body == null ? "" : body;
      }
      byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
      // This must be set before getOutputStream; the request then sends a Content-Length instead
      // of buffering or chunking the body.
      connection.setFixedLengthStreamingMode(bytes.length);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(bytes);
      }
      return read(connection);
    } catch (IOException | RuntimeException e) {
      AppUtils.logException(e);
      return null;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private static HttpURLConnection open(String url, String method, boolean auth) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestMethod(method);
    connection.setConnectTimeout(TIMEOUT_MS);
    connection.setReadTimeout(TIMEOUT_MS);
    connection.setRequestProperty("Accept", "application/json");
    if (auth) {
      Application_Schoox app = Application_Schoox.getInstance();
      // The first getSession may load from SessionStore on this background thread. With no session
      // or no token, the request goes out without X-Session.
      Session session = app == null ? null : app.getSession();
      if (session != null && session.getToken() != null) {
        connection.setRequestProperty("X-Session", session.getToken());
      }
    }
    return connection;
  }

  private static String read(HttpURLConnection connection) throws IOException {
    // Asking for the code sends the request and waits for the response headers.
    int code = connection.getResponseCode();
    if (code < 200 || code >= 300) {
      AppUtils.log("HTTP " + code + " from " + connection.getURL());
      return null;
    }
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      // The body is decoded as UTF-8 whatever charset the reply declares.
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
  }

  private static String formEncode(Map params) throws IOException {
    StringBuilder form = new StringBuilder();
    if (params != null) {
      // Fields follow the map's iteration order: {a=1, b=null} becomes "a=1&b=", and spaces are
      // encoded as '+'.
      for (Object o : params.entrySet()) {
        Map.Entry entry = (Map.Entry) o;
        if (form.length() > 0) {
          form.append('&');
        }
        form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
        form.append('=');
        form.append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), "UTF-8"));
      }
    }
    return form.toString();
  }

  /**
   * Hands a task's reply to its callback on the main thread: no reply is a failure, an empty
   * reply is onEmpty, a JSON object is onSuccess and anything else is a failure. hideLoading and
   * onFinish follow in every case.
   */
  static void deliver(ResponseCallback callback, String body) {
    // With no callback, the reply is dropped and nothing else runs.
    if (callback == null) {
      return;
    }
    try {
      if (body == null) {
        callback.onFailure("No response from server");
      } else if (body.trim().isEmpty()) {
        callback.onEmpty();
      } else {
        // A JSON array or plain text fails here, so only object replies reach onSuccess.
        JSONObject json = null;
        try {
          json = new JSONObject(body);
        } catch (JSONException e) {
          callback.onFailure("Invalid response from server");
        }
        if (json != null) {
          callback.onSuccess(json);
        }
      }
    } finally {
      callback.hideLoading();
      callback.onFinish();
    }
  }

  /** What a task reports back. Only onSuccess and onFailure must be written. */
  public interface ResponseCallback {
    /**
     * Called on the main thread with the parsed reply.
     */
    void onSuccess(JSONObject response);

    /** reason may be null. */
    void onFailure(String reason);

    /** The server answered with an empty body. */
    default void onEmpty() {
    }

    /** Called last, after every outcome. */
    default void onFinish() {
    }

    /** Called before the request starts. */
    default void showLoading() {
    }

    /** Called after the request, before the outcome's own call returns to onFinish. */
    default void hideLoading() {
    }
  }

  /**
   * A request on a background thread whose reply goes to a ResponseCallback. Subclasses override
   * request, or doRequest, and return the reply body. Start it with execute().
   */
  @SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
  public abstract static class RequestTask extends AsyncTask {
    protected final ResponseCallback callback;

    public RequestTask(ResponseCallback callback) {
      this.callback = callback;
    }

    protected String request(Void... params) {
      return null;
    }

    protected String doRequest(Void... params) {
      return request(params);
    }

    @Override
    protected Object doInBackground(Object... params) {
      // The params AsyncTask passes are ignored; doRequest gets an empty array.
      return doRequest();
    }

    @Override
    protected void onPreExecute() {
      if (callback != null) {
        callback.showLoading();
      }
    }

    @Override
    protected void onPostExecute(Object result) {
      // Subclasses must return a String, since the result is cast here.
      deliver(callback, (String) result);
    }

    /** Starts the task with an empty Void[], so subclasses may cast their params to Void[]. */
    public RequestTask execute() {
      // SERIAL_EXECUTOR runs these tasks one after another, so a slow request delays the next one.
      executeOnExecutor(SERIAL_EXECUTOR, (Object[]) new Void[0]);
      return this;
    }
  }

  /**
   * The typed form of RequestTask: subclasses override performRequest (or doInBackground) and
   * return the reply body; the reply reaches the callback the same way.
   */
  @SuppressWarnings("deprecation")
  public abstract static class NetworkTask extends AsyncTask<Void, Void, String> {
    protected final ResponseCallback callback;

    public NetworkTask(ResponseCallback callback) {
      this.callback = callback;
    }

    public String performRequest(Void... params) {
      return null;
    }

    @Override
    protected String doInBackground(Void... params) {
      // Unlike RequestTask, this passes on the params given to execute(Void...).
      return performRequest(params);
    }

    @Override
    protected void onPreExecute() {
      if (callback != null) {
        callback.showLoading();
      }
    }

    @Override
    protected void onPostExecute(String result) {
      deliver(callback, result);
    }
  }
}
