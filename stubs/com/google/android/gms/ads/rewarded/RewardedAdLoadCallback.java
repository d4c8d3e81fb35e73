/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves: only the members that
 * PuzzleActivity1 calls. It reaches no ad service; see RewardedAd.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
