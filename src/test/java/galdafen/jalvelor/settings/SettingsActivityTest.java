/*
 * Robolectric tests for the settings screen cover three flows. They change the theme colour,
 * choose a capture folder behind a storage permission request, and switch the language, which
 * finishes the screen and restarts the app at the home activity. Rows are found by their title
 * text among the RecyclerView's attached children, so a row must be laid out before it can be
 * clicked. Permission requests go through TedPermissionActivity, which the helper builds from the
 * started intent and answers directly. The theme picker stays locked until the banner reports
 * failure or ads are removed for the day.
 */
package galdafen.jalvelor.settings;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.MainActivity;
import galdafen.jalvelor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Captured when the test object is built, so tearDown can restore it after the language
     * change.
     */
    private final Locale initialLocale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the language test sets this; in other tests it stays null, which tearDown checks.
     */
    private ActivityController<MainActivity> home;

    @After
    public void tearDown() {
        // The language change sets the process default locale; the restarted home listens on the static bus.
        Locale.setDefault(initialLocale);
        if (home != null)
            home.pause().stop().destroy();
    }

    /**
     * Searches only attached children, so the row must be on screen and laid out. Throws an
     * AssertionError naming the title when no row matches.
     */
    private static View row(SettingsActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.activity_settings_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleView = row.findViewById(R.id.txt_listitem_settings_title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no settings row " + title);
    }

    private static void clickRow(SettingsActivity activity, String title) {
        row(activity, title).performClick();
        // Idling delivers whatever the click posted, such as a dialog or a started permission
        // request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user answers the permission request the app just made: allows all it asks for, or nothing. */
    private void answerPermissionRequest(Activity activity, boolean allow) {
        // The app's request starts TedPermissionActivity, and building that activity from the
        // started intent lets the test answer the same request.
        TedPermissionActivity proxy = Robolectric.buildActivity(TedPermissionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(proxy).getLastRequestedPermission();
        // A new int array is all zeros, which equals PERMISSION_GRANTED. The allow branch keeps it
        // and also grants the permissions on the application, so later permission checks pass.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            // When denying, every requested permission is marked as denied.
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        proxy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches an item by its md_title text. Only attached rows are scanned, so the item must be
     * visible in the dialog.
     */
    public static void clickListItem(MaterialDialog dialog, String text) {
        RecyclerView list = dialog.getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.md_title)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog item " + text);
    }

    @Test
    public void themeColourCaptureFolderAndLanguageChange() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The banner failed to load, which unlocks the theme picker; a swatch sets the colour.
        clickRow(activity, "Theme colour");
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Second row of four swatches, first swatch: the fifth palette colour.
        ((ViewGroup) ((ViewGroup) picker.getCustomView()).getChildAt(1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen colour is both stored and applied to the open screen's toolbar, without a
        // restart.
        assertEquals(0xFFEF5350, AppPreferences.getThemeColor(app));
        assertEquals(0xFFEF5350, ((ColorDrawable) activity.getToolbar().getBackground()).getColor());

        // A denied storage request opens no folder chooser.
        clickRow(activity, "Capture folder");
        answerPermissionRequest(activity, false);
        // The latest dialog is still the theme picker, which shows that no chooser opened after
        // the denial.
        assertSame(picker, ShadowDialog.getLatestDialog());

        // Once what the app asks for is allowed, the chooser lists the folders; entering a
        // sub-folder and choosing it stores it and shows it in the row.
        File shots = new File(Environment.getExternalStorageDirectory(), "shots");
        // The folder is made under the shadow external storage, so the chooser has a sub-folder to
        // list.
        assertTrue(shots.mkdirs());
        clickRow(activity, "Capture folder");
        answerPermissionRequest(activity, true);
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        clickListItem(chooser, "shots");
        // The positive button chooses the folder currently entered, "shots", not its parent.
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shots.getAbsolutePath(), AppPreferences.getCaptureDir(app));
        assertEquals(shots.getAbsolutePath(), ((TextView) row(activity, "Capture folder")
                .findViewById(R.id.txt_listitem_settings_subtitle)).getText().toString());

        // A new language is stored and applied, and the app restarts at the home in it.
        clickRow(activity, "Language");
        clickListItem((MaterialDialog) ShadowDialog.getLatestDialog(), "Japanese");
        // Japanese is index 1 in the stored language list.
        assertEquals(1, AppPreferences.getLanguageIndex(app));
        assertEquals(Locale.JAPAN, app.getResources().getConfiguration().getLocales().get(0));
        assertTrue(activity.isFinishing());
        // The restart intent targets MainActivity. Building the home from it checks that the new
        // locale carries into a fresh activity.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        home = Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertEquals(Locale.JAPAN, home.get().getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void themePickerIsLockedUntilTheBannerFailsOrAdsAreRemoved() {
        // The lifecycle is driven by hand with no looper idle, so the banner's failure is still
        // queued when the row is clicked.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class)
                .create().start().postCreate(null).resume();
        // Laid out by hand, before the main looper delivers the banner's failure.
        RecyclerView list = controller.get().findViewById(R.id.activity_settings_recyclerview);
        // Without setup's layout pass the list has no attached rows. It is measured and laid out
        // at 480 x 800 so that row() can find the title.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        clickRow(controller.get(), "Theme colour");
        assertEquals("Open the banner ad at the bottom once to unlock the themes.", ShadowToast.getTextOfLatestToast());
        // While the picker is locked, the click shows only the toast and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // This idle delivers the banner's failure, after which the same click opens the picker.
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(controller.get(), "Theme colour");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.dismiss();

        // With ads removed for today no banner is asked for, and the picker opens at once.
        AppPreferences.setAdRemoveOneDay(app, System.currentTimeMillis());
        SettingsActivity unlocked = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        clickRow(unlocked, "Theme colour");
        // A new dialog, not the dismissed one, must be showing, and no idle was needed to get
        // there.
        assertNotSame(picker, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
