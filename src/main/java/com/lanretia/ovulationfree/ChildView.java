/*
 * Full-screen, portrait activity that shows the page named by the "url" intent extra in a WebView
 * inside a LinearLayout. onCreate requests the window features before loadWebView builds the view
 * and container and starts the load. A WebChromeClient then mirrors load progress in the title and
 * progress bar. The inner ChildWebViewClient hands links to .mp4 files or the listed video host to
 * another app through openVideo, and on a load error swaps the WebView for a centered text view.
 * onPause and onResume pass the lifecycle on to the WebView.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChildView extends Activity {
    protected boolean debug = false;
    protected WebView webView;
    protected Context context;

    // default settings
    protected int backgroundColor = Color.WHITE;
    protected int layoutSize = ViewGroup.LayoutParams.MATCH_PARENT;
    protected LinearLayout container;
    /**
     * Width and height fill the parent with weight 1; the WebView, its container and the error
     * text all share this object.
     */
    protected LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( layoutSize, layoutSize, 1);
    protected int noConnectionText = R.string.no_connection;
    protected int loadingText = R.string.loading;


    /*********************************************************************
               Helper functions
     ********************************************************************/
    // enter full screen view of WebView, only for Android 3 or above
    protected void enableFullScreen(Activity activity) {
        try {
            if (debug) { Log.i("Lanretia:ChildView", "fullScreen VERSION.SDK_INT=" + Build.VERSION.SDK_INT); }
            // The API check gates the window calls; any error, including a missing method, is
            // caught and only logged in debug mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Window win = activity.getWindow();
                if (debug) { Log.i("Lanretia:ChildView", "fullScreen win=" + win ); }
                win.requestFeature(Window.FEATURE_NO_TITLE);
                win.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Throwable x) {
            if (debug) { Log.i("Lanretia:ChildView", "fullScreen catch NoSuchMethodError x=" + x); }
        }
    }


    protected void openVideo(String url) {
        try {
            if (debug) { Log.i("Lanretia:ChildView", "ChildView:openVideo url=" + url); }
            // If no app can open the URL, startActivity throws, the error is caught, and nothing
            // opens.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception x) {
            if (debug) { Log.i("Lanretia:ChildView", "ChildView:openVideo ex=" + x); }
        }
    }


    // create WebView and load url, return false if that fails
    private boolean loadWebView(String url) {
        try {
            if (debug) { Log.i("Lanretia:ChildView", "makeView url=" + url); }

            // 1.  Create WebView to show HTML
            webView = new WebView(this);
            // JavaScript and DOM storage are turned on, so script-driven pages and their web
            // storage work.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setLayoutParams(layoutParams);

            // load URL into WebView
            webView.clearHistory();
            webView.loadUrl(url);
            if (debug) { Log.i("Lanretia:ChildView", "makeView webview=" + webView); }

            // Links tapped in the page go through this client, which keeps them in the WebView
            // except for video links.
            ChildWebViewClient webClient = new ChildWebViewClient();
            webView.setWebViewClient(webClient); // allow displaying urls within WebView

            webView.requestFocus();
            webView.requestFocusFromTouch();
            webView.setVerticalScrollBarEnabled(false);
            webView.setBackgroundColor( backgroundColor );

            // 2. Create Layout Container
            container = new LinearLayout( this );
            container.setLayoutParams(layoutParams);
            container.setBackgroundColor( backgroundColor );

            // 3. Insert webview into container
            container.addView(webView);

            if (debug) { Log.i("Lanretia:ChildView", "makeView container=" + container); }

            // True means the container is ready; onCreate sets it as the content only in that
            // case.
            return true;
        }
        catch (Exception x) {
            if (debug) { Log.d("Lanretia:ChildView", "ChildView:makeView ex=" + x); }
            // False leaves the window without content.
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        // super finishes the activity before the debug log runs.
        super.onBackPressed();
        try {
            if (debug) { Log.d("Lanretia:ChildView", "onBackPressed this=" + this); }

        }
        catch (Exception x) {
            if (debug) { Log.d("Lanretia:ChildView", "ChildView:onBackPressed ex=" + x); }
        }
    }


    /*********************************************************************
               Activity Overrides
     ********************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate( savedInstanceState );
            final ChildView self = this;
            context = self;

            // show window in 'fullscreen'
            enableFullScreen(this);

            // Orientation is fixed to portrait; the progress feature below must also be requested
            // before any setContentView.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // show 'loading percentage' in title --> show on progressBar
            requestWindowFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

            final Bundle extras = getIntent().getExtras();
            String url = null;

            if (extras != null)
                url = extras.getString("url");

            if (debug) { Log.d("Lanretia:ChildView", "onCreate url=" + url); }

            boolean gotview = loadWebView(url);

            if (debug) { Log.d("Lanretia:ChildView", "onCreate gotview=" + gotview); }

            // show webview in a container
            if (gotview)
                setContentView(container);

            // The loading text is read once here and shown as the title while the page loads.
            String appTitle = getResources().getString(this.loadingText);

            // If loadWebView failed before creating the WebView, this throws and the catch below
            // ends onCreate.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    self.setTitle(appTitle);
                    // Window progress runs from 0 to 10000 while the WebView reports 0 to 100, so
                    // 45 percent becomes 4500; at 100 the title is cleared.
                    self.setProgress(progress * 100);
                    if (progress == 100)
                        self.setTitle("");
                }
            });
        }
        catch (Exception x) {
            if (debug) { Log.d("Lanretia:ChildView", "ChildView:onCreate ex=" + x); }
        }
    }


    @Override
    public void onPause() {
        try {
            super.onPause();
            if (debug) { Log.d("Lanretia:ChildView", "ChildView: onPause this=" + this + " webview=" + webView); }
            // Pauses the WebView along with the activity; a null WebView throws, and the error is
            // logged.
            webView.onPause();
        }
        catch (Exception x) {
            Log.d("Lanretia:ChildView", "ChildView:onPause ex=" + x);
        }
    }


    @Override
    public void onResume() {
        try {
            super.onResume();
            // The WebView paused in onPause goes on again with the activity.
            webView.onResume();
        }
        catch (Exception x) {
            Log.d("Lanretia:ChildView", "ChildView:onResume ex=" + x);
        }
    }



    /*********************************************************************
               WebView Client
     ********************************************************************/
    private class ChildWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError( final WebView view, final int errorCode, final String description, final String failingUrl ) {
            try {
                if (debug) {
                    Log.i("Lanretia:ChildView", "ChildView:MyClient:onReceivedError err=" + errorCode + " des=" + description + " failingUrl=" + failingUrl);
                }

                // The text view shows the WebView's own error description at 22 pixels per density
                // unit, for example 44 px on a density 2.0 screen.
                TextView tv = new TextView(context);
                String no = getResources().getString(noConnectionText);

                if (debug) {
                    Log.i("Lanretia:ChildView", "ChildView:MyClient:onReceivedError no=" + no);
                }

                tv.setLayoutParams(layoutParams);
                tv.setText(description);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().density * 22.0F);
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(backgroundColor);

                // Removing the WebView first leaves the text as the container's only child.
                container.removeView(webView);
                container.addView(tv);
            }
            catch (Exception x) {
                if (debug) { Log.i("Lanretia:ChildView", "ChildView:onReceivedError ex=" + x); }
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            try {
                if (debug) { Log.i("Lanretia:ChildView", "ChildView:MyClient:shouldOverride url=" + url); }

                if (url != null) {
                    // Returning true stops the WebView from loading the link itself; video files
                    // and the video host go to openVideo instead.
                    if (url.contains(".mp4")) {
                        openVideo(url);
                        return true;
                    }

                    if (url.contains("vimeo.com")) {
                        openVideo(url);
                        return true;
                    }
                }
            }
            catch (Exception x) {
                if (debug) { Log.i("Lanretia:ChildView", "ChildView:MyClient:shouldOverride ex=" + x); }
            }

            return false; // let webview continue to show webpage
        }
    }

}
