// Stand-in for the AppLovin MAX SDK (not served): no network, ads "load" at once and report through the listener.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxInterstitialAd {
  private MaxRewardedAd() {
    super(MaxAdFormat.REWARDED);
  }

  public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
    // New here; MAX keeps one per unit.
    return new MaxRewardedAd();
  }

  @Override
  protected void shown() {
    MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
    rewarded.onRewardedVideoStarted(ad);
    rewarded.onRewardedVideoCompleted(ad);
    rewarded.onUserRewarded(ad, new MaxReward());
  }
}
