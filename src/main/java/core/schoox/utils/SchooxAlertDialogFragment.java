/*
 * An alert dialog whose whole configuration lives in its arguments Bundle. AlertDialogBuilder
 * fills the Bundle and onCreateDialog reads it back, so the same dialog can be rebuilt after the
 * fragment is recreated. onCreateDialog builds one of two forms: a row with a spinner and the
 * message, or a standard message with a positive button and an optional negative one. Button
 * presses and cancels go through answer. answer reports at most once per instance, to a
 * ConfirmDialogListener looked up at report time, with the payload or request code as data.
 */
package core.schoox.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * The app's alert: a title, a message and up to two buttons, or a message with a spinner. Made
 * with AlertDialogBuilder. A button press (or cancelling, as "no") goes to onDialogResult of the
 * ConfirmDialogListener that shows it: the parent fragment if it is one, else the activity.
 */
public class SchooxAlertDialogFragment extends DialogFragment {
  private static final String ARG_TAG = "tag";
  private static final String ARG_TITLE = "title";
  private static final String ARG_MESSAGE = "message";
  private static final String ARG_POSITIVE = "positive";
  private static final String ARG_NEGATIVE = "negative";
  private static final String ARG_REQUEST_CODE = "requestCode";
  private static final String ARG_PAYLOAD = "payload";
  private static final String ARG_PROGRESS = "progress";

  /**
   * Set on the first answer, so that a button press followed by the cancel callback, or a repeated
   * press, reports only once.
   */
  private boolean answered;

  public interface ConfirmDialogListener {
    /** tag is the builder's tag; data is the builder's payload, or else its request code. */
    void onDialogResult(String tag, boolean positive, Serializable data);
  }

  /** The tag given to the builder; SchooxActivity and BaseFragment show the dialog under it. */
  public String getRequestTag() {
    return getArguments() == null ? null : getArguments().getString(ARG_TAG);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // A fragment made without the builder has no arguments. The empty Bundle then makes every
    // lookup below return null or false, which gives a plain dialog with an "OK" button.
    Bundle args = getArguments() == null ? new Bundle() : getArguments();
    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
    if (args.getString(ARG_TITLE) != null) {
      builder.setTitle(args.getString(ARG_TITLE));
    }
    // The progress form gets no buttons, so only a cancel or code dismissing it can close it.
    if (args.getBoolean(ARG_PROGRESS)) {
      LinearLayout row = new LinearLayout(requireContext());
      // The row gets 16dp of padding on every side, and the message sits a further 16dp from the
      // spinner.
      int padding = AppUtils.dp(16);
      row.setPadding(padding, padding, padding, padding);
      row.addView(new ProgressBar(requireContext()));
      TextView message = new TextView(requireContext());
      message.setPadding(padding, 0, 0, 0);
      message.setText(args.getString(ARG_MESSAGE));
      row.addView(message);
      builder.setView(row);
    } else {
      builder.setMessage(args.getString(ARG_MESSAGE));
      String positive = args.getString(ARG_POSITIVE);
      // The non-progress form always has a positive button, so the dialog can always be answered.
      builder.setPositiveButton(positive != null ? positive : AppUtils.translate("OK"),
          (dialog, which) -> answer(true));
      if (args.getString(ARG_NEGATIVE) != null) {
        builder.setNegativeButton(args.getString(ARG_NEGATIVE), (dialog, which) -> answer(false));
      }
    }
    return builder.create();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    Bundle args = getArguments();
    // Cancelling a progress dialog is not a "no", so it reports nothing. A plain cancel counts as
    // a negative answer.
    if (args != null && !args.getBoolean(ARG_PROGRESS)) {
      answer(false);
    }
  }

  private void answer(boolean positive) {
    if (answered) {
      return;
    }
    answered = true;
    // The parent fragment is checked before the activity, so a dialog shown from a fragment
    // answers that fragment even when the activity is also a listener. With neither, the answer is
    // dropped, but answered stays true.
    Fragment parent = getParentFragment();
    ConfirmDialogListener listener = null;
    if (parent instanceof ConfirmDialogListener) {
      listener = (ConfirmDialogListener) parent;
    } else if (getActivity() instanceof ConfirmDialogListener) {
      listener = (ConfirmDialogListener) getActivity();
    }
    if (listener == null) {
      return;
    }
    Bundle args = getArguments() == null ? new Bundle() : getArguments();
    Serializable data = args.getSerializable(ARG_PAYLOAD);
    // A payload wins over the request code. For example, setRequestCode(3) with no payload gives
    // data Integer 3, and with neither set, data is null.
    if (data == null && args.containsKey(ARG_REQUEST_CODE)) {
      data = args.getInt(ARG_REQUEST_CODE);
    }
    // When the builder set no tag, this falls back to the fragment's own tag, the one passed to
    // show.
    String tag = getRequestTag() != null ? getRequestTag() : getTag();
    listener.onDialogResult(tag, positive, data);
  }

  public static class AlertDialogBuilder {
    private final Bundle args = new Bundle();

    public AlertDialogBuilder setTag(String tag) {
      args.putString(ARG_TAG, tag);
      return this;
    }

    public AlertDialogBuilder setTitle(String title) {
      args.putString(ARG_TITLE, title);
      return this;
    }

    public AlertDialogBuilder setMessage(String message) {
      args.putString(ARG_MESSAGE, message);
      return this;
    }

    /** The confirming button's text (default "OK"). */
    public AlertDialogBuilder setPositiveText(String text) {
      args.putString(ARG_POSITIVE, text);
      return this;
    }

    /** The declining button's text; without it there is no such button. */
    public AlertDialogBuilder setNegativeText(String text) {
      args.putString(ARG_NEGATIVE, text);
      return this;
    }

    /** A number passed back with the answer when there is no payload. */
    public AlertDialogBuilder setRequestCode(int requestCode) {
      args.putInt(ARG_REQUEST_CODE, requestCode);
      return this;
    }

    /** An object passed back with the answer. */
    public AlertDialogBuilder setPayload(Serializable payload) {
      args.putSerializable(ARG_PAYLOAD, payload);
      return this;
    }

    /** Shows a spinner beside the message instead of buttons. */
    public AlertDialogBuilder setShowProgress(boolean showProgress) {
      args.putBoolean(ARG_PROGRESS, showProgress);
      return this;
    }

    public SchooxAlertDialogFragment build() {
      SchooxAlertDialogFragment dialog = new SchooxAlertDialogFragment();
      // The Bundle is copied, so builder calls made after build do not change a dialog already
      // made.
      dialog.setArguments(new Bundle(args));
      return dialog;
    }
  }
}
