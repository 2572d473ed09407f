/*
 * Robolectric tests for the town management screen, opened from the home's town card. They cover
 * editing the name and codes through input dialogs, the code length checks, resetting the town,
 * and picking and cropping a profile picture. Every screen starts through the TestSupport.Screens
 * rule, and the main looper is idled after each action so dialogs and results arrive. Edits are
 * stored in AppPreferences for town 0. After the management screen is destroyed, the home, still
 * alive underneath, must show the same values. The picture test swaps in a shadow for
 * ImageView.setImageURI so that a file URI can be displayed.
 */
package galdafen.jalvelor.town.management;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.MainActivity;
import galdafen.jalvelor.R;
import galdafen.jalvelor.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TownManagementTest {
    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    /**
     * Starts the activity and idles once, so work posted during creation has run before the test
     * looks at it.
     */
    private ActivityController<? extends Activity> start(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> controller = screens.start(type, intent);
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The town card's management link opens this screen. */
    private ActivityController<? extends Activity> openFrom(Activity home) {
        // The click only records the started intent. The screen is built from that intent after
        // checking it targets TownManagementActivity.
        home.findViewById(R.id.txt_town_management).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TownManagementActivity.class.getName(), intent.getComponent().getClassName());
        return start(TownManagementActivity.class, intent);
    }

    private static MaterialDialog open(Activity town, int field) {
        town.findViewById(field).performClick();
        idle();
        // The latest dialog is cast to MaterialDialog, so the clicked field must open one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the field's dialog, types the value and confirms with the positive button.
     */
    private static void edit(Activity town, int field, String value) {
        MaterialDialog dialog = open(town, field);
        dialog.getInputEditText().setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void editedNameAndCodesShowOnTheHome() {
        Activity home = start(MainActivity.class, new Intent()).get();
        // With no town saved, the home offers to add one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.add_town).getVisibility());
        ActivityController<? extends Activity> town = openFrom(home);

        edit(town.get(), R.id.txt_town_name, "Leafton");
        edit(town.get(), R.id.txt_my_name, "Tom");
        edit(town.get(), R.id.txt_friend_code, "123456789012");
        edit(town.get(), R.id.txt_dream_code, "ABCD12345678");
        // The screen appends "Town" to the name and shows the friend code in groups of four, while
        // preferences keep the raw values.
        assertEquals("Leafton Town", text(town.get(), R.id.txt_town_name));
        assertEquals("1234-5678-9012", text(town.get(), R.id.txt_friend_code));
        assertEquals("Leafton", AppPreferences.getTownName(app(), 0));
        // The dream code is stored as typed, and the home later shows it split into groups of four
        // as "ABCD-1234-5678".
        assertEquals("ABCD12345678", AppPreferences.getTownDreamCode(app(), 0));

        // Destroying the management screen and then idling is what lets the home refresh its card.
        town.pause().stop().destroy();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.add_town).getVisibility());
        assertEquals("Leafton Town", text(home, R.id.txt_town_name));
        assertEquals("Tom (mayor)", text(home, R.id.txt_my_name));
        assertEquals("1234-5678-9012", text(home, R.id.txt_friend_code));
        assertEquals("ABCD-1234-5678", text(home, R.id.txt_dream_code));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_dream_code_title).getVisibility());
    }

    @Test
    public void codeDialogsTakeExactlyTwelveCharactersAndDeleteClears() {
        // A friend code is saved first, so the neutral button is tested on a code that exists.
        AppPreferences.setTownFriendCode(app(), "123456789012", 0);
        Activity home = start(MainActivity.class, new Intent()).get();
        Activity town = openFrom(home).get();

        MaterialDialog friend = open(town, R.id.txt_friend_code);
        // Masking with TYPE_MASK_CLASS drops the flag bits, so only the number class is compared.
        assertEquals(InputType.TYPE_CLASS_NUMBER, friend.getInputEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        friend.getInputEditText().setText("12345678901");
        // Eleven digits and thirteen digits both keep the positive button disabled; exactly twelve
        // enables it.
        assertFalse(friend.getActionButton(DialogAction.POSITIVE).isEnabled());
        friend.getInputEditText().setText("1234567890123");
        assertFalse(friend.getActionButton(DialogAction.POSITIVE).isEnabled());
        friend.getInputEditText().setText("999988887777");
        assertTrue(friend.getActionButton(DialogAction.POSITIVE).isEnabled());
        // The neutral button deletes the stored code; the twelve digits typed just before are not
        // saved.
        friend.getActionButton(DialogAction.NEUTRAL).performClick();
        idle();
        assertNull(AppPreferences.getTownFriendCode(app(), 0));
        assertEquals("", text(town, R.id.txt_friend_code));

        MaterialDialog dream = open(town, R.id.txt_dream_code);
        // The dream code takes text input because it mixes letters and digits, yet "ABC" is still
        // refused as too short.
        assertEquals(InputType.TYPE_CLASS_TEXT, dream.getInputEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        dream.getInputEditText().setText("ABC");
        assertFalse(dream.getActionButton(DialogAction.POSITIVE).isEnabled());
    }

    @Test
    public void resetClearsTheTownAndTheHomeOffersToAddOne() {
        AppPreferences.setTownName(app(), "Leafton", 0);
        AppPreferences.setTownMyName(app(), "Tom", 0);
        AppPreferences.setTownFriendCode(app(), "123456789012", 0);
        Activity home = start(MainActivity.class, new Intent()).get();
        assertEquals("Leafton Town", text(home, R.id.txt_town_name));
        ActivityController<? extends Activity> town = openFrom(home);

        // The reset menu item asks for confirmation first, and the positive button completes the
        // reset.
        shadowOf(town.get()).clickMenuItem(R.id.action_reset);
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("", text(town.get(), R.id.txt_town_name));
        assertNull(AppPreferences.getTownName(app(), 0));
        assertNull(AppPreferences.getTownMyName(app(), 0));
        assertNull(AppPreferences.getTownFriendCode(app(), 0));

        town.pause().stop().destroy();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.add_town).getVisibility());
        // Once the home offers to add a town again, the added-town card is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.added_town).getVisibility());
    }

    /** Robolectric's ImageDecoder cannot load a file in LEGACY mode; this decodes it the old way. */
    @Implements(ImageView.class)
    public static class ShadowFileImageView extends ShadowView {
        /**
         * Decodes the file at the URI's path with BitmapFactory, so only file URIs produce a
         * bitmap.
         */
        @Implementation
        protected void setImageURI(Uri uri) {
            ((ImageView) realView).setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    @Test
    @Config(shadows = ShadowFileImageView.class)
    public void pickedPictureIsCroppedToASquareProfile() throws Exception {
        AppPreferences.setTownName(app(), "Leafton", 0);
        Activity home = start(MainActivity.class, new Intent()).get();
        ActivityController<? extends Activity> town = openFrom(home);

        // The picture the user picks: 120 x 80, green with a red strip 20 pixels wide at each side.
        File picked = new File(app().getCacheDir(), "picked.png");
        // Pixels with x < 20 or x >= 100 are red; the middle 80 columns are green.
        BufferedImage input = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 80; y++) {
                input.setRGB(x, y, x < 20 || x >= 100 ? 0xff0000 : 0x00ff00);
            }
        }
        ImageIO.write(input, "png", picked);

        town.get().findViewById(R.id.img_profile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(town.get()).getNextStartedActivityForResult();
        // The pick is started for a result with request code 200. Answering it with the file's URI
        // makes the screen start the cropper.
        assertEquals(200, pick.requestCode);
        shadowOf(town.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(town.get()).getNextStartedActivityForResult();
        // The crop runs in CropImageActivity under request code 203. Building it with setup lets
        // it finish with RESULT_OK, and its result intent is handed back to the screen.
        assertEquals(203, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(town.get()).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The stored profile is the centred 80 x 80 square (no red strip left), and the screen shows it.
        String profile = AppPreferences.getTownMyProfile(app(), 0);
        // The centred square of a 120 x 80 picture spans x = 20 to 99. Column 0 therefore maps to
        // x = 20 and column 79 to x = 99, and both are green.
        BufferedImage square = ImageIO.read(new File(Uri.parse(profile).getPath()));
        assertEquals(80, square.getWidth());
        assertEquals(80, square.getHeight());
        assertTrue(green(square.getRGB(0, 40)));
        assertTrue(green(square.getRGB(79, 40)));
        ImageView own = town.get().findViewById(R.id.img_profile);
        // The management screen itself shows the 80 px wide square.
        assertEquals(80, ((BitmapDrawable) own.getDrawable()).getBitmap().getWidth());

        town.pause().stop().destroy();
        idle();
        ImageView shown = home.findViewById(R.id.img_profile);
        // The home loads the picture later, so the loop waits up to 100 rounds of
        // TestSupport.settle(100) for an 80 px wide bitmap.
        for (int i = 0; i < 100 && !(shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 80); i++) {
            TestSupport.settle(100);
        }
        assertEquals(80, ((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
    }

    /** JPEG shifts colours a little: whether this pixel is more green than red. */
    private static boolean green(int rgb) {
        // Bits 8 to 15 hold the green channel and bits 16 to 23 the red. For example, 0x00ff00
        // gives 255 > 0, which counts as green.
        return (rgb >> 8 & 0xff) > (rgb >> 16 & 0xff);
    }
}
