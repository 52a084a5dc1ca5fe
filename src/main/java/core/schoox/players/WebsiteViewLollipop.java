/*
 * Loads the "url" extra into a full-screen WebView with JavaScript enabled. When the screen is
 * closed for good and was opened for a lecture, it starts the end-of-step sync for that lecture.
 */
package core.schoox.players;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.lecture.EndStepSyncTask;
import core.schoox.utils.SchooxActivity;

/**
 * Shows a lecture (web page, image, document, embedded player) or supplemental material: loads
 * "url" in a WebView, titled "nolecture". Leaving a lecture ends its attempt on the server.
 */
public class WebsiteViewLollipop extends SchooxActivity {
  protected WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    setToolbarTitle(extras.getString("nolecture"));
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    // The plain WebViewClient keeps link navigation inside this view instead of handing it to a
    // browser app.
    webView.setWebViewClient(new WebViewClient());
    setContentView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    webView.loadUrl(extras.getString("url"));
  }

  @Override
  protected void onDestroy() {
    Bundle extras = getIntent().getExtras();
    // isFinishing tells a real close from a recreation such as rotation, so the attempt ends once.
    // A screen opened without lecture_id never ends a step. The course is read from "course_id",
    // not the "courseid" key Player uses.
    if (isFinishing() && extras.containsKey("lecture_id")) {
      new EndStepSyncTask(getApplicationContext(), extras.getInt("course_id"), extras.getInt("lecture_id")).execute();
    }
    super.onDestroy();
  }
}
