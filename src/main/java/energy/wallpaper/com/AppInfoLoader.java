package energy.wallpaper.com;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches and reads the More apps list: a JSON array of {"name": ..., "link": ...}.
 */
public class AppInfoLoader {
    /**
     * Returns the body of the first URL that answers, trying the fallback when the first fails,
     * or null when both fail.
     */
    public static String fetchJson(String url, String fallbackUrl) {
        for (String u : new String[]{url, fallbackUrl}) {
            try {
                // An error status throws here too.
                InputStream input = new URL(u).openStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] data = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    body.write(data, 0, count);
                }
                input.close();
                return body.toString("UTF-8");
            } catch (Exception e) {
                Log.e("MCApp", "--- App list not fetched from " + u);
            }
        }
        return null;
    }

    /**
     * Throws on JSON it cannot read. This app's own entry is left out: the list shows other apps.
     */
    public static List<AppInfo> parseApps(String json, Context context) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String link = obj.getString("link");
            if (!link.equals(context.getPackageName())) {
                apps.add(new AppInfo(obj.getString("name"), link));
            }
        }
        return apps;
    }
}
