/*
 * Robolectric tests tap a city's rainy entry, wait for the ad gate to open the player fragment,
 * play the song, and download it into a temporary capture folder. StandInServer is started once
 * for the whole class, before any test runs. find, strictPlayers and playAndDownload are public
 * and static, so tests of other screens can reuse the same play-and-download check. Each test
 * registers the song's media duration with ShadowMediaPlayer before it builds the activity, so the
 * shadow player knows the length of that source.
 */
package galdafen.jalvelor.music.city;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;
import galdafen.jalvelor.TestSupport;
import galdafen.jalvelor.gson.MusicCity;
import galdafen.jalvelor.music.MusicDownloadDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicCityActivityTest {
    /**
     * Each test gets a fresh folder as its capture directory, so no written download outlives its
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server.StandInServer.start();
    }

    /**
     * Returns the first attached support fragment of the given type, or null when there is none.
     * Callers call getView on the result directly, so a missing fragment shows up as a
     * NullPointerException.
     */
    public static <T extends Fragment> T find(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Players made from here on refuse a call in a state where a real player refuses it, and are
     * collected in the returned list.
     */
    public static List<MediaPlayer> strictPlayers() {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener is static in ShadowMediaPlayer, so it keeps collecting players for
        // the rest of the test. The list keeps creation order, which is why index 0 is the first
        // player opened.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // ASSERT makes a call in an invalid state throw an AssertionError, so the test fails
            // at the offending call.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        return players;
    }

    /**
     * The view lies wholly inside its dialog's window, where the user can reach it, and the window
     * takes at least a dialog's minimum width (65 % of the screen) instead of shrinking to its
     * narrowest view. The test's graphics measure a character as one pixel, so the squeezed texts
     * that push views out on a device show here only as the narrow window.
     */
    private static void assertInsideWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // The position and window size go into the failure message, for example "10,40 in
        // 312x200".
        String where = at[0] + "," + at[1] + " in " + window.getWidth() + "x" + window.getHeight();
        assertTrue(where, at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        // Example: on a display 480 px wide, the window must be at least 312 px wide.
        assertTrue(where, window.getWidth() >= 0.65 * view.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * Plays the opened player's song for 2.5 s (the song lasts durationText), then downloads it and
     * checks the stand-in's bytes land in captureDir under fileName.
     */
    public static void playAndDownload(AppCompatActivity activity, View player, String durationText,
                                       File captureDir, String fileName) throws Exception {
        // Every MaterialDialog shown so far must already be dismissed, so no ad-loading dialog
        // covers the player.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog) {
                assertFalse("the loading-ad dialog stays up", dialog.isShowing());
            }
        }
        assertInsideWindow(player.findViewById(R.id.btn_download));
        player.findViewById(R.id.btn_play_pause).performClick();
        // Idling the main looper for 2.5 s lets the shadow player advance, so the current-time
        // text reads "0:02" with the half second dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(durationText, ((TextView) player.findViewById(R.id.txt_duration)).getText().toString());
        assertEquals("0:02", ((TextView) player.findViewById(R.id.txt_current)).getText().toString());

        player.findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View download = find(activity, MusicDownloadDialog.class).getView();
        TextView progress = download.findViewById(R.id.txt_progress);
        // Polls up to 100 rounds of TestSupport.settle(100) until the progress text reads
        // "Download complete". If that never happens, the assert after the loop reports the last
        // text.
        for (int i = 0; i < 100 && !"Download complete".contentEquals(progress.getText()); i++) {
            TestSupport.settle(100);
        }
        assertEquals("Download complete", progress.getText().toString());
        assertInsideWindow(download.findViewById(R.id.btn_close));
        // The saved file must match the content file under stubs/server/content byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/content/placeholder.ogg").toPath()),
                Files.readAllBytes(new File(captureDir, fileName).toPath()));
    }

    @Test
    public void rainyTapPlaysTheSongAndDownloadWritesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File captureDir = temp.newFolder();
        // The capture directory points at the temporary folder and storage write is already
        // granted, so the download goes straight through without a permission prompt.
        AppPreferences.setCaptureDir(app, captureDir.getAbsolutePath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicCity city = AnimalApplication.getInstance().getMusicCities().get(0);
        // A duration of 60000 ms with no preparation delay is what the player later shows as
        // "1:00".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AnimalUtils.getCityMusicUrl(city.no, "rainy")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        MusicCityActivity activity = Robolectric.buildActivity(MusicCityActivity.class).setup().get();
        // Idling lets the adapter bind, so getChildAt(0) returns the first city's row.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list_music);
        list.getChildAt(0).findViewById(R.id.frm_rainy).performClick();
        // the ad stand-in fails, then the gate's poll opens the player
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View player = find(activity, MusicPlayerFragment.class).getView();
        // The title joins the city name with the weather in brackets. The same text is the
        // downloaded file's base name.
        assertEquals(city.name + " (Rainy)", ((TextView) player.findViewById(R.id.txt_music_title)).getText().toString());
        playAndDownload(activity, player, "1:00", captureDir, city.name + " (Rainy).ogg");
    }

    @Test
    public void turningTheScreenReleasesThePlayingPlayerAndBringsThePlayerBack() {
        MusicCity city = AnimalApplication.getInstance().getMusicCities().get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AnimalUtils.getCityMusicUrl(city.no, "rainy")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collecting starts before the activity exists, so the first player the screen creates is
        // players.get(0).
        List<MediaPlayer> players = strictPlayers();
        ActivityController<MusicCityActivity> controller = Robolectric.buildActivity(MusicCityActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) controller.get().findViewById(R.id.list_music)).getChildAt(0).findViewById(R.id.frm_rainy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        find(controller.get(), MusicPlayerFragment.class).getView().findViewById(R.id.btn_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());

        // Rotation recreates the activity. The old player must reach END, the state after release.
        // The recreated activity must show the player fragment again with the same song.
        MusicCityActivity turned = SearchScreens.rotate(controller);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        View player = find(turned, MusicPlayerFragment.class).getView();
        assertEquals(city.name + " (Rainy)", ((TextView) player.findViewById(R.id.txt_music_title)).getText().toString());
    }
}
