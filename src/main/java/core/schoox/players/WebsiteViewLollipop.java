package core.schoox.players;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import core.schoox.utils.SchooxActivity;

/**
 * Shows a lecture (web page, image, document, embedded player) or supplemental material: loads
 * "url" in a WebView, titled "nolecture".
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
    webView.setWebViewClient(new WebViewClient());
    setContentView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    webView.loadUrl(extras.getString("url"));
  }
}
