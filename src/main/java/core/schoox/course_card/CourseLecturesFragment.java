package core.schoox.course_card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import core.schoox.prerequisites.Activity_Prerequisites;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.SchooxAlertDialogFragment;

import java.util.ArrayList;
import java.util.Map;

import app.ColorIds;
import app.DrawableIds;
import app.LayoutIds;
import app.ViewIds;
import app.lecture.CourseDetails;
import app.lecture.CourseStep;
import lecture.offline.LectureItem;

/**
 * Fragment demonstrating course lectures/steps
 * with the ability to download content.
 */
public class CourseLecturesFragment extends BaseFragment implements AdapterView.OnItemClickListener,CourseStepAdapter.OnStepClickListener {

    private TextView udemyText;

    private ListView listView;
    private View rootView;
    private Button emptyButton;
    private ProgressBar progressBar;
    private LectureInteractionListener listener;
    /**
     * Elements are read as CourseStep when a row is clicked.
     */
    private ArrayList lectures;
    private CourseStepAdapter adapter;
    private int mode;

    private RelativeLayout udemyLayout;
    private ImageView udemyIcon;

    private RelativeLayout prerequisitesLayout;
    private TextView prerequisitesTitle;
    private TextView prerequisitesSubtitle;
    private ImageView prerequisitesIcon;
    private ImageView prerequisitesArrow;
    /**
     * Keys are looked up as Long step ids, and values are cast to LectureItem.
     */
    private Map downloadStatuses;
    private boolean managed;
    private boolean sequentialSteps;
    private boolean hasDeadline;
    private boolean hasPrerequisites;
    private int courseId;
    private boolean prerequisitesMet;
    private boolean enrolled;
    private boolean completed;
    /**
     * Starts enabled; onItemClick turns it off briefly after each accepted click.
     */
    private boolean clickEnabled = true;
    private boolean hasPendingRequests;
    private boolean blockedFlag;
    private LinearLayout syncLayout;
    private TextView syncText;
    private boolean mandatory;
    private boolean udemyEnabled;

    /**
     * On click listener for prerequisites
     */
    private View.OnClickListener prerequisitesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With prerequisites that are all met there is nothing to open, so the click is
            // ignored.
            if(hasPrerequisites && prerequisitesMet){
                return;
            }

