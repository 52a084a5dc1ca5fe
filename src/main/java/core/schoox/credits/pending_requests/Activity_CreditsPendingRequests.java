package core.schoox.credits.pending_requests;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import ae.LayoutIds;

import bf.CreditsPendingRequestsViewModel;

import bh.CreditsPendingRequestsBinding;

import core.schoox.profile.Profile;
import core.schoox.utils.AppUtils;

import core.schoox.utils.SchooxActivity;

import f.RequestPermission;
import f.StartActivityForResult;

import java.io.Serializable;

public class Activity_CreditsPendingRequests extends SchooxActivity {

    /**
     * The launchers are registered as field initializers so registration happens before the
     * activity is started, which registerForActivityResult requires.
     */
    private ActivityResultLauncher approveLauncher =
            registerForActivityResult(new RequestPermission(),
                    this::onApproveResult);

    private ActivityResultLauncher downloadLauncher =
            registerForActivityResult(new RequestPermission(),
                    this::onDownloadResult);

    ActivityResultLauncher resultLauncher = registerForActivityResult(
            new StartActivityForResult(),
            this::onResultReceived);

    private CreditsPendingRequestsViewModel viewModel;
    private CreditsPendingRequestsBinding binding;

    private String downloadUrl;
    private String downloadTitle;

    Profile profile;

    public static abstract class SavedState implements Serializable {

    }

    /**
     * The file name is the last path segment and the extension is the text after its last dot. For
     * example, "a/docs/report.pdf" gives "report.pdf" and "pdf". A name with no dot uses the whole
     * name as its extension. A trailing "/" is ignored because split drops trailing empty strings.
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
        throw null;
    }

    private void initProfile() {
        getBaseContext();
        profile = new Profile();
        throw null;
    }

    private void observeViewModel() {
        viewModel.getRequestData().observe(this, data -> {
            if (data != null) {
                data.apply();
                throw null;
            }
            AppUtils.showGenericError(this);
        });

        viewModel.getApprovalResult().observe(this, result -> {
        });

        // The actions row is shown only when the flag is true and the content layout is already
        // visible.
        viewModel.getActionsVisible().observe(this, value ->
                binding.actionsLayout.setVisibility(
                        value && binding.contentLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE
                )
        );
    }

    private void onApproveResult(Boolean b) {
        // A denied permission does nothing, and approval runs only once it is granted.
        if (!b) return;
        approveRequest();
    }

    private void onDownloadResult(Boolean b) {
        // A denied permission does nothing, and the download starts only once it is granted.
        if (!b) return;
        downloadFile();
    }

    private void onResultReceived(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            TransitionManager.beginDelayedTransition(binding.rootLayout);
            throw null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first launch the state comes from the intent. After recreation it comes from the
        // saved bundle. Both use the key "state".
        SavedState savedState = (SavedState)
                (savedInstanceState == null
                        ? getIntent().getSerializableExtra("state")
                        : savedInstanceState.getSerializable("state"));

        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_credits_pending_requests);
        viewModel = new ViewModelProvider(this).get(CreditsPendingRequestsViewModel.class);


        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        setToolbarTitle(AppUtils.translate("Credits"));
        setupToolbar();

        initProfile();
        observeViewModel();

        TransitionManager.beginDelayedTransition(binding.rootLayout);
        throw null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A file is opened only when the new intent carries extras.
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
