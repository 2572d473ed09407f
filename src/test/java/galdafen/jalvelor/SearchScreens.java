package galdafen.jalvelor;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the list screens the way a user does: the toolbar's search item opens the search bar
 * (the MaterialSearchView stand-in), typing filters, rows are clicked.
 */
public final class SearchScreens {
    private SearchScreens() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the search item in the toolbar and types text into the bar it opens. */
    public static void search(Activity activity, String text) {
        idle();
        View searchView = activity.findViewById(R.id.search_view);
        if (searchView.getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.action_search).performClick();
            idle();
        }
        ((EditText) ((ViewGroup) searchView).getChildAt(0)).setText(text);
        idle();
    }

    /** The row at position, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
