/*
 * Renders the items of one curriculum section as RecyclerView rows, with a course (learning path)
 * list, a poll list and an event list supplied at construction. The two flags fixed in the
 * constructor decide which list is shown, and getItemCount and getItemViewType test them in the
 * same order, so the row count and holder type always agree with the list being read.
 * onCreateViewHolder inflates a layout per view type, and onBindViewHolder casts the holder and
 * list element to match it. Each row's click handler reads its index from the container's tag,
 * shows a dialog for disabled items and otherwise forwards the item to the SectionListener.
 */
package core.schoox.curricula;

import app.ColorIds;
import app.DrawableIds;
import app.LayoutIds;
import app.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.course.list.CourseItem;
import app.course.list.EventItem;
import app.course.list.PollItem;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxAlertDialogFragment;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import java.util.List;

/**
 * Shows exactly one of three lists at a time. Courses take priority over polls, and
 * events are the fallback. Every row in a given instance therefore has the same view type.
 */
public class CurriculumContentAdapter extends RecyclerView.Adapter {

	/**
	 * Untyped lists; onBindViewHolder casts their elements to CourseItem, EventItem and PollItem,
	 * so each list must hold only its own kind.
	 */
	private List courses;
	private List events;
	private List polls;
	/**
	 * Consulted only when showCourses is false; with both flags false the event list is shown.
	 */
	private boolean showPolls;
	private boolean showCourses;
	private SchooxActivity activity;
	/**
	 * Receives the open callbacks for enabled items; it is called without a null check.
	 */
	private SectionAdapter.SectionListener listener;
	/**
	 * Toggles the progress bar, percentage and time-spent line on course rows only.
	 */
	private boolean showProgress;

	/**
	 * The lists are stored by reference, not copied, so later changes to them are seen on the next
	 * bind.
	 */
	CurriculumContentAdapter(List courses, List events, List polls, boolean showCourses,
							 boolean showPolls, SectionAdapter.SectionListener listener, SchooxActivity activity, boolean showProgress) {
		this.courses = courses;
		this.events = events;
		this.polls = polls;
		this.showCourses = showCourses;
		this.showPolls = showPolls;
		this.activity = activity;
		this.listener = listener;
		this.showProgress = showProgress;
	}

	/**
	 * Builds a single-button alert with a translated OK and shows it through the activity's
	 * support fragment manager under the tag "dialog", so the activity must still be able to show
	 * fragments.
	 */
	private void showDialog(String message) {
		SchooxAlertDialogFragment.AlertDialogBuilder builder = new SchooxAlertDialogFragment.AlertDialogBuilder();
		builder.setMessage(message).setPositiveText(AppUtils.translate("OK")).build().show(activity.getSupportFragmentManager(), "dialog");
	}

	@Override
	public int getItemCount() {
		// The list whose size is returned must not be null; the other two are never read here.
		if (showCourses) {
			return courses.size();
		}
		if (showPolls) {
			return polls.size();
		} else {
			return events.size();
		}
	}

