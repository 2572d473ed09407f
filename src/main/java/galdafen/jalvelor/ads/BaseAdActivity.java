/*
 * Serves as a base activity that shows a bottom banner, applies a user-chosen locale and theme
 * color, and forwards banner events. After the subclass sets its content in onCreate, onPostCreate
 * finds the ad container and, unless ads are turned off, requests an AdMob banner. That banner
 * view is added only once it loads, and a failed load switches to a Kakao AdFit banner in the same
 * container. attachBaseContext swaps in a locale-specific context before anything else runs.
 * onResume reapplies the stored theme color to the action bar, status bar, dialog theme and
 * CoordinatorLayout backgrounds.
 */
package galdafen.jalvelor.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.afollestad.materialdialogs.util.DialogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.kakao.adfit.ads.ba.BannerAdView;

import java.util.Locale;

public abstract class BaseAdActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private AdView adView;
    private BannerAdView kakaoAdView;
    private FrameLayout adContainer;
    /**
     * Optional outside listener that receives the AdMob banner's closed, failed, loaded and opened
     * events; Kakao banner events are not forwarded to it.
     */
    private AdListener adListener;

    /**
     * Read only in onPostCreate, so setAdsEnabled(false) must be called before that, for example
     * in a subclass onCreate.
     */
    private boolean adsEnabled = true;

    /**
     * Does nothing when the layout has no view with id adView. The banner view is not attached
     * here; onAdLoaded adds it, so the container stays empty until an ad arrives.
     */
    private void loadAdMobBanner() {
        if (adContainer != null) {
            adContainer.setBackgroundColor(Color.WHITE);

            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);

            adView.setAdUnitId(getString(R.string.admob_banner_id));

            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (adListener != null)
                        adListener.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (adListener != null)
                        adListener.onAdFailedToLoad(errorCode);
                    // fall back to the Kakao AdFit banner
                    loadKakaoBanner();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // addView throws IllegalStateException if the banner already has a parent, for
                    // example when onAdLoaded runs again, and the empty catch ignores that.
                    try {
                        if (adContainer != null)
                            adContainer.addView(adView);
                    } catch (Exception e) {
                    }
                    if (adListener != null)
                        adListener.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if (adListener != null)
                        adListener.onAdOpened();
                }
            });
        }
    }

    /**
     * Called only when the AdMob request fails. Clearing the container first means the Kakao view
     * is its only child once it loads. Kakao failures are only logged, which leaves the container
     * empty.
     */
    private void loadKakaoBanner() {
        if (adContainer != null) {
            adContainer.removeAllViews();

            kakaoAdView = new BannerAdView(this);
            kakaoAdView.setClientId("DAN-PLACEHOLDER");
            kakaoAdView.setAdListener(new com.kakao.adfit.ads.AdListener() {
                @Override
                public void onAdFailed(int errorCode) {
                    Logger.error("BaseActivity", "onAdFailed:" + errorCode);
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdLoaded() {
                    Logger.info("BaseActivity", "onAdLoaded");
                    try {
                        adContainer.addView(kakaoAdView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            kakaoAdView.loadAd();
        }
    }

    /**
     * Expects a ViewGroup, since it casts without checking. It walks the tree depth first and
     * gives each CoordinatorLayout it reaches the darkened color. On finding one, it stops
     * scanning that group's remaining children and does not descend into the CoordinatorLayout.
     * Parent groups still continue with their other children.
     */
    public void tintChildren(View view, int color) {
        for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
            View childView = ((ViewGroup) view).getChildAt(index);

            if (childView instanceof CoordinatorLayout) {
                childView.setBackgroundColor(AnimalUtils.darkenColor(color));
                break;
            } else if (childView instanceof ViewGroup) {
                tintChildren(childView, color);
            }
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale override applies only on API 26 and above; below that the base context is
        // passed through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int languageIndex = AppPreferences.getLanguageIndex(newBase);
            Locale locale = Locale.getDefault();
            // Index 0 follows the system locale, and 1 to 4 pick Japanese, English, Korean and
            // French; any other index keeps Locale.getDefault().
            switch (languageIndex) {
                case 0:
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // Resources.getSystem() reflects the device setting rather than this
                            // app's override, and each fallback ends at Locale.getDefault() if
                            // reading it fails.
                            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                        } else {
                            locale = Resources.getSystem().getConfiguration().locale;
                        }
                    } catch (Exception e) {
                        try {
                            locale = Resources.getSystem().getConfiguration().locale;
                        } catch (Exception ex) {
                            locale = Locale.getDefault();
                        }
                    }
                    break;
                case 1:
                    locale = Locale.JAPAN;
                    break;

                case 2:
                    locale = Locale.ENGLISH;
                    break;

                case 3:
                    locale = Locale.KOREA;
                    break;

                case 4:
                    locale = Locale.FRANCE;
                    break;
            }

            Configuration configuration = newBase.getResources().getConfiguration();
            // Sets the JVM-wide default too, so later Locale.getDefault() calls, such as the one
            // in MusicDownloadDialog's weather label, use the chosen locale.
            Locale.setDefault(locale);
            configuration.setLocale(locale);
            // Resources looked up through the returned context use the new configuration, and
            // passing it to super makes it this activity's base context.
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }

    public void initToolbar(int resId) {
        this.toolbar = (Toolbar) findViewById(resId);
        setSupportActionBar(toolbar);
    }

    /**
     * Besides coloring this activity, it persists the color and pushes it into ThemeSingleton, so
     * material-dialogs buttons, links and widgets pick it up. Example: a given color paints the
     * action bar as is, while the status bar and CoordinatorLayouts get AnimalUtils.darkenColor of
     * it.
     */
    public void applyThemeColor(int color) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(AnimalUtils.darkenColor(color));

        AppPreferences.setThemeColor(AnimalApplication.getInstance(), color);
        AnimalApplication.getInstance().applyDialogTheme();
        ThemeSingleton.get().positiveColor = DialogUtils.getActionTextStateList(BaseAdActivity.this, color);
        ThemeSingleton.get().neutralColor = DialogUtils.getActionTextStateList(BaseAdActivity.this, color);
        ThemeSingleton.get().negativeColor = DialogUtils.getActionTextStateList(BaseAdActivity.this, color);
        ThemeSingleton.get().linkColor = DialogUtils.getActionTextStateList(BaseAdActivity.this, color);
        ThemeSingleton.get().widgetColor = color;

        tintChildren(getWindow().getDecorView(), color);
    }

    public Toolbar getToolbar() {
        return this.toolbar;
    }

    /**
     * Hides the container and destroys only the AdMob view; a Kakao banner keeps its view until
     * onDestroy.
     */
    public void hideAds() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
        if (kakaoAdView != null) {
            kakaoAdView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the Kakao banner is paused here and resumed in onResume.
        if (kakaoAdView != null) {
            kakaoAdView.pause();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Looked up here rather than in onCreate because the subclass's setContentView runs after
        // super.onCreate. A null result makes both banner loaders do nothing.
        adContainer = (FrameLayout) findViewById(R.id.adView);

        Logger.debug("BaseActivity", "onPostCreate");

        // A permanent or same-day ad removal stored in AppPreferences, or setAdsEnabled(false),
        // skips the request entirely.
        if (!AppPreferences.isAdRemoved(getApplicationContext())
                && !AppPreferences.isAdRemovedToday(getApplicationContext())
                && adsEnabled) {
            loadAdMobBanner();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a color chosen elsewhere takes effect when the user returns; it
        // also writes the same stored color back.
        applyThemeColor(AppPreferences.getThemeColor(AnimalApplication.getInstance()));

        if (kakaoAdView != null) {
            kakaoAdView.resume();
        }
    }
}
