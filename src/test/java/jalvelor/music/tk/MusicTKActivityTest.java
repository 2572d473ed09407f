/*
 * Robolectric tests of the TK music screen, using find, playAndDownload and strictPlayers from the
 * city music test. A row tap passes an ad gate before the player dialog opens, so each tap is
 * followed by 500 ms of looper time. The tests check that the player still opens when the screen
 * was left during that wait. They check that buffering and leaving keep playback in step with the
 * screen, and that rotations rebuild the player and download dialogs with the same song.
 * ShadowMediaPlayer plays the songs, with a duration and buffering time registered per URL.
 */
package jalvelor.music.tk;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.SearchScreens;
import galdafen.jalvelor.gson.MusicTK;
import galdafen.jalvelor.music.MusicDownloadDialog;

import static galdafen.jalvelor.music.city.MusicCityActivityTest.find;
import static galdafen.jalvelor.music.city.MusicCityActivityTest.playAndDownload;
import static galdafen.jalvelor.music.city.MusicCityActivityTest.strictPlayers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTKActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        server.StandInServer.start();
    }

    @Test
    public void rowTapPlaysTheSongAndDownloadWritesItUnderASafeName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File captureDir = temp.newFolder();
        // Downloads go to a temporary folder the rule deletes after the test, and the storage
        // permission is granted so writing there is allowed.
        AppPreferences.setCaptureDir(app, captureDir.getAbsolutePath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Renames the second song in the app's shared list, the one behind row 1 tapped below.
        MusicTK song = AnimalApplication.getInstance().getMusicTks().get(1);
        // characters a file name can't hold become "_"
        song.name = "Zolva/Blues: *Live?*";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AnimalUtils.getMusicUrl(song.no)),
                new ShadowMediaPlayer.MediaInfo(95000, 0));

        MusicTKActivity activity = Robolectric.buildActivity(MusicTKActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.list_music)).getChildAt(1).performClick();
        // the ad stand-in fails, then the gate's poll opens the player
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View player = find(activity, MusicPlayerDialog.class).getView();
        assertEquals(song.name, ((TextView) player.findViewById(R.id.txt_music_title)).getText().toString());
        // Traced: "/", ":", "*", "?" and the last "*" each become "_", the space stays, and ".ogg"
        // is added.
        playAndDownload(activity, player, "1:35", captureDir, "Zolva_Blues_ _Live__.ogg");
    }

    private static void tapRow(MusicTKActivity activity) {
        // Idles first so the list has laid out its rows before the child is read.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.list_music)).getChildAt(0).performClick();
    }

    @Test
    public void leavingTheScreenDuringTheAdWaitOpensThePlayerForTheReturn() {
        ActivityController<MusicTKActivity> controller = Robolectric.buildActivity(MusicTKActivity.class).setup();
        tapRow(controller.get());
        controller.pause().stop();
        // The gate's wait elapses while the screen is stopped; after return the player must be
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(controller.get(), MusicPlayerDialog.class).getDialog().isShowing());
    }

    @Test
    public void leavingWhileTheSongBuffersThenTurningTheScreenKeepsThePlayerInStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.setCaptureDir(app, temp.newFolder().getAbsolutePath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicTK song = AnimalApplication.getInstance().getMusicTks().get(0);
        // the song takes a second to buffer
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AnimalUtils.getMusicUrl(song.no)),
                new ShadowMediaPlayer.MediaInfo(95000, 1000));
        List<MediaPlayer> players = strictPlayers();
        ActivityController<MusicTKActivity> controller = Robolectric.buildActivity(MusicTKActivity.class).setup();
        tapRow(controller.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View playButton = find(controller.get(), MusicPlayerDialog.class).getView().findViewById(R.id.btn_play_pause);
        // Starts the one-second buffering registered above.
        playButton.performClick();

        // away while it buffers: it doesn't start on its own, nor pauses when left again, and a tap
        // on return plays it
        controller.pause();
        // 1500 ms outlasts the 1000 ms buffer, yet the song must not start while the screen is
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(players.get(0).isPlaying());
        controller.resume().pause().resume();
        playButton.performClick();
        assertTrue(players.get(0).isPlaying());

        // the turned screen's player shows the same song; the one that played is released
        MusicTKActivity turned = SearchScreens.rotate(controller);
        // END means the first screen's player was released on rotation, not left playing.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        View player = find(turned, MusicPlayerDialog.class).getView();
        assertEquals(song.name, ((TextView) player.findViewById(R.id.txt_music_title)).getText().toString());

        // so does an open download's
        player.findViewById(R.id.btn_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        turned = SearchScreens.rotate(controller);
        View download = find(turned, MusicDownloadDialog.class).getView();
        assertEquals(song.name, ((TextView) download.findViewById(R.id.txt_music_title)).getText().toString());
    }
}
