/*
 * A plain mutable holder of a user id and an academy id; both stay 0 until set, and nothing here
 * checks them.
 */
package core.schoox.profile;

/** The signed-in user as a screen acts for them: who they are and in which academy. */
public class Profile {
  private long userId;
  private int academyId;

  public long getUserId() {
    return userId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public int getAcademyId() {
    return academyId;
  }

  public void setAcademyId(int academyId) {
    this.academyId = academyId;
  }
}
