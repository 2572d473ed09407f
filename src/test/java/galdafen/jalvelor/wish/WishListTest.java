/*
 * Robolectric tests that drive the home screen's wish list through real screens. They fill a slot
 * from the animal picker, toggle a wish as achieved, and reorder and clear wishes on the
 * management screen. They also check that a rotation or a rebuilt fragment view keeps the slots
 * filled, and that the compatibility tables show the right scores. Tests either seed preferences
 * with putWish before the home is created, or fill slots through the screens. A click that opens
 * another screen only records an intent, so follow checks its target and starts it through start,
 * which idles the looper before any view is read.
 */
package galdafen.jalvelor.wish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import app.jalvelor.animals.AnimalsActivity;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.wish.management.WishManagementActivity;
import app.jalvelor.wish.management.WishManagementAdapter;
import app.jalvelor.wish.phase.PhaseTableActivity;
import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.MainActivity;
import galdafen.jalvelor.MainFragment;
import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;
import galdafen.jalvelor.TestSupport;
import galdafen.jalvelor.gson.Animal;
import galdafen.jalvelor.townhome.TownFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WishListTest {
    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    /**
     * Every screen goes through the rule and then one idle, so rows and posted updates exist
     * before a caller reads views; the controller is returned so a test can drive later lifecycle
     * steps.
     */
    private ActivityController<? extends Activity> start(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = screens.start(type, intent);
        idle();
        return controller;
    }

    /** Runs the main looper past the next frame, so lists lay out their rows. */
    private static void idle() {
        // idleFor moves the paused main looper's clock forward 100 ms and runs every task due in
        // that span, including ones posted with a delay up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the screen the click started, as Android would. */
    private ActivityController<? extends Activity> follow(Activity from, Class<? extends Activity> expected) {
        // Robolectric only records the intent a click starts; getNextStartedActivity takes the
        // next recorded one off the queue and gives null when none was started, which makes the
        // next line throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    private static View slot(Activity home, int number) {
        // Slot views are found by resource name at run time; number counts from 1 as shown, while
        // putWish and loadWishItem take the stored index one lower (putWish(0, a) shows a in
        // wish_1).
        return home.findViewById(home.getResources().getIdentifier("wish_" + number, "id", home.getPackageName()));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Animal animal(int index) {
        return AnimalApplication.getInstance().getAnimals().get(index);
    }

    private static void putWish(int slot, Animal animal) {
        // Writes straight into preferences with slot as the stored index, so it must run before
        // the home starts for the home to show it when first built.
        AppPreferences.saveWishItem(RuntimeEnvironment.getApplication(), new WishItem(slot, animal, 0), slot, 0);
    }

    @Test
    public void pickedAnimalFillsItsSlotAndAchievedChangesTheCount() {
        Activity home = start(MainActivity.class, new Intent()).get();
        assertEquals(View.GONE, home.findViewById(R.id.phaseTable).getVisibility());

        // Slot 2 on screen is stored index 1, which the loadWishItem(1, 0) checks read back.
        slot(home, 2).findViewById(R.id.add_wish).performClick();
        Activity picker = follow(home, AnimalsActivity.class).get();
        RecyclerView list = picker.findViewById(R.id.list_animails);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_select).performClick();
        // The pick reaches the home through the main looper, so slot 2 shows it only after this
        // idle.
        idle();

        Animal picked = animal(0);
        assertTrue(picker.isFinishing());
        assertEquals(View.VISIBLE, slot(home, 2).findViewById(R.id.wished).getVisibility());
        assertEquals(picked.name, text(slot(home, 2), R.id.txt_name));
        assertEquals(View.VISIBLE, slot(home, 1).findViewById(R.id.add_wish).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.phaseTable).getVisibility());
        assertEquals(picked.name, AnimalUtils.loadWishItem(1, 0).animal.name);

        slot(home, 2).findViewById(R.id.img_wish).performClick();
        // One achieved wish gives 10%, a tenth per achieved wish; the management test gets the
        // same text with one achieved among two wishes, so the base is not the filled count.
        assertEquals("10% achieved", text(home.findViewById(R.id.txt_wishlist_achieve)));
        assertEquals(1, AnimalUtils.loadWishItem(1, 0).achieved);
        slot(home, 2).findViewById(R.id.img_wish).performClick();
        // With nothing achieved the text is empty, not 0%.
        assertEquals("", text(home.findViewById(R.id.txt_wishlist_achieve)));
        assertEquals(0, AnimalUtils.loadWishItem(1, 0).achieved);
    }

    @Test
    public void managementReordersMarksAndRemoves() {
        Animal a = animal(0), b = animal(1), c = animal(2);
        putWish(0, a);
        putWish(1, b);
        putWish(2, c);
        Activity home = start(MainActivity.class, new Intent()).get();
        home.findViewById(R.id.txt_wish_management).performClick();
        ActivityController<? extends Activity> management = follow(home, WishManagementActivity.class);
        RecyclerView list = management.get().findViewById(R.id.list_wish_management);

        // A drag of the first row down two places reaches the adapter as its moves.
        WishManagementAdapter adapter = (WishManagementAdapter) list.getAdapter();
        // Each call moves the row one place and the next uses its new position: [a, b, c] becomes
        // [b, a, c], then [b, c, a].
        adapter.onItemMove(0, 1);
        adapter.onItemMove(1, 2);
        // The list follows the moved row; back to the top as the user would scroll.
        list.scrollToPosition(0);
        idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(b.name + " ( " + b.gender + " )", text(first, R.id.txt_name_gender));
        // Remove empties the row instead of dropping it: row 0 keeps its place with an add button,
        // and c stays at row 1.
        first.findViewById(R.id.btn_remove).performClick();
        idle();
        // Marks c as achieved; the flag is checked in storage at index 1 after leaving.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_wish).performClick();
        idle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_wish).getVisibility());

        // Leaving the screen stores the new order and the home reloads it.
        management.pause().stop().destroy();
        idle();
        assertEquals(View.VISIBLE, slot(home, 1).findViewById(R.id.add_wish).getVisibility());
        assertEquals(c.name, text(slot(home, 2), R.id.txt_name));
        assertEquals(a.name, text(slot(home, 3), R.id.txt_name));
        assertEquals("10% achieved", text(home.findViewById(R.id.txt_wishlist_achieve)));
        // An emptied slot still loads as an item whose animal is null, so this read does not
        // throw.
        assertEquals(null, AnimalUtils.loadWishItem(0, 0).animal);
        assertEquals(c.name, AnimalUtils.loadWishItem(1, 0).animal.name);
        assertEquals(1, AnimalUtils.loadWishItem(1, 0).achieved);
        assertEquals(a.name, AnimalUtils.loadWishItem(2, 0).animal.name);
    }

    @Test
    public void turningTheScreenOrRebuildingTheWishViewKeepsOneHomeWithItsSlotsFilled() {
        Animal a = animal(0);
        putWish(0, a);
        // The activity rotate returns is used as the rebuilt home; the counts below catch any
        // fragment present twice after the rebuild.
        FragmentActivity home = (FragmentActivity) SearchScreens.rotate(start(MainActivity.class, new Intent()));
        int homes = 0, towns = 0;
        WishFragment wish = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            homes += fragment instanceof MainFragment ? 1 : 0;
            towns += fragment instanceof TownFragment ? 1 : 0;
            // A second WishFragment fails this null check before it is stored; if none is found,
            // wish stays null and the detach below fails.
            if (fragment instanceof WishFragment) {
                assertEquals(null, wish);
                wish = (WishFragment) fragment;
            }
        }
        assertEquals(1, homes);
        assertEquals(1, towns);
        assertEquals(a.name, text(slot(home, 1), R.id.txt_name));

        // the fragment stays while its view is made again, as when it comes back from a back stack
        home.getSupportFragmentManager().beginTransaction().detach(wish).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(wish).commitNow();
        assertEquals(a.name, text(slot(home, 1), R.id.txt_name));
    }

    @Test
    public void compatibilityTablesShowPairScoresColouredByScore() {
        // Three villagers whose pairs fall in the bold (13+), the plain coloured or the grey band.
        List<Animal> all = AnimalApplication.getInstance().getAnimals();
        // best is the highest-scoring partner other than a itself; worst is the lowest score
        // found.
        Animal a = all.get(0), best = null, worst = null;
        for (Animal other : all) {
            int score = AnimalUtils.getCompatibility(a, other);
            if (other != a && (best == null || score > AnimalUtils.getCompatibility(a, best))) best = other;
            if (worst == null || score < AnimalUtils.getCompatibility(a, worst)) worst = other;
        }
        // Guards the data: without a pair at 13 or more and one under 10, the bold and grey cases
        // below would go untested.
        assertTrue(AnimalUtils.getCompatibility(a, best) >= 13 && AnimalUtils.getCompatibility(a, worst) < 10);
        // Slots 0, 4 and 9 leave empty rows and columns between them, which must show blank cells.
        putWish(0, a);
        putWish(4, best);
        putWish(9, worst);
        Animal[] bySlot = new Animal[10];
        bySlot[0] = a;
        bySlot[4] = best;
        bySlot[9] = worst;

        Activity home = start(MainActivity.class, new Intent()).get();
        ViewGroup homeTable = (ViewGroup) ((ViewGroup) home.findViewById(R.id.phaseTableLayout)).getChildAt(0);
        checkTable(homeTable, bySlot);

        home.findViewById(R.id.txt_wish_phaseTabeLargeViewer).performClick();
        Activity large = follow(home, PhaseTableActivity.class).get();
        checkTable((ViewGroup) ((ViewGroup) large.findViewById(R.id.content)).getChildAt(0), bySlot);
    }

    private static void checkTable(ViewGroup table, Animal[] bySlot) {
        // Row 0 and column 0 are headers holding each slot's name, or empty text; the cell for
        // slots i and j is at row i + 1, column j + 1.
        for (int i = 0; i < 10; i++) {
            String name = bySlot[i] == null ? "" : bySlot[i].name;
            assertEquals(name, cell(table, 0, i + 1).getText().toString());
            assertEquals(name, cell(table, i + 1, 0).getText().toString());
            for (int j = 0; j < 10; j++) {
                TextView cell = cell(table, i + 1, j + 1);
                // No score when either slot is empty or on the diagonal, where an animal would
                // meet itself.
                if (bySlot[i] == null || bySlot[j] == null || i == j) {
                    assertEquals("", cell.getText().toString());
                    continue;
                }
                int score = AnimalUtils.getCompatibility(bySlot[i], bySlot[j]);
                assertEquals(String.valueOf(score), cell.getText().toString());
                // One colour per whole score from 10 to 15 and up, grey below 10: a 12 takes
                // colorPoint12, a 9 colorBlack50.
                int colour = score >= 15 ? R.color.colorPoint15 : score >= 14 ? R.color.colorPoint14
                        : score >= 13 ? R.color.colorPoint13 : score >= 12 ? R.color.colorPoint12
                        : score >= 11 ? R.color.colorPoint11 : score >= 10 ? R.color.colorPoint10 : R.color.colorBlack50;
                assertEquals(table.getResources().getColor(colour), cell.getCurrentTextColor());
                Typeface face = cell.getTypeface();
                // Bold exactly from 13 up; a null typeface counts as not bold.
                assertEquals(score >= 13, face != null && (face.getStyle() & Typeface.BOLD) != 0);
            }
        }
    }

    private static TextView cell(ViewGroup table, int row, int column) {
        return (TextView) ((ViewGroup) table.getChildAt(row)).getChildAt(column);
    }
}
