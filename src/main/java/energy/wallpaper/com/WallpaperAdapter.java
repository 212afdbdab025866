/*
 * Binds a list of wallpaper items to RecyclerView grid cells, loading each item's preview image
 * into the cell's ImageView with Glide. RecyclerItemClickListener is attached to the RecyclerView
 * separately. It passes touches through a GestureDetector and reports taps and long presses as
 * adapter positions to an OnItemClickListener. Callers map a position back to its item with
 * getItem. The adapter keeps the caller's list reference, so list changes show only after the
 * caller notifies the adapter.
 */
package energy.wallpaper.com;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ThumbnailHolder> {
    private Context context;
    /**
     * Shared with the caller. getItemCount and getItem read it directly, so a position must be
     * below items.size().
     */
    private List<WallpaperItem> items;

    public WallpaperAdapter(Context context, List<WallpaperItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public WallpaperItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        WallpaperItem item = items.get(position);
        // DiskCacheStrategy.ALL caches both the original and the decoded preview on disk, so a
        // cell that scrolls back into view can reuse it.
        RequestBuilder<Drawable> imgLoader = Glide.with(context)
                .load(item.previewUrl);
        imgLoader.thumbnail(0.5f);
        imgLoader.diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_thumbnail, parent,
                        false);
        return new ThumbnailHolder(v);
    }

    // Click listener for the grid items
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    // TapListener for detecting tap events on grid cells
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes the detector's onTouchEvent return true on the
                    // finger-up of a tap, which is how the intercept check below tells a tap from
                    // scrolls.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come through this detector callback instead of the intercept
                    // check, and use the touch point of the pressed event.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // Every touch event is fed to the detector. A click is reported only when the detector
            // signals a completed tap and a child lies under that point.
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // this listener's onTouchEvent is not called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            // Looks up the ImageView once per holder, so each bind reuses it.
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
