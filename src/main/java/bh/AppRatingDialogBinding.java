/*
 * Looks up the rating dialog's buttons once and keeps them as public fields. inflate builds the
 * layout without a parent, and bind wraps a view that is already inflated.
 */
package bh;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.LayoutIds;
import app.ViewIds;

/** The views of the rating dialog's layout (app_rating_dialog). */
public class AppRatingDialogBinding {
  private final View root;
  public final TextView lowButton;
  public final TextView highButton;
  public final View cancelButton;
  public final View submitButton;

  private AppRatingDialogBinding(View root) {
    this.root = root;
    lowButton = root.findViewById(ViewIds.low_button);
    highButton = root.findViewById(ViewIds.high_button);
    cancelButton = root.findViewById(ViewIds.cancel_button);
    submitButton = root.findViewById(ViewIds.submit_button);
  }

  public static AppRatingDialogBinding inflate(LayoutInflater inflater) {
    // A null parent with attachToRoot false returns the inflated root itself, unattached, so the
    // caller must put it into a dialog or a parent.
    return bind(inflater.inflate(LayoutIds.app_rating_dialog, null, false));
  }

  public static AppRatingDialogBinding bind(View root) {
    return new AppRatingDialogBinding(root);
  }

  public View getRoot() {
    return root;
  }
}
