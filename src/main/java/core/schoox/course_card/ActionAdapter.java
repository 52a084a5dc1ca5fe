/*
 * Shows a list of ActionItem rows in a RecyclerView. Each row has a title, an icon looked up from
 * the item's icon type, and a button that passes the item to the ActionListener given to the
 * constructor. onCreateViewHolder inflates a row and keeps its three views in an ActionViewHolder,
 * and onBindViewHolder fills that holder through bind. setItems only swaps the list reference that
 * getItemCount and bind read from.
 */
package core.schoox.course_card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.IconUtils;

import courses.ActionItem;

import java.util.ArrayList;

public class ActionAdapter extends RecyclerView.Adapter {

    private final ActionListener listener;
    /**
     * Starts empty, so getItemCount returns 0 until setItems is called. setItems stores the
     * caller's list reference here rather than copying it.
     */
    private ArrayList<ActionItem> items = new ArrayList<>();

    public ActionAdapter(final ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bind(final ActionViewHolder holder, int position) {
        final ActionItem item = items.get(position);
        holder.titleView.setText(item.title);
        holder.iconView.setImageResource(IconUtils.getIconResource(item.iconType));
        // A new listener is set on every bind, so a recycled row's button reports the item it is
        // bound to now, not an earlier one.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onActionSelected(item);
            }
        });
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(app.LayoutIds.item_action, parent, false);
        return new ActionViewHolder(view);
    }

    public void setItems(final ArrayList<ActionItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder in this adapter only returns ActionViewHolder.
        bind((ActionViewHolder) holder, position);
    }

    class ActionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageButton actionButton;

        public ActionViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(app.ViewIds.title);
            iconView = itemView.findViewById(app.ViewIds.icon);
            actionButton = itemView.findViewById(app.ViewIds.action_button);
        }
    }

    public interface ActionListener {
        void onActionSelected(final ActionItem item);
    }
}
