/*
 * Drives the coffee screen in Robolectric through its two tabs, the search box and the back key,
 * reading the list adapter's row count after each step. SearchScreens types queries, lets the main
 * looper run and fetches rows, and every tab change is followed by SearchScreens.idle() before a
 * count is read. The second test rotates the screen, then detaches and reattaches the list
 * fragment, to show that rebuilding leaves each character in the list once.
 */
package app.jalvelor.coffee;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoffeeActivityTest {
    @Test
    public void villagerAndNpcTabsWithSearch() {
        ActivityController<CoffeeActivity> controller = Robolectric.buildActivity(CoffeeActivity.class).setup();
        CoffeeActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.list_animails);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // 349 is the first tab with no query; the later counts are read against it.
        assertEquals(349, list.getAdapter().getItemCount());

        SearchScreens.search(activity, "ka");
        // Typing "ka" narrows the first tab from 349 rows to 19.
        assertEquals(19, list.getAdapter().getItemCount());
        // the query stays when the tab changes
        tabs.getTabAt(1).select();
        SearchScreens.idle();
        // The second tab shows 2 of its 8 characters, so the "ka" filter is still applied after
        // the switch.
        assertEquals(2, list.getAdapter().getItemCount());
        String info = ((TextView) SearchScreens.row(list, 0).findViewById(R.id.txt_info)).getText().toString();
        // The info text begins with the name, a newline, then the blend; passing info as the
        // message prints the actual text on failure.
        assertTrue(info, info.startsWith("Kambox\nLight blend"));

        SearchScreens.search(activity, "zz");
        TextView empty = activity.findViewById(R.id.txt_empty);
        // With no match the empty text is shown in place of an empty list.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No characters found.", empty.getText().toString());

        // back closes the search and shows every character of the tab again
        activity.onBackPressed();
        SearchScreens.idle();
        assertFalse(((MaterialSearchView) activity.findViewById(R.id.search_view)).isSearchOpen());
        // 8 is the second tab unfiltered, the count seen again after rotation in the next test.
        assertEquals(8, list.getAdapter().getItemCount());
        tabs.getTabAt(0).select();
        SearchScreens.idle();
        assertEquals(349, list.getAdapter().getItemCount());
        // a second back leaves the screen
        activity.onBackPressed();
        // Search is already closed here, so this back press finishes the activity instead.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void turningTheScreenOrRebuildingTheListsViewKeepsOneCopyOfEachCharacter() {
        ActivityController<CoffeeActivity> controller = Robolectric.buildActivity(CoffeeActivity.class).setup();
        // rotate hands back the recreated activity; the earlier instance is not used after this.
        CoffeeActivity activity = SearchScreens.rotate(controller);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        SearchScreens.idle();
        // 8 rows after rotation means the recreated screen did not add the tab's characters a
        // second time.
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.list_animails)).getAdapter().getItemCount());

        // the fragment stays while its view is made again, as when it comes back from a back stack
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        activity.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
        // The rebuilt view shows 349, the first tab's count seen earlier; rows appended again on
        // reattach would push it above that.
        assertEquals(349, ((RecyclerView) activity.findViewById(R.id.list_animails)).getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }
}
