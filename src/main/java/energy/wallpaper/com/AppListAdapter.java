package energy.wallpaper.com;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of the More apps list, each showing an app's name.
 */
public class AppListAdapter extends ArrayAdapter<AppInfo> {
    public AppListAdapter(Context context, int resource, List<AppInfo> apps) {
        super(context, resource, apps);
    }
}
