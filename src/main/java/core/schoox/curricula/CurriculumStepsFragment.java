/*
 * Ties three parts together through the activity-scoped CurriculumViewModel. setCurriculum keeps
 * requesting pages with loadSteps until the server reports no more, then groups the steps with
 * buildSections for the SectionAdapter. A local broadcast receiver turns progress changes from
 * other screens into either a full reload or a single-section progress request, whose answer
 * sectionProgressLive patches into the rows. The fields loadedCount, sectionMode, updatedCourseId
 * and selectedItemId carry paging and patching state between these callbacks. Row taps come back
 * through the SectionListener methods, which open the course, event or poll screen.
 */
package core.schoox.curricula;

import app.ViewIds;
import app.LayoutIds;
import app.Course;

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

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.list.CourseItem;
import app.course.list.EventItem;
import app.course.list.PollItem;
import app.course.list.CurriculumDetailsResponse;
import app.course.list.BaseRecord;
import app.course.list.CurriculumDetails;
import app.course.list.CourseProgressResponse;

import core.schoox.course_card.Activity_CourseCard;
import core.schoox.events.eventBundle.Activity_EventBundle;
import core.schoox.events.eventCard.Activity_EventCard;
import core.schoox.polls.Activity_Poll;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import exam.ExamProgress;

import app.lecture.LectureProgress;
import app.lecture.QuizSummary;
import app.lecture.SyncResultList;

import poll.PollDetails;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Shows the curriculum's steps grouped into sections, loads them page by page through the shared
 * view model, and refreshes progress when other screens report changes through local broadcasts.
 */
public class CurriculumStepsFragment extends BaseFragment implements SectionAdapter.SectionListener {
    private RecyclerView stepsList;
    private LinearLayout emptyLayout;
    private TextView emptyText;

    /**
     * The last settled response passed to setCurriculum, or null after an error; updateProgress
     * reads its steps and reload flag.
     */
    private CurriculumDetailsResponse curriculum;
    private SectionAdapter stepsAdapter;
    private RelativeLayout skipNoticeLayout;

    /**
     * Mirrors the latest response's hasMore flag; while it is true, setCurriculum requests another
     * page instead of building sections.
     */
    private boolean hasMorePages = false;
    /**
     * Counts the steps received while pages are pending and serves as the offset for the next
     * request. It stays 0 for a curriculum that arrives in a single page. Every full reload resets
     * it to 0, which also makes the next result rebuild the adapter.
     */
    private int loadedCount = 0;
    private CurriculumViewModel viewModel;
    /**
     * Recreated with each new adapter.
     */
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private ImageView statusIcon;
    private TextView statusText;
    /**
     * Stays -1 until the first response reaches setCurriculum, then holds 1 or 0 for the life of
     * the fragment.
     */
    private int sectionMode = -1;
    /**
     * updatedCourseId and selectedItemId are written by updateProgress and read by the
     * sectionProgressLive observer to find the course and section to patch.
     */
    private int updatedCourseId;
    private int selectedItemId;

    /**
     * The arguments are an empty bundle; the curriculum comes from the shared view model, not from
     * arguments.
     */
    public static CurriculumStepsFragment newInstance() {
        CurriculumStepsFragment fragment = new CurriculumStepsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Scoped to the activity, so other fragments of the same activity see the same data and it
        // outlives this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
        // These five actions match the ones tested in progressReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("update-lecture");
        filter.addAction("update-course-from-server");
        filter.addAction("update-exam");
        filter.addAction("update-poll");
        filter.addAction("update-standalone-poll");
        // Registered in onAttach and unregistered in onDetach, so broadcasts can arrive while no
        // view exists. The receiver path touches only fields and the view model, not views.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(progressReceiver, filter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(LayoutIds.fragment_curriculum_steps, null);

        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_circular);
        // The full-screen spinner starts visible and stays so until the first settled response.
        progressBar.setVisibility(View.VISIBLE);

        skipNoticeLayout = (RelativeLayout) view.findViewById(ViewIds.skip_notice_layout);
        // Hidden until a response says the curriculum is mandatory or scheduled.
        skipNoticeLayout.setVisibility(View.GONE);

