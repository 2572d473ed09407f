/*
 * Positions are adapter positions; the boolean from onItemMove becomes the drag helper's onMove
 * answer.
 */
package app.jalvelor.common;

/**
 * Receives the moves and dismissals that SelectionAdapterWrapper reports.
 */
public interface ItemTouchAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
