/*
 * Shows a course's steps as a reorderable list and, in mode 2, lets the user set each step's
 * unlock days with minus and plus buttons. Rows are dragged by their handle through the
 * ItemTouchHelper given to setTouchHelper, and each swap moves the item in the shared list. Every
 * change to unlock days, order or mode reruns updateStepStates, which marks steps whose days are
 * lower than some earlier step's. All rows are then redrawn so the marked counters get a
 * highlighted background. The list passed in is edited in place and returned by getStepList.
 */
package app.lecture;

import app.DrawableIds;
import app.LayoutIds;
import app.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView12;

import java.util.List;

public class StepsAdapter extends RecyclerView.Adapter implements StepSwipeCallback.StepMoveListener {

    /**
     * Raw list of ConfiguratorStep objects, cast at every use; it is the caller's own list, so
     * moves and unlock-day edits show up there.
     */
    private List steps;

    private Context context;

    /**
     * Only mode 2 shows the unlock-days row; any other value hides it.
     */
    private int mode;

    public interface UnlockListener {
        void onUnlockDaysError();
    }

    private UnlockListener listener;
    private ItemTouchHelper touchHelper;

    /**
     * Runs the flag pass right away, so the listener can get onUnlockDaysError before the
     * constructor returns. The list passed in is kept, not copied.
     */
    public StepsAdapter(Context context, List steps, int mode, UnlockListener listener) {
        this.context = context;
        this.steps = steps;
        this.mode = mode;
        this.listener = listener;
            updateStepStates();

    }


