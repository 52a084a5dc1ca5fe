/*
 * Resolves image paths that may be relative against AppUtils.baseUrl and hands them to one Picasso
 * instance shared by every ImageLoader.
 */
package core.schoox.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** Loads images from URLs into views (through Picasso). */
public class ImageLoader {
  private static Picasso picasso;

  private final Context context;

  public ImageLoader(Context context) {
    // The application context keeps the shared Picasso from holding on to an activity.
    this.context = context.getApplicationContext();
  }

  /** Shows the image at url (relative URLs are taken from the server) in view; nothing for no url. */
  public void load(String url, ImageView view) {
    if (url == null || url.trim().isEmpty()) {
      return;
    }
    // "/img/a.png" loses its leading slash and is appended to baseUrl; anything containing "://"
    // is used as is.
    String full = url.contains("://") ? url : AppUtils.baseUrl + (url.startsWith("/") ? url.substring(1) : url);
    picasso().load(full).into(view);
  }

  private synchronized Picasso picasso() {
    if (picasso == null) {
      picasso = new Picasso.Builder(context).build();
    }
    return picasso;
  }
}
