/*
 * Persists failed requests as a JSON array of {url, post} objects in SharedPreferences and retries
 * them on one scheduled background thread. enqueue adds an entry and schedules a run, retryAll
 * resends a snapshot, and remove drops the entries that got a 2xx reply. Every read and write of
 * the stored array holds the RetryQueue.class monitor.
 */
package core.schoox.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Requests that failed and must reach the server later (e.g. progress syncs). They are kept in
 * the "schooxRetry" preferences, so they survive a restart, and are sent again in the background
 * a while after each enqueue; the ones the server accepts leave the queue.
 */
public final class RetryQueue {
  private static final String PREFS = "schooxRetry";
  private static final String KEY = "pending";
  private static final long RETRY_DELAY_SECONDS = 30;
  /**
   * A single daemon thread runs the retries one at a time and never keeps the process alive.
   */
  private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "RetryQueue");
    thread.setDaemon(true);
    return thread;
  });

  private RetryQueue() {
  }

  /** Queues url to be sent again (as a POST when post is true, else as a GET). */
  public static void enqueue(String url, boolean post) {
    Context context = Application_Schoox.getContext();
    // Before Application.onCreate there is no context, so the request is dropped.
    if (url == null || context == null) {
      return;
    }
    synchronized (RetryQueue.class) {
      JSONArray pending = read(context);
      for (int i = 0; i < pending.length(); i++) {
        JSONObject item = pending.optJSONObject(i);
        if (item != null && url.equals(item.optString("url")) && post == item.optBoolean("post")) {
          // A duplicate of a queued url and method is ignored and schedules no new retry.
          return;
        }
      }
      try {
        pending.put(new JSONObject().put("url", url).put("post", post));
      } catch (JSONException e) {
        AppUtils.logException(e);
        return;
      }
      write(context, pending);
    }
    // Each enqueue schedules its own run 30 seconds later. Nothing else reschedules, so entries
    // that fail again wait for the next enqueue.
    EXECUTOR.schedule(RetryQueue::retryAll, RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
  }

  private static void retryAll() {
    Context context = Application_Schoox.getContext();
    if (context == null) {
      return;
    }
    JSONArray pending;
    synchronized (RetryQueue.class) {
      pending = read(context);
    }
    for (int i = 0; i < pending.length(); i++) {
      JSONObject item = pending.optJSONObject(i);
      if (item == null) {
        continue;
      }
      String url = item.optString("url");
      boolean post = item.optBoolean("post");
      String reply = post
          ? NetworkClient.INSTANCE.doPostRequest(url, 1, new HashMap(), null, true)
          : NetworkClient.INSTANCE.doGetRequest(url, true);
      if (reply != null) {
        remove(context, url, post);
      }
    }
  }

  /**
   * static synchronized takes the same RetryQueue.class monitor as enqueue's block. Every matching
   * entry is removed, not just the first.
   */
  private static synchronized void remove(Context context, String url, boolean post) {
    JSONArray pending = read(context);
    JSONArray kept = new JSONArray();
    for (int i = 0; i < pending.length(); i++) {
      JSONObject item = pending.optJSONObject(i);
      if (item != null && !(url.equals(item.optString("url")) && post == item.optBoolean("post"))) {
        kept.put(item);
      }
    }
    write(context, kept);
  }

  private static JSONArray read(Context context) {
    String json = prefs(context).getString(KEY, "[]");
    try {
      return new JSONArray(json);
    } catch (JSONException e) {
      // Corrupt stored text is treated as an empty queue.
      return new JSONArray();
    }
  }

  private static void write(Context context, JSONArray pending) {
    // apply writes to disk later, but the next read already sees the new value.
    prefs(context).edit().putString(KEY, pending.toString()).apply();
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }
}
