/*
 * Tests MainActivity's banner fallback, the remove-ads offer, an already bought product, the
 * watch-ad choice and the exit dialog. start builds the activity and idles the main looper so
 * posted work runs before any assertion; tearDown clears the static test purchase flag and
 * destroys the activity, so one test's purchase does not reach the next. kakaoFailures counts
 * onAdFailed entries under the BaseActivity tag, which is how the tests tell whether a screen
 * asked for the fallback banner.
 */
package galdafen.jalvelor;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.kakao.adfit.ads.ba.BannerAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The purchase flag is set through a static call and shared by every test, so it is
        // cleared after each one.
        BillingProcessor.setPurchasedForTest(MainActivity.PRODUCT_REMOVE_ADS, false);
        controller.pause().stop().destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return type.cast(fragment);
        return null;
    }

    /** Kakao's listener logs each failure; it exists only once the AdMob banner failed. */
    private static int kakaoFailures() {
        int count = 0;
        // The log keeps every entry from the test, so the count rises by one for each screen whose
        // fallback failed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseActivity"))
            if (item.msg.startsWith("onAdFailed"))
                count++;
        return count;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failingBannersFallBackAndTheScreensStillWork() {
        MainActivity activity = start();
        ViewGroup banner = activity.findViewById(R.id.adView);
        // At start both banners failed: one fallback failure is logged, no ad view stays in the
        // container and the container is still visible.
        assertEquals(1, kakaoFailures());
        assertEquals(0, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A failed banner must not hide the home content.
        assertTrue(activity.findViewById(R.id.wish_1).isShown());
        MainActivityMenuTest.clickMenu(activity, "Settings");
        // Robolectric does not launch the next activity itself, so it is built here from the
        // intent MainActivity sent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen makes its own banner attempt, which adds the second failure.
        assertEquals(2, kakaoFailures());
        assertEquals("Settings", settings.getToolbar().getTitle().toString());
    }

    @Test
    public void offerShowsProductAndAnUnpaidPurchaseLeavesAds() {
        MainActivity activity = start();
        MainActivityMenuTest.clickMenu(activity, "Remove ads");
        AdFreeDialog offer = shown(activity, AdFreeDialog.class);
        View view = offer.getView();
        // The store title loses its "(app name)" part.
        assertEquals("Remove ads ", ((TextView) view.findViewById(R.id.radio_remove_ad)).getText().toString());
        assertEquals("Removes the ads from every screen for good.",
                ((TextView) view.findViewById(R.id.txt_remove_ad_description)).getText().toString());
        assertEquals("$0.99", ((TextView) view.findViewById(R.id.txt_remove_ad_price)).getText().toString());

        click(view.findViewById(R.id.btn_buy));
        // Tapping buy closes the offer even though no purchase completes.
        assertNull(shown(activity, AdFreeDialog.class));
        assertFalse(AppPreferences.isAdRemoved(app));
        // Without a purchase the ad-free flag stays off and the banner container stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void boughtProductRemovesAds() {
        // Set before start so the purchase check made at start already sees the product as bought.
        BillingProcessor.setPurchasedForTest(MainActivity.PRODUCT_REMOVE_ADS, true);
        MainActivity activity = start();
        // The store's answer at start already counts.
        assertTrue(AppPreferences.isAdRemoved(app));

        MainActivityMenuTest.clickMenu(activity, "Remove ads");
        click(shown(activity, AdFreeDialog.class).getView().findViewById(R.id.btn_buy));
        // Buying stores the purchase token that the test purchase returns.
        assertEquals("test-token-remove_ads", AppPreferences.getAdRemoveToken(app));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // A screen opened now asks for no banner at all.
        int failures = kakaoFailures();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failures, kakaoFailures());
    }

    @Test
    public void watchingAnAdWhenNoneLoadsSetsNothing() {
        MainActivity activity = start();
        MainActivityMenuTest.clickMenu(activity, "Remove ads");
        View view = shown(activity, AdFreeDialog.class).getView();
        click(view.findViewById(R.id.radio_watch_ad));
        TextView buy = view.findViewById(R.id.btn_buy);
        // Choosing the watch option relabels the buy button.
        assertEquals("Watch ad", buy.getText().toString());
        click(buy);
        assertEquals("No ad is available right now.", ShadowToast.getTextOfLatestToast());
        // With no ad to show, a toast explains and the one-day removal is not granted.
        assertFalse(AppPreferences.isAdRemovedToday(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void exitDialogCancelStaysAndConfirmClosesTheApp() {
        MainActivity activity = start();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ExitDialog exit = shown(activity, ExitDialog.class);
        ViewGroup banner = exit.getView().findViewById(R.id.adView);
        // The exit dialog's banner container holds the fallback banner view as its first child.
        assertTrue(banner.getChildAt(0) instanceof BannerAdView);
        click(exit.getView().findViewById(R.id.btn_cancel));
        // Cancel closes only the dialog, and the activity stays open.
        assertFalse(activity.isFinishing());

        // Shown again, the dialog takes the same banner back.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        exit = shown(activity, ExitDialog.class);
        assertTrue(((ViewGroup) exit.getView().findViewById(R.id.adView)).getChildAt(0) instanceof BannerAdView);
        click(exit.getView().findViewById(R.id.btn_confirm));
        // Confirm finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