            // Go to prerequisites screen
            Intent prerequisitesIntent = new Intent(getActivity(), Activity_Prerequisites.class);
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 1);
            bundle.putInt("courseId", courseId);
            // The academy comes from the current session, not from this fragment's data.
            bundle.putInt("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            prerequisitesIntent.putExtras(bundle);
            startActivity(prerequisitesIntent);
        }
    };

    private void refreshAdapter() {
        // A null list shows the empty button instead of the list.
        if (lectures == null) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.VISIBLE);

        } else {
            if (adapter == null) {
                // The adapter is built once; later refreshes push the new values through setters
                // and notifyDataSetChanged instead of replacing it.
                adapter = new CourseStepAdapter(getContext(), lectures, downloadStatuses, mode, managed,hasPrerequisites,prerequisitesMet,enrolled,sequentialSteps,hasDeadline,mandatory,hasPendingRequests,udemyEnabled,this);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(lectures);
                adapter.setProgressMap(downloadStatuses);
                adapter.setMode(mode);
                adapter.setManaged(managed);
                adapter.setEnrolled(enrolled);
                adapter.setSequentialSteps(sequentialSteps);
                adapter.setPrerequisitesMet(prerequisitesMet);
                adapter.setHasPrerequisites(hasPrerequisites);
                adapter.setHasDeadline(hasDeadline);
                adapter.setMandatory(mandatory);
                adapter.setHideResults(udemyEnabled);
                adapter.notifyDataSetChanged();
                // A list view made anew, after this fragment's view was destroyed, has no adapter yet.
                if (listView.getAdapter() != adapter) listView.setAdapter(adapter);
            }

            listView.setOnItemClickListener(this);
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyButton.setVisibility(View.GONE);
            // The list is made visible first and hidden again below if there are no items, so an
            // empty result ends with only the empty button showing.
            listView.setVisibility(View.VISIBLE);


            if (lectures.size() == 0) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                emptyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates a lecture fragment instance
     */
    public static CourseLecturesFragment newInstance() {
        return new CourseLecturesFragment();
    }

    private void updatePrerequisitesView() {
        prerequisitesTitle.setTypeface(AppUtils.typeface, Typeface.BOLD);
        prerequisitesSubtitle.setTypeface(AppUtils.typeface, Typeface.ITALIC);

        // This runs right after updatePrerequisitesVisibility has shown the layout; with the
        // prerequisites met the banner says they are completed, with the done arrow.
        if(prerequisitesMet) {
            prerequisitesLayout.setVisibility(View.VISIBLE);
            prerequisitesSubtitle.setVisibility(View.GONE);
            prerequisitesLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_completed_background));
            prerequisitesIcon.setVisibility(View.GONE);
            prerequisitesArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.prerequisites_done_arrow));
            prerequisitesArrow.setVisibility(View.VISIBLE);
            prerequisitesTitle.setText(AppUtils.translate("All prerequisites are completed"));
            prerequisitesTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_completed_text));
        } else {
            prerequisitesSubtitle.setVisibility(View.VISIBLE);
            prerequisitesIcon.setVisibility(View.VISIBLE);
            prerequisitesArrow.setVisibility(View.VISIBLE);
            prerequisitesArrow.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.prerequisites_arrow));
            prerequisitesLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_background));
            prerequisitesTitle.setText(AppUtils.translate("Prerequisites"));
            prerequisitesTitle.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.prerequisites_text));
            prerequisitesSubtitle.setText(AppUtils.translate("Steps will be available after you complete prerequisites"));
        }
    }

    private void updatePrerequisitesVisibility() {
        if(hasPrerequisites) {
            prerequisitesLayout.setVisibility(View.VISIBLE);
            updatePrerequisitesView();
        } else {
            prerequisitesLayout.setVisibility(View.GONE);
        }
    }

    private void updateUdemyVisibility() {
        if(udemyEnabled) {
            udemyLayout.setVisibility(View.VISIBLE);
        } else {
            udemyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the lectures to be displayed along with
     * their download statuses.
     */
    protected void setSteps(
            ArrayList lectures,
            Map downloadStatuses,
            int mode,
            boolean managed,
            int courseId,
            boolean hasPrerequisites,
            boolean prerequisitesMet,
            boolean enrolled,
            boolean sequentialSteps,
            boolean completed,
            boolean hasDeadline,
            boolean mandatory,
            boolean hasPendingRequests,
            boolean blocked,
            boolean udemyEnabled
    ) {
        // Every branch of refreshAdapter touches listView, so this must only be called after
        // onCreateView has bound the views.
        this.lectures = lectures;
        this.downloadStatuses = downloadStatuses;
        this.mode = mode;
        this.managed = managed;
        this.courseId = courseId;
        this.hasPrerequisites = hasPrerequisites;
        this.prerequisitesMet = prerequisitesMet;
        this.sequentialSteps = sequentialSteps;
        this.enrolled = enrolled;
        this.completed = completed;
        this.hasDeadline = hasDeadline;
        this.mandatory = mandatory;
        this.hasPendingRequests = hasPendingRequests;
        this.blockedFlag = blocked;
        this.udemyEnabled = udemyEnabled;
        refreshAdapter();
        // Order matters: prerequisite visibility is set after the list so the banner reflects the
        // same flags the adapter just received.
        updatePrerequisitesVisibility();
        updateUdemyVisibility();

    }

    protected void showAlert(String message) {
        DialogFragment dialog = new SchooxAlertDialogFragment.AlertDialogBuilder()
                .setMessage(message)
                .setPositiveText(AppUtils.translate("OK"))
                .build();
        // The alert is owned by the child fragment manager, so it goes away together with this
        // fragment.
        dialog.show(getChildFragmentManager(), "SchooxAlertDialogFragment");
        // With cancelation off, only the button closes the alert; back presses and outside taps do
        // not.
        dialog.setCancelable(false);

    }

    /**
     * Enables or disable the loading mode
     * of the fragment, where a progress bar appears
     * and tells the user that the lectures are being loaded.
     *
     * @param isLoading Whether the loading progress should be visible.
     * @param isReload Whether the data is reloaded rather than refreshed.
     */
    public void showLoading(boolean isLoading, boolean isReload) {
        if (isLoading) {
            syncLayout.setVisibility(View.VISIBLE);
            // Only the label differs between reload and refresh; the same sync bar is shown for
            // both.
            String description = isReload ?  AppUtils.translate("Reloading Data") : AppUtils.translate("Refreshing Data");
            syncText.setText(description);
        } else {
            syncLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Notifies the adapter that the data set
     * has changed.
     */
    protected void notifyStepsChanged() {
        // Before the first setSteps there is no adapter, so this becomes a logged no-op.
        if (adapter == null) {
            AppUtils.log("lecture adapter is null");
            return;
        }

        adapter.notifyDataSetChanged();
    }





    /**
     * Invoked on activity creation
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Register to parent
        listener.onLectureFragmentReady(this);
    }






    /**
     * Invoked when on fragment connection to parent activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting activity must implement LectureInteractionListener; otherwise attachment
        // fails at once.
        if (!(context instanceof LectureInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnLectureFragmentInteraction");
        }
        listener = (LectureInteractionListener) context;
    }






    /**
     * Invoked when the view is created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_course_lectures, container, false);

        // The fragment starts in loading state, with the progress bar shown and the list hidden
        // until setSteps calls refreshAdapter.
        lectures = new ArrayList();

        emptyButton = rootView.findViewById(ViewIds.empty_button);
        emptyButton.setTypeface(AppUtils.typeface);
        emptyButton.setText(AppUtils.translate("No steps to show"));

        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setVisibility(View.GONE);

        // Prerequisites
        prerequisitesLayout = rootView.findViewById(ViewIds.prerequisites_layout);
        prerequisitesTitle = rootView.findViewById(ViewIds.prerequisites_title);
        prerequisitesSubtitle = rootView.findViewById(ViewIds.prerequisites_subtitle);
        prerequisitesIcon = rootView.findViewById(ViewIds.prerequisites_icon);
        prerequisitesArrow = rootView.findViewById(ViewIds.prerequisites_arrow);
        prerequisitesLayout.setOnClickListener(prerequisitesClickListener);

        // UDEMY
        udemyLayout = rootView.findViewById(ViewIds.udemy_layout);
        udemyIcon = rootView.findViewById(ViewIds.udemy_icon);
        udemyIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.udemy_logo));

        udemyText = rootView.findViewById(ViewIds.udemy_text);
        udemyText.setText(AppUtils.translate("When does Udemy progress sync? Your Udemy progress syncs every 8 hours. In the meantime, keep exploring unfinished sections of this course on Udemy."));

        syncLayout = (LinearLayout) rootView.findViewById(ViewIds.sync_layout);
        syncLayout.setVisibility(View.GONE);
        syncText = (TextView) rootView.findViewById(ViewIds.sync_text);
        syncText.setText(AppUtils.translate("Refreshing Data"));

        return rootView;
    }







    /**
     * Invoked on detachment from parent activity
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the activity is not held after detach, which means the listener callbacks are
        // null from then on.
        listener = null;
    }






    /**
     * Invoked when the user clicks on a lecture
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {

        // Disable click to handle consequent clicks
        // This has to be disabled due to double-clicking
        // resulting in two popups and dialogs performed
        // if the action takes too long to perform

        if(!clickEnabled) return;
        clickEnabled = false;
        // Clicks are accepted again after 1000 ms, on the looper of the thread that handled the
        // click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickEnabled = true;
            }
        }, 1000);

        // downloadStatuses holds the offline lectures by their Long lecture id.
        LectureItem lectureItem = lectures.get(position) instanceof CourseDetails
                ? (LectureItem) downloadStatuses.get(((CourseDetails) lectures.get(position)).getLectureId()) : null;
        // A completed download record stops the click with the alert before the blocked-message
        // check is reached.
        if (lectureItem != null && lectureItem.isCompleted()) {
            showAlert(AppUtils.translate("Some downloads are expired and have become inaccessible. Please download again to continue having offline access"));
            return;
        }

        String message = listener.getBlockedMessage((CourseStep) lectures.get(position));
        // A null or empty message means the step is not blocked.
        if (message!=null && !"".equalsIgnoreCase(message)) {
            showAlert(message);
            return;
        }
    }






    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            // Redraws the rows when the fragment returns to the foreground, using whatever state
            // the adapter already holds.
            adapter.notifyDataSetChanged();
        }
    }










    /**
     * Defined the required interface to send
     * events to the parent activity
     */
    protected interface LectureInteractionListener {
        int onSupplementalSelected(CourseDetails step);
        String getBlockedMessage(CourseStep step);
        void onLectureFragmentReady(CourseLecturesFragment fragment);
    }

    @Override
    public void onStepClick(CourseDetails details) {
        // onSupplementalSelected opens the step's supplemental material where allowed and returns
        // the card's mode. The alert shows the step's display text only when that mode is 2 and
        // the course is not managed.
        if(listener.onSupplementalSelected(details)== 2&&!managed) {
            showAlert(details.getDisplayText());
        }
    }
}
