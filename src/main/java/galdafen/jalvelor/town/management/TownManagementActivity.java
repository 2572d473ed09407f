/*
 * Shows and edits the stored details of the current town: profile image, town name, the player's
 * name, a friend code and a dream code. onCreate reads the current town index once, binds the
 * views and fills them from AppPreferences, and every later read and write uses that index.
 * Tapping the image starts an image pick whose result comes back through onActivityResult, which
 * then starts a crop and saves the cropped image's URI. Tapping a text field opens an input
 * dialog; dialogTitleRes records which field it is for, and its callbacks switch on it to save or
 * clear just that value. The reset menu item clears all five values, and onDestroy posts
 * "UPDATE_TOWN_INFO" so other screens can reload.
 */
package galdafen.jalvelor.town.management;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;

import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import galdafen.jalvelor.events.AppEvents;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

public class TownManagementActivity extends BaseAdActivity implements View.OnClickListener {

    /**
     * These views are assigned in initViews and are null before it runs.
     */
    private CircleImageView profileImage;

    private TextView townNameView;
    private TextView myNameView;
    private TextView friendCodeView;
    private TextView dreamCodeView;

    /**
     * Set by onClick before a dialog is shown; it is both the dialog title and the value the input
     * and delete callbacks switch on to pick the field. Zero means no field yet.
     */
    private int dialogTitleRes = 0;
    /**
     * Fixed in onCreate; every preference read and write on this screen is keyed by it.
     */
    private int townIndex      = 0;

