/*
 * Robolectric tests for the villager list and detail screens. They check the two tab filter rows,
 * the series buttons and the search bar against counts computed from the application's full animal
 * list. They also check the detail screen's recommendation scores, its card and picture dialogs,
 * and rotation of both screens. Every activity built here is recorded in controllers so tearDown
 * can destroy it, and idle() drains the main looper after each action so the posted filter and
 * adapter work has run before the next assertion.
 */
package app.jalvelor.animals;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.jalvelor.common.AnimalUtils;
import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;
import galdafen.jalvelor.TestSupport;
import galdafen.jalvelor.gson.Animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnimalsScreenTest {
    /**
     * Filled by start() and directly by the rotation test, because tearDown can only destroy the
     * screens it knows about.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // AppEvents is one bus for the whole run: screens left alive would keep receiving events.
        for (ActivityController<?> controller : controllers) {
            // Runs the lifecycle in reverse order of setup, ending in destroy.
            controller.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume; idle() then lets posted work fill the list before
        // the activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Animal> shown(AnimalsActivity activity) {
        // Reads the adapter rather than the laid-out views, so rows scrolled off screen are still
        // counted.
        AnimalAdapter adapter = (AnimalAdapter) ((RecyclerView) activity.findViewById(R.id.list_animails)).getAdapter();
        List<Animal> result = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            result.add(adapter.getAnimal(i));
        }
        return result;
    }

    private static void selectTab(AnimalsActivity activity, int tabsId, String title) {
        TabLayout tabs = activity.findViewById(tabsId);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                // select() fires the tab listener, and idle() lets the resulting filter apply
                // before the caller reads the list.
                tabs.getTabAt(i).select();
                idle();
                return;
            }
        }
        // A missing title fails the test instead of silently leaving the filter unchanged.
        throw new AssertionError("no tab " + title);
    }

    @Test
    public void filtersAndSearchNarrowTheList() {
        AnimalsActivity activity = start(AnimalsActivity.class, new Intent());
        List<Animal> all = AnimalApplication.getInstance().getAnimals();
        assertEquals(all.size(), shown(activity).size());

        selectTab(activity, R.id.tabs, "Cat");
        selectTab(activity, R.id.tabs2, "Lazy");
        List<Animal> catLazy = shown(activity);
        int expected = 0;
        for (Animal a : all) {
            if (a.species.equals("Cat") && a.personality.equals("Lazy")) expected++;
        }
        // Guards against a vacuous pass when the data has no lazy cats, since 0 == 0 would
        // otherwise hold.
        assertTrue(expected > 0);
        assertEquals(expected, catLazy.size());

        // The species row back to "All" keeps the personality filter.
        selectTab(activity, R.id.tabs, AnimalUtils.firstFilters[0]);
        // The second series keeps cards numbered 101 to 200, combined with the still-active Lazy
        // filter: "150" and "200" pass, "100" does not.
        activity.findViewById(R.id.btn_amibo_2).performClick();
        idle();
        List<Animal> series2 = shown(activity);
        assertTrue(series2.size() > 0);
        for (Animal a : series2) {
            // parseInt assumes every card in this series is numeric; an "s" card reaching here
            // would throw.
            int no = Integer.parseInt(a.cardno);
            assertTrue(a.personality.equals("Lazy") && no > 100 && no <= 200);
        }
        assertTrue(activity.findViewById(R.id.btn_amibo_2).isSelected());
        assertTrue(!activity.findViewById(R.id.btn_amibo_default).isSelected());

        // Personality goes back to its first (all) entry, so the S-series count must equal every
        // "s"-prefixed card in the data.
        selectTab(activity, R.id.tabs2, AnimalUtils.secondFilters[0]);
        activity.findViewById(R.id.btn_amibo_s).performClick();
        idle();
        int sCards = 0;
        for (Animal a : all) {
            if (a.cardno.startsWith("s")) sCards++;
        }
        assertTrue(sCards > 0);
        assertEquals(sCards, shown(activity).size());
        for (Animal a : shown(activity)) {
            assertTrue(a.cardno.startsWith("s"));
        }

        // Typing in the search bar filters the shown cards; a later filter change keeps the query.
        activity.findViewById(R.id.btn_amibo_default).performClick();
        // The EditText is taken as the search view's first child.
        EditText search = (EditText) ((ViewGroup) activity.findViewById(R.id.search_view)).getChildAt(0);
        search.setText(all.get(0).name);
        idle();
        // Expects the first animal's name to match exactly one card.
        assertEquals(1, shown(activity).size());
        assertEquals(all.get(0).name, shown(activity).get(0).name);
        // Picking that animal's own species keeps the search result at one row.
        selectTab(activity, R.id.tabs, all.get(0).species);
        assertEquals(1, shown(activity).size());

        search.setText("no such villager");
        idle();
        // An empty result hides the list and shows the empty-text view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_animails).getVisibility());
    }

    @Test
    public void detailShowsRecommendationsAndOpensTheCardAndPictureDialogs() throws Exception {
        // StandInServer is started before any screen is built, so the dialogs opened later have
        // their pictures to load.
        server.StandInServer.start();
        AnimalsActivity list = start(AnimalsActivity.class, new Intent());
        RecyclerView rows = list.findViewById(R.id.list_animails);
        Animal first = ((AnimalAdapter) rows.getAdapter()).getAnimal(0);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent instead of launching it, so the test starts the
        // detail screen itself with that same intent.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(AnimalDetailActivity.class.getName(), opened.getComponent().getClassName());

        AnimalDetailActivity detail = start(AnimalDetailActivity.class, opened);
        // The header text is formatted as "name ( gender )".
        assertEquals(first.name + " ( " + first.gender + " )",
                ((TextView) detail.findViewById(R.id.txt_name_gender)).getText().toString());

        // The recommended rows show each villager's score with the shown one, best first.
        RecyclerView recommended = detail.findViewById(R.id.list_animails);
        // best starts at MAX_VALUE so the first score passes; each later score must not exceed the
        // one before, so the rows run from best to worst.
        int best = Integer.MAX_VALUE;
        int rowsWithPoints = 0;
        // Only laid-out children are checked; children without a points view are skipped and not
        // counted.
        for (int i = 0; i < recommended.getChildCount(); i++) {
            View row = recommended.getChildAt(i);
            TextView points = row.findViewById(R.id.txt_recommend_point);
            if (points == null) continue;
            String name = ((TextView) row.findViewById(R.id.txt_name_gender)).getText().toString();
            // The name is recovered by cutting the header text before " ( ".
            Animal other = byName(name.substring(0, name.indexOf(" ( ")));
            int score = AnimalUtils.getCompatibility(first, other);
            assertEquals(score + " P", points.getText().toString());
            assertTrue(score <= best);
            best = score;
            rowsWithPoints++;
        }
        assertTrue(rowsWithPoints > 0);

        detail.findViewById(R.id.txt_cardno).performClick();
        idle();
        // The looper is drained first so the dialog fragment is attached and found by type.
        AmiboDialogFragment card = find(detail, AmiboDialogFragment.class);
        loaded(card.getView());
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.img_amibo).getVisibility());
        // The card dialog is closed and the looper drained before the picture dialog is opened.
        card.dismiss();
        idle();

        detail.findViewById(R.id.txt_ft).performClick();
        idle();
        AnimalImageDialogFragment picture = find(detail, AnimalImageDialogFragment.class);
        loaded(picture.getView());
        assertEquals(View.VISIBLE, picture.getView().findViewById(R.id.img_amibo).getVisibility());
    }

    @Test
    public void turningTheScreenKeepsOneFilteredListAndTheOpenCardAndPicture() throws Exception {
        server.StandInServer.start();
        // Built here rather than through start() because SearchScreens.rotate needs the
        // controller; it is still added for tearDown.
        ActivityController<AnimalsActivity> list = Robolectric.buildActivity(AnimalsActivity.class, new Intent()).setup();
        controllers.add(list);
        // All later checks use the activity that rotate returns.
        AnimalsActivity activity = SearchScreens.rotate(list);
        selectTab(activity, R.id.tabs, "Cat");
        assertTrue(shown(activity).size() > 0);
        for (Animal a : shown(activity)) {
            assertEquals("Cat", a.species);
        }

        Animal animal = AnimalApplication.getInstance().getAnimals().get(0);
        ActivityController<AnimalDetailActivity> detail = Robolectric.buildActivity(AnimalDetailActivity.class,
                new Intent().putExtra("animal", animal)).setup();
        controllers.add(detail);
        // Both dialogs are opened before a single idle(), and both must still be showing after the
        // turn.
        detail.get().findViewById(R.id.txt_cardno).performClick();
        detail.get().findViewById(R.id.txt_ft).performClick();
        idle();
        AnimalDetailActivity turned = SearchScreens.rotate(detail);
        assertTrue(find(turned, AmiboDialogFragment.class).getDialog().isShowing());
        assertTrue(find(turned, AnimalImageDialogFragment.class).getDialog().isShowing());
    }

    /** Waits for the dialog's picture from the content stand-in; the spinner goes when it is in. */
    private static void loaded(View dialog) throws InterruptedException {
        // Polls at most 100 rounds of settle(100) and stops as soon as the spinner is no longer
        // visible; it never fails on its own, so a timeout surfaces in the caller's visibility
        // assertion.
        for (int i = 0; i < 100 && dialog.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            TestSupport.settle(100);
        }
    }

    private static Animal byName(String name) {
        for (Animal a : AnimalApplication.getInstance().getAnimals()) {
            // The first exact match wins; an unknown name fails with that name as the message.
            if (a.name.equals(name)) return a;
        }
        throw new AssertionError(name);
    }

    private static <F extends Fragment> F find(AnimalDetailActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first attached fragment of the type, or fails when there is none.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
