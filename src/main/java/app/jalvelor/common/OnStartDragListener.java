/*
 * One-method callback that hands a row's holder to whoever owns the ItemTouchHelper.
 */
package app.jalvelor.common;

import android.support.v7.widget.RecyclerView;

/**
 * Asks the host to start dragging a row, e.g. when its drag handle is pressed.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