	// 0: courses, 1: events, 2: polls
	@Override
	public int getItemViewType(int position) {
		// The position is ignored because every row in an instance shares the type chosen by the
		// flags.
		if (showCourses) {
			return 0;
		} else if (showPolls) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Needed to resolve the percentage text colour resources below.
		Context context = holder.itemView.getContext();
		final int viewType = getItemViewType(position);
		if (viewType == 0) {
			// The cast matches the PathViewHolder that onCreateViewHolder builds for type 0.
			PathViewHolder pathHolder = (PathViewHolder) holder;
			CourseItem item = (CourseItem) courses.get(position);

			Picasso.get().load(item.getThumbnail()).placeholder(DrawableIds.placeholder_path_step).into(pathHolder.thumbnail);

			// Picks singular or plural wording: a count of 1 gives "1 Step", a count of 4 formats
			// "%d Steps" into "4 Steps".
			if(item.getStepsCount() == 1)
				pathHolder.stepsText.setText(AppUtils.translate("1 Step"));
			else
				pathHolder.stepsText.setText(String.format(AppUtils.translate("%d Steps"), item.getStepsCount()));
			pathHolder.titleText.setText(item.getTitle());
			// Visibility is set in both branches because holders are recycled. A null or empty
			// value hides the line; "0" also hides it, while "3" shows "3 Supplemental material".
			if(AppUtils.nullIfEmpty(item.getTpMaterials()) == null)
				pathHolder.supplementalText.setVisibility(View.GONE);
			else {
				pathHolder.supplementalText.setVisibility(AppUtils.nullIfEmpty(item.getTpMaterials()) == null || "0".contentEquals(item.getTpMaterials()) ? View.GONE : View.VISIBLE);
				pathHolder.supplementalText.setText(String.format(AppUtils.translate("%s Supplemental material"), item.getTpMaterials()));
			}
			pathHolder.notNeededText.setVisibility(item.getNeededForCurriculumCompletion() ? View.GONE : View.VISIBLE);
			// The action button marks a disabled row; tapping the row then shows the dialog
			// instead of opening it.
			pathHolder.buttonView.setVisibility(item.getDisabled() ? View.VISIBLE : View.GONE);

			// The click handler takes the index from this tag at click time and looks the item up
			// again in the courses list.
			pathHolder.containerLayout.setTag(position);
			pathHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int pos = (int) view.getTag();
					CourseItem item = (CourseItem) courses.get(pos);
					// A disabled course shows its own reason, or a default enrol prompt when the
					// reason is null or empty.
					if (item.getDisabled()) {
						if (AppUtils.nullIfEmpty(item.getDisabledReason()) == null) {
							showDialog(AppUtils.translate("Enroll this learning path to continue"));
						} else {
							showDialog(item.getDisabledReason());
						}
					} else {
						listener.onCourseOpened(item);
					}
				}
			});

			pathHolder.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
			pathHolder.percentText.setVisibility(showProgress ? View.VISIBLE : View.GONE);

			pathHolder.progressBar.setProgress(item.getProgress());
			pathHolder.percentText.setText(String.valueOf(item.getProgress()) + "%");
			// Zero progress is drawn in gray and anything else in the highlight colour, e.g. 0
			// gives a gray "0%" and 45 a highlighted "45%".
			pathHolder.percentText.setTextColor(context.getResources().getColor(item.getProgress() == 0 ? ColorIds.text_gray : ColorIds.progress_highlight));
			// The check, lock and time-spent views are reset first so a recycled holder never
			// keeps a previous row's state.
			pathHolder.checkIcon.setVisibility(View.GONE);
			pathHolder.lockIcon.setVisibility(View.GONE);
			pathHolder.timeSpentText.setVisibility(View.GONE);
			// The time-spent line and the lock icon appear together only when a total time exists
			// and progress is being shown.
			if (AppUtils.nullIfEmpty(item.getTotalTime()) != null && showProgress) {
				pathHolder.lockIcon.setVisibility(View.VISIBLE);
				pathHolder.timeSpentText.setVisibility(View.VISIBLE);
				pathHolder.timeSpentText.setText(String.format(AppUtils.translate("Time spent: %s"), item.getTotalTime()));
			} else {
				pathHolder.lockIcon.setVisibility(View.GONE);
				pathHolder.timeSpentText.setVisibility(View.GONE);
			}
		} else if (viewType == 2) {
			// Poll rows use the course item layout, scaling the thumbnail to fit with a centre
			// crop and the same placeholder for loading and for failure.
			PollItem item = (PollItem) polls.get(position);
			PollViewHolder pollHolder = (PollViewHolder) holder;
			Picasso.get().load(item.getThumbnail()).fit().centerCrop().placeholder(DrawableIds.placeholder_course_item).error(DrawableIds.placeholder_course_item).into(pollHolder.thumbnail);
			pollHolder.titleText.setText(item.getTitle());
			pollHolder.notNeededText.setVisibility(item.getNeededForCurriculumCompletion() ? View.GONE : View.VISIBLE);
			pollHolder.buttonView.setVisibility(item.getDisabled() ? View.VISIBLE : View.GONE);
			// The completed label is shown or hidden on every bind so recycled rows stay correct.
			pollHolder.completedText.setVisibility(item.getCompleted() ? View.VISIBLE : View.GONE);
			pollHolder.containerLayout.setTag(position);
			pollHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int pos = (int) view.getTag();
					PollItem item = (PollItem) polls.get(pos);
					if (item.getDisabled()) {
						if (AppUtils.nullIfEmpty(item.getDisabledReason()) == null) {
							// Polls and events fall back to a prerequisites message rather than
							// the enrol prompt used for courses.
							showDialog(AppUtils.translate("Complete the prerequisites to continue"));
						} else {
							showDialog(item.getDisabledReason());
						}
					} else {
						listener.onPollOpened(item);
					}
				}
			});
		} else {
			EventItem item = (EventItem) events.get(position);
			EventViewHolder eventHolder = (EventViewHolder) holder;
			eventHolder.titleText.setText(item.getTitle());

			// The slug must not be null. "ilt_event" and "vc_event" are matched ignoring case,
			// each with a bundle variant; any other slug leaves the empty string, which clears
			// text left by a recycled row.
			String typeText = "";
			if (item.getSlug().equalsIgnoreCase("ilt_event")) {
				typeText = !item.getPartOfBundle() ? AppUtils.translate("In-class event") : AppUtils.translate("In-class event bundle");
			} else if (item.getSlug().equalsIgnoreCase("vc_event")) {
				typeText = !item.getPartOfBundle() ? AppUtils.translate("Virtual event") : AppUtils.translate("Virtual event bundle");
			}

			eventHolder.typeText.setText(typeText);

			// "vc_event" gets the virtual placeholder for loading and error; every other slug,
			// including unknown ones, gets the in-class image.
			Picasso.get().load(item.getThumbnail()).placeholder(item.getSlug().equalsIgnoreCase("vc_event") ? DrawableIds.placeholder_virtual_event : DrawableIds.placeholder_in_class_event)
					.error(item.getSlug().equalsIgnoreCase("vc_event") ? DrawableIds.placeholder_virtual_event : DrawableIds.placeholder_in_class_event).into(eventHolder.thumbnail);

			eventHolder.notNeededText.setVisibility(item.getNeededForCurriculumCompletion() ? View.GONE : View.VISIBLE);
			eventHolder.buttonView.setVisibility(item.getDisabled() ? View.VISIBLE : View.GONE);
			eventHolder.completedText.setVisibility(item.getCompleted() ? View.VISIBLE : View.GONE);

			// Same tag-and-lookup pattern as courses, reading from the events list and calling
			// onEventOpened.
			eventHolder.containerLayout.setTag(position);
			eventHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int pos = (int) view.getTag();
					EventItem item = (EventItem) events.get(pos);
					if (item.getDisabled()) {
						if (AppUtils.nullIfEmpty(item.getDisabledReason()) == null) {
							showDialog(AppUtils.translate("Complete the prerequisites to continue"));
						} else {
							showDialog(item.getDisabledReason());
						}
					} else {
						listener.onEventOpened(item);
					}
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for any type other than 0, 1 or 2, which getItemViewType never returns.
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case 0:
				LayoutInflater li = LayoutInflater.from(parent.getContext());
				View view = li.inflate(LayoutIds.curriculum_path_item, null, false);
				holder = new PathViewHolder(view);
				break;
			case 1:
				LayoutInflater lie = LayoutInflater.from(parent.getContext());
				view = lie.inflate(LayoutIds.curriculum_event_item, null, false);
				holder = new EventViewHolder(view);
				break;
			case 2:
				// Reuses the li and view variables declared under case 0, since all cases share
				// the switch block's scope. As the last case it needs no break.
				li = LayoutInflater.from(parent.getContext());
				view = li.inflate(LayoutIds.curriculum_course_item, null, false);
				holder = new PollViewHolder(view);
		}
		return holder;
	}

	/**
	 * Looks up each row view once. Text that never changes per row and the initial hidden states
	 * are set here, and onBindViewHolder overrides them on every bind.
	 */
	private static class PathViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout actionContainer;
		private RelativeLayout containerLayout;
		private RoundedImageView thumbnail;
		private TextView titleText;
		private TextView supplementalText;
		private TextView stepsText;
		private ProgressBar progressBar;
		private TextView percentText;
		private View buttonView;
		private TextView notNeededText;
		private ImageView lockIcon;
		private ImageView checkIcon;
		private TextView timeSpentText;

		PathViewHolder(View view) {
			super(view);
			this.containerLayout = (RelativeLayout) view.findViewById(ViewIds.container_layout);
			this.thumbnail = (RoundedImageView) view.findViewById(ViewIds.path_thumbnail);
			this.titleText = (TextView) view.findViewById(ViewIds.path_title);
			this.notNeededText = (TextView) view.findViewById(ViewIds.not_needed_text);
			// The label is the same for every row, so it is translated once when the holder is
			// created, not on each bind.
			this.notNeededText.setText(AppUtils.translate("Not needed for completion"));
			this.buttonView = view.findViewById(ViewIds.action_button);
			this.supplementalText = (TextView) view.findViewById(ViewIds.supplemental_text);
			this.actionContainer = (RelativeLayout) view.findViewById(ViewIds.progress_container);
			this.progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
			this.percentText = (TextView) view.findViewById(ViewIds.percent_text);
			this.stepsText = (TextView) view.findViewById(ViewIds.steps_text);
			this.lockIcon = (ImageView) view.findViewById(ViewIds.lock_icon);
			// These three start hidden; the course branch of onBindViewHolder decides whether the
			// lock icon and time-spent line appear.
			this.lockIcon.setVisibility(View.GONE);
			this.checkIcon = (ImageView) view.findViewById(ViewIds.check_icon);
			this.checkIcon.setVisibility(View.GONE);
			this.timeSpentText = (TextView) view.findViewById(ViewIds.time_spent_text);
			this.timeSpentText.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the event row views. The type text and thumbnail are filled per bind from the event's
	 * slug and bundle flag.
	 */
	private static class EventViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout containerLayout;
		private RoundedImageView thumbnail;
		private TextView titleText;
		private View buttonView;
		private TextView completedText;
		private TextView notNeededText;
		private TextView typeText;

		public EventViewHolder(View view) {
			super(view);
			this.containerLayout = (RelativeLayout) view.findViewById(ViewIds.container_layout);
			this.titleText = (TextView) view.findViewById(ViewIds.event_title);
			this.typeText = (TextView) view.findViewById(ViewIds.event_type_text);
			this.notNeededText = (TextView) view.findViewById(ViewIds.not_needed_text);
			this.notNeededText.setText(AppUtils.translate("Not needed for completion"));
			this.thumbnail = (RoundedImageView) view.findViewById(ViewIds.event_thumbnail);
			this.buttonView = view.findViewById(ViewIds.action_button);
			this.completedText = (TextView) view.findViewById(ViewIds.completed_text);
			this.completedText.setText(AppUtils.translate("Completed"));
		}
	}

	/**
	 * Holds the poll row views. It reads the course_title and course_thumbnail ids because polls
	 * are inflated from the course item layout.
	 */
	private static class PollViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout containerLayout;
		private RoundedImageView thumbnail;
		private TextView titleText;
		private View buttonView;
		private TextView completedText;
		private TextView notNeededText;

		public PollViewHolder(View view) {
			super(view);
			this.containerLayout = (RelativeLayout) view.findViewById(ViewIds.container_layout);
			this.titleText = (TextView) view.findViewById(ViewIds.course_title);
			this.notNeededText = (TextView) view.findViewById(ViewIds.not_needed_text);
			this.notNeededText.setText(AppUtils.translate("Not needed for completion"));
			this.thumbnail = (RoundedImageView) view.findViewById(ViewIds.course_thumbnail);
			this.buttonView = view.findViewById(ViewIds.action_button);
			this.completedText = (TextView) view.findViewById(ViewIds.completed_text);
			this.completedText.setText(AppUtils.translate("Completed"));
		}
	}
}