        statusIcon = (ImageView) view.findViewById(ViewIds.icon_warning);
        statusText = (TextView) view.findViewById(ViewIds.skip_notice_msg);
        stepsList = (RecyclerView) view.findViewById(ViewIds.curriculum_steps_list);
        emptyLayout = (LinearLayout) view.findViewById(ViewIds.non_item);
        emptyText = (TextView) view.findViewById(ViewIds.non_item_text);
        emptyText.setText(AppUtils.translate("No steps to show"));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Matches the registration in onAttach, so the receiver does not outlive the attachment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(progressReceiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observed with the view lifecycle, so no callback arrives after the view is destroyed,
        // and fields such as progressBar are always set.
        viewModel.stepsLive.observe(getViewLifecycleOwner(), new Observer<CurriculumDetailsResponse>() {
            @Override
            public void onChanged(CurriculumDetailsResponse response) {
                // A null value is treated like an error: the empty state shows if nothing has
                // loaded yet.
                if (response == null) {
                    setCurriculum(null);
                    return;
                }
                // loadedCount 0 means nothing is on screen yet, so the full-screen spinner shows.
                // After that, loading shows as the adapter footer.
                if (loadedCount == 0) {
                    // Before any rows exist, the response's loading flag alone decides the
                    // full-screen spinner. The empty view is hidden while a load runs, and only
                    // setCurriculum shows it again.
                    if (response.isLoading()) {
                        progressBar.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    if (stepsAdapter != null) {
                        // The footer shows while another page is in flight, and the whole adapter
                        // is refreshed to add or remove that row.
                        stepsAdapter.setFooterVisible(response.isLoading());
                        stepsAdapter.notifyDataSetChanged();
                    }
                }
                // Only settled responses reach setCurriculum. An error clears the curriculum but
                // keeps an already shown list.
                if (!response.isLoading()) {
                    // A non-null result from getErrorMessage is what marks the response as failed
                    // here.
                    String errorText = AppUtils.getErrorMessage(response.getErrorMessage());
                    if (errorText != null) {
                        AppUtils.showGenericError(getActivity());
                        setCurriculum(null);
                    } else {
                        setCurriculum(response);
                    }
                }
            }
        });
        // Delivers the answer to a loadSectionProgress call made by updateProgress.
        viewModel.sectionProgressLive.observe(getViewLifecycleOwner(), new Observer<CourseProgressResponse>() {
            @Override
            public void onChanged(CourseProgressResponse response) {
                if (response == null) {
                    return;
                }
                if (stepsAdapter != null) {
                    // Patches the section and course remembered by updateProgress in place, so
                    // there is no full reload. Adapter items are assumed to be the
                    // CurriculumDetails built by buildSections.
                    for (CurriculumDetails section : (List<CurriculumDetails>) stepsAdapter.getItems()) {
                        // Only the first section whose id equals the remembered sort order is
                        // patched, and within it only the first course with the remembered id.
                        if (section.getId() == selectedItemId) {
                            // Both progress values are truncated to int, so 66.7 becomes 66.
                            section.setRating((int) response.getSectionProgress());
                            for (CourseItem course : section.getSteps()) {
                                if (course.getId() == updatedCourseId) {
                                    course.setProgress((int) response.getCourseProgress());
                                    course.setTotalTime(response.getCourseTotalTime());
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // Refreshes the whole list even when no section matched.
                    stepsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCourseOpened(CourseItem course) {
        // A disabled course still opens, just with a different mode.
        boolean isDisabled = course.getDisabled();
        // Opens the course card with the id, mode, title, thumbnail and progress as extras; the id
        // is narrowed to int.
        Intent intent = new Intent(getActivity(), Activity_CourseCard.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", (int) course.getId());
        // The mode value depends only on the disabled flag.
        bundle.putInt("mode", isDisabled ? 4 : 1);
        bundle.putString("courseTitle", course.getTitle());
        bundle.putString("imageUrl", course.getThumbnail());
        bundle.putInt("progress", course.getProgress());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onEventOpened(EventItem prerequisite) {
        Bundle bundle = new Bundle();
        Intent intent;
        // Bundled events use the keys "type" and "master_id", while single events use "eventType"
        // and "eventId". Only "ilt_event" (any case) maps to 0, and every other type maps to 1.
        if (prerequisite.getPartOfBundle()) {
            if (prerequisite.getSlug().equalsIgnoreCase("ilt_event")) {
                bundle.putInt("type", 0);
            } else {
                bundle.putInt("type", 1);
            }
            // The id is narrowed to int and stored as a long extra; a bundle always opens at
            // sequential index 0.
            bundle.putLong("master_id", (int) prerequisite.getId());
            bundle.putInt("sequential_index", 0);
            intent = new Intent(getActivity(), Activity_EventBundle.class);
        } else {
            if (prerequisite.getSlug().equalsIgnoreCase("ilt_event")) {
                bundle.putInt("eventType", 0);
            } else {
                bundle.putInt("eventType", 1);
            }
            // Single events get no sequential index, unlike bundled ones.
            bundle.putLong("eventId", (int) prerequisite.getId());
            intent = new Intent(getActivity(), Activity_EventCard.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onSectionExpanded(int id) {

    }

    @Override
    public void onPollOpened(PollItem poll) {
        // A completed poll opens only when its stats can be viewed. Otherwise a message is shown
        // instead.
        if (poll.getCompleted() && !poll.getCanViewStats()) {
            AppUtils.showMessage(getActivity(), AppUtils.translate("You have already completed this poll"));
            return;
        }

        // Copies the row's fields into a PollDetails for the poll screen; the position is always 0
        // and the poll opens as standalone.
        PollDetails pollObj = new PollDetails();
        pollObj.setTitle(poll.getTitle());
        pollObj.setId((int) poll.getId());
        pollObj.setThumbnail(poll.getThumbnail());
        pollObj.setNumOfQuestions(poll.getNumOfQuestions());
        pollObj.setCompleted(poll.getCompleted());
        pollObj.setCanViewStats(poll.getCanViewStats());
        pollObj.setOpenEnded(poll.getOpenEnded());
        pollObj.setPosition(0);
        pollObj.setCanTakePoll(poll.getCanTakePoll());

        Intent intent = new Intent(getActivity(), Activity_Poll.class);
        intent.putExtra("poll", pollObj);
        intent.putExtra("isStandalone", true);
        startActivity(intent);
    }

    private void setCurriculum(CurriculumDetailsResponse curriculum) {
        // Stored before any checks, so a null or empty response also replaces the curriculum that
        // updateProgress reads.
        this.curriculum = curriculum;
        if (curriculum == null) {
            // The empty state replaces the list only before anything has loaded. Later failures
            // leave the current list visible.
            if (loadedCount == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                stepsList.setVisibility(View.GONE);
            }
            return;
        }
        if (curriculum.getSteps() == null || curriculum.getSteps().isEmpty()) {
            // An empty page after earlier pages does not return here and continues like a normal
            // response.
            if (loadedCount == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                stepsList.setVisibility(View.GONE);
                return;
            }
        }
        // While the server reports more pages, nothing is rendered. Each response only asks for
        // the next page, and the list is built once the last page arrives.
        hasMorePages = curriculum.isHasMore();
        // Reaching this point means there are steps or earlier pages, so the list replaces the
        // empty view.
        emptyLayout.setVisibility(View.GONE);
        stepsList.setVisibility(View.VISIBLE);
        skipNoticeLayout.setVisibility(curriculum.isMandatory() || curriculum.isHasScheduler() ? View.VISIBLE : View.GONE);
        // When both flags are set, the mandatory message wins over the scheduler message.
        if (curriculum.isMandatory()) {
            statusText.setText(AppUtils.translate("Steps cannot be skipped"));
        } else if (curriculum.isHasScheduler()) {
            statusText.setText(AppUtils.translate("Steps will be available after some days"));
        }
        // A first load or a reload (loadedCount 0) builds a fresh adapter, dropping old rows. The
        // showProgress flag is fixed at construction.
        if (stepsAdapter == null || loadedCount == 0) {
            // The cast requires the host activity to be a SchooxActivity.
            stepsAdapter = new SectionAdapter((SchooxActivity) getActivity(), this, curriculum.isShowProgress());
            layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            stepsList.setLayoutManager(layoutManager);
            stepsList.setAdapter(stepsAdapter);
        }
        // Sent for every response that gets this far, including intermediate pages.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateCurriculaProgress").putExtra("curriculumId", (int) viewModel.getCurriculumId()).putExtra("curriculumProgress", (float) curriculum.getTpProgress()).putExtra("curriculumTotalTime", curriculum.getTotalTimeString()));

        // sectionMode is set only once, from the first response that reaches this point: 1 if more
        // pages were pending, otherwise 0. It later decides the published flag of every built
        // section.
        if (sectionMode == -1) {
            sectionMode = curriculum.isHasMore() ? 1 : 0;
        }
        if (hasMorePages) {
            // The full-screen spinner stays visible between pages; only the last page hides it.
            progressBar.setVisibility(View.VISIBLE);
            // loadedCount becomes the number of steps received so far, and the last step's blocked
            // flag and progress are the cursor for the next request. For example, 20 steps ask for
            // the page after step 20. A last step that is not a course sends false and 0.
            loadedCount = curriculum.getSteps().size();
            Object last = curriculum.getSteps().get(loadedCount - 1);
            CourseItem course = last instanceof CourseItem ? (CourseItem) last : new CourseItem();
            // The answer comes back through stepsLive and re-enters setCurriculum.
            viewModel.loadSteps(loadedCount, course.getDisabled(), course.getProgress());
        } else {
            progressBar.setVisibility(View.GONE);

            // onlySteps is true unless the first response had more pages, so a curriculum that
            // needed two pages builds every section with published set to false.
            stepsAdapter.setItems(buildSections(curriculum.getSteps(), sectionMode != 1));
        }
    }

    // Groups the flat step list into sections, creating a section the first time its id is seen
    private List buildSections(List steps, boolean onlySteps) {
        // Sections come out in order of first appearance. For example, sort orders 1, 1, 2, 1 give
        // section 1 with three steps and then section 2 with one step. A 0 after another sort
        // order does create a section with id 0.
        List sections = new ArrayList<>();
        BaseRecord step;
        // Holds the previous step's sort order; the search runs only when it changes.
        long sectionId = 0;
        CurriculumDetails section = null;
        // Each item must be a BaseRecord, because the raw list is cast one item at a time.
        for (int i = 0; i < steps.size(); i++) {
            step = (BaseRecord) steps.get(i);
            // Sections are keyed by sort order, and existing sections are searched first, so steps
            // with the same sort order join one section even when they are not adjacent. sectionId
            // starts at 0, so leading steps with sort order 0 leave section null and are not
            // added.
            if (step.getSortOrder() != sectionId) {
                // sectionId is updated before the search, so a run of steps with the same sort
                // order skips the search.
                sectionId = step.getSortOrder();
                section = null;
                for (int j = 0; j < sections.size(); j++) {
                    if (((CurriculumDetails) sections.get(j)).getId() == sectionId) {
                        section = (CurriculumDetails) sections.get(j);
                        break;
                    }
                }
                if (section == null) {
                    section = new CurriculumDetails();
                    // The section id is the shared sort order, which is also what updateProgress
                    // remembers as selectedItemId and what the progress observer matches.
                    section.setId(step.getSortOrder());
                    // The first step seen for a section supplies its title, progress and
                    // type-dependent flags. Only a course-led section titled "Default Section"
                    // (any case) is hidden.
                    section.setTitle(step.getColor());
                    section.setRating(step.getRating());
                    section.setSlug("section");
                    // Every section of one build gets the same published flag.
                    section.setPublished(onlySteps);
                    String slug = step.getSlug();
                    if (slug.equalsIgnoreCase("course")) {
                        section.setEnabled(true);
                        section.setHidden("Default Section".equalsIgnoreCase(section.getTitle()));
                        section.setEditable(false);
                    } else if (slug.equalsIgnoreCase("poll")) {
                        section.setEnabled(false);
                        section.setHidden(false);
                        section.setEditable(true);
                    } else {
                        section.setEnabled(false);
                        section.setHidden(false);
                        section.setEditable(false);
                    }
                    sections.add(section);
                }
            }
            if (section != null) {
                // Each step goes into one of the section's three lists, chosen by its type.
                String slug = step.getSlug();
                if (slug.equalsIgnoreCase("course")) {
                    // The type string decides the cast: "course" to CourseItem, "poll" to
                    // PollItem, anything else to EventItem. A mismatched record throws
                    // ClassCastException.
                    section.addStep((CourseItem) step);
                } else if (slug.equalsIgnoreCase("poll")) {
                    section.addMaterial((PollItem) step);
                } else {
                    section.addPrerequisite((EventItem) step);
                }
            }
        }
        return sections;
    }

    private void updateProgress(int courseId, int progress) {
        AppUtils.log("Updating Progress!!!");
        // A change that arrives before the first settled response, or after an error, is ignored.
        if (curriculum != null) {
            // When the curriculum asks for a reload, everything is refetched from the first page
            // instead of patching a single course.
            if (curriculum.isReloadCurriculum()) {
                // Resetting loadedCount makes the reloaded result show the full-screen spinner and
                // build a new adapter.
                loadedCount = 0;
                // Only the first page is requested here; its answer goes through setCurriculum
                // like the initial load.
                viewModel.loadSteps(0, false, 0);
            } else {
                for (BaseRecord record : (List<BaseRecord>) curriculum.getSteps()) {
                    // Matches only course steps, so a poll or event with the same id is never
                    // taken.
                    if (record.getSlug().equalsIgnoreCase("course") && record.getId() == courseId) {
                        updatedCourseId = courseId;
                        // Remembers which section and course to patch when sectionProgressLive
                        // delivers the result. Only the first matching course is used.
                        selectedItemId = record.getSortOrder();
                        // The values later patched into the row come from the sectionProgressLive
                        // answer to this call.
                        viewModel.loadSectionProgress(courseId, record.getSortOrder());
                        break;
                    }
                }
            }
        }
    }

    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared ignoring case. Each of the first four reads its own extra and,
            // when present, passes the course id and course progress to updateProgress.
            if (intent.getAction().equalsIgnoreCase("update-course-from-server")) {
                Course course = (Course) intent.getSerializableExtra("course");
                // A broadcast without its extra is ignored.
                if (course != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-course-from-server");
                    AppUtils.log(Integer.toString(course.getId()));
                    AppUtils.log(Integer.toString((int) course.getProgress()));
                    // The course's progress is narrowed to int here.
                    updateProgress(course.getId(), (int) course.getProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-lecture")) {
                LectureProgress progress = (LectureProgress) intent.getSerializableExtra("progressObject");
                if (progress != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-lecture");
                    AppUtils.log(Integer.toString(progress.getCourseId()));
                    AppUtils.log(Integer.toString(progress.getCourseProgress()));
                    updateProgress(progress.getCourseId(), progress.getCourseProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-exam")) {
                ExamProgress progress = (ExamProgress) intent.getSerializableExtra("examProgress");
                if (progress != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-exam");
                    AppUtils.log(Integer.toString(progress.getCourseId()));
                    AppUtils.log(Integer.toString(progress.getCourseProgress()));
                    updateProgress(progress.getCourseId(), progress.getCourseProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-poll")) {
                // The extra is read as SyncResultList but used through LectureProgress's getters,
                // so SyncResultList must be assignable to LectureProgress.
                LectureProgress status = (SyncResultList) intent.getSerializableExtra("pollProgressObject");
                if (status != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-poll");
                    AppUtils.log(Integer.toString(status.getCourseId()));
                    AppUtils.log(Integer.toString(status.getCourseProgress()));
                    updateProgress(status.getCourseId(), status.getCourseProgress());
                }
            } else if (intent.getAction().equalsIgnoreCase("update-standalone-poll")) {
                QuizSummary poll = (QuizSummary) intent.getSerializableExtra("pollStatus");
                if (poll != null) {
                    AppUtils.log("Fragment_CurriculumPrerequisites: update-standalone-poll");
                    // A standalone poll change reloads the whole curriculum from the first page.
                    loadedCount = 0;
                    viewModel.loadSteps(loadedCount, false, 0);
                }
            }
        }
    };
}
