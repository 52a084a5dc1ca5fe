/*
 * Reuses RoundedImageView's outline clipping and returns a negative radius, so the outline becomes
 * an oval that fills the view's bounds.
 */
package core.schoox.utils;

import android.content.Context;
import android.util.AttributeSet;

/** An ImageView clipped to a circle. */
public class CircleImageView extends RoundedImageView {

  public CircleImageView(Context context) {
    super(context);
  }

  public CircleImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected float getCornerRadiusDp() {
    // This is read once in RoundedImageView's constructor; any negative number selects the oval.
    return -1f;
  }
}
