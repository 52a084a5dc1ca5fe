/*
 * Sets the activity title from the title extra, then fills the screen with a JavaScript-enabled
 * WebView loading the url extra.
 */
package core.schoox.login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The academy's single sign-on page (extras url, title) in a WebView. */
public class Activity_SamlLogin extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(getIntent().getStringExtra("title"));
    WebView webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    // The plain WebViewClient keeps the sign-on redirects inside this WebView.
    webView.setWebViewClient(new WebViewClient());
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra("url"));
  }
}
