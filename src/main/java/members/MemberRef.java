/*
 * An immutable, serializable holder of one member's numeric id, set once in the constructor.
 */
package members;

import java.io.Serializable;

/** A member an announcement is sent to. */
public class MemberRef implements Serializable {
  private final long id;

  public MemberRef(long id) {
    this.id = id;
  }

  public long getId() {
    return id;
  }
}
