/*
 * Binds the two menu resource ids to code-side names; courseCard stands for course_card.
 */
package app;

import melroren.schoox.R;

/** The app's menu resources under the names the code uses (one constant per resource, alphabetical). */
public final class MenuIds {
  public static final int courseCard = R.menu.course_card;
  public static final int menu_steps = R.menu.menu_steps;

  private MenuIds() {
  }
}
