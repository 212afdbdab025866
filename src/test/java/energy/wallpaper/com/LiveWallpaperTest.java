/*
 * Tests VideoWallpaperService's engine with a MediaPlayer shadow that records the scaling mode.
 * engine registers media info for the expected source so the shadow can prepare it, then creates
 * an engine and hands it a surface. player reads the engine's private player and returns its
 * shadow.
 */
package energy.wallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = LiveWallpaperTest.ScalingMediaPlayer.class)
public class LiveWallpaperTest extends AppTestBase {
    /** Robolectric's player, recording the scaling mode, which it does not keep. */
    @Implements(MediaPlayer.class)
    public static class ScalingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at 0, so a 0 in a test means setVideoScalingMode was never called.
         */
        int scalingMode;

        @Implementation
        protected void setVideoScalingMode(int mode) {
            scalingMode = mode;
        }
    }

    final SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();

    WallpaperService.Engine engine(DataSource video) {
        // ShadowMediaPlayer can prepare a source only if media info was registered for it; here
        // the duration is 1000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(video, new MediaInfo(1000, 0));
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        engine.onSurfaceCreated(holder);
        return engine;
    }

    static ScalingMediaPlayer player(WallpaperService.Engine engine) {
        // Reads the field by its name, so renaming mediaPlayer in the service breaks this helper.
        MediaPlayer player = ReflectionHelpers.getField(engine, "mediaPlayer");
        // Every engine must loop its video, so each test checks this through this helper.
        assertTrue(player.isLooping());
        return Shadow.extract(player);
    }

    @Test
    public void playsChosenVideoWithScalingChosenInSettings() {
        ListPreference mode = (ListPreference) Robolectric.setupActivity(SettingsActivity.class)
                .findPreference("pref_scaling_mode");
        // The preference starts at "2" from the preferences XML, the cropping mode.
        assertEquals("2", mode.getValue());
        // Choosing the first entry is expected to store "1", so the engine below should scale to
        // fit.
        mode.setValueIndex(0);
        prefs().edit().putString("selectedVideoPath", "/sdcard/com/a.mp4").commit();

        WallpaperService.Engine engine = engine(DataSource.toDataSource("/sdcard/com/a.mp4"));
        ScalingMediaPlayer player = player(engine);
        assertEquals(DataSource.toDataSource("/sdcard/com/a.mp4"), player.getDataSource());
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT, player.scalingMode);
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(State.STARTED, player.getState());
        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, player.getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, player.getState());
        engine.onSurfaceDestroyed(holder);
        // release puts the shadow into its END state.
        assertEquals(State.END, player.getState());
    }

    @Test
    public void playsBundledClipWhenNoVideoIsChosen() {
        // The source is built from the same resource URI the service parses, so the registered
        // media info matches it.
        DataSource clip = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://energy.wallpaper.com/" + R.raw.default_clip));
        ScalingMediaPlayer player = player(engine(clip));
        assertEquals(clip, player.getDataSource());
        // No scaling preference is stored here, so the service's default "2" applies, the cropping
        // mode.
        assertEquals(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, player.scalingMode);
        assertEquals(State.STARTED, player.getState());
    }
}
