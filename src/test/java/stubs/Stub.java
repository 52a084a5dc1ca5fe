package stubs;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.schoox.utils.AppUtils;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the replacement server, started once and reset before each test, and a wait for replies. */
public final class Stub {
  private static StubServer server;

  private Stub() {
  }

  /** Starts the server (once), resets its academy from the data file and points the app at it. */
  public static synchronized StubServer start() throws Exception {
    if (server == null) {
      server = StubServer.start(0);
      System.setProperty("schoox.baseUrl", server.baseUrl());
    }
    server.reset();
    AppUtils.baseUrl = System.getProperty("schoox.baseUrl");
    // each test has a new Application: forget the receivers earlier tests' screens registered
    Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
    broadcasts.setAccessible(true);
    broadcasts.set(null, null);
    return server;
  }

  /** Runs the main looper until the condition holds (background requests finish on their own threads). */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The body that a plain GET of the address gets (no session, as players and downloads send none); it must answer 200. */
  public static String fetch(String address) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    if (connection.getResponseCode() != 200) throw new AssertionError(address + " answers " + connection.getResponseCode());
    return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }
}
