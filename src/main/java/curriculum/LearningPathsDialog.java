/*
 * A dialog listing the titles from the CurriculumRef list passed to newInstance. Tapping a title
 * sends that entry to the hosting activity, which must implement Listener. The list travels in the
 * arguments Bundle under "paths", so it survives recreation.
 */
package curriculum;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.CurriculumRef;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseDialogFragment;

/** The learning paths a course belongs to; the one picked goes to the host's Listener. */
public class LearningPathsDialog extends BaseDialogFragment {

  public interface Listener {
    void onCurriculumSelected(CurriculumRef curriculum);
  }

  public static LearningPathsDialog newInstance(ArrayList<CurriculumRef> paths) {
    LearningPathsDialog dialog = new LearningPathsDialog();
    Bundle args = new Bundle();
    args.putSerializable("paths", paths);
    dialog.setArguments(args);
    return dialog;
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "deprecation"})
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ArrayList<CurriculumRef> paths = (ArrayList<CurriculumRef>) requireArguments().getSerializable("paths");
    String[] titles = new String[paths.size()];
    // titles[i] matches paths.get(i), so the tapped index maps straight back to its CurriculumRef.
    for (int i = 0; i < titles.length; i++) titles[i] = paths.get(i).getTitle();
    return new AlertDialog.Builder(requireContext())
        .setTitle(AppUtils.translate("Learning Paths"))
        .setItems(titles, (d, which) -> ((Listener) requireActivity()).onCurriculumSelected(paths.get(which)))
        .create();
  }
}
