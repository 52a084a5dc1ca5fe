/*
 * Maps an action's icon-type string to one of the platform's built-in drawables.
 */
package core.schoox.utils;

import java.util.Locale;

/** Icons for action rows. */
public final class IconUtils {
  private IconUtils() {
  }

  /** The drawable for an action's icon type ("edit", "delete", "share", "download", …). */
  public static int getIconResource(String iconType) {
    // Lower-casing with a fixed locale makes "EDIT" match "edit" whatever the device language.
    // null is mapped to an empty type so the switch reaches default instead of throwing.
    String type = iconType == null ? "" : iconType.toLowerCase(Locale.US);
    switch (type) {
      case "edit":
        return android.R.drawable.ic_menu_edit;
      case "delete":
        return android.R.drawable.ic_menu_delete;
      case "share":
        return android.R.drawable.ic_menu_share;
      case "download":
        return android.R.drawable.stat_sys_download_done;
      case "add":
        return android.R.drawable.ic_menu_add;
      case "upload":
        return android.R.drawable.ic_menu_upload;
      case "view":
        return android.R.drawable.ic_menu_view;
      default:
        // Any unknown type gets the info icon.
        return android.R.drawable.ic_menu_info_details;
    }
  }
}
