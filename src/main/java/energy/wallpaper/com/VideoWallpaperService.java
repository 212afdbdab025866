/*
 * Each engine owns one MediaPlayer, created when its surface appears. It reads the chosen path and
 * scaling mode from the default preferences and plays that file, or the bundled clip when the path
 * is empty, on the surface. It pauses while hidden and releases the player when the surface goes,
 * so every new surface gets a fresh player.
 */
package energy.wallpaper.com;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Live wallpaper that plays the chosen video, muted and looped, on the wallpaper surface. With no
 * chosen video it plays the bundled default clip.
 */
public class VideoWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VideoWallpaperService.this);
            // The empty default makes a missing key act like a cleared one, so the bundled clip
            // plays.
            String path = prefs.getString("selectedVideoPath", "");
            // A player from an earlier surface was already released and nulled in
            // onSurfaceDestroyed.
            mediaPlayer = new MediaPlayer();
            try {
                // The home screen's set-wallpaper button clears the path.
                if (path.isEmpty()) {
                    mediaPlayer.setDataSource(VideoWallpaperService.this,
                            Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.default_clip));
                } else {
                    mediaPlayer.setDataSource(path);
                }
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                // prepare is synchronous and must come before start. A bad path or unreadable file
                // throws here, is caught below, and leaves mediaPlayer set but not started.
                mediaPlayer.prepare();
                // 1 fit, 2 fit with cropping: the MediaPlayer constants.
                mediaPlayer.setVideoScalingMode(Integer.parseInt(prefs.getString("pref_scaling_mode", "2")));
                mediaPlayer.start();
            } catch (Exception e) {
                Log.e("MCApp", "--- Wallpaper playback exception");
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // The player is null before any surface exists and after onSurfaceDestroyed, so
            // visibility changes then do nothing.
            if (mediaPlayer == null) return;
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                // Nulling the field turns later visibility callbacks into no-ops until the next
                // onSurfaceCreated builds a new player.
                mediaPlayer = null;
            }
        }
    }
}
