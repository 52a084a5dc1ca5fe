/*
 * Binds a paged list of curriculum entries, relying on BaseLoadMoreAdapter for loading more rows.
 * Each entry is classed as an event, a course or a learning path from its icon or type string.
 * That class picks the label, the tinted circular icon from the parallel ICON_IDS and CARD_COLORS
 * arrays, the image placeholder and whether the action button and progress container show. Row
 * taps go through one shared click listener that reads the position from the row's tag and reports
 * the item to ItemSelectionListener. setItems and updateProgress change the list this class reads
 * from after construction.
 */
package core.schoox.curricula;

import app.ColorIds;
import app.DrawableIds;
import app.LayoutIds;
import app.ViewIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.course.list.CurriculumItem;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseLoadMoreAdapter;
import core.schoox.utils.CircleImageView;
import core.schoox.utils.DateRangeFormatter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Only onBindItemViewHolder and onCreateItemViewHolder are implemented here; the rest of the
 * adapter behaviour comes from BaseLoadMoreAdapter.
 */
public class CurriculumListAdapter extends BaseLoadMoreAdapter {

	// Indexed by item kind: 0 course, 1 learning path, 2 in-class event, 3 virtual event
	private static final int[] ICON_IDS = { DrawableIds.ic_course_type, DrawableIds.ic_learning_path_type, DrawableIds.ic_event_in_class_type, DrawableIds.ic_event_virtual_type,
			DrawableIds.ic_extra_type };
	/**
	 * Hex colours parsed with Color.parseColor on each bind, indexed the same way as ICON_IDS: 0
	 * course, 1 learning path, 2 in-class event, 3 virtual event.
	 */
	private static final String[] CARD_COLORS = { "#169be7", "#014876", "#637c8c", "#adc279", "#30a5b3" };

	private Context context;
	/**
	 * Cast from the List the caller passes, so the constructor and setItems throw
	 * ClassCastException for any List that is not an ArrayList.
	 */
	private ArrayList items;
	private ItemSelectionListener listener;
	/**
	 * One instance serves every row; the row's position comes from its tag. A tap does nothing
	 * when no listener was given.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listener != null) {
				int pos = (int) view.getTag();
				listener.onItemSelected((CurriculumItem) items.get(pos));
			}
		}
	};
	private boolean showProgress;
	private boolean readOnly;

	/**
	 * The list is passed to the superclass and also kept here as items, which is the list read
	 * when binding.
	 */
	public CurriculumListAdapter(RecyclerView recyclerView, List items, LoadMoreListView.LoadMoreListener loadMoreListener, ItemSelectionListener listener, boolean showProgress, boolean readOnly) {
		super(recyclerView, items, loadMoreListener);
		this.context = recyclerView.getContext();
		this.items = (ArrayList) items;
		this.listener = listener;
		this.showProgress = showProgress;
		this.readOnly = readOnly;
	}

