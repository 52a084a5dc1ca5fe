/*
 * Lists the prerequisites of a curriculum page by page and tells a listener once all of them are
 * completed. Pages come from prerequisitesLive in the activity-scoped CurriculumViewModel.
 * loadedCount decides whether a response replaces the list (0) or is appended, and onLoadMore sets
 * it to the number of items held before asking for the next page. Progress broadcasts for courses,
 * lectures, exams, polls and curricula go through updateProgress, which updates a matching row or,
 * at 100, reloads from offset 0. Receivers are registered in onAttach and removed in onDetach, and
 * taps open an event, course or curriculum screen.
 */
package core.schoox.curricula;

import app.Course;
import app.DrawableIds;
import app.LayoutIds;
import app.ViewIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.list.CurriculumItem;
import app.course.list.PrerequisitesResponse;
import app.lecture.LectureProgress;
import app.lecture.SyncResultList;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.LoadMoreListView;

import exam.ExamProgress;

public class CurriculumPrerequisitesFragment extends BaseFragment implements LoadMoreListView.LoadMoreListener, CurriculumListAdapter.ItemSelectionListener {

    private TextView emptyText, statusText;
    private LinearLayout emptyLayout;
    private RecyclerView prerequisitesList;
    private ProgressBar progressBar;
    private RelativeLayout statusLayout;
    private ImageView statusIcon;

    private CurriculumListAdapter adapter;
    private CurriculumViewModel curriculumViewModel;
    /**
     * Set through newInstance, and again in onAttach from the host activity, so a fragment that the
     * system recreates has it too. It has to be present before any response with isAllCompleted()
     * arrives.
     */
    private PrerequisitesListener listener;
    /**
     * The first page's response. Later pages are added into its list and its more flag is
     * overwritten, so it holds every loaded item. It stays null until a first page with incomplete
     * items is shown.
     */
    private PrerequisitesResponse prerequisitesPage;

    /**
     * 0 means the next response is handled as a first page; reachedEnd is set from the last
     * appended page and makes onLoadMore stop requesting.
     */
    private int loadedCount = 0;
    private boolean reachedEnd = false;

    public static CurriculumPrerequisitesFragment newInstance(PrerequisitesListener listener) {
        CurriculumPrerequisitesFragment fragment = new CurriculumPrerequisitesFragment();
        Bundle bundle = new Bundle();
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_curriculum_prerequisites, null);
        bindViews(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null value or an error is handled like an empty result: on the first page it shows the
        // empty layout, and on later pages it changes nothing. The spinner reflects loading only
        // while loadedCount is 0.
        this.curriculumViewModel.prerequisitesLive.observe(getViewLifecycleOwner(), new Observer<PrerequisitesResponse>() {

            @Override
            public void onChanged(PrerequisitesResponse prerequisitesResponse) {
                onPrerequisitesChanged(prerequisitesResponse);
            }

            private void onPrerequisitesChanged(PrerequisitesResponse prerequisitesResponse) {
                if (prerequisitesResponse == null) {
                    if (loadedCount == 0)
                        onPrerequisitesLoaded(null);
                    else
                        onPrerequisitesAppended(null);
                    return;
                }

                if (loadedCount == 0) {
                    progressBar.setVisibility(prerequisitesResponse.isLoading() ? View.VISIBLE : View.GONE);
                }

                // Only finished responses reach the list; a loading one can at most change the
                // spinner.
                if (!prerequisitesResponse.isLoading()) {
                    if (AppUtils.getErrorMessage(prerequisitesResponse.getMessage()) != null) {
                        AppUtils.showGenericError(getActivity());
                        if (loadedCount == 0)
                            onPrerequisitesLoaded(null);
                        else
                            onPrerequisitesAppended(null);
                    } else {
                        if (loadedCount == 0)
                            onPrerequisitesLoaded(prerequisitesResponse);
                        else
                            onPrerequisitesAppended(prerequisitesResponse);
                    }
                }
            }
        });

    }

