/*
 * Checks AppPreferences against the raw preferences file it writes: the key names used per town,
 * clearing one town, and the one-day ad removal that ends at local midnight. fillTown sets
 * AnimalUtils' current town before writing because saveFishCollection takes no town and follows
 * the current town; loadFishCollection does the same, so the test switches the current town before
 * each fish check.
 */
package app.jalvelor.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.collector.fish.AchievementTracker;
import galdafen.jalvelor.wish.WishItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same named file directly so the exact stored key names can be asserted.
     */
    private final SharedPreferences stored = app.getSharedPreferences("jalvelor2", Context.MODE_PRIVATE);

    private void fillTown(int town, String name) {
        AnimalUtils.setCurrentTown(town);
        AppPreferences.setTownName(app, name, town);
        AppPreferences.setTownDreamCode(app, "123456789012", town);
        // Slot 9 gets the first loaded animal; the 1 is read back below as achieved.
        AppPreferences.saveWishItem(app, new WishItem(9, AnimalApplication.getInstance().getAnimals().get(0), 1), 9, town);
        AchievementTracker fish = new AchievementTracker();
        fish.markCollected(7);
        AppPreferences.saveFishCollection(app, fish);
    }

    @Test
    public void townKeysAreBareForTownZeroAndSuffixedOtherwiseAndClearingKeepsOtherTowns() {
        fillTown(0, "Alpha");
        // Two towns are filled so clearing town 2 can be shown not to touch town 0.
        fillTown(2, "Gamma");

        // Existing installs hold data under these names.
        assertEquals("Alpha", stored.getString("PREF_TOWN_NAME", null));
        // Town 0 uses the bare key and other towns append the number, so town 2 gives
        // PREF_TOWN_NAME2; the wish key puts the town before the slot, and the fish key ends with
        // the number and an underscore.
        assertEquals("Gamma", stored.getString("PREF_TOWN_NAME2", null));
        assertNotNull(stored.getString("pref_wish_list_item_9", null));
        assertNotNull(stored.getString("pref_wish_list_item_2_9", null));
        assertNotNull(stored.getString("pref_fish_collection_list", null));
        assertNotNull(stored.getString("pref_fish_collection_list2_", null));

        // Town 2 is still the current town here, which the fish load below relies on.
        AppPreferences.clearTownData(app, 2);

        assertNull(AppPreferences.getTownName(app, 2));
        assertNull(AppPreferences.getTownDreamCode(app, 2));
        assertNull(AppPreferences.loadWishItem(app, 9, 2).animal);
        // With the current town still 2, this reads town 2's now-empty fish list.
        assertFalse(AppPreferences.loadFishCollection(app).isCollected(7));
        // Switched back so the fish load below reads town 0's list.
        AnimalUtils.setCurrentTown(0);
        assertEquals("Alpha", AppPreferences.getTownName(app, 0));
        assertEquals("123456789012", AppPreferences.getTownDreamCode(app, 0));
        assertEquals(1, AppPreferences.loadWishItem(app, 9, 0).achieved);
        assertTrue(AppPreferences.loadFishCollection(app).isCollected(7));
    }

    @Test
    public void adRemovalForOneDayEndsAtMidnight() {
        assertFalse(AppPreferences.isAdRemovedToday(app));

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // A removal stamped at exactly today's midnight still counts for today.
        AppPreferences.setAdRemoveOneDay(app, midnight.getTimeInMillis());
        assertTrue(AppPreferences.isAdRemovedToday(app));
        // While the removal holds, the watch-ad option is hidden as well.
        assertTrue(AppPreferences.shouldHideWatchAd(app));

        // One millisecond before midnight was yesterday: the removal is over and the stored time is reset.
        AppPreferences.setAdRemoveOneDay(app, midnight.getTimeInMillis() - 1);
        assertFalse(AppPreferences.isAdRemovedToday(app));
        // The expired time is written back as 0; the -1 default shows the key is present rather
        // than missing.
        assertEquals(0, stored.getLong("PREF_AD_REMOVE_ONEDAY", -1));

        // The same day of the year in an earlier (leap-alike) year does not count either.
        int dayOfYear = midnight.get(Calendar.DAY_OF_YEAR);
        midnight.add(Calendar.YEAR, -4);
        // Four years back gives the same day of the year in an earlier year, so matching the day
        // number alone is not enough; the year has to match too.
        midnight.set(Calendar.DAY_OF_YEAR, dayOfYear);
        AppPreferences.setAdRemoveOneDay(app, midnight.getTimeInMillis());
        assertFalse(AppPreferences.isAdRemovedToday(app));
    }
}
