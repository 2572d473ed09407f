/*
 * Checks the fish screen: month tabs that filter by whole month, a search that works inside the
 * selected month, the detail dialog's month text and collected mark, and that the mark survives
 * into a new activity. The second test hands the shared rotation check in SearchScreens a fresh
 * controller and the 30 rows of the first month.
 */
package galdafen.jalvelor.collector.fish;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FishActivityTest {
    @Test
    public void monthTabSearchAndCollectedMark() {
        ActivityController<FishActivity> controller = Robolectric.buildActivity(FishActivity.class).setup();
        FishActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.list_collector);
        TextView progress = activity.findViewById(R.id.txt_achieve);
        assertEquals(72, list.getAdapter().getItemCount());
        assertEquals("0.0% collected", progress.getText().toString());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // "1" is a whole month: "10", "11" and "12" do not count
        tabs.getTabAt(1).select();
        SearchScreens.idle();
        assertEquals(30, list.getAdapter().getItemCount());
        // Switching back to all and then again to month 1 gives the same counts, so the filters
        // replace each other rather than add up.
        tabs.getTabAt(0).select();
        SearchScreens.idle();
        assertEquals(72, list.getAdapter().getItemCount());
        tabs.getTabAt(1).select();
        SearchScreens.idle();
        assertEquals(30, list.getAdapter().getItemCount());

        // The search applies within month 1; the one match stays because its months include 1, as
        // its detail shows.
        SearchScreens.search(activity, "nilzi");
        assertEquals(1, list.getAdapter().getItemCount());
        SearchScreens.row(list, 0).performClick();
        SearchScreens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("12M, 1M", ((TextView) dialog.findViewById(R.id.txt_month)).getText().toString());
        dialog.findViewById(R.id.img_collected).performClick();
        SearchScreens.idle();
        // One of 72 fish is 1.39%, shown as 1.4%.
        assertEquals("1.4% collected", progress.getText().toString());
        controller.pause().stop().destroy();

        // The percentage read back by a new activity shows that the mark was stored.
        controller = Robolectric.buildActivity(FishActivity.class).setup();
        assertEquals("1.4% collected", ((TextView) controller.get().findViewById(R.id.txt_achieve)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void turningTheScreenKeepsTheOpenDetailAndOneFilteredList() {
        SearchScreens.turnWithTheFirstDetailOpen(Robolectric.buildActivity(FishActivity.class).setup(), 30);
    }
}
