/*
 * Tests the screen that loads a picture for a typed code into ScreenShotLoadDialog and saves it to
 * the capture folder. setUp points the capture folder at a fresh temporary folder and grants
 * storage permission before building the activity, so each test starts with an empty folder whose
 * files it can count. load types the code and taps load; shown then idles the main looper and
 * polls until the dialog shows its save button or its empty text, since the picture is not there
 * when the click returns. savedFile and size check the name and pixel size of the single written
 * file.
 */
package app.jalvelor.screenshot;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;
import galdafen.jalvelor.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotInfoActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File captureDir;
    private ScreenshotInfoActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, before any test in the class runs.
        server.StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        captureDir = temp.newFolder();
        // Set before the activity is built so every save lands in this test's own folder.
        AppPreferences.setCaptureDir(RuntimeEnvironment.getApplication(), captureDir.getAbsolutePath());
        // Granted up front so saving goes ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(ScreenshotInfoActivity.class).setup().get();
    }

    /** Types the code, taps load and waits until the picture or the empty text shows; returns the dialog. */
    private ScreenShotLoadDialog load(String code) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.edt_code)).setText(code);
        activity.findViewById(R.id.btn_load).performClick();
        return shown();
    }

    /** The open dialog once its picture or its empty text shows. */
    private ScreenShotLoadDialog shown() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        ScreenShotLoadDialog dialog = null;
        // The last matching fragment is kept; if none was opened, as for an empty code, null is
        // returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScreenShotLoadDialog) {
                dialog = (ScreenShotLoadDialog) fragment;
            }
        }
        // Up to 100 rounds of settle(100), stopping once either view is shown; running out does
        // not fail here, so the caller's assertions report it.
        for (int i = 0; i < 100 && dialog != null && !dialog.getView().findViewById(R.id.btn_save).isShown()
                && !dialog.getView().findViewById(R.id.txt_empty).isShown(); i++) {
            TestSupport.settle(100);
        }
        return dialog;
    }

    private static int[] size(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        return new int[]{image.getWidth(), image.getHeight()};
    }

    private File savedFile(String suffix) {
        File[] files = captureDir.listFiles();
        // Exactly one file must be present, so a save may write nothing else into the folder.
        assertEquals(1, files.length);
        // Names start with newleaf_ and end with the save kind and the code, as in _code_1234.jpg.
        assertTrue(files[0].getName(), files[0].getName().startsWith("newleaf_") && files[0].getName().endsWith(suffix));
        return files[0];
    }

    @Test
    public void codeLoadsItsPictureAndSaveWritesIt() throws Exception {
        // The first visit to the last help page points at the code field once.
        assertFalse(AppPreferences.isShowcaseScreenshot(activity));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The pointer is added as the last child of the window's decor view, above the screen's
        // content.
        View pointer = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(pointer instanceof TapTargetView && pointer.isShown());
        assertTrue(AppPreferences.isShowcaseScreenshot(activity));

        ScreenShotLoadDialog dialog = load("1234");
        View view = dialog.getView();
        assertTrue(view.findViewById(R.id.btn_save).isShown());

        view.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File saved = savedFile("_code_1234.jpg");
        // The plain save keeps the loaded picture's size, 320 by 180.
        assertEquals(320, size(saved)[0]);
        assertEquals(180, size(saved)[1]);
        // A finished save closes the dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void upscaleSavesThePictureTwiceAsLarge() throws Exception {
        ScreenShotLoadDialog dialog = load("5678");
        dialog.getView().findViewById(R.id.btn_save_waifu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog closes once the upscaled picture is saved
        for (int i = 0; i < 100 && dialog.isAdded(); i++) {
            TestSupport.settle(100);
        }

        File saved = savedFile("_waifu2x_5678.jpg");
        // The upscaled file is twice the plain one in each direction: 640 by 360 against 320 by
        // 180.
        assertEquals(640, size(saved)[0]);
        assertEquals(360, size(saved)[1]);
    }

    @Test
    public void turningTheScreenKeepsTheOpenCodesPicture() throws Exception {
        ActivityController<ScreenshotInfoActivity> controller = Robolectric.buildActivity(ScreenshotInfoActivity.class).setup();
        // Built again with a controller that rotate can recreate; the activity made in setUp is
        // dropped.
        activity = controller.get();
        load("1234");
        activity = SearchScreens.rotate(controller);
        // shown() looks the dialog up in the recreated activity, which must still show the loaded
        // picture.
        assertTrue(shown().getView().findViewById(R.id.btn_save).isShown());
    }

    @Test
    public void emptyCodeOpensNothingAndMissingCodeShowsTheEmptyText() throws Exception {
        // An empty code opens no dialog, so shown finds none and returns null.
        assertNull(load(""));

        View view = load("9999").getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.txt_empty).getVisibility());
        // With no picture for 9999, both save buttons are gone and only the empty text shows.
        assertEquals(View.GONE, view.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.btn_save_waifu).getVisibility());
    }
}
