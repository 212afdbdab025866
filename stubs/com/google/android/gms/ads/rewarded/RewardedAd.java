// Stand-in for Google Mobile Ads (not served from Maven Central): never filled unless a test calls
// setTestFill(true); show() then acts as an ad watched to its end: opened, reward earned, closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static final int ERROR_CODE_NO_FILL = 3;
    private static boolean testFill;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = testFill;
        if (loaded) {
            callback.onRewardedAdLoaded();
        } else {
            callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
