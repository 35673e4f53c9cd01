package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's rewarded video listener: a() loaded, b() opened, c() started, d() closed,
 * e() left the app, a(int) failed to load, a(RewardItem) rewarded.
 */
public interface RewardedVideoAdListener {
    void a();

    void b();

    void c();

    void d();

    void e();

    void a(int errorCode);

    void a(RewardItem rewardItem);
}
