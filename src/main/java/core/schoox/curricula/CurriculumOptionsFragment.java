/*
 * Shows a menu of curriculum actions and opens the screen for the one tapped. It gets the
 * activity-scoped CurriculumViewModel in onAttach. That view model supplies the permissions that
 * decide which of the six rows stay visible, and the curriculum id and name passed to the opened
 * screens. Permission updates arrive through permissionsLive and end in updateCurriculumState.
 * Taps go from the six click handlers through openAction, which maps each action string to an
 * activity and its extras.
 */
package core.schoox.curricula;

import app.LayoutIds;
import app.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.course.list.PermissionsResponse;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.dashboard.employees.curricula.Activity_CurriculumDashboardMembersListing;
import core.schoox.pending_enrollment_request.Activity_PendingEnrollmentRequest;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

public class CurriculumOptionsFragment extends BaseFragment {

    /**
     * Each action is a clickable row whose layout is shown or hidden by its permission flag and
     * whose label is set, translated, in bindViews.
     */
    private RelativeLayout assignLayout, unassignLayout, announcementLayout, dashboardLayout, pendingLayout, inviteLayout;
    private TextView assignText, unassignText, announcementText, dashboardText, pendingText, inviteText;
    private ProgressBar progressBar;

    /**
     * Activity-scoped, so it is the same instance other fragments of the host activity get from
     * ViewModelProvider; it is null until onAttach runs.
     */
    private CurriculumViewModel curriculumViewModel;

