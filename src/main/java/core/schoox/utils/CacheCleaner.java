/*
 * Empties the cache directory and the files/objects directory but keeps both directories
 * themselves.
 */
package core.schoox.utils;

import android.content.Context;

import java.io.File;

/** Wipes the app's cached data: the cache folder and the objects AppUtils.writeObject stored. */
public class CacheCleaner {
  private final Context context;

  public CacheCleaner(Context context) {
    this.context = context;
  }

  public void clear() {
    deleteContents(context.getCacheDir());
    deleteContents(new File(context.getFilesDir(), "objects"));
  }

  private static void deleteContents(File dir) {
    File[] files = dir == null ? null : dir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        // Contents go first because a directory must be empty before File.delete can remove it.
        deleteContents(file);
      }
      if (!file.delete()) {
        // A failed delete is logged and the sweep carries on.
        AppUtils.log("could not delete " + file);
      }
    }
  }
}
