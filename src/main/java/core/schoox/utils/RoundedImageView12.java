/*
 * A subclass of RoundedImageView whose only change is the corner radius, returned as 12 from
 * getCornerRadiusDp. Its three constructors match the standard View constructors, so layouts can
 * inflate it.
 */
package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;

/** A RoundedImageView with 12dp corners. */
public class RoundedImageView12 extends RoundedImageView {

  public RoundedImageView12(Context context) {
    super(context);
  }

  public RoundedImageView12(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RoundedImageView12(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected float getCornerRadiusDp() {
    return 12f;
  }
}
