/*
 * Shows the details of one curriculum (learning path) from an activity-scoped CurriculumViewModel,
 * and sends the user's enroll, drop-out and download actions back to it. onAttach gets the view
 * model, onCreateView inflates the layout and caches its views in bindViews, and onViewCreated
 * subscribes to five LiveData streams. The full overview goes through bindCurriculum, which
 * toggles each section's visibility and wires the click listeners. The progress and steps streams
 * only patch the progress, time and completion values. Each bind and each progress update is also
 * broadcast locally so that other screens can refresh their progress for this curriculum.
 */
package core.schoox.curricula;

import app.ColorIds;
import app.DrawableIds;
import app.ViewIds;
import app.LayoutIds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.certificates.CertificatesDialog;
import app.course.list.CertificateInfo;
import app.course.list.CourseDetails;
import app.course.list.CourseProgressResponse;
import app.course.list.CurriculumDetailsResponse;
import app.course.list.DetailsAdapter;
import app.course.list.PendingApprovalResponse;

import profile.ProfileLauncher;

import core.schoox.utils.AnalyticsTracker;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.SchooxAlertDialogFragment;
import core.schoox.utils.DateRangeFormatter;
import core.schoox.utils.PermissionUtils;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * Acts as the listener for the instructor list, the certificates dialog and confirm dialogs. It
 * holds no data of its own beyond the view references, the report link and the certificate waiting
 * for a permission result.
 */
public class CurriculumFragment extends BaseFragment implements ProfileAdapter.ProfileListener, CertificatesDialog.ActionListener, SchooxAlertDialogFragment.ConfirmDialogListener {

    private TextView completedTimesLabel;
    private ProgressBar loadingBar;
    private Button certificatesButton;
    private Button enrollButton;
    private TextView completedTimesValue;
    private RelativeLayout completedTimesLayout;
    private TextView timeSpentValue;
    private TextView timeSpentLabel;
    private RelativeLayout contentLayout;
    private RecyclerView resourceList;
    private LinearLayout dropOutButton;
    private TextView dropOutButtonLabel;
    private RecyclerView instructorsList;
    private TextView instructorsLabel;
    private LinearLayout dropOutLayout;
    private TextView dropOutLabel;
    private TextView descriptionValue;
    private LinearLayout descriptionLayout;
    private TextView descriptionLabel;
    private TextView categoryValue;
    private LinearLayout categoryLayout;
    private TextView categoryLabel;
    private TextView pollsValue;
    private LinearLayout pollsLayout;
    private TextView pollsLabel;
    private TextView eventsValue;
    private LinearLayout eventsLayout;
    private TextView eventsLabel;
    private TextView supplementalValue;
    private LinearLayout supplementalLayout;
    private TextView supplementalLabel;
    private TextView coursesValue;
    private LinearLayout coursesLayout;
    private TextView coursesLabel;
    private LinearLayout instructorsLayout;
    private LinearLayout timeSpentLayout;
    private LinearLayout headerLayout;
    private LinearLayout statusLayout;
    private TextView progressLabel;
    private ProgressBar progressbar;
    private TextView progressText;
    private LinearLayout requiredLayout;
    private TextView requiredLabel;
    private LinearLayout dueDateLayout;
    private TextView dueDateLabel;
    private CardView enrollCard;
    /**
     * Set in onAttach and shared with the host activity, so the stream values and the curriculum
     * id and name come from whatever loaded the curriculum there.
     */
    private CurriculumViewModel viewModel;
    private ImageView statusImage;
    /**
     * Shown only when the plan is required and has a real due date; see bindCurriculum.
     */
    private TextView overdueTextview;


    private TextView dueDateValue;
    private LinearLayout download;
    /**
     * Outline link from the last bind with a non-empty link. The report permission callback
     * downloads this URL, so it must be set before that callback can fire.
     */
    private String reportUrl;
    private LinearLayout downloadBtn;
    private TextView downloadTitle;
    private TextView downloadLabel;
    private TextView downloadText;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    /**
     * Certificate chosen in the certificates dialog and waiting for the write permission. The
     * permission callback only gets a boolean, so the choice is kept here until it is downloaded.
     */
    private CertificateInfo pendingCertificate;