    /**
     * The tag is the bound step, whose status bindStep set to its row position, so the step is
     * looked up again by that index. Days stop at 0; a press at 0 only logs, and still reruns the
     * flag pass and the redraw.
     */
    private View.OnClickListener decrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfiguratorStep tagTemp = (ConfiguratorStep) v.getTag();
            if (tagTemp != null) {
                int tmpUnlockDays = ((ConfiguratorStep) steps.get(tagTemp.getStatus())).getUnlockDays();
                if (tmpUnlockDays > 0) {
                    ((ConfiguratorStep) steps.get(tagTemp.getStatus())).setUnlockDays(tmpUnlockDays - 1);
                } else
                    AppUtils.log("error");
                updateStepStates();
                notifyDataSetChanged();
            }

        }
    };

    /**
     * Mirrors the minus button with an upper bound of 99: at 98 a press gives 99, and at 99 it
     * only logs.
     */
    private View.OnClickListener incrementListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConfiguratorStep tagTemp = (ConfiguratorStep) v.getTag();
            if (tagTemp != null) {
                int tmpUnlockDays = ((ConfiguratorStep) steps.get(tagTemp.getStatus())).getUnlockDays();
                if (tmpUnlockDays < 99) {
                    ((ConfiguratorStep) steps.get(tagTemp.getStatus())).setUnlockDays(tmpUnlockDays + 1);
                } else
                    AppUtils.log("error");
                updateStepStates();
                notifyDataSetChanged();
            }
        }
    };


    /**
     * Calls onUnlockDaysError at most once per pass, and only when at least one step is flagged.
     */
    private void notifyUnlockDaysError() {
        // The break stops the scan at the first flagged step, which is what limits the callback to
        // one call.
        for (int i = 0; i < steps.size(); i++) {
            if (((ConfiguratorStep) this.steps.get(i)).isCompleted()) {
                if (listener != null) {
                    listener.onUnlockDaysError();
                }

                break;
            }
        }
    }

    // Flags every step that has an earlier step with more unlock days.
    private void updateStepStates() {
        // For each step i, j scans steps 0 up to i; comparing i with itself never counts because
        // the values are equal. Example with days [3, 1, 5]: step 1 is flagged since 3 > 1, while
        // steps 2 and 0 are not. The isCompleted flag serves as the marker that bindStep
        // highlights.
        for (int i = steps.size() - 1; i >= 0; i--) {
            AppUtils.log(String.valueOf(i));
            for (int j = 0; j <= i; j++) {
                if (((ConfiguratorStep) this.steps.get(j)).getUnlockDays() > (((ConfiguratorStep) this.steps.get(i)).getUnlockDays())) {
                    (((ConfiguratorStep) this.steps.get(i))).setCompleted(true);
                    break;
                }
                (((ConfiguratorStep) this.steps.get(i))).setCompleted(false);
            }

        }
        notifyUnlockDaysError();

    }

    @Override
    public void onOrderChanged() {
        updateStepStates();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public void onStepMoved(int fromPosition, int toPosition) {
        // Called for each adjacent swap during a drag. Removing and then inserting at the target
        // shifts the rest, for example moving index 2 to 1 turns [a, b, c] into [a, c, b]. Flags
        // are not recomputed here but once in onOrderChanged when the row is dropped.
        ConfiguratorStep step = (ConfiguratorStep) steps.get(fromPosition);
        steps.remove(fromPosition);
        steps.add(toPosition, step);
        notifyItemMoved(fromPosition, toPosition);
    }

    public List getStepList() {
        return steps;
    }

    public void bindStep(BaseStepViewHolder holder, int position) {
        StepViewHolder viewHolder = (StepViewHolder) holder;

        final ConfiguratorStep step = (ConfiguratorStep) steps.get(position);

        viewHolder.position = position;
        viewHolder.numberView.setTypeface(AppUtils.typeface);

        // Rows are numbered from 1 by position, for example position 0 shows Step 1, so the label
        // follows the current order rather than anything stored on the step.
        viewHolder.numberView.setText(String.format(AppUtils.translate("Step %d"), position + 1));
        viewHolder.subtitleView.setText(step.getTitle());

        viewHolder.titleView.setText(step.getTypeLabel());

        String img;
        // Photo paths not starting with http are treated as relative and prefixed with the base
        // URL, for example /img/a.png becomes baseUrl followed by /img/a.png.
        if (step.getPhoto().startsWith("http"))
            img = step.getPhoto();
        else
            img = AppUtils.baseUrl + step.getPhoto();

        // Types 1 to 6 each get their own placeholder, which is also shown when loading fails; any
        // other type starts no load.
        if (step.getType() == 1) {

            Picasso.get().load(img).fit().centerCrop().placeholder(DrawableIds.step_type_1_placeholder)
                    .error(DrawableIds.step_type_1_placeholder)
                    .into(viewHolder.thumbnailView);

        } else if (step.getType() == 2) {

            Picasso.get().load(img).fit().centerCrop().placeholder(DrawableIds.step_type_2_placeholder)
                    .error(DrawableIds.step_type_2_placeholder)
                    .into(viewHolder.thumbnailView);
        } else if (step.getType() == 3) {

            Picasso.get().load(img).fit().centerCrop().placeholder(DrawableIds.step_type_3_placeholder)
                    .error(DrawableIds.step_type_3_placeholder)
                    .into(viewHolder.thumbnailView);


        } else if (step.getType() == 4) {

            Picasso.get().load(img).fit().centerCrop().placeholder(DrawableIds.step_type_4_placeholder)
                    .error(DrawableIds.step_type_4_placeholder)
                    .into(viewHolder.thumbnailView);

        } else if (step.getType() == 5) {

            Picasso.get().load(img).fit().centerCrop().placeholder(DrawableIds.step_type_5_placeholder)
                    .error(DrawableIds.step_type_5_placeholder)
                    .into(viewHolder.thumbnailView);


        } else if (step.getType() == 6) {

            Picasso.get().load(img).fit().centerCrop().placeholder(DrawableIds.step_type_6_placeholder)
                    .error(DrawableIds.step_type_6_placeholder)
                    .into(viewHolder.thumbnailView);

        }

        // Touching the handle starts the drag at once, the only way to drag since long-press is
        // off, so setTouchHelper must have been called first. Returning false leaves the event to
        // the view's own handling.
        viewHolder.iconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                return false;
            }
        });

        // Only the first row shows the header; the else branch is needed because a recycled holder
        // may still have it visible.
        if (position == 0) {
            viewHolder.headerRow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.headerRow.setVisibility(View.GONE);
        }

        if (mode == 2) {
            viewHolder.availabilityRow.setVisibility(View.VISIBLE);
            viewHolder.quantityField.setText(String.valueOf(step.getUnlockDays()));
            viewHolder.availabilityText.setTypeface(AppUtils.typeface);
            viewHolder.availabilityText.setText(String.format(AppUtils.translate("Available after %d days of enrollment"),
                    step.getUnlockDays()));

            viewHolder.decrementButton.setOnClickListener(decrementListener);
            // Stores the current position on the step so the button listeners can find its index;
            // it is refreshed on every bind, so it matches the new order once rows are rebound.
            step.setStatus(position);
            viewHolder.decrementButton.setTag(step);

            viewHolder.incrementButton.setOnClickListener(incrementListener);
            viewHolder.incrementButton.setTag(step);

            // Highlights the counter of steps flagged by updateStepStates.
            if (step.isCompleted()) {
                viewHolder.quantityField.setBackground(ContextCompat.getDrawable(context, DrawableIds.unlock_days_highlighted_bg));
            } else {
                viewHolder.quantityField.setBackground(ContextCompat.getDrawable(context, DrawableIds.unlock_days_bg));
            }


        } else {
            viewHolder.availabilityRow.setVisibility(View.GONE);
        }

    }

    class StepViewHolder extends BaseStepViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView numberView;
        RoundedImageView12 thumbnailView;
        ImageView iconView;

        LinearLayout headerRow;

        int position;
        View v;


        LinearLayout availabilityRow;

        TextView availabilityText;

        FrameLayout decrementButton;
        EditText quantityField;
        FrameLayout incrementButton;


        public StepViewHolder(View v) {
            super(v);
            this.v = v;

            iconView = (ImageView) v.findViewById(ViewIds.step_drag_handle);
            numberView = (TextView) v.findViewById(ViewIds.step_number);
            titleView = (TextView) v.findViewById(ViewIds.step_title);
            subtitleView = (TextView) v.findViewById(ViewIds.step_subtitle);
            thumbnailView = (RoundedImageView12) v.findViewById(ViewIds.step_thumbnail);

            headerRow = (LinearLayout) v.findViewById(ViewIds.step_header);

            availabilityRow = (LinearLayout) v.findViewById(ViewIds.availability_row);

            decrementButton = (FrameLayout) v.findViewById(ViewIds.decrement_button);
            incrementButton = (FrameLayout) v.findViewById(ViewIds.increment_button);
            quantityField = (EditText) v.findViewById(ViewIds.unlock_days_field);
            availabilityText = (TextView) v.findViewById(ViewIds.availability_text);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindStep((StepsAdapter.BaseStepViewHolder) holder, position);
    }

    @Override
    public BaseStepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and holder type; viewType is ignored.
        View v = LayoutInflater.from(context).inflate(LayoutIds.item_course_step, null, false);
        return new StepViewHolder(v);
    }


    public abstract class BaseStepViewHolder extends RecyclerView.ViewHolder {
        public BaseStepViewHolder(View v) {
            super(v);
        }
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }


    /**
     * Switching mode reruns the flag pass, which may call onUnlockDaysError again, and rebinds all
     * rows to show or hide the unlock-days row.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateStepStates();
        notifyDataSetChanged();
    }
}
