/*
 * Shows a bottom sheet of actions for one course, built from a serialized Course and an int mode
 * stored in the fragment arguments by newInstance. onAttach binds the OptionsListener from the
 * parent fragment, or from the hosting activity when there is no parent, and onCreate falls back
 * to the target fragment only if no listener was bound yet, then reads the arguments back.
 * onCreateView sets a translated label on each option and shows it only when the Course permits
 * that action. Each option's click passes the course to one listener method and then dismisses the
 * sheet.
 */
package core.schoox.course_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import core.schoox.utils.AppUtils;

import app.Course;
import app.LayoutIds;
import app.ViewIds;
import app.lecture.CourseDetails;
import app.lecture.CourseStep;

/**
 * Modal bottom sheet with course actions
 * showed as a list of options.
 */
public class CourseOptionsSheet extends BottomSheetDialogFragment {

    private static final String TAG = CourseOptionsSheet.class.getSimpleName();
    /**
     * The key is the simple class name plus ".course", so the course entry is named after this
     * class within the arguments bundle.
     */
    private static final String ARG_COURSE = TAG + ".course";
    /**
     * Bound once: onAttach returns early when it is already set, and onCreate only fills it while
     * it is still null, so the first source found keeps it.
     */
    private OptionsListener listener;
    private Course course;
    private int mode;



