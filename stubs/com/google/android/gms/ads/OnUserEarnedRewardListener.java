/*
 * Stand-in for Google's mobile ads SDK, which no registry here serves: only the members that
 * PuzzleActivity1 calls. It reaches no ad service; see RewardedAd.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
