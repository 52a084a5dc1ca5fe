/*
 * Base for screens that open dialogs as their own children and stack further screens over the
 * activity's content with themselves as target, so those dialogs and screens can find them to
 * report back.
 */
package core.schoox.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Base of the app's screen fragments. */
public class BaseFragment extends Fragment {

  /**
   * Shows dialog as a child of this fragment, so a dialog that reports to its parent fragment
   * (SchooxAlertDialogFragment, CertificatesDialog) finds this one.
   */
  public void showDialog(DialogFragment dialog) {
    FragmentManager manager = getChildFragmentManager();
    // Showing commits a fragment transaction, which throws once state is saved, so the dialog is
    // dropped instead.
    if (manager.isStateSaved()) {
      return;
    }
    String tag = dialog instanceof SchooxAlertDialogFragment
        ? ((SchooxAlertDialogFragment) dialog).getRequestTag() : dialog.getClass().getSimpleName();
    dialog.show(manager, tag);
  }

  /**
   * Shows fragment over this screen (back returns here), with this one as its target fragment so
   * that a screen that reports back (filters.FilterFragment) finds it.
   */
  @SuppressWarnings("deprecation")
  public void showFragment(Fragment fragment) {
    fragment.setTargetFragment(this, 0);
    // Using add rather than replace keeps this screen underneath, and the back-stack entry lets
    // back pop the new one.
    getParentFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
  }
}
