package com.google.android.gms.ads.reward;

/** Stand-in for AdMob's reward. No reward is ever granted by the stand-in. */
public interface RewardItem {
}
