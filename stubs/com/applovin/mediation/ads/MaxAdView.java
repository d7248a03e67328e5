// Stand-in for the AppLovin MAX SDK (not served): no network, ads "load" at once and report through the listener.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends TextView {
  private MaxAdViewAdListener listener;

  public MaxAdView(String adUnitId, Context context) {
    super(context);
    setBackgroundColor(Color.LTGRAY);
    setTextColor(Color.BLACK);
  }

  public void setListener(MaxAdViewAdListener listener) {
    this.listener = listener;
  }

  public void loadAd() {
    new Handler(Looper.getMainLooper()).post(() -> {
      setText("Ad");
      if (listener != null) listener.onAdLoaded(new MaxAd(MaxAdFormat.BANNER));
    });
  }

  public void destroy() {
    listener = null;
  }
}
