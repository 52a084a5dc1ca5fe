/*
 * Shows the lectures passed to newInstance as a list of titles in an alert dialog and hands the
 * tapped one to the host activity.
 */
package core.schoox.course_card;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.lecture.CourseDetails;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseDialogFragment;

/** The course's downloadable document lectures; each one picked goes to the host to download. */
public class LectureSelectionDialog extends BaseDialogFragment {

  public interface SelectionListener {
    void onFileDownload(CourseDetails lecture);
  }

  public static LectureSelectionDialog newInstance(ArrayList<CourseDetails> lectures) {
    LectureSelectionDialog dialog = new LectureSelectionDialog();
    Bundle args = new Bundle();
    args.putSerializable("lectures", lectures);
    dialog.setArguments(args);
    return dialog;
  }

  @NonNull
  @Override
  @SuppressWarnings({"unchecked", "deprecation"})
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ArrayList<CourseDetails> lectures = (ArrayList<CourseDetails>) requireArguments().getSerializable("lectures");
    // The titles array keeps the list's order, so the tapped index which selects the matching
    // lecture.
    String[] titles = new String[lectures.size()];
    for (int i = 0; i < titles.length; i++) titles[i] = lectures.get(i).getTitle();
    // The host activity must implement SelectionListener, since the cast happens on each tap;
    // Cancel only closes the dialog.
    return new AlertDialog.Builder(requireContext())
        .setTitle(AppUtils.translate("Download Document Lectures"))
        .setItems(titles, (d, which) -> ((SelectionListener) requireActivity()).onFileDownload(lectures.get(which)))
        .setNegativeButton(AppUtils.translate("Cancel"), null)
        .create();
  }
}
