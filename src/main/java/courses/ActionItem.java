/*
 * An immutable pair of display text and icon type string for one action row.
 */
package courses;

/** One action row: its title and the type of its icon (see IconUtils). */
public class ActionItem {
  public final String title;
  public final String iconType;

  public ActionItem(String title, String iconType) {
    this.title = title;
    this.iconType = iconType;
  }
}
