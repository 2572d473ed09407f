/*
 * Checks that the launcher starts MainActivity and that every row of its navigation menu does its
 * job. Leaf rows start a screen, header and group rows start nothing, chat rooms start
 * ChatActivity with their index, and the calendar and home rows swap the fragment in the content
 * container. clickMenu is public and static so other tests, such as the capture test, can reach
 * menu rows with it. open clicks a row and reads the next started intent, and assertOpens compares
 * that intent's component with the expected class. All checks run in order on one activity, and
 * the Collection and Chat rows are clicked before the rows beneath them.
 */
package galdafen.jalvelor;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.jalvelor.animals.AnimalsActivity;
import app.jalvelor.calendar.EventCalendarFragment;
import app.jalvelor.coffee.CoffeeActivity;
import app.jalvelor.collector.bugs.BugsActivity;
import app.jalvelor.screenshot.ScreenshotInfoActivity;
import galdafen.jalvelor.animalsft.AnimalsFTActivity;
import galdafen.jalvelor.art.ArtActivity;
import galdafen.jalvelor.collector.fish.FishActivity;
import galdafen.jalvelor.mainmenu.MainMenuAdapter;
import galdafen.jalvelor.memo.MemoListActivity;
import galdafen.jalvelor.music.city.MusicCityActivity;
import galdafen.jalvelor.publicwork.PublicWorksActivity;
import galdafen.jalvelor.settings.SettingsActivity;
import galdafen.jalvelor.town.change.TownSwitchActivity;
import jalvelor.amiibo.AmiiboActivity;
import jalvelor.collector.sea.SeaActivity;
import jalvelor.music.tk.MusicTKActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The event bus is static: a live activity would still hear later tests' events.
        controller.pause().stop().destroy();
    }

    /** Scrolls the menu to the last row with this label (the entry below a header of that name) and clicks it. */
    public static void clickMenu(MainActivity activity, String label) {
        RecyclerView menu = activity.findViewById(R.id.list_menu);
        MainMenuAdapter adapter = (MainMenuAdapter) menu.getAdapter();
        for (int i = adapter.getItemCount() - 1; i >= 0; i--) {
            if (label.equals(adapter.getItem(i).label)) {
                // findViewHolderForAdapterPosition only finds rows the list has laid out, hence
                // the scroll and the idle before the lookup; a row that never appears fails with a
                // NullPointerException.
                menu.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                menu.findViewHolderForAdapterPosition(i).itemView.performClick();
                // Idles again so whatever the click posted, a started activity or a fragment
                // change, has happened before the caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row carries the label at all, so a renamed entry fails here with
        // its name.
        throw new AssertionError("no menu row " + label);
    }

    private Intent open(String label) {
        clickMenu(controller.get(), label);
        // Each call takes the oldest started intent not yet read, and null means the click started
        // nothing.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void assertOpens(String label, Class<?> screen) {
        // The label is the assertion message, so a failure names the row that opened the wrong
        // screen; a row that started nothing fails with a NullPointerException here instead.
        assertEquals(label, screen.getName(), open(label).getComponent().getClassName());
    }

    @Test
    public void launcherShowsHomeAndMenuOpensEveryScreen() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms that the manifest's launcher entry points at MainActivity before the activity
        // is built from that same intent.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Home: the town card (no town yet, so the add prompt) and the ten wish slots.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_town).getVisibility());
        assertTrue(activity.findViewById(R.id.wish_10).isShown());

        assertOpens("Villagers", AnimalsActivity.class);
        assertOpens("Villager pictures", AnimalsFTActivity.class);
        assertOpens("Coffee", CoffeeActivity.class);
        assertOpens("Town music", MusicCityActivity.class);
        assertOpens("K.K. songs", MusicTKActivity.class);
        assertOpens("Screenshot sharing", ScreenshotInfoActivity.class);
        assertOpens("Memo", MemoListActivity.class);
        assertOpens("Switch town", TownSwitchActivity.class);
        assertOpens("Settings", SettingsActivity.class);

        // Header rows open nothing; groups open nothing either, but show their children.
        assertNull(open("Tools"));
        assertNull(open("Collection"));
        assertOpens("Fish", FishActivity.class);
        assertOpens("Bugs", BugsActivity.class);
        assertOpens("Sea creatures", SeaActivity.class);
        assertOpens("Amiibo cards", AmiiboActivity.class);
        assertOpens("Art", ArtActivity.class);
        assertOpens("Public works", PublicWorksActivity.class);
        assertNull(open("Chat"));
        // The rooms are listed in the order of their "type" extra: the i-th room must send i, and
        // -1 is the default when the extra is missing.
        String[] rooms = {"Korean room", "Japanese room", "English room", "Global room"};
        for (int i = 0; i < rooms.length; i++) {
            Intent chat = open(rooms[i]);
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(i, chat.getIntExtra("type", -1));
        }

        // The calendar and home entries switch the content in place.
        assertNull(open("Event calendar"));
        assertTrue(findVisible(activity) instanceof EventCalendarFragment);
        assertNull(open("Home"));
        assertTrue(findVisible(activity) instanceof MainFragment);
        // Going back home shows the wish slots again, the last of them included.
        assertTrue(activity.findViewById(R.id.wish_10).isShown());
    }

    private static Fragment findVisible(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.getId() == R.id.content && fragment.isVisible())
                return fragment;
        return null;
    }
}
