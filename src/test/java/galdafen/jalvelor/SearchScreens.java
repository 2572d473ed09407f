/*
 * Static helpers that other tests call to drive list screens: open the search bar and type, turn
 * the screen, fetch a laid-out row, and run one shared rotation check for the collection screens.
 * Each step idles the main looper afterwards, so posted filtering, layout and dialog work has
 * finished before the caller asserts.
 */
package galdafen.jalvelor;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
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
        // Clicks the search item only while the bar is hidden, so later calls in the same test
        // type into the bar that is already open.
        if (searchView.getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.action_search).performClick();
            idle();
        }
        ((EditText) ((ViewGroup) searchView).getChildAt(0)).setText(text);
        idle();
    }

    /** Turns the screen: the activity and its fragments are rebuilt from their saved state. */
    public static <T extends Activity> T rotate(ActivityController<T> controller) {
        // The returned activity is the new instance; views found on the old one are stale after
        // this.
        controller.recreate();
        idle();
        return controller.get();
    }

    /**
     * On a collection screen: opens the first row's detail and turns the screen; the detail shows
     * the same entry again, and the first month tab narrows the screen's one list to monthRows.
     */
    public static void turnWithTheFirstDetailOpen(ActivityController<? extends Activity> controller, int monthRows) {
        row((RecyclerView) controller.get().findViewById(R.id.list_collector), 0).performClick();
        idle();
        // The name shown in the opened detail dialog, read again after the rotation to check that
        // the same entry came back.
        String name = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name_bell)).getText().toString();

        Activity activity = rotate(controller);
        assertEquals(name, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name_bell)).getText().toString());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        assertEquals(monthRows, ((RecyclerView) activity.findViewById(R.id.list_collector)).getAdapter().getItemCount());
        // The controller is destroyed here, so callers pass a fresh one and use it no further.
        controller.pause().stop().destroy();
    }

    /** The row at position, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // findViewHolderForAdapterPosition only finds laid-out rows, so after the scroll the list
        // gets an exact 480 by 4000 pixel size and a layout; a position still outside that area
        // gives a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
