/*
 * Static helpers shared by the screens. They cover text, logging and events, dialogs and toasts,
 * colours and icons, downloads and viewers, a serialized-object store in the app's files, session
 * lookups and device checks. Several helpers fetch the application context from Application_Schoox
 * themselves and return null or false while it is not yet available. Session lookups prefer the
 * live session held by the Application_Schoox instance and fall back to reading SessionStore.
 * initialize() must run before typeface and preferences are read, or both stay null.
 */
package core.schoox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import config.LoginConfig;

/** App-wide helpers: settings, text, logging, messages, files, the stored session and the device. */
public final class AppUtils {
  private static final String TAG = "Melroren";
  private static final int THEME_COLOR = 0xFF2E7D32;
  /**
   * isDeviceRooted checks these paths in order; one existing path is enough.
   */
  private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
      "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
      "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
  /**
   * Entries that resolveDocument accepts, compared whole after lowercasing: "PDF" matches but
   * "pdfx" does not.
   */
  private static final String[] DOCUMENT_TYPES = {"pdf", "doc", "docx", "ppt", "pptx", "pps", "ppsx",
      "xls", "xlsx", "txt", "rtf", "odt", "document"};

  /** The server root; it ends with "/" and callers append paths such as "mobile/curriculum.php". */
  public static String baseUrl = System.getProperty("schoox.baseUrl", "https://app.lms.example/");

  /** The app's text font, set by initialize() (null, before that, means the platform default). */
  public static Typeface typeface;

  /** The app's "schooxAuth" preferences, set by initialize(). */
  public static SharedPreferences preferences;

  /** Makes the next start from a stored login go through a full login again. */
  public static boolean forceRelogin;

  /** Set once the login screen has been shown. */
  public static boolean loginScreenShown;

  /**
   * No instances are made; every member is static.
   */
  private AppUtils() {
  }

  /** One-time set-up at start: the font and the app's preferences. */
  public static void initialize() {
    // The font is set even when the context is missing, so typeface is non-null after any call.
    typeface = Typeface.DEFAULT;
    Context context = Application_Schoox.getContext();
    // Before the Application context exists, preferences stays null; a later call to initialize
    // fills it in.
    if (context != null) {
      preferences = context.getSharedPreferences(SessionStore.PREFS, Context.MODE_PRIVATE);
    }
  }

  // Text

  /** The UI text for key. There is no translation table, so this is the key itself. */
  public static String translate(String key) {
    return key;
  }

  /** s, or null when s is null or empty. */
  public static String nullIfEmpty(String s) {
    return s == null || s.isEmpty() ? null : s;
  }

  /** The error text a reply or description carries, or null when it carries none (null or blank). */
  public static String getErrorMessage(String message) {
    // Returns the trimmed text, e.g. "  Not found \n" becomes "Not found", while "   " gives null.
    return message == null || message.trim().isEmpty() ? null : message.trim();
  }

  /** Shows text (null as empty) in the app font. */
  public static void setText(TextView view, String text) {
    // Before initialize() the static typeface is null, and the view keeps its default font.
    view.setTypeface(typeface);
    view.setText(text == null ? "" : text);
  }

  /** Shows HTML text with working links. */
  public static void setHtml(TextView view, String html) {
    // FROM_HTML_MODE_LEGACY separates block elements with blank lines. The movement method is what
    // makes taps on <a> spans open their links.
    view.setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
    view.setMovementMethod(LinkMovementMethod.getInstance());
  }

  // Logging and analytics

  public static void log(String message) {
    // String.valueOf turns a null message into "null", so Log is never given null.
    Log.d(TAG, String.valueOf(message));
  }

  public static void logError(String message) {
    Log.e(TAG, String.valueOf(message));
  }

  public static void logException(Throwable e) {
    // Logs the exception's toString together with its stack trace.
    Log.e(TAG, String.valueOf(e), e);
  }

