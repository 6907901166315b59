/*
 * Connects RecyclerView drags to a listener. ItemTouchHelper asks for movement flags and
 * long-press permission, and both depend on dragEnabled. Each move is forwarded with the two
 * adapter positions, and the listener decides whether the move is taken.
 */
package org.cm.ms.view.base;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Long-press drag to reorder rows, while drag is enabled; rows are not swiped. */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private OnItemTouchCallbackListener listener;
    /**
     * False by default, so dragging stays off until setDragEnabled(true) is called.
     */
    private boolean dragEnabled;

    public interface OnItemTouchCallbackListener {
        /** A row dragged from one place to another; true when the move is taken. */
        boolean onMove(int fromPosition, int toPosition);
    }

    public void setOnItemTouchCallbackListener(OnItemTouchCallbackListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
        // Allows dragging up and down only while enabled, and gives zero swipe flags in both
        // cases.
        return makeMovementFlags(dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
            @NonNull RecyclerView.ViewHolder to) {
        // With no listener set, every move is reported as not taken.
        return listener != null && listener.onMove(from.getAdapterPosition(), to.getAdapterPosition());
    }

    /** Never called: getMovementFlags gives no swipe directions. */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
    }
}
