/*
 * Shows one credits request that the view model loads, and lets the user approve it or download
 * its attachment. onCreate takes SavedState from the saved bundle after recreation, or from the
 * launching intent's "state" extra on first launch. It then builds a Profile from the session,
 * subscribes to the view model's LiveData and asks the view model to load the request. Approve and
 * attachment clicks go through PermissionUtils.requestIfNeeded: when that returns true the action
 * runs at once, otherwise onApproveResult or onDownloadResult runs it only on a true grant. A
 * RESULT_OK coming back through resultLauncher reloads the same request id.
 */
package core.schoox.credits.pending_requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import bf.CreditsPendingRequestsViewModel;

import bh.CreditsPendingRequestsBinding;

import core.schoox.profile.Profile;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.PermissionUtils;
import core.schoox.utils.Session;

import core.schoox.utils.SchooxActivity;

import java.io.Serializable;

public class Activity_CreditsPendingRequests extends SchooxActivity {

    /**
     * Registered in a field initializer so registration happens before the activity reaches
     * STARTED, which the Activity Result API requires; its callback approves only after a grant.
     */
    private ActivityResultLauncher approveLauncher =
            registerForActivityResult(new RequestPermission(),
                    this::onApproveResult);

    private ActivityResultLauncher downloadLauncher =
            registerForActivityResult(new RequestPermission(),
                    this::onDownloadResult);

    /**
     * Every RESULT_OK that comes back through this launcher reloads the current request in
     * onResultReceived.
     */
    ActivityResultLauncher resultLauncher = registerForActivityResult(
            new StartActivityForResult(),
            this::onResultReceived);

    private CreditsPendingRequestsViewModel viewModel;
    private CreditsPendingRequestsBinding binding;

    /**
     * Copied from each loaded request; a null url hides the attachment button, so downloadFile is
     * only reachable through a visible button.
     */
    private String downloadUrl;
    private String downloadTitle;

    Profile profile;
    private SavedState savedState;

    public static class SavedState implements Serializable {
        /** The request shown; 0 shows the first request that waits for the user's approval. */
        public final long requestId;

        public SavedState(long requestId) {
            this.requestId = requestId;
        }
    }

    /**
     * Name and extension are the text after the last '/' and the last '.'. For example
     * ".../files/report.final.pdf" gives "report.final.pdf" and "pdf"; a name with no dot gives
     * the whole name as its extension.
     */
    private void downloadFile() {
        String[] parts = downloadUrl.split("/");
        String fileName = parts[parts.length - 1];
        String[] extensionParts = fileName.split("\\.");
        String extension = extensionParts[extensionParts.length - 1];
        AppUtils.downloadFile(this, downloadUrl, fileName, extension, true);
        AppUtils.showToast(this, AppUtils.translate("Check your downloads"));
    }

    private void approveRequest() {
        // Uses the id of the request the view model currently holds, not savedState.requestId, so
        // with a requestId of 0 the approved request is the one that was actually loaded; it needs
        // the data to be loaded already.
        viewModel.approve(viewModel.getRequestData().getValue().id, profile);
    }

    /**
     * The profile carries the session's user and academy ids and must be set before loadRequest,
     * which receives it.
     */
    private void initProfile() {
        profile = new Profile();
        Session session = Application_Schoox.getInstance().getSession();
        profile.setUserId(session.getUserId());
        profile.setAcademyId(session.getAcademyId());
    }

    private void observeViewModel() {
        viewModel.getRequestData().observe(this, data -> {
            if (data != null) {
                // apply() runs before any field is read for display.
                data.apply();
                binding.requestTitle.setText(data.title);
                // Builds three lines, for example the user name, then "Credits: 5", then the
                // translated status.
                binding.requestDetails.setText(data.userName + "\n" + AppUtils.translate("Credits") + ": " + data.credits
                        + "\n" + AppUtils.translate(data.status));
                downloadUrl = data.attachmentUrl;
                downloadTitle = data.attachmentTitle;
                binding.attachmentButton.setVisibility(downloadUrl == null ? View.GONE : View.VISIBLE);
                return;
            }
            AppUtils.showGenericError(this);
        });

        viewModel.getApprovalResult().observe(this, result -> {
        });

        // The actions show only when the value is true and the content layout is visible at the
        // moment of emission; a later change to contentLayout does not re-evaluate this.
        viewModel.getActionsVisible().observe(this, value ->
                binding.actionsLayout.setVisibility(
                        value && binding.contentLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE
                )
        );
    }

    private void onApproveResult(Boolean granted) {
        if (!granted) return;
        approveRequest();
    }

    private void onDownloadResult(Boolean granted) {
        if (!granted) return;
        downloadFile();
    }

    private void onResultReceived(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // Animates the layout changes that the reload produces.
            TransitionManager.beginDelayedTransition(binding.rootLayout);
            viewModel.loadRequest(savedState.requestId, profile);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle first, then intent, so the same request id survives configuration changes.
        savedState = (SavedState)
                (savedInstanceState == null
                        ? getIntent().getSerializableExtra("state")
                        : savedInstanceState.getSerializable("state"));

        binding = CreditsPendingRequestsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Activity-scoped, so the view model and its loaded data survive recreation.
        viewModel = new ViewModelProvider(this).get(CreditsPendingRequestsViewModel.class);


        // Lets LiveData bound in the layout through setViewModel update with this activity's
        // lifecycle.
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        setToolbarTitle(AppUtils.translate("Credits"));
        setupToolbar();

        initProfile();
        observeViewModel();

        // Started before the first load so the initial content change animates.
        TransitionManager.beginDelayedTransition(binding.rootLayout);
        binding.approveButton.setOnClickListener(v -> {
            if (PermissionUtils.requestIfNeeded(this, approveLauncher, 1)) approveRequest();
        });
        binding.attachmentButton.setOnClickListener(v -> {
            if (PermissionUtils.requestIfNeeded(this, downloadLauncher, 1)) downloadFile();
        });
        viewModel.loadRequest(savedState.requestId, profile);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "state" key that onCreate reads back.
        outState.putSerializable("state", savedState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any extras at all trigger the open; the path is null when the intent has extras but no
        // "filePath".
        if (intent.getExtras() != null) {
            String path = intent.getStringExtra("filePath");
            AppUtils.openFile(this, path, null, null, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
