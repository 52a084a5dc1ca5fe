/*
 * Asks the user to pick a low or high rating, then reports either the choice or "not now" to the
 * hosting activity. Back presses and outside taps are blocked, so the dialog closes only through
 * its cancel or submit button, and each one calls the listener before dismissing. The selection
 * lives in one field. Each tap on low or high updates it and redraws the top icons of both
 * buttons.
 */
package app.ui;

import app.DrawableIds;
import app.StyleIds;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import bh.AppRatingDialogBinding;

import core.schoox.utils.BaseDialogFragment;

public class AppRatingDialog extends BaseDialogFragment {

    public static String TAG = "b";

    private static final int SELECTION_LOW = 0;
    private static final int SELECTION_HIGH = 1;

    /**
     * Starts at high, so submitting without tapping either button reports a high rating.
     */
    private int selection = SELECTION_HIGH;

    private Listener listener;

    public static AppRatingDialog newInstance() {

        Bundle args = new Bundle();

        AppRatingDialog fragment = new AppRatingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        AppRatingDialogBinding binding = AppRatingDialogBinding.inflate(LayoutInflater.from(context));
        Dialog dialog = new AlertDialog.Builder(context, StyleIds.dialogTheme).setCancelable(false).setView(binding.getRoot()).create();

        // Applied to the created dialog as well, along with outside-touch cancelling, so neither
        // back nor a tap outside closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        binding.lowButton.setOnClickListener(view -> {
            selection = SELECTION_LOW;
            updateSelectionImages(binding, selection);
        });

        binding.highButton.setOnClickListener(view -> {
            selection = SELECTION_HIGH;
            updateSelectionImages(binding, selection);
        });

        binding.cancelButton.setOnClickListener(view -> {
            listener.onNotNow();
            AppRatingDialog.this.dismiss();
        });

        binding.submitButton.setOnClickListener(view -> {
            // Sends true only for the high selection and false for low.
            listener.onRatingSubmitted(selection == SELECTION_HIGH);
            AppRatingDialog.this.dismiss();
        });

        // Draws the icons once so the default selection shows before any tap.
        updateSelectionImages(binding, selection);

        return dialog;
    }

    /**
     * Both buttons are redrawn each time so only the selected one shows its selected icon. The
     * icon goes in the top slot, and passing 0 clears the start, end and bottom slots.
     */
    private void updateSelectionImages(AppRatingDialogBinding binding, int selection) {
        binding.highButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                selection == SELECTION_HIGH ? DrawableIds.ratingHighSelected : DrawableIds.ratingHighUnselected,
                0,
                0);

        binding.lowButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                selection == SELECTION_LOW ? DrawableIds.ratingLowSelected : DrawableIds.ratingLowUnselected,
                0,
                0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The listener is always the activity, never a parent fragment. A host of the wrong
            // type fails with its name in the message.
            listener = (Listener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement AppRatingDialog.OnClickListener");
        }
    }

    public interface Listener {
        void onNotNow();

        void onRatingSubmitted(boolean highRating);
    }
}
