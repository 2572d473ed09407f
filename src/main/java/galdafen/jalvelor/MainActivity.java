/*
 * The home screen shows one of two fragments in R.id.content and offers a flat, expandable menu
 * list. Every menu click arrives in onItemClick as an int value, and that value alone picks the
 * action: an activity, a chat room, a group toggle, a fragment switch, a capture or the ad-free
 * offer. Billing results come back later through the IBillingHandler methods and set the stored
 * ad-removal flag. String events from AppEvents refresh the home or reapply the theme colour.
 */
package galdafen.jalvelor;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.jalvelor.animals.AnimalsActivity;
import app.jalvelor.calendar.EventCalendarFragment;
import app.jalvelor.coffee.CoffeeActivity;
import app.jalvelor.collector.bugs.BugsActivity;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.ScreenshottableScrollView;
import app.jalvelor.screenshot.ScreenshotInfoActivity;
import galdafen.jalvelor.ads.BaseAdActivity;
import galdafen.jalvelor.animalsft.AnimalsFTActivity;
import galdafen.jalvelor.art.ArtActivity;
import galdafen.jalvelor.collector.fish.FishActivity;
import galdafen.jalvelor.events.AppEvents;
import galdafen.jalvelor.mainmenu.MainMenuAdapter;
import galdafen.jalvelor.mainmenu.MainMenuItem;
import galdafen.jalvelor.memo.MemoListActivity;
import galdafen.jalvelor.music.city.MusicCityActivity;
import galdafen.jalvelor.publicwork.PublicWorksActivity;
import galdafen.jalvelor.settings.SettingsActivity;
import galdafen.jalvelor.town.change.TownSwitchActivity;
import jalvelor.amiibo.AmiiboActivity;
import jalvelor.collector.sea.SeaActivity;
import jalvelor.music.tk.MusicTKActivity;

/**
 * The launcher: the home (town card and wish list) with the event calendar beside it, and the main
 * menu that opens every screen. It also hosts the ad-free offer, the exit dialog and the home capture.
 */
