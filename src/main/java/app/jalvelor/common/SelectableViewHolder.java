package app.jalvelor.common;

/**
 * A row told when a drag picks it up (true) and when it is dropped (false).
 */
public interface SelectableViewHolder {

    void onItemSelected(boolean isSelected);
}
