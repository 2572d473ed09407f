/*
 * Streams and loops one track inside a dialog, with play and pause, a seek bar, elapsed and total
 * time, and a download button guarded by a storage permission. Nothing loads until the first play
 * tap: startPlayback then builds a MediaPlayer, prepares it asynchronously, and onPrepared starts
 * it if the dialog is resumed; later taps toggle between pausePlayback and startPlayback. prepared
 * and mediaPlayer are the shared state, and releasePlayer clears both on completion, error or
 * destroy so the next tap starts over. While playing, a runnable on progressHandler refreshes the
 * seek bar and times once a second.
 */
package galdafen.jalvelor.music.city;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import galdafen.jalvelor.music.MusicDownloadDialog;
import galdafen.jalvelor.gson.MusicCity;

import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays one city's track for the weather index given to setCityInfo: 0 is normal, 1 is rainy,
 * anything else is snowy. setCityInfo must be called before the fragment is shown, because
 * onActivityCreated and startPlayback read musicCity; both are kept in the saved state for a
 * rebuilt fragment.
 */
public class MusicPlayerFragment extends DialogFragment {

    private TextView titleText;
    private ProgressBar loadingProgress;
    private ImageView albumArtBackground;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageButton playPauseButton;
    private ImageButton downloadButton;
    private MusicCity musicCity;
    private int weatherIndex;
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next releasePlayer; startPlayback uses it to choose
     * between preparing and starting.
     */
    private boolean prepared;
    private Handler progressHandler = new Handler();
    /**
     * Runs on progressHandler and reposts itself every 1000 ms until its callbacks are removed or
     * onDestroy nulls progressHandler. The seek bar max is the duration in milliseconds, so its
     * progress is the position in milliseconds, as seekTo expects.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();

                seekBar.setMax(duration);
                seekBar.setProgress(position);
                currentTimeText.setText(MusicPlayerFragment.this.formatTime(position));
                durationText.setText(MusicPlayerFragment.this.formatTime(duration));
            } catch (Exception e) {
                // the player may already be released
            }

            if (progressHandler != null) {
                progressHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Hides the play button behind the spinner until onPrepared swaps them back.
     */
    private void initPlayer() {
        playPauseButton.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playPauseButton.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);

                prepared = true;

