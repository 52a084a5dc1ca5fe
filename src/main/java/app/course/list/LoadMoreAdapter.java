/*
 * Lists certification names in a RecyclerView and can add one extra footer row for loading more.
 * The adapter reports one position more than the item count while showFooter is set.
 * getItemViewType tags that last position as type 1, and onCreateViewHolder then inflates the
 * footer layout for it. Item rows cast each element to CertificationItem and show its name.
 * setItems refreshes the list at once, but setShowFooter does not.
 */
package app.course.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.LayoutIds;
import app.ViewIds;

public class LoadMoreAdapter extends RecyclerView.Adapter {

    //objects
    private ArrayList items = new ArrayList<>();

    /**
     * Adds one position after the items while true. For example, 5 items give 6 positions.
     */
    private boolean showFooter;


    @Override
    public int getItemCount() {
        // The footer counts as one extra position. With an empty list and the footer on, the count
        // is 1.
        return items.size() + (showFooter ? 1 : 0);
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while showFooter is true. With 5 items,
        // positions 0 to 4 are type 0 and position 5 is type 1.
        if (showFooter && position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }
    public void setItems(ArrayList items) {
        // The list is held by reference and the whole view is refreshed.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter) {
        // No notify call is made, so the footer only appears or vanishes on the next refresh, for
        // example after setItems.
        this.showFooter = showFooter;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        //Certification item
        if (viewHolder instanceof  ItemViewHolder) {
            CertificationItem item = (CertificationItem) items.get(i);

            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            // Layout parameters are set at bind time because the row was inflated without a
            // parent, which leaves its root parameters unapplied. This stretches the row to full
            // width.
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.textView.setText(item.getName());

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = null;

        //Chose layout
        switch (i) {
            // Type 0 is an item row, and any other type gets the footer layout.
            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.certification_row, null);
                return new ItemViewHolder(view);
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutIds.load_more_row, null);
                return new LoadMoreAdapter.FooterViewHolder(view);

        }
    }




    public class ItemViewHolder extends RecyclerView.ViewHolder{

        //Views
        private TextView textView;


        //Constructor
        public ItemViewHolder(@NonNull View view_) {
            super(view_);

            this.textView = (TextView) view_.findViewById(ViewIds.certification_name);

        }

    }
    /**
     * The footer has no views to bind, so onBindViewHolder skips it.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