public class MainActivity extends BaseAdActivity implements MainMenuAdapter.OnItemClickListener,
        BillingProcessor.IBillingHandler {
    /**
     * The in-app product id, used both to buy the product and to ask the store whether it was
     * bought.
     */
    public static final String PRODUCT_REMOVE_ADS = "remove_ads";

    // A menu value below SCREENS.length opens that screen; CHAT + n opens chat room n; a header does nothing.
    private static final Class<?>[] SCREENS = {AnimalsActivity.class, AnimalsFTActivity.class,
            CoffeeActivity.class, FishActivity.class, BugsActivity.class, SeaActivity.class,
            AmiiboActivity.class, ArtActivity.class, PublicWorksActivity.class, MusicCityActivity.class,
            MusicTKActivity.class, ScreenshotInfoActivity.class, MemoListActivity.class,
            TownSwitchActivity.class, SettingsActivity.class};
    /**
     * All lie between SCREENS.length (15) and CHAT, so no action value collides with a screen
     * index or a chat room.
     */
    private static final int HEADER = 40, HOME = 50, CALENDAR = 51, CAPTURE = 52, AD_FREE = 53;
    /**
     * Groups are 60 and 61, the only values at or above GROUP_COLLECTION and below CHAT; chat
     * rooms are 100 to 103.
     */
    private static final int GROUP_COLLECTION = 60, GROUP_CHAT = 61, CHAT = 100;

    /**
     * Null in layouts without a drawer; every use checks for that.
     */
    private DrawerLayout drawer;
    private MainFragment mainFragment;
    private Fragment calendarFragment;
    /**
     * The fragment now visible; showFragment hides this one before it shows another.
     */
    private Fragment shownFragment;
    /**
     * The rows exactly as shown: the children of an expanded group are real entries here, right
     * after the group.
     */
    private ArrayList<MainMenuItem> menuItems = new ArrayList<>();
    private MainMenuAdapter menuAdapter;
    private BillingProcessor billing;
    /**
     * Loaded at start so the ad can be ready when the exit dialog opens; the same view is handed
     * to every exit dialog.
     */
    private BannerAdView exitBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainFragment = new MainFragment();
        // Made now but added to the container only when it is first shown.
        calendarFragment = new EventCalendarFragment();
        shownFragment = mainFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mainFragment).commit();

        // The narrow layout keeps the menu in a drawer that the action bar's home button opens.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initMenu();

        exitBanner = new BannerAdView(this);
        exitBanner.setClientId("DAN-PLACEHOLDER");
        exitBanner.loadAd();

        // Connecting starts with initialize(); onBillingInitialized and the purchase callbacks
        // come back later on this activity.
        billing = new BillingProcessor(this, null, this);
        billing.initialize();
        // Registered for the string events handled in onReceiver; onDestroy unregisters it.
        AppEvents.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches the activity while it is being torn down.
        AppEvents.getInstance().unregister(this);
        billing.release();
        // The chat rooms keep their pages while the app runs; closing the launcher lets them go.
        AnimalApplication.getInstance().releaseWebViews();
        super.onDestroy();
    }

    private void initMenu() {
        // Group rows carry a value of 60 or above and keep their child rows in children until they
        // are expanded.
        MainMenuItem collection = new MainMenuItem(getString(R.string.menu_collection), R.drawable.newleaf, GROUP_COLLECTION);
        int[] collectionTitles = {R.string.collector_fish, R.string.collector_bugs, R.string.collector_sea,
                R.string.amiibolist, R.string.artList, R.string.public_works};
        // 3 + i matches SCREENS: fish is 3 (FishActivity) and public works is 8
        // (PublicWorksActivity).
        for (int i = 0; i < collectionTitles.length; i++)
            collection.children.add(new MainMenuItem(getString(collectionTitles[i]), R.drawable.newleaf, 3 + i));
        MainMenuItem chat = new MainMenuItem(getString(R.string.chat), R.drawable.newleaf, GROUP_CHAT);
        int[] rooms = {R.string.chat_korean, R.string.chat_japanese, R.string.chat_english, R.string.chat_global};
        // Room i gets value 100 + i, which onItemClick turns back into type i.
        for (int i = 0; i < rooms.length; i++)
            chat.children.add(new MainMenuItem(getString(rooms[i]), R.drawable.newleaf, CHAT + i));

        // Section titles use the constructor without an icon and the value HEADER.
        menuItems.add(new MainMenuItem(getString(R.string.home), HEADER));
        menuItems.add(new MainMenuItem(getString(R.string.home), R.drawable.newleaf, HOME));
        menuItems.add(new MainMenuItem(getString(R.string.event_calendar), R.drawable.newleaf, CALENDAR));
        menuItems.add(new MainMenuItem(getString(R.string.capture), R.drawable.newleaf, CAPTURE));
        menuItems.add(new MainMenuItem(getString(R.string.menu_collection), HEADER));
        menuItems.add(new MainMenuItem(getString(R.string.animalList), R.drawable.newleaf, 0));
        menuItems.add(new MainMenuItem(getString(R.string.animalFtList), R.drawable.newleaf, 1));
        menuItems.add(new MainMenuItem(getString(R.string.coffee), R.drawable.newleaf, 2));
        // Added collapsed: its children are not in menuItems until it is toggled.
        menuItems.add(collection);
        menuItems.add(new MainMenuItem(getString(R.string.menu_music), HEADER));
        menuItems.add(new MainMenuItem(getString(R.string.city_music), R.drawable.vector_play, 9));
        menuItems.add(new MainMenuItem(getString(R.string.tk_music), R.drawable.vector_play, 10));
        menuItems.add(new MainMenuItem(getString(R.string.menu_community), HEADER));
        menuItems.add(chat);
        menuItems.add(new MainMenuItem(getString(R.string.screenSaveInfo), R.drawable.newleaf, 11));
        menuItems.add(new MainMenuItem(getString(R.string.menu_tools), HEADER));
        menuItems.add(new MainMenuItem(getString(R.string.memo), R.drawable.newleaf, 12));
        menuItems.add(new MainMenuItem(getString(R.string.town_switch), R.drawable.newleaf, 13));
        menuItems.add(new MainMenuItem(getString(R.string.settings), R.drawable.newleaf, 14));
        menuItems.add(new MainMenuItem(getString(R.string.ad_free), R.drawable.newleaf, AD_FREE));

        menuAdapter = new MainMenuAdapter(this, menuItems);
        menuAdapter.setListener(this);
        ((RecyclerView) findViewById(R.id.list_menu)).setAdapter(menuAdapter);
    }

    @Override
    public void onItemClick(int value) {
        // The order of the tests matters: chat values would also pass the group test, and screen
        // indexes lie below every other value. Example: 101 starts ChatActivity with type 1.
        if (value >= CHAT) {
            startActivity(new Intent(this, ChatActivity.class).putExtra("type", value - CHAT));
        } else if (value < SCREENS.length) {
            startActivity(new Intent(this, SCREENS[value]));
        } else if (value >= GROUP_COLLECTION) {
            toggleGroup(value);
            // Returning here keeps the drawer open while a group opens or closes.
            return;
        } else if (value == HOME || value == CALENDAR) {
            showFragment(value == HOME ? mainFragment : calendarFragment);
        } else if (value == CAPTURE) {
            chooseCaptureSections();
        } else if (value == AD_FREE) {
            showAdFreeOffer();
        }
        // Every other value, a header included, closes the drawer.
        if (drawer != null)
            drawer.closeDrawers();
    }

    /**
     * A group's children are rows of their own, inserted below it while it is expanded.
     */
    private void toggleGroup(int value) {
        for (int i = 0; i < menuItems.size(); i++) {
            MainMenuItem item = menuItems.get(i);
            // Only an item row with this value counts as the group, and the first match is taken.
            if (item.value == value && item.type == MainMenuItem.TYPE_ITEM) {
                // Collapsing removes the children by equality wherever they are; expanding puts
                // them back right after the group.
                if (item.expanded)
                    menuItems.removeAll(item.children);
                else
                    menuItems.addAll(i + 1, item.children);
                item.expanded = !item.expanded;
                // The whole list is rebound, since rows were inserted or removed.
                menuAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * The home is hidden, not replaced, so the town and wish fragments inside it stay in place.
     */
    private void showFragment(Fragment fragment) {
        // Clicking the fragment already shown does nothing.
        if (fragment == shownFragment)
            return;
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first showing of the calendar adds it; later switches only hide and show.
        if (!fragment.isAdded())
            transaction.add(R.id.content, fragment);
        transaction.hide(shownFragment).show(fragment).commit();
        shownFragment = fragment;
    }

    /**
     * Asks which sections (town card, wish list, compatibility table) go into the picture and keeps
     * the choice; cancel, or nothing ticked, captures nothing.
     */
    private void chooseCaptureSections() {
        // Indexes 0 to 2 of the sections already switched on, so the dialog opens with the last
        // choice ticked.
        ArrayList<Integer> enabled = new ArrayList<>();
        for (int i = 0; i < 3; i++)
            if (AppPreferences.isCaptureEnabled(this, i))
                enabled.add(i);
        new MaterialDialog.Builder(this).title(R.string.capture).items(R.array.capture_sections)
                .itemsCallbackMultiChoice(enabled.toArray(new Integer[0]), new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Every section is rewritten: the ticked ones on, the rest off.
                        for (int i = 0; i < 3; i++)
                            AppPreferences.setCaptureEnabled(MainActivity.this, i, Arrays.asList(which).contains(i));
                        // With nothing ticked, the all-off choice is saved and no capture is
                        // taken.
                        if (which.length > 0)
                            captureHome();
                        return true;
                    }
                }).positiveText(R.string.save).negativeText(R.string.common_cancel).show();
    }

    private void captureHome() {
        // The home is brought to the front first, because its scroll view is the one captured.
        showFragment(mainFragment);
        // Storage permission is asked for before writing; on denial the empty handler leaves
        // everything unchanged.
        TedPermission.with(this).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // The three flags are read back from what the dialog has just saved.
                mainFragment.getScrollView().capture(AppPreferences.isCaptureEnabled(MainActivity.this, 0),
                        AppPreferences.isCaptureEnabled(MainActivity.this, 1),
                        AppPreferences.isCaptureEnabled(MainActivity.this, 2),
                        new ScreenshottableScrollView.ScreenshotCallback() {
                            @Override
                            public void onScreenshot(Bitmap bitmap) {
                                saveCapture(bitmap);
                            }
                        });
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            }
        }).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
    }

    private void saveCapture(Bitmap bitmap) {
        // The millisecond timestamp gives each capture its own file.
        File file = new File(AppPreferences.getCaptureDir(this), "newleaf_" + System.currentTimeMillis() + "_home.png");
        // The stream is closed by try-with-resources; an exception while opening or writing shows
        // the failure toast instead.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, getString(R.string.capture_done, file.getPath()), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.save_failure, Toast.LENGTH_SHORT).show();
        }
    }

    private void showAdFreeOffer() {
        AdFreeDialog dialog = new AdFreeDialog();
        dialog.setProduct(billing.getPurchaseListingDetails(PRODUCT_REMOVE_ADS));
        dialog.setListener(new AdFreeDialog.PurchaseListener() {
            @Override
            public void onPurchase(int btnIdx) {
                // Button 0 buys the product; any other index takes the watch-an-ad route.
                if (btnIdx == 0)
                    billing.purchase(MainActivity.this, PRODUCT_REMOVE_ADS);
                else
                    watchAd();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Ads go for the rest of the day only once a shown ad has been closed.
     */
    private void watchAd() {
        // A new interstitial each time, shown as soon as it has loaded.
        final InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.admob_interstitial_id));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }

            @Override
            public void onAdClosed() {
                // The time the ad was closed is what gets stored.
                AppPreferences.setAdRemoveOneDay(MainActivity.this, System.currentTimeMillis());
                hideAds();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load only shows a toast; no time is stored.
                Toast.makeText(MainActivity.this, R.string.ad_failed, Toast.LENGTH_SHORT).show();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBillingInitialized() {
        // The store's answer decides: ads stay unless the product is bought.
        AppPreferences.setAdRemove(this, billing.isPurchased(PRODUCT_REMOVE_ADS) ? 1 : 0);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The flag, the purchase token and the check are stored together before the ads are
        // hidden.
        AppPreferences.setAdRemove(this, 1);
        AppPreferences.setAdRemoveToken(this, details.purchaseToken);
        AppPreferences.setAdRemoveCheck(this);
        hideAds();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Subscribe
    public void onReceiver(String event) {
        // Any other string posted on AppEvents is ignored here.
        if ("UPDATE_TOWN_CHANGE".equals(event)) {
            mainFragment.refresh();
        } else if ("UPDATE_THEME".equals(event)) {
            applyThemeColor(AppPreferences.getThemeColor(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a drawer, the home button goes to the default handling.
        if (item.getItemId() == android.R.id.home && drawer != null) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never falls through to super: only btn_confirm in the dialog finishes the activity,
        // and any other click leaves it open.
        ExitDialog dialog = new ExitDialog();
        dialog.setBannerAd(exitBanner);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_confirm)
                    finish();
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }
}
