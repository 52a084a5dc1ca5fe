/*
 * Shows a fixed list of FeedItem title and value pairs in a RecyclerView, one row per item. The
 * list is given once in the constructor and then read at bind time. Every row uses the same
 * DetailViewHolder. Values typed as date or dateTime are formatted from their UTC text through
 * DateRangeFormatter.
 */
package app.course.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import core.schoox.utils.DateRangeFormatter;
import app.LayoutIds;
import app.ViewIds;

public class DetailsAdapter extends RecyclerView.Adapter {

        //Objects
          private ArrayList items = new ArrayList<>();


        //Constructor
        public DetailsAdapter(ArrayList items){
            // The caller's list is kept by reference, so later changes to it appear only after the
            // adapter is told to refresh.
            this.items = items;

        }

    @Override
    public int getItemCount() {
        return this.items.size() ;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        //Detail item
        if(viewHolder instanceof  DetailViewHolder){

            DetailViewHolder holder = (DetailViewHolder) viewHolder;
            FeedItem item = (FeedItem) this.items.get(i);

            holder.titleView.setText(item.getTitle());

            // Type matching ignores case. Only "date" and "dateTime" are formatted from the raw
            // value, and any other type shows getText as given.
            if(item.getType().equalsIgnoreCase("date")){
                holder.valueView.setText(DateRangeFormatter.formatDate(item.getTextUTC()));
            }else if(item.getType().equalsIgnoreCase("dateTime")){
                holder.valueView.setText(DateRangeFormatter.formatDateTime(item.getTextUTC()));
            }else{
                holder.valueView.setText(item.getText());
            }


        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflating with a null root means the row layout's own root layout parameters are not
        // applied.
        View view = (LayoutInflater.from(viewGroup.getContext())).inflate(LayoutIds.detail_row, null);
        return new DetailViewHolder(view);
    }



    /**
     * Holds the title and value text views, which are looked up once per inflated row.
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder{

        //Views
        private TextView titleView, valueView;

        //Constructor
        public DetailViewHolder(@NonNull View view_) {
            super(view_);

            this.titleView = (TextView) view_.findViewById(ViewIds.detail_title);
            this.valueView = (TextView) view_.findViewById(ViewIds.detail_value);


        }

    }

}
