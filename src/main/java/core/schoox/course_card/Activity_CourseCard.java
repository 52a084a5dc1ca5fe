package core.schoox.course_card;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MenuProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;

import app.CertificateFile;
import app.ColorIds;
import app.Course;
import app.CurriculumRef;
import app.DimenIds;
import app.DrawableIds;
import app.LayoutIds;
import app.MenuIds;
import app.ViewIds;

import certificate.CertificateDialog;

import core.schoox.assignments.Activity_Assignments;
import core.schoox.course_card.image_viewer.Activity_OfflineImageViewer;
import core.schoox.curricula.Activity_CurriculumCardNew;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.exams.Activity_ExamInfoView2;
import core.schoox.Activity_Home;
import core.schoox.job_training_new.Activity_JobTrainingMembers;
import core.schoox.job_training_new.job_training_card.Activity_JobTraining;
import core.schoox.offline.course_card.Activity_CourseCardDownloads;
import core.schoox.pdfPlayer.Activity_PdfPlayer;
import core.schoox.pending_enrollment_request.Activity_PendingEnrollmentRequest;
import core.schoox.players.Player;
import core.schoox.players.Player_Audio;
import core.schoox.players.Player_ScormOffline;
import core.schoox.players.WebsiteViewLollipop;
import core.schoox.players.WebsiteViewLollipopPreventFF;
import core.schoox.polls.Activity_Poll;
import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.supplemental_materials.Activity_Supplemental;
import core.schoox.utils.AnalyticsTracker;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxAlertDialogFragment;
import core.schoox.utils.DateRangeFormatter;

import core.schoox.utils.ImageLoader;
import core.schoox.utils.PermissionUtils;
import core.schoox.utils.SchooxActivity;
import core.schoox.vignettes.Activity_Vignette;

import curriculum.LearningPathsDialog;

import exam.ExamProgress;

import app.lecture.CourseCardListener;
import app.lecture.StepAction;
import app.lecture.CourseStep;
import app.lecture.DiscussionBoardFragment;
import app.lecture.QuizAttempt;
import app.lecture.IdLabel;
import app.lecture.ItemStatus;
import app.lecture.RequestState;
import app.lecture.LectureProgress;
import app.lecture.CourseDetails;
import app.lecture.LectureViewModel;
import app.lecture.QuizSummary;
import app.lecture.ProgressTimer;
import app.lecture.ReviewCallbackData;
import app.lecture.Subtitle;
import app.lecture.SyncResultList;
import app.lecture.VignetteItem;

import lecture.offline.ContentAsset;
import offline.DownloadEvent;
import lecture.offline.LectureItem;
import offline.SyncUpdate;

import poll.PollDetails;

import supplemental.SupplementalListFragment;

import vignette.VignetteProgress;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks of its fragments, dialogs and background tasks, so all of their results
 * land on this activity's fields and are drawn from the single course object.
 */
