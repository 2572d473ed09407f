/*
 * Checks the home screen's capture: a menu row opens a multi-choice dialog of sections, confirming
 * writes one PNG of the ticked sections into the folder set in AppPreferences, and a toast names
 * the file. The helper capture drives the dialog and returns the folder listing, and picture
 * decodes a file so its size can be compared with the views. Three captures run in sequence on one
 * activity, each relying on the dialog remembering the previous choice. Each file is deleted
 * before the next capture, so the listing only ever holds the newest one.
 */
package galdafen.jalvelor;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.wish.WishItem;

import static galdafen.jalvelor.settings.SettingsActivityTest.clickListItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCaptureTest {
    /**
     * Set by the test before anything else; tearDown takes it through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Opens the capture from the menu, checks which sections the dialog shows ticked, toggles the
     * given ones and confirms; returns the capture folder's files once the picture had time.
     */
    private static File[] capture(MainActivity activity, File dir, Integer[] ticked, String... toggle) {
        MainActivityMenuTest.clickMenu(activity, "Capture home");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The ticked indices are asserted before any toggle, so each call also checks what the
        // dialog kept from the previous capture.
        assertArrayEquals(ticked, dialog.getSelectedIndices());
        for (String section : toggle)
            clickListItem(dialog, section);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Advances the main looper's clock by 600 ms, so work the confirm posted with a delay up
        // to that has run before the folder is listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return dir.listFiles();
    }

    private static Bitmap picture(File file) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        // Decodes the whole file; the width and height of the result are then compared with the
        // views that went into it.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void captureWritesTheSectionsPickedInItsDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "captures");
        // mkdirs returns false when the folder already exists, so this also asserts that the run
        // starts without one.
        assertTrue(dir.mkdirs());
        AppPreferences.setCaptureDir(app, dir.getAbsolutePath());
        // An animal in the wish list shows the phase table, which is then left out of the picture.
        AppPreferences.saveWishItem(app, new WishItem(0, AnimalApplication.getInstance().getAnimals().get(0), 0), 0, 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        View town = activity.findViewById(R.id.content_town);
        View wishTable = activity.findViewById(R.id.wishTable);

        // The indices are 0 town card, 1 wish list and 2 compatibility table, as the later calls
        // show: after unticking the table {0,1} remain, and after the town card only {1}.
        File[] files = capture(activity, dir, new Integer[]{0, 1, 2}, "Compatibility table");
        assertEquals(1, files.length);
        assertEquals("Saved: " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        Bitmap picture = picture(files[0]);
        // With the table left out, the picture is the town card stacked on the wish table: its
        // height is their sum and its width the town card's.
        assertEquals(town.getHeight() + wishTable.getHeight(), picture.getHeight());
        assertEquals(town.getWidth(), picture.getWidth());
        // The sections hidden for the picture are shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phaseTable).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_town_management).getVisibility());

        // The choice is kept; leaving out the town card too leaves the wish list alone.
        assertTrue(files[0].delete());
        files = capture(activity, dir, new Integer[]{0, 1}, "Town card");
        assertEquals(1, files.length);
        // Only the wish table is left, so the height is that view's alone.
        assertEquals(wishTable.getHeight(), picture(files[0]).getHeight());

        // With nothing ticked nothing is written.
        assertTrue(files[0].delete());
        // Unticking the wish list leaves no section, and the listing stays empty.
        assertEquals(0, capture(activity, dir, new Integer[]{1}, "Wish list").length);
    }
}
