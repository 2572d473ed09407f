/*
 * Streams one track in a dialog fragment and keeps its controls in step with a single MediaPlayer.
 * The player is built lazily on the first play: startPlayback calls initPlayer, sets the source
 * from the track number and prepares asynchronously, and onPrepared then calls startPlayback
 * again, which takes the prepared branch and starts. The prepared flag, the mediaPlayer field and
 * the shared handler carry the state between these calls, and stopPlayback clears both player
 * fields so the next play rebuilds everything. A runnable on the handler redraws the seek bar and
 * times each second while playing, and the lifecycle pauses playback in onPause and releases the
 * player in onDestroy.
 */
package jalvelor.music.tk;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import android.Manifest;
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

import com.squareup.picasso.Picasso;

import galdafen.jalvelor.R;
import app.jalvelor.common.AnimalUtils;
import galdafen.jalvelor.music.MusicDownloadDialog;
import galdafen.jalvelor.gson.MusicTK;

import com.afollestad.materialdialogs.internal.MDTintHelper;
import com.afollestad.materialdialogs.internal.ThemeSingleton;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.ArrayList;

/**
 * Dialog that streams one MusicTK track by its number, shows its art and progress, and offers a
 * download. setMusic must be called before showing it, because onActivityCreated reads music
 * without a null check; the track is kept in the saved state for a rebuilt dialog.
 */
public class MusicPlayerDialog extends DialogFragment {

    /**
     * The track to show and play, set through setMusic or restored in onCreate, and handed on as
     * is to the download dialog.
     */
    private MusicTK music;

    /**
     * Null until the first play and again after stopPlayback releases it; each use checks for null
     * or runs inside the progress loop's catch.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until the next stopPlayback; startPlayback uses it to choose
     * between preparing a source and starting the player.
     */
    private boolean prepared;

    private TextView titleText;
    private ProgressBar progressBar;
    private ImageView albumBackground;
    private TextView currentTimeText, durationText;
    private SeekBar seekBar;
    private ImageButton playPauseButton, downloadButton;
    private ImageView albumArt;

    /**
     * Runs the progress loop; onDestroy sets it to null, and each method that posts or removes
     * updates checks for null first.
     */
    private Handler handler = new Handler();

