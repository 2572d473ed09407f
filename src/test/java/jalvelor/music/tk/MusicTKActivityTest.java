package jalvelor.music.tk;

import android.Manifest;
import android.app.Application;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.jalvelor.common.AnimalUtils;
import app.jalvelor.common.AppPreferences;
import galdafen.jalvelor.AnimalApplication;
import galdafen.jalvelor.R;
import galdafen.jalvelor.gson.MusicTK;

import static galdafen.jalvelor.music.city.MusicCityActivityTest.find;
import static galdafen.jalvelor.music.city.MusicCityActivityTest.playAndDownload;
import static org.junit.Assert.assertEquals;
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
        AppPreferences.setCaptureDir(app, captureDir.getAbsolutePath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
        playAndDownload(activity, player, "1:35", captureDir, "Zolva_Blues_ _Live__.ogg");
    }
}
