// Stand-in for AdMob's RewardItem (play-services-ads): the app reads nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {}
