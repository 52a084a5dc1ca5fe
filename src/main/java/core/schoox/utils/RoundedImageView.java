/*
 * Clips an ImageView to a rounded-rectangle or oval outline, computed from the view's current
 * size, with the radius chosen by getCornerRadiusDp.
 */
package core.schoox.utils;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/** An ImageView whose picture is clipped to rounded corners (8dp). */
public class RoundedImageView extends ImageView {

  public RoundedImageView(Context context) {
    this(context, null);
  }

  public RoundedImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The radius is computed once here, during construction. A subclass override therefore runs
    // before the subclass's own fields are set and must not rely on them. Example: 8dp at density
    // 2.0 gives 16px.
    final float radius = getCornerRadiusDp() * getResources().getDisplayMetrics().density;
    setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        if (radius < 0) {
          outline.setOval(0, 0, view.getWidth(), view.getHeight());
        } else {
          outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
      }
    });
    // Without this, the outline would shape only shadows, not the drawn picture.
    setClipToOutline(true);
  }

  /** The corner radius in dp; a negative value clips to a circle. */
  protected float getCornerRadiusDp() {
    return 8f;
  }
}
