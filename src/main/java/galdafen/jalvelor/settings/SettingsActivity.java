/*
 * Shows the app's settings as a RecyclerView list and acts on taps by comparing each row's title
 * with string resources. Tapping the theme row opens a theme picker, but only once `themeUnlocked`
 * is set. That happens when an ad opens, an ad fails to load, or ads are removed. Tapping the
 * capture directory row first asks for storage permission, then opens a folder chooser whose
 * result comes back through `onFolderSelection`. Tapping the language row opens a dialog that
 * saves the new index and relaunches `MainActivity`. `initRecyclerView` must run before
 * `loadSettingItems`, because it creates the list and adapter that the loader fills.
 */
package galdafen.jalvelor.settings;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.MainActivity;
import galdafen.jalvelor.R;
import galdafen.jalvelor.ads.BaseAdActivity;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.events.AppEvents;

import com.google.android.gms.ads.AdListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.ArrayList;

public class SettingsActivity extends BaseAdActivity implements FolderChooserDialog.FolderCallback {
    private RecyclerView recyclerView;
    private SettingsAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so entries edited here show up after a
     * `notifyDataSetChanged` call.
     */
    private ArrayList<SettingEntry> settingItems;

    /**
     * Current theme color, read from preferences in `onCreate`. It preselects the picker and is
     * replaced by whatever the user picks.
     */
    private int theme;
    /**
     * Gates the theme row. It is set by the ad listener or the ad-removal check in `onCreate`, and
     * it is never reset to false within this activity.
     */
    private boolean themeUnlocked = false;

    /**
     * Maps the stored language index to a label in the same 0–4 order as `showLanguageDialog`'s
     * items; index 2, for example, gives the English label. Any other index returns null, and the
     * adapter then hides the row's subtitle.
     */
    private String getLanguageLabel() {
        String text = null;

        int index = AppPreferences.getLanguageIndex(this);
        switch (index) {
            case 0:
                text = getString(R.string.settings_language_default);
                break;
            case 1:
                text = getString(R.string.settings_language_japan);
                break;
            case 2:
                text = getString(R.string.settings_language_english);
                break;
            case 3:
                text = getString(R.string.settings_language_korea);
                break;
            case 4:
                text = getString(R.string.settings_language_france);
                break;
        }

        return text;
    }

    /**
     * Appends the section header and three rows in a fixed order. The language row lands at index
     * 3, which `showLanguageDialog` relies on when it updates the row's value by position.
     */
    private void loadSettingItems() {
        settingItems.add(new SettingEntry(0, getString(R.string.common_settings_general)));
        settingItems.add(new SettingEntry(getString(R.string.common_settings_general_theme), null));
        settingItems.add(new SettingEntry(getString(R.string.common_settings_general_capture_dir), AppPreferences.getCaptureDir(this)));
        settingItems.add(new SettingEntry(getString(R.string.settings_language), getLanguageLabel()));
        adapter.notifyDataSetChanged();
    }

