/*
 * Lets a RecyclerView's rows be reordered by vertical drag only, passing each move to a
 * StepMoveListener. ItemTouchHelper calls onMove for every swap while dragging, and
 * onSelectedChanged reports onOrderChanged when the row is released. Long-press drag is off, so a
 * drag starts only when code calls startDrag.
 */
package app.lecture;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class StepSwipeCallback extends ItemTouchHelper.Callback {

    public interface StepMoveListener {
        void onStepMoved(int fromPosition, int toPosition);

        void onOrderChanged();
    }

    private StepMoveListener listener;

    public StepSwipeCallback(StepMoveListener listener) {
        this.listener = listener;
    }

    /**
     * The idle state arrives when the held row is released, so the listener's follow-up work runs
     * after the gesture rather than on each swap.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            listener.onOrderChanged();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        listener.onStepMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // no swipe actions
    }

    @Override
    public void onChildDraw(android.graphics.Canvas c, RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades the row with swipe distance, for example dX 270 on a 1080-pixel-wide list
            // gives alpha 0.75; it applies only in the swipe state.
            float alpha = 1 - Math.abs(dX) / recyclerView.getWidth(); // Fade out
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
