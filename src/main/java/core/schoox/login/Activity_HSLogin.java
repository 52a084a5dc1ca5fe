/*
 * Fills the screen with a WebView that has JavaScript turned on and loads the url extra.
 */
package core.schoox.login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The HotSchedules sign-in page (extra url: its authorize address) in a WebView. */
public class Activity_HSLogin extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    // A plain WebViewClient keeps link and redirect navigation inside this WebView instead of
    // handing it to another app.
    webView.setWebViewClient(new WebViewClient());
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra("url"));
  }
}
