/*
 * Robolectric tests of the sea collection screen. The month tab and search narrow the list, and a
 * row opens a detail dialog whose collected mark updates the progress and is still there for a new
 * activity. Rotation keeps the open detail.
 */
package jalvelor.collector.sea;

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
public class SeaActivityTest {
    @Test
    public void monthTabSearchAndCollectedMark() {
        ActivityController<SeaActivity> controller = Robolectric.buildActivity(SeaActivity.class).setup();
        SeaActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.list_collector);
        TextView progress = activity.findViewById(R.id.txt_achieve);
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("0.0% collected", progress.getText().toString());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        SearchScreens.idle();
        // Tab 1 leaves 10 of the 30 rows.
        assertEquals(10, list.getAdapter().getItemCount());

        SearchScreens.search(activity, "ponve");
        assertEquals(1, list.getAdapter().getItemCount());
        SearchScreens.row(list, 0).performClick();
        SearchScreens.idle();
        // getLatestDialog returns the dialog shown last, the tapped row's detail.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("All year", ((TextView) dialog.findViewById(R.id.txt_month)).getText().toString());
        dialog.findViewById(R.id.img_collected).performClick();
        SearchScreens.idle();
        // One mark of all 30 gives 3.3%, so progress counts the whole set while the list shows
        // only the one search match.
        assertEquals("3.3% collected", progress.getText().toString());
        controller.pause().stop().destroy();

        // A new activity shows the same progress, so the mark is stored rather than held by the
        // old activity.
        controller = Robolectric.buildActivity(SeaActivity.class).setup();
        assertEquals("3.3% collected", ((TextView) controller.get().findViewById(R.id.txt_achieve)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void turningTheScreenKeepsTheOpenDetailAndOneFilteredList() {
        SearchScreens.turnWithTheFirstDetailOpen(Robolectric.buildActivity(SeaActivity.class).setup(), 10);
    }
}
