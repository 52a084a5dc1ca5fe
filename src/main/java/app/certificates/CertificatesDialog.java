/*
 * Full-screen dialog that lists the user's certificates and hands a tapped one back to its host.
 * onAttach takes the activity-scoped curriculum view model and finds the listener on the parent
 * fragment, or else on the activity. onCreateDialog builds the list and observes the view model's
 * certifications LiveData. onStart sizes the window and asks the view model to load. Each response
 * goes through showCertificates, which either fills the adapter or hides the list and shows a
 * generic error. Picking a certificate notifies the host and then dismisses the dialog.
 */
package app.certificates;

import app.ColorIds;
import app.DrawableIds;
import app.LayoutIds;
import app.StyleIds;
import app.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.list.CertificateInfo;
import app.course.list.CertificationsResponse;

import core.schoox.curricula.CurriculumViewModel;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class CertificatesDialog extends AppCompatDialogFragment implements CertificateAdapter.OnCertificateClickListener {

    private CurriculumViewModel curriculaViewModel;
    private LinearLayoutManager layoutManager;
    private CertificateAdapter adapter;
    private FrameLayout container;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter by reference. showCertificates refills it in place
     * instead of replacing it.
     */
    private ArrayList items;

    /**
     * Host callback. It is set in onAttach, and a listener already in place is kept.
     */
    private ActionListener actionListener;

    private void setupViews(View view) {
        Context mContext = getContext();

        TextView tvTitle = view.findViewById(ViewIds.dialogTitle);
        tvTitle.setTextColor(AppUtils.getHeaderTextColor());
        tvTitle.setText(AppUtils.translate("Certificates"));

        container = (FrameLayout) view.findViewById(ViewIds.dialogHeader);
        container.setBackgroundColor(AppUtils.getThemeColor());

        ImageView ivClose = view.findViewById(ViewIds.closeButton);
        ivClose.setImageDrawable(AppUtils.getCloseDrawable());

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Reads layoutManager, so setupViews must run after onCreateDialog has created it. The
        // divider follows the list's vertical orientation.
        DividerItemDecoration itemDecor = new DividerItemDecoration(mContext, layoutManager.getOrientation());
        Drawable divider = ContextCompat.getDrawable(mContext, DrawableIds.listDivider);
        DrawableCompat.setTint(divider, ContextCompat.getColor(mContext, ColorIds.dividerColor));
        itemDecor.setDrawable(divider);
        recyclerView.addItemDecoration(itemDecor);

    }

    public static CertificatesDialog newInstance() {
        return new CertificatesDialog();
    }

    private void showCertificates(CertificationsResponse result) {
        // A null result stands for any failure: both the spinner and the list are hidden and the
        // generic error is shown on the host activity.
        if (result == null) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            AppUtils.showGenericError(getActivity());
            return;
        }
        // Clearing first makes each load replace the rows. For example, two responses of 3
        // certificates each leave 3 rows, not 6.
        items.clear();
        items.addAll(result.getCertifications());
        adapter.setItems(items);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCertificateClicked(CertificateInfo value) {
        // The host is told about the choice before the dialog closes.
        actionListener.onCertificateSelected(value);

        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Scoped to the activity, so this dialog shares the same certifications data as other
        // screens of that activity.
        this.curriculaViewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);

        if (this.actionListener != null) return;

        // A parent fragment takes priority over the activity as the listener.
        Fragment parent = getParentFragment();

        if (parent != null) {
            try {
                this.actionListener = (ActionListener) parent;
            } catch (ClassCastException e) {
                // A host of the wrong type fails at once with its own name in the message.
                throw new ClassCastException(parent.toString()
                        + " must implement Dialog_Certificates.ActionListener");
            }

            return;
        }

        FragmentActivity activity = getActivity();

        try {
            this.actionListener = (ActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Dialog_Certificates.ActionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context mContext = getContext();

        // Inflated with no parent because the AlertDialog supplies the container.
        View view = LayoutInflater.from(mContext).inflate(LayoutIds.dialogCertificates, null);

        // The list and adapter exist only after this point, so responses reaching showCertificates
        // depend on onCreateDialog having run.
        items = new ArrayList();

        progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CertificateAdapter(this);
        recyclerView.setAdapter(adapter);

        // With the fragment as lifecycle owner, values arrive only while it is at least started,
        // and the observer is removed when it is destroyed.
        this.curriculaViewModel.certificationsLive.observe(this, new Observer<CertificationsResponse>() {
            public void handleCertifications(CertificationsResponse result) {
                if (result == null) {
                    showCertificates(null);
                    return;
                }

                if (result.isSuccessful()) return;

                // Any status other than 200 is shown as an error.
                if (result.getStatusCode() != 200) {
                    showCertificates(null);
                    return;
                }

                // A response without a certifications list is also shown as an error.
                if (result.getCertifications() != null) {
                    showCertificates(result);
                } else {
                    showCertificates(null);
                }
            }

            @Override
            public void onChanged(CertificationsResponse o) {
                handleCertifications(o);
            }
        });

        setupViews(view);

        return (new AlertDialog.Builder(mContext, StyleIds.dialogTheme))
                .setView(view)
                .create();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // getDialog can be null when the fragment is not shown as a dialog. MATCH_PARENT in
            // both directions makes the window fill the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Runs on every start, so returning to the dialog reloads the list. The result arrives
        // through the observer set in onCreateDialog.
        this.curriculaViewModel.loadCertifications();
    }

    /**
     * Must be implemented by the parent fragment or, without one, by the activity.
     */
    public interface ActionListener {
        void onCertificateSelected(CertificateInfo value);
    }
}
