package galdafen.jalvelor;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.wish.WishItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityCaptureTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void captureWritesPickedSectionsIntoCaptureFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "captures");
        assertTrue(dir.mkdirs());
        AppPreferences.setCaptureDir(app, dir.getAbsolutePath());
        // An animal in the wish list shows the phase table, which is then left out of the picture.
        AppPreferences.saveWishItem(app, new WishItem(0, AnimalApplication.getInstance().getAnimals().get(0), 0), 0, 0);
        AppPreferences.setCaptureEnabled(app, 2, false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        View town = activity.findViewById(R.id.content_town);
        View wishTable = activity.findViewById(R.id.wishTable);
        View content = activity.findViewById(R.id.content_wish);
        int fullHeight = town.getHeight() + content.getHeight();

        MainActivityMenuTest.clickMenu(activity, "Capture home");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertEquals("Saved: " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        byte[] png = Files.readAllBytes(files[0].toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotEquals(fullHeight, picture.getHeight());
        assertEquals(town.getHeight() + wishTable.getHeight(), picture.getHeight());
        assertEquals(town.getWidth(), picture.getWidth());
        // The sections hidden for the picture are shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phaseTable).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_town_management).getVisibility());
    }
}