  /** Records a user action under category, action and label. */
  public static void trackEvent(Context context, String category, String action, String label) {
    Bundle params = new Bundle();
    params.putString("category", category);
    params.putString("action", action);
    params.putString("label", label);
    // The category doubles as the event name, and all three values also go in as parameters. For
    // example, ("course", "open", "42") logs "course" followed by category=course, action=open and
    // label=42 in the bundle's key order.
    AnalyticsTracker.logEvent(category, params);
  }

  // Messages

  /** Shows message in a dialog with an OK button. */
  public static void showMessage(final Activity activity, final String message) {
    // A finishing activity can no longer show a dialog. The check runs here and again on the UI
    // thread, because the activity may start finishing while the runnable waits.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (activity.isFinishing()) {
          return;
        }
        new AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(translate("OK"), null)
            .show();
      }
    });
  }

  /** Tells the user that a request failed. */
  public static void showGenericError(Activity activity) {
    showMessage(activity, translate("Something went wrong. Please try again later"));
  }

  /**
   * A null context is ignored. An Activity posts the toast to its UI thread, so worker-thread
   * callers are covered. Any other context shows it on the calling thread, which then needs a
   * Looper.
   */
  public static void showToast(final Context context, final String message) {
    if (context == null) {
      return;
    }
    if (context instanceof Activity) {
      ((Activity) context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
      });
    } else {
      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
  }

  // Colours, drawables and sizes

  /** The academy's theme colour. */
  public static int getThemeColor() {
    return THEME_COLOR;
  }

  /** Text colour on a header filled with the theme colour. */
  public static int getHeaderTextColor() {
    return Color.WHITE;
  }

  /** A close ("X") icon in the header text colour. */
  public static Drawable getCloseDrawable() {
    // Returns null before the Application context exists.
    Context context = Application_Schoox.getContext();
    if (context == null) {
      return null;
    }
    return tintDrawable(context, android.R.drawable.ic_menu_close_clear_cancel, getHeaderTextColor());
  }

  /** A copy of the drawable resource tinted with color, or null when it does not exist. */
  public static Drawable tintDrawable(Context context, int drawableRes, int color) {
    Drawable drawable;
    try {
      // getDrawable throws NotFoundException for an unknown id; both that and a null result end as
      // null.
      drawable = ContextCompat.getDrawable(context, drawableRes);
    } catch (Resources.NotFoundException e) {
      logException(e);
      return null;
    }
    if (drawable == null) {
      return null;
    }
    // mutate gives this drawable its own state, so the tint does not carry over to other uses of
    // the same resource.
    drawable = drawable.mutate();
    drawable.setTint(color);
    return drawable;
  }

  /** Colours a view: an image is tinted, a text gets the colour, anything else its background. */
  public static void applyThemeColor(View view, int color) {
    if (view == null) {
      return;
    }
    // Order matters: TextView includes subclasses such as Button, so a Button gets a text colour
    // rather than a background tint.
    if (view instanceof ImageView) {
      ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
    } else if (view instanceof TextView) {
      ((TextView) view).setTextColor(color);
    } else {
      view.setBackgroundTintList(ColorStateList.valueOf(color));
    }
  }

  /** dp in pixels. */
  public static int dp(int dp) {
    // Uses the system display metrics, so no context is needed; e.g. 16 dp at density 2.0 gives 32
    // px, rounded to the nearest pixel.
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        Resources.getSystem().getDisplayMetrics()));
  }

  /** The screen size class: 1 small, 2 normal, 3 large, 4 xlarge (Configuration.SCREENLAYOUT_SIZE_*). */
  public static int getLayoutType(Context context) {
    // Masking keeps only the size bits of screenLayout, and 0 (undefined) is also possible.
    return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
  }

  /** The icon for a lecture of the given type (video, audio, document, website, scorm…). */
  public static int getLectureIcon(String type) {
    // Checks run in this order, so the first match wins, and null or unknown types get the info
    // icon. Example: "Lecture.PDF" lowercases to "lecture.pdf", matches neither video nor audio,
    // and resolveDocument finds "pdf", giving the agenda icon.
    String t = type == null ? "" : type.toLowerCase(Locale.US);
    if (t.contains("video") || t.equals("mp4") || t.equals("youtube") || t.equals("vimeo")
        || t.equals("limelight") || t.equals("brightcove")) {
      return android.R.drawable.ic_media_play;
    } else if (t.contains("audio") || t.equals("mp3")) {
      return android.R.drawable.ic_lock_silent_mode_off;
    } else if (resolveDocument(t) != null) {
      return android.R.drawable.ic_menu_agenda;
    } else if (t.contains("website") || t.contains("link")) {
      return android.R.drawable.ic_menu_view;
    } else if (t.contains("scorm")) {
      return android.R.drawable.ic_menu_manage;
    }
    return android.R.drawable.ic_menu_info_details;
  }

  // Files and links

  /** url made absolute: a URL without a scheme is taken as relative to baseUrl. */
  private static String resolveUrl(String url) {
    if (url == null) {
      return null;
    }
    // Only the presence of "://" marks a URL as absolute. A leading slash is dropped so it does
    // not double baseUrl's trailing one, e.g. "/mobile/x.php" becomes baseUrl plus "mobile/x.php".
    if (url.contains("://")) {
      return url;
    }
    return baseUrl + (url.startsWith("/") ? url.substring(1) : url);
  }

  /**
   * Downloads url with the system DownloadManager into the public Downloads folder as
   * fileName.extension. notify keeps the "download complete" notification.
   */
  public static void downloadFile(Context context, String url, String fileName, String extension, boolean notify) {
    if (url == null || url.isEmpty()) {
      logError("downloadFile: no url");
      return;
    }
    // The characters \ / : * ? " < > | become underscores, and a null or empty name becomes
    // "download"; e.g. "Week 1: Intro" becomes "Week 1_ Intro".
    String name = (fileName == null || fileName.isEmpty() ? "download" : fileName).replaceAll("[\\\\/:*?\"<>|]", "_");
    // The extension is added only when the name does not already end with it, compared
    // case-insensitively. For example, "notes.PDF" with "pdf" stays as it is, and "notes" becomes
    // "notes.pdf".
    if (extension != null && !extension.isEmpty() && !name.toLowerCase(Locale.US).endsWith("." + extension.toLowerCase(Locale.US))) {
      name = name + "." + extension;
    }
    try {
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(resolveUrl(url)));
      request.setTitle(name);
      request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
      // Without notify, the notification shows only while the download runs.
      request.setNotificationVisibility(notify
          ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
          : DownloadManager.Request.VISIBILITY_VISIBLE);
      // The session token, when there is one, is sent in the X-Session header; with no session the
      // request goes without it.
      Session session = currentSession(context);
      if (session != null && session.getToken() != null) {
        request.addRequestHeader("X-Session", session.getToken());
      }
      DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
      manager.enqueue(request);
    } catch (RuntimeException e) {
      // Catches the Request's IllegalArgumentException for a non-http(s) URI and the
      // IllegalStateException when the Downloads folder cannot be used.
      logException(e);
      showToast(context, translate("The download could not be started"));
    }
  }

  /**
   * Opens a file (a local path or a URL) in a viewer app. fileType is its extension (taken from
   * the name when null); chooser lets the user pick the app, under title.
   */
  public static void openFile(Context context, String urlOrPath, String title, String fileType, boolean chooser) {
    if (urlOrPath == null || urlOrPath.isEmpty()) {
      return;
    }
    // A string starting with "/" is taken as a local file; anything else is a URL, made absolute
    // by resolveUrl.
    Uri uri = urlOrPath.startsWith("/") ? Uri.fromFile(new File(urlOrPath)) : Uri.parse(resolveUrl(urlOrPath));
    // With no fileType, the extension comes from the string itself and is lowercased for the
    // lookup; e.g. "/files/Report.PDF" maps through "pdf" to application/pdf.
    String extension = fileType != null ? fileType : MimeTypeMap.getFileExtensionFromUrl(urlOrPath);
    String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // With no known MIME type the intent carries only the URI, and the system picks a viewer from
    // that alone.
    if (mime != null) {
      intent.setDataAndType(uri, mime);
    } else {
      intent.setData(uri);
    }
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    if (chooser) {
      intent = Intent.createChooser(intent, title);
    }
    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. It is added after
    // the chooser wrap so it lands on the intent actually started.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      showToast(context, translate("No app can open this file"));
    }
  }

  /** Opens link in the browser. */
  public static void openLink(Activity activity, String link) {
    // Anything parseLink rejects is ignored without a message.
    Uri uri = parseLink(link);
    if (uri == null) {
      return;
    }
    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException e) {
      showToast(activity, translate("No app can open this link"));
    }
  }

  /** link as a Uri when it is a web address (http or https with a host), else null. */
  public static Uri parseLink(String link) {
    if (link == null || link.trim().isEmpty()) {
      return null;
    }
    // After trimming, a link with no scheme, or one with a mailto or javascript scheme, gives
    // null, as does an http link with an empty host.
    Uri uri = Uri.parse(link.trim());
    String scheme = uri.getScheme();
    if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
        || uri.getHost() == null || uri.getHost().isEmpty()) {
      return null;
    }
    return uri;
  }

  /** The document type that a type name or file name denotes (e.g. "pdf"), or null if it is no document. */
  public static String resolveDocument(String typeOrName) {
    if (typeOrName == null) {
      return null;
    }
    // Only the part after the last dot counts: "Q3.Report.DOCX" becomes "docx", and a bare name
    // such as "Pdf" is matched whole as "pdf". The result is the table's own lowercase entry.
    String t = typeOrName.trim().toLowerCase(Locale.US);
    int dot = t.lastIndexOf('.');
    if (dot >= 0) {
      t = t.substring(dot + 1);
    }
    for (String type : DOCUMENT_TYPES) {
      if (t.equals(type)) {
        return type;
      }
    }
    return null;
  }

  /** Opens the user's mail app with a support request for the academy. */
  public static void openContactSupport(Activity activity, String academyName, String title, long academyId) {
    // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps and leaves the
    // recipient empty.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    String subject = title == null ? translate("Contact support") : title;
    if (academyName != null) {
      subject = subject + " - " + academyName;
    }
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    // The academy id goes into the body only when it is positive.
    if (academyId > 0) {
      intent.putExtra(Intent.EXTRA_TEXT, "Academy id: " + academyId + "\n\n");
    }
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      showToast(activity, translate("No mail app is available"));
    }
  }

  // Stored objects

  private static File objectFile(Context context, String key) {
    File dir = new File(context.getFilesDir(), "objects");
    // The "objects" folder is created on first use.
    if (!dir.exists()) {
      dir.mkdirs();
    }
    // Characters other than letters, digits, dot, underscore and hyphen become underscores; e.g.
    // "course:1" is stored as "course_1".
    return new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_"));
  }

  /** The object stored under key, or null when there is none (or key is null). */
  public static Object readObject(Context context, String key) {
    if (context == null || key == null) {
      return null;
    }
    File file = objectFile(context, key);
    if (!file.exists()) {
      return null;
    }
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      // The file's content is returned as a plain Object, so callers check its type. Any read,
      // class or runtime error is logged and gives null.
      return in.readObject();
    } catch (IOException | ClassNotFoundException | RuntimeException e) {
      logException(e);
      return null;
    }
  }

  /** Stores a Serializable object under key. */
  public static void writeObject(Context context, String key, Object value) {
    if (context == null || key == null) {
      return;
    }
    // FileOutputStream replaces an existing file, so a key holds the last value written. A value
    // that is not Serializable fails with NotSerializableException, an IOException, and is only
    // logged.
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objectFile(context, key)))) {
      out.writeObject(value);
    } catch (IOException | RuntimeException e) {
      logException(e);
    }
  }

  // Session

  private static Session currentSession(Context context) {
    // The live Application_Schoox instance wins. SessionStore is read only when there is no
    // instance and a context was given.
    Application_Schoox app = Application_Schoox.getInstance();
    if (app != null) {
      return app.getSession();
    }
    return context == null ? null : new SessionStore(context).load();
  }

  public static boolean isLoggedIn(Context context) {
    return currentSession(context) != null;
  }

  /** The signed-in user's id, 0 when nobody is signed in. */
  public static long getCurrentUserId() {
    // Passes a null context, so while no application instance exists this returns 0.
    Session session = currentSession(null);
    return session == null ? 0 : session.getUserId();
  }

  /** The signed-in user's role level, 0 when nobody is signed in. */
  public static int getUserLevel(Context context) {
    Session session = currentSession(context);
    return session == null ? 0 : session.getUserLevel();
  }

  /** Signs out: forgets the stored session. */
  public static void clearSession(Context context) {
    // Only one of the two runs: setSession(null) on the live instance, or SessionStore.clear when
    // there is no instance and a context was given.
    Application_Schoox app = Application_Schoox.getInstance();
    if (app != null) {
      app.setSession(null);
    } else if (context != null) {
      new SessionStore(context).clear();
    }
  }

  /** Records the login progress state (0 = not signed in yet, the login is about to run). */
  public static void setLoginState(Context context, int state) {
    // Opens the preferences from the given context rather than the static field, so it works
    // before initialize. apply updates memory at once and writes to disk in the background.
    context.getSharedPreferences(SessionStore.PREFS, Context.MODE_PRIVATE).edit().putInt("login_state", state).apply();
  }

  /** True when a quick-login credential file ("auth" in the app's files) is stored. */
  public static boolean hasAuthFile() {
    Context context = Application_Schoox.getContext();
    // Only checks that the file exists; its content is not read here.
    return context != null && new File(context.getFilesDir(), "auth").exists();
  }

  /** True when the user turned quick (biometric) login on. */
  public static boolean isQuickLoginEnabled() {
    Context context = Application_Schoox.getContext();
    // Reads false when the context is missing or the preference was never written.
    return context != null
        && context.getSharedPreferences(SessionStore.PREFS, Context.MODE_PRIVATE).getBoolean("quick_login", false);
  }

  /** The academy's login settings stored as JSON under "login_config", or null when none is stored. */
  public static LoginConfig getLoginConfig(Context context) {
    // Malformed JSON is logged and gives null, the same as when nothing is stored.
    String json = context.getSharedPreferences(SessionStore.PREFS, Context.MODE_PRIVATE).getString("login_config", null);
    if (json == null) {
      return null;
    }
    try {
      return new LoginConfig(new JSONObject(json));
    } catch (JSONException e) {
      logException(e);
      return null;
    }
  }

  // Device

  /** True on a rooted device: a build signed with test keys, or an su binary in a usual place. */
  public static boolean isDeviceRooted() {
    if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
      return true;
    }
    // Stops at the first path that exists.
    for (String path : SU_PATHS) {
      if (new File(path).exists()) {
        return true;
      }
    }
    return false;
  }

  /** True when the device has a connected network. */
  @SuppressWarnings("deprecation")
  public static boolean isOnline() {
    Context context = Application_Schoox.getContext();
    if (context == null) {
      return false;
    }
    // getActiveNetworkInfo is deprecated but still reports the default network; isConnected is
    // false for a network that is still connecting.
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static int getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }
}