                // A dialog paused while preparing stays prepared without starting; the next play
                // tap then takes startPlayback's start branch.
                if (isResumed()) {
                    startPlayback();
                }
                playPauseButton.setEnabled(true);
            }
        });
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                releasePlayer();
            }
        });
        // The error drops the player; returning false reports the error to MediaPlayer as not
        // handled.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releasePlayer();

                return false;
            }
        });
    }

    private boolean isPlaying() {
        return this.prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void pausePlayback() {
        // Only a playing player can pause. One still preparing starts only if the dialog is
        // resumed by then.
        if (isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.vector_play);
            stopProgressUpdates();
        }
    }

    /**
     * Not prepared: builds a player if none exists, sets the city's track URL and starts
     * asynchronous preparation. Prepared: starts or resumes the player, shows the pause icon and
     * starts the progress loop.
     */
    private void startPlayback() {
        if (!this.prepared) {
            try {
                if (mediaPlayer == null) {
                    initPlayer();
                }

                // Index 0 maps to normal, 1 to rainy and any other value to snowy, the same split
                // the title uses with its sunny, rainy and snowy labels.
                String weather = "normal";

                if(this.weatherIndex == 0) {
                    weather = "normal";
                } else if(this.weatherIndex == 1) {
                    weather = "rainy";
                } else {
                    weather = "snowy";
                }

                // The track is chosen by the city's number and the weather name; for a city
                // numbered 3 and index 1 the call gets 3 and rainy.
                String musicPath = AnimalUtils.getCityMusicUrl(musicCity.no, weather);

                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();

                // Disabled while preparing; onPrepared and releasePlayer enable it again.
                playPauseButton.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mediaPlayer != null) {
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.vector_pause);

            startProgressUpdates();
        }
    }

    private void startProgressUpdates() {
        // Removing before posting keeps at most one update loop queued, and the post runs the
        // first refresh on the handler's next turn rather than a second later.
        synchronized (progressUpdater) {
            if (progressHandler != null) {
                progressHandler.removeCallbacks(progressUpdater);
                progressHandler.post(progressUpdater);
            }
        }
    }

    /**
     * Clears prepared and releases the player, so the next play tap builds and prepares a new one.
     */
    private void releasePlayer() {
        prepared = false;
        // Re-enabled because a player released during preparation would otherwise leave the button
        // disabled by startPlayback.
        playPauseButton.setEnabled(true);

        if (mediaPlayer != null) {
            // reset and then release free the player, and nulling the field afterwards makes
            // isPlaying and the seek listener see no player.
            mediaPlayer.reset();
            mediaPlayer.release();
        }

        mediaPlayer = null;

        playPauseButton.setImageResource(R.drawable.vector_play);

        stopProgressUpdates();
    }

    private void stopProgressUpdates() {
        synchronized (progressUpdater) {
            if (progressHandler != null) {
                progressHandler.removeCallbacks(progressUpdater);
            }
        }
    }

    private void bindViews(View v) {
        titleText = v.findViewById(R.id.txt_music_title);
        loadingProgress = v.findViewById(R.id.progress);
        albumArtBackground = v.findViewById(R.id.img_albumart_bg);
        currentTimeText = v.findViewById(R.id.txt_current);
        durationText = v.findViewById(R.id.txt_duration);
        seekBar = v.findViewById(R.id.seek);
        playPauseButton = v.findViewById(R.id.btn_play_pause);
        downloadButton = v.findViewById(R.id.btn_download);

        // Only lifting the finger seeks, jumping to the bar's progress, which is in milliseconds.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On grant, a download dialog for the same city and weather is added; on denial
                // nothing runs here beyond the denied message the permission library shows.
                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        MusicDownloadDialog downloadDialog = new MusicDownloadDialog();
                        downloadDialog.setCityAndWeather(musicCity, weatherIndex);

                        FragmentTransaction transaction = getFragmentManager().beginTransaction();

                        transaction.add(downloadDialog, null);
                        transaction.commit();
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    }
                };

                TedPermission.with(getActivity()) //Get permissions needed
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .check();
            }
        });
    }

    /**
     * Wraps a label in a leading space and parentheses: a label X gives " (X)".
     */
    private String getWeatherSuffix(int stringResId) {
        return String.format(Locale.getDefault(), " (%s)", this.getString(stringResId));
    }

    /**
     * Hours appear only when above zero and minutes are not padded, but seconds are: 65,000 ms
     * gives 1:05, and 3,725,000 ms is 3725 s, 62 min and 1 h, so it gives 1:2:05.
     */
    public String formatTime(long millis) {
        String output = "";
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;

        seconds = seconds % 60;
        minutes = minutes % 60;

        output += hours > 0 ? hours + ":" : "";
        output += minutes + ":";
        output += seconds < 10 ? "0" + seconds : "" + seconds;
        return output;
    }

    public void setCityInfo(MusicCity musicCity, int weatherIndex) {
        this.musicCity = musicCity;
        this.weatherIndex = weatherIndex;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // Without a window, only the style is changed to a theme with no action bar.
            this.setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
        }

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads musicCity.name, so setCityInfo or the saved state must have supplied a city by
        // now.
        int weatherLabelResId = weatherIndex == 0 ? R.string.sunny : weatherIndex == 1 ? R.string.rainy : R.string.snowy;
        titleText.setText(musicCity.name + this.getWeatherSuffix(weatherLabelResId));

        albumArtBackground.setBackgroundColor(ThemeSingleton.get().widgetColor);
        playPauseButton.setColorFilter(Color.WHITE);

        MDTintHelper.setTint(seekBar, Color.WHITE);
        MDTintHelper.setTint(loadingProgress, Color.WHITE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt by the system gets its city and weather back from the keys
        // onSaveInstanceState wrote; a new fragment keeps what setCityInfo set.
        if (savedInstanceState != null)
            setCityInfo((MusicCity) savedInstanceState.getSerializable("city"), savedInstanceState.getInt("weather"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MusicCity is stored with putSerializable, so it must be Serializable.
        outState.putSerializable("city", musicCity);
        outState.putInt("weather", weatherIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_music_city, container, false);

        bindViews(v);

        return v;
    }

    @Override
    public void onDestroy() {
        // releasePlayer goes before nulling progressHandler because stopProgressUpdates needs the
        // handler to remove the loop; the null then stops any run already underway from posting
        // again.
        super.onDestroy();

        releasePlayer();

        progressHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is paused, not released, and does not resume on return; the user taps play to
        // continue.
        pausePlayback();
    }
}
