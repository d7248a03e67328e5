/*
 * Manages AppLovin MAX ads for a host activity: a bottom banner added into the activity's content
 * view, and one interstitial that is shown on request. Callers start with initBanner or initInter,
 * and each runs SDK initialization whose callback sets sdkInitialized and then creates the banner
 * or the interstitial. The class is the listener for both ad objects, so reload logic lives in the
 * callbacks. The interstitial is reloaded after it closes or fails to display, and failed loads
 * are retried on the main thread with a growing delay that onAdLoaded resets. Exceptions are
 * swallowed, so a failure leaves the ad absent.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.concurrent.TimeUnit;

public class Adsmedia implements MaxAdListener, MaxAdViewAdListener {
    protected static final String TAG = "Lady:Adsmedia";
    protected static final boolean DEBUG = false;
    protected static final boolean ADSDEBUG = false;

    protected static final String APPLOVIN_BANNER = "YOUR_APPLOVIN_BANNER_AD_UNIT_ID";
    protected static final String APPLOVIN_INTER = "YOUR_APPLOVIN_INTER_AD_UNIT_ID";

    protected static final boolean ADEBUG = false;

    /**
     * Owning activity; it is the SDK context, the ad context and the source of the content view
     * the banner is added to.
     */
    private Activity activity;
    private MaxInterstitialAd interstitialAd;
    private MaxAdView bannerView;
    /**
     * Counts interstitial load failures since the last successful load of any ad; onAdLoadFailed
     * turns it into the retry delay.
     */
    private int loadFailures = 0;
    /**
     * Set only in the SDK initialization callback; initInter reads it to skip a second
     * initialization.
     */
    private boolean sdkInitialized = false;

    public Adsmedia(Activity context) {
        activity = context;
    }

    protected void showInter() {
        try {
            // When the ad is missing or not ready, nothing is shown and no load starts here;
            // loading is left to createInter and the listener callbacks.
            final boolean interLoaded = interstitialAd != null ? interstitialAd.isReady() : false;
            if (interLoaded) {
                interstitialAd.showAd();
            }
        }
        catch (Exception x) { }
    }

    // create Applovin banner and display
    protected void banner() {
        try {
            // Width fills the parent and height comes from the banner_height dimension; these
            // rules only take effect when the parent is a RelativeLayout.
            int bannerHeight = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            bannerView = new MaxAdView(APPLOVIN_BANNER, activity);
            bannerView.setListener(this);
            bannerView.setLayoutParams(params);

            // The banner goes into the first child of the system content frame, the root view the
            // activity set; a first child that is not a ViewGroup throws, and the banner is not
            // added.
            final FrameLayout rootView = activity.findViewById(android.R.id.content);
            final ViewGroup webview = (ViewGroup)rootView.getChildAt(0);

            webview.addView(bannerView);

            // Loading starts after the view is attached, and results arrive in onAdLoaded or
            // onAdLoadFailed.
            bannerView.loadAd();
        }
        catch (Exception x) {}
    }

    // will create banner
    protected void createBanner() {
        try {
            // banner() builds and attaches views, so it is posted to the UI thread whatever thread
            // calls this.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    banner();
                }});
        }
        catch (Exception x) {}
    }

    // create Applovin interstitial ad and start loading
    protected void createInter() {
        try {
            // Each call replaces the previous interstitial object; this class becomes its
            // listener, so its load, hide and failure callbacks drive reloads.
            interstitialAd = new MaxInterstitialAd(APPLOVIN_INTER, activity );
            interstitialAd.setListener(this);
            interstitialAd.loadAd();
        }
        catch (Exception x) {}
    }

    // load banner
    protected void initBanner() {
        try {
            // Starts SDK initialization on every call, even after it has completed; the banner is
            // built in the initialization callback.
            initSdk(false);
        }
        catch (Exception x) {}
    }

    // load ads
    protected void initInter() {
        try {
            // When the SDK is ready the interstitial is made at once; otherwise it is made in the
            // initialization callback.
            if (sdkInitialized) {
                createInter();
            }
            else {
                initSdk(true);          // will create inter
            }
        }
        catch (Exception x) {}
    }

    // initialize Applovin Ad SDK
    protected void initSdk(final boolean interstitial) {
        try {
            // The mediation provider and logging are set before initializeSdk so they apply to
            // this initialization.
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging( ADSDEBUG );
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // The flag is set before the ad is created, so later initInter calls go
                    // straight to createInter.
                    sdkInitialized = true;
                    if (interstitial) {
                        createInter();
                    }
                    else {
                        createBanner();
                    }
                }
            });
        }
        catch (final Exception x) {

        }
    }

    /****************************************************************************************
       Applovin callbacks
     ***************************************************************************************/
    @Override
    public void onAdLoaded(final MaxAd ad) {
        try {
            // Any successful load, banner or interstitial, clears the failure count, so the next
            // interstitial retry starts again at the shortest delay.
            loadFailures = 0;
        }
        catch (Exception x) {}
    }

    @Override
    public void onAdExpanded(final MaxAd ad) {
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
    }

    @Override
    public void onAdClicked(final MaxAd ad) {
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        try {
            // After the interstitial closes, a fresh one is loaded so a later showInter finds one
            // ready; hidden banners are ignored.
            final boolean interstitial = MaxAdFormat.INTERSTITIAL == ad.getFormat();
            if (interstitial) {
                interstitialAd.loadAd();
            }
        }
        catch (Exception x) {}
    }

    // retry loading the interstitial ad with growing delay, banner failures are ignored
    @Override
    public void onAdLoadFailed( final String adUnitId, final MaxError error ) {
        try {
            final boolean banner = APPLOVIN_BANNER.equals(adUnitId);
            if (banner) {
                // do nothing
                return;
            }

            // The delay is 2 to the power of the failure count, capped at 6, in seconds: first
            // failure 2 s, second 4 s, third 8 s, sixth and later 64 s.
            loadFailures++;
            final long retryDelay = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, loadFailures ) ) );

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The retry runs on the main looper; it creates the interstitial if none
                    // exists, and otherwise reloads the same object.
                    if (interstitialAd == null) {
                        createInter();
                    }
                    else {
                        interstitialAd.loadAd();
                    }
                }
            };
            final Handler mHandler = new Handler( Looper.getMainLooper() );
            mHandler.postDelayed( runnable, retryDelay );
        }
        catch (Exception x) { }
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        try {
            // A display failure also loads a new interstitial, so the next showInter can try
            // again.
            final boolean interstitial = MaxAdFormat.INTERSTITIAL == ad.getFormat();
            if (interstitial) {
                interstitialAd.loadAd();
            }
        }
        catch (Exception x) {}
    }

}