	/**
	 * Only event rows call this; the text comes entirely from DateRangeFormatter, using the start
	 * and end times plus the mandatory and locked flags.
	 */
	private void bindDateText(EntryViewHolder holder, CurriculumItem item) {
		boolean mandatory = item.isMandatory();
		boolean locked = item.isLocked();
		String dateRange = DateRangeFormatter.format(item.getStartTime(), item.getEndTime(), mandatory, locked);
		holder.dateText.setText(dateRange);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		Context context = viewHolder.itemView.getContext();

		EntryViewHolder holder = (EntryViewHolder) viewHolder;
		// Tag and listener are set on every bind because an event row whose url is "#" removes the
		// listener, and a recycled holder would otherwise stay unclickable.
		holder.rootView.setTag(position);
		holder.rootView.setOnClickListener(itemClickListener);

		CurriculumItem item = (CurriculumItem) items.get(position);
		int placeholder = DrawableIds.placeholder_course;
		holder.titleText.setTypeface(AppUtils.typeface, Typeface.BOLD);
		holder.dateText.setTypeface(AppUtils.typeface);
		holder.titleText.setText(item.getName());
		// Icon is tested before type and either may be null. Event is checked before Course,
		// ignoring case, and anything else is treated as a learning path. For example, a null icon
		// with type "course" reaches the course branch.
		if ((item.getIcon() != null && item.getIcon().equalsIgnoreCase("Event")) || (item.getType() != null && item.getType().equalsIgnoreCase("Event"))) {
			holder.statusContainer.setVisibility(View.GONE);
			holder.eventContainer.setVisibility(View.VISIBLE);
			// The subtitle must not be null and is matched exactly. Only "iltEvents" counts as
			// in-class; any other subtitle is shown as a virtual event.
			if (item.getSubtitle().equals("iltEvents")) {
				holder.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_label_in_class_event, 0, 0, 0);
				// isHidden chooses the bundle caption, e.g. true gives "In-class event Bundle".
				String iltCaption = item.isHidden() ? AppUtils.translate("In-class event Bundle") : AppUtils.translate("In-class event");
				holder.typeLabel.setText(iltCaption);
				holder.iconImage.setBackground(AppUtils.tintDrawable(context, DrawableIds.circle_background, Color.parseColor(CARD_COLORS[2])));
				holder.iconImage.setImageDrawable(AppUtils.tintDrawable(context, ICON_IDS[2], ContextCompat.getColor(context, ColorIds.icon_tint)));
			} else {
				holder.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_label_virtual_event, 0, 0, 0);
				String vcCaption = item.isHidden() ? AppUtils.translate("Virtual event Bundle") : AppUtils.translate("Virtual event");
				holder.typeLabel.setText(vcCaption);
				holder.iconImage.setBackground(AppUtils.tintDrawable(context, DrawableIds.circle_background, Color.parseColor(CARD_COLORS[3])));
				holder.iconImage.setImageDrawable(AppUtils.tintDrawable(context, ICON_IDS[3], ContextCompat.getColor(context, ColorIds.icon_tint)));
			}
			// An event whose url is "#" shows the action button and loses its click listener; any
			// other url hides the button and keeps the row clickable.
			if (item.getUrl().equals("#")) {
				holder.actionView.setVisibility(View.VISIBLE);
				holder.rootView.setOnClickListener(null);
			} else {
				holder.actionView.setVisibility(View.GONE);
			}
			holder.typeLabel.setTextColor(ContextCompat.getColor(context, ColorIds.event_label_text));
			placeholder = DrawableIds.placeholder_course;
			bindDateText(holder, item);
		} else if ((item.getIcon() != null && item.getIcon().equalsIgnoreCase("Course")) || (item.getType() != null && item.getType().equalsIgnoreCase("Course"))) {
			// Course and learning-path rows show the progress container only for enrolled items;
			// event rows always hide it.
			holder.statusContainer.setVisibility(item.isEnrolled() ? View.VISIBLE : View.GONE);
			holder.eventContainer.setVisibility(View.GONE);
			placeholder = DrawableIds.placeholder_course;
			holder.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_label_course, 0, 0, 0);
			holder.typeLabel.setText(AppUtils.translate("Course"));
			// In read-only mode the action button is hidden outright; otherwise it shows only for
			// a "#" url, matched ignoring case. Course rows keep their click listener either way.
			holder.actionView.setVisibility(readOnly ? View.GONE : item.getUrl().equalsIgnoreCase("#") ? View.VISIBLE : View.GONE);
			holder.typeLabel.setTextColor(ContextCompat.getColor(context, ColorIds.text_gray));
			holder.iconImage.setBackground(AppUtils.tintDrawable(context, DrawableIds.circle_background, Color.parseColor(CARD_COLORS[0])));
			holder.iconImage.setImageDrawable(AppUtils.tintDrawable(context, ICON_IDS[0], ContextCompat.getColor(context, ColorIds.icon_tint)));
		} else {
			holder.statusContainer.setVisibility(item.isEnrolled() ? View.VISIBLE : View.GONE);
			holder.eventContainer.setVisibility(View.GONE);
			// The learning-path placeholder is the one exception to the course placeholder set
			// above.
			placeholder = DrawableIds.placeholder_learning_path;
			holder.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(DrawableIds.ic_label_learning_path, 0, 0, 0);
			holder.typeLabel.setText(AppUtils.translate("Learning path"));
			holder.actionView.setVisibility(View.GONE);
			holder.typeLabel.setTextColor(ContextCompat.getColor(context, ColorIds.text_gray));
			holder.iconImage.setBackground(AppUtils.tintDrawable(context, DrawableIds.circle_background, Color.parseColor(CARD_COLORS[1])));
			holder.iconImage.setImageDrawable(AppUtils.tintDrawable(context, ICON_IDS[1], ContextCompat.getColor(context, ColorIds.icon_tint)));
		}
		// Any positive progress is highlighted; zero or below is drawn in gray, e.g. 0 gives a
		// gray "0%".
		if (item.getProgress() > 0) {
			holder.percentText.setTextColor(ContextCompat.getColor(context, ColorIds.progress_highlight));
		} else {
			holder.percentText.setTextColor(ContextCompat.getColor(context, ColorIds.text_gray));
		}
		holder.progressBar.setProgress(item.getProgress());
		holder.percentText.setText(String.valueOf(item.getProgress()) + "%");
		// The image placeholder depends on the branch taken above.
		Picasso.get().load(item.getImage()).placeholder(placeholder).into(holder.logoImage);
	}

	@Override
	public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent with attachToRoot false, so RecyclerView attaches the row
		// itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.curriculum_list_item, parent, false);
		return new EntryViewHolder(view);
	}

	/**
	 * Replaces only this class's reference and makes no notify call.
	 */
	public void setItems(List items) {
		this.items = (ArrayList) items;
	}

	/**
	 * pos must be a valid index into items. The item is changed in place and the whole list is
	 * redrawn through notifyDataSetChanged.
	 */
	public void updateProgress(int pos, int newProgress) {
		CurriculumItem item = (CurriculumItem) items.get(pos);
		item.setProgress(newProgress);
		notifyDataSetChanged();
	}

	/**
	 * One holder type serves events, courses and learning paths; onBindItemViewHolder switches the
	 * containers and labels for each kind.
	 */
	public class EntryViewHolder extends RecyclerView.ViewHolder {

		private View rootView;
		private RoundedImageView logoImage;
		private ImageView typeIcon;
		private TextView titleText;
		private TextView dateText;
		private View statusFlag;
		private View extraView;

		private RelativeLayout eventContainer;
		private TextView typeLabel;
		private CircleImageView iconImage;

		private View actionView;

		private RelativeLayout statusContainer;
		private ProgressBar progressBar;
		private TextView percentText;

		public EntryViewHolder(View view) {
			super(view);
			rootView = view;
			logoImage = (RoundedImageView) view.findViewById(ViewIds.logo_image);
			typeIcon = (ImageView) view.findViewById(ViewIds.type_icon);
			dateText = (TextView) view.findViewById(ViewIds.date_text);
			titleText = (TextView) view.findViewById(ViewIds.title_text);
			statusFlag = view.findViewById(ViewIds.status_flag);
			extraView = view.findViewById(ViewIds.extra_view);
			actionView = view.findViewById(ViewIds.action_button);
			typeLabel = (TextView) view.findViewById(ViewIds.type_label);
			eventContainer = (RelativeLayout) view.findViewById(ViewIds.event_container);
			iconImage = (CircleImageView) view.findViewById(ViewIds.icon_image);
			statusContainer = (RelativeLayout) view.findViewById(ViewIds.progress_container);
			progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
			percentText = (TextView) view.findViewById(ViewIds.percent_text);
		}
	}

	/**
	 * Implemented by the screen that owns the list to react when a row is tapped.
	 */
	protected interface ItemSelectionListener {
		void onItemSelected(CurriculumItem item);
	}
}
