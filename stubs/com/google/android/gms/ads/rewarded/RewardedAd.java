/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves: only the members that
 * PuzzleActivity1 calls. It reaches no ad service; see RewardedAd.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Every load succeeds, on the main thread. show() stands for an ad watched to its end and then
 * closed: shown, reward earned, dismissed.
 */
public class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Calls back at once inside show(), unlike the SDK, which waits on the user.
        this.callback.onAdShowedFullScreenContent();
        listener.onUserEarnedReward(new RewardItem());
        this.callback.onAdDismissedFullScreenContent();
    }
}
