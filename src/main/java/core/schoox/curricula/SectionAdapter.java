/*
 * Shows curriculum sections as collapsible rows, each with a header and a nested RecyclerView of
 * that section's content. The header style depends on flags: enabled sections are course sections
 * with optional progress, otherwise editable ones become "Polls" and the rest "Events". The
 * expanded state lives in each item's published flag, which is read on bind and written when the
 * header is tapped, so it survives view recycling. The same SectionListener is handed to every
 * child CurriculumContentAdapter and is also told when a section opens. An optional footer takes
 * the last position.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.list.CourseItem;
import app.course.list.CurriculumDetails;
import app.course.list.EventItem;
import app.course.list.PollItem;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter {

    private SchooxActivity activity;
    private SectionListener listener;
    /**
     * Null until setItems is called; getItemCount then returns 0, so nothing is bound. Elements
     * are cast to CurriculumDetails at bind time.
     */
    private ArrayList items;
    /**
     * Fixed at construction. It controls the progress bar and percent of enabled sections and is
     * also passed to every child adapter.
     */
    private boolean showProgress;
    private boolean footerVisible;

    public SectionAdapter(SchooxActivity activity, SectionListener listener, boolean showProgress) {

        this.activity = activity;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    public int getItemViewType(int position) {

        // When shown, the footer takes the last position
        if (footerVisible && position == getItemCount() - 1) {

            // Matches the footer branch chosen in onCreateViewHolder.
            return 1;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent drops the layout root's params.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(viewType==0?LayoutIds.LAYOUT_SECTION:LayoutIds.LAYOUT_FOOTER, null);
        return viewType==0?new SectionViewHolder(viewItem):new SectionFooterViewHolder(viewItem);
    }

    @Override
    public int getItemCount() {

        // For example, 3 sections with the footer shown gives 4, with the footer at position 3.
        return items != null ? items.size() + (footerVisible ? 1 : 0) : 0;
    }

    public List getItems() {

        return items;
    }

    public void setItems(List items) {

        // Any List that is not an ArrayList fails this cast with ClassCastException.
        this.items = (ArrayList) items;
        notifyDataSetChanged();
    }

    public void setFooterVisible(boolean footerVisible) {

        // Only the flag is stored; the count changes on the next refresh, such as the one in
        // setItems.
        this.footerVisible = footerVisible;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SectionViewHolder) {

            final Context context = holder.itemView.getContext();
            final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            final CurriculumDetails details = (CurriculumDetails) items.get(position);

            sectionHolder.titleView.setTypeface(AppUtils.typeface);
            sectionHolder.percentView.setTypeface(AppUtils.typeface);
            // The published flag doubles as the expanded flag: expanded sections show their child
            // list and have the arrow flipped 180 degrees about the X axis.
            sectionHolder.childList.setVisibility(details.isPublished() ? View.VISIBLE : View.GONE);
            sectionHolder.arrowView.setRotationX(details.isPublished() ? 180 : 0);

            // Enabled marks a course section; otherwise editable picks the polls header and
            // anything else is the events header.
            if (details.isEnabled()) {

                // The section titled "Default Section", in any letter case, is shown as the
                // translated "Courses" with the course icon.
                if (details.getTitle().equalsIgnoreCase("Default Section")) {

                    sectionHolder.titleView.setText(AppUtils.translate("Courses"));
                    sectionHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.COURSE_ICON));
                }

                else {

                    sectionHolder.titleView.setText(details.getTitle());
                    sectionHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.SECTION_ICON));
                }

                sectionHolder.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                sectionHolder.percentView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                // A rating of 0 uses the muted text color, and anything above 0 uses the progress
                // color.
                sectionHolder.percentView.setTextColor(details.getRating() > 0 ? ContextCompat.getColor(context, ColorIds.PROGRESS_TEXT) : ContextCompat.getColor(context, ColorIds.TEXT_MUTED));
            }

            else if (details.isEditable()){

                sectionHolder.titleView.setText(AppUtils.translate("Polls"));
                sectionHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.POLL_ICON));
                sectionHolder.progressBar.setVisibility(View.GONE);
                sectionHolder.percentView.setVisibility(View.GONE);
            }

            else {

                sectionHolder.titleView.setText(AppUtils.translate("Events"));
                sectionHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.EVENT_ICON));
                sectionHolder.progressBar.setVisibility(View.GONE);
                sectionHolder.percentView.setVisibility(View.GONE);
            }

            // Set in every branch, even where it stays hidden. The rating is truncated, so 66.7
            // shows "66 %" and progress 66.
            final String text = (int)details.getRating() + " %";
            sectionHolder.percentView.setText(text);
            sectionHolder.progressBar.setProgress((int)details.getRating());
            // A new layout manager and child adapter are built on every bind, so a recycled row
            // always lists the current section's steps, prerequisites and materials.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            sectionHolder.childList.setLayoutManager(layoutManager);
            final CurriculumContentAdapter adapter = new CurriculumContentAdapter(details.getSteps(), details.getPrerequisites(), details.getMaterials(), details.isEnabled(), details.isEditable(), listener, activity, showProgress);
            sectionHolder.childList.setAdapter(adapter);
            // The position is refreshed on each bind and read back at tap time to find the item
            // whose flag is updated.
            sectionHolder.headerLayout.setTag(position);
            // Toggles the child list and stores the expanded state on the item
            sectionHolder.headerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    final int pos = (int) view.getTag();

                    // The listener is told only when a collapsed section opens, and before the
                    // visibility flips; collapsing does not notify.
                    if (listener != null && sectionHolder.childList.getVisibility() == View.GONE) {

                        listener.onSectionExpanded(pos);
                    }

                    sectionHolder.childList.setVisibility(sectionHolder.childList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    ((CurriculumDetails) items.get(pos)).setPublished(sectionHolder.childList.getVisibility() == View.VISIBLE);
                    // The arrow follows the new visibility, matching what the bind step draws from
                    // the stored flag.
                    if (sectionHolder.childList.getVisibility() == View.VISIBLE) {

                        sectionHolder.arrowView.setRotationX(180);
                    }

                    else {

                        sectionHolder.arrowView.setRotationX(0);
                    }
                }
            });

        }
    }

    /**
     * Holds the header views and the nested child list that the bind step fills.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        private View itemRoot;
        private RelativeLayout headerLayout;
        private ImageView iconView;
        private ProgressBar progressBar;
        private TextView titleView;
        private TextView percentView;
        private FrameLayout childContainer;
        private ImageView arrowView;
        private RecyclerView childList;

        public SectionViewHolder(View view) {
            super(view);

            this.itemRoot = view;
            headerLayout = (RelativeLayout) view.findViewById(ViewIds.SECTION_HEADER);
            iconView = (ImageView) view.findViewById(ViewIds.SECTION_ICON_VIEW);
            progressBar = (ProgressBar) view.findViewById(ViewIds.SECTION_PROGRESS);
            titleView = (TextView) view.findViewById(ViewIds.SECTION_TITLE);
            percentView = (TextView) view.findViewById(ViewIds.SECTION_PERCENT);
            childContainer = (FrameLayout) view.findViewById(ViewIds.SECTION_CHILD_CONTAINER);
            arrowView = (ImageView) view.findViewById(ViewIds.SECTION_ARROW);

            childList = (RecyclerView) view.findViewById(ViewIds.SECTION_CHILD_LIST);
        }

    }

    /**
     * The expand callback comes from this adapter, and the three open callbacks are handed to each
     * CurriculumContentAdapter.
     */
    public interface SectionListener {

        void onSectionExpanded(int position);
        void onCourseOpened(CourseItem course);
        void onEventOpened(EventItem event);
        void onPollOpened(PollItem poll);
    }

    /**
     * The footer layout is static, so its holder keeps no views.
     */
    public class SectionFooterViewHolder extends RecyclerView.ViewHolder {

        public SectionFooterViewHolder(View view) {
            super(view);

        }

    }
}
