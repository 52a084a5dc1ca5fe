/*
 * Finds the launch page of an extracted SCORM package by scanning its imsmanifest.xml as text,
 * then loads that local file in a WebView with JavaScript and file access turned on.
 */
package core.schoox.players;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

/**
 * Plays a downloaded SCORM package from its extracted folder ("fileUrl") in a WebView: the launch
 * page its imsmanifest.xml names, else index.html.
 */
public class Player_ScormOffline extends SchooxActivity {
  protected WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    setToolbarTitle(extras.getString("nolecture"));
    File folder = new File(extras.getString("fileUrl"));
    String launch = "index.html";
    try {
      String manifest = new String(Files.readAllBytes(new File(folder, "imsmanifest.xml").toPath()), StandardCharsets.UTF_8);
      // Captures the href of the first <resource> element that has one. For example, <resource
      // identifier="r1" href="shared/launch.html"> gives "shared/launch.html". Later resources are
      // ignored.
      Matcher matcher = Pattern.compile("<resource\\b[^>]*\\bhref=\"([^\"]+)\"").matcher(manifest);
      if (matcher.find()) launch = matcher.group(1);
    } catch (Exception e) {
      // A missing or unreadable manifest is only logged, and launch stays "index.html".
      AppUtils.logException(e);
    }
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setAllowFileAccess(true);
    webView.setWebViewClient(new WebViewClient());
    setContentView(webView);
    // The launch path is resolved against the folder and turned into a file: URI, e.g. folder
    // /data/pkg with launch a/b.html loads file:/data/pkg/a/b.html.
    webView.loadUrl(new File(folder, launch).toURI().toString());
  }
}
