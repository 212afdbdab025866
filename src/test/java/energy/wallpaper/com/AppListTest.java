/*
 * Tests the More apps list. fetchJson runs against a local HTTP server, parseApps is checked for
 * filtering and rejecting bad input, and the running page is checked for refresh, empty view and
 * link taps.
 */
package energy.wallpaper.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

public class AppListTest extends AppTestBase {
    @Test
    public void fetchJsonTriesFallbackThenGivesNull() throws Exception {
        // Port 0 lets the system pick a free port. Only /apps.json is served, so /missing gets a
        // 404, which makes openStream throw.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps.json", exchange -> {
            // The length 2 matches the two bytes of "[]".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("[]", AppInfoLoader.fetchJson(base + "/missing", base + "/apps.json"));
            // Nothing is expected to listen on port 1, so both URLs fail and fetchJson returns
            // null.
            assertNull(AppInfoLoader.fetchJson(base + "/missing", "http://127.0.0.1:1/apps.json"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void parseAppsLeavesOutThisAppAndRejectsBadJson() throws Exception {
        // The first entry's link equals the test app's package name, so parseApps drops it and one
        // app remains.
        List<AppInfo> apps = AppInfoLoader.parseApps("[{\"name\": \"Own\", \"link\": \"energy.wallpaper.com\"},"
                + "{\"name\": \"Other\", \"link\": \"com.other\"}]", RuntimeEnvironment.getApplication());
        assertEquals(1, apps.size());
        assertEquals("com.other", apps.get(0).getAppLink());
        // "<html>" is not a JSON array, so the JSONArray constructor throws.
        assertThrows(JSONException.class, () -> AppInfoLoader.parseApps("<html>", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void failedFetchShowsEmptyViewAndTapsOpenLinks() throws Exception {
        ((ViewPager) start().findViewById(R.id.pager)).setCurrentItem(2);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refresh fetch runs as a background task; after it, the test expects it to have
        // failed, the spinner to stop and the empty view to show.
        awaitTasks();
        assertFalse(swipe.isRefreshing());
        assertEquals(View.VISIBLE, swipe.findViewById(android.R.id.empty).getVisibility());

        AppListFragment page = (AppListFragment) activity.getSupportFragmentManager().getFragments().get(2);
        // Installs a two-row adapter directly, so the tap checks do not depend on any fetch.
        page.adapter = new AppListAdapter(activity, R.layout.lv_applink_item,
                Arrays.asList(new AppInfo("Site", "https://apps.example/site"), new AppInfo("Game", "com.other.game")));
        page.setListAdapter(page.adapter);
        ListView list = page.getListView();
        // The row text comes from AppInfo.toString, which is the app's name.
        assertEquals("Site", ((TextView) page.adapter.getView(0, null, list)).getText().toString());
        // An http link is expected to open as a view of that URL, and a package id such as
        // com.other.game as a market details link.
        list.performItemClick(null, 0, 0);
        assertEquals(Uri.parse("https://apps.example/site"), shadowOf(activity).getNextStartedActivity().getData());
        list.performItemClick(null, 1, 1);
        assertEquals(Uri.parse("market://details?id=com.other.game"),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