    /**
     * The folder chooser only opens after both permissions are granted. It starts at the saved
     * capture directory, and the chosen folder arrives in `onFolderSelection`. Denial does nothing
     * here beyond the library's denied message.
     */
    private void requestStoragePermission() {
        TedPermission.Builder permissionBuilder = TedPermission.with(this);
        permissionBuilder.setPermissionListener(new com.gun0912.tedpermission.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                String lastDirectory = AppPreferences.getCaptureDir(AnimalApplication.getInstance());

                FolderChooserDialog.Builder builder = new FolderChooserDialog.Builder(SettingsActivity.this);
                builder.chooseButton(R.string.select);
                builder.initialPath(lastDirectory);
                builder.show(SettingsActivity.this);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        });
        permissionBuilder.setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]");
        // The folder chooser checks READ, which allowing WRITE alone does not grant.
        permissionBuilder.setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        permissionBuilder.check();
    }

    /**
     * Item order must match `getLanguageLabel`'s indexes, since the dialog position is stored
     * directly as the language index.
     */
    private void showLanguageDialog() {
        CharSequence[] items = {
                getString(R.string.settings_language_default),
                getString(R.string.settings_language_japan),
                getString(R.string.settings_language_english),
                getString(R.string.settings_language_korea),
                getString(R.string.settings_language_france)};

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.settings_language);
        builder.items(items);
        builder.itemsCallbackSingleChoice(AppPreferences.getLanguageIndex(this), new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Re-selecting the current language changes nothing. Otherwise the index is saved,
                // row 3's label is updated, and the language is applied.
                boolean languageChanged = AppPreferences.getLanguageIndex(getApplicationContext()) != position;
                if (languageChanged) {
                    AppPreferences.setLanguageIndex(getApplicationContext(), position);
                    settingItems.get(3).value = text.toString();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    AnimalApplication.getInstance().changeLanguage();

                    // Closes this activity and the ones below it in the task, then starts
                    // `MainActivity` fresh so screens are rebuilt with the new language.
                    SettingsActivity.this.finishAffinity();
                    Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                    startActivity(intent);
                }

                return false;
            }
        });

        builder.show();
    }

    /**
     * The picker opens with the current theme preselected. A pick stores it in `theme` and applies
     * the color. It also posts "UPDATE_THEME" through `AppEvents` for other listeners, and rebinds
     * the rows.
     */
    private void showThemeDialog() {
        ThemePicker.Builder builder = new ThemePicker.Builder(this, R.string.common_settings_general_theme);
        builder.setSelectedTheme(theme);
        builder.setTitleVisible(true);
        builder.setPreviewEnabled(false);
        ThemePicker themePicker = builder.build();

        themePicker.setOnThemeSelectedListener(new ThemePicker.OnThemeSelectedListener() {
            @Override
            public void onThemeSelected(ThemePicker themePicker, int selectedTheme) {
                theme = selectedTheme;
                applyThemeColor(theme);

                AppEvents.getInstance().post("UPDATE_THEME");

                adapter.notifyDataSetChanged();
            }
        });
        themePicker.show();
    }

    @Override
    public void onFolderChooserDismissed(FolderChooserDialog dialog) {

    }

    /**
     * Scans the adapter for the capture directory entry by title. With the four entries from
     * `loadSettingItems`, the loop breaks at i=2. If nothing matches, `item` is left at the last
     * entry, or null for an empty list, so its title is checked again before writing.
     */
    @Override
    public void onFolderSelection(FolderChooserDialog dialog, File folder) {
        int count = adapter.getItemCount();

        SettingEntry item = null;
        for(int i=0; i<count; i++) {
            item = adapter.getItem(i);
            // stop at the capture directory entry
            if (getString(R.string.common_settings_general_capture_dir).equals(item.title)) {
                break;
            }
        }

        if(item != null) {
            if(item.title.equals(getString(R.string.common_settings_general_capture_dir))) {
                item.value = folder.getAbsolutePath();

                // The absolute path is saved so the folder chooser opens there next time.
                AppPreferences.setCaptureDir(AnimalApplication.getInstance(), item.value);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Creates the list and adapter that `loadSettingItems` fills. Clicks are routed by matching
     * the entry's title against string resources rather than by position. Rows that match none of
     * the three titles do nothing.
     */
    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_settings_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        settingItems = new ArrayList<>();
        adapter = new SettingsAdapter(settingItems);
        adapter.setOnItemClickListener(new SettingsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                SettingEntry item = adapter.getItem(position);
                if(item.title.equals(getString(R.string.common_settings_general_theme))) {
                    if(themeUnlocked) {
                        showThemeDialog();
                    }
                    else {
                        // While the theme is locked, a toast is shown instead of the picker.
                        Toast.makeText(SettingsActivity.this, R.string.bottom_banner_click, Toast.LENGTH_SHORT).show();
                    }
                }
                else if(item.title.equals(getString(R.string.common_settings_general_capture_dir))) {
                    requestStoragePermission();
                } else if (item.title.equals(getString(R.string.settings_language))) {
                    showLanguageDialog();
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        initToolbar(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.settings);

        // Must come before `loadSettingItems`, which adds to the list created here.
        initRecyclerView();
        loadSettingItems();

        theme = AppPreferences.getThemeColor(this);

        // An ad opening or failing to load unlocks the theme picker. The other callbacks only
        // defer to the base listener.
        setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                themeUnlocked = true;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                themeUnlocked = true;
            }
        });

        // Users with ads removed, either for good or for today, get the theme picker regardless of
        // ad events.
        if(AppPreferences.isAdRemoved(getApplicationContext()) || AppPreferences.isAdRemovedToday(getApplicationContext())) {
            themeUnlocked = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