    // shows a 12 character code as XXXX-XXXX-XXXX
    private void formatCode(TextView codeView, String code) {
        // Codes that are null, empty or not exactly 12 characters are shown as stored, without
        // dashes.
        if (!TextUtils.isEmpty(code) && code.length() == 12) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                // A dash goes before positions 4 and 8, so "123456789012" becomes
                // "1234-5678-9012".
                if (i > 0 && i % 4 == 0) {
                    sb.append("-");
                }
                sb.append(code.charAt(i));
            }
            codeView.setText(sb.toString());
        } else {
            codeView.setText(code);
        }
    }

    private void setMyNameText(TextView view, String name) {
        // The suffix is added only to a real name; null or empty is passed to setText unchanged.
        if (!TextUtils.isEmpty(name)) {
            name += " " + getString(R.string.villageHead);
        }
        view.setText(name);
    }

    private void setTownNameText(TextView view, String name) {
        // Same rule as setMyNameText, with the town suffix.
        if (!TextUtils.isEmpty(name)) {
            name += " " + getString(R.string.town);
        }
        view.setText(name);
    }

    /**
     * Reads all five stored values for townIndex. It must run after townIndex is set and after
     * initViews has bound the views.
     */
    private void loadTownInfo() {
        String townProfile = AppPreferences.getTownMyProfile(getApplicationContext(), townIndex);
        String townName = AppPreferences.getTownName(getApplicationContext(), townIndex);
        String myName = AppPreferences.getTownMyName(getApplicationContext(), townIndex);
        String friendCode = AppPreferences.getTownFriendCode(getApplicationContext(), townIndex);
        String dreamCode = AppPreferences.getTownDreamCode(getApplicationContext(), townIndex);

        // With no stored image the load is skipped and the view keeps whatever it already shows.
        if (!TextUtils.isEmpty(townProfile)) {
            RequestCreator requestCreator = Picasso.with(this).load(townProfile);
            // If the stored URI cannot be loaded, the newleaf drawable is shown instead.
            requestCreator.error(R.drawable.newleaf);
            requestCreator.into(profileImage);
        }

        setTownNameText(townNameView, townName);
        setMyNameText(myNameView, myName);
        formatCode(friendCodeView, friendCode);
        formatCode(dreamCodeView, dreamCode);
    }

    private void showResetDialog() {
        // Nothing is cleared unless the user confirms with the delete button.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.title(R.string.town_remove);
        dialogBuilder.content(R.string.town_remove_subtitle);
        dialogBuilder.positiveText(R.string.delete);
        dialogBuilder.negativeText(R.string.common_cancel);
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Each of the five values is overwritten with null for this town only.
                AppPreferences.setTownMyProfile(getApplicationContext(), null, townIndex);
                AppPreferences.setTownName(getApplicationContext(), null, townIndex);
                AppPreferences.setTownMyName(getApplicationContext(), null, townIndex);
                AppPreferences.setTownFriendCode(getApplicationContext(), null, townIndex);
                AppPreferences.setTownDreamCode(getApplicationContext(), null, townIndex);

                // The views are blanked directly rather than by calling loadTownInfo, and the
                // image returns to the newleaf drawable.
                profileImage.setImageResource(R.drawable.newleaf);
                townNameView.setText(null);
                myNameView.setText(null);
                friendCodeView.setText(null);
                dreamCodeView.setText(null);
            }
        });
        dialogBuilder.show();
    }

    /**
     * Binds the views and sends their clicks to onClick. This must run before loadTownInfo
     * writes into these views.
     */
    protected void initViews() {
        profileImage = (CircleImageView) findViewById(R.id.img_profile);
        townNameView = (TextView) findViewById(R.id.txt_town_name);
        myNameView = (TextView) findViewById(R.id.txt_my_name);
        friendCodeView = (TextView) findViewById(R.id.txt_friend_code);
        dreamCodeView = (TextView) findViewById(R.id.txt_dream_code);

        // The activity itself handles all five taps; onClick tells them apart by view id.
        profileImage.setOnClickListener(this);
        townNameView.setOnClickListener(this);
        myNameView.setOnClickListener(this);
        friendCodeView.setOnClickListener(this);
        dreamCodeView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, and results that are not RESULT_OK, fall through with
        // nothing done.
        super.onActivityResult(requestCode, resultCode, intent);

        // 200: image picked, 203: image cropped
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Reads the chosen image's URI from the returned intent.
                Uri imageUri = CropImage.getPickImageResultUri(this, intent);

                Logger.log("TownManagementActivity", "PICK_IMAGE:" + imageUri);
                // A null URI ends the flow without starting the crop.
                if (imageUri != null) {
                    CropImage.ActivityBuilder builder = CropImage.activity(imageUri);
                    builder.setGuidelines(CropImageView.Guidelines.ON);
                    // Started from this activity, so the crop result returns here with the crop
                    // request code.
                    builder.start(this);
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // getActivityResult unpacks the crop result from the returned intent.
                Uri resultUri = CropImage.getActivityResult(intent).getUri();
                Logger.log("TownManagementActivity", "CROP_IMAGE:" + resultUri);
                if (resultUri != null) {
                    // Shown at once, before it is saved.
                    profileImage.setImageURI(resultUri);

                    // Stores the crop URI as a string so loadTownInfo can load it when the
                    // screen next opens.
                    AppPreferences.setTownMyProfile(getApplicationContext(), resultUri.toString(), townIndex);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Defaults for a text field: no dialog unless a case below asks for one, at least 1
        // character, plain text input.
        boolean requestInput = false;
        String inputHint = null;
        String inputPrefill = null;
        int minLength = 1;
        int inputType = InputType.TYPE_CLASS_TEXT;
        switch (v.getId()) {
            case R.id.img_profile:
                // The image has no dialog; the rest of this flow runs in onActivityResult.
                CropImage.startPickImageActivity(this);
                break;
            case R.id.txt_town_name:
                dialogTitleRes = R.string.townName;
                requestInput = true;
                inputHint = getString(R.string.townName_hint);
                inputPrefill = AppPreferences.getTownName(getApplicationContext(), townIndex);
                break;
            case R.id.txt_my_name:
                dialogTitleRes = R.string.myName;
                requestInput = true;
                inputHint = getString(R.string.myName_hint);
                inputPrefill = AppPreferences.getTownMyName(getApplicationContext(), townIndex);
                break;
            case R.id.txt_friend_code:
                dialogTitleRes = R.string.friendCode;
                // With the upper bound of 12 below, codes must be exactly 12 characters.
                minLength = 12;
                requestInput = true;
                inputHint = getString(R.string.friendCode_hint);
                inputPrefill = AppPreferences.getTownFriendCode(getApplicationContext(), townIndex);
                break;
            case R.id.txt_dream_code:
                dialogTitleRes = R.string.dreamCode;
                minLength = 12;
                requestInput = true;
                inputHint = getString(R.string.dreamCode_hint);
                inputPrefill = AppPreferences.getTownDreamCode(getApplicationContext(), townIndex);
                break;

        }

        // Taps on other views leave requestInput false, so nothing is shown.
        if (requestInput) {
            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
            dialogBuilder.title(dialogTitleRes);
            // The prefilled text is the stored value, so editing starts from what is saved.
            dialogBuilder.input(inputHint, inputPrefill, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    // Reads the field when the button is pressed, so the last value set by onClick
                    // picks what is saved.
                    switch (dialogTitleRes) {
                        case R.string.townName:
                            setTownNameText(townNameView, input.toString());
                            AppPreferences.setTownName(getApplicationContext(), input.toString(), townIndex);
                            break;
                        case R.string.myName:
                            setMyNameText(myNameView, input.toString());
                            AppPreferences.setTownMyName(getApplicationContext(), input.toString(), townIndex);
                            break;
                        case R.string.friendCode:
                            // The code is stored as typed; the dashes from formatCode exist only
                            // in the view.
                            formatCode(friendCodeView, input.toString());
                            AppPreferences.setTownFriendCode(getApplicationContext(), input.toString(), townIndex);
                            break;
                        case R.string.dreamCode:
                            formatCode(dreamCodeView, input.toString());
                            AppPreferences.setTownDreamCode(getApplicationContext(), input.toString(), townIndex);
                            break;
                    }
                }
            });
            // The neutral delete button clears just this one field, both on screen and in the
            // stored preferences.
            dialogBuilder.neutralText(R.string.delete);
            dialogBuilder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    switch (dialogTitleRes) {
                        case R.string.townName:
                            setTownNameText(townNameView, null);
                            AppPreferences.setTownName(getApplicationContext(), null, townIndex);
                            break;
                        case R.string.myName:
                            setMyNameText(myNameView, null);
                            AppPreferences.setTownMyName(getApplicationContext(), null, townIndex);
                            break;
                        case R.string.friendCode:
                            formatCode(friendCodeView, null);
                            AppPreferences.setTownFriendCode(getApplicationContext(), null, townIndex);
                            break;
                        case R.string.dreamCode:
                            formatCode(dreamCodeView, null);
                            AppPreferences.setTownDreamCode(getApplicationContext(), null, townIndex);
                            break;
                    }
                }
            });
            // Only the friend code gets a number keypad; the dream code and both names use plain
            // text.
            dialogBuilder.inputType(dialogTitleRes == R.string.friendCode ? InputType.TYPE_CLASS_NUMBER : inputType);
            // input length between minLength and 12 characters
            dialogBuilder.inputRange(minLength, 12);
            dialogBuilder.negativeText(android.R.string.cancel);
            dialogBuilder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_town_management);

        initToolbar(R.id.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle(R.string.townInformation);

        // Read once when the screen opens. It must be set before loadTownInfo reads the values
        // stored under it.
        townIndex = AnimalUtils.getCurrentTownIndex();

        initViews();
        loadTownInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The reset item it adds, action_reset, is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.reset_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Posted every time the screen closes, whether or not anything was edited, so listeners
        // can reload the town details.
        AppEvents.getInstance().post("UPDATE_TOWN_INFO");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_reset:
                showResetDialog();
                break;
        }
        // Both handled items still fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
