/*
 * A RecyclerView adapter over a topic list it keeps by reference, not as a copy, so rows show
 * whatever the caller puts in that list before notifying. Each bind fills the text, sets the
 * highlight for newItemPosition and shows the moderation or delete buttons. Every click reports
 * the row's current adapter position to the listener, not a Topic. loading and newItemPosition are
 * plain flags the caller sets; the adapter reads only newItemPosition, during bind.
 */
package dh;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.LayoutIds;
import app.ViewIds;
import core.schoox.utils.AppUtils;

/**
 * The board's rows: title, text, author and comment count. A tap opens the comments; pending
 * topics get approve/reject (moderation), topics the user may delete get delete.
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.Holder> {

  public interface TopicActionListener {
    void onShowComments(int position);

    void onApproveTopic(int position);

    void onDeleteApprovalTopic(int position);

    void onDeleteTopic(int position);
  }

  private final Context context;
  private final ArrayList<Topic> topics;
  private final TopicActionListener listener;
  private final boolean lectureTopics;
  private final boolean moderation;
  private boolean loading;
  /**
   * -1 means no row is highlighted.
   */
  private int newItemPosition = -1;

  /** lectureTopics: mark topics of a lecture as such; moderation: offer approve/reject on pending topics. */
  public TopicAdapter(Context context, ArrayList<Topic> topics, TopicActionListener listener, boolean lectureTopics, boolean moderation) {
    this.context = context;
    this.topics = topics;
    this.listener = listener;
    this.lectureTopics = lectureTopics;
    this.moderation = moderation;
  }

  static class Holder extends RecyclerView.ViewHolder {
    final TextView title;
    final TextView info;
    final TextView details;
    final Button approve;
    final Button reject;
    final Button delete;

    Holder(View v) {
      super(v);
      title = v.findViewById(ViewIds.topic_title);
      info = v.findViewById(ViewIds.topic_info);
      details = v.findViewById(ViewIds.topic_details);
      approve = v.findViewById(ViewIds.topic_approve);
      reject = v.findViewById(ViewIds.topic_reject);
      delete = v.findViewById(ViewIds.topic_delete);
    }
  }

  @Override
  public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new Holder(LayoutInflater.from(context).inflate(LayoutIds.topic_row, parent, false));
  }

  @Override
  public void onBindViewHolder(final Holder holder, int position) {
    Topic topic = topics.get(position);
    AppUtils.setText(holder.title, topic.title);
    AppUtils.setText(holder.info, topic.info);
    String details = topic.author + " · " + topic.comments + " " + AppUtils.translate("comments");
    // The lecture prefix is added only when the adapter was made for lecture topics. For example,
    // a lecture topic by author X with 3 comments reads "Lecture · X · 3 comments".
    if (lectureTopics && topic.lectureId > 0) details = AppUtils.translate("Lecture") + " · " + details;
    AppUtils.setText(holder.details, details);
    // The background is set on every bind, with transparent for all other rows, because recycled
    // views would otherwise keep an old highlight.
    holder.itemView.setBackgroundColor(position == newItemPosition ? Color.parseColor("#FFF9C4") : Color.TRANSPARENT);
    // Pending topics show approve and reject only in moderation mode, and never show delete. A
    // published topic shows delete when canDelete is set.
    boolean moderate = moderation && topic.pending;
    holder.approve.setVisibility(moderate ? View.VISIBLE : View.GONE);
    holder.reject.setVisibility(moderate ? View.VISIBLE : View.GONE);
    holder.delete.setVisibility(!topic.pending && topic.canDelete ? View.VISIBLE : View.GONE);
    holder.approve.setText(AppUtils.translate("Approve"));
    holder.reject.setText(AppUtils.translate("Reject"));
    holder.delete.setText(AppUtils.translate("Delete"));
    // Listeners read getAdapterPosition at click time, not the bound position, so they stay right
    // after inserts or removals. The position can be NO_POSITION (-1) while the row is being
    // removed.
    holder.itemView.setOnClickListener(v -> listener.onShowComments(holder.getAdapterPosition()));
    holder.approve.setOnClickListener(v -> listener.onApproveTopic(holder.getAdapterPosition()));
    holder.reject.setOnClickListener(v -> listener.onDeleteApprovalTopic(holder.getAdapterPosition()));
    holder.delete.setOnClickListener(v -> listener.onDeleteTopic(holder.getAdapterPosition()));
  }

  @Override
  public int getItemCount() {
    return topics.size();
  }

  /** Whether a next page is being loaded. */
  public boolean isLoading() {
    return loading;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  /** Highlights the row at position (a topic just added). */
  public void setNewItemPosition(int position) {
    // Takes effect only when the row is bound again, so the caller must also notify the adapter.
    newItemPosition = position;
  }
}
