/*
 * Fetches visible VideoWallpapers records from the Parse backend, newest first, and turns each one
 * into a WallpaperItem. query.find() blocks until the server answers, so loadWallpapers must run
 * off the main thread.
 */
package energy.wallpaper.com;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class WallpaperLoader {
    public static ArrayList<WallpaperItem> loadWallpapers() {
        // Stays null when the query throws, so callers get null on failure and an empty list when
        // no record matches.
        ArrayList<WallpaperItem> wallpaperItems = null;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("VideoWallpapers");
        query.whereEqualTo("is_visible", true);
        query.orderByDescending("createdAt");
        try {
            List<ParseObject> objects = query.find();
            wallpaperItems = new ArrayList<WallpaperItem>();
            for (ParseObject obj : objects) {
                WallpaperItem item = new WallpaperItem(
                        obj.getObjectId(),
                        obj.getInt("wallpaper_id"),
                        obj.getString("category"),
                        obj.getString("preview_url"),
                        obj.getString("video_url")
                );
                wallpaperItems.add(item);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return wallpaperItems;
    }
}
