/*
 * Shows filter options as rows with an optional sort-direction icon and a label. setItems supplies
 * the FilterOption list and refreshes the view. Each bind casts the entry, picks the ascending or
 * descending icon from the sort order, and prefixes language and course labels with a translated
 * caption. That caption is added only when the label does not already contain it.
 */
package app.course.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import core.schoox.utils.AppUtils;
import filters.FilterOption;
import app.DrawableIds;
import app.LayoutIds;
import app.ViewIds;

public class OptionsAdapter extends RecyclerView.Adapter {

    //Objects
    private List items;


    //inner class
    class OptionViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView labelView;
        public OptionViewHolder(View v){
            super(v);
            this.iconView = (ImageView)v.findViewById(ViewIds.option_icon);
            this.labelView = (TextView)v.findViewById(ViewIds.option_label);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Fills one row from the FilterOption at the given position. The parameter is the concrete
     * holder, which saves a cast for direct callers.
     */
    public void bindItem(OptionViewHolder holder, int position) {
        FilterOption option = (FilterOption) items.get(position);

        // A non-empty sort order shows an icon. "asc" in any letter case gives the ascending icon,
        // and any other value, such as "DESC" or "price", gives the descending one.
        if(AppUtils.nullIfEmpty( option.getSortOrder()) != null){
            holder.iconView.setImageResource("asc".equalsIgnoreCase(option.getSortOrder()) ? DrawableIds.sort_asc : DrawableIds.sort_desc);
            holder.iconView.setVisibility(View.VISIBLE);
        }else{
            holder.iconView.setVisibility(View.GONE);
        }

        //Prefix language and course labels
        String displayText = option.getLabel();
        // The keys langId and cId get a translated prefix. For example, the label "English" under
        // langId becomes the translated "Language: English", unless the label already contains the
        // translated "Language:".
        if(AppUtils.nullIfEmpty(option.getKey()) != null){
            if(option.getKey().equals("langId")){
                if(!displayText.contains(AppUtils.translate("Language:"))){
                    displayText = String.format(AppUtils.translate("Language: %s"), option.getLabel());
                }
            } else if(option.getKey().equals("cId")){
                if(!displayText.contains(AppUtils.translate("Course:"))){
                    displayText = String.format(AppUtils.translate("Course: %s"), option.getLabel());
                }
            }
        }
        AppUtils.setText(holder.labelView, displayText);
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the row's layout parameters from
        // the XML.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.option_row, parent, false);
        return new OptionViewHolder(v);
    }
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns OptionViewHolder.
        bindItem((OptionViewHolder)holder, position);
    }
}
