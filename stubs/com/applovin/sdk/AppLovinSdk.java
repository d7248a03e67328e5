// Stand-in for the AppLovin MAX SDK (not served): no network, ads "load" at once and report through the listener.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
  private static final AppLovinSdk INSTANCE = new AppLovinSdk();
  private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

  public interface SdkInitializationListener {
    void onSdkInitialized(AppLovinSdkConfiguration configuration);
  }

  public static AppLovinSdk getInstance(Context context) {
    return INSTANCE;
  }

  public static void initializeSdk(Context context, SdkInitializationListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
  }

  /**
   * Ignored here, unlike the real SDK.
   */
  public void setMediationProvider(String provider) {
  }

  public AppLovinSdkSettings getSettings() {
    return settings;
  }
}
