/*
 * Tests the wallpaper grid and the preview dialog against a Parse Server on local port 1337. rest
 * sends REST calls with the master key, and row adds VideoWallpapers objects. Before each test the
 * class gets the schema from server/schema.json and all its rows are purged. The preview tests
 * point the dialog at local temp files and check the download, the set button, the permission
 * request, the stored preferences and the rewarded ad path.
 */
package energy.wallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Against the Parse Server that server/start.sh runs; each test makes its own rows.
 */
public class GalleryTest extends AppTestBase {
    /**
     * The master key header lets these calls change schemas and purge rows, which client keys
     * cannot.
     */
    static void rest(String method, String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "wallpaper");
        c.setRequestProperty("X-Parse-Master-Key", "wallpaper-master");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // getResponseCode sends the request and waits for it. The code is not checked, so a failed
        // call shows only through the test's later assertions.
        c.getResponseCode();
    }

    static void row(String name, boolean visible) throws Exception {
        // Both URLs are file: strings named after the row, so assertions can tell rows apart by
        // name.
        rest("POST", "classes/VideoWallpapers", ("{\"is_visible\":" + visible + ",\"preview_url\":\"file:/p/" + name
                + ".jpg\",\"video_url\":\"file:/v/" + name + ".mp4\"}").getBytes());
    }

    @Before
    public void emptyClass() throws Exception {
        // The result of creating the schema is not checked; the purge that follows leaves the
        // class empty either way.
        rest("POST", "schemas/VideoWallpapers", Files.readAllBytes(Paths.get("server/schema.json")));
        rest("DELETE", "purge/VideoWallpapers", null);
    }

    RecyclerView gallery() throws Exception {
        return start().findViewById(R.id.gallery);
    }

    @Test
    public void showsVisibleWallpapersNewestFirst() throws Exception {
        // Rows are made in the order old, hidden, new. The grid is expected to hold only the
        // visible ones, with the newest created first: new, then old.
        row("old", true);
        row("hidden", false);
        row("new", true);
        WallpaperAdapter adapter = (WallpaperAdapter) gallery().getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals("file:/v/new.mp4", adapter.getItem(0).videoUrl);
        assertEquals("file:/v/old.mp4", adapter.getItem(1).videoUrl);
    }

    @Test
    public void failedQueryLeavesGridEmpty() throws Exception {
        // Drops the emptied class; the test then expects the query to fail, so the grid gets no
        // adapter.
        rest("DELETE", "schemas/VideoWallpapers", null);
        assertNull(gallery().getAdapter());
        assertNull(WallpaperLoader.loadWallpapers());
    }

    @Test
    public void tapOpensPreviewOfThatWallpaper() throws Exception {
        row("a", true);
        row("b", true);
        RecyclerView grid = gallery();
        // Rows a then b, shown newest first, put b in child 0 and a in child 1, which is why the
        // preview below expects a.
        View cell = grid.getChildAt(1);
        float x = cell.getX() + cell.getWidth() / 2f, y = cell.getY() + cell.getHeight() / 2f;
        // A down and an up 50 ms apart at the cell's centre form a tap for the item click
        // listener.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the dialog's fragment transaction commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle args = activity.getSupportFragmentManager().findFragmentByTag("preview").getArguments();
        assertEquals("file:/p/a.jpg", args.getString("preview_url"));
        assertEquals("file:/v/a.mp4", args.getString("video_url"));
    }

    File clip(String content) throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    VideoPreviewFragment preview(File video, boolean permitted) throws Exception {
        start();
        if (permitted) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Bundle args = new Bundle();
        args.putString("video_url", video.toURI().toString());
        VideoPreviewFragment preview = VideoPreviewFragment.newInstance();
        preview.setArguments(args);
        preview.show(activity.getSupportFragmentManager(), "preview");
        // The download runs as a background task, so the test waits before checking the file and
        // the button.
        awaitTasks();
        return preview;
    }

    File saved(File video) {
        // The expected save place: "com/" under the app's external files directory, plus the
        // source's file name.
        return new File(activity.getExternalFilesDir(null), "com/" + video.getName());
    }

    @Test
    public void previewDownloadsOnceAndShowsSetButton() throws Exception {
        File video = clip("first");
        VideoPreviewFragment preview = preview(video, true);
        assertEquals("first", new String(Files.readAllBytes(saved(video).toPath())));
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.btnSetWallpaper).getVisibility());
        // The source now holds "second", but the saved copy must stay "first": a file already
        // saved is not downloaded again.
        Files.write(video.toPath(), "second".getBytes());
        preview(video, true);
        assertEquals("first", new String(Files.readAllBytes(saved(video).toPath())));
    }

    @Test
    public void failedDownloadKeepsSetButtonHidden() throws Exception {
        File video = clip("first");
        // Deleting the source makes the download fail.
        video.delete();
        VideoPreviewFragment preview = preview(video, true);
        assertFalse(saved(video).exists());
        assertEquals(View.GONE, preview.getView().findViewById(R.id.btnSetWallpaper).getVisibility());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewWithoutPermissionRequestsItAndDownloadsNothing() throws Exception {
        File video = clip("first");
        VideoPreviewFragment preview = preview(video, false);
        // The test expects the permission request to use request code 112.
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(saved(video).exists());
        assertEquals(View.GONE, preview.getView().findViewById(R.id.btnSetWallpaper).getVisibility());
    }

    @Test
    public void setWallpaperStoresVideoAndOpensPicker() throws Exception {
        File video = clip("first");
        preview(video, true).getView().findViewById(R.id.btnSetWallpaper).performClick();
        assertEquals(saved(video).getPath(), prefs().getString("selectedVideoPath", null));
        // Setting a wallpaper is expected to also store scaling mode "2".
        assertEquals("2", prefs().getString("pref_scaling_mode", null));
        assertPicker(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadedRewardedAdAppliesOnlyOnReward() throws Exception {
        RewardedAd.setTestFill(true);
        File video = clip("first");
        preview(video, true).getView().findViewById(R.id.btnSetWallpaper).performClick();
        // With a rewarded ad loaded, the click only shows the ad. The reward callback runs on the
        // next idle, and only then are the path stored and the picker opened.
        assertNull(prefs().getString("selectedVideoPath", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saved(video).getPath(), prefs().getString("selectedVideoPath", null));
        assertPicker(shadowOf(activity).getNextStartedActivity());
    }
}
