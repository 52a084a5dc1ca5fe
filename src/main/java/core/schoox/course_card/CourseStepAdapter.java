/*
 * Turns a course's ordered steps into ListView rows and picks one of five row layouts from each
 * step's runtime class. getItemViewType and getViewTypeCount tell ListView which recycled rows can
 * be reused. getView builds a layout and its view holder only when no recycled row is given, then
 * rebinds the row's fields on every call. The display mode, the course flags passed to the
 * constructor or changed through the setters, and the offline progress map are shared by all rows
 * and read while binding. A tap on a lecture's badge area goes through the shared onTagClick
 * listener to the OnStepClickListener, carrying that lecture.
 */
package core.schoox.course_card;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateRangeFormatter;
import core.schoox.utils.RoundedImageView12;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lecture.offline.LectureItem;
import melroren.schoox.R;
import app.lecture.CourseStep;
import app.lecture.QuizAttempt;
import app.lecture.ItemStatus;
import app.lecture.RequestState;
import app.lecture.CourseDetails;
import app.lecture.QuizSummary;
import app.lecture.VignetteItem;

/**
 * The adapter reads its own items list for the count, the item lookup and the view type.
 * ArrayAdapter's internal list only receives the steps given to the constructor. Each row's tag is
 * its view holder, and the bind code casts it back according to the step's class, so the class
 * tests in getView and getItemViewType must stay matched.
 */
class CourseStepAdapter extends ArrayAdapter {

    /**
     * The five view type ids, one per row layout. They are returned by getItemViewType and must
     * fit the count of 5 given by getViewTypeCount. A new layout needs a new constant here and a
     * higher count there, changed together.
     */
    private static final int TYPE_LECTURE = 0x00;
    private static final int TYPE_EXAM = 0x01;
    private static final int TYPE_JOB_TRAINING = 0x02;
    private static final int TYPE_EVENT = 0x03;
    private static final int TYPE_POLL = 0x04;
    /**
     * Display modes, compared with == against the mode field, so only these exact values select
     * behavior. Gradebook and course view show the result, status and date views of exam,
     * vignette, job training, event and poll rows. My learning hides the lecture badge section.
     * Any other value, such as a combined 3, takes the paths meant for neither gradebook nor
     * course view.
     */
    private static final int MODE_GRADEBOOK = 1;
    private static final int MODE_MY_LEARNING = 2;
    private static final int MODE_COURSE_VIEW = 4;

    /**
     * Current display mode. It is read when an exam or vignette row is first built and again on
     * every bind of every row type.
     */
    private int mode;

    /**
     * The tag on the clicked view is always the CourseDetails set while binding a lecture row with
     * badges, so the listener gets that row's step.
     */
    private View.OnClickListener onTagClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener instance serves every lecture row. It reads the step from the tapped
            // view instead of capturing a position, so a recycled row reports the lecture it was
            // last bound to.
            CourseDetails lectureStep = (CourseDetails) v.getTag();