public class Activity_CourseCard extends SchooxActivity
        implements ViewPager.OnPageChangeListener, CourseLecturesFragment.LectureInteractionListener, Fragment_CourseDetail.Listener,
        SchooxAlertDialogFragment.ConfirmDialogListener, CourseOptionsSheet.OptionsListener,
        CourseCardListener, LearningPathsDialog.Listener, CertificateDialog.Listener, LectureSelectionDialog.SelectionListener {

    /**
     * One tag is shared by the waiting, locating and restricted-access dialogs, so
     * dismissProgressDialog removes whichever of them is showing, and onDialogResult treats a
     * result from any of them as a request to leave the screen.
     */
    public static final String DIALOG_TAG = Activity_CourseCard.class.getSimpleName() + ".dialog";
    /**
     * Results that arrive under this tag also make onDialogResult leave the screen.
     */
    public static final String PREREQUISITE_DIALOG_TAG = Activity_CourseCard.class.getSimpleName() + ".prerequisiteDialog";
    /**
     * Tags the go-online dialogs, so onPause can remove them through dismissNoNetDialog.
     */
    public static final String NO_NET_DIALOG_TAG = Activity_CourseCard.class.getSimpleName() + ".noNetDialog";
    /**
     * Tags the confirmation for opening a downloaded SCORM package whose progress has not been
     * synced; the lecture travels with the dialog as its payload and comes back in onDialogResult.
     */
    public static final String OPEN_SCORM_OFFLINE_TAG = Activity_CourseCard.class.getSimpleName() + ".openScormOffline";
    /**
     * Created only on the address-check path of the IP restriction flow, and disconnected in
     * onStop.
     */
    private GoogleApiClient googleApiClient;
    private TextView titleView;
    private ImageView thumbnailView;
    private TextView subtitleText;
    private TextView subtitleView;
    private TextView statusView;
    private Button enrollButton;
    private ProgressBar progressBar;
    private FrameLayout headerContainer;
    private Button equivalentsButton;
    private Button learningPathButton;
    private TextView completionText;
    private ImageView timesIcon;
    private TextView timesText;
    private RelativeLayout progressLayout;
    private LinearLayout archivedLayout;
    private TextView archivedText;
    private ImageView timeIcon;
    private TextView timeText;
    private ImageView footerImage;
    private FrameLayout bottomFrame;
    private FrameLayout continueFrame;
    private TextView continueText;
    private Application_Schoox application;
    private Activity_CourseCard activity;
    private ImageLoader imageLoader;
    /**
     * Turns true after the first successful load; from then on onStart re-adds the menu and
     * rereads the offline records.
     */
    private boolean loaded = false;
    /**
     * True while an IP access check runs or after it denied access. getBlockedMessage then refuses
     * every step, and onCourseLoaded neither starts a second check nor adds the menu. Only the
     * "allow" state clears it.
     */
    private boolean blockedByIp;
    private LectureViewModel viewModel;
    /**
     * Offline lecture records keyed by the long lecture id, with LectureItem values. The
     * offlineLectures observer replaces the whole map, so readers look it up through the field
     * each time instead of keeping a reference.
     */
    private Map lectureProgressMap;
    // Whether the downloads item shows, kept for the menu inflated after the offline lectures came.
    private boolean showDownloads;
    /**
     * Session restriction, read once in onCreate and false when there is no session; it keeps the
     * downloads menu item hidden.
     */
    private boolean isRestricted;
    /**
     * Progress handed over by the opening screen. Leaving the card refreshes the home page only
     * when the course progress no longer equals it.
     */
    private int progressValue;
    private String imageUrl;
    /**
     * 1 for enrolled and not complete, 2 for not enrolled, 4 for enrolled and complete, as
     * computeMode sets it. Before the first computeMode call it holds the value from the intent or
     * the saved state.
     */
    private int mode;
    private int courseId;
    private String courseTitle;
    private Course course;
    /**
     * Set in initializeCourse. Until then the two pager fragments get no data when they register,
     * and the enroll button refuses to act.
     */
    private boolean isReady;
    private CourseLecturesFragment lectureFragment;
    private CoursePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Coupon code from the intent. When not empty it is added URL-encoded to both card requests,
     * and it decides whether a paid course can be enrolled in.
     */
    private String coupon;
    private Fragment_CourseDetail detailFragment;
    private boolean restarted = false;
    private boolean isTablet;
    /**
     * Makes sure the details tab is told it is shown only on the first selection of page 1.
     */
    private boolean detailsRefreshed = false;
    private TabLayout tabLayout;
    private Location location;
    /**
     * Certificate waiting for storage permission; runPendingDownloads downloads and clears it.
     */
    private CertificateFile pendingCertificate;
    /**
     * Lecture file waiting for storage permission; a newer request replaces an older one still
     * waiting.
     */
    private CourseDetails pendingLecture;
    private MenuProvider menuProvider;
    /**
     * Any on-the-job training status change refreshes the steps; the intent's extras are not read.
     */
    private BroadcastReceiver updateOjtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The course id and academy come from the loaded course, not from the broadcast.
            lectureFragment.showLoading(true, false);
            refreshCourseCard(courseId, course.getAcademyId());
        }
    };

    /**
     * Result of the location permission launcher. A denial ends here without any dialog; a grant
     * goes straight to the last-known location lookup.
     */
    private void onLocationPermissionResult(Boolean isGranted) {
        if (!isGranted) {
            return;
        }
        requestLocation();
    }

    /**
     * Sync start only shows the steps spinner; the data itself is updated by the syncUpdates
     * observer.
     */
    private BroadcastReceiver startSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lectureFragment.showLoading(true, false);
        }
    };
    /**
     * Sync end only hides the steps spinner again.
     */
    private BroadcastReceiver endSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lectureFragment.showLoading(false, false);
        }
    };

    /**
     * Applies a vignette result in place, so the steps list changes without waiting for the
     * server. A pass unlocks the very next step, then unlocks either the steps the result names
     * or, when none are named and the next step is on-the-job training, every on-the-job training
     * step after it. The loop does not stop at the first match, so each step with the vignette's
     * id is updated.
     */
    private BroadcastReceiver vignetteExamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VignetteProgress progress = (VignetteProgress) intent.getSerializableExtra("vignetteProgress");
            // Results for other courses are dropped, since any screen in the app can send this
            // broadcast; a course without steps ignores it too.
            if (progress != null && course.getId() == progress.getCourseId() && course.getSteps() != null) {
                course.setStatus(progress.getCourseStatus());
                for (int i = 0; i < course.getSteps().size(); i++) {
                    if (course.getSteps().get(i) instanceof VignetteItem && course.getSteps().get(i).getId() == progress.getStepId()) {
                        // The result text is compared case-insensitively with "failed" and
                        // "passed"; any other text stores "pending" and leaves the score
                        // untouched.
                        if (progress.getResult().equalsIgnoreCase("failed")) {
                            ((VignetteItem) course.getSteps().get(i)).setResult("failed");
                            ((VignetteItem) course.getSteps().get(i)).setScore(progress.getScore());
                        } else if (progress.getResult().equalsIgnoreCase("passed")) {
                            ((VignetteItem) course.getSteps().get(i)).setResult("passed");
                            ((VignetteItem) course.getSteps().get(i)).setScore(progress.getScore());
                            // The last step has no successor, so a pass there unlocks nothing.
                            if (i < course.getSteps().size() - 1) {
                                course.getSteps().get(i + 1).setLocked(false);
                                course.getSteps().get(i + 1).setLockMessage("");
                                List<IdLabel> steps = progress.getUnlockedSteps();
                                if (steps != null) {
                                    markStepsDone(course, steps);
                                } else {
                                    // Unlock the on-the-job training steps that follow
                                    if (course.getSteps().get(i + 1) instanceof RequestState) {
                                        // The loop runs to the end of the list and skips other
                                        // step types, so on-the-job steps after a different step
                                        // are unlocked too. Example: steps [vignette, on-the-job,
                                        // exam, on-the-job] with a pass at 0 unlock positions 1
                                        // and 3.
                                        for (int index = i + 1; index < course.getSteps().size(); index++) {
                                            if (course.getSteps().get(index) instanceof RequestState) {
                                                course.getSteps().get(index).setLocked(false);
                                                course.getSteps().get(index).setLockMessage("");
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            ((VignetteItem) course.getSteps().get(i)).setResult("pending");
                        }
                        // Course-wide progress and completion are taken from the result, not
                        // recounted from the steps.
                        course.setProgress(progress.getCourseProgress());
                        course.setCompleted(progress.isCourseCompleted());
                        lectureFragment.notifyStepsChanged();
                    }
                }
                // Only the header is redrawn here; the steps fragment was already told of the
                // change inside the loop.
                initializeBasicInfo(computeMode());
                // A reload fetches the full card and a refresh only the refresh action. Reload
                // wins when both are flagged, and a completed course forces at least a refresh.
                if (progress.needsReload()) {
                    lectureFragment.showLoading(true, true);
                    loadCourse(courseId, course.getAcademyId());
                } else if (progress.needsRefresh() || progress.isCourseCompleted()) {
                    lectureFragment.showLoading(true, false);
                    refreshCourseCard(courseId, course.getAcademyId());
                }
            }
        }
    };

    /**
     * Same flow as the vignette receiver, for exams. Unlike a vignette pass, an exam pass does not
     * unlock the next step by itself; it unlocks only the named steps or, when none are named, the
     * following on-the-job training steps.
     */
    private BroadcastReceiver examReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Exams report "pass" and "fail", while vignettes use "passed" and "failed".
            ExamProgress progress = (ExamProgress) intent.getSerializableExtra("examProgress");
            if (progress != null && course.getId() == progress.getCourseId() && course.getSteps() != null) {
                course.setStatus(progress.getCourseStatus());
                for (int i = 0; i < course.getSteps().size(); i++) {
                    if (course.getSteps().get(i) instanceof QuizAttempt && course.getSteps().get(i).getId() == progress.getExamId()) {
                        if (progress.getResult().equalsIgnoreCase("fail")) {
                            ((QuizAttempt) course.getSteps().get(i)).setResult("fail");
                            ((QuizAttempt) course.getSteps().get(i)).setScore(progress.getScore());
                        } else if (progress.getResult().equalsIgnoreCase("pass")) {
                            ((QuizAttempt) course.getSteps().get(i)).setResult("pass");
                            ((QuizAttempt) course.getSteps().get(i)).setScore(progress.getScore());
                            if (i < course.getSteps().size() - 1) {
                                List<IdLabel> steps = progress.getUnlockedSteps();
                                if (steps != null) {
                                    markStepsDone(course, steps);
                                } else {
                                    // Unlock the on-the-job training steps that follow
                                    if (course.getSteps().get(i + 1) instanceof RequestState) {
                                        for (int index = i + 1; index < course.getSteps().size(); index++) {
                                            if (course.getSteps().get(index) instanceof RequestState) {
                                                course.getSteps().get(index).setLocked(false);
                                                course.getSteps().get(index).setLockMessage("");
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            ((QuizAttempt) course.getSteps().get(i)).setResult("pending");
                        }
                        course.setProgress(progress.getCourseProgress());
                        course.setCompleted(progress.isCourseCompleted());
                        lectureFragment.notifyStepsChanged();
                    }
                }
                initializeBasicInfo(computeMode());
                if (progress.needsReload()) {
                    lectureFragment.showLoading(true, true);
                    loadCourse(courseId, course.getAcademyId());
                } else if (progress.needsRefresh() || progress.isCourseCompleted()) {
                    lectureFragment.showLoading(true, false);
                    refreshCourseCard(courseId, course.getAcademyId());
                }
            }
        }
    };

    /**
     * Any course update relaunches the card in mode 1 for the same course and finishes this
     * instance, so the new instance loads everything from scratch.
     */
    private BroadcastReceiver courseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StepAction ref = (StepAction) intent.getSerializableExtra("course");
            Intent restart = new Intent(activity, Activity_CourseCard.class);
            Bundle extras = new Bundle();
            extras.putInt("mode", 1);
            extras.putInt("courseId", course.getId());
            // Progress is truncated to an int for the extra, for example 66.7 becomes 66.
            extras.putInt("progress", (int) course.getProgress());
            restart.putExtras(extras);
            startActivity(restart);
            finish();
        }
    };

    /**
     * A course id of 0, which is also the default when the extra is missing, makes the broadcast a
     * no-op. Otherwise the card is refreshed and the change is passed on as "edit-course" with the
     * same id and progress.
     */
    private BroadcastReceiver courseLectureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int changedCourseId = intent.getIntExtra("courseId", 0);
            int changedProgress = intent.getIntExtra("progress", 0);
            if (changedCourseId != 0) {
                lectureFragment.showLoading(true, false);
                refreshCourseCard(changedCourseId, course.getAcademyId());
                Intent edited = new Intent("edit-course");
                edited.putExtra("courseId", changedCourseId);
                edited.putExtra("progress", changedProgress);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(edited);
            }
        }
    };
    /**
     * Registered in a field initializer because the activity result API needs registration before
     * the activity starts. Both the certificate and lecture downloads use it, and its answer goes
     * to onStoragePermissionResult.
     */
    private ActivityResultLauncher storagePermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> onStoragePermissionResult(isGranted));
    // Location permission request.
    private final ActivityResultLauncher locationPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> onLocationPermissionResult(isGranted));
    /**
     * Applies a poll answer. Unlike the exam and vignette receivers it calls initializeCourse, so
     * the steps fragment gets the whole list again and the pager adapter is updated. When no steps
     * are named, a completed poll unlocks the next step and, when that is on-the-job training,
     * every later on-the-job step.
     */
    private BroadcastReceiver pollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra is logged and the broadcast is ignored.
            SyncResultList progress = (SyncResultList) intent.getSerializableExtra("pollProgressObject");
            if (progress == null) {
                AppUtils.log("progress got null");
                return;
            }
            if (course.getId() == progress.getCourseId()) {
                course.setStatus(progress.getCourseStatus());
                for (int i = 0; i < course.getSteps().size(); i++) {
                    if (course.getSteps().get(i) instanceof QuizSummary && course.getSteps().get(i).getId() == progress.getLectureId()) {
                        course.setProgress(progress.getCourseProgress());
                        course.getSteps().get(i).setCompleted(progress.isCompleted());
                        ((QuizSummary) course.getSteps().get(i)).setAnswer(progress.getAnswer());
                        if (progress.getUnlockSteps() != null) {
                            markStepsDone(course, progress.getUnlockSteps());
                        } else {
                            if (progress.isCompleted() && i < course.getSteps().size() - 1) {
                                course.getSteps().get(i + 1).setLocked(false);
                                course.getSteps().get(i + 1).setLockMessage("");
                                // Unlock the on-the-job training steps that follow
                                if (course.getSteps().get(i + 1) instanceof RequestState) {
                                    for (int index = i + 1; index < course.getSteps().size(); index++) {
                                        if (course.getSteps().get(index) instanceof RequestState) {
                                            course.getSteps().get(index).setLocked(false);
                                            course.getSteps().get(index).setLockMessage("");
                                        }
                                    }
                                }
                            }
                        }
                        course.setProgress(progress.getCourseProgress());
                        course.setCompleted(progress.isCourseCompleted());
                        lectureFragment.notifyStepsChanged();
                    }
                }
                // Redraws header, steps, details and pager before any server request is made.
                initializeCourse(computeMode());
                if (progress.isReloadCourseCard()) {
                    lectureFragment.showLoading(true, true);
                    loadCourse(courseId, course.getAcademyId());
                } else if (progress.isReloadCourseSteps() || progress.isCourseCompleted()) {
                    lectureFragment.showLoading(true, false);
                    refreshCourseCard(courseId, course.getAcademyId());
                }
            }
        }
    };
    /**
     * Handles progress from the lecture players. The reload or refresh request goes out before the
     * local step is patched, so the patched state shows until the server's answer replaces it. The
     * loop stops at the first lecture with the matching id.
     */
    private BroadcastReceiver lectureReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log("action:" + intent.getAction());
            LectureProgress progress = (LectureProgress) intent.getSerializableExtra("progressObject");
            if (progress == null) {
                AppUtils.log("progress got null");
                return;
            }
            if (course.getId() == progress.getCourseId()) {
                course.setStatus(progress.getCourseStatus());
                // A completed course always gets a full reload, so the refresh branch below is
                // reached only for step refreshes.
                if (progress.isCourseCompleted()) {
                    lectureFragment.showLoading(true, true);
                    loadCourse(courseId, course.getAcademyId());
                } else if (progress.isReloadCourseCard()) {
                    lectureFragment.showLoading(true, true);
                    loadCourse(courseId, course.getAcademyId());
                } else if (progress.isReloadCourseSteps() || progress.isCourseCompleted()) {
                    lectureFragment.showLoading(true, false);
                    refreshCourseCard(courseId, course.getAcademyId());
                }
                for (int i = 0; i < course.getSteps().size(); i++) {
                    if (course.getSteps().get(i) instanceof CourseDetails && course.getSteps().get(i).getId() == progress.getLectureId()) {
                        CourseDetails lecture = (CourseDetails) course.getSteps().get(i);
                        int oldProgress = lecture.getProgress();
                        // The completion event is logged only on the move to 100, so replaying a
                        // finished lecture logs nothing.
                        if (progress.getLectureProgress() == 100 && oldProgress < 100) {
                            Bundle params = new Bundle();
                            params.putString("step", lecture.getStepName());
                            params.putString("asset_name", course.getTitle());
                            params.putLong("asset_id", course.getId());
                            params.putLong("asset_author", course.getAuthorId());
                            AnalyticsTracker.logEvent("course_step_complete", params);
                        }
                        lecture.setLastPosition(progress.getLectureTime());
                        lecture.setProgress((int) progress.getLectureProgress());
                        // Completion needs exactly 100: a value of 99.7 counts as incomplete here,
                        // while the unlock test below accepts anything above 99.5.
                        lecture.setCompleted(progress.getLectureProgress() == 100);
                        lecture.setStartedAt(progress.getStartedAt());
                        lecture.setCompletedAt(progress.getCompletedAt());
                        lecture.setTimeSpent(progress.getTimeSpent());
                        lecture.setScore(progress.getScormScore());
                        lecture.setStatus(progress.getStatus());
                        lecture.setViews(progress.getViews());
                        if (progress.getUnlockSteps() != null) {
                            markStepsDone(course, progress.getUnlockSteps());
                        } else {
                            // Example: 99.6 unlocks the next step, 99.5 does not.
                            if (i < course.getSteps().size() - 1 && progress.getLectureProgress() > 99.5) {
                                course.getSteps().get(i + 1).setLocked(false);
                                course.getSteps().get(i + 1).setLockMessage("");

                                // Unlock the on-the-job training steps that follow
                                if (course.getSteps().get(i + 1) instanceof RequestState) {
                                    for (int index = i + 1; index < course.getSteps().size(); index++) {
                                        if (course.getSteps().get(index) instanceof RequestState) {
                                            course.getSteps().get(index).setLocked(false);
                                            course.getSteps().get(index).setLockMessage("");
                                        }
                                    }
                                }
                            }
                        }
                        course.setProgress(progress.getCourseProgress());
                        course.setCompleted(progress.isCourseCompleted());
                        initializeBasicInfo(computeMode());
                        if (lectureFragment == null) {
                            AppUtils.log("lecture fragment is null");
                        }
                        lectureFragment.notifyStepsChanged();
                        break;
                    }
                }
            }
        }
    };
    /**
     * Registration sets the registered flag of the matching event step; a missing eventId reads as
     * 0 and matches only an event with id 0.
     */
    private BroadcastReceiver eventRegisterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int eventId = intent.getIntExtra("eventId", 0);
            final boolean changeStatus = intent.getBooleanExtra("registered", false);
            updateEventRegistration(eventId, changeStatus);
        }
    };
    /**
     * A cancellation always clears the flag of the matching event.
     */
    private BroadcastReceiver eventCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int eventId = intent.getIntExtra("eventId", 0);
            final boolean changeStatus = false;
            updateEventRegistration(eventId, changeStatus);
        }
    };
    private View.OnClickListener retakeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The retake request is tracked before it is sent, so the event is logged even when
            // the request fails.
            AppUtils.trackEvent(application, "course", "retake", "");
            // The retake background stays while the request runs; onRetakeResult sets the
            // enroll background again.
            enrollButton.setBackgroundResource(DrawableIds.buttonRetake);
            String[] urls = {AppUtils.baseUrl + "mobile.php?action=retakeCourse&course_id=" + course.getId()
                    + "&key=YOUR_API_KEY&acadId=" + application.getSession().getAcademyId()};
            addTask(new FetchTextTask(activity).execute(urls));
        }
    };
    /**
     * Enrollment is refused until initializeCourse has run, since price, coupon rules and the
     * enroll URL come from the loaded course.
     */
    private View.OnClickListener enrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isReady) {
                AppUtils.showToast(Activity_CourseCard.this, AppUtils.translate("Cannot enroll in this course"));
                return;
            }
            AppUtils.trackEvent(application, "course", "Enroll",
                    application.getSession().getAcademyId() > 0 ? "academy" : "non corp");
            // Posts to the enroll URL that came with the card, passing coupon, price, self-enroll
            // flag and course id to the task.
            addTask(new EnrollCourseTask(activity, coupon, course.getPrice(), course.canSelfEnroll(), courseId)
                    .execute(new String[]{course.getEnrollUrl()}));
        }
    };
    /**
     * Disabling itself before forwarding makes the dispatcher fall through to the default
     * handling, which finishes the activity. Example: entered at progress 40, now at 60, so the
     * home screen is told to refresh first.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            setEnabled(false);
            if (progressValue != (int) course.getProgress()) {
                refreshHomePage();
            }
            getOnBackPressedDispatcher().onBackPressed();
        }
    };

    /**
     * Decides whether a player may seek ahead: a lecture is not locked when the course allows
     * skipping ahead or the lecture is already at 100.
     */
    private boolean isStepLocked(CourseDetails lecture) {
        if (course.canSkipAhead() || lecture.getProgress() == 100)
            return false;
        else
            return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Both checks a step and opens it. It returns an empty string after starting a screen and a
     * translated reason when it starts nothing. Checks run in order: IP block, offline without an
     * offline record, the step's own lock message, then a dispatch on step type, with lectures
     * further split by category.
     */
    @Override
    public String getBlockedMessage(CourseStep lecture) {
        if (blockedByIp) {
            return AppUtils.translate("Step is not available");
        } else if (!AppUtils.isOnline() && !isStepCached(lecture)) {
            return AppUtils.translate("Go online to continue");
        } else if (lecture.getLockMessage() != null && !"".equalsIgnoreCase(lecture.getLockMessage()))
            return lecture.getLockMessage();
        else if (lecture instanceof CourseDetails) {
            CourseDetails lectureDetails = (CourseDetails) lecture;
            // Managed courses pass this check even without offline access.
            if (!course.isOfflineAccessible() && !AppUtils.isOnline() && !course.isManaged())
                return AppUtils.translate("Go online to access your training");
            AppUtils.log("category:" + lectureDetails.getCategory().toLowerCase());
            // External courses open the lecture URL in the browser whatever its category, and log
            // the start before returning.
            if (course.isExternal()) {
                AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lectureDetails.getUrl())));
                Bundle params = new Bundle();
                params.putString("asset_name", course.getTitle());
                params.putLong("asset_id", course.getId());
                params.putLong("asset_author", course.getAuthorId());
                params.putDouble("progress", course.getProgress());
                AnalyticsTracker.logEvent("course_start", params);
                return "";
            }
            // Categories are matched in lower case; unknown ones fall to the default branch and
            // open like documents.
            switch (lectureDetails.getCategory().toLowerCase()) {
                case "document":
                    AppUtils.trackEvent(application, "course card", "lecture", "document");
                    openDocumentLecture(lectureDetails);
                    break;
                case "pdf":
                    AppUtils.trackEvent(application, "course card", "lecture", "document");
                    openDocumentLecture(lectureDetails);
                    break;
                case "ppt":
                    AppUtils.trackEvent(application, "course card", "lecture", "document");
                    openDocumentLecture(lectureDetails);
                    break;
                case "word":
                    AppUtils.trackEvent(application, "course card", "lecture", "document");
                    openDocumentLecture(lectureDetails);
                    break;
                case "excel":
                    AppUtils.trackEvent(application, "course card", "lecture", "document");
                    openDocumentLecture(lectureDetails);
                    break;
                case "slideshare":
                    AppUtils.trackEvent(application, "course card", "lecture", "document");
                    openDocumentLecture(lectureDetails);
                    break;
                case "image":
                    AppUtils.trackEvent(application, "course card", "lecture", "document");
                    openImageLecture(lectureDetails);
                    break;
                case "audio":
                    AppUtils.trackEvent(application, "course card", "lecture", "mp3");
                    openAudioLecture(lectureDetails);
                    break;
                case "video":
                    AppUtils.trackEvent(application, "course card", "lecture", "mp4");
                    openVideoLecture(lectureDetails);
                    break;
                case "mit world":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    openDocumentLecture(lectureDetails);
                    break;
                case "mashable":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    openDocumentLecture(lectureDetails);
                    break;
                case "wikipedia":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    openDocumentLecture(lectureDetails);
                    break;
                // This category is refused with a message and logs no start.
                case "auburn":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    return AppUtils.translate("This lecture is unavailable on mobile devices");
                case "ted":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    openDocumentLecture(lectureDetails);
                    break;
                case "youtube":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    openYoutubeLecture(lectureDetails);
                    break;
                case "scorm":
                    AppUtils.trackEvent(application, "course card", "lecture", "scorm");
                    // These two author ids and lectures not marked as mobile-supported are
                    // refused. Others open in the SCORM engine viewer when flagged for it,
                    // otherwise through openBrightcoveLecture, which labels them "scorm".
                    if (course.getAuthorId() == 12 || course.getAuthorId() == 19 || !lectureDetails.isMobileSupported())
                        return AppUtils.translate("This lecture is not supported in mobile devices. Please visit our website");
                    else {
                        if (!lectureDetails.isScormEngine())
                            openBrightcoveLecture(lectureDetails);
                        else
                            openScormLecture(lectureDetails);
                    }
                    break;
                case "brightcove":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    openBrightcoveLecture(lectureDetails);
                    break;
                case "brightcove video":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    openVimeoLecture(lectureDetails);
                    break;
                case "vimeo":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    // ProgressTimer is started for the course before opening; only this category
                    // and one other start it.
                    ProgressTimer.startProgress(course.getId());
                    openVimeoLecture(lectureDetails);
                    break;
                case "website":
                    AppUtils.trackEvent(application, "course card", "lecture", "website");
                    openWebsiteLecture(lectureDetails);
                    break;
                case "limelight":
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    ProgressTimer.startProgress(course.getId());
                    openLimelightLecture(lectureDetails);
                    break;
                default:
                    AppUtils.trackEvent(application, "course card", "lecture", "3rd party");
                    openDocumentLecture(lectureDetails);
                    break;
            }
        } else if (lecture instanceof VignetteItem) {
            VignetteItem vignette = (VignetteItem) lecture;
            openVignette(vignette);
        } else if (lecture instanceof QuizAttempt) {
            QuizAttempt exam = (QuizAttempt) lecture;
            openExam(exam);
        } else if (lecture instanceof RequestState) {
            RequestState preparation = (RequestState) lecture;
            openJobTraining(preparation);
        } else if (lecture instanceof ItemStatus) {
            ItemStatus event = (ItemStatus) lecture;
            openEvent(event);
        } else if (lecture instanceof QuizSummary) {
            QuizSummary poll = (QuizSummary) lecture;
            openPoll(poll);
        } else
            return AppUtils.translate("Step is not available");

        // Reached after every successful open except the external-course path, which logs on its
        // own, so each started step logs one course_start event.
        Bundle params = new Bundle();
        params.putString("asset_name", course.getTitle());
        params.putLong("asset_id", course.getId());
        params.putLong("asset_author", course.getAuthorId());
        params.putDouble("progress", course.getProgress());
        AnalyticsTracker.logEvent("course_start", params);
        return "";
    }

    /**
     * Opens a downloaded package from the folder it was unpacked to: the zip file name without
     * ".zip" under the private offline-content directory, so a file at .../pkg_12.zip gives
     * <root>/pkg_12. Callers reach this only after finding a complete download, so the record is
     * present. The registration id is null when there is no sync data.
     */
    private void openScormLectureOffline(CourseDetails lecture) {
        long lectureId = lecture.getLectureId();
        LectureItem progress = (LectureItem) lectureProgressMap.get(lectureId);
        Intent open = new Intent(this, Player_ScormOffline.class);
        Bundle params = new Bundle();
        params.putLong("courseId", course.getId());
        params.putLong("lectureId", progress.getLectureId());
        params.putString("registrationId", progress.getSyncData() == null ? null : progress.getSyncData().getRegistrationId());
        params.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getIncrementedIndex()));
        // replace removes every occurrence of ".zip" in the name, not only the ending.
        String fileName = new File(progress.getOfflineInfo().getFilePath()).getName().replace(".zip", "");
        String rootDirectory = Application_Schoox.getInstance().getDir("offline-content", Context.MODE_PRIVATE).getAbsolutePath();
        String extractDir = rootDirectory + "/" + fileName;
        params.putString("fileUrl", extractDir);
        params.putBoolean("openFromDownloads", false);
        open.putExtras(params);
        startActivity(open);

    }

    /**
     * Requests a refresh of the card. The task gets true as its third argument, while loadCourse
     * passes false and asks for version 2 of the full card. The URL always uses the loaded
     * course's id; taskCourseId goes only to the task.
     */
    private void refreshCourseCard(int taskCourseId, long acadId) {
        String courseCardURL = AppUtils.baseUrl + "mobile/course_card.php?action=refresh_course_card&courseId=" + course.getId() + "&acadId=" + acadId;
        if (!TextUtils.isEmpty(coupon))
            courseCardURL += "&couponCode=" + Uri.encode(coupon);
        addTask(new LoadCourseTask(taskCourseId, activity, true).execute(new String[]{courseCardURL}));
    }

    /**
     * Fetches version 2 of the full card for the loaded course's id; taskCourseId only reaches the
     * task. The coupon is URL-encoded, so characters such as spaces or ampersands cannot break the
     * query.
     */
    private void loadCourse(int taskCourseId, long acadId) {
        String courseCardURL = AppUtils.baseUrl + "mobile/course_card.php?version=2&action=get_course_card&courseId=" + course.getId() + "&acadId="
                + acadId;
        if (!TextUtils.isEmpty(coupon))
            courseCardURL += "&couponCode=" + Uri.encode(coupon);
        addTask(new LoadCourseTask(taskCourseId, activity, false).execute(new String[]{courseCardURL}));
    }

    /**
     * The drop-out response. A null result, text that is not JSON, or an object with an
     * "error" key all fail the drop-out. Any other object counts as success: other screens are
     * told through "dropout-course" and the card reloads.
     */
    @Override
    public void onDropOutResult(String result) {
        AppUtils.log(result);
        try {

            if (result == null) {
                detailFragment.onDropOutFailed();
                AppUtils.showGenericError(activity);
            } else {
                JSONObject response = new JSONObject(result);
                if (!response.has("error")) {
                    Bundle params = new Bundle();
                    params.putString("asset_name", course.getTitle());
                    params.putLong("asset_id", course.getId());
                    params.putLong("asset_author", course.getAuthorId());
                    AnalyticsTracker.logEvent("course_drop_out", params);
                    Intent intent = new Intent("dropout-course");
                    intent.putExtra("courseId", course.getId());
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    // Reloading recomputes the mode from the new enrollment state and redraws the
                    // card.
                    loadCourse(courseId, course.getAcademyId());
                } else {
                    detailFragment.onDropOutFailed();
                    AppUtils.showGenericError(activity);
                }

            }
        } catch (final JSONException ex) {
            AppUtils.logException(ex);
            AppUtils.showGenericError(activity);
            detailFragment.onDropOutFailed();
        }
    }

    @Override
    public void onEnrollStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setEnrollBackground(true);
            }
        });
    }

    @Override
    public void onDataLoaded(JSONObject response) {
        String ip = "";
        try {
            ip = response.getString("ip");
        } catch (final Exception e) {
        }
        CheckIpAccessTask task = new CheckIpAccessTask(activity, course.getId());
        addTask(task.execute(new String[]{ip}));
    }

    /**
     * Both sets the application flag and broadcasts, so a home screen that is alive reacts now and
     * the flag stays set for code that reads it later.
     */
    private void refreshHomePage() {
        Application_Schoox.getInstance().setRefreshHome(true);
        Intent intent = new Intent(Activity_Home.ACTION_REFRESH_HOME);
        intent.putExtra("refresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onFileDownload(CourseDetails lecture) {
        if (lecture == null) return;
        pendingLecture = lecture;
        // requestIfNeeded returning true lets the download run now; otherwise
        // onStoragePermissionResult continues after the user answers.
        if (PermissionUtils.requestIfNeeded(this, storagePermissionLauncher, 1)) {
            runPendingDownloads();
        }
    }


    /**
     * Hands the downloads screen the session, the course and the user id in one state object.
     */
    private void openCourseDownloads() {
        Intent intent = new Intent(this, Activity_CourseCardDownloads.class);
        Activity_CourseCardDownloads.State state = new Activity_CourseCardDownloads.State(
                Application_Schoox.getInstance().getSession(),
                course,
                AppUtils.getCurrentUserId()
        );
        intent.putExtra("state", state);
        startActivity(intent);
    }


    @Override
    public void onCourseLoaded(Course course, boolean forceReload) {
        if (lectureFragment != null)
            lectureFragment.showLoading(false, false);
        try {
            if (course != null) {
                this.course = course;
                Bundle params = new Bundle();
                params.putString("asset_name", this.course.getTitle());
                params.putLong("asset_id", this.course.getId());
                params.putLong("asset_author", this.course.getAuthorId());
                AnalyticsTracker.logEvent("course_view", params);
                // course_complete is logged on every view of a course at exactly 100, not only
                // when it first completes.
                if (this.course.getProgress() == 100) {
                    params = new Bundle();
                    params.putString("asset_name", this.course.getTitle());
                    params.putLong("asset_id", this.course.getId());
                    params.putLong("asset_author", this.course.getAuthorId());
                    AnalyticsTracker.logEvent("course_complete", params);
                }

                AppUtils.log("on post execute");

                initializeCourse(computeMode());

                // Archived and retired courses skip the IP check.
                if (!blockedByIp && this.course.isIpRestricted() && !this.course.isArchived() && !this.course.isRetired()) {
                    blockedByIp = true;
                    FetchIpInfoTask task = new FetchIpInfoTask(activity);
                    addTask(task.execute(new Void[0]));
                } else if (!blockedByIp)
                    addOptionsMenu(false);
                Map cache = new HashMap();
                for (CourseStep step : this.course.getSteps()) {
                    if (LectureItem.isOfflineEligible(step))
                        cache.put((long) step.getId(), (double) ((CourseDetails) step).getProgress());
                }
                // Loading offline records ends in the offlineLectures observer, which sets the
                // downloads item and may start a sync.
                viewModel.loadOfflineLectures(Application_Schoox.getInstance().getSession(), this.course, AppUtils.getCurrentUserId());
                loaded = true;
                // Other screens receive the fresh course through this broadcast.
                Intent intent = new Intent("update-course-from-server");
                intent.putExtra("course", course);
                LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
            } else {
                AppUtils.showGenericError(activity);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.showGenericError(activity);
        }
    }

    @Override
    public void onMessage(String msg) {
        if ("pending".equalsIgnoreCase(msg)) {
            setEnrollBackground(false);
            Intent intent = new Intent("enroll-course-pending");
            intent.putExtra("courseId", course.getId());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            loadCourse(courseId, course.getAcademyId());
        } else if (msg != null) {
            Bundle params = new Bundle();
            params.putString("asset_name", course.getTitle());
            params.putLong("asset_id", course.getId());
            params.putLong("asset_author", course.getAuthorId());
            AnalyticsTracker.logEvent("course_enroll", params);
            setEnrollBackground(false);
            Intent intent = new Intent("enroll-course");
            intent.putExtra("courseId", course.getId());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            loadCourse(courseId, course.getAcademyId());
        } else {
            AppUtils.showToast(activity, AppUtils.translate("Cannot enroll in this course on mobile devices"));
        }
    }

    /**
     * Skipped once state is saved, because showing a fragment after that point throws.
     */
    private static void showLocationUnavailableDialog(FragmentManager fm) {
        if (fm.isStateSaved()) {
            return;
        }
        SchooxAlertDialogFragment.AlertDialogBuilder b = new SchooxAlertDialogFragment.AlertDialogBuilder()
                .setTag(DIALOG_TAG)
                .setTitle(AppUtils.translate("Location not available"))
                .setMessage(AppUtils.translate("Provide access to location to continue"))
                .setPositiveText(AppUtils.translate("OK"));
        DialogFragment f = b.build();
        f.show(fm, DIALOG_TAG);
        f.setCancelable(false);
    }

    @Override
    public void onAddressAccessChecked(String message) {
        AppUtils.log(message);
        try {
            JSONObject node = new JSONObject(message);
            if (!node.getBoolean("RestrictAccessAddress"))
                handleLocationState("allow");
            else
                handleLocationState("deny");
        } catch (JSONException e) {
            handleLocationState("deny");
        }
    }

    @Override
    public void onIpAccessChecked(String message) {
        if (message != null) {
            try {
                JSONObject node = new JSONObject(message);

                if (!node.getBoolean("RestrictAccessIp")) {
                    handleLocationState("allow");
                } else if (!node.getBoolean("CheckForAddress"))
                    handleLocationState("deny");
                else {
                    handleLocationState("address");
                    // When Play services cannot be used the location path ends in a denial;
                    // checkPlayServices may show the services' own error dialog first.
                    boolean canGetLocation = checkPlayServices();
                    if (canGetLocation)
                        connectLocationClient();
                    else
                        handleLocationState("deny");
                }
                addOptionsMenu(node.getBoolean("RestrictAccessIp"));
            } catch (JSONException e) {
                handleLocationState("deny");
            }
        } else
            handleLocationState("deny");
    }

    /**
     * Every state first dismisses the dialog under DIALOG_TAG, so a waiting dialog never stays
     * under a result. "allow" only clears blockedByIp; the others post their dialog to the UI
     * thread, and the dialog helpers do nothing once state is saved. An unknown state only
     * dismisses.
     */
    private void handleLocationState(String state) {
        dismissProgressDialog();
        FragmentManager fm = getSupportFragmentManager();
        switch (state) {
            case "enable":
                runOnUiThread(() -> showRestrictedLocationDialog(fm));
                break;
            case "address":
                runOnUiThread(() -> showLocatingDialog(fm));
                break;
            case "deny":
                runOnUiThread(() -> showRestrictedDialog(fm));
                break;
            case "allow":
                blockedByIp = false;
                break;
            case "services":
                runOnUiThread(() -> showLocationUnavailableDialog(fm));
                break;
        }
    }

    /**
     * Sets the mode field and returns it. Enrollment is checked first, so completion matters only
     * for enrolled users: enrolled and complete gives 4, enrolled only gives 1, anything not
     * enrolled gives 2.
     */
    private int computeMode() {
        if (course.isEnrolled()) {
            if (course.isCompleted()) {
                mode = 4;
                return 4;
            } else {
                mode = 1;
                return 1;
            }
        } else {
            mode = 2;
            return 2;
        }
    }

    @Override
    public void onIpCheckStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                SchooxAlertDialogFragment.AlertDialogBuilder b = new SchooxAlertDialogFragment.AlertDialogBuilder()
                        .setTag(DIALOG_TAG)
                        .setTitle(AppUtils.translate("Checking availability"))
                        .setMessage(AppUtils.translate("Please wait. As an hourly worker we have to check the course availability"))
                        .setShowProgress(true);
                DialogFragment d = b.build();
                d.show(getSupportFragmentManager(), DIALOG_TAG);
                d.setCancelable(false);
            }
        });

    }

    /**
     * Unlike the other access dialogs, this one can be cancelled by the user.
     */
    private static void showLocatingDialog(FragmentManager fm) {
        if (fm.isStateSaved()) {
            return;
        }
        SchooxAlertDialogFragment.AlertDialogBuilder b = new SchooxAlertDialogFragment.AlertDialogBuilder()
                .setTag(DIALOG_TAG)
                .setTitle(AppUtils.translate("Locating\u2026"))
                .setMessage(AppUtils.translate("Please wait while we're finding your location"))
                .setShowProgress(true);
        DialogFragment f = b.build();
        f.show(fm, DIALOG_TAG);
        f.setCancelable(true);
    }

    /**
     * Also skipped once the fragment manager is destroyed.
     */
    private static void showRestrictedLocationDialog(FragmentManager fm) {
        if (fm.isStateSaved() || fm.isDestroyed()) {
            return;
        }

        SchooxAlertDialogFragment.AlertDialogBuilder b = new SchooxAlertDialogFragment.AlertDialogBuilder()
                .setTag(DIALOG_TAG)
                .setTitle(AppUtils.translate("Restricted access"))
                .setMessage(AppUtils.translate("Provide access to location to continue"))
                .setPositiveText(AppUtils.translate("OK"));
        DialogFragment f = b.build();
        f.show(fm, DIALOG_TAG);
        f.setCancelable(false);
    }

    /**
     * dismissAllowingStateLoss lets this run from onPause, when state may already be saved.
     */
    private void dismissNoNetDialog() {
        DialogFragment f =
                (DialogFragment) getSupportFragmentManager().findFragmentByTag(NO_NET_DIALOG_TAG);
        if (f != null) {
            f.dismissAllowingStateLoss();
        }
    }


    @Override
    public void editCourse(Course course) {
        Intent intent = new Intent(this, Activity_EditCourse.class);
        Bundle params = new Bundle();
        params.putInt("courseId", course.getId());
        params.putBoolean("isCreate", false);
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * True when Play services report SUCCESS. Otherwise the services' error dialog is shown inside
     * a MessageDialogFragment and false is returned; when no dialog is available it returns true
     * and the location client is still tried.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            AppUtils.log("Location UpdatesGoogle Play services is available.");
            return true;
        } else {
            // Get the error dialog from Google Play services
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this,
                    resultCode,
                    9000);

            // If Google Play services can provide an error dialog
            if (errorDialog != null) {
                // Create a new DialogFragment for the error dialog
                MessageDialogFragment errorFragment = new MessageDialogFragment();
                // Set the dialog in the DialogFragment
                errorFragment.setDialog(errorDialog);
                errorFragment.show(getSupportFragmentManager(), "Location Updates");
                return false;
            }

            return true;
        }
    }

    /**
     * Requests the drop-out URL that came with the card; the answer is handled in onDropOutResult.
     */
    public void sendDropOutRequest() {
        FetchUrlTask task = new FetchUrlTask(activity);
        addTask(task.execute(new String[]{course.getDropOutUrl()}));
    }

    @Override
    public void onCourseLoadFailed(String response) {
        if (lectureFragment != null)
            lectureFragment.showLoading(false, false);
        if (response != null) {
            subtitleView.setVisibility(View.INVISIBLE);
            subtitleView.setText("");
            AppUtils.showToast(activity, response);
        }
    }

    @Override
    public void onCourseCreated(StepAction step) {

    }

    @Override
    public void viewCertificate(Course course) {
        // The certificate dialog is built from this screen's course id, not from the passed
        // course.
        CertificateDialog fragment = CertificateDialog.newInstance(courseId);
        showDialogFragment(fragment);
    }

    @Override
    public void viewPendingRequests(Course course) {
        Intent intent = new Intent(this, Activity_PendingEnrollmentRequest.class);
        Bundle params = new Bundle();
        params.putLong("course_id", course.getId());
        intent.putExtras(params);
        startActivity(intent);
    }

    @Override
    public void assignCourse(Course course) {
        // The assignment screen serves assign, unassign, invite and announcements; the type and
        // action extras tell it which one to run.
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle params = new Bundle();
        params.putLong("courseId", course.getId());
        params.putString("coupon", coupon);
        params.putString("type", "course");
        params.putString("action", "assign");
        intent.putExtras(params);
        startActivity(intent);
    }

    @Override
    public void dropOut(Course course) {
        AppUtils.trackEvent(Application_Schoox.getInstance(), "course", "dropout", "");

        sendDropOutRequest();
    }

    @Override
    public void unassignCourse(Course course) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle params = new Bundle();
        params.putLong("courseId", course.getId());
        params.putString("coupon", coupon);
        params.putString("type", "course");
        params.putString("action", "unassign");
        intent.putExtras(params);
        startActivity(intent);
    }

    @Override
    public void manageSteps(Course course) {
        Intent intent = new Intent(this, Activity_StepsConfigurator.class);
        Bundle params = new Bundle();
        params.putInt("courseId", course.getId());
        intent.putExtras(params);
        startActivity(intent);
    }

    @Override
    public void inviteToEnroll(Course course) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle params = new Bundle();
        params.putLong("courseId", course.getId());
        params.putString("coupon", coupon);
        params.putString("type", "inviteEnroll");
        params.putString("action", "invite");
        params.putString("PageParamForDropdown", course.getInviteParam());
        intent.putExtras(params);
        startActivity(intent);
    }

    @Override
    public void onCallbackData(ReviewCallbackData course) {

    }

    @Override
    public void onDownloadCertificate(CertificateFile certificate) {
        pendingCertificate = certificate;
        if (PermissionUtils.requestIfNeeded(this, storagePermissionLauncher, 1)) {
            runPendingDownloads();
        }
    }

    /**
     * A denial leaves the pending items in place; they run after a later grant.
     */
    private void onStoragePermissionResult(Boolean isGranted) {
        if (isGranted) {
            runPendingDownloads();
        }
    }

    /**
     * Handles both kinds, so one grant serves a certificate and a lecture waiting together; each
     * field is cleared after its download starts.
     */
    private void runPendingDownloads() {
        CertificateFile certificate = pendingCertificate;
        if (certificate != null) {
            downloadCertificate(certificate);
            pendingCertificate = null;
        }
        CourseDetails lecture = pendingLecture;
        if (lecture != null) {
            downloadLectureFile(lecture);
            pendingLecture = null;
        }
    }

    /**
     * The file name is the certificate name followed directly by the issue date as yyyy-MM-dd,
     * with pdf as the extension.
     */
    private void downloadCertificate(CertificateFile certificate) {
        AppUtils.downloadFile(this, certificate.getUrl(),
                certificate.getName() + DateRangeFormatter.formatDate(certificate.getIssueDate(), "yyyy-MM-dd"), "pdf", true);
        String message = AppUtils.translate("Your file is being downloaded. Please check your downloads folder");
        showDialogFragment(new SchooxAlertDialogFragment.AlertDialogBuilder()
                .setMessage(message)
                .setPositiveText(AppUtils.translate("OK"))
                .setTag("SchooxAlertDialogFragment")
                .build());
    }

    /**
     * The extension is whatever follows the last dot of the stored file name, so "notes.v2.pdf"
     * gives "pdf". A name without a dot yields the whole name as the extension, and a missing name
     * yields null.
     */
    private void downloadLectureFile(CourseDetails lecture) {
        AppUtils.showToast(this, AppUtils.translate("Download started\u2026"));
        String extension;
        if (AppUtils.nullIfEmpty(lecture.getFileName()) != null) {
            String[] parts = lecture.getFileName().split("\\.");
            extension = parts[parts.length - 1];
        } else {
            extension = "";
        }
        AppUtils.downloadFile(this, lecture.getDownloadUrl(), lecture.getTitle(),
                AppUtils.nullIfEmpty(extension) == null ? null : extension, true);
    }

    @Override
    public void sendAnnouncements(Course course) {
        Intent intent = new Intent(this, Activity_Assignments.class);
        Bundle params = new Bundle();
        params.putLong("courseId", course.getId());
        params.putString("type", "courseAnnouncement");
        params.putString("action", "announcement");
        intent.putExtras(params);
        startActivity(intent);
    }

    @Override
    public void onDialogResult(String tag, boolean positive, Serializable payload) {
        if (!DIALOG_TAG.equals(tag) && !PREREQUISITE_DIALOG_TAG.equals(tag)) {
            if (OPEN_SCORM_OFFLINE_TAG.equals(tag) && positive) {
                // The payload is the lecture that openScormLecture attached to the dialog.
                openScormLectureOffline((CourseDetails) payload);
            }
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    private void dismissProgressDialog() {
        DialogFragment f =
                (DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (f != null) {
            f.dismissAllowingStateLoss();
        }
    }

    private static void showRestrictedDialog(FragmentManager fm) {
        if (fm.isStateSaved()) {
            return;
        }
        SchooxAlertDialogFragment.AlertDialogBuilder f = new SchooxAlertDialogFragment
                .AlertDialogBuilder()
                .setTag(DIALOG_TAG)
                .setTitle(AppUtils.translate("Restricted access"))
                .setMessage(AppUtils.translate("This course is not available outside the workplace"))
                .setPositiveText(AppUtils.translate("OK"));
        DialogFragment b = f.build();
        b.show(fm, DIALOG_TAG);
        b.setCancelable(false);
    }

    /**
     * true shows the retake background and false the enroll background; the enroll and retake
     * requests use the first as their busy look.
     */
    private void setEnrollBackground(boolean retakeBackground) {
        if (retakeBackground)
            enrollButton.setBackgroundResource(DrawableIds.buttonRetake);
        else
            enrollButton.setBackgroundResource(DrawableIds.buttonEnroll);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
                // Check if the only required permission has been granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    connectLocationClient();
                } else
                    handleLocationState("enable");

                break;
        }
    }

    /**
     * With permission already held the lookup runs at once; otherwise onLocationPermissionResult
     * continues after the user answers.
     */
    private void checkLocationPermission() {
        if (PermissionUtils.requestIfNeeded(this, locationPermissionLauncher, 3)) {
            requestLocation();
        }
    }

    /**
     * Uses the last known fix only. With a fix, latitude and longitude go as text to the address
     * access check for this course; with none, the restricted-location dialog asks the user to
     * provide location.
     */
    private void requestLocation() {
        LocationServices.getFusedLocationProviderClient(Application_Schoox.getInstance()).getLastLocation()
                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        Activity_CourseCard.this.location = location;
                        if (location != null) {
                            CheckAddressAccessTask task = new CheckAddressAccessTask(activity, course.getId());
                            addTask(task.execute(new String[]{Double.toString(location.getLatitude()),
                                    Double.toString(location.getLongitude())}));
                        } else
                            handleLocationState("enable");
                    }
                });
    }

    /**
     * Builds a client with the location API and connects it. Once connected, SDK 23 and later go
     * through the runtime permission check before the lookup. Suspension and failure are only
     * logged, with no further state change.
     */
    protected void connectLocationClient() {
        googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnectionSuspended(int cause) {
                        AppUtils.log("connection suspended");

                    }

                    @Override
                    public void onConnected(Bundle connectionHint) {
                        AppUtils.log("on connected");
                        if (AppUtils.getSdkVersion() >= 23) {
                            checkLocationPermission();
                        } else {
                            requestLocation();
                        }
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        AppUtils.log("connection failed");

                    }
                }).build();
        googleApiClient.connect();
    }

    @Override
    public void downloadLectures(Course course) {
        ArrayList<CourseDetails> lectures = new ArrayList<>();
        for (CourseStep lecture : course.getSteps()) {
            if (lecture instanceof CourseDetails) {
                CourseDetails lectureDetails = (CourseDetails) lecture;
                if (AppUtils.nullIfEmpty(lectureDetails.getDownloadUrl()) != null)
                    lectures.add(lectureDetails);
            }
        }
        showDialogFragment(LectureSelectionDialog.newInstance(lectures));
    }

    @Override
    public void onRefresh() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                detailFragment.refresh();
            }
        });

    }

    @Override
    public void onCurriculumSelected(CurriculumRef curriculum) {
        Intent intent = new Intent(this, Activity_CurriculumCardNew.class);

        Bundle bundle = new Bundle();
        bundle.putLong("id", curriculum.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The retake request's answer.
     */
    @Override
    public void onRetakeResult(String result) {
        enrollButton.setBackgroundResource(DrawableIds.buttonEnroll);
        if (result != null && !result.contains("error")) {
            try {
                Intent intent = new Intent("update-lecture");
                LectureProgress progress = new LectureProgress();
                progress.setCourseId(course.getId());
                progress.setLectureId(0);
                progress.setLectureTime(0);
                progress.setLectureProgress(0.0);
                progress.setScormScore(0);
                progress.setRetake(true);
                progress.setCourseTotalTime("0:00:00");
                intent.putExtra("progressObject", progress);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            Intent intent = new Intent(activity, Activity_CourseCard.class);
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 1);
            bundle.putInt("courseId", course.getId());
            bundle.putInt("progress", (int) course.getProgress());
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onLectureFragmentReady(CourseLecturesFragment fragment) {
        lectureFragment = fragment;
        if (isReady) {
            fragment.setSteps(course.getSteps(), lectureProgressMap, mode, course.isManaged(), courseId, course.hasPrerequisites(),
                    course.arePrerequisitesCompleted(), course.isEnrolled(), course.hasSequentialSteps(), course.isCompleted(),
                    course.hasDeadline(), course.isMandatory(), course.getPendingRequestCount() > 0,
                    course.isArchived() || course.isRetired(), course.isExternal());
        }
    }

    @Override
    public void onDetailFragmentReady(Fragment_CourseDetail fragment) {
        detailFragment = fragment;
        if (isReady) {
            fragment.setCourse(course);
        }
    }

    @Override
    public int onSupplementalSelected(CourseDetails lecture) {
        if (mode != 2 || course.isManaged()) {
            openSupplemental(lecture);
        }
        return mode;
    }

    private void openSupplemental(CourseDetails lecture) {
        Intent intent = new Intent(this, Activity_Supplemental.class);
        intent.putExtra(Activity_Supplemental.EXTRA_COURSE_ID, courseId);
        intent.putExtra(Activity_Supplemental.EXTRA_LECTURE, lecture);
        startActivity(intent);
    }

    private boolean isStepCached(CourseStep lecture) {
        if (lecture instanceof CourseDetails) {
            CourseDetails lectureDetails = (CourseDetails) lecture;
            // The offline records are keyed by the long lecture id.
            return lectureProgressMap.containsKey(lectureDetails.getLectureId());
        }
        return false;
    }

    // Unlocks the course steps whose id and type appear in the given list.
    private void markStepsDone(Course course, List<IdLabel> steps) {
        List<String> keys = new ArrayList<>();
        for (IdLabel item : steps) {
            // Keys join id and label with "_" and are matched against each step's id and type: an
            // entry with id 42 and label "exam" unlocks the step with id 42 and type "exam".
            keys.add(item.getId() + "_" + item.getLabel());
        }
        Map<String, CourseStep> stepsByKey = new HashMap<>();
        for (CourseStep step : course.getSteps()) {
            // Steps sharing both id and type collapse to one key, so only the last of them is
            // unlocked.
            stepsByKey.put(step.getId() + "_" + step.getType(), step);
        }
        for (String key : stepsByKey.keySet()) {
            if (keys.contains(key)) {
                stepsByKey.get(key).setLocked(false);
                stepsByKey.get(key).setLockMessage("");
            }
        }
    }

    /**
     * Only the first event with that id changes; the whole list is then pushed to the fragment
     * again rather than a change notice.
     */
    private void updateEventRegistration(int eventId, boolean registered) {
        for (CourseStep step : course.getSteps()) {
            if (step instanceof ItemStatus && step.getId() == eventId) {
                ((ItemStatus) step).setRegistered(registered);
                break;
            }
        }
        lectureFragment.setSteps(course.getSteps(), lectureProgressMap, mode, course.isManaged(), courseId, course.hasPrerequisites(),
                course.arePrerequisitesCompleted(), course.isEnrolled(), course.hasSequentialSteps(), course.isCompleted(),
                course.hasDeadline(), course.isMandatory(), course.getPendingRequestCount() > 0,
                course.isArchived() || course.isRetired(), course.isExternal());
    }

    private void addOptionsMenu(boolean restrictAccessIp) {
        // Only the latest provider stays, so repeated loads don't add the items again.
        if (menuProvider != null) {
            removeMenuProvider(menuProvider);
        }
        menuProvider = new MenuProvider() {
            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == ViewIds.menuDownloads) {
                    openCourseDownloads();
                    return true;
                }
                // The toolbar's up arrow behaves like back: home refresh when progress changed,
                // then finish.
                if (itemId == android.R.id.home) {
                    if (progressValue != (int) course.getProgress()) {
                        refreshHomePage();
                    }
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onCreateMenu(Menu menu, MenuInflater inflater) {
                MenuInflater menuInflater = getMenuInflater();
                // Hourly workers under IP restriction get no items at all; everyone else gets the
                // course menu with a download icon tinted in the theme color.
                if (Application_Schoox.getInstance().getSession().isHourlyWorker()) {
                    if (!restrictAccessIp) {
                        menuInflater.inflate(MenuIds.courseCard, menu);
                        menu.findItem(ViewIds.menuDownloads).setIcon(AppUtils.tintDrawable(Application_Schoox.getInstance(),
                                DrawableIds.icDownload, AppUtils.getThemeColor()));
                    }
                } else {
                    menuInflater.inflate(MenuIds.courseCard, menu);
                    menu.findItem(ViewIds.menuDownloads).setIcon(AppUtils.tintDrawable(Application_Schoox.getInstance(),
                            DrawableIds.icDownload, AppUtils.getThemeColor()));
                }
                // The item is absent when nothing was inflated, so its visibility is set only when
                // it exists.
                if (menu.findItem(ViewIds.menuDownloads) != null) {
                    menu.findItem(ViewIds.menuDownloads).setVisible(showDownloads);
                }
            }
        };
        addMenuProvider(menuProvider);
    }

    /**
     * Redraws the header from the course and the given mode. It first resets each header view to a
     * neutral state and then turns on what the mode and course call for, so repeated calls leave
     * nothing from an earlier mode. It also rebinds the enroll button's listener and decides
     * whether the options button shows.
     */
    private void initializeBasicInfo(int currentMode) {
        AppUtils.log("initialize Basic Info");
        if (course.getTitle() != null) {
            titleView.setText(course.getTitle());
        } else {
            titleView.setText("");
        }
        // A null image URL keeps whatever image is already shown.
        if (course.getImageUrl() != null) {
            imageLoader.load(course.getImageUrl(), thumbnailView);
        }
        if (course.getAuthorName() != null) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(course.getAuthorName());
        } else {
            subtitleText.setVisibility(View.INVISIBLE);
            subtitleText.setText("");
        }
        subtitleView.setVisibility(View.INVISIBLE);
        subtitleView.setText("");
        enrollButton.setText(AppUtils.translate("Enroll"));
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.GONE);
        equivalentsButton.setText(AppUtils.translate("Equivalents"));
        // The equivalents and learning path buttons stay hidden for restricted sessions.
        equivalentsButton.setVisibility(!Application_Schoox.getInstance().getSession().isRestricted() && course.hasEquivalents()
                ? View.VISIBLE : View.GONE);
        learningPathButton.setText(AppUtils.translate("Go to Learning path"));
        learningPathButton.setVisibility(!Application_Schoox.getInstance().getSession().isRestricted()
                && course.getLearningPaths().size() > 0 ? View.VISIBLE : View.GONE);
        completionText.setVisibility(View.INVISIBLE);
        timesIcon.setVisibility(View.INVISIBLE);
        timesText.setVisibility(View.INVISIBLE);
        timeIcon.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        // The due date is in seconds and is multiplied by 1000 for the formatter; a due date takes
        // the place of the Required label when both apply.
        if (course.getDueDate() > 0L) {
            timeText.setText(DateRangeFormatter.formatDate(course.getDueDate() * 1000L));
            timeIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.icClock));
            timeIcon.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        } else if (course.isRequired()) {
            timeText.setText(AppUtils.translate("Required"));
            timeIcon.setImageDrawable(ContextCompat.getDrawable(this, DrawableIds.icRequired));
            timeIcon.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
        }
        if (course.isRetired()) {
            archivedText.setText(AppUtils.translate("Retired"));
        } else {
            archivedText.setText(AppUtils.translate("Archived"));
        }
        // Archived or retired courses swap the thumbnail for the status label; only retired adds a
        // tinted icon.
        if (!course.isArchived() && !course.isRetired()) {
            archivedLayout.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);
        } else {
            if (course.isRetired()) {
                Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, DrawableIds.icRetired).mutate());
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, ColorIds.retiredTint));
                archivedText.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            } else {
                archivedText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }
            archivedLayout.setVisibility(View.VISIBLE);
            thumbnailView.setVisibility(View.INVISIBLE);
        }
        continueFrame.setVisibility(View.GONE);
        // Unfinished prerequisites block the continue action with a dialog. Otherwise the first
        // incomplete step is opened through getBlockedMessage, whose returned message is not
        // shown.
        continueFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (course.hasPrerequisites() && !course.arePrerequisitesCompleted()) {
                    SchooxAlertDialogFragment dialog = new SchooxAlertDialogFragment.AlertDialogBuilder()
                            .setMessage(AppUtils.translate("Complete the prerequisites to continue"))
                            .setPositiveText(AppUtils.translate("OK"))
                            .build();
                    showDialogFragment(dialog);
                    dialog.setCancelable(false);
                    return;
                }
                for (int i = 0; i < course.getSteps().size(); i++) {
                    CourseStep step = course.getSteps().get(i);
                    if (!step.isCompleted()) {
                        getBlockedMessage(step);
                        break;
                    }
                }
            }
        });
        // The cast applies before the multiplication: a progress of 45.7 sets 45 * 10 = 450.
        progressBar.setProgress((int) course.getProgress() * 10);
        completionText.setText(course.getCompletionDate());
        int times = course.getTimesCompleted();
        // Zero and one completions both read "1 time"; in modes 1 and 4 the label stays hidden
        // when the count is 0.
        if (times > 1) {
            timesText.setText(String.format(AppUtils.translate("%d times"), times));
        } else {
            timesText.setText(AppUtils.translate("1 time"));
        }
        switch (currentMode) {
            case 1:
                completionText.setVisibility(View.VISIBLE);
                timesText.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                timesIcon.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                if (course.isCompletedAsEquivalent()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(AppUtils.translate("Completed as equivalent"));
                } else if (course.isCompletedByAdmin()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(AppUtils.translate("Completed by Admin"));
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.INVISIBLE);
                }
                progressLayout.setVisibility(View.GONE);
                subtitleView.setVisibility(View.INVISIBLE);
                continueFrame.setVisibility(View.GONE);
                // The continue button names the first incomplete step whose lock message is
                // exactly empty; a null lock message does not qualify. Example: steps 1 and 2 done
                // and step 3 unlocked give "Continue with Step 3".
                if (!course.isContinueDisabled()) {
                    for (int i = 0; i < course.getSteps().size(); i++) {
                        CourseStep step = course.getSteps().get(i);
                        if (!step.isCompleted() && "".equalsIgnoreCase(step.getLockMessage())) {
                            continueText.setText(String.format(AppUtils.translate("Continue with Step %d"), i + 1));
                            continueFrame.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                break;
            case 2:
                progressBar.setVisibility(View.INVISIBLE);
                statusView.setVisibility(View.INVISIBLE);
                completionText.setVisibility(View.INVISIBLE);
                timesText.setVisibility(View.INVISIBLE);
                timesIcon.setVisibility(View.INVISIBLE);
                // Mode 2 shows the enroll area unless the course is archived or retired.
                progressLayout.setVisibility(!course.isArchived() && !course.isRetired() ? View.VISIBLE : View.GONE);
                enrollButton.setVisibility(View.VISIBLE);
                enrollButton.setBackgroundResource(DrawableIds.buttonEnroll);
                enrollButton.setTextColor(Color.parseColor("#FFFFFF"));
                // The listener set here can be overwritten below: the price branch runs afterwards
                // and decides the final listener and subtitle.
                if (AppUtils.nullIfEmpty(course.getEnrollUrl()) != null && !course.isPendingApproval()
                        && (!course.isEnrolled() && (course.getPrice() <= 0 || AppUtils.nullIfEmpty(coupon) != null)
                        || !course.isEnrolled() && course.canSelfEnroll())) {
                    enrollButton.setOnClickListener(enrollClickListener);
                    enrollButton.setText(AppUtils.translate("Enroll"));
                }
                // A paid course with no coupon hides the button as not available; with a coupon
                // the button stays active and the subtitle says free coupon. A free course always
                // gets an active button.
                if (course.getPrice() > 0) {
                    if (coupon.equals("")) {
                        enrollButton.setOnClickListener(null);
                        enrollButton.setVisibility(View.GONE);
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(AppUtils.translate("Not Available"));
                    } else {
                        enrollButton.setOnClickListener(enrollClickListener);
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(AppUtils.translate("Free coupon"));
                    }
                } else {
                    enrollButton.setOnClickListener(enrollClickListener);
                    enrollButton.setText(AppUtils.translate("Enroll"));
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(AppUtils.translate("Free Course"));
                }
                // Checked last, so pending approval overrides every branch above with a greyed,
                // inactive button.
                if (course.isPendingApproval()) {
                    enrollButton.setTextColor(Color.parseColor("#a3acb1"));
                    enrollButton.setBackgroundResource(DrawableIds.buttonPending);
                    enrollButton.setText(AppUtils.translate("Pending Approval"));
                    enrollButton.setOnClickListener(null);
                }
                break;
            case 4:
                completionText.setVisibility(View.VISIBLE);
                timesText.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                timesIcon.setVisibility(times > 0 ? View.VISIBLE : View.INVISIBLE);
                if (course.isCompletedAsEquivalent()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(AppUtils.translate("Completed as equivalent"));
                } else if (course.isCompletedByAdmin()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(AppUtils.translate("Completed by Admin"));
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.INVISIBLE);
                }
                progressLayout.setVisibility(!course.isArchived() && !course.isRetired() ? View.VISIBLE : View.GONE);
                // Mode 4 turns the button into a retake button.
                enrollButton.setText(AppUtils.translate("Retake"));
                subtitleView.setVisibility(View.INVISIBLE);
                subtitleView.setText("");
                enrollButton.setOnClickListener(retakeClickListener);
                break;
        }
        boolean canManage = course.canAssign() || course.canUnassign();
        course.hasCertificate();
        boolean hasDownloadableLecture = false;
        for (CourseStep step : course.getSteps()) {
            if (step instanceof CourseDetails && AppUtils.nullIfEmpty(((CourseDetails) step).getDownloadUrl()) != null) {
                hasDownloadableLecture = true;
                break;
            }
        }
        // The options button is hidden when no course action is available to the user
        if (!canManage && !course.canInviteToEnroll() && !course.canSendAnnouncements() && !course.canEdit()
                && !course.canManageSteps() && !course.canViewPendingRequests()
                && (!course.canDownloadLectures() || !hasDownloadableLecture || !course.isEnrolled() && !course.isManaged())
                || course.isArchived() || course.isRetired()) {
            // && binds tighter than ||, so the button hides when no course action is available and
            // downloads cannot be used, and always when the course is archived or retired,
            // whatever the user's rights.
            footerImage.setVisibility(View.GONE);
            bottomFrame.setVisibility(View.GONE);
        } else {
            footerImage.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.VISIBLE);
        }
        ViewCompat.setElevation(headerContainer, getResources().getDimension(DimenIds.headerElevation));
        ViewCompat.setElevation(enrollButton, 0.0F);
    }

    /**
     * Full redraw in order: header, steps fragment, details fragment, then isReady and the pager.
     * Fragments that register later get the data through their ready callbacks.
     */
    private void initializeCourse(int currentMode) {
        AppUtils.log("initialize");
        initializeBasicInfo(currentMode);
        CourseLecturesFragment fragment = lectureFragment;
        if (fragment != null) {
            fragment.setSteps(course.getSteps(), lectureProgressMap, currentMode, course.isManaged(), courseId, course.hasPrerequisites(),
                    course.arePrerequisitesCompleted(), course.isEnrolled(), course.hasSequentialSteps(), course.isCompleted(),
                    course.hasDeadline(), course.isMandatory(), course.getPendingRequestCount() > 0,
                    course.isArchived() || course.isRetired(), course.isExternal());
        }
        Fragment_CourseDetail details = detailFragment;
        if (details != null) {
            details.setCourse(course);
        }
        isReady = true;
        setupPagerAdapter();
    }

    /**
     * Creates the adapter on first use and later swaps in the new course. The default
     * getItemPosition of FragmentPagerAdapter keeps existing pages, so notifyDataSetChanged
     * changes the page count and titles while pages already created stay as they are.
     */
    private void setupPagerAdapter() {
        AppUtils.log("set new pager");
        CoursePagerAdapter adapter = pagerAdapter;
        if (adapter == null) {
            pagerAdapter = new CoursePagerAdapter(this, getSupportFragmentManager(), course, isTablet);
            viewPager.setAdapter(pagerAdapter);
        } else {
            adapter.setCourse(course);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The offscreen limit of 4 keeps every page alive, so the steps and details fragments stay
     * attached while the user switches tabs.
     */
    private void initializePager() {
        AppUtils.log("initialize pager");
        viewPager = (ViewPager) findViewById(ViewIds.viewPager);
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the details tab on phones.
                if (position == 1 && detailFragment != null && !detailsRefreshed) {
                    detailFragment.onTabShown();
                    detailsRefreshed = true;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        CoursePagerAdapter adapter = pagerAdapter;
        if (adapter == null) {
            pagerAdapter = new CoursePagerAdapter(this, getSupportFragmentManager(), course, isTablet);
            viewPager.setAdapter(pagerAdapter);
        } else {
            adapter.setCourse(course);
            pagerAdapter.notifyDataSetChanged();
        }
        tabLayout = (TabLayout) findViewById(ViewIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Binds header views and their click handlers. The continue listener set here is replaced by
     * an equivalent one on each initializeBasicInfo call.
     */
    private void initializeViews() {
        titleView = (TextView) findViewById(ViewIds.courseTitle);
        titleView.setTypeface(AppUtils.typeface);
        thumbnailView = (ImageView) findViewById(ViewIds.courseImage);
        subtitleText = (TextView) findViewById(ViewIds.courseSubtitle);
        subtitleText.setTypeface(AppUtils.typeface);
        subtitleView = (TextView) findViewById(ViewIds.enrollSubtitle);
        subtitleView.setTypeface(AppUtils.typeface);
        statusView = (TextView) findViewById(ViewIds.courseStatus);
        enrollButton = (Button) findViewById(ViewIds.enrollButton);
        enrollButton.setTypeface(AppUtils.typeface);
        progressBar = (ProgressBar) findViewById(ViewIds.courseProgress);
        progressLayout = (RelativeLayout) findViewById(ViewIds.enrollLayout);
        headerContainer = (FrameLayout) findViewById(ViewIds.headerContainer);
        equivalentsButton = (Button) findViewById(ViewIds.equivalentsButton);
        equivalentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_CourseCard.this, Activity_Prerequisites.class);
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 1);
                bundle.putInt("courseId", courseId);
                bundle.putInt("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
                bundle.putBoolean("isEquivalent", true);
                bundle.putBoolean("isManaged", course.isManaged());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        learningPathButton = (Button) findViewById(ViewIds.learningPathButton);
        learningPathButton.setTypeface(AppUtils.typeface);
        learningPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Several learning paths open a chooser and exactly one opens directly; the button
                // is visible only when the list is not empty.
                if (course.getLearningPaths().size() > 1) {
                    showDialogFragment(LearningPathsDialog.newInstance(course.getLearningPaths()));
                } else {
                    onCurriculumSelected(course.getLearningPaths().get(0));
                }
            }
        });
        completionText = (TextView) findViewById(ViewIds.completionText);
        completionText.setTypeface(AppUtils.typeface);
        timesIcon = (ImageView) findViewById(ViewIds.timesIcon);
        timesText = (TextView) findViewById(ViewIds.timesText);
        timesText.setTypeface(AppUtils.typeface);
        timeIcon = (ImageView) findViewById(ViewIds.dueDateIcon);
        timeText = (TextView) findViewById(ViewIds.dueDateText);
        archivedLayout = (LinearLayout) findViewById(ViewIds.archivedLayout);
        archivedText = (TextView) findViewById(ViewIds.archivedText);
        continueFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (course.hasPrerequisites() && !course.arePrerequisitesCompleted()) {
                    SchooxAlertDialogFragment dialog = new SchooxAlertDialogFragment.AlertDialogBuilder()
                            .setMessage(AppUtils.translate("Complete the prerequisites to continue"))
                            .setPositiveText(AppUtils.translate("OK"))
                            .build();
                    showDialogFragment(dialog);
                    dialog.setCancelable(false);
                    return;
                }
                for (int i = 0; i < course.getSteps().size(); i++) {
                    CourseStep step = course.getSteps().get(i);
                    if (!step.isCompleted()) {
                        getBlockedMessage(step);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityCourseCard);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        Application_Schoox schoox = Application_Schoox.getInstance();
        if (schoox != null && Application_Schoox.getInstance().getSession() != null) {
            isRestricted = Application_Schoox.getInstance().getSession().isRestricted();
        } else {
            isRestricted = false;
        }
        lectureProgressMap = new HashMap<>();
        viewModel = new ViewModelProvider(this).get(LectureViewModel.class);
        isReady = false;
        application = (Application_Schoox) getApplication();
        activity = this;
        imageLoader = new ImageLoader(this);
        long academyId;
        // A fresh start reads the intent; a restore reads only academy, mode, course id and
        // coupon, so title, image and entry progress start empty.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // The academy falls back to the session's academy when the opener gave none.
            academyId = extras.getLong("courseAcademyId", Application_Schoox.getInstance().getSession().getAcademyId());
            courseId = extras.getInt("courseId");
            mode = extras.getInt("mode");
            courseTitle = extras.getString("courseTitle", null);
            imageUrl = extras.getString("imageUrl", null);
            progressValue = extras.getInt("progress", 0);
            coupon = extras.getString("coupon", "");
        } else {
            academyId = savedInstanceState.getLong("courseAcademyId", Application_Schoox.getInstance().getSession().getAcademyId());
            mode = savedInstanceState.getInt("mode");
            courseId = savedInstanceState.getInt("courseId");
            coupon = savedInstanceState.getString("coupon");
        }
        AppUtils.log("mode:" + mode);
        course = new Course();
        course.setId(courseId);
        course.setImageUrl(imageUrl);
        course.setTitle(courseTitle);
        course.setProgress(progressValue);
        course.setAcademyId((int) academyId);
        footerImage = (ImageView) findViewById(ViewIds.optionsIcon);
        bottomFrame = (FrameLayout) findViewById(ViewIds.optionsButton);
        continueFrame = (FrameLayout) findViewById(ViewIds.continueButton);
        continueText = (TextView) findViewById(ViewIds.continueText);
        // The tablet layout is recognised by a view that only it contains; phones are locked to
        // portrait.
        isTablet = findViewById(ViewIds.tabletLayout) != null;
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupToolbar(application.getSession() != null && application.getSession().getAcademyName() != null
                ? application.getSession().getAcademyName() : "");
        initializePager();
        initializeViews();
        initializeBasicInfo(mode);
        try {
            // The cache file is named "newCourse" plus the course id; read failures are only
            // logged and the screen waits for the network.
            Course cached = (Course) AppUtils.readObject(activity, "newCourse" + course.getId());
            if (cached != null) {
                course = cached;
                AppUtils.log("cached");
                initializeCourse(computeMode());
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(lectureReceiver, new IntentFilter("update-lecture"));
        LocalBroadcastManager.getInstance(this).registerReceiver(examReceiver, new IntentFilter("update-exam"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pollReceiver, new IntentFilter("update-poll"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventRegisterReceiver, new IntentFilter("event-register"));
        LocalBroadcastManager.getInstance(this).registerReceiver(eventCancelReceiver, new IntentFilter("event-cancel-registration"));
        LocalBroadcastManager.getInstance(this).registerReceiver(courseReceiver, new IntentFilter("update-course"));
        LocalBroadcastManager.getInstance(this).registerReceiver(courseLectureReceiver, new IntentFilter("update-course-lecture"));
        LocalBroadcastManager.getInstance(this).registerReceiver(vignetteExamReceiver, new IntentFilter("vignette-exam"));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateOjtReceiver, new IntentFilter("update-ojt-course-status"));
        LocalBroadcastManager.getInstance(this).registerReceiver(startSyncReceiver, new IntentFilter("start-sync"));
        LocalBroadcastManager.getInstance(this).registerReceiver(endSyncReceiver, new IntentFilter("end-sync"));
        // The options sheet gets the course and mode current at click time.
        bottomFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogFragment(CourseOptionsSheet.newInstance(course, mode));
            }
        });
        // Applies progress synced from downloaded lectures. Each entry is matched to a lecture and
        // patched the way lectureReceiver does it; index counts every step, so index + 1 is the
        // next step of any type. Reload wins over refresh when both are requested.
        viewModel.syncUpdates.observe(this, new Observer<SyncUpdate>() {
            @Override
            public void onChanged(SyncUpdate update) {
                if (update == null) {
                    return;
                }
                List<LectureProgress> progressList = update.progressList;
                boolean refresh = false;
                boolean reload = false;
                if (progressList != null) {
                    for (LectureProgress progress : progressList) {
                        int index = 0;
                        for (CourseStep step : course.getSteps()) {
                            if (step instanceof CourseDetails) {
                                CourseDetails lecture = (CourseDetails) step;
                                // Lectures are matched by the long lecture id, not by the step id.
                                if (lecture.getLectureId() == progress.getLectureId()) {
                                    lecture.setLastPosition(progress.getLectureTime());
                                    lecture.setProgress((int) progress.getLectureProgress());
                                    lecture.setCompleted(progress.getLectureProgress() == 100.0);
                                    lecture.setStartedAt(progress.getStartedAt());
                                    lecture.setCompletedAt(progress.getCompletedAt());
                                    lecture.setTimeSpent(progress.getTimeSpent());
                                    lecture.setScore(progress.getScormScore());
                                    lecture.setStatus(progress.getStatus());
                                    lecture.setViews(progress.getViews());
                                    List<IdLabel> steps = progress.getUnlockSteps();
                                    if (steps != null) {
                                        markStepsDone(course, steps);
                                    } else if (index < course.getSteps().size() - 1 && progress.getLectureProgress() > 99.5) {
                                        course.getSteps().get(index + 1).setLocked(false);
                                        course.getSteps().get(index + 1).setLockMessage("");
                                        // Unlock the on-the-job training steps that follow
                                        if (course.getSteps().get(index + 1) instanceof RequestState) {
                                            for (int next = index + 1; next < course.getSteps().size(); next++) {
                                                if (course.getSteps().get(next) instanceof RequestState) {
                                                    course.getSteps().get(next).setLocked(false);
                                                    course.getSteps().get(next).setLockMessage("");
                                                }
                                            }
                                        }
                                    }
                                    if (progress.isReloadCourseSteps() || progress.isCourseCompleted()) {
                                        refresh = true;
                                    }
                                    if (progress.isReloadCourseCard()) {
                                        reload = true;
                                    }
                                }
                            }
                            index++;
                        }
                    }
                    // The course summary is applied only when the update carries a progress list.
                    if (update.summary != null) {
                        course.setProgress(update.summary.progress);
                        course.setStatus(update.summary.status);
                        course.setCompleted(update.summary.completed);
                        course.setCompletedOn(update.summary.completionDate);
                    }
                    // Full redraw, after which other screens get the updated course.
                    initializeCourse(computeMode());
                    Intent intent = new Intent("update-course-from-server");
                    intent.putExtra("course", course);
                    LocalBroadcastManager.getInstance(Application_Schoox.getInstance()).sendBroadcast(intent);
                }
                // The sync can answer before the pager has attached the steps fragment; the
                // fragment then gets the steps when it registers.
                if (lectureFragment != null) {
                    lectureFragment.notifyStepsChanged();
                }
                if (reload) {
                    if (lectureFragment != null) {
                        lectureFragment.showLoading(true, true);
                    }
                    loadCourse(courseId, course.getAcademyId());
                } else if (refresh) {
                    if (lectureFragment != null) {
                        lectureFragment.showLoading(true, false);
                    }
                    refreshCourseCard(courseId, course.getAcademyId());
                }
            }
        });
        // Any download event rereads the offline records and pushes stored progress for syncing.
        viewModel.downloadEvents.observe(this, new Observer<DownloadEvent>() {
            @Override
            public void onChanged(DownloadEvent event) {
                viewModel.reloadOfflineLectures(Application_Schoox.getInstance().getSession(), course,
                        AppUtils.getCurrentUserId());
                viewModel.syncProgress(courseId);
            }
        });
        // Replaces the offline map, resends the steps with it, and decides the downloads item.
        // Downloads show only with at least one offline record, an enrolled user, a course that
        // allows downloads, an unrestricted session, completed prerequisites and an unfinished
        // course.
        viewModel.offlineLectures.observe(this, new Observer<Map>() {
            @Override
            public void onChanged(Map map) {
                lectureProgressMap = map;
                if (lectureFragment != null) {
                    lectureFragment.setSteps(course.getSteps(), map, mode, course.isManaged(), courseId, course.hasPrerequisites(),
                            course.arePrerequisitesCompleted(), course.isEnrolled(), course.hasSequentialSteps(),
                            course.isCompleted(), course.hasDeadline(), course.isMandatory(),
                            course.getPendingRequestCount() > 0, course.isArchived() || course.isRetired(),
                            course.isExternal());
                }
                if (map != null && !map.isEmpty() && course.isEnrolled() && course.allowsDownloads() && !isRestricted
                        && course.arePrerequisitesCompleted() && !course.isCompleted()) {
                    showDownloads = true;
                } else {
                    showDownloads = false;
                }
                // The menu may not be inflated yet, so the item can be missing; onCreateMenu then sets it.
                MenuItem item = ((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu().findItem(ViewIds.menuDownloads);
                if (item != null) {
                    item.setVisible(showDownloads);
                }
                // Online with downloads shown, stored offline progress is sent for syncing.
                if (AppUtils.isOnline() && showDownloads) {
                    viewModel.syncProgress(courseId);
                }
            }
        });
        // First load; the cached or placeholder course supplies the academy id.
        loadCourse(courseId, course.getAcademyId());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(lectureReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pollReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(examReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventRegisterReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventCancelReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(courseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(courseLectureReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vignetteExamReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateOjtReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(startSyncReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(endSyncReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
        dismissNoNetDialog();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("courseAcademyId", course.getAcademyId());
        outState.putInt("courseId", courseId);
        outState.putInt("mode", mode);
        // Mode, ids and coupon survive recreation; the course itself is fetched again.
        outState.putInt("progress", (int) course.getProgress());
        outState.putString("coupon", coupon);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Course current = course;
        if (current != null && current.isIpRestricted() && !course.isArchived() && !course.isRetired() && !isFinishing()) {
            blockedByIp = true;
            addTask(new FetchIpInfoTask(activity).execute(new Void[0]));
        } else if (loaded) {
            addOptionsMenu(false);
        }
        if (loaded) {
            viewModel.loadOfflineLectures(Application_Schoox.getInstance().getSession(), course,
                    AppUtils.getCurrentUserId());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The location client that the IP check connected is let go; the check runs again on the
        // next start.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * A poll that can be neither taken nor re-voted only shows a toast.
     */
    private void openPoll(QuizSummary poll) {
        if (!poll.isCanTakePoll() && !poll.canChangeVote()) {
            AppUtils.showToast(this, AppUtils.translate("You have already completed this poll"));
            return;
        }
        PollDetails details = new PollDetails();
        details.setTitle(poll.getTitle());
        details.setId(poll.getId());
        details.setType(poll.getPollType());
        details.setDescription(poll.getDescription());
        details.setCompleted(poll.isCompleted());
        details.setCanChangeVote(poll.canChangeVote());
        details.setShowResults(poll.canViewStats());
        details.setCanVote(poll.isCanTakePoll());
        details.setIndex(poll.getIncrementedIndex());
        Intent intent = new Intent(this, Activity_Poll.class);
        intent.putExtra("poll", details);
        startActivity(intent);
    }

    /**
     * Bundled events open the bundle screen keyed by master id and step index; single events open
     * the event card.
     */
    private void openEvent(ItemStatus event) {
        Bundle params = new Bundle();
        Intent intent;
        if (event.isBundle()) {
            params.putLong("master_id", event.getId());
            params.putInt("sequential_index", event.getIncrementedIndex());
            params.putInt("type", event.getEventType());
            intent = new Intent(this, Activity_EventBundle.class);
        } else {
            params = new Bundle();
            params.putLong("eventId", event.getId());
            params.putInt("eventType", event.getEventType());

            intent = new Intent(this, Activity_EventCard.class);

        }
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * Streams unless a complete download exists. A download is used with its local file, the
     * synced progress and resume time, and subtitles built from its assets. Offline without a
     * complete download, the go-online dialog shows and nothing opens.
     */
    private void openVideoLecture(CourseDetails lecture) {
        Bundle params = new Bundle();
        params.putInt("lecture_id", lecture.getId());
        params.putInt("lecture_index", lecture.getIncrementedIndex());
        params.putFloat("lecture_time", (float) lecture.getLastPosition());
        params.putString("lecture_url", lecture.getUrl());
        params.putString("lecture_title", lecture.getTitle());

        // Keyed by the lecture id, as in isStepCached.
        LectureItem progress = (LectureItem) lectureProgressMap.get(lecture.getLectureId());
        // The downloaded copy is used only when the download is complete; anything less needs a
        // connection.
        if (progress == null || progress.getOfflineInfo() == null || !progress.getOfflineInfo().isDownloaded()) {
            if (!AppUtils.isOnline()) {
                showOfflineDialog();
                return;
            }
            params.putString("path", lecture.getPath());
        } else {
            params.putString("path", progress.getOfflineInfo().getFilePath());
            if (progress.getSyncData() != null)
                lecture.setProgress((int) progress.getSyncData().getProgressValue());
            params.putBoolean("isOffline", true);
            // The resume point is the synced current time when sync data exists, otherwise the
            // elapsed time stored with the download.
            params.putFloat("lecture_time", (float) (progress.getSyncData() == null ? progress.getElapsedTime() : progress.getSyncData().getCurrentTime()));
            if (progress.getAssetCount() > 0 && progress.getAssets() != null && !progress.getAssets().isEmpty()) {
                ArrayList<Subtitle> list = new ArrayList<>();
                // Each asset becomes a subtitle built from its offline name, path and title; the
                // list replaces the lecture's subtitles, which are then sent to the player.
                for (ContentAsset asset : (List<ContentAsset>) progress.getAssets()) {
                    Subtitle subtitle = new Subtitle();
                    subtitle.setUrl(asset.getOfflineName());
                    subtitle.setLabel(asset.getPath());
                    subtitle.setLanguage(asset.getTitle());
                    list.add(subtitle);
                }
                lecture.setSubtitles(list);
            }
        }

        params.putInt("courseid", course.getId());
        // Seeking ahead is allowed only when isStepLocked says the lecture is not locked.
        params.putBoolean("fast_forward", !isStepLocked(lecture));
        params.putLong("userId", AppUtils.getCurrentUserId());
        params.putBoolean("isAudio", false);
        params.putSerializable("subtitles", lecture.getSubtitles());
        Intent intent = new Intent(this, Player.class);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void showOfflineDialog() {
        showDialogFragment(new SchooxAlertDialogFragment.AlertDialogBuilder()
                .setTag(NO_NET_DIALOG_TAG)
                .setMessage(AppUtils.translate("Go online to continue"))
                .setPositiveText(AppUtils.translate("OK"))
                .build());
    }

    /**
     * Same offline rule as video, without subtitles.
     */
    private void openAudioLecture(CourseDetails lecture) {
        Bundle params = new Bundle();
        params.putInt("lecture_id", lecture.getId());
        params.putInt("lecture_index", lecture.getIncrementedIndex());
        params.putFloat("lecture_time", (float) lecture.getLastPosition());
        params.putString("lecture_url", lecture.getUrl());
        params.putString("lecture_title", lecture.getTitle());
        LectureItem progress = (LectureItem) lectureProgressMap.get(lecture.getLectureId());
        if (progress == null || progress.getOfflineInfo() == null || !progress.getOfflineInfo().isDownloaded()) {
            if (!AppUtils.isOnline()) {
                showOfflineDialog();
                return;
            }
            params.putString("path", lecture.getPath());
        } else {
            params.putString("path", progress.getOfflineInfo().getFilePath());
            if (progress.getSyncData() != null)
                lecture.setProgress((int) progress.getSyncData().getProgressValue());
            params.putBoolean("isOffline", true);
            params.putFloat("lecture_time", (float) (progress.getSyncData() == null ? progress.getElapsedTime() : progress.getSyncData().getCurrentTime()));
        }
        params.putBoolean("isAudio", true);
        params.putInt("courseid", course.getId());
        params.putBoolean("fast_forward", !isStepLocked(lecture));
        params.putLong("userId", AppUtils.getCurrentUserId());
        Intent intent = new Intent(this, Player_Audio.class);
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * Online images open in the web viewer; a complete download opens in the offline image viewer
     * with its record.
     */
    private void openImageLecture(CourseDetails lecture) {
        long lectureId = lecture.getLectureId();
        LectureItem progress = (LectureItem) lectureProgressMap.get(lectureId);
        if (progress == null || progress.getOfflineInfo() == null || !progress.getOfflineInfo().isDownloaded()) {
            if (!AppUtils.isOnline()) {
                showOfflineDialog();
                return;
            }
            Bundle params = new Bundle();
            params.putInt("course_id", course.getId());
            params.putInt("lecture_id", lecture.getId());
            params.putString("lecture_type", "image");
            params.putString("url", lecture.getUrl());
            params.putString("path", lecture.getPath());
            params.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getIncrementedIndex()));

            Intent intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(params);
            startActivity(intent);
        } else {
            Bundle params = new Bundle();
            params.putSerializable("state", new Activity_OfflineImageViewer.State(progress));
            Intent intent = new Intent(this, Activity_OfflineImageViewer.class);
            intent.putExtras(params);
            startActivity(intent);
        }
    }

    /**
     * Locked lectures open in the viewer variant that prevents fast forward and receive the last
     * position, with the cast applied first: 12.7 becomes 12 * 1000 = 12000. Unlocked ones open in
     * the normal web viewer with the lecture path.
     */
    private void openLimelightLecture(CourseDetails lecture) {
        if (!isStepLocked(lecture)) {
            Bundle params = new Bundle();
            params.putInt("course_id", course.getId());
            params.putInt("lecture_id", lecture.getId());
            params.putString("lecture_type", "limelight");
            params.putString("url", lecture.getUrl());
            params.putString("path", lecture.getPath());
            params.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getIncrementedIndex()));
            Intent intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(params);
            startActivity(intent);
        } else {
            Bundle params = new Bundle();
            params.putString("url", lecture.getUrl());
            params.putInt("course_id", course.getId());
            params.putInt("lecture_id", lecture.getId());
            // This viewer gets the bare step number rather than the "Lecture N" label.
            params.putString("nolecture", Integer.toString(lecture.getIncrementedIndex()));
            params.putInt("progress", (int) lecture.getLastPosition() * 1000);
            params.putString("lecture_type", "limelight");
            Intent intent = new Intent(this, WebsiteViewLollipopPreventFF.class);
            intent.putExtras(params);
            startActivity(intent);
        }
    }

    /**
     * No offline check is made; this category always opens online.
     */
    private void openVimeoLecture(CourseDetails lecture) {
        Bundle params = new Bundle();
        params.putInt("course_id", course.getId());
        params.putInt("lecture_id", lecture.getId());
        params.putString("lecture_type", "vimeo");
        params.putString("url", lecture.getUrl());
        params.putString("path", lecture.getPath());
        params.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getIncrementedIndex()));
        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void openWebsiteLecture(CourseDetails lecture) {
        Bundle params = new Bundle();
        params.putInt("course_id", course.getId());
        params.putInt("lecture_id", lecture.getId());
        params.putString("lecture_type", "website");
        params.putString("url", lecture.getUrl());
        params.putString("path", lecture.getPath());
        params.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getIncrementedIndex()));
        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(params);
        startActivity(intent);

    }

    /**
     * Serves its own category and SCORM lectures not run by the engine; the latter are labelled
     * "scorm". The keepTime flag is added to the URL with "&", after whatever query it already
     * has.
     */
    private void openBrightcoveLecture(CourseDetails lecture) {
        String type = "brightcove";
        if (lecture.getCategory().equalsIgnoreCase("scorm")) type = "scorm";
        Bundle params = new Bundle();
        params.putInt("course_id", course.getId());
        params.putInt("lecture_id", lecture.getId());
        params.putString("lecture_type", type);
        params.putString("url", lecture.getUrl() + "&keepTime=true");
        params.putString("path", lecture.getPath());
        params.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getIncrementedIndex()));
        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(params);
        startActivity(intent);
    }

    private void openYoutubeLecture(CourseDetails lecture) {
        Bundle params = new Bundle();
        params.putInt("course_id", course.getId());
        params.putInt("lecture_id", lecture.getId());
        params.putString("lecture_type", "youtube");
        String url = lecture.getUrl();
        AppUtils.log("youtube:" + url);
        params.putString("url", url);
        params.putString("path", lecture.getPath());
        params.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getIncrementedIndex()));
        Intent intent = new Intent(this, WebsiteViewLollipop.class);
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * Without a complete download it needs a connection and opens in the engine viewer. With one,
     * a sync record whose scormSynced is 0 leads to a confirmation warning that unsynced progress
     * will be lost; otherwise the package opens offline at once.
     */
    private void openScormLecture(CourseDetails lecture) {
        long lectureId = lecture.getLectureId();
        LectureItem progress = (LectureItem) lectureProgressMap.get(lectureId);
        if (progress == null || progress.getOfflineInfo() == null || !progress.getOfflineInfo().isDownloaded()) {
            if (!AppUtils.isOnline()) {
                SchooxAlertDialogFragment.AlertDialogBuilder builder = new SchooxAlertDialogFragment.AlertDialogBuilder()
                        .setTag(NO_NET_DIALOG_TAG)
                        .setMessage(AppUtils.translate("Go online to access your training"))
                        .setPositiveText(AppUtils.translate("OK"));
                showDialogFragment(builder.build());
                return;
            } else {
                String url = lecture.getUrl();
                Bundle params = new Bundle();
                params.putInt("course_id", course.getId());
                params.putInt("lecture_id", lecture.getId());
                params.putString("lecture_type", "scorm-engine");
                params.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getIncrementedIndex()));
                params.putString("url", url);
                Intent intent = new Intent(this, WebsiteViewLollipop.class);
                intent.putExtras(params);
                startActivity(intent);
            }
        } else {
            if (progress.getSyncData() != null && progress.getSyncData().getScormSynced() == 0) {
                SchooxAlertDialogFragment.AlertDialogBuilder builder = new SchooxAlertDialogFragment.AlertDialogBuilder()
                        .setTag(OPEN_SCORM_OFFLINE_TAG)
                        .setMessage(AppUtils.translate("Go online to sync the unsubmitted progress for this lecture. If you continue the previous progress will be lost. Continue?"))
                        .setPositiveText(AppUtils.translate("OK"))
                        .setNegativeText(AppUtils.translate("Cancel"))
                        .setPayload(lecture);
                showDialogFragment(builder.build());
            } else
                openScormLectureOffline(lecture);
        }
    }

    /**
     * The exam screen receives the whole course, the exam id and the "Exam N" label under the
     * "academy" key.
     */
    private void openExam(QuizAttempt exam) {
        Bundle params = new Bundle();
        params.putBoolean("is_video_exam", exam.isVideoExam());
        params.putString("courseid", Integer.toString(course.getId()));
        params.putSerializable("course", course);
        params.putInt("examid", exam.getId());
        params.putString("academy", String.format(AppUtils.translate("Exam %d"), exam.getIncrementedIndex()));
        Intent intent = new Intent(this, Activity_ExamInfoView2.class);
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * The vignette screen receives one state object holding academy, user and step.
     */
    private void openVignette(VignetteItem lecture) {
        Bundle params = new Bundle();
        Intent intent = new Intent(this, Activity_Vignette.class);
        Activity_Vignette.State state = new Activity_Vignette.State(Application_Schoox.getInstance().getSession().getAcademyId(),
                AppUtils.getCurrentUserId(), lecture);
        intent.putExtra("state", state);
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * Every document-like category opens through openWebLecture with type "document".
     */
    private void openDocumentLecture(CourseDetails lecture) {
        openWebLecture(lecture, "document");
    }

    /**
     * New-style trainings open the training card for the current user as trainee; others open the
     * members screen with title and evaluation rights.
     */
    private void openJobTraining(RequestState preparation) {
        if (preparation.isNewTraining()) {
            Intent intent = new Intent(this, Activity_JobTraining.class);
            Bundle bundle = new Bundle();
            bundle.putLong("id", preparation.getId());
            bundle.putLong("trainee_id", AppUtils.getCurrentUserId());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("actionBarTitle", String.format(AppUtils.translate("On-the-Job Training %d"), preparation.getIncrementedIndex()));
            bundle.putString("jtTitle", preparation.getTitle());
            bundle.putInt("jtId", preparation.getId());
            bundle.putBoolean("canSeeEvaluation", preparation.canSeeEvaluation());
            Intent intent = new Intent(this, Activity_JobTrainingMembers.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * A complete download opens in the PDF player with the offline record and user id; otherwise
     * the web viewer loads the lecture online, and offline without a download shows the go-online
     * dialog.
     */
    private void openWebLecture(CourseDetails lecture, String type) {
        long lectureId = lecture.getLectureId();
        LectureItem progress = (LectureItem) lectureProgressMap.get(lectureId);
        if (progress == null || progress.getOfflineInfo() == null || !progress.getOfflineInfo().isDownloaded()) {

            if (!AppUtils.isOnline()) {
                showOfflineDialog();
                return;
            }
            Bundle params = new Bundle();
            params.putInt("course_id", course.getId());
            params.putInt("lecture_id", lecture.getId());
            params.putString("lecture_type", type);
            params.putString("url", lecture.getUrl());
            params.putString("path", lecture.getPath());
            params.putString("nolecture", String.format(AppUtils.translate("Lecture %d"), lecture.getIncrementedIndex()));
            Intent intent = new Intent(this, WebsiteViewLollipop.class);
            intent.putExtras(params);
            startActivity(intent);
        } else {
            Bundle params = new Bundle();
            params.putSerializable("state", new Activity_PdfPlayer.State(progress, AppUtils.getCurrentUserId()));
            Intent intent = new Intent(this, Activity_PdfPlayer.class);
            intent.putExtras(params);
            startActivity(intent);
        }
    }

    /**
     * Hosts a Dialog built elsewhere so the fragment manager shows and dismisses it; setDialog
     * must run before show, because onCreateDialog just returns the stored dialog.
     */
    public static class MessageDialogFragment extends DialogFragment {

        private Dialog dialog = null;

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return dialog;
        }
    }

    /**
     * Tab pages are steps, details (phones only), discussions and supplemental. The lecture
     * and detail fragments are created once and reused; discussion and supplemental fragments are
     * created anew each time a page is requested.
     */
    private static class CoursePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * Kept so that position 0 always returns the same steps fragment when the adapter is asked
         * again.
         */
        CourseLecturesFragment lectureFragment;
        Fragment_CourseDetail detailFragment;
        DiscussionBoardFragment discussionFragment;
        SupplementalListFragment supplementalFragment;
        private Course course;
        private Context context;
        private boolean tablet;

        CoursePagerAdapter(Context context, FragmentManager fragmentManager, Course course, boolean tablet) {
            super(fragmentManager);
            this.course = course;
            this.context = context;
            this.tablet = tablet;
        }

        @Override
        public int getCount() {
            // The phone layout starts at 4 pages and the tablet one at 3. Discussions drop out
            // when the course has none or the user neither is enrolled nor manages it.
            // Supplemental drops out when the course is archived or retired, the user is not a
            // participant, or there is no material. For example, phone layout, enrolled,
            // discussions on and no material gives 4 - 1 = 3.
            int total = 4;
            if (tablet)
                total = 3;
            if (!course.hasDiscussions() || (!course.isEnrolled() && !course.isManaged()))
                total--;
            if (course.isArchived() || course.isRetired() || (!course.isEnrolled() && !course.isManaged()) || course.getSupplementalCount() == 0)
                total--;
            return total;
        }

        /**
         * FragmentPagerAdapter calls getItem only when its fragment manager holds no fragment for
         * the position, so the instances below are made when a page is first needed. Position 2 on
         * phones is discussions when they apply, otherwise supplemental material, matching
         * getCount. Example: phone, discussions off, material present gives 3 pages, and position
         * 2 shows supplemental.
         */
        @Override
        public Fragment getItem(int position) {
            if (!tablet) {
                switch (position) {
                    case 0:
                        if (lectureFragment == null)
                            lectureFragment = CourseLecturesFragment.newInstance();
                        return lectureFragment;

                    case 1:
                        if (detailFragment == null)
                            detailFragment = Fragment_CourseDetail.newInstance();
                        return detailFragment;
                    case 2:
                        if ((course.hasDiscussions() && (course.isEnrolled() || course.isManaged()))) {
                            discussionFragment = DiscussionBoardFragment.newInstance(course.getId(), 0, true, course.isArchived() || course.isRetired(), course.getDiscussionMode());
                            return discussionFragment;
                        } else if (!course.isArchived() && !course.isRetired() && (course.isEnrolled() || course.isManaged()) && course.getSupplementalCount() > 0) {
                            supplementalFragment = SupplementalListFragment.newInstance(course.getId());
                            return supplementalFragment;
                        }
                        supplementalFragment = SupplementalListFragment.newInstance(course.getId());
                        return supplementalFragment;

                    case 3:
                        supplementalFragment = SupplementalListFragment.newInstance(course.getId());
                        return supplementalFragment;
                    default:
                        return null;
                }
            } else {
                switch (position) {
                    case 0:
                        if (lectureFragment == null)
                            lectureFragment = CourseLecturesFragment.newInstance();
                        return lectureFragment;
                    case 1:
                        // The tablet layout has no details page, so position 1 shows discussions
                        // when available, otherwise supplemental material.
                        if ((course.hasDiscussions() && (course.isEnrolled() || course.isManaged()))) {
                            discussionFragment = DiscussionBoardFragment.newInstance(course.getId(), 0, true, course.isArchived() || course.isRetired(), course.getDiscussionMode());
                            return discussionFragment;
                        } else if (!course.isArchived() && !course.isRetired() && (course.isEnrolled() || course.isManaged()) && course.getSupplementalCount() > 0) {
                            supplementalFragment = SupplementalListFragment.newInstance(course.getId());
                            return supplementalFragment;
                        }

                        supplementalFragment = SupplementalListFragment.newInstance(course.getId());
                        return supplementalFragment;
                    case 2:
                        supplementalFragment = SupplementalListFragment.newInstance(course.getId());
                        return supplementalFragment;
                    default:
                        return null;

                }
            }
        }

        @Override
        public String getPageTitle(int position) {
            if (!tablet) {
                switch (position) {
                    case 0:
                        return AppUtils.translate("Steps");

                    case 1:
                        return AppUtils.translate("Details");
                    case 2:
                        if ((course.hasDiscussions() && (course.isEnrolled() || course.isManaged()))) {
                            return AppUtils.translate("Discussions");
                        } else if (!course.isArchived() && !course.isRetired() && (course.isEnrolled() || course.isManaged()) && course.getSupplementalCount() > 0) {
                            return AppUtils.translate("Supplemental");
                        }
                        return AppUtils.translate("Supplemental");

                    case 3:
                        return AppUtils.translate("Supplemental");
                    default:
                        return "";
                }
            } else {
                switch (position) {
                    case 0:
                        return AppUtils.translate("Steps");
                    case 1:
                        if ((course.hasDiscussions() && (course.isEnrolled() || course.isManaged()))) {
                            return AppUtils.translate("Discussions");
                        } else if (!course.isArchived() && !course.isRetired() && (course.isEnrolled()) && course.getSupplementalCount() > 0) {

                            return AppUtils.translate("Supplemental");
                        }

                        return AppUtils.translate("Supplemental");
                    case 2:
                        return AppUtils.translate("Supplemental");
                    default:
                        return "";

                }
            }
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged for the count and
         * titles to change.
         */
        protected void setCourse(Course course) {
            this.course = course;
        }
    }

    @Override
    public void onCourseEdited(StepAction step) {

    }

}
