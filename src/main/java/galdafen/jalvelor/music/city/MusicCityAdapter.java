/*
 * Binds each city to a row with a title and three buttons that open the music player for weather
 * 0, 1 or 2, and may show an interstitial ad before the player. A tap stores the city and weather
 * in selectedCity and selectedWeather, which the ad listener and the poll read later to open the
 * player. The ad is set up only when both preference checks say ads are not removed; without it
 * every tap opens the player at once. adClosed, adFailed and clickCount decide whether a tap loads
 * an ad, and a handler polls every 100 ms until the ad has loaded or failed.
 */
package galdafen.jalvelor.music.city;

import android.support.v4.app.FragmentTransaction;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.gson.MusicCity;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MusicCityAdapter extends RecyclerView.Adapter<MusicCityAdapter.MusicCityViewHolder> {

    private Context context;

    private ArrayList<MusicCity> cities;

    /**
     * Last tapped city and weather; each tap overwrites them before showAdThenOpen, so a later ad
     * close or poll opens the player for the most recent tap.
     */
    private MusicCity selectedCity;
    private int selectedWeather;

    private InterstitialAd ad;

    /**
     * adClosed true makes taps skip the ad; it is set when the ad closes or fails to load, and the
     * click counter clears it again. adFailed ends a running poll with a direct open.
     */
    private boolean adClosed = false;
    private boolean adFailed = false;
    private com.afollestad.materialdialogs.MaterialDialog adDialog;
    private int clickCount = 0;

    /**
     * Built with the adapter, so it posts to the looper of the thread that created the adapter;
     * stopAdPolling clears everything queued on it.
     */
    private Handler handler = new Handler();

    public MusicCityAdapter(Context context, ArrayList<MusicCity> cities) {
        this.context = context;
        this.cities = cities;

        if (!AppPreferences.isAdRemoved(context) && !AppPreferences.isAdRemovedToday(context)) {
            setupAd();
        }
    }

    /**
     * The context must be a MusicCityActivity, because its fragment manager adds the player as a
     * dialog fragment with no tag.
     */
    private void openPlayer(MusicCity city, int weather) {
        MusicPlayerFragment dialog = new MusicPlayerFragment();

        dialog.setCityInfo(city, weather);

        FragmentTransaction transaction = ((MusicCityActivity)this.context).getSupportFragmentManager().beginTransaction();

        transaction.add(dialog, null);
        // The poll may end after the screen has stopped: the player is then added for its return.
        transaction.commitAllowingStateLoss();
    }

    private void setupAd() {
        this.ad = new InterstitialAd(this.context);
        this.ad.setAdUnitId(this.context.getString(R.string.admob_interstitial_id));

        // When the ad loads, closing it is what opens the player, since the poll only shows the
        // ad. A load failure also sets adClosed, so later taps take the counter path just as after
        // a close.
        this.ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                openPlayer(selectedCity, selectedWeather);
                adClosed = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                adClosed = true;
                adFailed = true;
            }
        });
    }

    /**
     * A loading dialog left from an earlier tap is dismissed first, so adDialog holds at most one.
     */
    private void showAdThenOpen() {
        if (this.adDialog != null) {
            this.adDialog.dismiss();
            this.adDialog = null;
        }

        if (this.ad != null) {
            if (!this.adClosed) {
                // A failure of an earlier load must not end this load's poll.
                this.adFailed = false;
                this.ad.loadAd(new AdRequest.Builder().build());

                com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this.context);

                builder.content(R.string.load_ad);
                builder.progress(true, 0);
                builder.cancelable(false);
                builder.canceledOnTouchOutside(false);

                // The dialog cannot be cancelled by back or an outside touch, so it stays up until
                // the poll dismisses it.
                this.adDialog = builder.show();

                // poll until the ad is loaded or has failed
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Loaded: the ad is shown and the player waits for onAdClosed. Not loaded
                        // and not failed: the same runnable is posted again 100 ms later. Failed:
                        // the player opens directly.
                        if(ad.isLoaded()) {
                            ad.show();

                            adDialog.dismiss();
                            adDialog = null;
                        } else {
                            if (!adFailed) {
                                handler.postDelayed(this, 100);

                                Logger.debug("ContentValues", "retry...");
                            } else {
                                if (adDialog != null) {
                                    adDialog.dismiss();
                                    adDialog = null;
                                }

                                openPlayer(selectedCity, selectedWeather);
                            }
                        }
                    }
                }, 100);
            } else {
                // Worked trace after an ad has closed or failed with clickCount 0: tap 1 makes it
                // 1 and opens the player, tap 2 makes it 2 and clears adClosed while still opening
                // directly, and tap 3 then loads an ad.
                this.clickCount++;

                // load the ad again on every second click
                if (this.clickCount % 2 == 0) {
                    this.adClosed = false;
                }

                this.openPlayer(this.selectedCity, this.selectedWeather);
            }
        } else {
            this.openPlayer(this.selectedCity, this.selectedWeather);
        }
    }

    /**
     * Ends a running ad poll, so nothing reaches a screen that is gone.
     */
    public void stopAdPolling() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list asks for no rows to bind.
        if (this.cities != null) {
            return this.cities.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(MusicCityViewHolder holder, int position) {
        final MusicCity city = this.getCity(position);

        holder.titleText.setText(city.name);

        // Listeners are set again on every bind because holders are reused for other rows; each
        // captures its own row's city.
        holder.normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCity = city;
                selectedWeather = 0;

                showAdThenOpen();
            }
        });
        holder.rainyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCity = city;
                selectedWeather = 1;

                showAdThenOpen();
            }
        });
        holder.snowyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCity = city;
                selectedWeather = 2;

                showAdThenOpen();
            }
        });

        holder.titleText.setBackgroundColor(AnimalUtils.adjustColor(ThemeSingleton.get().widgetColor));
    }

    @Override
    public MusicCityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicCityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_music_city, parent, false));
    }

    public MusicCity getCity(int position) {
        if (this.cities != null) {
            return this.cities.get(position);
        }

        return null;
    }

    public class MusicCityViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public FrameLayout normalButton;
        public FrameLayout rainyButton;
        public FrameLayout snowyButton;

        public MusicCityViewHolder(View itemView) {
            super(itemView);

            this.titleText = itemView.findViewById(R.id.txt_title);

            this.normalButton = itemView.findViewById(R.id.frm_normal);
            this.rainyButton = itemView.findViewById(R.id.frm_rainy);
            this.snowyButton = itemView.findViewById(R.id.frm_snowy);
        }
    }
}
