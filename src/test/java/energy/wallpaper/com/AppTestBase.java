/*
 * Base for the Robolectric tests. start builds MainActivity through its full lifecycle and waits
 * for its AsyncTasks. The After hook resets Parse and both ad test-fill flags, so state from one
 * test does not reach the next. The helpers read the default preferences and check the live
 * wallpaper picker intent.
 */
package energy.wallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts the app as its launcher does and waits for its background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    @After
    public void resetStatics() {
        ParseTestReset.reset();
        InterstitialAd.setTestFill(false);
        RewardedAd.setTestFill(false);
    }

    protected MainActivity start() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitTasks();
        return activity;
    }

    /** Runs the main looper until no AsyncTask is queued or running, then lays views out. */
    static void awaitTasks() throws InterruptedException {
        // The cast lets the loop read the pool's active count and queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // The sleep gives worker threads time to finish and post their results before the main
            // looper is idled.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // Advancing the looper clock 100 ms also runs posts that were delayed up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void assertPicker(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The picker must name this package's VideoWallpaperService as the live wallpaper to set.
        assertEquals(new ComponentName("energy.wallpaper.com", "energy.wallpaper.com.VideoWallpaperService"),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
