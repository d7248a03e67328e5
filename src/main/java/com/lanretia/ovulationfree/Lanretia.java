/*
 * Hosts the app's page in a WebView and relays events between Android and the page's JavaScript.
 * onCreate registers the local broadcast receivers, reads the launch intent into deepLinkPrefix,
 * sets up the WebView, loads the bundled index.html with a WebBridge, and posts alarm rescheduling
 * 6000 ms later. The webReady flag becomes true only when the web-ready broadcast arrives after a
 * bridge exists. Deep links, billing broadcasts, picker results, back presses and pause or resume
 * all reach the page only while the flag is set. Each onStart posts a Branch session init 3000 ms
 * later, and each onStop resets the session.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.Timer;

// Main Activity: show webview, communicate with js + android

public class Lanretia extends Activity
{
    /**
     * Gate for every call into the page; it stays false until the web-ready broadcast arrives with
     * a bridge in place, and finish() clears it again, so earlier events are dropped or retried
     * instead of reaching a half-loaded page.
     */
    protected boolean   webReady        = false;
    /**
     * Set by readIntentExtras before loadWebPage hands it to the WebBridge constructor; it stays
     * empty when the launch intent has no recognized notification id and no pin.
     */
    protected String    deepLinkPrefix  = "";
    /**
     * Looked up in setupWebView and cleared in onDestroy.
     */
    protected WebView   webView         = null;
    /**
     * Created in loadWebPage only when the page URL resolves; while it is null, showWebView never
     * sets webReady.
     */
    protected WebBridge webBridge       = null;
    /**
     * Cancelled and cleared through cancelTimer, which both the Branch callback and onDestroy
     * call.
     */
    protected Timer     timer           = null;

    /**
     * Kept as a field, unlike the other handlers, so onDestroy can remove the pending
     * rescheduling.
     */
    private Handler scheduleHandler;

    /////////////////////////////////////////////////////////////////
    // APP START

    protected void startBranchDelayed() {

        try
        {
            // onStart runs on every return to the foreground, so each start posts another Branch
            // init for the main looper to run 3000 ms later.
            Runnable waiter = new Runnable() {
                public void run() {
                    initBranch();
                }
            };

            // start timer for startup delay in the Branch process
            Handler handler = new Handler(Looper.getMainLooper() );
            handler.postDelayed(waiter, 3000);

        } catch (Exception ex) {
            Log.d("Lady: Lanretia", " goBranch ex=" + ex.toString());
        }
    }

    protected void startScheduler() {

        try
        {
            // Final copy so the anonymous runnable can pass the activity as context.
            final Lanretia activity = this;

            Runnable waiter = new Runnable() {
                public void run() {
                    SchedulerHelper.rescheduleAll(activity);
                }
            };

            // start timer for startup delay in the alarm-scheduler process
            scheduleHandler = new Handler(Looper.getMainLooper() );
            scheduleHandler.postDelayed(waiter,6000);

        } catch (Exception ex) {
            Log.d("Lady: Lanretia", " goScheduler ex=" + ex.toString());
        }
    }

    /////////////////////////////////////////////////////////////////
    // BRANCH - DEEPLINKS

    protected void scheduleDeepLink(String linkid, String args)
    {
        try
        {
            // The payload joins the link id and argument with a dash; for example, linkid quiz
            // with args 42 gives quiz-42.
            final String link = linkid + "-" + args;

            // There is only one retry: if the bridge is still not ready 1500 ms later, the second
            // sendToBridge returns false and the link is dropped.
            if (sendToBridge(WebBridge.deeplinkEvent, link) == false) {

                // webview not ready yet: retry the deep link later
                Runnable waiter = new Runnable() {
                    public void run() {
                        sendToBridge(WebBridge.deeplinkEvent, link);
                    }
                };
                // start timer and give it the waiter callback
                Handler handler = new Handler(Looper.getMainLooper() );
                handler.postDelayed(waiter, 1500);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a Branch session with the current intent's data URI; the callback runs later, and
     * only a non-null object with no error leads on to handleDeepLink.
     */
    protected void initBranch() {
        try {

            // Branch init
            Branch branch = Branch.getInstance(getApplicationContext());

            Intent intent = getIntent();

            branch.initSession(new Branch.BranchUniversalReferralInitListener() {
                @Override
                public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {

                    // No deep link object, so the timer wait is stopped and nothing else happens.
                    if (branchUniversalObject == null) {
                        cancelTimer();
                        return;
                    }

                    // A non-null object that comes with an error is ignored, and the timer is left
                    // as it is.
                    if (error == null) {
                        // cancel timer that waits for deeplink event, we got the deep link with the proper method
                        cancelTimer();

                        // deeplink: parse and process data
                        HashMap<String, String> params = branchUniversalObject.getContentMetadata().getCustomMetadata();
                        linkProperties.getControlParams();
                        // The custom metadata keys quiz, blog and faq choose the target sent to
                        // the page.
                        handleDeepLink(params);
                    }
                }
            }, intent.getData(), this);

        } catch (Exception ex) {
            Log.d("Lady: Lanretia", " initBranch ex=" + ex.toString());
        }
    }

    /////////////////////////////////////////////////////////////////
    // WEBVIEW CREATE

    protected void setupWebView() {

        try
        {
            // prepare WebView for usage
            webView = (WebView) findViewById(AppHelper.getResourceId(this, "id","webcontainer"));
            // Gives the WebView focus so touch and key input reach the page.
            webView.requestFocusFromTouch();

            WebSettings settings = webView.getSettings();
            // JavaScript is needed for the ajb bridge; DOM storage and database let the page keep
            // data locally, and universal access lets a file-URL page reach any origin.
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
            settings.setDatabaseEnabled(true);

        } catch (Exception ignored) {
        }
    }

    /**
     * Derives deepLinkPrefix from the launch intent; it must run before loadWebPage, which passes
     * the prefix to the WebBridge.
     */
    protected void readIntentExtras() {

        try
        {
            // Reset first so a prefix from an earlier intent never carries over.
            deepLinkPrefix = "";

            Intent intent = getIntent();

            String idString = intent.getStringExtra("NOTIFICATION_ID");

            // check if started from notification
            if (idString != null) {
                // A non-numeric extra throws here, and the catch leaves the prefix empty.
                Integer id = Integer.parseInt(idString);

                // Id 11 gives chat- and id 7 gives bbt-; any other id leaves the prefix empty.
                if (id == 11) deepLinkPrefix = "chat-";
                if (id == 7)  deepLinkPrefix = "bbt-";
            }

            // check for deep links
            Uri curDeepLink = intent.getData();

            // if activity is started by deep link, the Uri is NOT null
            if (curDeepLink != null) {
                // URI structure: getScheme() :// getHost() getQuery()
                curDeepLink.getScheme();
                curDeepLink.getHost();
                curDeepLink.getQuery();

                // The pin check runs second, so it replaces any notification prefix; for example,
                // ?pin=1234 gives pin-1234.
                String email = curDeepLink.getQueryParameter("email");
                String pin = curDeepLink.getQueryParameter("pin");

                // use the deep-linked pin directly
                if (pin != null) deepLinkPrefix = "pin-" + pin;
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Clears webReady before finishing so later broadcasts or lifecycle callbacks stop calling
     * into the page.
     */
    @Override
    public void finish() {
        try
        {
            webReady = false;

        } catch (Exception ignored) {
        }

        super.finish();
    }

    /**
     * If the asset path is null, nothing loads and webBridge stays null, so webReady can never
     * become true.
     */
    protected void loadWebPage() {

        try
        {
            String url = AssetLoader.getAssetPath(this, "index.html", true);

            if (url != null) {

                webView.loadUrl(url);

                // prepare JS interaction with the WebView
                webBridge = new WebBridge(this, webView, deepLinkPrefix);
                // The page reaches the bridge through the JavaScript name ajb.
                webView.addJavascriptInterface(webBridge, "ajb");
            }

        } catch (Exception ignored) {
        }
    }

    /// DEEP LINKS

    protected void handleDeepLink(HashMap deeplinkdata)
    {
        try
        {
            // Keys are checked in the order quiz, blog, faq, and only the first with a non-empty
            // value is scheduled; metadata with both blog and faq set opens the blog entry.
            if (deeplinkdata.containsKey("quiz")) {

                String quiz = (String) deeplinkdata.get("quiz");

                if (AppHelper.isEmpty(quiz) == false) {
                    scheduleDeepLink("quiz", quiz);
                    return;
                }
            }

            if (deeplinkdata.containsKey("blog")) {

                String blog = (String) deeplinkdata.get("blog");

                if (AppHelper.isEmpty(blog) == false) {
                    scheduleDeepLink("blog", blog);
                    return;
                }
            }

            if (deeplinkdata.containsKey("faq")) {

                String faq = (String) deeplinkdata.get("faq");

                if (AppHelper.isEmpty(faq) == false) {
                    scheduleDeepLink("faq", faq);
                    return;
                }
            }

        } catch (Exception ex) {
            Log.d("Lady: Lanretia", " myDeepLinkHandler ex=" + ex.toString());
        }
    }

    ///////////////////////////////////////////////////////
    // RECEIVE LOCAL BROADCASTS

    private BroadcastReceiver showWebReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The webReadyAction broadcast lands here, and this is the only path that sets
            // webReady.
            showWebView();
        }
    };

    /**
     * Forwards the billing setup data extra to the page; if the page is not ready yet, the data is
     * dropped with no retry.
     */
    private BroadcastReceiver billingInitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try
            {
                String dp = intent.getStringExtra("data");

                // send a JS/Web event with the billing data
                sendToBridge(WebBridge.billingInitEvent, dp);

            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Forwards the product id from the ViposBilling broadcast as a purchase event; like the other
     * billing receivers, it is dropped while webReady is false.
     */
    private BroadcastReceiver billingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try
            {
                String product = intent.getStringExtra("product_id");

                // send a JS/Web event with the purchase data
                sendToBridge(WebBridge.billingPurchaseEvent, product);

            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Forwards the product id from the ViposBillingCancel broadcast as a cancellation event.
     */
    private BroadcastReceiver billingCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try
            {
                String product = intent.getStringExtra("product_id");

                // send a JS/Web event with the cancelled product
                sendToBridge(WebBridge.billingCancelledEvent, product);

            } catch (Exception ignored) {
            }
        }
    };

    ////////////////////////////////////////////////////////
    // BROADCAST RECEIVER UTILS

    protected void registerReceivers() {

        try
        {
            // All four receivers go through the local broadcast manager, so they only get
            // broadcasts sent inside this app; unregisterReceivers removes the same four in
            // onDestroy.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(showWebReceiver,
                            new IntentFilter(WebBridge.webReadyAction));

            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(billingInitReceiver,
                            new IntentFilter("ViposBillingInit"));

            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(billingReceiver,
                            new IntentFilter("ViposBilling"));

            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(billingCancelReceiver,
                            new IntentFilter("ViposBillingCancel"));

        } catch (Exception ignored) {
        }
    }

    protected void unregisterReceivers()
    {
        // unregister broadcast receiver
        try
        {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(showWebReceiver);

            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(billingInitReceiver);

            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(billingReceiver);

            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(billingCancelReceiver);

        } catch (Exception ignored) { }
    }

    /////////////////////////////////////////////////////////////////
    // ACTIVITY LIFECYCLE

    public void onNewIntent(Intent intent)
    {
        // keep the newest intent so getIntent() returns it
        setIntent(intent);
    }

    /**
     * Called from onStop, so the Branch user session is reset each time the activity leaves the
     * foreground.
     */
    protected void resetBranchSession() {

        try
        {
            // reset user session
            Branch.getAutoInstance(getApplicationContext()).resetUserSession();

        } catch (Exception ex) {
            Log.d("Lady: Lanretia", " resetBranch ex=" + ex.toString());
        }
    }

    /**
     * Returns true only when webReady is set and callJs did not throw; scheduleDeepLink uses a
     * false result to post its retry.
     */
    protected boolean sendToBridge(String jsevent, String packetdata)
    {
        try
        {
            if (webReady) {
                webBridge.callJs(jsevent, packetdata);
                return true;
            }

        } catch (Exception ignored) { }

        return false;
    }

    /**
     * Once the view is revealed, webReady is set, but only if loadWebPage created a bridge.
     */
    protected void showWebView()
    {
        try
        {
            // animate only on API 11+
            boolean newAndroid = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

            // show webview with a 2200 ms animation
            if (newAndroid)
                AnimationHelper.animateView(webView, 4, 2200);
            else
                webView.setVisibility(View.VISIBLE);

            // communication with webview ready
            if (webBridge != null) webReady = true;

        } catch (Exception ignored) {
        }
    }

    protected void cancelTimer() {
        // cancel timeout timer if it exists
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Request codes 1 to 9 are picker results, codes 20 and 21 are WhatsApp answers, and any other
     * code is ignored.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        // process picker results: 'selected' or 'cancelled'
        // process email on whatsapp sent event

        boolean picked = (resultCode == RESULT_OK);	// alt: RESULT_CANCELED

        try
        {
            // the request code identifies the picker that was asked

            String reqCodeString = String.valueOf(requestCode);

            String result = "";
            // Stays empty when no data intent comes back.
            if (data != null) result = data.getDataString();

            switch (requestCode)
            {

                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:

                    // if the picker was CANCELLED,
                    // it picked NULL
                    if (picked) {
                        // The picker code and the result string are joined by
                        // WebBridge.pairSeparator; code 3 with a content URI sends 3, the
                        // separator, then the URI.
                        String info = reqCodeString + WebBridge.pairSeparator + result;
                        if (webReady)
                            webBridge.callJs(WebBridge.pickerEvent, info);
                    }

                    // Unpaused for every picker code, whether an item was picked or not.
                    webBridge.paused = false;
                    break;

                case 20:
                case 21:
                    // 'send on whatsapp' answer
                    if (webReady)
                        webBridge.fireWhatsAppEvent(reqCodeString);
                    break;

            }

        } catch (Exception ignored) { }
    }

    // catch back button
    public void onBackPressed()
    {
        try
        {
            // super.onBackPressed is not called, so back does not close the activity here; the
            // page gets a back event instead, and while webReady is false nothing happens.
            if (webReady) webBridge.callJs(WebBridge.backEvent, "");

        } catch (Exception ignored) { }
    }

    /**
     * Receivers are registered before the page loads, so the web-ready broadcast has a listener,
     * and readIntentExtras runs before loadWebPage, so the bridge gets the prefix.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // save a reference to this Activity instance into the utility class
            // for global access
            AppHelper.setActivity(this);

            // put content, layout on screen
            setContentView(R.layout.activity_lanretia);

            AppHelper.init();

            // register local broadcast receivers
            registerReceivers();

            // multiple methods for reading intent-extras
            readIntentExtras();

            // setup WebView
            setupWebView();

            // loads html page from assets folder
            loadWebPage();

            // starts delayed process of future alarm checking
            startScheduler();

        } catch (Exception ex) {
            Log.d("Lady: Lanretia", "onCreate ex=" + ex.toString());
        }
    }

    /**
     * Disposes billing, removes the receivers, drops the view references and removes the
     * scheduler's pending runnable.
     */
    @Override
    public void onDestroy() {

        try
        {
            // dispose of the billing helper
            Billing.dispose();

            // unregister listeners here
            unregisterReceivers();

            webView = null;
            webBridge = null;

            cancelTimer();

            // the alarm rescheduling still pending is dropped with the activity
            if (scheduleHandler != null) scheduleHandler.removeCallbacksAndMessages(null);

        } catch (Exception ignored) { }

        super.onDestroy();
    }

    /**
     * Pause and resume are forwarded to the page as events only once webReady is set.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try
        {
            if (webReady) {
                webBridge.callJs(WebBridge.pauseEvent, "");
            }


        } catch (Exception ex) {
            Log.d("Lady: Lanretia", "onPause ex=" + ex.toString());
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        try
        {
            if (webReady)
                webBridge.callJs(WebBridge.resumeEvent, "");

        } catch (Exception ignored) { }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // start the Branch session after a delay
        startBranchDelayed();
    }

    /**
     * Pairs with onStart: each start posts a delayed session init and each stop resets the
     * session.
     */
    @Override
    public void onStop() {

        super.onStop();

        try
        {
            resetBranchSession();

        } catch (Exception ignored) { }
    }
}