    /**
     * Resetting loadedCount here makes the first response for a recreated view replace the list
     * instead of appending to an old page.
     */
    private void bindViews(View layout) {

        this.loadedCount = 0;

        this.progressBar = layout.findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        this.statusLayout = layout.findViewById(ViewIds.status_layout);
        // The status banner stays hidden until a first page with items is shown.
        this.statusLayout.setVisibility(View.GONE);
        this.statusIcon = layout.findViewById(ViewIds.status_icon);
        this.statusText = layout.findViewById(ViewIds.status_text);

        this.prerequisitesList = layout.findViewById(ViewIds.recycler_view);

        this.emptyLayout = layout.findViewById(ViewIds.empty_layout);
        emptyText = layout.findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No prerequisites to show"));
    }

    private void onPrerequisitesLoaded(PrerequisitesResponse prerequisitesResponse) {
        this.showPrerequisites(prerequisitesResponse);
    }

    private void onPrerequisitesAppended(PrerequisitesResponse prerequisitesResponse) {
        this.appendPrerequisites(prerequisitesResponse);
    }

    /**
     * A null or empty response shows the empty layout. A response whose isAllCompleted() is true
     * calls the listener and returns before storing the page or showing the list. Otherwise a new
     * adapter is built over the response's own list each time, so a reload from offset 0 replaces
     * the previous rows.
     */
    private void showPrerequisites(PrerequisitesResponse prerequisitesResponse) {

        if (prerequisitesResponse == null || prerequisitesResponse.getPrerequisites().isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            prerequisitesList.setVisibility(View.GONE);

        } else {
            if(prerequisitesResponse.isAllCompleted()) {
                this.listener.onPrerequisitesCompleted();
                return;
            }

            this.prerequisitesPage = prerequisitesResponse;

            emptyLayout.setVisibility(View.GONE);
            prerequisitesList.setVisibility(View.VISIBLE);

            // Called after the completed case has already returned, so here the banner takes its
            // not-completed text and icon.
            this.updateStatusView();

            // The fragment is passed twice, as it implements both LoadMoreListener and
            // ItemSelectionListener.
            this.adapter = new CurriculumListAdapter(prerequisitesList, prerequisitesResponse.getPrerequisites(), CurriculumPrerequisitesFragment.this, CurriculumPrerequisitesFragment.this, false, false);
            prerequisitesList.setLayoutManager(new LinearLayoutManager(getActivity()));
            prerequisitesList.setAdapter(this.adapter);
        }
    }

