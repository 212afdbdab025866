/*
 * Shows a pull-to-refresh list of apps fetched as JSON in the background, and opens the chosen
 * entry's link. onCreate binds an empty list to an adapter and starts a first load with a progress
 * dialog. Each swipe starts another load without the dialog. LoadAppsTask fetches text off the
 * main thread, then parses it on the main thread and swaps in a new adapter only when at least one
 * app came back. The tasks use swipeRefreshLayout, so onCreateView must have run before any task
 * finishes.
 */
package energy.wallpaper.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends ListFragment {
    /**
     * Replaced by a new adapter whenever a load yields apps, so item clicks read from the list
     * last shown.
     */
    AppListAdapter adapter;
    private View rootView;
    private List<AppInfo> apps;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses rootView from onCreateView, so the empty view shows while the list has no rows,
        // e.g. before the first load finishes.
        getListView().setEmptyView(rootView.findViewById(android.R.id.empty));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apps = new ArrayList<>();
        adapter = new AppListAdapter(getActivity(), R.layout.lv_applink_item, apps);
        this.setListAdapter(adapter);

        try {
            LoadAppsTask task = new LoadAppsTask(true);
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_appinfoitems, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    LoadAppsTask task = new LoadAppsTask(false);
                    task.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        super.onListItemClick(lv, v, position, id);
        AppInfo entry = adapter.getItem(position);
        if (entry != null) {
            String applink = entry.getAppLink();
            Uri uri = Uri.parse(applink.startsWith("http") ? applink : "market://details?id=" + applink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;
        /**
         * True for the first load from onCreate and false for swipe refreshes, where the swipe
         * spinner already shows progress.
         */
        private boolean showProgress = true;

        public LoadAppsTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Passes two source URLs to AppInfoLoader.fetchJson; whatever it returns goes
            // unchanged to onPostExecute.
            return AppInfoLoader.fetchJson("https://apps.example/static/app_list_new.json", "https://www.dropbox.com/s/abcdefghijklmno/app_list.json?dl=1");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Stops the swipe spinner for both first and refresh loads, whether or not the fetch
            // produced data.
            swipeRefreshLayout.setRefreshing(false);
            try {
                // If parsing throws, apps keeps its previous list; parseApps may also return null
                // or an empty list.
                apps = AppInfoLoader.parseApps(result, getContext());
            } catch (Exception e) {

            }

            // Only a non-empty result replaces the adapter, so a null or empty result leaves the
            // rows already on screen.
            if (apps != null && apps.size() > 0) {
                adapter = new AppListAdapter(getActivity(), R.layout.lv_applink_item, apps);
                setListAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading ...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }
    }
}