    /**
     * Registered in a field initializer because AndroidX requires launchers to be registered
     * before the fragment is created. Registering later, for example inside a click handler,
     * throws.
     */
    private ActivityResultLauncher<String> writePermissionLauncher =
            registerForActivityResult(new RequestPermission(),
                    isGranted -> onWritePermissionResult(isGranted));

    /**
     * A denied permission does nothing. pendingCertificate then stays set until the next selection
     * replaces it.
     */
    private void onWritePermissionResult(Boolean isGranted) {
        if (isGranted) downloadPendingCertificate();
    }

    /**
     * The saved file is named after the certification time formatted as year-month-day, with a pdf
     * extension. For example, a certificate issued on a given UTC day is saved under that date
     * string plus pdf.
     */
    private void downloadCertificate(CertificateInfo certInfo) {
        AppUtils.downloadFile(getContext(), certInfo.getUrl(), DateRangeFormatter.formatDate(certInfo.getCertificationTimeUTC(), "yyyy-MM-dd"), "pdf", true);
    }

    /**
     * Cleared after use so that a later grant of the same permission cannot download the same
     * certificate again.
     */
    private void downloadPendingCertificate() {
        downloadCertificate(pendingCertificate);
        pendingCertificate = null;
    }

    /**
     * A second launcher for the same permission, kept separate so that a grant result reaches the
     * right action: the report download rather than a certificate.
     */
    private ActivityResultLauncher<String> downloadPermissionLauncher =
            registerForActivityResult(new RequestPermission(),
                    isGranted -> onDownloadPermissionResult(isGranted));

    private void onDownloadPermissionResult(Boolean isGranted) {
        if (!isGranted) return;
        showReportDownloaded();
    }

    /**
     * Named after the curriculum's name from the view model rather than anything in the URL.
     */
    private void downloadFile(String url) {
        AppUtils.downloadFile(getContext(), url, viewModel.getName(), "pdf", true);
    }

    /**
     * The message dialog is shown right after the download call, without checking what that call
     * achieved.
     */
    private void showReportDownloaded() {
        downloadFile(reportUrl);
        String downloadingReport = AppUtils.translate("Your file is being downloaded. Please check your downloads folder");
        showDialog(new SchooxAlertDialogFragment.AlertDialogBuilder()
                .setMessage(downloadingReport)
                .setPositiveText(AppUtils.translate("OK"))
                .setTag("SchooxAlertDialogFragment")
                .build());
    }