    /**
     * Shows the banner and picks its text and icon from the stored page's completion flag.
     */
    private void updateStatusView() {
        this.statusLayout.setVisibility(View.VISIBLE);

        if(this.prerequisitesPage.isAllCompleted()) {
            this.statusText.setText(AppUtils.translate("All prerequisites are completed"));
            this.statusIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.getActivity(), DrawableIds.ic_completed));
        } else {
            this.statusText.setText(AppUtils.translate("Complete the prerequisites to continue"));
            this.statusIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.getActivity(), DrawableIds.ic_incomplete));
        }
    }

    /**
     * A null page from a failed or null update is dropped without touching the list. Otherwise the
     * items are added to the stored first page's list, which is handed to the adapter again. For
     * example, 10 held plus 10 received gives a list of 20 and one notifyDataSetChanged.
     */
    private void appendPrerequisites(PrerequisitesResponse prerequisitesResponse) {
        if (prerequisitesResponse == null)
            return;

        // A later page can also report that all are completed; then the listener is called and
        // that page's items are not added.
        if (prerequisitesResponse.isAllCompleted()) {
            this.listener.onPrerequisitesCompleted();
            return;
        }

        this.prerequisitesPage.getPrerequisites().addAll(prerequisitesResponse.getPrerequisites());
        this.prerequisitesPage.setMore(prerequisitesResponse.isMore());

        if(this.adapter != null) {
            this.adapter.hideFooter();
            this.adapter.setItems(this.prerequisitesPage.getPrerequisites());
            this.adapter.notifyDataSetChanged();
        }

        //end of list
        if (prerequisitesResponse.isMore()) {
            this.reachedEnd = false;
        } else {
            this.reachedEnd = true;
            this.adapter.disableLoadMore();
        }

    }

    /**
     * Matches rows by id, treats each stored item as a CurriculumItem, and writes the new progress
     * into it. Below 100, only the adapter row at the same index is refreshed. At exactly 100,
     * loadedCount returns to 0, so the answer to loadPrerequisites(0) goes through
     * showPrerequisites and may end in onPrerequisitesCompleted. Nothing happens before a first
     * page is stored.
     */
    public void updateProgress(int courseId, int progress) {
        if(this.prerequisitesPage == null || this.prerequisitesPage.getPrerequisites() == null)
            return;

        for(int i = 0; i < this.prerequisitesPage.getPrerequisites().size(); i++){
            // Null entries in the stored list are skipped rather than cast.
            if(this.prerequisitesPage.getPrerequisites().get(i) == null)
                continue;
            if(((CurriculumItem) this.prerequisitesPage.getPrerequisites().get(i)).getId() == courseId){
                ((CurriculumItem) this.prerequisitesPage.getPrerequisites().get(i)).setProgress(progress);

                // a completed item reloads the list from the start
                if(progress == 100){
                    this.loadedCount = 0;
                    this.curriculumViewModel.loadPrerequisites(this.loadedCount);
                } else {
                    this.adapter.updateProgress(i, progress);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (!reachedEnd) {
            // The offset is the number of items already held: with 10 loaded, the next request is
            // loadPrerequisites(10).
            this.loadedCount = this.prerequisitesPage.getPrerequisites().size();
            this.curriculumViewModel.loadPrerequisites(this.loadedCount);
        } else {
            // At the end no request is made, and the footer shown for loading is hidden.
            this.adapter.hideFooter();
        }
    }

    /**
     * Implemented by the host activity or passed to newInstance, to learn when every prerequisite
     * is completed; called from showPrerequisites and appendPrerequisites.
     */
    public interface PrerequisitesListener {
        void onPrerequisitesCompleted();
    }

    @Override
    public void onItemSelected(CurriculumItem curriculumItem) {
        Intent intent;
        Bundle bundle = new Bundle();

        if (curriculumItem.getIcon() != null && curriculumItem.getIcon().equalsIgnoreCase("Event") || curriculumItem.getType() != null && curriculumItem.getType().equalsIgnoreCase("Event")) {
            // A hidden event opens the bundle screen at index 0; a visible one opens its own card.
            // In both, the subtitle "iltEvents" (any case) maps to 0 and every other subtitle to
            // 1.
            if (curriculumItem.isHidden()) {

                bundle.putLong("master_id", curriculumItem.getId());
                bundle.putInt("sequential_index", 0);
                bundle.putInt("type", curriculumItem.getSubtitle().equalsIgnoreCase("iltEvents") ? 0 : 1);
                intent = new Intent(this.getActivity(), Activity_EventBundle.class);
            } else {
                bundle.putLong("eventId", curriculumItem.getId());
                bundle.putInt("eventType", curriculumItem.getSubtitle().equalsIgnoreCase("iltEvents") ? 0 : 1);
                intent = new Intent(this.getActivity(), Activity_EventCard.class);
            }
            intent.putExtras(bundle);
            this.startActivity(intent);

        } else if (curriculumItem.getIcon() != null && curriculumItem.getIcon().equalsIgnoreCase("Course") || curriculumItem.getType() != null && curriculumItem.getType().equalsIgnoreCase("Course")) {
            // Course ids go in as an int, along with the name, image url and current progress the
            // card shows.
            bundle.putInt("courseId", curriculumItem.getId());
            bundle.putString("courseTitle", curriculumItem.getName());
            bundle.putString("imageUrl", curriculumItem.getImage());
            bundle.putInt("progress", curriculumItem.getProgress());
            intent = new Intent(this.getActivity(), Activity_CourseCard.class);
            intent.putExtras(bundle);
            this.startActivity(intent);

        } else {
            // Anything that is neither an event nor a course is opened as a curriculum by its id
            // as a long.
            bundle.putLong("id", curriculumItem.getId());
            intent = new Intent(this.getActivity(), Activity_CurriculumCardNew.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.curriculumViewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
        if (context instanceof PrerequisitesListener) this.listener = (PrerequisitesListener) context;

        // Content progress actions share one receiver, and curriculum progress uses a separate
        // one. Both stay registered from here until onDetach.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update-lecture");
        intentFilter.addAction("update-course-from-server");
        intentFilter.addAction("update-exam");
        intentFilter.addAction("update-poll");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contentProgressReceiver, intentFilter);

        IntentFilter curriculumFilter = new IntentFilter();
        curriculumFilter.addAction("updateCurriculaProgress");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(CurriculumPrerequisitesFragment.this.curriculumProgressReceiver, curriculumFilter);


    }

    /**
     * Truncates the curriculum's float progress, so 99.9 becomes 99 and does not trigger the
     * reload, while 100.0 does. Missing extras default to 0, and the id is matched against every
     * item id, not only courses.
     */
    private BroadcastReceiver curriculumProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("updateCurriculaProgress")) {
                AppUtils.log("Fragment_CurriculumPrerequisites: update-prerequisite-curriculum");

                int progress = (int) intent.getFloatExtra("curriculumProgress", 0);
                int courseId = intent.getIntExtra("curriculumId", 0);

                CurriculumPrerequisitesFragment.this.updateProgress(courseId, progress);
            }
        }
    };


    /**
     * Each action carries its own Serializable extra. Every branch forwards that object's course
     * id and course progress to updateProgress and ignores a missing extra. Course progress from
     * the server is cast to int, dropping any fraction.
     */
    private BroadcastReceiver contentProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.log("Fragment_CurriculumPrerequisites");

            if (intent.getAction().equalsIgnoreCase("update-course-from-server")) {
                Course course = (Course) intent.getSerializableExtra("course");

                if (course != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-course-from-server");
                    AppUtils.log(Integer.toString(course.getId()));
                    AppUtils.log(Integer.toString((int) course.getProgress()));

                    CurriculumPrerequisitesFragment.this.updateProgress(course.getId(), (int) course.getProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-lecture")) {
                LectureProgress lectureProgress = (LectureProgress) intent.getSerializableExtra("progressObject");

                if (lectureProgress != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-lecture");
                    AppUtils.log(Integer.toString(lectureProgress.getCourseId()));
                    AppUtils.log(Integer.toString(lectureProgress.getCourseProgress()));

                    CurriculumPrerequisitesFragment.this.updateProgress(lectureProgress.getCourseId(), lectureProgress.getCourseProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-exam")) {
                ExamProgress examProgress = (ExamProgress) intent.getSerializableExtra("examProgress");

                if (examProgress != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-exam");
                    AppUtils.log(Integer.toString(examProgress.getCourseId()));
                    AppUtils.log(Integer.toString(examProgress.getCourseProgress()));
                    CurriculumPrerequisitesFragment.this.updateProgress(examProgress.getCourseId(), examProgress.getCourseProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-poll")) {
                // The extra is read as SyncResultList and used through the LectureProgress type it
                // is assigned to.
                LectureProgress pollProgress = (SyncResultList) intent.getSerializableExtra("pollProgressObject");

                if (pollProgress != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-poll");
                    AppUtils.log(Integer.toString(pollProgress.getCourseId()));
                    AppUtils.log(Integer.toString(pollProgress.getCourseProgress()));
                    CurriculumPrerequisitesFragment.this.updateProgress(pollProgress.getCourseId(), pollProgress.getCourseProgress());
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(curriculumProgressReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contentProgressReceiver);
    }
}
