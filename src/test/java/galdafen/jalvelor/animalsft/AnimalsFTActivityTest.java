/*
 * Checks the villager picture list: 349 rows at start, a search on name, species and personality
 * that ignores case, row numbers that count the matches, and an empty-result view shown in place
 * of the list.
 */
package galdafen.jalvelor.animalsft;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnimalsFTActivityTest {
    @Test
    public void searchByNameSpeciesAndPersonality() {
        AnimalsFTActivity activity = Robolectric.buildActivity(AnimalsFTActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_animailfts);
        assertEquals(349, list.getAdapter().getItemCount());

        SearchScreens.search(activity, "lazy");
        assertEquals(44, list.getAdapter().getItemCount());
        // Upper case still finds matches, so the comparison ignores case.
        SearchScreens.search(activity, "EAGLE");
        assertEquals(10, list.getAdapter().getItemCount());
        SearchScreens.search(activity, "tre");
        assertEquals(4, list.getAdapter().getItemCount());
        // The second of the four matches shows 2: numbering starts at 1 and follows the filtered
        // list, not the full one.
        View row = SearchScreens.row(list, 1);
        // the numbers count the matches
        assertEquals("2", ((TextView) row.findViewById(R.id.txt_index)).getText().toString());

        SearchScreens.search(activity, "zz");
        assertEquals(View.GONE, list.getVisibility());
        // the list's neighbour, as the rows have a txt_empty of their own
        assertEquals(View.VISIBLE, ((ViewGroup) list.getParent()).getChildAt(1).getVisibility());
        // Clearing the search restores all 349 rows and shows the list again.
        SearchScreens.search(activity, "");
        assertEquals(349, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
