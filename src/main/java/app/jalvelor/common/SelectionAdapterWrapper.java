/*
 * Connects ItemTouchHelper to a list. The helper asks this callback which moves are allowed,
 * reports each step of a drag through onMove, and brackets the drag with onSelectedChanged and
 * clearView. Only adapter positions are passed on to the ItemTouchAdapter.
 */
package app.jalvelor.common;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * ItemTouchHelper callback for vertical reordering without swipe. Moves go to the
 * ItemTouchAdapter; the row being dragged is told when it is picked up and dropped. A long press
 * starts a drag only while selection is enabled; otherwise the host starts drags itself
 * (ItemTouchHelper.startDrag from a drag handle).
 */
public class SelectionAdapterWrapper extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;
    /**
     * Starts enabled, so a long press starts a drag until setSelectionEnabled(false) is called.
     */
    private boolean selectionEnabled = true;

    public SelectionAdapterWrapper(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return selectionEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so no swipe gesture is offered.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's answer is passed back; ItemTouchHelper counts the move as done only when
        // it is true.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state, which ends a drag, is left to clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SelectableViewHolder) {
            ((SelectableViewHolder) viewHolder).onItemSelected(true);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called after super has reset the row's view, so the row ends up unselected.
        if (viewHolder instanceof SelectableViewHolder) {
            ((SelectableViewHolder) viewHolder).onItemSelected(false);
        }
    }
}