    /**
     * Must run before onViewCreated registers observers, because every observer and bindCurriculum
     * write to these fields. It also sets the initial state: spinner shown, content hidden,
     * progress at 0 and "0%". Every fixed label is passed through AppUtils.translate.
     */
    private void bindViews(View view) {

        loadingBar = view.findViewById(ViewIds.loading_progress);
        loadingBar.setVisibility(View.VISIBLE);
        contentLayout = view.findViewById(ViewIds.content_layout);
        contentLayout.setVisibility(View.GONE);
        headerLayout = view.findViewById(ViewIds.header_layout);
        statusLayout = view.findViewById(ViewIds.status_layout);
        progressLabel = view.findViewById(ViewIds.progress_label);
        progressLabel.setText(AppUtils.translate("Progress:"));
        progressbar = view.findViewById(ViewIds.progress_bar);
        progressbar.setProgress(0);
        progressText = view.findViewById(ViewIds.progress_text);
        progressText.setText("0%");
        requiredLayout = view.findViewById(ViewIds.required_layout);
        overdueTextview= view.findViewById(ViewIds.overdue_text);
        requiredLabel = view.findViewById(ViewIds.required_label);
        requiredLabel.setText(AppUtils.translate("Required"));
        dueDateLayout = view.findViewById(ViewIds.due_date_layout);
        dueDateLabel = view.findViewById(ViewIds.due_date_label);
        dueDateLabel.setText(AppUtils.translate("Due Date:"));
        dueDateValue = view.findViewById(ViewIds.due_date_value);
        statusImage = view.findViewById(ViewIds.status_image);
        timeSpentLayout = view.findViewById(ViewIds.time_spent_layout);
        timeSpentLabel = view.findViewById(ViewIds.time_spent_label);
        timeSpentLabel.setText(AppUtils.translate("You have spent:"));
        timeSpentValue = view.findViewById(ViewIds.time_spent_value);
        instructorsLayout = view.findViewById(ViewIds.instructors_layout);
        instructorsLabel = view.findViewById(ViewIds.instructors_label);
        instructorsLabel.setText(AppUtils.translate("Instructors"));
        instructorsList = view.findViewById(ViewIds.instructors_list);
        completedTimesLayout = view.findViewById(ViewIds.completed_times_layout);
        completedTimesLabel = view.findViewById(ViewIds.completed_times_label);
        completedTimesLabel.setText(AppUtils.translate("Completed times:"));
        completedTimesValue = view.findViewById(ViewIds.completed_times_value);
        certificatesButton = view.findViewById(ViewIds.certificates_button);
        certificatesButton.setText(AppUtils.translate("View Certificates"));
        coursesLayout = view.findViewById(ViewIds.courses_layout);
        coursesLabel = view.findViewById(ViewIds.courses_label);
        coursesLabel.setText(AppUtils.translate("Courses:"));
        coursesValue = view.findViewById(ViewIds.courses_value);
        supplementalLayout = view.findViewById(ViewIds.supplemental_layout);
        supplementalLabel = view.findViewById(ViewIds.supplemental_label);
        supplementalLabel.setText(AppUtils.translate("Supplemental material:"));
        supplementalValue = view.findViewById(ViewIds.supplemental_value);
        eventsLayout = view.findViewById(ViewIds.events_layout);
        eventsLabel = view.findViewById(ViewIds.events_label);
        eventsLabel.setText(AppUtils.translate("Events:"));
        eventsValue = view.findViewById(ViewIds.events_value);
        pollsLayout = view.findViewById(ViewIds.polls_layout);
        pollsLabel = view.findViewById(ViewIds.polls_label);
        pollsLabel.setText(AppUtils.translate("Polls:"));
        pollsValue = view.findViewById(ViewIds.polls_value);
        categoryLayout = view.findViewById(ViewIds.category_layout);
        categoryLabel = view.findViewById(ViewIds.category_label);
        categoryLabel.setText(AppUtils.translate("Category"));
        categoryValue = view.findViewById(ViewIds.category_value);
        descriptionLayout = view.findViewById(ViewIds.description_layout);
        descriptionLabel = view.findViewById(ViewIds.description_label);
        descriptionLabel.setText(AppUtils.translate("Description"));
        descriptionValue = view.findViewById(ViewIds.description_value);
        dropOutLayout = view.findViewById(ViewIds.drop_out_layout);
        dropOutLabel = view.findViewById(ViewIds.drop_out_label);
        dropOutLabel.setText(AppUtils.translate("Drop out"));
        // Kept local because nothing changes it after binding.
        TextView dropOutText = view.findViewById(ViewIds.drop_out_text);
        dropOutText.setText(AppUtils.translate("You will lose access to the steps. Progress will be kept. Continue?"));
        dropOutButton = view.findViewById(ViewIds.drop_out_button);
        dropOutButtonLabel = view.findViewById(ViewIds.drop_out_button_label);
        dropOutButtonLabel.setText(AppUtils.translate("Drop out"));
        enrollCard = view.findViewById(ViewIds.enroll_card);
        enrollButton = view.findViewById(ViewIds.enroll_button);
        enrollButton.setText(AppUtils.translate("Enroll"));
        resourceList = view.findViewById(ViewIds.resource_list);
        download = view.findViewById(ViewIds.download_layout);
        downloadTitle = view.findViewById(ViewIds.download_title);
        downloadTitle.setText(AppUtils.translate("Download report"));
        downloadText = view.findViewById(ViewIds.download_text);
        downloadText.setText(AppUtils.translate("Download the outline of this learning path in a PDF"));
        downloadBtn = view.findViewById(ViewIds.download_button);
        downloadLabel = view.findViewById(ViewIds.download_label);
        downloadLabel.setText(AppUtils.translate("Download"));
        emptyLayout = view.findViewById(ViewIds.empty_layout);
        emptyText = view.findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No data to show"));
    }

