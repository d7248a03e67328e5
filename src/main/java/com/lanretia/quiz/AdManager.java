/*
 * Wraps a single AppLovin MAX interstitial ad. The constructor starts SDK initialization, and its
 * callback creates and loads the ad. The listener callbacks reload the ad after it is hidden or
 * fails to display, and after a failed load they reload it with a growing delay. showAdIfReady
 * shows the ad only when shouldShowAd allows it and the ad reports ready. pause and resume flip
 * the adsEnabled flag that check reads, and lastAdTime keeps successive ads at least 15 seconds
 * apart. Ads start disabled, so resume must be called before any ad can show.
 */
package com.lanretia.quiz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.concurrent.TimeUnit;

public class AdManager implements MaxAdListener {

    /**
     * Static, so constructing another AdManager replaces the ad that every instance and every
     * listener callback works on.
     */
    protected static MaxInterstitialAd interstitialAd;
    private Activity activity;
    /**
     * Counts consecutive load failures; onAdLoaded resets it to zero and onAdLoadFailed uses it to
     * size the retry delay.
     */
    private int retryAttempt = 0;
    private boolean adsEnabled = false;
    /**
     * Zero means no load has been started yet, and shouldShowAd refuses while it is zero.
     */
    private long lastAdTime = 0L;

    public AdManager(Activity activity) {
        this.activity = activity;
        initSdk();
    }


    /**
     * Creates a fresh interstitial bound to this activity and starts its load; the SDK init
     * callback calls it. It stamps lastAdTime, so the first ad cannot show until 15 seconds after
     * loading begins.
     */
    protected void loadAd() {

        try {
            // Create the interstitial ad instance. Use your actual ad unit ID
            interstitialAd = new MaxInterstitialAd("YOUR_AD_UNIT_ID", this.activity);

            // The listener is set before loadAd so that onAdLoaded or onAdLoadFailed for this
            // first load reach this object.
            interstitialAd.setListener(this);

            // Load the first ad
            interstitialAd.loadAd();

            lastAdTime = System.currentTimeMillis();
        } catch (Exception ex) {

        }

    }

    protected void pause() {
        adsEnabled = false;

    }

    protected void resume(){
        adsEnabled = true;

    }


    /**
     * setMediationProvider runs before initializeSdk. The ad is only created in the init callback,
     * so until then showAdIfReady sees a null ad.
     */
    protected void initSdk() {
        try {

            long t0 = System.currentTimeMillis();

            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {

                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                    long t1 = System.currentTimeMillis();


                    loadAd();
                }

            });

        } catch (Exception ex) {

        }
    }

    // Decide whether enough time has passed since the last ad and ads are enabled
    protected boolean shouldShowAd() {
        try {

            boolean ok = false;


            long now = System.currentTimeMillis();

            // Example: lastAdTime 10000 and now 25001 give 15001 > 15000 and pass; now 25000 gives
            // exactly 15000 and fails.
            if ((now - lastAdTime > 15000L) && (lastAdTime > 0)) {

                if (adsEnabled) {
                    ok = true;
                }

            }

            return ok;

        } catch (Exception ex) {


        }

        return false;
    }

    protected void showAdIfReady()  {
        try {


            boolean showAd = shouldShowAd();
            // The null check covers the time before SDK initialization has created the ad.
            boolean adIsReady = interstitialAd != null && interstitialAd.isReady();


            if (showAd && adIsReady)
                interstitialAd.showAd();

        } catch (Exception ex) {


        }


    }


    // --- MaxAdListener ---
    @Override

    public void onAdClicked(final MaxAd maxAd) {

    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {}

    /**
     * Preloads the next ad and restarts the 15 second gap from the moment this ad closed.
     */
    @Override

    public void onAdHidden(final MaxAd maxAd) {

        // Hidden after showing -> load the next one
        interstitialAd.loadAd();

        // Set last ad time now
        lastAdTime = System.currentTimeMillis();


    }

    @Override

    public void onAdLoadFailed(final String adUnitId, final MaxError error) {

        // Exponential backoff

        retryAttempt++;


        // The delay is 2^min(6, attempt) seconds: attempt 1 waits 2 s, attempt 3 waits 8 s, and
        // attempt 6 or later is capped at 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        // The retry is posted to the main looper, so the reload runs on the UI thread after the
        // delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {


            @Override
            public void run() {

                interstitialAd.loadAd();

            }

        }, delayMillis);


    }

    @Override

    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {

        // lastAdTime is left unchanged here, so a replacement that loads in time can show without
        // a new 15 second wait.
        interstitialAd.loadAd();

    }

    @Override

    public void onAdLoaded(final MaxAd maxAd) {

        // A successful load resets the backoff, so the next failure waits 2 seconds again.
        retryAttempt = 0;


    }


}
