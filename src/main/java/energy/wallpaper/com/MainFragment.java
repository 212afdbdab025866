/*
 * Runs the main screen, with buttons that set the app's live wallpaper, open settings, share the
 * app and rate it, plus a banner ad and an interstitial ad. onCreateView inflates the layout and
 * starts loading both ads. onActivityCreated then wires the buttons on that same rootView. The
 * set-wallpaper button shows the interstitial when it is ready and otherwise goes straight to the
 * system live wallpaper picker. When the interstitial closes, its listener reloads it and then
 * opens the picker, so the picker is reached on both paths.
 */
package energy.wallpaper.com;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.codemybrainsout.ratingdialog.RatingDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainFragment extends Fragment {
    View rootView;
    private AdView adView;
    private InterstitialAd interstitialAd;

    // Start live wallpaper
    private void startLiveWallpaper() {
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The package and canonical class name of VideoWallpaperService form the component that
        // the picker preselects.
        String packageName = VideoWallpaperService.class.getPackage().getName();
        String className = VideoWallpaperService.class.getCanonicalName();
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, className));

        // Overwrites the selectedVideoPath value that VideoPreviewFragment stores under the same
        // key with an empty string. commit writes synchronously, so the value is saved before the
        // picker starts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putString("selectedVideoPath", "");
        editor.commit();
        startActivity(intent);
    }

    private void loadBannerAd(final View view) {
        adView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_int_id));
        interstitialAd.loadAd(new AdRequest.Builder()
                .build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad before opening the picker, because an interstitial that has
                // been shown must be loaded again before it can show another time.
                interstitialAd.loadAd(new AdRequest.Builder().build());
                startLiveWallpaper();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Button buttonSetWallpaper = rootView.findViewById(R.id.btnSetWallpaper);
        buttonSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoaded is false while the request is still pending or after it failed, and in
                // both cases the picker opens without an ad.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    startLiveWallpaper();
                }
            }
        });

        Button buttonSettings = rootView.findViewById(R.id.btnSettings);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        Button buttonShare = rootView.findViewById(R.id.btnShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Fills the share_msg_format resource with the app name and this app's package id.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_msg_format,
                        getString(R.string.app_name), getActivity().getPackageName()));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        Button buttonRate = rootView.findViewById(R.id.btnRate);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RatingDialog.Builder dialog = new RatingDialog.Builder(getActivity());
                    // The 4.0 threshold splits ratings between the store page set below and the
                    // library's feedback form. The form listener below ignores the submitted text.
                    dialog.threshold(4.0F);
                    dialog.ratingBarColor(R.color.gray);
                    dialog.playstoreUrl("market://details?id=" + getActivity().getPackageName());
                    dialog.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String str) {
                        }
                    });
                    // Any exception while building or showing the dialog is swallowed, so a failed
                    // rate press shows nothing.
                    dialog.build().show();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Both ads start loading as soon as the view exists, which gives the interstitial time to
        // load before the first button press.
        loadBannerAd(rootView);
        loadInterstitialAd();
        return rootView;
    }
}
