/*
 * Robolectric tests of the amiibo card screen and its AchievementTracker. The grid fills only
 * after the background load posts to the main thread, and category buttons and search narrow it. A
 * collected mark survives a new activity and removes the dim and blur from that card. Progress is
 * a one-decimal percentage per category. Loading is asynchronous, so tests poll through open and
 * loaded instead of relying on a single idle.
 */
package jalvelor.amiibo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;
import galdafen.jalvelor.TestSupport;
import galdafen.jalvelor.gson.Animal;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AmiiboActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any activity is built.
        server.StandInServer.start();
    }

    private static ActivityController<AmiiboActivity> open() throws InterruptedException {
        ActivityController<AmiiboActivity> controller = Robolectric.buildActivity(AmiiboActivity.class).setup();
        loaded(controller.get());
        return controller;
    }

    /** The cards load in the background with a one-second pause, then the progress shows. */
    private static void loaded(AmiiboActivity activity) throws InterruptedException {
        TextView progress = activity.findViewById(R.id.txt_achieve);
        // Polls up to 100 rounds of settle until the progress text is non-empty; running out does
        // not fail here, the caller's assertions do.
        for (int i = 0; i < 100 && progress.getText().length() == 0; i++) {
            TestSupport.settle(100);
        }
    }

    @Test
    public void theGridsListChangesOnlyWhenTheLoadHandsItsResultToTheMainThread() throws Exception {
        ActivityController<AmiiboActivity> controller = Robolectric.buildActivity(AmiiboActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.list_amiibo);
        SearchScreens.idle();
        // Waits in real time, up to 200 rounds of 50 ms, until the background load has queued work
        // on the paused main looper; the grid must still be empty then, and holds all 418 cards
        // only after that work runs in the next idle.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        assertEquals(0, grid.getAdapter().getItemCount());
        SearchScreens.idle();
        assertEquals(418, grid.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void turningTheScreenKeepsOneGridThatTheButtonsFilter() throws Exception {
        ActivityController<AmiiboActivity> controller = open();
        // The rebuilt activity loads its cards again, so it is waited on before the button is
        // used.
        AmiiboActivity activity = SearchScreens.rotate(controller);
        loaded(activity);
        activity.findViewById(R.id.btn_amibo_1).performClick();
        // Category button 1 narrows the grid to 100 cards, also after the rebuild.
        assertEquals(100, ((RecyclerView) activity.findViewById(R.id.list_amiibo)).getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void categorySearchAndRememberedCard() throws Exception {
        ActivityController<AmiiboActivity> controller = open();
        AmiiboActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.list_amiibo);
        TextView progress = activity.findViewById(R.id.txt_achieve);
        assertEquals(418, grid.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_amibo_1).performClick();
        assertEquals(100, grid.getAdapter().getItemCount());
        SearchScreens.search(activity, "ket");
        assertEquals(2, grid.getAdapter().getItemCount());

        View card = SearchScreens.row(grid, 0);
        String name = ((TextView) card.findViewById(R.id.txt_name)).getText().toString();
        card.findViewById(R.id.img_collected).performClick();
        // One collected card of the 100 in category 1 gives 1.0%, kept to one decimal.
        assertEquals("1.0% collected", progress.getText().toString());
        controller.pause().stop().destroy();

        // A fresh activity with the same filter and search lists the same two cards in the same
        // order, so row 0 is the card marked before.
        controller = open();
        activity = controller.get();
        grid = activity.findViewById(R.id.list_amiibo);
        activity.findViewById(R.id.btn_amibo_1).performClick();
        SearchScreens.search(activity, "ket");
        View collected = SearchScreens.row(grid, 0);
        View other = SearchScreens.row(grid, 1);
        ImageView sharpImage = collected.findViewById(R.id.img_amibo);
        ImageView blurredImage = other.findViewById(R.id.img_amibo);
        // Pictures load asynchronously; waits up to 100 rounds until both rows have one.
        for (int i = 0; i < 100 && (sharpImage.getDrawable() == null || blurredImage.getDrawable() == null); i++) {
            TestSupport.settle(100);
        }
        assertEquals(name, ((TextView) collected.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("1.0% collected", ((TextView) activity.findViewById(R.id.txt_achieve)).getText().toString());
        // The dim layer shows only on cards not collected.
        assertEquals(View.GONE, collected.findViewById(R.id.dim).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.dim).getVisibility());
        // both load the same picture; only the uncollected one goes through the blur
        Bitmap sharp = ((BitmapDrawable) sharpImage.getDrawable()).getBitmap();
        Bitmap blurred = ((BitmapDrawable) blurredImage.getDrawable()).getBitmap();
        assertEquals(sharp.getWidth(), blurred.getWidth());
        // the placeholder picture has two flat colours; the blur mixes them where they meet
        assertEquals(2, colours(sharp));
        assertTrue(colours(blurred) > 2);
        controller.pause().stop().destroy();
    }

    private static long colours(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Counts distinct ARGB values over every pixel, read row by row with the bitmap's width as
        // stride.
        return Arrays.stream(pixels).distinct().count();
    }

    @Test
    public void progressPerCategory() {
        ArrayList<Animal> animals = new ArrayList<>();
        String[] cards = {"1", "100", "101", "+1", "s1", "f1"};
        for (int i = 0; i < cards.length; i++) {
            Animal animal = new Animal();
            animal.no = i + 1;
            animal.cardno = cards[i];
            animals.add(animal);
        }
        AchievementTracker tracker = new AchievementTracker();
        tracker.markCollected(2);
        tracker.markCollected(4);
        tracker.markCollected(4);
        assertEquals("33.3% collected", tracker.getProgressText(animals, 0));
        assertEquals("50.0% collected", tracker.getProgressText(animals, 1));
        assertEquals("0.0% collected", tracker.getProgressText(animals, 2));
        assertEquals("100.0% collected", tracker.getProgressText(animals, 5));
        // One unmark clears number 4 despite the two marks: category 5 drops from 100.0% to 0.0%,
        // so number 4 was its only collected card.
        tracker.unmarkCollected(4);
        assertEquals("0.0% collected", tracker.getProgressText(animals, 5));
        assertEquals(6, animals.size());
    }
}
