/*
 * Tests the Home page through the running MainActivity: the pager setup, the set-wallpaper button
 * clearing the stored path, the interstitial delaying the picker, and the settings, share and rate
 * buttons.
 */
package energy.wallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {
    @Test
    public void opensOnHomeWithThreePages() throws Exception {
        ViewPager pager = start().findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("More apps", pager.getAdapter().getPageTitle(2));
        // A true result means the Rate button is on screen, so the Home page is the one laid out
        // and shown.
        assertTrue(activity.findViewById(R.id.btnRate).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void setWallpaperClearsPathAndOpensPicker() throws Exception {
        // commit writes synchronously, so the old path is stored before the activity starts.
        prefs().edit().putString("selectedVideoPath", "/old.mp4").commit();
        start().findViewById(R.id.btnSetWallpaper).performClick();
        // An empty path is what makes the wallpaper service fall back to the bundled clip.
        assertEquals("", prefs().getString("selectedVideoPath", null));
        assertPicker(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadedInterstitialShowsBeforePicker() throws Exception {
        // With test fill on, the interstitial loads. The click shows it, and the picker opens only
        // after the next looper idle.
        InterstitialAd.setTestFill(true);
        start().findViewById(R.id.btnSetWallpaper).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertPicker(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsOpensSettingsActivity() throws Exception {
        start().findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsAppNameAndPackage() throws Exception {
        start().findViewById(R.id.btnShare).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is expected to be share_msg_format filled with the app's label and its
        // package name.
        assertEquals(activity.getString(R.string.share_msg_format, "Video Wallpaper", "energy.wallpaper.com"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateShowsRatingDialog() throws Exception {
        start().findViewById(R.id.btnRate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