    /**
     * Creates a new instance of the fragment
     */
    public static CourseOptionsSheet newInstance(Course course, int mode) {
        // The values go into the arguments rather than fields so that they are restored when the
        // fragment is recreated; onCreate reads them back with the same keys, including the
        // literal "mode".
        CourseOptionsSheet fragment = new CourseOptionsSheet();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COURSE, course);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }





    /**
     * Invoked on attachment to an activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Don't set the listener if it is already set
        if (listener != null) {
            // Keeps a listener bound earlier, so a second attach does not replace it with the
            // parent or activity.
            return;
        }

        // Try loading the implemented listener
        Fragment parent = getParentFragment();
        // A parent fragment takes precedence over the activity; a failed cast is rethrown with a
        // message naming the interface the host must implement.
        if (parent != null) {
            try {
                listener = (OptionsListener) parent;
            } catch (ClassCastException e) {
                throw new ClassCastException(parent.toString() + " must implement " + OptionsListener.class.getCanonicalName());
            }
        } else {
            // Without a parent fragment the hosting activity must implement OptionsListener,
            // otherwise attaching fails with a ClassCastException.
            FragmentActivity activity = getActivity();
            try {
                listener = (OptionsListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement " + OptionsListener.class.getCanonicalName());
            }
        }
    }





    /**
     * Creates the options fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Try binding the listener if needed
        if (listener == null) {
            // The target fragment is only consulted when onAttach left the listener unset.
            Fragment target = getTargetFragment();
            try {
                this.listener = (OptionsListener) target;
            } catch (ClassCastException e) {
                throw new ClassCastException(target.toString() + " must implement " + OptionsListener.class.getCanonicalName());
            }
        }

        // The arguments are dereferenced without a check, so the sheet has to be created through
        // newInstance, which is what puts the course and mode there.
        Bundle data = getArguments();
        course = (Course) data.getSerializable(ARG_COURSE);
        mode = data.getInt("mode");
    }



    /**
     * Creates the sheet's view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate base layout
        View rootView = inflater.inflate(LayoutIds.fragment_course_options, null);

        //Invite users to enroll
        TextView inviteTxv = (TextView) rootView.findViewById(ViewIds.invite_text);
        inviteTxv.setText(AppUtils.translate("Invite to Enroll"));
        // Each option follows the same order: the listener gets the course first and the sheet is
        // dismissed afterwards.
        rootView.findViewById(ViewIds.invite_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on invite
                listener.inviteToEnroll(course);
                dismiss();
            }
        });
        // Visibility is decided once, when the view is created, from the course flags; the sheet
        // does not update if the course changes while it is open.
        rootView.findViewById(ViewIds.invite_option).setVisibility(course.canInviteToEnroll() ? View.VISIBLE : View.GONE);

        //Edit Course Info
        TextView editInfoTxv = (TextView) rootView.findViewById(ViewIds.edit_info_text);
        editInfoTxv.setText(AppUtils.translate("Edit Course Info"));
        rootView.findViewById(ViewIds.edit_info_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on edit
                listener.editCourse(course);
                dismiss();
            }
        });

        rootView.findViewById(ViewIds.edit_info_option).setVisibility(course.canEditInfo() ? View.VISIBLE : View.GONE);

        // Attach button click listeners
        TextView assignTxv = (TextView) rootView.findViewById(ViewIds.assign_text);
        // The assign and unassign labels both switch to the employee wording when the course
        // assigns to employees.
        if(course.assignsToEmployees()){
            assignTxv.setText(AppUtils.translate("Assign course to employees"));
        }else{
            assignTxv.setText(AppUtils.translate("Assign Course"));
        }
        // Assign and unassign share one visibility rule: both are hidden only when canAssign and
        // assignsToEmployees are both false. For example, canAssign false with assignsToEmployees
        // true still shows both.
        rootView.findViewById(ViewIds.assign_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on assign
                listener.assignCourse(course);
                dismiss();
            }
        });

        // Attach button click listeners
        TextView unassignTxv = (TextView) rootView.findViewById(ViewIds.unassign_text);
        if(course.assignsToEmployees()){
            unassignTxv.setText(AppUtils.translate("Unassign Course from Employees"));
        }else{
            unassignTxv.setText(AppUtils.translate("Unassign Course"));
        }
        rootView.findViewById(ViewIds.unassign_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on unassign
                listener.unassignCourse(course);
                dismiss();
            }
        });

        //if we assign or unassign does not make any sense to appear
        rootView.findViewById(ViewIds.assign_option).setVisibility(!course.canAssign() && !course.assignsToEmployees() ? View.GONE : View.VISIBLE);

        //if we assign or unassign does not make any sense to appear
        rootView.findViewById(ViewIds.unassign_option).setVisibility(!course.canAssign() && !course.assignsToEmployees() ? View.GONE : View.VISIBLE);


        //Send course Announcements
        TextView sendAnnouncementTxv = (TextView) rootView.findViewById(ViewIds.announcements_text);
        sendAnnouncementTxv.setText(AppUtils.translate("Send Announcements"));
        rootView.findViewById(ViewIds.announcements_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on announcements
                listener.sendAnnouncements(course);
                dismiss();
            }
        });

        // Hidden exactly when canSendAnnouncements returns false.
        rootView.findViewById(ViewIds.announcements_option).setVisibility(!course.canSendAnnouncements() ? View.GONE : View.VISIBLE);

        //View Certificate
        TextView certTxv = (TextView) rootView.findViewById(ViewIds.certificate_text);
        certTxv.setText(AppUtils.translate("View Certificate"));
        rootView.findViewById(ViewIds.certificate_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on certificate
                listener.viewCertificate(course);
                dismiss();
            }
        });
        // Shown only for a course that has a certificate.
        rootView.findViewById(ViewIds.certificate_option).setVisibility(course.hasCertificate() ? View.VISIBLE : View.GONE);

        //Drop out
        TextView dropOutTxv = (TextView) rootView.findViewById(ViewIds.drop_out_text);
        dropOutTxv.setText(AppUtils.translate("Drop out"));
        rootView.findViewById(ViewIds.drop_out_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on drop out
                listener.dropOut(course);
                dismiss();
            }
        });
        // Drop out appears only when the course reports that the user can drop out.
        rootView.findViewById(ViewIds.drop_out_option).setVisibility(course.canDropOut() ? View.VISIBLE : View.GONE);

        TextView manageStepsTxv = (TextView) rootView.findViewById(ViewIds.step_management_text);
        manageStepsTxv.setText(AppUtils.translate("Step Management"));
        rootView.findViewById(ViewIds.step_management_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on step management
                listener.manageSteps(course);
                dismiss();
            }
        });
        // Step management is shown only when canManageSteps is true.
        rootView.findViewById(ViewIds.step_management_option).setVisibility(course.canManageSteps() ? View.VISIBLE : View.GONE);


        //Pending Enrollment Requests
        TextView viewPendingsTxv = (TextView) rootView.findViewById(ViewIds.pending_requests_text);
        viewPendingsTxv.setText(AppUtils.translate("Pending Enrollment Requests"));
        rootView.findViewById(ViewIds.pending_requests_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on pending requests
                listener.viewPendingRequests(course);
                dismiss();
            }
        });
        // The pending requests entry depends on hasPendingRequests alone, not on any permission
        // flag.
        rootView.findViewById(ViewIds.pending_requests_option).setVisibility(course.hasPendingRequests() ? View.VISIBLE : View.GONE);


        //Download Course Documents
        TextView downloadLecturesTxv = (TextView) rootView.findViewById(ViewIds.download_documents_text);
        downloadLecturesTxv.setText(AppUtils.translate("Download Document Lectures"));
        rootView.findViewById(ViewIds.download_documents_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicked on download
                listener.downloadLectures(course);
                dismiss();
            }
        });
        // Stays false unless some step is a CourseDetails whose feedback resolves to a document;
        // the scan stops at the first match, and an empty step list leaves it false.
        boolean hasDocumentLecture = false;
        for (CourseStep step : course.getSteps()) {
            if (step instanceof CourseDetails && AppUtils.resolveDocument(((CourseDetails) step).getFeedback()) != null) {
                hasDocumentLecture = true;
                break;
            }
        }

        // All three conditions must hold: offline enabled, at least one document lecture, and
        // either document download or offline documents allowed. For example, offline enabled, one
        // document lecture, download not allowed but offline documents allowed gives VISIBLE; with
        // no document lecture the option is GONE whatever the flags say.
        rootView.findViewById(ViewIds.download_documents_option).setVisibility(course.isOfflineEnabled() && hasDocumentLecture && (course.allowsDocumentDownload() || course.allowsOfflineDocuments()) ? View.VISIBLE : View.GONE);

        // Return inflated view
        return rootView;
    }





    /**
     * Defines the interface of the listener
     * that will be implemented by the activity
     * or fragment that will invoke this
     * bottom sheet.
     */
    public interface OptionsListener {
        /**
         * Each callback receives the course this sheet was created with; the sheet is dismissed
         * right after each call returns.
         */
        void editCourse(Course course);
        void assignCourse(Course course);
        void unassignCourse(Course course);
        void viewCertificate(Course course);
        void viewPendingRequests(Course course);
        void inviteToEnroll(Course course);
        void sendAnnouncements(Course course);
        void downloadLectures(Course course);
        void dropOut(Course course);
        void manageSteps(Course course);
    }
}
