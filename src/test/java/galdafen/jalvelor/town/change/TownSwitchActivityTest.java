/*
 * Robolectric test that switches the current town on the town switch screen and then deletes it.
 * Each time it checks that a home activity kept alive in the background updates its town card and
 * first wish slot. Town slots 0 and 1 are filled through AppPreferences before the home is built,
 * so the home starts on Alpha. The home learns of changes through a static event bus, which is why
 * tearDown always destroys it.
 */
package galdafen.jalvelor.town.change;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.MainActivity;
import galdafen.jalvelor.MainActivityMenuTest;
import galdafen.jalvelor.R;
import galdafen.jalvelor.wish.WishItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TownSwitchActivityTest {
    private ActivityController<MainActivity> home;

    @After
    public void tearDown() {
        // The event bus is static: a live home would still hear later tests' events.
        home.pause().stop().destroy();
    }

    /**
     * Scrolls the position into view and idles so a view holder is bound; without that,
     * findViewHolderForAdapterPosition can return null.
     */
    private static View row(TownSwitchActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void switchingShowsOtherTownOnHomeAndDeletingClearsIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.setTownName(app, "Alpha", 0);
        AppPreferences.setTownName(app, "Beta", 1);
        AppPreferences.setTownFriendCode(app, "123456789012", 1);
        // The wish is saved for town 1 only, so the home's first wish slot is empty while Alpha is
        // current.
        AppPreferences.saveWishItem(app, new WishItem(0, AnimalApplication.getInstance().getAnimals().get(0), 0), 0, 1);

        home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        TextView townName = home.get().findViewById(R.id.txt_town_name);
        View firstWish = home.get().findViewById(R.id.wish_1);
        assertEquals("Alpha Town", townName.getText().toString());
        assertEquals("", ((TextView) firstWish.findViewById(R.id.txt_name)).getText().toString());

        // The started intent is kept and reused below for both switcher instances.
        MainActivityMenuTest.clickMenu(home.get(), "Switch town");
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        TownSwitchActivity switcher = Robolectric.buildActivity(TownSwitchActivity.class, intent).setup().get();
        row(switcher, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Picking a row finishes the switcher. The home, never recreated, already shows Beta.
        assertTrue(switcher.isFinishing());
        assertEquals("Beta Town", townName.getText().toString());
        // The twelve-digit friend code is shown in three groups of four.
        assertEquals("1234-5678-9012", ((TextView) home.get().findViewById(R.id.txt_friend_code)).getText().toString());
        assertEquals(AnimalApplication.getInstance().getAnimals().get(0).name,
                ((TextView) firstWish.findViewById(R.id.txt_name)).getText().toString());

        // Deleting the current town after the confirmation empties its card and wish slot.
        switcher = Robolectric.buildActivity(TownSwitchActivity.class, intent).setup().get();
        // Removing slot 1, the current town, raises a confirmation, and its positive button
        // completes the deletion.
        row(switcher, 1).findViewById(R.id.btn_remove).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With the current town gone, the home shows its add-town card again.
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.add_town).getVisibility());
        assertEquals("", ((TextView) firstWish.findViewById(R.id.txt_name)).getText().toString());
        assertNull(AppPreferences.getTownName(app, 1));
        assertNull(AppPreferences.loadWishItem(app, 0, 1).animal);
        assertEquals("Empty slot", ((TextView) row(switcher, 1).findViewById(R.id.txt_town_name)).getText().toString());
        // Only slot 1 is cleared; Alpha in slot 0 is left as it was.
        assertEquals("Alpha", AppPreferences.getTownName(app, 0));
    }
}
