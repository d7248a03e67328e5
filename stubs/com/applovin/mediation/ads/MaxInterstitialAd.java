// Stand-in for the AppLovin MAX SDK (not served): no network, ads "load" at once and report through the listener.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
  protected final MaxAd ad;
  protected MaxAdListener listener;
  protected boolean ready;
  /** How many ads have been shown, for a test to read. */
  public static int shown;

  public MaxInterstitialAd(String adUnitId, Activity activity) {
    this(MaxAdFormat.INTERSTITIAL);
  }

  protected MaxInterstitialAd(MaxAdFormat format) {
    ad = new MaxAd(format);
  }

  public void setListener(MaxAdListener listener) {
    this.listener = listener;
  }

  public void loadAd() {
    new Handler(Looper.getMainLooper()).post(() -> {
      ready = true;
      if (listener != null) listener.onAdLoaded(ad);
    });
  }

  public boolean isReady() {
    return ready;
  }

  /** Shows the ad, then closes it: the listener hears displayed, (rewarded) and hidden. */
  public void showAd() {
    if (!ready || listener == null) return;
    ready = false;
    shown++;
    // Hidden follows at once here; real MAX waits for the user to close.
    listener.onAdDisplayed(ad);
    shown();
    listener.onAdHidden(ad);
  }

  protected void shown() {
  }

  public void destroy() {
    listener = null;
  }
}
