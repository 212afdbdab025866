/*
 * Previews one video wallpaper in a full-screen dialog and lets the user apply it. onCreate reads
 * preview_url and video_url from the arguments. onCreateView shows the preview image and starts a
 * rewarded ad load, and if storage access is granted it downloads the video with
 * DownloadVideoTask. When the download finishes, the local path goes into selectedVideoPath, the
 * VideoView plays it muted and looping, and the set-wallpaper button is shown. Pressing the button
 * applies the wallpaper only after a loaded rewarded ad grants its reward, or at once if no ad is
 * ready.
 */
package energy.wallpaper.com;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPreviewFragment extends DialogFragment {
    /**
     * Set only in onPostExecute after a successful download, which is also where the set-wallpaper
     * button is made visible.
     */
    String selectedVideoPath = "";
    private VideoView videoView;
    private Button setWallpaperButton;
    private ProgressBar progressBar;
    private ImageView placeholder;
    private View rootView;
    /**
     * Replaced by a freshly loading instance after each closed ad, because a shown rewarded ad
     * must be loaded again before it can show.
     */
    private RewardedAd rewardedAd;

    private String previewUrl;
    private String videoUrl;

    static VideoPreviewFragment newInstance() {
        return new VideoPreviewFragment();
    }

    private void applyWallpaper() {
        // Writes the chosen path and scaling mode "2" with commit, so both are stored before any
        // picker starts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putString("selectedVideoPath", selectedVideoPath);
        editor.putString("pref_scaling_mode", "2");
        editor.commit();

        // Tries four ways in turn. First is the live wallpaper preview for this app's
        // VideoWallpaperService, then the general live wallpaper chooser, then a vendor-specific
        // action, and last the same preview with the service under ".data.services". The toast
        // appears only when that last attempt also throws.
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getActivity(), getActivity().getPackageName() + ".VideoWallpaperService"));
            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException ev) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(getActivity(), getActivity().getPackageName() + ".data.services.VideoWallpaperService"));
                        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
                        getActivity().startActivity(intent);
                    } catch (Exception exe) {
                        Toast.makeText(getActivity(), "Your phone not support live wallpaper", Toast.LENGTH_SHORT).show();
                        exe.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns true when write access is granted, or on SDKs below M, where permissions come with
     * the install. On M and later without access, it asks the activity with request code 112 and
     * returns false, so onCreateView skips the download.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Starts loading a new rewarded ad and returns it at once. isLoaded stays false until the load
     * completes, and because both load callbacks are empty, a failed load simply leaves the button
     * applying without an ad.
     */
    public RewardedAd createRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(getActivity(), getResources().getString(R.string.admob_rewarded_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        rewardedAd.loadAd(adRequest, adLoadCallback);
        return rewardedAd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog a full-screen theme without a title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        if (getArguments() != null) {
            // Both URLs come from the caller's arguments under these keys.
            previewUrl = getArguments().getString("preview_url");
            videoUrl = getArguments().getString("video_url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_dialog, container, false);
        placeholder = rootView.findViewById(R.id.placeholder);
        videoView = rootView.findViewById(R.id.videoview);
        progressBar = rootView.findViewById(R.id.pBar);
        rewardedAd = createRewardedAd();

        setWallpaperButton = rootView.findViewById(R.id.btnSetWallpaper);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no loaded ad the wallpaper is applied right away. With one, applying waits
                // for onUserEarnedReward, so closing the ad before the reward applies nothing.
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {
                            // Ad opened.
                        }

                        @Override
                        public void onRewardedAdClosed() {
                            // Ad closed.
                            rewardedAd = createRewardedAd();
                        }

                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            // User earned reward.
                            applyWallpaper();
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // Ad failed to display.
                        }
                    };
                    rewardedAd.show(getActivity(), adCallback);
                } else {
                    applyWallpaper();
                }
            }
        });

        // Shows the preview image from previewUrl while the video downloads; the info listener
        // below hides it once the video draws its first frame.
        Glide.with(getContext())
                .load(previewUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(placeholder);

        if (checkStoragePermission()) {
            videoUrl = videoUrl.replace("http:", "https:");
            new DownloadVideoTask().execute(videoUrl);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    // Plays in a silent loop, with scaling that fills the view and crops whatever
                    // overflows.
                    mp.setLooping(true);
                    mp.setVolume(0f, 0f);

                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(final MediaPlayer mp, int what, int extra) {
                            // The placeholder stays on top until the first frame renders, so the
                            // view never sits blank while the player starts.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                placeholder.setVisibility(View.GONE);
                                return true;
                            }
                            return false;
                        }
                    });

                    mp.start();
                } catch (Exception e) {
                    // A setup error is only logged, and the placeholder image stays visible.
                    Log.e("MCApp", "--- Playback exception");
                }
            }
        });
        return rootView;
    }

    class DownloadVideoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            String fileName = Uri.parse(urls[0]).getLastPathSegment();
            String videoFile = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                String videoDir;
                // From Q on, the file goes under the app's external files directory; earlier
                // versions use the shared external storage root. Both use a "com" subdirectory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    videoDir = getContext().getExternalFilesDir(null)
                            .toString() + "/com";
                } else {
                    videoDir = Environment.getExternalStorageDirectory()
                            .toString() + "/com";
                }
                videoFile = videoDir + "/" + fileName;

                File newFile = new File(videoFile);
                // A file that already exists under that name counts as a finished download and is
                // returned with no network access. The catch below deletes partial files, so this
                // check does not return one.
                if (newFile.exists()) return videoFile;
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The content length is used only for the progress percentage; the body is read
                // through a second stream from url.openStream.
                int fileLength = connection.getContentLength();

                input = new BufferedInputStream(url.openStream(), 8192);
                File file = new File(videoDir);
                if (!file.exists()) file.mkdirs();
                output = new FileOutputStream(videoFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Gives the percent done, e.g. 512000 of 2048000 bytes gives 25;
                    // onProgressUpdate ignores these values.
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // A missing or partial file is removed, so that a later open downloads it again.
                Log.e("MCApp", "--- Download failed", e);
                if (videoFile != null) new File(videoFile).delete();
                videoFile = null;
            } finally {
                try {
                    // Closing a stream that is already closed has no effect, so after a full copy
                    // this does nothing. It matters when an exception skipped the closes above.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                }
            }
            return videoFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar stays visible until onPostExecute hides it, after a success or a
            // failure.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String filePath) {
            Log.e("MCApp", "--- Downloaded: " + filePath);
            // A null path means the download failed, so only the progress bar is hidden and the
            // set-wallpaper button keeps its state.
            if (filePath == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Download failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Saves the path for applyWallpaper and starts preparing playback, which later fires
            // the prepared listener set in onCreateView.
            selectedVideoPath = filePath;
            videoView.setVideoPath(filePath);
            progressBar.setVisibility(View.GONE);
            setWallpaperButton.setVisibility(View.VISIBLE);
        }
    }
}
