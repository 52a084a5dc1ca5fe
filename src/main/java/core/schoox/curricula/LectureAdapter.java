/*
 * Shows lectures in a RecyclerView, with an optional single footer row after them. View type 0 is
 * a lecture row and view type 1 is the footer. onBindViewHolder fills each lecture row from a
 * LectureItem: it sets the thumbnail, a title, a subtitle chosen by priority, an optional detail
 * line and a download button. Taps on a row or on its download button go to the LectureListener
 * given to the constructor. setLectures and setFooterVisible replace state and refresh every row,
 * while the loading flag is only stored for callers.
 */
package core.schoox.curricula;

import app.DrawableIds;
import app.LayoutIds;
import app.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;

import java.util.ArrayList;

import lectures.LectureItem;

public class LectureAdapter extends RecyclerView.Adapter {

    /**
     * Called from both click handlers without a null check, so it must be set whenever rows can be
     * tapped.
     */
    private LectureListener listener;
    /**
     * Raw list whose elements are cast to LectureItem at bind time. setLectures stores the
     * caller's list reference in place of this empty one.
     */
    private ArrayList lectures = new ArrayList<>();
    private boolean footerVisible = false;
    /**
     * Not read by counting or binding; callers set and query it through setLoading and isLoading.
     */
    private boolean loading;

    public LectureAdapter(LectureListener listener) {

        this.listener = listener;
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

        // Inflating with a null parent drops the layout root's params, which is why
        // onBindViewHolder sets match-parent width on each lecture row.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(viewType==0?LayoutIds.LAYOUT_LECTURE:LayoutIds.LAYOUT_FOOTER, null);
        return viewType==0?new LectureViewHolder(viewItem):new LectureFooterViewHolder(viewItem);
    }

    @Override
    public int getItemCount() {

        // For example, 10 lectures with the footer shown gives 11: positions 0 to 9 are lectures
        // and position 10 is the footer.
        return lectures.size() + (footerVisible ? 1 : 0);
    }

    public boolean hasFooter() {

        return footerVisible;
    }

    public void setLectures(ArrayList lectures) {

        this.lectures = lectures;
        notifyDataSetChanged();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setFooterVisible(boolean footerVisible) {

        this.footerVisible = footerVisible;
        // Showing or hiding the footer changes the count by one, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer holders fail this check and get no binding.
        if (holder instanceof LectureViewHolder) {

            final LectureViewHolder lectureHolder = (LectureViewHolder) holder;
            final Context context = holder.itemView.getContext();
            // The position indexes lectures directly, because the footer can only occupy the last
            // position and never reaches this branch.
            final LectureItem lecture = (LectureItem) lectures.get(position);
            lectureHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // When there is no usable URL, the else branch sets the default image explicitly so a
            // recycled row does not keep the previous lecture's picture; Picasso also shows that
            // image as a placeholder while loading.
            if (lecture.getImageUrl() != null && AppUtils.nullIfEmpty(lecture.getImageUrl())!= null) {

                Picasso.get().load(lecture.getImageUrl()).placeholder(DrawableIds.DEFAULT_LECTURE_IMAGE).into(lectureHolder.thumbnail);
            }

            else {

                lectureHolder.thumbnail.setImageDrawable(ContextCompat.getDrawable(context, DrawableIds.DEFAULT_LECTURE_IMAGE));
            }

            lectureHolder.titleView.setText(lecture.getTitle());

            // The subtitle prefers the lecture name, then the course name, and is otherwise
            // cleared so stale text from a recycled row is not shown.
            if (AppUtils.nullIfEmpty(lecture.getLectureName()) != null) {

                // The template is translated before %s is filled, so a lecture named Intro shows
                // the translated form of "Lecture: Intro".
                lectureHolder.subtitleView.setText(String.format(AppUtils.translate("Lecture: %s"), lecture.getLectureName()));
            }

            else if (AppUtils.nullIfEmpty(lecture.getCourseName()) != null) {

                lectureHolder.subtitleView.setText(String.format(AppUtils.translate("Course: %s"), lecture.getCourseName()));
            }

            else {

                lectureHolder.subtitleView.setText("");
            }

            // Without a subtitle the detail line is GONE, so it takes no space in the row.
            if (AppUtils.nullIfEmpty(lecture.getSubtitle())!= null) {

                lectureHolder.detailView.setVisibility(View.VISIBLE);
                lectureHolder.detailView.setText(lecture.getSubtitle());
            }

            else {

                lectureHolder.detailView.setVisibility(View.GONE);
                lectureHolder.detailView.setText("");
            }

            // The button shows for any non-empty value except "false" in any letter case, so
            // "true" shows it and "FALSE" hides it.
            lectureHolder.downloadButton.setVisibility(AppUtils.nullIfEmpty(lecture.getDownloadable()) != null && !lecture.getDownloadable().equalsIgnoreCase("false") ? View.VISIBLE : View.GONE);
            // The click handler reads the lecture from the tag at tap time, so a recycled view
            // reports the item it is currently bound to.
            lectureHolder.downloadButton.setTag(lecture);
            lectureHolder.downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    LectureItem item = (LectureItem) view.getTag();

                    listener.onDownloadClicked(item);
                }
            });

            // The same tag approach is used for whole-row taps.
            lectureHolder.itemView.setTag(lecture);
            lectureHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    LectureItem item = (LectureItem) view.getTag();

                    listener.onLectureClicked(item);
                }
            });
        }
    }

    /**
     * Child views are looked up once per holder, and the download label, identical for every row,
     * is translated here rather than at each bind.
     */
    public class LectureViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView thumbnail;
        private TextView titleView;
        private TextView subtitleView;
        private TextView detailView;
        private LinearLayout downloadButton;
        private TextView downloadLabel;

        public LectureViewHolder(View view) {
            super(view);

            this.thumbnail = (RoundedImageView) view.findViewById(ViewIds.LECTURE_THUMBNAIL);
            this.titleView = (TextView) view.findViewById(ViewIds.LECTURE_TITLE);
            this.subtitleView = (TextView) view.findViewById(ViewIds.LECTURE_SUBTITLE);
            this.detailView = (TextView) view.findViewById(ViewIds.LECTURE_DETAIL);
            this.downloadButton = (LinearLayout) view.findViewById(ViewIds.LECTURE_DOWNLOAD_BUTTON);
            this.downloadLabel = (TextView) view.findViewById(ViewIds.LECTURE_DOWNLOAD_LABEL);
            downloadLabel.setText(AppUtils.translate("Download"));
        }

    }

    /**
     * The footer layout is static, so its holder keeps no views.
     */
    public class LectureFooterViewHolder extends RecyclerView.ViewHolder {

        public LectureFooterViewHolder(View view) {
            super(view);

        }

    }

    /**
     * Receives the LectureItem of the tapped row or of the tapped download button.
     */
    public interface LectureListener {

        void onLectureClicked(LectureItem lecture);
        void onDownloadClicked(LectureItem lecture);
    }
}