            // Goes through the static accessor to reach the adapter's listener. If the constructor
            // was given a null listener, this call throws NullPointerException on the first badge
            // tap.
            getListener(CourseStepAdapter.this).onStepClick(lectureStep);
        }
    };
    /**
     * The list behind every adapter query. It starts as a copy of the constructor's steps and
     * setItems replaces it whole. Each element must be a CourseStep, because getView casts to that
     * type before choosing a layout.
     */
    private ArrayList items;
    private Context context;
    /**
     * Offline records keyed by lecture id and holding LectureItem values, looked up only for
     * lecture rows. Keys must be Long: containsKey compares with equals, so an Integer key holding
     * the same number would never match the boxed Long id.
     */
    private Map progressMap;
    /**
     * hasPrerequisites, prerequisitesMet, hasDeadline, mandatory and hasPendingRequests are read
     * only by the background rule in getView. enrolled is read there too, and only when managed is
     * true.
     */
    private boolean hasPrerequisites;
    private boolean prerequisitesMet;
    private boolean enrolled;
    /**
     * managed is read in two places: the background rule, and the initial result visibility of
     * exam and vignette rows when they are built.
     */
    private boolean managed;
    private boolean mandatory;
    private boolean sequentialSteps;
    private boolean hasDeadline;
    private OnStepClickListener listener;
    private boolean hasPendingRequests;
    /**
     * When true, lecture rows hide their type icon and description, the same outcome as
     * AppUtils.getLayoutType returning 2, 3 or 4.
     */
    private boolean hideResults;

    /**
     * steps goes to ArrayAdapter, and a separate list in items holds the same steps, so adding to
     * or removing from the caller's list afterwards changes neither getCount nor the rows.
     * progressMap is kept by reference, so entries later written into that same map are seen on
     * the next bind. getView builds every row itself and never calls the superclass version, so
     * ArrayAdapter's own row creation from the layout id given here is not used.
     */
    CourseStepAdapter(Context context, List steps, Map progressMap, int mode,
                      boolean managed, boolean hasPrerequisites, boolean prerequisitesMet,
                      boolean enrolled, boolean sequentialSteps, boolean hasDeadline, boolean mandatory, boolean hasPendingRequests,
                      boolean hideResults, OnStepClickListener listener) {
        super(context, R.layout.lecture_item, steps);

        this.context = context;
        // A new list filled with addAll is a shallow copy. The step objects are shared with the
        // caller; only the list is separate.
        this.items = new ArrayList();
        this.items.addAll(steps);
        this.progressMap = progressMap;
        this.mode = mode;
        this.managed = managed;
        this.hasPrerequisites = hasPrerequisites;
        this.prerequisitesMet = prerequisitesMet;
        this.enrolled = enrolled;
        this.sequentialSteps = sequentialSteps;
        this.hasDeadline = hasDeadline;
        this.mandatory = mandatory;
        this.hasPendingRequests = hasPendingRequests;
        this.hideResults = hideResults;
        this.listener = listener;
    }

    /**
     * Static accessor that lets the anonymous onTagClick reach the listener field through an
     * explicit adapter reference.
     */
    static OnStepClickListener getListener(CourseStepAdapter a) {
        return a.listener;
    }

    /**
     * The background rule in getView calls this getter rather than reading the field. It returns
     * the same value.
     */
    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * This setter and the other setters only store a value. None of them calls
     * notifyDataSetChanged, so rows already on screen keep their look until the caller causes a
     * redraw and getView runs again.
     */
    public void setPrerequisitesMet(boolean prerequisitesMet) {
        this.prerequisitesMet = prerequisitesMet;
    }

    /**
     * Replaces the offline lookup used by lecture rows. The new map must use the same layout of
     * Long keys and LectureItem values, because getView casts each found value to LectureItem.
     */
    public void setProgressMap(Map progressMap) {
        this.progressMap = progressMap;
    }

    /**
     * Matters only when managed is true. A managed course with enrolled false forces every row
     * back to the course_bk background.
     */
    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    /**
     * Besides the background rule, this sets the result visibility of exam and vignette rows at
     * the moment they are built. Each bind then resets that visibility from mode alone.
     */
    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * Counts items, not ArrayAdapter's list, so after setItems the row count follows the new list.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * From items, which setItems replaces; ArrayAdapter's own list stays the first one.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Five, matching the five TYPE_ constants and the five layouts. ListView keeps a separate pool
     * of recycled rows for each type and sizes those pools from this count.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Returned values must stay within 0 to getViewTypeCount() - 1, because ListView only hands
     * back a recycled row of the same type. QuizAttempt and VignetteItem share TYPE_EXAM since both
     * inflate exam_item with an ExamViewHolder. Any other step type falls back to TYPE_LECTURE.
     */
    @Override
    public int getItemViewType(int position) {
        // The tests run in this order, so a class that passes more than one test gets the first
        // matching type. The same order is repeated in getView's branches.
        if (items.get(position) instanceof CourseDetails)
            return TYPE_LECTURE;
        if (items.get(position) instanceof QuizAttempt || items.get(position) instanceof VignetteItem)
            return TYPE_EXAM;
        if (items.get(position) instanceof RequestState)
            return TYPE_JOB_TRAINING;
        if (items.get(position) instanceof ItemStatus)
            return TYPE_EVENT;
        if (items.get(position) instanceof QuizSummary)
            return TYPE_POLL;
        return TYPE_LECTURE;
    }

    /**
     * Works in three passes. First, when convertView is null, it inflates a layout and wires a
     * view holder. Second, it sets the container background from the course flags. Third, it
     * branches on the step's class to fill the holder's views. Each branch rewrites the texts and
     * visibilities it owns, because a recycled row keeps whatever the previous step left in it. If
     * the tag does not hold the expected holder, a wrong pool message is logged and the cast that
     * follows throws; the catch at the end logs that exception.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

        try {
            // Every item must be a CourseStep. Anything else throws ClassCastException here, and
            // the catch at the end logs it.
            CourseStep courseStep = (CourseStep) items.get(position);
            LayoutInflater inflater = LayoutInflater.from(context);

            // A null convertView means ListView has no recycled row of this view type, so a new
            // row is built. Its holder is stored as the row tag so that later binds of the row
            // skip findViewById.
            if (convertView == null) {
                if (courseStep instanceof CourseDetails) {
                    AppUtils.log("new lecture step");

                    // Inflated with a null parent, so the layout_ attributes on the XML root
                    // element are not applied by the inflater.
                    rowView = inflater.inflate(R.layout.lecture_item, null);

                    final LectureViewHolder viewHolder = new LectureViewHolder();

                    viewHolder.container = (RelativeLayout) rowView.findViewById(R.id.container);
                    LectureViewHolder.setTitle(viewHolder, (TextView) rowView.findViewById(R.id.title));
                    LectureViewHolder.getTitle(viewHolder).setTypeface(AppUtils.typeface);

                    LectureViewHolder.setIcon(viewHolder, (ImageView) rowView.findViewById(R.id.icon));

                    // The view with id duration is stored as duration but shows the lecture title
                    // on bind, and progressText shows the duration text.
                    viewHolder.duration = (TextView) rowView.findViewById(R.id.duration);
                    viewHolder.duration.setTypeface(AppUtils.typeface);

                    viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.progress);
                    viewHolder.progressText = (TextView) rowView.findViewById(R.id.progress_label);
                    viewHolder.progressText.setTypeface(AppUtils.typeface);

                    LectureViewHolder.setSubtitle(viewHolder, (TextView) rowView.findViewById(R.id.subtitle));
                    LectureViewHolder.getSubtitle(viewHolder).setTypeface(AppUtils.typeface);

                    viewHolder.score = (TextView) rowView.findViewById(R.id.score);
                    viewHolder.score.setTypeface(AppUtils.typeface);

                    LectureViewHolder.setBadge(viewHolder, (RelativeLayout) rowView.findViewById(R.id.badge_section));

                    LectureViewHolder.setInfo(viewHolder, (TextView) rowView.findViewById(R.id.badge_desc));

                    LectureViewHolder.setThumbnail(viewHolder, (RoundedImageView12) rowView.findViewById(R.id.thumbnail));

                    LectureViewHolder.setActions(viewHolder, (RelativeLayout) rowView.findViewById(R.id.actions));

                    LectureViewHolder.setLabel(viewHolder, (TextView) rowView.findViewById(R.id.lecture_label));
                    LectureViewHolder.getLabel(viewHolder).setTypeface(AppUtils.typeface);
                    // The label text is set once, when the row is built, because no bind changes
                    // it.
                    LectureViewHolder.getLabel(viewHolder).setText(AppUtils.translate("Supplemental Materials"));

                    LectureViewHolder.setHint(viewHolder, (TextView) rowView.findViewById(R.id.hint));
                    LectureViewHolder.getHint(viewHolder).setTypeface(AppUtils.typeface);

                    LectureViewHolder.setFooter(viewHolder, (RelativeLayout) rowView.findViewById(R.id.badge_bottom_section));

                    LectureViewHolder.setCaption(viewHolder, (TextView) rowView.findViewById(R.id.badge_label));
                    LectureViewHolder.setNote(viewHolder, (TextView) rowView.findViewById(R.id.badge_note));
                    LectureViewHolder.setFlag(viewHolder, (ImageView) rowView.findViewById(R.id.badge_flag));
                    LectureViewHolder.setStatus(viewHolder, (TextView) rowView.findViewById(R.id.status));
                    LectureViewHolder.getStatus(viewHolder).setTypeface(AppUtils.typeface);

                    // The offline_icon view is kept as statusIcon. A bind shows it only together
                    // with the Pending status text.
                    LectureViewHolder.setStatusIcon(viewHolder, (ImageView) rowView.findViewById(R.id.offline_icon));

                    rowView.setTag(viewHolder);
                } else if (courseStep instanceof QuizAttempt) {
                    AppUtils.log("new exam step");
                    // Exams and vignettes share exam_item and ExamViewHolder. A recycled TYPE_EXAM
                    // row may have been built for either kind, and both binds fill the same
                    // fields.
                    rowView = inflater.inflate(R.layout.exam_item, null);
                    ExamViewHolder viewHolder = new ExamViewHolder();

                    viewHolder.container = (RelativeLayout) rowView.findViewById(R.id.container);
                    ExamViewHolder.setTitle(viewHolder, (TextView) rowView.findViewById(R.id.title));
                    ExamViewHolder.getTitle(viewHolder).setTypeface(AppUtils.typeface);

                    ExamViewHolder.setResult(viewHolder, (TextView) rowView.findViewById(R.id.badge_note));
                    ExamViewHolder.getResult(viewHolder).setTypeface(AppUtils.typeface);

                    ExamViewHolder.setIcon(viewHolder, (ImageView) rowView.findViewById(R.id.result_icon));

                    ExamViewHolder.setScore(viewHolder, (TextView) rowView.findViewById(R.id.exam_score));
                    ExamViewHolder.getScore(viewHolder).setTypeface(AppUtils.typeface);

                    viewHolder.detail = (TextView) rowView.findViewById(R.id.duration);
                    viewHolder.detail.setTypeface(AppUtils.typeface);

                    ExamViewHolder.setQuestions(viewHolder, (TextView) rowView.findViewById(R.id.questions));
                    ExamViewHolder.getQuestions(viewHolder).setTypeface(AppUtils.typeface);

                    viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
                    viewHolder.dateLabel = (TextView) rowView.findViewById(R.id.date_hint);

                    // Sets the starting visibility from mode and managed. When the bind below
                    // completes, it sets these two views again from mode alone, so this value does
                    // not survive the same getView call.
                    if (mode == MODE_GRADEBOOK || managed) {
                        ExamViewHolder.getResult(viewHolder).setVisibility(View.INVISIBLE);
                        ExamViewHolder.getIcon(viewHolder).setVisibility(View.INVISIBLE);
                    } else {
                        ExamViewHolder.getResult(viewHolder).setVisibility(View.VISIBLE);
                        ExamViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);
                    }

                    rowView.setTag(viewHolder);
                } else if (courseStep instanceof RequestState) {
                    AppUtils.log("new jt step");
                    // Job training rows use program_item. In the holder, statusIcon takes the
                    // thumbnail view and gets the step image, status takes score_label, and image
                    // takes score_icon, which shows the completion drawable.
                    rowView = inflater.inflate(R.layout.program_item, null);
                    JobTrainingViewHolder viewHolder = new JobTrainingViewHolder();

                    viewHolder.container = (RelativeLayout) rowView.findViewById(R.id.container);

                    JobTrainingViewHolder.setStatusIcon(viewHolder, (ImageView) rowView.findViewById(R.id.thumbnail));

                    viewHolder.date = (TextView) rowView.findViewById(R.id.date);
                    viewHolder.date.setTypeface(AppUtils.typeface);

                    viewHolder.description = (TextView) rowView.findViewById(R.id.description);
                    viewHolder.description.setTypeface(AppUtils.typeface);

                    JobTrainingViewHolder.setTitle(viewHolder, (TextView) rowView.findViewById(R.id.title));
                    JobTrainingViewHolder.getTitle(viewHolder).setTypeface(AppUtils.typeface);

                    viewHolder.status = (TextView) rowView.findViewById(R.id.score_label);
                    viewHolder.status.setTypeface(AppUtils.typeface);

                    JobTrainingViewHolder.setImage(viewHolder, (ImageView) rowView.findViewById(R.id.score_icon));

                    rowView.setTag(viewHolder);
                } else if (courseStep instanceof ItemStatus) {
                    AppUtils.log("new event step");
                    // In event_item the holder's subtitle takes the date view, time takes the
                    // description view and shows the event title, registrationStatus takes the
                    // label view, and attendanceStatus takes score_label.
                    rowView = inflater.inflate(R.layout.event_item, null);
                    EventViewHolder viewHolder = new EventViewHolder();

                    viewHolder.container = (RelativeLayout) rowView.findViewById(R.id.container);

                    viewHolder.subtitle = (TextView) rowView.findViewById(R.id.date);
                    viewHolder.subtitle.setTypeface(AppUtils.typeface);

                    EventViewHolder.setTime(viewHolder, (TextView) rowView.findViewById(R.id.description));
                    EventViewHolder.getTime(viewHolder).setTypeface(AppUtils.typeface);

                    EventViewHolder.setTitle(viewHolder, (TextView) rowView.findViewById(R.id.title));
                    EventViewHolder.getTitle(viewHolder).setTypeface(AppUtils.typeface);

                    viewHolder.logo = (ImageView) rowView.findViewById(R.id.thumbnail);
                    viewHolder.registrationStatus = (TextView) rowView.findViewById(R.id.label);
                    EventViewHolder.setRegistrationIcon(viewHolder, (ImageView) rowView.findViewById(R.id.badge_flag));
                    viewHolder.attendanceStatus = (TextView) rowView.findViewById(R.id.score_label);
                    viewHolder.attendanceStatus.setTypeface(AppUtils.typeface);

                    EventViewHolder.setAttendanceIcon(viewHolder, (ImageView) rowView.findViewById(R.id.score_icon));

                    rowView.setTag(viewHolder);
                } else if (courseStep instanceof QuizSummary) {
                    AppUtils.log("new polls steps");
                    // poll_item is wired to holder fields whose names differ from the ids. label
                    // takes the title view and shows "Poll N", title takes the duration view and
                    // shows the poll's own title, questionCount takes exam_score, and resultText
                    // takes questions.
                    rowView = inflater.inflate(R.layout.poll_item, null);
                    PollViewHolder viewHolder = new PollViewHolder();

                    viewHolder.container = (RelativeLayout) rowView.findViewById(R.id.container);
                    viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
                    PollViewHolder.setLabel(viewHolder, (TextView) rowView.findViewById(R.id.title));
                    viewHolder.title = (TextView) rowView.findViewById(R.id.duration);
                    PollViewHolder.setQuestionCount(viewHolder, (TextView) rowView.findViewById(R.id.exam_score));
                    PollViewHolder.setResultText(viewHolder, (TextView) rowView.findViewById(R.id.questions));
                    viewHolder.status = (TextView) rowView.findViewById(R.id.label);
                    PollViewHolder.setStatusIcon(viewHolder, (ImageView) rowView.findViewById(R.id.badge_flag));

                    rowView.setTag(viewHolder);
                } else if (courseStep instanceof VignetteItem) {
                    AppUtils.log("new vignette step");
                    // Built the same way as the QuizAttempt branch. The two must stay in step,
                    // because recycled TYPE_EXAM rows pass between them.
                    rowView = inflater.inflate(R.layout.exam_item, null);
                    ExamViewHolder viewHolder = new ExamViewHolder();

                    viewHolder.container = (RelativeLayout) rowView.findViewById(R.id.container);
                    ExamViewHolder.setTitle(viewHolder, (TextView) rowView.findViewById(R.id.title));
                    ExamViewHolder.getTitle(viewHolder).setTypeface(AppUtils.typeface);

                    ExamViewHolder.setResult(viewHolder, (TextView) rowView.findViewById(R.id.badge_note));
                    ExamViewHolder.getResult(viewHolder).setTypeface(AppUtils.typeface);

                    ExamViewHolder.setIcon(viewHolder, (ImageView) rowView.findViewById(R.id.result_icon));

                    ExamViewHolder.setScore(viewHolder, (TextView) rowView.findViewById(R.id.exam_score));
                    ExamViewHolder.getScore(viewHolder).setTypeface(AppUtils.typeface);

                    viewHolder.detail = (TextView) rowView.findViewById(R.id.duration);
                    viewHolder.detail.setTypeface(AppUtils.typeface);
                    ExamViewHolder.setQuestions(viewHolder, (TextView) rowView.findViewById(R.id.questions));
                    ExamViewHolder.getQuestions(viewHolder).setTypeface(AppUtils.typeface);

                    viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
                    viewHolder.dateLabel = (TextView) rowView.findViewById(R.id.date_hint);

                    if (mode == MODE_GRADEBOOK || managed) {
                        ExamViewHolder.getResult(viewHolder).setVisibility(View.INVISIBLE);
                        ExamViewHolder.getIcon(viewHolder).setVisibility(View.INVISIBLE);
                    } else {
                        ExamViewHolder.getResult(viewHolder).setVisibility(View.VISIBLE);
                        ExamViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);
                    }

                    rowView.setTag(viewHolder);
                }
            } else {
                // Reused row. Its tag already holds the holder built for this view type, and its
                // views still show the previous step's content until the branch below rewrites
                // them.
                rowView = convertView;
            }

            // The course_bk background applies only to an unchecked step, when the course has no
            // prerequisites or has met them, and when it has no deadline, is not mandatory and has
            // no pending enrollment requests. Every other row gets white, except in a managed course
            // the user is not enrolled in, which goes back to course_bk. The background is set on
            // every bind so a recycled row can't keep the previous color.
            if (!courseStep.isChecked() && (!hasPrerequisites || prerequisitesMet)
                    && !hasDeadline && !isMandatory() && !hasPendingRequests) {
                rowView.findViewById(R.id.container).setBackgroundColor(rowView.getContext().getResources().getColor(R.color.course_bk));
            } else {
                rowView.findViewById(R.id.container).setBackgroundColor(rowView.getContext().getResources().getColor(R.color.white));

                if (managed && !enrolled)
                    rowView.findViewById(R.id.container).setBackgroundColor(rowView.getContext().getResources().getColor(R.color.course_bk));
            }

            // A lecture bind ends in one of three ways: the offline branch when progressMap holds
            // the lecture id, an early return for an unfinished scorm lecture, or the default
            // progress display at the bottom.
            if (courseStep instanceof CourseDetails) {
                CourseDetails lec = (CourseDetails) items.get(position);

                if (!(rowView.getTag() instanceof LectureViewHolder)) {
                    AppUtils.log("wrong pool - lecture!!");
                }

                LectureViewHolder viewHolder = (LectureViewHolder) rowView.getTag();

                // My learning mode hides the badge section but keeps its space by using INVISIBLE.
                // Every other mode value shows it.
                if (mode == MODE_MY_LEARNING) {
                    LectureViewHolder.getBadge(viewHolder).setVisibility(View.INVISIBLE);
                } else {
                    LectureViewHolder.getBadge(viewHolder).setVisibility(View.VISIBLE);
                }

                viewHolder.duration.setText(lec.getTitle());

                // score is hidden on every bind. It reappears only in the offline branch, and only
                // for a downloaded record.
                viewHolder.score.setVisibility(View.GONE);

                // The icon and description are made visible on every bind so that the layout-type
                // and hideResults check below, which runs later, is what decides them.
                LectureViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);
                LectureViewHolder.getInfo(viewHolder).setVisibility(View.VISIBLE);
                LectureViewHolder.getInfo(viewHolder).setText(lec.getDescription());

                // Picasso fits and center-crops the image to the thumbnail view's size. The course
                // placeholder is shown while loading and also if the load fails.
                Picasso.get().load(lec.getImage()).fit().centerCrop().placeholder(R.drawable.ic_course_placeholder).error(R.drawable.ic_course_placeholder).into(LectureViewHolder.getThumbnail(viewHolder));
                LectureViewHolder.getIcon(viewHolder).setImageResource(AppUtils.getLectureIcon(lec.getType()));


                // The translated pattern gets the step's getIncrementedIndex. If translate returns
                // the pattern unchanged and the value is 3, the title reads "Lecture 3".
                LectureViewHolder.getTitle(viewHolder).setText(String.format(AppUtils.translate("Lecture %d"), lec.getIncrementedIndex()));
                viewHolder.progressText.setText(lec.getDurationText());

                // The actions area appears only when getBadgeCount is above zero. For example, 2
                // badges put "2" in the hint, and the lecture becomes the tag that onTagClick
                // reads. With zero or fewer badges the area is GONE, so it cannot be tapped.
                if (lec.getBadgeCount() > 0) {
                    LectureViewHolder.getActions(viewHolder).setVisibility(View.VISIBLE);
                    LectureViewHolder.getHint(viewHolder).setText(String.valueOf(lec.getBadgeCount()));
                    LectureViewHolder.getActions(viewHolder).setTag(lec);
                    LectureViewHolder.getActions(viewHolder).setOnClickListener(onTagClick);
                } else {
                    LectureViewHolder.getActions(viewHolder).setVisibility(View.GONE);
                }

                // Runs after the VISIBLE reset above. The three layout-type values and hideResults
                // are joined with ||, so any one of them hides both the icon and the description.
                if (AppUtils.getLayoutType(context) == 3 || AppUtils.getLayoutType(context) == 4
                        || AppUtils.getLayoutType(context) == 2 || hideResults) {
                    LectureViewHolder.getIcon(viewHolder).setVisibility(View.GONE);
                    LectureViewHolder.getInfo(viewHolder).setVisibility(View.GONE);
                }

                // The result footer shows only when the lecture has a result. An unsubmitted
                // result shows Pending with the pending drawable. A submitted result compares its
                // status to "pass" ignoring case, and any other status is shown as failed.
                if (lec.hasResult()) {
                    LectureViewHolder.getFooter(viewHolder).setVisibility(View.VISIBLE);

                    if (!lec.isSubmitted()) {
                        String note = AppUtils.translate("Pending");
                        LectureViewHolder.getNote(viewHolder).setText(note);
                        LectureViewHolder.getNote(viewHolder).setTextColor(Color.rgb(158, 11, 15));
                        LectureViewHolder.getFlag(viewHolder).setBackgroundResource(R.drawable.pending_status);
                    } else {
                        // For example, percent 80 with 8 correct out of 10 builds "80% (8/10) - ".
                        // The pass or fail text and a trailing space are appended next.
                        String note = lec.getPercent() + "% (" + lec.getCorrectCount() + "/" + lec.getTotalCount() + ") - ";

                        if (lec.getResultStatus().equalsIgnoreCase("pass")) {
                            note += lec.getPassText() + " ";
                            LectureViewHolder.getNote(viewHolder).setText(note);
                            LectureViewHolder.getNote(viewHolder).setTextColor(Color.rgb(107, 177, 48));
                            LectureViewHolder.getFlag(viewHolder).setBackgroundResource(R.drawable.complete_status);

                        } else {
                            note += lec.getFailText() + " ";
                            LectureViewHolder.getNote(viewHolder).setText(note);
                            LectureViewHolder.getNote(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.RED));
                            LectureViewHolder.getFlag(viewHolder).setBackgroundResource(R.drawable.fail_status);
                        }
                    }
                } else {
                    LectureViewHolder.getFooter(viewHolder).setVisibility(View.GONE);
                }

                // progressMap holds the offline records by their Long lecture id.
                Long lectId = lec.getLectureId();

                // The lecture has a local record in the progress map
                if (progressMap.containsKey(lectId)) {
                    LectureViewHolder.getStatus(viewHolder).setVisibility(View.GONE);
                    LectureViewHolder.getStatusIcon(viewHolder).setVisibility(View.GONE);

                    // The found value is cast to LectureItem. A value of another type throws here,
                    // and the catch at the end logs it.
                    LectureItem lectureItem = (LectureItem) progressMap.get(lectId);

                    // Only a fully downloaded record shows the offline status in the
                    // score view, with a bullet prefix. Expired is red and available uses the
                    // accent color. The score view was set to GONE earlier in this bind, so other
                    // rows keep it hidden.
                    if (lectureItem.getOfflineInfo() != null && lectureItem.getOfflineInfo().isDownloaded()) {
                        StringBuilder sb = new StringBuilder("");
                        sb.append(" \u2022 ");
                        viewHolder.score.setVisibility(View.VISIBLE);
                        if (lectureItem.isCompleted()) {
                            sb.append(AppUtils.translate("Offline Expired"));
                            viewHolder.score.setTextColor(ContextCompat.getColor(context, R.color.RED));
                        } else {
                            sb.append(AppUtils.translate("Available Offline"));
                            viewHolder.score.setTextColor(ContextCompat.getColor(context, R.color.accent_material_dark));
                        }
                        viewHolder.score.setText(sb.toString());
                    }

                    // Sync data is used when its progress is 0, or when its value cut to int is
                    // above the lecture's own progress. Example with lecture progress 45: a sync
                    // value of 60 shows "Progress: " and setProgress(600). A sync value of 0 shows
                    // "Pending progress sync" with the bar hidden. A sync value of 30 goes to the
                    // else branch, which uses 45.
                    if (lectureItem.getSyncData() != null && (lectureItem.getSyncData().getProgressValue() == 0
                            || (int) lectureItem.getSyncData().getProgressValue() > lec.getProgress())) {
                        if (lectureItem.getSyncData().getProgressValue() == 0) {
                            LectureViewHolder.getSubtitle(viewHolder).setText(AppUtils.translate("Pending progress sync"));
                            viewHolder.progressBar.setVisibility(View.INVISIBLE);
                        } else if ((int) lectureItem.getSyncData().getProgressValue() > lec.getProgress()) {
                            LectureViewHolder.getSubtitle(viewHolder).setText(AppUtils.translate("Progress: "));
                            // The (int) cast applies before the multiplication by 10, so any
                            // fraction is dropped first. A value of 60.7 becomes 60 and then 600.
                            viewHolder.progressBar.setProgress((int) lectureItem.getSyncData().getProgressValue() * 10);
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without sync data, or with a sync value not above it, progress comes
                        // from the lecture itself. For example, 45 gives setProgress(450).
                        if (lec.getProgress() == 0)
                            LectureViewHolder.getSubtitle(viewHolder).setText(AppUtils.translate("No progress"));
                        else
                            LectureViewHolder.getSubtitle(viewHolder).setText(AppUtils.translate("Progress:"));

                        viewHolder.progressBar.setProgress(lec.getProgress() * 10);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    }

                    // A scorm record overrides what the block above set. Progress 0, or progress
                    // below 100 without isFinished, shows Pending and hides the bar and subtitle.
                    // Progress exactly 100 makes both visible. Progress 80 with isFinished true
                    // changes neither.
                    if (lectureItem.getAvailability().equalsIgnoreCase("scorm")) {
                        if (lec.getProgress() == 0 || (lec.getProgress() < 100 && !lec.isFinished())) {
                            LectureViewHolder.getStatus(viewHolder).setVisibility(View.VISIBLE);
                            LectureViewHolder.getStatusIcon(viewHolder).setVisibility(View.VISIBLE);
                            LectureViewHolder.getStatus(viewHolder).setText(AppUtils.translate("Pending"));
                            viewHolder.progressBar.setVisibility(View.INVISIBLE);
                            LectureViewHolder.getSubtitle(viewHolder).setVisibility(View.INVISIBLE);
                        } else {
                            if (lec.getProgress() == 100) {
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                                LectureViewHolder.getSubtitle(viewHolder).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // For a record that is not scorm, any Pending status left on a recycled
                        // row is cleared and the subtitle is shown.
                        LectureViewHolder.getStatus(viewHolder).setVisibility(View.GONE);
                        LectureViewHolder.getStatusIcon(viewHolder).setVisibility(View.GONE);
                        LectureViewHolder.getSubtitle(viewHolder).setVisibility(View.VISIBLE);
                    }
                    // Returning here stops the scorm check and default progress display below from
                    // overwriting what the offline branch set.
                    return rowView;
                }

                // Without an offline record, the scorm test uses the lecture's own type,
                // lowercased and compared exactly. The offline path instead tests the record's
                // availability, ignoring case.
                if (lec.getType().toLowerCase().equals("scorm")) {
                    if (lec.getProgress() == 0 || (lec.getProgress() < 100 && !lec.isFinished())) {
                        LectureViewHolder.getStatus(viewHolder).setVisibility(View.VISIBLE);
                        LectureViewHolder.getStatusIcon(viewHolder).setVisibility(View.VISIBLE);

                        LectureViewHolder.getStatus(viewHolder).setText(AppUtils.translate("Pending"));
                        viewHolder.progressBar.setVisibility(View.INVISIBLE);
                        LectureViewHolder.getSubtitle(viewHolder).setVisibility(View.INVISIBLE);
                        // The early return keeps the Pending status, which the reset just below
                        // would otherwise hide.
                        return rowView;
                    }

                }

                // Default path. It clears any Pending status a recycled row may carry and shows
                // the subtitle and the bar. Progress 0 shows "No progress" with setProgress(0).
                // Progress 72 shows "Progress:" with setProgress(720).
                LectureViewHolder.getStatus(viewHolder).setVisibility(View.GONE);
                LectureViewHolder.getStatusIcon(viewHolder).setVisibility(View.GONE);

                LectureViewHolder.getSubtitle(viewHolder).setVisibility(View.VISIBLE);

                if (lec.getProgress() == 0) {
                    LectureViewHolder.getSubtitle(viewHolder).setText(AppUtils.translate("No progress"));
                } else {
                    LectureViewHolder.getSubtitle(viewHolder).setText(AppUtils.translate("Progress:"));
                }

                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(lec.getProgress() * 10);
            } else if (courseStep instanceof QuizAttempt) {
                // Exam rows show "Exam N" as the title and the exam's own title in the detail
                // view. The questions view shows "Questions", with a bullet added in gradebook
                // mode, and the score view shows the question count plus a space, so 12 gives "12
                // ".
                QuizAttempt exm = (QuizAttempt) items.get(position);

                if (!(rowView.getTag() instanceof ExamViewHolder)) {
                    AppUtils.log("wrong pool - exam!!");
                }

                ExamViewHolder viewHolder = (ExamViewHolder) rowView.getTag();

                Picasso.get().load(exm.getImage()).fit().centerCrop().placeholder(R.drawable.mastery_exam).error(R.drawable.mastery_exam).into(viewHolder.thumbnail);
                viewHolder.detail.setText(exm.getTitle());

                ExamViewHolder.getTitle(viewHolder).setText(String.format(AppUtils.translate("Exam %d"), exm.getIncrementedIndex()));

                StringBuilder sb = new StringBuilder(AppUtils.translate("Questions"));

                if (mode == MODE_GRADEBOOK)
                    sb.append(" \u2022");

                ExamViewHolder.getQuestions(viewHolder).setText(sb.toString());
                ExamViewHolder.getScore(viewHolder).setText(exm.getQuestionCount() + " ");

                // The result note compares ignoring case. "pass" shows the correct count, "fail"
                // shows the incorrect count, and any other value shows Pending. For example, a
                // pass with 9 correct gives "9 ".
                StringBuilder note = new StringBuilder("");
                if (exm.getResult().equalsIgnoreCase("pass")) {
                    note.append(exm.getCorrectCount() + " ");
                    ExamViewHolder.getResult(viewHolder).setTextColor(Color.rgb(107, 177, 48));
                    ExamViewHolder.getIcon(viewHolder).setBackgroundResource(R.drawable.complete_status);

                } else if (exm.getResult().equalsIgnoreCase("fail")) {
                    note.append(exm.getIncorrectCount() + " ");
                    ExamViewHolder.getResult(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.RED));
                    ExamViewHolder.getIcon(viewHolder).setBackgroundResource(R.drawable.fail_status);
                } else {
                    note.append(AppUtils.translate("Pending"));
                    ExamViewHolder.getResult(viewHolder).setTextColor(Color.rgb(158, 11, 15));
                    ExamViewHolder.getIcon(viewHolder).setBackgroundResource(R.drawable.pending_status);
                }

                ExamViewHolder.getResult(viewHolder).setText(note.toString());
                // Set VISIBLE, then settled by mode. Only gradebook and course view keep the
                // result and its icon. In other modes both are INVISIBLE and keep their space.
                ExamViewHolder.getResult(viewHolder).setVisibility(View.VISIBLE);

                if (mode != MODE_GRADEBOOK && mode != MODE_COURSE_VIEW) {
                    ExamViewHolder.getResult(viewHolder).setVisibility(View.INVISIBLE);
                    ExamViewHolder.getIcon(viewHolder).setVisibility(View.INVISIBLE);
                } else {
                    ExamViewHolder.getResult(viewHolder).setVisibility(View.VISIBLE);
                    ExamViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);
                }

                // Picasso keeps one request per target view, so this load replaces the one started
                // above on the same thumbnail, and its placeholder and error drawable are the ones
                // shown.
                Picasso.get().load(exm.getImage()).fit().centerCrop().placeholder(R.drawable.mastery_exam_icon).error(R.drawable.mastery_exam_icon).into(viewHolder.thumbnail);

                // The date line needs gradebook or course view, a result of pass or fail, and a
                // timestamp that is present and positive. The timestamp is multiplied by 1000
                // before formatting, so it is treated as seconds. In every other case the label is
                // INVISIBLE but keeps its space.
                if ((mode == MODE_GRADEBOOK || mode == MODE_COURSE_VIEW) && (exm.getResult().equalsIgnoreCase("pass") || exm.getResult().equalsIgnoreCase("fail")) && exm.hasTimestamp() && exm.getTimestamp() > 0) {
                    viewHolder.dateLabel.setText(String.format(AppUtils.translate("on %s"), DateRangeFormatter.formatDate(exm.getTimestamp() * 1000)));
                    viewHolder.dateLabel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dateLabel.setVisibility(View.INVISIBLE);
                }
            } else if (courseStep instanceof RequestState) {
                RequestState jobTrainingStep = (RequestState) items.get(position);

                if (!(rowView.getTag() instanceof JobTrainingViewHolder)) {
                    AppUtils.log("wrong pool - JT!!");
                }

                JobTrainingViewHolder viewHolder = (JobTrainingViewHolder) rowView.getTag();

                viewHolder.description.setText(jobTrainingStep.getTitle());

                // The image loads only when the value is not empty. With an empty value the view
                // keeps whatever it showed before.
                if (!TextUtils.isEmpty(jobTrainingStep.getImage()))
                    Picasso.get().load(jobTrainingStep.getImage()).fit().centerCrop().placeholder(R.drawable.course_job_tr).error(R.drawable.course_job_tr).into(JobTrainingViewHolder.getStatusIcon(viewHolder));

                // getTime is treated as seconds and scaled to milliseconds. The date is built as
                // the short month name in the default locale, a space, the day of the month, a
                // comma and the year, then placed in the translated pattern. Zero or less hides
                // the date.
                if (jobTrainingStep.getTime() > 0) {
                    viewHolder.date.setVisibility(View.VISIBLE);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(jobTrainingStep.getTime() * 1000);
                    viewHolder.date.setText(String.format(AppUtils.translate("Date of attendance: %s"), c.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + c.get(Calendar.DATE) + ", " + c.get(Calendar.YEAR)));
                } else {
                    viewHolder.date.setVisibility(View.INVISIBLE);
                }

                JobTrainingViewHolder.getTitle(viewHolder).setText(String.format(AppUtils.translate("On-the-Job Training %d"), jobTrainingStep.getIncrementedIndex()));

                // The status view and its image appear only in gradebook or course view, and only
                // when the step is attended. This bind never sets the status text, only its color
                // and visibility.
                if (mode == MODE_GRADEBOOK || mode == MODE_COURSE_VIEW) {
                    if (jobTrainingStep.isAttended()) {
                        viewHolder.status.setVisibility(View.VISIBLE);
                        JobTrainingViewHolder.getImage(viewHolder).setVisibility(View.VISIBLE);
                        viewHolder.status.setTextColor(Color.rgb(107, 177, 48));
                        JobTrainingViewHolder.getImage(viewHolder).setImageResource(R.drawable.complete_status);
                    } else {
                        viewHolder.status.setVisibility(View.INVISIBLE);
                        JobTrainingViewHolder.getImage(viewHolder).setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.status.setVisibility(View.INVISIBLE);
                    JobTrainingViewHolder.getImage(viewHolder).setVisibility(View.INVISIBLE);
                }
            } else if (courseStep instanceof ItemStatus) {
                // Event rows hide the subtitle, which holds the date view, on every bind. The
                // event's title goes in the time view, under "Event N".
                ItemStatus event = (ItemStatus) items.get(position);

                if (!(rowView.getTag() instanceof EventViewHolder)) {
                    AppUtils.log("wrong pool - event!!");
                }

                EventViewHolder viewHolder = (EventViewHolder) rowView.getTag();

                viewHolder.subtitle.setVisibility(View.INVISIBLE);
                EventViewHolder.getTime(viewHolder).setText(event.getTitle());

                EventViewHolder.getTitle(viewHolder).setText(String.format(AppUtils.translate("Event %d"), event.getIncrementedIndex()));

                int placeholder;

                // Event type 1 uses the calendar drawable as both placeholder and error image. Any
                // other type uses the other logo drawable.
                if (event.getEventType() == 1)
                    placeholder = R.drawable.ic_calendar;
                else
                    placeholder = R.drawable.zoom_blue_logo;

                // An empty image value sets the placeholder directly, without a Picasso request.
                if (TextUtils.isEmpty(event.getImage()))
                    viewHolder.logo.setImageResource(placeholder);
                else {
                    Picasso.get()
                            .load(event.getImage())
                            .fit()
                            .centerCrop()
                            .placeholder(placeholder)
                            .error(placeholder)
                            .into(viewHolder.logo);
                }

                // Registration and attendance appear only in gradebook or course view.
                // Registration is always shown there: "Not Registered" with the pending drawable,
                // or "Registered" with the complete drawable. Attendance is shown only when the
                // event was attended.
                if (mode == MODE_GRADEBOOK || mode == MODE_COURSE_VIEW) {
                    viewHolder.registrationStatus.setVisibility(View.VISIBLE);
                    EventViewHolder.getRegistrationIcon(viewHolder).setVisibility(View.VISIBLE);
                    if (!event.isRegistered()) {
                        viewHolder.registrationStatus.setTextColor(Color.rgb(158, 11, 15));
                        viewHolder.registrationStatus.setText(AppUtils.translate("Not Registered"));
                        EventViewHolder.getRegistrationIcon(viewHolder).setImageResource(R.drawable.pending_status);
                    } else {
                        viewHolder.registrationStatus.setTextColor(Color.rgb(107, 177, 48));
                        viewHolder.registrationStatus.setText(AppUtils.translate("Registered"));
                        EventViewHolder.getRegistrationIcon(viewHolder).setImageResource(R.drawable.complete_status);
                    }

                    if (event.isAttended()) {
                        viewHolder.attendanceStatus.setVisibility(View.VISIBLE);
                        EventViewHolder.getAttendanceIcon(viewHolder).setVisibility(View.VISIBLE);
                        viewHolder.attendanceStatus.setTextColor(Color.rgb(107, 177, 48));
                        EventViewHolder.getAttendanceIcon(viewHolder).setImageResource(R.drawable.complete_status);
                    } else {
                        viewHolder.attendanceStatus.setVisibility(View.INVISIBLE);
                        EventViewHolder.getAttendanceIcon(viewHolder).setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.registrationStatus.setVisibility(View.INVISIBLE);
                    EventViewHolder.getRegistrationIcon(viewHolder).setVisibility(View.INVISIBLE);
                    viewHolder.attendanceStatus.setVisibility(View.INVISIBLE);
                    EventViewHolder.getAttendanceIcon(viewHolder).setVisibility(View.INVISIBLE);
                }
            } else if (courseStep instanceof QuizSummary) {
                // Poll rows: the questionCount view shows getProgress plus a space, for example 5
                // gives "5 ", and resultText shows "Questions", with a bullet added in gradebook
                // mode.
                QuizSummary pollStep = (QuizSummary) items.get(position);

                // The poll branch casts the tag without first logging a wrong pool check.
                PollViewHolder viewHolder = (PollViewHolder) rowView.getTag();

                Picasso.get().load(pollStep.getImage()).fit().centerCrop().placeholder(R.drawable.survey_generic_course).error(R.drawable.survey_generic_course).into(viewHolder.thumbnail);
                viewHolder.title.setText(pollStep.getTitle());
                PollViewHolder.getLabel(viewHolder).setText(String.format(AppUtils.translate("Poll %d"), pollStep.getIncrementedIndex()));
                StringBuilder sb = new StringBuilder(AppUtils.translate("Questions"));

                if (mode == MODE_GRADEBOOK)
                    sb.append(" \u2022");

                PollViewHolder.getResultText(viewHolder).setText(sb.toString());
                PollViewHolder.getQuestionCount(viewHolder).setText(pollStep.getProgress() + " ");
                StringBuilder note = new StringBuilder("");
                // A completed poll shows "Completed", and when canViewStats is true a bullet and
                // "View Results" are added. A poll that is not completed shows Pending with the
                // pending drawable.
                if (pollStep.isCompleted()) {
                    if (pollStep.canViewStats()) {
                        note.append(AppUtils.translate("Completed"));
                        note.append(" \u2022 ");
                        note.append(AppUtils.translate("View Results"));
                    } else {
                        note.append(AppUtils.translate("Completed"));
                    }
                    viewHolder.status.setTextColor(Color.rgb(107, 177, 48));
                    PollViewHolder.getStatusIcon(viewHolder).setImageResource(R.drawable.complete_status);
                } else {
                    note.append(AppUtils.translate("Pending"));
                    viewHolder.status.setTextColor(Color.rgb(158, 11, 15));
                    PollViewHolder.getStatusIcon(viewHolder).setImageResource(R.drawable.pending_status);
                }

                // As with the other row types, the poll status group is visible only in gradebook
                // or course view. The note text is set after visibility and does not affect it.
                if (mode == MODE_GRADEBOOK || mode == MODE_COURSE_VIEW) {
                    PollViewHolder.getResultText(viewHolder).setVisibility(View.VISIBLE);
                    PollViewHolder.getQuestionCount(viewHolder).setVisibility(View.VISIBLE);
                    viewHolder.status.setVisibility(View.VISIBLE);
                    PollViewHolder.getStatusIcon(viewHolder).setVisibility(View.VISIBLE);
                } else {
                    PollViewHolder.getResultText(viewHolder).setVisibility(View.INVISIBLE);
                    PollViewHolder.getQuestionCount(viewHolder).setVisibility(View.INVISIBLE);
                    viewHolder.status.setVisibility(View.INVISIBLE);
                    PollViewHolder.getStatusIcon(viewHolder).setVisibility(View.INVISIBLE);
                }
                viewHolder.status.setText(note.toString());

            } else if (courseStep instanceof VignetteItem) {
                // Vignette rows reuse the exam layout. The questions view shows "Practice" or
                // "Final exam". The score view is cleared to an empty string, so a recycled exam
                // row does not keep its question count.
                VignetteItem vignetteStep = (VignetteItem) items.get(position);

                if (!(rowView.getTag() instanceof ExamViewHolder)) {
                    AppUtils.log("wrong pool - vignette!!");
                }

                ExamViewHolder viewHolder = (ExamViewHolder) rowView.getTag();

                Picasso.get().load(vignetteStep.getImage()).fit().centerCrop().placeholder(R.drawable.mastery_exam).error(R.drawable.mastery_exam).into(viewHolder.thumbnail);
                viewHolder.detail.setText(vignetteStep.getTitle());

                ExamViewHolder.getTitle(viewHolder).setText(String.format(AppUtils.translate("Vignette %d"), vignetteStep.getIncrementedIndex()));
                StringBuilder sb = new StringBuilder("");

                // Only the exact, case-sensitive value "practice" counts as practice. Any other
                // type, null included, shows "Final exam". The bullet needs both gradebook mode
                // and isSeeScore.
                if ("practice".equals(vignetteStep.getVignetteType())) {
                    sb.append(AppUtils.translate("Practice"));
                    if (mode == MODE_GRADEBOOK && vignetteStep.isSeeScore()) {
                        sb.append(" \u2022");
                    }
                    ExamViewHolder.getQuestions(viewHolder).setText(sb.toString());
                } else {
                    sb.append(AppUtils.translate("Final exam"));
                    if (mode == MODE_GRADEBOOK && vignetteStep.isSeeScore()) {
                        sb.append(" \u2022");
                    }
                    ExamViewHolder.getQuestions(viewHolder).setText(sb.toString());
                }

                ExamViewHolder.getScore(viewHolder).setText("");

                String resultText;
                // Matched ignoring case: "passed" and "pending" have their own cases, and every
                // other value is shown as failed. Exams handle this the other way round: an
                // unknown value there shows Pending.
                if (vignetteStep.getResult().equalsIgnoreCase("passed")) {
                    resultText = AppUtils.translate("Passed");
                    ExamViewHolder.getResult(viewHolder).setTextColor(Color.rgb(107, 177, 48));
                    ExamViewHolder.getIcon(viewHolder).setBackgroundResource(R.drawable.complete_status);

                } else if (vignetteStep.getResult().equalsIgnoreCase("pending")) {
                    resultText = AppUtils.translate("Pending");
                    ExamViewHolder.getResult(viewHolder).setTextColor(Color.rgb(158, 11, 15));
                    ExamViewHolder.getIcon(viewHolder).setBackgroundResource(R.drawable.pending_status);
                } else {

                    resultText = AppUtils.translate("Failed");
                    ExamViewHolder.getResult(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.RED));
                    ExamViewHolder.getIcon(viewHolder).setBackgroundResource(R.drawable.fail_status);
                }

                ExamViewHolder.getResult(viewHolder).setText(resultText);
                ExamViewHolder.getResult(viewHolder).setVisibility(View.VISIBLE);

                if (mode != MODE_GRADEBOOK && mode != MODE_COURSE_VIEW) {
                    ExamViewHolder.getResult(viewHolder).setVisibility(View.INVISIBLE);
                    ExamViewHolder.getIcon(viewHolder).setVisibility(View.INVISIBLE);
                } else {
                    ExamViewHolder.getResult(viewHolder).setVisibility(View.VISIBLE);
                    ExamViewHolder.getIcon(viewHolder).setVisibility(View.VISIBLE);
                }

                // This load replaces the earlier one on the same thumbnail, so the practice icon
                // is the placeholder and error drawable actually shown.
                Picasso.get().load(vignetteStep.getImage()).fit().centerCrop().placeholder(R.drawable.mastery_practice_icon).error(R.drawable.mastery_practice_icon).into(viewHolder.thumbnail);

                // The date shows only in gradebook or course view, for a result of passed or
                // failed, when isSeeScore is true and the best attempt date is positive. The date
                // is scaled from seconds by multiplying by 1000.
                if ((mode == MODE_GRADEBOOK || mode == MODE_COURSE_VIEW) && (vignetteStep.getResult().equalsIgnoreCase("passed") || vignetteStep.getResult().equalsIgnoreCase("failed")) && vignetteStep.isSeeScore() && vignetteStep.getBestAttemptDate() > 0) {
                    viewHolder.dateLabel.setText(String.format(AppUtils.translate("on %s"), DateRangeFormatter.formatDate(vignetteStep.getBestAttemptDate() * 1000)));
                    viewHolder.dateLabel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dateLabel.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return rowView;
    }

    /**
     * Changes what every row type shows. Rows already bound update only when getView runs again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Works together with prerequisitesMet in the background rule. When this is true, course_bk
     * also needs prerequisitesMet to be true.
     */
    public void setHasPrerequisites(boolean hasPrerequisites) {
        this.hasPrerequisites = hasPrerequisites;
    }

    /**
     * Stores the given list itself, not a copy. Later edits by the caller to that list change
     * getCount and the rows on the next redraw. The list must contain only CourseStep objects.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setSequentialSteps(boolean sequentialSteps) {
        this.sequentialSteps = sequentialSteps;
    }

    /**
     * A deadline forces the white background, except in a managed course the user has not enrolled
     * in, which gets course_bk.
     */
    public void setHasDeadline(boolean hasDeadline) {
        this.hasDeadline = hasDeadline;
    }

    /**
     * Takes effect on lecture rows at their next bind.
     */
    public void setHideResults(boolean hideResults) {
        this.hideResults = hideResults;
    }

    /**
     * Receives the lecture whose badge actions area was tapped. Only lecture rows with at least
     * one badge call it.
     */
    interface OnStepClickListener {
        void onStepClick(CourseDetails step);
    }

    /**
     * Holds the event_item views. Static getters and setters reach the private fields, while
     * getView assigns the protected and public fields directly.
     */
    private static class EventViewHolder {
        //ViewHolder
        protected RelativeLayout container;
        private TextView title;
        /**
         * Holds the layout's description view and shows the event title.
         */
        private TextView time;
        protected TextView subtitle;
        protected ImageView logo;
        public TextView registrationStatus;
        private ImageView registrationIcon;
        public TextView attendanceStatus;
        private ImageView attendanceIcon;

        static ImageView getAttendanceIcon(EventViewHolder eventViewHolder) {
            return eventViewHolder.attendanceIcon;
        }

        static TextView getTitle(EventViewHolder eventViewHolder) {
            return eventViewHolder.title;
        }

        static ImageView getRegistrationIcon(EventViewHolder eventViewHolder) {
            return eventViewHolder.registrationIcon;
        }

        static TextView getTime(EventViewHolder eventViewHolder) {
            return eventViewHolder.time;
        }

        static void setAttendanceIcon(EventViewHolder eventViewHolder, ImageView attendanceIcon) {
            eventViewHolder.attendanceIcon = attendanceIcon;
        }

        static void setTitle(EventViewHolder eventViewHolder, TextView title) {
            eventViewHolder.title = title;
        }

        static void setRegistrationIcon(EventViewHolder eventViewHolder, ImageView registrationIcon) {
            eventViewHolder.registrationIcon = registrationIcon;
        }

        static void setTime(EventViewHolder eventViewHolder, TextView time) {
            eventViewHolder.time = time;
        }
    }

    /**
     * Shared by exam and vignette rows. getView assigns thumbnail and dateLabel directly, and both
     * binds rewrite the score, result and icon views.
     */
    private static class ExamViewHolder {
        //ViewHolder
        protected RelativeLayout container;
        private TextView questions;
        private TextView title;
        protected TextView detail;
        private TextView score;
        /**
         * Holds the badge_note view. The two binds put different result text here: counts or
         * Pending for exams, Passed, Pending or Failed for vignettes.
         */
        private TextView result;
        private ImageView icon;
        public ImageView thumbnail;
        public TextView dateLabel;

        static TextView getResult(ExamViewHolder examViewHolder) {
            return examViewHolder.result;
        }

        static TextView getTitle(ExamViewHolder examViewHolder) {
            return examViewHolder.title;
        }

        static ImageView getIcon(ExamViewHolder examViewHolder) {
            return examViewHolder.icon;
        }

        static TextView getScore(ExamViewHolder examViewHolder) {
            return examViewHolder.score;
        }

        static TextView getQuestions(ExamViewHolder examViewHolder) {
            return examViewHolder.questions;
        }

        static void setResult(ExamViewHolder examViewHolder, TextView result) {
            examViewHolder.result = result;
        }

        static void setTitle(ExamViewHolder examViewHolder, TextView title) {
            examViewHolder.title = title;
        }

        static void setIcon(ExamViewHolder examViewHolder, ImageView icon) {
            examViewHolder.icon = icon;
        }

        static void setScore(ExamViewHolder examViewHolder, TextView score) {
            examViewHolder.score = score;
        }

        static void setQuestions(ExamViewHolder examViewHolder, TextView questions) {
            examViewHolder.questions = questions;
        }
    }

    /**
     * Holds the program_item views for job training rows. The thumbnail view sits in statusIcon
     * and the score_icon view in image.
     */
    private static class JobTrainingViewHolder {
        //ViewHolder
        protected RelativeLayout container;
        private TextView title;
        protected TextView description;
        protected TextView date;
        public TextView status;
        private ImageView image;
        private ImageView statusIcon;

        static ImageView getImage(JobTrainingViewHolder jobTrainingViewHolder) {
            return jobTrainingViewHolder.image;
        }

        static ImageView getStatusIcon(JobTrainingViewHolder jobTrainingViewHolder) {
            return jobTrainingViewHolder.statusIcon;
        }

        static TextView getTitle(JobTrainingViewHolder jobTrainingViewHolder) {
            return jobTrainingViewHolder.title;
        }

        static void setImage(JobTrainingViewHolder jobTrainingViewHolder, ImageView image) {
            jobTrainingViewHolder.image = image;
        }

        static void setStatusIcon(JobTrainingViewHolder jobTrainingViewHolder, ImageView statusIcon) {
            jobTrainingViewHolder.statusIcon = statusIcon;
        }

        static void setTitle(JobTrainingViewHolder jobTrainingViewHolder, TextView title) {
            jobTrainingViewHolder.title = title;
        }
    }

    /**
     * Holds the lecture_item views. badge, actions and footer are container layouts whose
     * visibility switches whole sections on and off. The other fields are text and image views,
     * most of them inside those sections.
     */
    private static class LectureViewHolder {
        private ImageView icon;
        private RoundedImageView12 thumbnail;
        private TextView title;
        protected TextView duration;
        protected TextView progressText;
        private TextView subtitle;
        protected TextView score;
        private RelativeLayout badge;
        private RelativeLayout actions;
        private TextView label;
        private TextView hint;
        private RelativeLayout footer;
        private TextView caption;
        private TextView note;
        private ImageView flag;
        private ImageView statusIcon;
        private TextView info;
        /**
         * Set from the lecture's or the sync record's progress multiplied by 10.
         */
        protected ProgressBar progressBar;
        protected RelativeLayout container;
        private TextView status;

        static void setLabel(LectureViewHolder lectureViewHolder, TextView label) {
            lectureViewHolder.label = label;
        }

        static void setIcon(LectureViewHolder lectureViewHolder, ImageView icon) {
            lectureViewHolder.icon = icon;
        }

        static void setInfo(LectureViewHolder lectureViewHolder, TextView info) {
            lectureViewHolder.info = info;
        }

        static ImageView getFlag(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.flag;
        }

        static TextView getNote(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.note;
        }

        static TextView getTitle(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.title;
        }

        static RelativeLayout getBadge(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.badge;
        }

        static TextView getSubtitle(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.subtitle;
        }

        static RelativeLayout getFooter(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.footer;
        }

        static TextView getStatus(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.status;
        }

        static ImageView getStatusIcon(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.statusIcon;
        }

        static RelativeLayout getActions(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.actions;
        }

        static RoundedImageView12 getThumbnail(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.thumbnail;
        }

        static TextView getHint(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.hint;
        }

        static TextView getLabel(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.label;
        }

        static ImageView getIcon(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.icon;
        }

        static TextView getInfo(LectureViewHolder lectureViewHolder) {
            return lectureViewHolder.info;
        }

        static void setCaption(LectureViewHolder lectureViewHolder, TextView caption) {
            lectureViewHolder.caption = caption;
        }

        static void setFlag(LectureViewHolder lectureViewHolder, ImageView flag) {
            lectureViewHolder.flag = flag;
        }

        static void setNote(LectureViewHolder lectureViewHolder, TextView note) {
            lectureViewHolder.note = note;
        }

        static void setTitle(LectureViewHolder lectureViewHolder, TextView title) {
            lectureViewHolder.title = title;
        }

        static void setBadge(LectureViewHolder lectureViewHolder, RelativeLayout badge) {
            lectureViewHolder.badge = badge;
        }

        static void setSubtitle(LectureViewHolder lectureViewHolder, TextView subtitle) {
            lectureViewHolder.subtitle = subtitle;
        }

        static void setFooter(LectureViewHolder lectureViewHolder, RelativeLayout footer) {
            lectureViewHolder.footer = footer;
        }

        static void setStatus(LectureViewHolder lectureViewHolder, TextView status) {
            lectureViewHolder.status = status;
        }

        static void setStatusIcon(LectureViewHolder lectureViewHolder, ImageView statusIcon) {
            lectureViewHolder.statusIcon = statusIcon;
        }

        static void setActions(LectureViewHolder lectureViewHolder, RelativeLayout actions) {
            lectureViewHolder.actions = actions;
        }

        static void setThumbnail(LectureViewHolder lectureViewHolder, RoundedImageView12 thumbnail) {
            lectureViewHolder.thumbnail = thumbnail;
        }

        static void setHint(LectureViewHolder lectureViewHolder, TextView hint) {
            lectureViewHolder.hint = hint;
        }
    }

    /**
     * Holds the poll_item views. Some field names differ from the ids they were given in getView:
     * label, title, questionCount and resultText.
     */
    private static class PollViewHolder {
        public ImageView thumbnail;
        protected RelativeLayout container;
        private TextView resultText;
        public TextView status;
        private ImageView statusIcon;
        private TextView label;
        public TextView title;
        private TextView questionCount;

        static TextView getLabel(PollViewHolder pollViewHolder) {
            return pollViewHolder.label;
        }

        static TextView getQuestionCount(PollViewHolder pollViewHolder) {
            return pollViewHolder.questionCount;
        }

        static ImageView getStatusIcon(PollViewHolder pollViewHolder) {
            return pollViewHolder.statusIcon;
        }

        static TextView getResultText(PollViewHolder pollViewHolder) {
            return pollViewHolder.resultText;
        }

        static void setLabel(PollViewHolder pollViewHolder, TextView label) {
            pollViewHolder.label = label;
        }

        static void setQuestionCount(PollViewHolder pollViewHolder, TextView questionCount) {
            pollViewHolder.questionCount = questionCount;
        }

        static void setStatusIcon(PollViewHolder pollViewHolder, ImageView statusIcon) {
            pollViewHolder.statusIcon = statusIcon;
        }

        static void setResultText(PollViewHolder pollViewHolder, TextView resultText) {
            pollViewHolder.resultText = resultText;
        }
    }
}
