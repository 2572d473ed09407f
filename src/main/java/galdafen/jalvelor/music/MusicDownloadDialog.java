/*
 * Runs a single download behind a progress dialog and an optional interstitial ad. onCreate
 * restores the track choice and starts loading the interstitial, onCreateView fills the views, and
 * onActivityCreated launches an AsyncTask. The task's onPreExecute picks and clears the target
 * file, its background step streams bytes and reports percentages, and onPostExecute requests a
 * media scan. Every UI update travels through the handler as message 0, 1 or 2, so the background
 * thread never touches views. onDestroy clears and nulls the handler, which stops the byte loop
 * and ends the wait for the interstitial.
 */
package galdafen.jalvelor.music;

import android.support.v4.app.DialogFragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import app.jalvelor.common.Logger;
import galdafen.jalvelor.gson.MusicCity;
import galdafen.jalvelor.gson.MusicTK;

import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Downloads one track into the capture directory while showing progress. setMusic takes
 * precedence; otherwise setCityAndWeather must have supplied a non-null city before onCreateView,
 * which already builds the title. A rebuilt dialog takes them from the saved state and downloads
 * again.
 */
public class MusicDownloadDialog extends DialogFragment {
    /**
     * These are regular expressions for String.replaceAll, not literal characters. The four
     * backslashes in the source form a pattern that matches one backslash, and the bracketed
     * entries escape regex metacharacters. Each match becomes an underscore, so a name like A/B:C
     * is saved as A_B_C.
     */
    private static final String ILLEGAL_FILENAME_CHARS[] = {"\\\\", "/", ":", "[*]", "[?]", "\"", "<", ">", "[|]"};

    private TextView titleView, downloadView, progressText;
    private ProgressBar progressBar;
    private ImageView albumArtBg;
    private Button closeButton;
    private MusicCity musicCity;
    private MusicTK musicTk;

    private String filePath;

    private String fileName;
    private int weatherIndex;
    private InterstitialAd interstitialAd;
    private boolean adFailed = false;
    /**
     * Created with the fragment, so it posts to the thread that constructed it, and every view
     * update runs there. Message 1 carries the percent as a boxed Integer in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    downloadView.setText(filePath);
                    progressText.setText("0 %");
                    break;
                case 1:
                    int percent = (int) msg.obj;
                    progressBar.setProgress(percent);
                    progressText.setText(percent + " %");
                    break;
                case 2:
                    // Success is judged only by the bar reaching 100, which the background step
                    // sets after the whole stream has been copied. An exception at 40 % leaves the
                    // bar at 40 and shows the failure text.
                    if (progressBar.getProgress() == 100) {
                        progressText.setText(getString(R.string.download_success));
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else if (interstitialAd != null && !adFailed) {
                            // Checks again in 100 ms until the interstitial has loaded or failed to
                            // load. releaseHandler ends this loop.
                            if (handler != null)
                                handler.sendEmptyMessageDelayed(2, 100);
                        }
                    } else {
                        progressText.setText(getString(R.string.download_failure));
                    }
                    break;
            }
        }
    };

    /**
     * The background loop and onPostExecute both check this field. Once it is null, no further
     * progress updates, media scan or ad polling happen.
     */
    private void releaseHandler() {
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        handler = null;
    }

    private void startDownload() {
        new AsyncTask<Void, Void, Void>() {
            File musicFile;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    URL url = new URL(buildDownloadUrl());

                    // The length comes from this first connection, while the bytes are read from a
                    // second stream opened on the same URL.
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int file_length = connection.getContentLength();

                    Logger.debug("ANDRO_ASYNC", "Lenght of file: " + file_length);

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(musicFile);

                    byte data[] = new byte[128];
                    long total = 0;
                    int count;
                    // Checking handler in the condition ends the copy early once the dialog is
                    // destroyed; the streams are still flushed and closed after the loop.
                    while ((count = input.read(data)) != -1 && handler != null) {
                        // total is a long, so total * 100 cannot overflow on large files. Example:
                        // a file_length of 1000 and a total of 256 give 25 %.
                        total += count;
                        // publishing the progress....
                        if (handler != null)
                            handler.sendMessage(Message.obtain(handler, 1, (int) (total * 100 / file_length)));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                    // Reached only when the copy finished without an exception; message 2 relies
                    // on this 100 to tell success from failure.
                    if (handler != null)
                        handler.sendMessage(Message.obtain(handler, 1, 100));
                } catch (Exception e) {
                    // Any failure is only printed, so a partly written file stays in place and the
                    // bar keeps its last percent.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                try {
                    // A non-null handler means the dialog still exists. The scan broadcast makes
                    // the new file visible to media apps. An exception, such as one from a null
                    // activity after detach, is only printed.
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + musicFile)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Runs on the UI thread before the download, so fileName and filePath are set
                // before message 0 displays the path.
                fileName = buildFileName();

                for (int i = 0; i < ILLEGAL_FILENAME_CHARS.length; i++) {
                    fileName = fileName.replaceAll(ILLEGAL_FILENAME_CHARS[i], "_");
                }

                // Always saved as .ogg in the configured capture directory. An existing file with
                // the same name is deleted, so the new download replaces it.
                musicFile = new File(AppPreferences.getCaptureDir(AnimalApplication.getInstance()), fileName + ".ogg");

                if (musicFile.exists()) {
                    musicFile.delete();
                }

                filePath = musicFile.getAbsolutePath();

                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        }.execute();
    }

