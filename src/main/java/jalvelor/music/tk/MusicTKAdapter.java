/*
 * Binds tracks to list rows, filters them by name and, on a tap, opens MusicPlayerDialog for that
 * track, putting an interstitial ad first when ads are enabled. A tap stores the track in
 * pendingMusic, and showPlayer reads it at once, after the ad closes, or after the load fails.
 * adClosed, adFailed and clickCount decide whether a tap loads a new ad, and a handler polls the
 * loading ad every 100 ms. Which list a row reads from depends on whether query is empty.
 */
package jalvelor.music.tk;

import android.support.v4.app.FragmentTransaction;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.gson.MusicTK;

import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MusicTKAdapter extends RecyclerView.Adapter<MusicTKAdapter.MusicTKHolder> {

    private Context context;
    private MaterialDialog progressDialog;
    private InterstitialAd interstitialAd;

    /**
     * The activity's list, shared by reference; filteredMusic is this adapter's own list, starting
     * with all tracks and refilled by filter.
     */
    private ArrayList<MusicTK> allMusic;
    private ArrayList<MusicTK> filteredMusic;

    /**
     * adClosed means the last ad is done, by close or failed load, so taps skip loading; adFailed
     * ends the poll; clickCount counts the skipping taps to re-arm the ad.
     */
    private boolean adClosed = false;
    private boolean adFailed = false;
    private int clickCount = 0;
    /**
     * Track of the latest tap, read by showPlayer whenever the ad flow finishes.
     */
    private MusicTK pendingMusic;
    private String query;
    private Handler handler = new Handler();

    public MusicTKAdapter(Context context, ArrayList<MusicTK> musics) {

        this.context = context;
        this.allMusic = musics;

        this.filteredMusic = new ArrayList<>();
        this.filteredMusic.addAll(musics);

        // With ads removed for good or for today, interstitialAd stays null and every tap opens
        // the player at once.
        if (!AppPreferences.isAdRemoved(this.context) && !AppPreferences.isAdRemovedToday(this.context)) {
            initAd();
        }
    }

    private void initAd() {

        interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId(this.context.getString(R.string.admob_interstitial_id));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                super.onAdClosed();

                // The player opens only after the ad is dismissed.
                showPlayer();

                adClosed = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load counts as a finished ad, so later taps follow the same counting as
                // after a shown ad; the poll sees adFailed and opens the player.
                adClosed = true;
                adFailed = true;
            }
        });
    }

    private void showPlayer() {

        if (pendingMusic != null) {

            MusicPlayerDialog dialog = new MusicPlayerDialog();
            dialog.setMusic(pendingMusic);

            // Requires the context to be the MusicTKActivity; any other context would fail this
            // cast.
            FragmentTransaction ft = ((MusicTKActivity) context).getSupportFragmentManager().beginTransaction();
            ft.add(dialog, null);
            // The poll may end after the screen has stopped: the player is then added for its
            // return.
            ft.commitAllowingStateLoss();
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
        // An empty or null query means the full list; filter leaves filteredMusic empty then, so
        // it must not be counted.
        if (TextUtils.isEmpty(query)) {
            return allMusic != null ? allMusic.size() : 0;
        } else {
            return filteredMusic != null ? filteredMusic.size() : 0;
        }
    }

    @Override
    public void onBindViewHolder(MusicTKHolder holder, int position) {

        final MusicTK music = getMusic(position);
        holder.titleText.setText(music.name);

        String imageUrl = AnimalUtils.getImageUrl(music.no);
        Picasso.with(context).load(imageUrl).into(holder.albumArt);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before any branch, so every path to showPlayer, direct or after the ad,
                // opens this row's track.
                pendingMusic = music;

                // Closes a loading dialog left from an earlier tap before another may be shown.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (interstitialAd != null) {

                    if (!adClosed) {

                        // A failure of an earlier load must not end this load's poll.
                        adFailed = false;
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).content(R.string.load_ad).progress(true, 0).cancelable(false).canceledOnTouchOutside(false);
                        progressDialog = builder.show();

                        // Poll until the interstitial has loaded or failed
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (interstitialAd.isLoaded()) {

                                    interstitialAd.show();

                                    progressDialog.dismiss();
                                    progressDialog = null;
                                } else if (!adFailed) {

                                    // Neither loaded nor failed yet, so check again in 100 ms;
                                    // stopAdPolling removes this chain.
                                    handler.postDelayed(this, 100);
                                    Logger.log("ContentValues", "retry...");
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }

                                    showPlayer();
                                }
                            }
                        }, 100);

                        return;
                    } else {

                        // After an ad was shown, load another one on every second click
                        clickCount++;
                        // Example: after an ad, one tap makes clickCount 1 and plays at once; the
                        // next makes it 2, re-arms adClosed and still plays at once; the tap after
                        // that loads an ad again.
                        if ((clickCount % 2 == 0)) {
                            adClosed = false;
                        }
                    }
                }

                showPlayer();
            }
        });

        // Row title background follows the theme's widget color, passed through adjustColor.
        holder.titleText.setBackgroundColor(AnimalUtils.adjustColor(ThemeSingleton.get().widgetColor));
    }

    public void filter(String newText) {

        this.query = newText;

        filteredMusic.clear();
        // Case-insensitive substring match on the name, so query "ro" keeps a track named "Rock";
        // an empty query leaves filteredMusic empty because getItemCount and getMusic then read
        // allMusic.
        if (!TextUtils.isEmpty(newText)) {

            int count = allMusic.size();

            for (int i = 0; i < count; i++) {
                MusicTK item = allMusic.get(i);

                if (item.name.toLowerCase().contains(newText.toLowerCase())) {
                    this.filteredMusic.add(item);
                }
            }
        }

        // Redraws every row, since both the count and the backing list may change.
        notifyDataSetChanged();
    }

    @Override
    public MusicTKHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.listitem_music_tk, parent, false);

        return new MusicTKHolder(view);
    }

    public MusicTK getMusic(int position) {
        // Must pick the same list as getItemCount, or positions would index the wrong list.
        if (TextUtils.isEmpty(query)) {
            if (allMusic == null) return null;
            return allMusic.get(position);
        } else {
            if (filteredMusic == null) return null;
            return filteredMusic.get(position);
        }
    }

    public class MusicTKHolder extends RecyclerView.ViewHolder {
        public ImageView albumArt;
        public TextView titleText;

        public MusicTKHolder(View itemView) {
            super(itemView);

            albumArt = (ImageView) itemView.findViewById(R.id.img_art);
            ImageView playImage = (ImageView) itemView.findViewById(R.id.img_play);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
        }
    }
}
