/*
 * Keeps a static handle to the running Application and lazily caches the signed-in Session,
 * writing every change through to SessionStore. Other classes reach it through getInstance or
 * getContext, which return null until onCreate has run.
 */
package core.schoox.utils;

import android.app.Application;
import android.content.Context;

/** The app's Application: reachable from anywhere, and holder of the signed-in Session. */
public class Application_Schoox extends Application {
  private static Application_Schoox instance;

  private Session session;
  private boolean refreshHome;

  @Override
  public void onCreate() {
    super.onCreate();
    // Set here rather than in a constructor, so static lookups made before onCreate see null.
    instance = this;
  }

  public static Application_Schoox getInstance() {
    return instance;
  }

  public static Context getContext() {
    return instance;
  }

  /** The signed-in user, read from SessionStore on first use; null when nobody is signed in. */
  public synchronized Session getSession() {
    // A null result from load is not cached, so each call reads the store again until someone
    // signs in.
    if (session == null) {
      session = new SessionStore(this).load();
    }
    return session;
  }

  /** Stores the session after a successful login (null signs out); it is persisted at once. */
  public synchronized void setSession(Session session) {
    this.session = session;
    SessionStore store = new SessionStore(this);
    if (session == null) {
      store.clear();
    } else {
      store.save(session);
    }
  }

  /** Asks the home screen to reload its lists the next time it is shown. */
  public void setRefreshHome(boolean refreshHome) {
    this.refreshHome = refreshHome;
  }

  public boolean isRefreshHome() {
    return refreshHome;
  }
}
