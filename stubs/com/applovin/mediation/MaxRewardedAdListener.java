// Stand-in for the AppLovin MAX SDK (not served): no network, ads "load" at once and report through the listener.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
  void onRewardedVideoStarted(MaxAd ad);
  void onRewardedVideoCompleted(MaxAd ad);
  void onUserRewarded(MaxAd ad, MaxReward reward);
}