    /**
     * Creates a fresh player with its listeners and shows the spinner in place of the play button
     * until preparation ends; the source is set afterwards by startPlayback.
     */
    private void initPlayer() {

        playPauseButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                playPauseButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                prepared = true;
                // If the dialog paused while preparing, the track stays ready but silent; the next
                // tap on play takes the prepared branch of startPlayback.
                if (isResumed()) {
                    startPlayback();
                }
                // Re-enables the button that startPlayback disabled before prepareAsync.
                playPauseButton.setEnabled(true);
            }
        });

        mediaPlayer.setLooping(true);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                stopPlayback();
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // Releases the player so the next play starts over with a new one; returning false
                // reports the error to MediaPlayer as not handled.
                stopPlayback();
                return false;
            }
        });
    }

    private boolean isPlaying() {

        return prepared && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    // Refreshes the seek bar and time labels once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            try {
                int currentPos = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();

                // Max is reset on every tick, so the bar works in milliseconds, the same unit
                // seekTo takes in onStopTrackingTouch.
                seekBar.setMax(duration);
                seekBar.setProgress(currentPos);

                currentTimeText.setText(formatTime(currentPos));
                durationText.setText(formatTime(duration));
            } catch (Exception ignored) {
            }

            // Reposts itself while the handler exists; only stopProgressUpdates or a null handler
            // ends the loop.
            if (handler != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void pausePlayback() {

        // Only a playing player can pause. One still preparing starts only if the dialog is
        // resumed by then.
        if (isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.vector_play);

            stopProgressUpdates();
        }
    }

    private void startPlayback() {

        // First play, or first after a stop: build the player if needed, point it at the track's
        // URL and prepare off the main thread; onPrepared finishes the start.
        if (!prepared) {

            try {
                if (mediaPlayer == null) {
                    initPlayer();
                }

                // Runs only while prepared is false, on a new player; an exception here is printed
                // and skips the button disable below.
                mediaPlayer.setDataSource(AnimalUtils.getMusicUrl(music.no));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();

                // Blocks taps until onPrepared, so a second tap cannot set the source twice.
                playPauseButton.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            if (mediaPlayer != null) {

                mediaPlayer.start();
                playPauseButton.setImageResource(R.drawable.vector_pause);
                startProgressUpdates();
            }
        }
    }

    private void startProgressUpdates() {

        // Removing before posting keeps at most one pending update, so repeated starts do not run
        // parallel loops.
        synchronized (progressUpdater) {

            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
                handler.post(progressUpdater);
            }
        }
    }

    /**
     * Releases the player and returns the UI to its idle play state. The next start builds a new
     * player through initPlayer.
     */
    private void stopPlayback() {

        // Cleared first, so isPlaying and startPlayback treat the player as gone.
        prepared = false;

        playPauseButton.setEnabled(true);
        if (mediaPlayer != null) {

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playPauseButton.setImageResource(R.drawable.vector_play);
        playPauseButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        stopProgressUpdates();
    }

    private void stopProgressUpdates() {

        synchronized (progressUpdater) {
            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
            }
        }
    }

    /**
     * Called from onCreateView, so every view field is set before onActivityCreated uses them.
     */
    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.txt_music_title);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        albumBackground = (ImageView) view.findViewById(R.id.img_albumart_bg);
        currentTimeText = (TextView) view.findViewById(R.id.txt_current);
        durationText = (TextView) view.findViewById(R.id.txt_duration);
        seekBar = (SeekBar) view.findViewById(R.id.seek);
        playPauseButton = (ImageButton) view.findViewById(R.id.btn_play_pause);
        downloadButton = (ImageButton) view.findViewById(R.id.btn_download);
        albumArt = (ImageView) view.findViewById(R.id.img_albumart);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeks only when the touch ends, to the bar's value in milliseconds; with no
                // player the drag is dropped.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles on the player's real state, so a tap while prepared but paused resumes
                // through startPlayback.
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

                // Saving a download needs external storage permission; only when granted is a
                // MusicDownloadDialog added for the same track, and a denial does nothing here
                // beyond the message set below.
                TedPermission.Builder permissionBuilder = TedPermission.with(getActivity());
                permissionBuilder.setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {

                        MusicDownloadDialog downloadDialog = new MusicDownloadDialog();
                        downloadDialog.setMusic(music);

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.add(downloadDialog, null);
                        ft.commit();
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    }
                });
                permissionBuilder.setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]");
                permissionBuilder.setPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                permissionBuilder.check();
            }
        });
    }

    /**
     * Turns milliseconds into h:m:ss, leaving the hour out when zero and padding only the seconds.
     * For example 3,725,000 ms gives hour 1, the 125,000 left give 2 minutes, the 5,000 left give
     * 5 seconds, so "1:2:05"; 65,000 ms gives "1:05".
     */
    public String formatTime(long time) {
        long hour = time / (60 * 1000 * 60);
        time %= (60 * 1000 * 60);
        int min = (int) time / (60 * 1000);
        time %= (60 * 1000);
        int sec = (int) ((time % (60 * 1000)) / 1000);

        return (hour > 0 ? hour + ":" : "") + min + ":" + (sec < 10 ? "0" + sec : "" + sec);
    }

    public void setMusic(MusicTK music) {
        this.music = music;
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {

        android.app.Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {

            // Drops the title bar and makes the window background transparent, so only the
            // inflated layout is visible.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
        }

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws if setMusic was never called and no saved state holds the track.
        titleText.setText(music.name);
        // The header takes the current theme's widget color; the art is fetched by track number
        // through Picasso.
        albumBackground.setBackgroundColor(ThemeSingleton.get().widgetColor);

        playPauseButton.setColorFilter(Color.WHITE);
        MDTintHelper.setTint(seekBar, Color.WHITE);
        MDTintHelper.setTint(progressBar, Color.WHITE);

        String imageUrl = AnimalUtils.getImageUrl(music.no);
        Picasso.with(getActivity()).load(imageUrl).into(albumArt);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reads the track stored under the same key in onSaveInstanceState.
        if (savedInstanceState != null)
            music = (MusicTK) savedInstanceState.getSerializable("music");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("music", music);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_music_tk, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Releases the player and removes pending updates before the handler is nulled; in the
        // other order stopProgressUpdates would skip removeCallbacks and a queued update could
        // still run.
        stopPlayback();

        handler = null;
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pauses when the dialog leaves the foreground; the position is kept and the user resumes
        // with the play button.
        pausePlayback();
    }
}