    private String buildFileName() {
        if (musicTk != null) {
            return musicTk.name;
        } else {
            // Weather index 0 is sunny, 1 is rainy and any other value is snowy. Example: a city
            // named X with index 1 gives X, then a space and the rainy label in parentheses.
            int stringResId = weatherIndex == 0 ? R.string.sunny :
                    weatherIndex == 1 ? R.string.rainy : R.string.snowy;

            return musicCity.name + getWeatherLabel(stringResId);
        }
    }

    private int getMusicNo() {
        if (musicTk != null) {
            return musicTk.no;
        } else {
            // -1 marks a city track, and bindViews uses it to hide the album art.
            return -1;
        }
    }

    private String buildDownloadUrl() {
        if (musicTk != null) {
            return AnimalUtils.getMusicUrl(musicTk.no);
        } else {
            // Uses the same index mapping as buildFileName, except that 0 becomes normal rather
            // than sunny in the URL part.
            String part = weatherIndex == 0 ? "normal" :
                    weatherIndex == 1 ? "rainy" : "snowy";

            return AnimalUtils.getCityMusicUrl(musicCity.no, part);
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The only callback that has an effect: it stops message 2 from polling for the
                // ad. Successful loading is read through isLoaded instead.
                adFailed = true;
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.txt_music_title);
        downloadView = (TextView) view.findViewById(R.id.txt_music_download);
        progressText = (TextView) view.findViewById(R.id.txt_progress);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        albumArtBg = (ImageView) view.findViewById(R.id.img_albumart_bg);
        closeButton = (Button) view.findViewById(R.id.btn_close);

        // The title uses the name before sanitizing, so it can still show characters that the
        // saved file name replaced.
        titleView.setText(buildFileName());

        // widgetColor is the theme color that BaseAdActivity.applyThemeColor stores in
        // ThemeSingleton.
        albumArtBg.setBackgroundColor(ThemeSingleton.get().widgetColor);
        MDTintHelper.setTint(progressBar, Color.WHITE);

        // Album art is fetched only for numbered tracks; city tracks hide the image.
        if (getMusicNo() >= 0) {
            String imageUrl = AnimalUtils.getImageUrl(getMusicNo());
            Picasso.with(getActivity())
                    .load(imageUrl)
                    .into((ImageView) view.findViewById(R.id.img_albumart));
        } else {
            ((ImageView) view.findViewById(R.id.img_albumart)).setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A max of 100 matches the percent values sent by the download, which message 2 compares
        // against.
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    private String getWeatherLabel(int stringResId) {
        return String.format(Locale.getDefault(), " (%s)", getString(stringResId));
    }

    public void setCityAndWeather(MusicCity musicCity, int weatherIndex) {
        this.musicCity = musicCity;
        this.weatherIndex = weatherIndex;
    }

    public void setMusic(MusicTK musicTK) {
        this.musicTk = musicTK;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is not cancelable and the key listener consumes Back, so the close button
            // is the only way to dismiss it.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } else {
            setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views the handler updates already exist when the task
        // posts its first message.
        startDownload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the choice saved in onSaveInstanceState under the same keys, so a recreated
        // dialog can name and fetch the track.
        if (savedInstanceState != null) {
            setMusic((MusicTK) savedInstanceState.getSerializable("music"));
            setCityAndWeather((MusicCity) savedInstanceState.getSerializable("city"), savedInstanceState.getInt("weather"));
        }

        // The interstitial is loaded only when ads are not removed. Otherwise it stays null, and
        // message 2 just shows the result.
        if (!AppPreferences.isAdRemoved(getActivity()) && !AppPreferences.isAdRemovedToday(getActivity()))
            loadInterstitialAd();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("music", musicTk);
        outState.putSerializable("city", musicCity);
        outState.putInt("weather", weatherIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_music_download, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseHandler();
    }
}