    /**
     * The arguments bundle is empty. Everything shown comes from the activity's view model, so the
     * host must load the curriculum there.
     */
    public static CurriculumFragment newInstance() {
        CurriculumFragment frag = new CurriculumFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    /**
     * A null plan switches to the empty state. Otherwise each section is shown or hidden from the
     * plan's fields, and listeners are set again on every call, replacing earlier ones. The order
     * matters: the status block uses the admin flag before the enrolled flag, and the due-date
     * icon uses required before overdue.
     */
    private void bindCurriculum(CourseDetails plan) {
        if (plan != null) {
            // An exact match on 100 is needed. A progress of 99.9 logs nothing, and every bind at
            // 100 logs the event again.
            if (plan.getProgress() == 100) {
                Bundle curriculumParams = new Bundle();
                curriculumParams.putString("asset_name", viewModel.getName());
                curriculumParams.putLong("asset_id", viewModel.getCurriculumId());
                curriculumParams.putLong("asset_author", plan.getPrimaryInstructor().getId());
                AnalyticsTracker.logEvent("trainingPlan_complete", curriculumParams);
            }

            // Sent on every non-null bind, not only when the progress has changed.
            broadcastProgress(plan.getProgress(), plan.getTotalTimeString());

            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);

            // Admin completion wins over enrollment. The bar is hidden and only the text shows, so
            // a plan completed by an admin while enrolled never shows a numeric percentage.
            if (plan.getCompletedByAdmin()) {
                statusLayout.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                progressText.setText(AppUtils.translate("100% completed by Admin"));
            } else if (plan.getEnrolled()) {
                statusLayout.setVisibility(View.VISIBLE);
                // The double is truncated rather than rounded: 67.8 becomes 67 on the bar and
                // "67%" in the text.
                progressbar.setProgress((int) plan.getProgress());
                progressText.setText((int) plan.getProgress() + "%");
            } else {
                statusLayout.setVisibility(View.GONE);
            }

            // A due date counts only when it is non-empty and not the string "0". For example, a
            // plan with due date "0" that is not required skips this block and hides the due-date
            // row. A required plan with no due date enters it.
            if ((AppUtils.nullIfEmpty(plan.getDueDateUtc()) != null && !plan.getDueDateUtc().equalsIgnoreCase("0")) || plan.getRequired()) {
                // Unenrolled users never see the due-date row, even for a required plan.
                if (plan.getEnrolled()) {
                    dueDateLayout.setVisibility(View.VISIBLE);
                    if (plan.getRequired()) {
                        requiredLayout.setVisibility(View.VISIBLE);
                        statusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.required_icon));
                    } else if (plan.getDueDatePassed()) {
                        requiredLayout.setVisibility(View.GONE);
                        statusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.overdue_icon));
                    } else {
                        requiredLayout.setVisibility(View.GONE);
                        statusImage.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.due_date_icon));
                    }

                    // Same due-date test as above. A required plan with no real date shows the
                    // required icon but hides the date label, the value and the overdue text.
                    if (AppUtils.nullIfEmpty(plan.getDueDateUtc()) != null && !plan.getDueDateUtc().equalsIgnoreCase("0")) {
                        if (plan.getRequired()) {
                            overdueTextview.setVisibility(View.VISIBLE);
                        } else {
                            overdueTextview.setVisibility(View.GONE);
                        }
                        dueDateValue.setVisibility(View.VISIBLE);
                        dueDateLabel.setVisibility(View.VISIBLE);
                        dueDateValue.setText(DateRangeFormatter.formatDate(plan.getDueDateUtc()));
                        int dueDateColor = ContextCompat.getColor(getContext(), ColorIds.due_date_color);
                        dueDateLabel.setTextColor(dueDateColor);
                        dueDateValue.setTextColor(dueDateColor);
                    } else {
                        dueDateValue.setVisibility(View.GONE);
                        dueDateLabel.setVisibility(View.GONE);
                        overdueTextview.setVisibility(View.GONE);
                    }
                } else {
                    dueDateLayout.setVisibility(View.GONE);
                }
            } else {
                dueDateLayout.setVisibility(View.GONE);
            }

            // A new adapter is built on every bind, with this fragment as listener, so a tap on an
            // instructor reaches onProfileClicked.
            if (!plan.getInstructors().isEmpty()) {
                instructorsLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                instructorsList.setLayoutManager(layoutManager);
                ProfileAdapter profilesAdapter = new ProfileAdapter(this, plan.getInstructors());
                instructorsList.setAdapter(profilesAdapter);
            } else {
                instructorsLayout.setVisibility(View.GONE);
            }

            // Both conditions are needed. An unenrolled user with a stored time string sees no
            // time-spent row.
            if (AppUtils.nullIfEmpty(plan.getTotalTimeString()) != null && plan.getEnrolled()) {
                timeSpentLayout.setVisibility(View.VISIBLE);
                timeSpentValue.setText(plan.getTotalTimeString());
            } else {
                timeSpentLayout.setVisibility(View.GONE);
            }

            if (plan.getTotalCompletions() == 0) {
                completedTimesLayout.setVisibility(View.GONE);
            } else {
                completedTimesLayout.setVisibility(View.VISIBLE);
                completedTimesValue.setText(String.valueOf(plan.getTotalCompletions()));
            }

            // The button needs both the certifications flag and at least one completion. A plan
            // with certificates but 0 completions hides it.
            if (plan.getHasCertifications() && plan.getTotalCompletions() > 0) {
                certificatesButton.setVisibility(View.VISIBLE);
                certificatesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCertificates();
                    }
                });
            } else {
                certificatesButton.setVisibility(View.GONE);
            }

            // The count rows below follow one rule: a count of 0 hides its row, and any other
            // value is shown as plain digits.
            if (plan.getTotalCourses() == 0) {
                coursesLayout.setVisibility(View.GONE);
            } else {
                coursesLayout.setVisibility(View.VISIBLE);
                coursesValue.setText(String.valueOf(plan.getTotalCourses()));
            }

            if (plan.getTotalSupplementalMaterials() == 0) {
                supplementalLayout.setVisibility(View.GONE);
            } else {
                supplementalLayout.setVisibility(View.VISIBLE);
                supplementalValue.setText(String.valueOf(plan.getTotalSupplementalMaterials()));
            }

            if (plan.getTotalEvents() == 0) {
                eventsLayout.setVisibility(View.GONE);
            } else {
                eventsLayout.setVisibility(View.VISIBLE);
                eventsValue.setText(String.valueOf(plan.getTotalEvents()));
            }

            if (plan.getTotalPolls() == 0) {
                pollsLayout.setVisibility(View.GONE);
            } else {
                pollsLayout.setVisibility(View.VISIBLE);
                pollsValue.setText(String.valueOf(plan.getTotalPolls()));
            }

            if (AppUtils.nullIfEmpty(plan.getCategoryName()) == null) {
                categoryLayout.setVisibility(View.GONE);
            } else {
                categoryLayout.setVisibility(View.VISIBLE);
                categoryValue.setText(plan.getCategoryName());
            }

            if (AppUtils.nullIfEmpty(plan.getDescription()) == null) {
                descriptionLayout.setVisibility(View.GONE);
            } else {
                descriptionLayout.setVisibility(View.VISIBLE);
                // Set as HTML through AppUtils rather than as plain text, so markup in the
                // description is rendered.
                AppUtils.setHtml(descriptionValue, plan.getDescription());
            }

            // The card shows for unenrolled users and for pending requests. An enrolled user with
            // nothing pending sees no card, and the button state below is then left as it was.
            enrollCard.setVisibility(!plan.getEnrolled() || plan.getPendingApproval() ? View.VISIBLE : View.GONE);

            // A pending request disables the button without a listener, so the user cannot enroll
            // twice while approval is waiting.
            if (plan.getPendingApproval()) {
                enrollButton.setText(AppUtils.translate("Pending Approval"));
                enrollButton.setEnabled(false);
            } else if (!plan.getEnrolled()) {
                enrollButton.setText(AppUtils.translate("Enroll"));
                enrollButton.setEnabled(true);
                enrollButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled at once so repeated taps cannot send a second invite while the
                        // request runs. The enrollLive observer re-enables it when loading ends,
                        // whatever the outcome.
                        enrollButton.setEnabled(false);
                        Bundle curriculumParams = new Bundle();
                        curriculumParams.putString("asset_name", viewModel.getName());
                        curriculumParams.putLong("asset_id", viewModel.getCurriculumId());
                        curriculumParams.putLong("asset_author", plan.getPrimaryInstructor().getId());
                        AnalyticsTracker.logEvent("trainingPlan_enroll", curriculumParams);
                        viewModel.requestEnroll();
                    }
                });
            }

            // Plans that don't allow dropping out also have their button disabled, so a listener
            // from an earlier bind cannot fire.
            if (plan.getCanDropout()) {
                dropOutLayout.setVisibility(View.VISIBLE);
                dropOutButton.setEnabled(true);
                dropOutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner and the disabled button stay until dropOutLive emits, and a
                        // null or false value there means the request failed.
                        loadingBar.setVisibility(View.VISIBLE);
                        dropOutButton.setEnabled(false);
                        viewModel.requestDropOut();
                    }
                });
            } else {
                dropOutLayout.setVisibility(View.GONE);
                dropOutButton.setEnabled(false);
            }

            // Custom fields go to a DetailsAdapter in the resource list. An empty list hides it.
            if (plan.getCustomFields().isEmpty()) {
                resourceList.setVisibility(View.GONE);
            } else {
                resourceList.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                resourceList.setLayoutManager(layoutManager);
                DetailsAdapter detailsAdapter = new DetailsAdapter(plan.getCustomFields());
                resourceList.setAdapter(detailsAdapter);
            }

            // With no link the section is hidden, and reportUrl keeps any earlier value.
            if (AppUtils.nullIfEmpty(plan.getOutlineLink()) == null) {
                download.setVisibility(View.GONE);
            } else {
                reportUrl = plan.getOutlineLink();
                download.setVisibility(View.VISIBLE);
                downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Downloads right away when permitted; otherwise the launcher callback does it
                        if (PermissionUtils.requestIfNeeded(CurriculumFragment.this, downloadPermissionLauncher, 1)) {
                            showReportDownloaded();
                        }
                    }
                });
            }

        } else {
            // Content becomes INVISIBLE rather than GONE, so it keeps its space in the layout
            // while the empty message shows.
            contentLayout.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The curriculum id is narrowed to int and the progress to float. Receivers of
     * "updateCurriculaProgress" must read these extras with those types, or they get default
     * values.
     */
    private void broadcastProgress(double progress, String totalTime) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateCurriculaProgress")
                .putExtra("curriculumId", (int) viewModel.getCurriculumId())
                .putExtra("curriculumProgress", (float) progress)
                .putExtra("curriculumTotalTime", totalTime));
    }

    /**
     * Confirm dialog results are not used here. The only alert this fragment shows is the
     * informational download message.
     */
    @Override
    public void onDialogResult(String dialogTag, boolean success, Serializable extra) {
    }

    /**
     * The dialog gets no arguments from here. A chosen certificate comes back through
     * onCertificateSelected.
     */
    public void showCertificates() {
        CertificatesDialog certificatesDialog = CertificatesDialog.newInstance();
        showDialog(certificatesDialog);
    }

    @Override
    public void onProfileClicked(long profileId) {
        // Uses the profile id that ProfileAdapter reports for the tapped instructor.
        ProfileLauncher.openProfile(getContext(), profileId);
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // Taken from the activity's ViewModelProvider so the fragment shares the already-loaded
        // state. Doing this in onAttach makes it ready before the views and observers need it.
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout attributes on the root element of the layout are
        // not applied against the container.
        View view = inflater.inflate(LayoutIds.fragment_curriculum, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Observers use the view lifecycle owner, so they are dropped when the view is destroyed
        // and not duplicated when it is recreated. Each one gets the latest stored value as soon
        // as it subscribes.
        super.onViewCreated(view, savedInstanceState);

        viewModel.enrollLive.observe(getViewLifecycleOwner(), new Observer<PendingApprovalResponse>() {
            @Override
            public void onChanged(PendingApprovalResponse pendingApproval) {
                // The spinner follows the loading flag. Once loading ends, the button is enabled
                // again and any non-empty error message leads to a generic error rather than
                // showing that message.
                loadingBar.setVisibility(pendingApproval.isLoading() ? View.VISIBLE : View.GONE);
                if (!pendingApproval.isLoading()) {
                    enrollButton.setEnabled(true);
                    if (AppUtils.nullIfEmpty(pendingApproval.getErrorMessage()) != null) {
                        AppUtils.showGenericError(getActivity());
                    }
                }
            }
        });

        // Any emission ends the dropout wait, and a null or false value is treated as failure.
        viewModel.dropOutLive.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean dropoutResponse) {
                loadingBar.setVisibility(View.GONE);
                dropOutButton.setEnabled(true);
                if (dropoutResponse == null || !dropoutResponse) {
                    AppUtils.showGenericError(getActivity());
                }
            }
        });

        // Null, or a finished result with a status other than 200, gives a generic error and the
        // empty state. A result that is still loading only shows the spinner and binds nothing.
        viewModel.overviewLive.observe(getViewLifecycleOwner(), new Observer<CourseDetails>() {
            @Override
            public void onChanged(CourseDetails courseDetails) {
                if (courseDetails == null) {
                    AppUtils.showGenericError(getActivity());
                    bindCurriculum(null);
                } else {
                    loadingBar.setVisibility(courseDetails.isLoading() ? View.VISIBLE : View.GONE);
                    if (!courseDetails.isLoading()) {
                        if (courseDetails.getStatusCode() == 200) {
                            bindCurriculum(courseDetails);
                        } else {
                            // Both branches do the same thing: the message text itself is never
                            // shown, only the generic error.
                            if (AppUtils.nullIfEmpty(courseDetails.getErrorMessage()) != null) {
                                AppUtils.showGenericError(getActivity());
                                bindCurriculum(null);
                            } else {
                                AppUtils.showGenericError(getActivity());
                                bindCurriculum(null);
                            }
                        }
                    }
                }
            }
        });

        // A null value is ignored. Otherwise the status block is shown and the progress is
        // rewritten with the same truncation as in bindCurriculum.
        viewModel.sectionProgressLive.observe(getViewLifecycleOwner(), new Observer<CourseProgressResponse>() {
            @Override
            public void onChanged(CourseProgressResponse curriculum) {
                if (curriculum == null) {
                    return;
                }

                // Only the block is shown. The bar's own visibility is not touched, so if the
                // admin branch hid the bar it stays hidden while its value changes.
                statusLayout.setVisibility(View.VISIBLE);
                progressbar.setProgress((int) curriculum.getProgress());
                progressText.setText((int) curriculum.getProgress() + "%");

                // The time and completion rows can only be shown from here, never hidden. An empty
                // time or 0 completions keeps what bindCurriculum set.
                if (AppUtils.nullIfEmpty(curriculum.getTotalTimeString()) != null) {
                    timeSpentLayout.setVisibility(View.VISIBLE);
                    timeSpentValue.setText(curriculum.getTotalTimeString());
                }

                if (curriculum.getTotalCompletions() > 0L) {
                    completedTimesLayout.setVisibility(View.VISIBLE);
                    completedTimesValue.setText(String.valueOf(curriculum.getTotalCompletions()));
                }

                // Broadcast even when no visible value changed, using the raw progress and time
                // from this response.
                broadcastProgress(curriculum.getProgress(), curriculum.getTotalTimeString());
            }
        });

        // Results that are still loading are ignored. Progress and completions replace the shown
        // values only when above zero (completions also show their row), so an update of 0 keeps
        // the earlier values, while the broadcast still sends the raw values, including 0.
        viewModel.stepsLive.observe(getViewLifecycleOwner(), new Observer<CurriculumDetailsResponse>() {
            @Override
            public void onChanged(CurriculumDetailsResponse curriculum) {
                if (curriculum == null) {
                    return;
                }

                if (!curriculum.isLoading()) {
                    // A progress of 45.5 shows as 45 on the bar and "45%" in the text. A progress
                    // of 0 leaves both as they were.
                    if (curriculum.getTpProgress() > 0) {
                        progressbar.setProgress((int) curriculum.getTpProgress());
                        progressText.setText((int) curriculum.getTpProgress() + "%");
                    }

                    if (curriculum.getTotalCompletions() > 0) {
                        completedTimesLayout.setVisibility(View.VISIBLE);
                        completedTimesValue.setText(String.valueOf(curriculum.getTotalCompletions()));
                    }

                    broadcastProgress(curriculum.getTpProgress(), curriculum.getTotalTimeString());
                }
            }
        });
    }

    @Override
    public void onCertificateSelected(CertificateInfo certInfo) {
        // Stored before the permission check so that either path, the immediate one or the
        // launcher callback, downloads the same certificate.
        pendingCertificate = certInfo;
        // Downloads right away when permitted; otherwise the launcher callback does it
        if (PermissionUtils.requestIfNeeded(this, writePermissionLauncher, 1)) {
            downloadPendingCertificate();
        }
    }
}
