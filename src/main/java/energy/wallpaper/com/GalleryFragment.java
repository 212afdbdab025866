/*
 * Shows the server's wallpapers in a two-column grid. onCreateView builds the grid, attaches a tap
 * listener and starts a background load, then returns the grid with no adapter yet. When the load
 * finishes on the main thread, onPostExecute installs the adapter. A tap reads the item at the
 * tapped position from that adapter and passes its preview and video URLs as arguments to a
 * preview dialog.
 */
package energy.wallpaper.com;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Grid of the wallpapers on the Parse server. A tap opens the item's preview as a dialog.
 */
public class GalleryFragment extends Fragment {
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_gallery, container, false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addOnItemTouchListener(new WallpaperAdapter.RecyclerItemClickListener(getContext(),
                recyclerView, new WallpaperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast assumes an adapter is set; the grid has rows to tap only after
                // onPostExecute installs one.
                WallpaperItem item = ((WallpaperAdapter) recyclerView.getAdapter()).getItem(position);
                Bundle args = new Bundle();
                // These argument keys must match what the preview dialog reads; GalleryTest checks
                // both values under these names.
                args.putString("preview_url", item.previewUrl);
                args.putString("video_url", item.videoUrl);
                VideoPreviewFragment preview = VideoPreviewFragment.newInstance();
                preview.setArguments(args);
                preview.show(getParentFragmentManager(), "preview");
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        new LoadWallpapersTask().execute();
        return recyclerView;
    }

    private class LoadWallpapersTask extends AsyncTask<Void, Void, ArrayList<WallpaperItem>> {
        @Override
        protected ArrayList<WallpaperItem> doInBackground(Void... voids) {
            // Runs on AsyncTask's worker thread, so the server query does not block the main
            // thread.
            return WallpaperLoader.loadWallpapers();
        }

        @Override
        protected void onPostExecute(ArrayList<WallpaperItem> items) {
            // A failed query (null) leaves the grid empty.
            if (items != null) {
                // onPostExecute runs on the main thread, which is where the adapter may be set.
                recyclerView.setAdapter(new WallpaperAdapter(getContext(), items));
            }
        }
    }
}
