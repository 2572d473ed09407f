/*
 * Checks the art screen's search, its collected mark and the storing of that mark, and that an
 * open detail dialog survives a screen turn. The first test closes its screen and starts a new one
 * to see the mark read back. Each test destroys what it builds.
 */
package galdafen.jalvelor.art;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtActivityTest {
    @Test
    public void searchAndCollectedMark() {
        ActivityController<ArtActivity> controller = Robolectric.buildActivity(ArtActivity.class).setup();
        ArtActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.list_art);
        TextView progress = activity.findViewById(R.id.txt_achieve);
        assertEquals(33, list.getAdapter().getItemCount());
        // None of the 33 pieces is collected at start.
        assertEquals("0.0% collected", progress.getText().toString());

        // the kind ("Famous Statue") and the name are searched, the description is not
        SearchScreens.search(activity, "statue");
        assertEquals(11, list.getAdapter().getItemCount());
        SearchScreens.search(activity, "lantern");
        // A search with no match hides the list and shows the screen's txt_empty.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_empty).getVisibility());
        SearchScreens.search(activity, "jade");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Marks the single match: one of 33 is 3.03%, shown as 3.0%.
        SearchScreens.row(list, 0).findViewById(R.id.img_collected).performClick();
        SearchScreens.idle();
        assertEquals("3.0% collected", progress.getText().toString());
        controller.pause().stop().destroy();

        // A new activity reads the mark back, so the mark was stored outside the destroyed one.
        controller = Robolectric.buildActivity(ArtActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.list_art);
        assertEquals("3.0% collected", ((TextView) activity.findViewById(R.id.txt_achieve)).getText().toString());
        // Position 32 is the last of the unfiltered 33; since only one piece is marked, its heart
        // being on shows that the marked piece sits there.
        ImageView heart = SearchScreens.row(list, 32).findViewById(R.id.img_collected);
        assertEquals(R.drawable.vector_like_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        controller.pause().stop().destroy();
    }

    @Test
    public void turningTheScreenKeepsTheOpenDetail() {
        ActivityController<ArtActivity> controller = Robolectric.buildActivity(ArtActivity.class).setup();
        SearchScreens.row((RecyclerView) controller.get().findViewById(R.id.list_art), 3).performClick();
        SearchScreens.idle();
        // The title in the detail dialog of the fourth row, compared again after the rotation.
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString();

        // The rebuilt activity is not needed, because ShadowDialog returns the newest dialog.
        SearchScreens.rotate(controller);
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
        controller.pause().stop().destroy();
    }
}
