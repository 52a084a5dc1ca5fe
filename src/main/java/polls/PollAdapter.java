/*
 * Binds poll summaries to the rows of a RecyclerView whose paging comes from BaseLoadMoreAdapter.
 * onCreateItemViewHolder inflates a row whose holder caches its views and listens for clicks on
 * the whole row. onBindItemViewHolder fills the row from the QuizSummary at that position: its
 * title, question label and count, status text, status colour and status icon. It also stores the
 * position as the row's tag, which a click reads back to hand that poll to the PollSelectListener.
 */
package polls;

import app.ColorIds;
import app.DrawableIds;
import app.ViewIds;
import app.LayoutIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.BaseLoadMoreAdapter;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.AppUtils;

import java.util.List;

import app.lecture.QuizSummary;

public class PollAdapter extends BaseLoadMoreAdapter
{
    /**
     * This is the same list reference the caller passed to the constructor. PollFragment appends
     * to it and replaces entries in it, then notifies the adapter. Every read casts an entry to
     * QuizSummary, so the list must hold only QuizSummary objects.
     */
    private List polls;
    private Context context;
    private PollSelectListener listener;

    /**
     * PollFragment implements this to receive the poll under a tapped row.
     */
    interface PollSelectListener
    {
        void onPollSelected(QuizSummary poll);
    }

    private class PollViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView titleView;
        private TextView countView;
        private TextView questionsView;
        private TextView statusView;
        private ImageView iconView;

        private RoundedImageView avatarView;

        PollViewHolder(View pollView)
        {
            super(pollView);

            titleView = (TextView) pollView.findViewById(ViewIds.poll_title);
            countView = (TextView) pollView.findViewById(ViewIds.question_count);
            questionsView = (TextView) pollView.findViewById(ViewIds.questions_label);
            questionsView.setText(AppUtils.translate("Questions"));
            questionsView.append(" \u2022");
            statusView = (TextView) pollView.findViewById(ViewIds.poll_status);
            iconView = (ImageView) pollView.findViewById(ViewIds.status_icon);
            avatarView = (RoundedImageView) pollView.findViewById(ViewIds.poll_image);
            // The whole row is the click target. onClick finds the poll through the tag that
            // onBindItemViewHolder sets.
            pollView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // the item position is stored as the view's tag
            listener.onPollSelected((QuizSummary) polls.get((Integer) v.getTag()));
        }
    }

    public PollAdapter(RecyclerView list, List polls, Context context, LoadMoreListView.LoadMoreListener loadMoreListener, PollSelectListener listener)
    {
        super(list, polls, loadMoreListener);

        this.listener = listener;
        this.context = context;
        this.polls = polls;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
    {
        View pollView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_poll, parent, false);
        return new PollViewHolder(pollView);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        PollViewHolder pollHolder = (PollViewHolder) holder;

        // One placeholder drawable is used both while the image loads and when loading fails, so
        // the avatar is never left blank. fit and centerCrop scale the image to fill the avatar
        // view.
        Picasso.get().load(AppUtils.nullIfEmpty(((QuizSummary) polls.get(position)).getImage())).fit().centerCrop().placeholder(DrawableIds.poll_image_placeholder).error(DrawableIds.poll_image_placeholder).into(pollHolder.avatarView);

        // The tag is set on every bind because holders are reused. Without it, a recycled row
        // would report the poll it showed before.
        pollHolder.itemView.setTag(position);

        StringBuilder questionsText = new StringBuilder();

        // Here getProgress is the question count. A count of 2 gives "Questions • ", while 1 or 0
        // gives "Question • ".
        if (((QuizSummary) polls.get(position)).getProgress() > 1)
            questionsText.append(AppUtils.translate("Questions"));
        else
            questionsText.append(AppUtils.translate("Question"));

        questionsText.append(" \u2022 ");

        pollHolder.questionsView.setText(questionsText.toString());

        pollHolder.titleView.setText(((QuizSummary) polls.get(position)).getTitle());
        pollHolder.countView.setText(String.valueOf(((QuizSummary) polls.get(position)).getProgress()));
        // isUnlocked picks the status. True gives the translated "Completed" with the completed
        // colour and icon. False gives "Pending" with the pending ones.
        pollHolder.statusView.setText(((QuizSummary) polls.get(position)).isUnlocked() ? AppUtils.translate("Completed") : AppUtils.translate("Pending"));
        pollHolder.statusView.setTextColor(context.getResources().getColor(((QuizSummary) polls.get(position)).isUnlocked() ? ColorIds.status_completed : ColorIds.status_pending));

        // Only completed polls whose stats may be viewed get the suffix, for example "Completed •
        // View Results". The text is rebuilt from the value set just above, so it does not grow
        // across rebinds.
        if (((QuizSummary) polls.get(position)).isUnlocked() && ((QuizSummary) polls.get(position)).canViewStats())
        {
            StringBuilder statusText = new StringBuilder(pollHolder.statusView.getText()).append(" \u2022 ");
            statusText.append(AppUtils.translate("View Results"));
            pollHolder.statusView.setText(statusText.toString());

        }

        pollHolder.iconView.setImageResource(((QuizSummary) polls.get(position)).isUnlocked() ? DrawableIds.ic_poll_completed : DrawableIds.ic_poll_pending);
    }
}