    /**
     * The arguments bundle is empty: everything the fragment shows comes from the shared view
     * model, not from arguments.
     */
    public static CurriculumOptionsFragment newInstance() {
        CurriculumOptionsFragment fragment = new CurriculumOptionsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_curriculum_options, null);
        bindViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and a
        // recreated view receives the latest value again. A null value hides the spinner and
        // leaves the rows unchanged.
        this.curriculumViewModel.permissionsLive.observe(getViewLifecycleOwner(), new Observer<PermissionsResponse>() {
            @Override
            public void onChanged(PermissionsResponse permissionsResponse) {
                onPermissionsChanged(permissionsResponse);
            }

            private void onPermissionsChanged(PermissionsResponse permissionsResponse) {
                if (permissionsResponse == null) {
                    updateCurriculumState(null);
                    return;
                }

                // While a response is loading, only the spinner changes and the rows keep their
                // last visibility.
                progressBar.setVisibility(permissionsResponse.isLoading() ? View.VISIBLE : View.GONE);


                if (!permissionsResponse.isLoading()) {
                    // When getErrorMessage yields a value, the error is shown and the rows are left
                    // as they are; otherwise the finished response's permission flags decide which
                    // rows show.
                    if (AppUtils.getErrorMessage(permissionsResponse.getMessage()) != null) {
                        AppUtils.showGenericError(getActivity());
                        updateCurriculumState(null);

                    } else {
                        updateCurriculumState(permissionsResponse);
                    }
                }
            }
        });
    }

    /**
     * Looks up every row and label, attaches the click handlers and sets the translated labels; it
     * runs from onCreateView, before any permissions arrive.
     */
    private void bindViews(View layout) {
        progressBar = layout.findViewById(ViewIds.progress_bar);
        // The spinner starts visible and is hidden only by updateCurriculumState or by a response
        // whose isLoading() is false.
        progressBar.setVisibility(View.VISIBLE);

        assignLayout = layout.findViewById(ViewIds.assign_layout);
        assignLayout.setOnClickListener(CurriculumOptionsFragment.this::onAssignClick);
        assignText = layout.findViewById(ViewIds.assign_text);
        assignText.setText(AppUtils.translate("Assign Learning path"));

        unassignLayout = layout.findViewById(ViewIds.unassign_layout);
        unassignLayout.setOnClickListener(CurriculumOptionsFragment.this::onUnassignClick);
        unassignText = layout.findViewById(ViewIds.unassign_text);
        unassignText.setText(AppUtils.translate("Unassign Learning path"));

        announcementLayout = layout.findViewById(ViewIds.announcement_layout);
        announcementLayout.setOnClickListener(CurriculumOptionsFragment.this::onAnnouncementClick);
        announcementText = layout.findViewById(ViewIds.announcement_text);
        announcementText.setText(AppUtils.translate("Send Announcements"));

        dashboardLayout = layout.findViewById(ViewIds.dashboard_layout);
        dashboardLayout.setOnClickListener(CurriculumOptionsFragment.this::onDashboardClick);
        dashboardText = layout.findViewById(ViewIds.dashboard_text);
        dashboardText.setText(AppUtils.translate("Employees Dashboard"));

        pendingLayout = layout.findViewById(ViewIds.pending_enrollments_layout);
        pendingLayout.setOnClickListener(CurriculumOptionsFragment.this::onPendingClick);
        pendingText = layout.findViewById(ViewIds.pending_enrollments_text);
        pendingText.setText(AppUtils.translate("Pending Enrollment Requests"));

        inviteLayout = layout.findViewById(ViewIds.invite_layout);
        inviteLayout.setOnClickListener(CurriculumOptionsFragment.this::onInviteClick);
        inviteText = layout.findViewById(ViewIds.invite_text);
        inviteText.setText(AppUtils.translate("Invite to Enroll"));

    }

    /**
     * Each handler ignores the tapped view and passes a fixed action string that openAction
     * matches exactly, case included.
     */
    private void onAssignClick(View view) {
        this.openAction("assing");
    }

    private void onUnassignClick(View view) {
        this.openAction("unassign");
    }

    private void onAnnouncementClick(View view) {
        this.openAction("announcement");
    }

    private void onDashboardClick(View view) {
        this.openAction("showDashboard");
    }

    private void onPendingClick(View view) {
        this.openAction("ShowPendingEnrollments");
    }

    private void onInviteClick(View view) {
        this.openAction("showInviteToEnroll");
    }

    /**
     * Builds the extras for one action and starts its activity. Assign, unassign, announcement and
     * invite all open Activity_Assignments with curriculumId, a type and an action. The dashboard
     * and pending requests use their own activities and keys. A string that matches no case starts
     * nothing.
     */
    private void openAction(String action) {
        Intent intent = new Intent(getContext(), Activity_Assignments.class);
        Bundle bundle = new Bundle();

        switch (action) {
            // The string "assing" is both the case label and the action extra, so both places must
            // keep the same spelling.
            case "assing":
                bundle.putLong("curriculumId", curriculumViewModel.getCurriculumId());
                bundle.putString("type", "curriculum");
                bundle.putString("action", "assing");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case "unassign":
                bundle.putLong("curriculumId", curriculumViewModel.getCurriculumId());
                bundle.putString("type", "curriculum");
                bundle.putString("action", "unassign");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case "announcement":
                bundle.putLong("curriculumId", curriculumViewModel.getCurriculumId());
                bundle.putString("type", "tpAnnouncement");
                bundle.putString("action", "announcement");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case "showDashboard":
                Intent intentCD = new Intent(getContext(), Activity_CurriculumDashboardMembersListing.class);
                // This screen takes the id as an int, cast from the view model's long, together
                // with the curriculum name.
                bundle.putInt("curriculumId", ((int) this.curriculumViewModel.getCurriculumId()));
                bundle.putString("curriculumName", this.curriculumViewModel.getName());
                intentCD.putExtras(bundle);
                startActivity(intentCD);
                break;

            case "ShowPendingEnrollments":
                Intent intent_pending = new Intent(getContext(), Activity_PendingEnrollmentRequest.class);
                // The pending screen receives the id under the key "curriculum_id", not
                // "curriculumId".
                bundle.putLong("curriculum_id", curriculumViewModel.getCurriculumId());
                intent_pending.putExtras(bundle);
                startActivity(intent_pending);
                break;

            case "showInviteToEnroll":
                bundle.putLong("curriculumId", curriculumViewModel.getCurriculumId());
                // Invite reuses Activity_Assignments, distinguished only by type "inviteToTp" and
                // action "invite".
                bundle.putString("type", "inviteToTp");
                bundle.putString("action", "invite");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }

    }

    /**
     * Hides the spinner in every case. With null it stops there, so an error or null update leaves
     * the rows as they were. Otherwise each row is shown only when its permission flag is true and
     * set to GONE when false.
     */
    private void updateCurriculumState(PermissionsResponse response) {
        this.progressBar.setVisibility(View.GONE);
        if (response == null) {
            return;
        }

        assignLayout.setVisibility(response.isCanAssign() ? View.VISIBLE : View.GONE);
        unassignLayout.setVisibility(response.isCanUnassign() ? View.VISIBLE : View.GONE);
        announcementLayout.setVisibility(response.isCanSendAnnouncement() ? View.VISIBLE : View.GONE);
        dashboardLayout.setVisibility(response.isCanShowDashboard() ? View.VISIBLE : View.GONE);
        pendingLayout.setVisibility(response.isCanShowPendingEnrollments() ? View.VISIBLE : View.GONE);
        inviteLayout.setVisibility(response.isCanInviteToEnroll() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched here because onAttach runs before onCreateView and onViewCreated. onViewCreated
        // observes this view model, and the click handlers read the id and name from it.
        this.curriculumViewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);

    }
}
