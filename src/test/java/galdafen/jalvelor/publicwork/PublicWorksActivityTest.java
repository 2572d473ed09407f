/*
 * Robolectric tests for the public works list. One follows a search, collecting a work, and the
 * collected share across a restart of the screen. The other checks how a slash-separated line is
 * split into a PublicWork's fields. Collected state is kept between the two activity instances, so
 * the second instance sees what the first stored.
 */
package galdafen.jalvelor.publicwork;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicWorksActivityTest {
    @Test
    public void searchAndCollectedMark() {
        ActivityController<PublicWorksActivity> controller = Robolectric.buildActivity(PublicWorksActivity.class).setup();
        PublicWorksActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.list_public_works);
        TextView progress = activity.findViewById(R.id.txt_achieve);
        // All 104 works are listed and none is collected at first.
        assertEquals(104, list.getAdapter().getItemCount());
        assertEquals("0.0% collected", progress.getText().toString());

        // the note is searched as well as the name
        SearchScreens.search(activity, "glows at");
        assertEquals(16, list.getAdapter().getItemCount());
        SearchScreens.search(activity, "fenvi");
        assertEquals(1, list.getAdapter().getItemCount());
        View row = SearchScreens.row(list, 0);
        assertEquals("Fenvi Archway", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        // its size is "x": no size line
        assertEquals(View.GONE, row.findViewById(R.id.lin_size).getVisibility());

        row.findViewById(R.id.img_public_work).performClick();
        SearchScreens.idle();
        // One of 104 works is about 0.96 %, which is shown rounded to one decimal as "1.0%".
        assertEquals("1.0% collected", progress.getText().toString());
        // The first instance is destroyed before a new one is built, so the second check reads
        // stored state rather than the live screen.
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(PublicWorksActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.list_public_works);
        assertEquals("1.0% collected", ((TextView) activity.findViewById(R.id.txt_achieve)).getText().toString());
        // Row 4 of the unfiltered list must carry the "on" heart for the work collected above.
        ImageView heart = SearchScreens.row(list, 4).findViewById(R.id.img_collected);
        assertEquals(R.drawable.vector_like_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        controller.pause().stop().destroy();
    }

    @Test
    public void lineParsing() {
        // Fields are split in the order itemId, name, size, bell, note.
        PublicWork full = new PublicWork("7/Tenvo Tower/3x3/198000/Any season");
        assertEquals("7", full.itemId);
        assertEquals("Tenvo Tower", full.name);
        assertEquals("3x3", full.size);
        assertEquals("198000", full.bell);
        assertEquals("Any season", full.note);
        // A size of "x" becomes an empty string.
        assertEquals("", new PublicWork("5/Fenvi Archway/x/198000/Needs an open plaza").size);
        // Missing trailing fields become empty strings, but an empty line leaves even the name
        // null.
        PublicWork shortLine = new PublicWork("9/Valzo Gate");
        assertEquals("Valzo Gate", shortLine.name);
        assertEquals("", shortLine.size);
        assertEquals("", shortLine.bell);
        assertEquals("", shortLine.note);
        assertNull(new PublicWork("").name);
    }
}
