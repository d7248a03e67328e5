/*
 * A shop screen that offers three token packs and opens an outside payment page for the one
 * tapped. onCreate colours the header from the palette index the search screen passed in. It
 * labels the plans with fixed token amounts of 5, 25 and 100, then fetches prices asynchronously.
 * handlePriceResponse expects at least three price strings, and showPrices writes them to the plan
 * rows on the UI thread. Each plan row passes its own product code, 10, 11 or 12, to openPayment.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class Roboshop extends Activity {

    public Roboshop(){
        flagOne = false;
        themeIndex = 0;
        themeColor = 0;
        language = "en";
    }

    protected final boolean flagOne;

    //fields
    protected final int priceOne = 10;
    /**
     * Like priceOne, these are product codes for the payment URL, not displayed amounts. The
     * displayed prices come from the server.
     */
    protected final int priceTwo = 11;
    protected final int priceThree = 12;

    /**
     * Same entries and order as the search screen's palette, so a given index gives the same
     * colour on both screens.
     */
    protected static String[] colorPalette=new String[] {"#ea1d4c", "#f15e43", "#38a3b3", "#f77273", "#bf44d2","#2e83da","#98291b", "#588428"};

    protected int themeIndex;

    protected int themeColor;

    protected String language;


    //methods

    @Override
 public void finish() {
        super.finish();
    }

    @Override
 protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            int layoutId = AppHelper.getResourceId(this, "layout", "roboshop");
            AppHelper.setFullscreen(this);
            setContentView(layoutId);
            // Has to run before applyTheme and bindViews, because both depend on themeIndex and on
            // the themeColor derived from it.
            readIntentExtras();
            applyTheme();
            bindViews();
            loadPrices();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Utils.configureForNougat();
            }
        } catch (Exception e) {

        }
    }

    protected void showDialog(String msg) {
        try {
            if (AppHelper.isEmpty(msg))
                return;
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int defaultColor = androidx.core.content.ContextCompat.getColor(this, R.color.robo_dialog_background);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(defaultColor));
            dialog.setContentView(R.layout.messagedialog);

            TextView text = (TextView) dialog.findViewById(R.id.dialogText);
            text.setText(msg);

            Button confirm = (Button) dialog.findViewById(R.id.dialogButton);
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }

    protected void closeResponse(Response response) {
        try {
            response.body().close();
            response.close();
        } catch (Exception e) {

        }
    }

    protected void sendRequest(String target) {
        try {

            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3000L, TimeUnit.MILLISECONDS)
                    .readTimeout(12000L, TimeUnit.MILLISECONDS).writeTimeout(12000L, TimeUnit.MILLISECONDS).build();
            Request request = new Request.Builder()
                    .url(target)
                    .build();
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Any network failure shows the generic error. Prices then stay as they are in
                    // the layout.
                    showDialog(getString(R.string.networkError));
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx reply is closed silently. Only a successful body reaches
                        // handlePriceResponse.
                        if (response.isSuccessful()) {
                            String info = response.body().string();
                            handlePriceResponse(info);
                        }
                        closeResponse(response);
                    } catch (Exception e) {
                        closeResponse(response);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
 public void onDestroy() {
        super.onDestroy();
    }

    @Override
 public void onPause() {
        super.onPause();
    }

    @Override
 public void onResume() {

        super.onResume();
    }

    protected void readIntentExtras() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String lang = bundle.getString("lang");
                if (lang != null)
                    language = lang;
                else
                    language = AppHelper.getLanguageCode();
                AppHelper.setLocale(this, language);
                // A theme outside the palette's 0..7 range makes itemFix throw, which leaves the
                // header uncoloured.
                String theme = bundle.getString("theme");
                if (theme != null)
                    themeIndex = (Integer.parseInt(theme));
            }
        } catch (Exception e) {

        }
    }

    protected void loadPrices() {
        try {
            // Fixed price endpoint, with no account or query string added.
            sendRequest("https://api.example/pay/price");
        } catch (Exception e) {

        }
    }

    protected void openPayment(int plan) {
        try {
            // For example, the second plan gives "...?&prod=11" followed by the helper's query
            // string.
            AppHelper.openUrl(this, "https://api.example/pay/?&prod=" + plan + AppHelper.buildQueryString(this));
        } catch (Exception e) {

        }
    }

    protected void bindViews() {
        try {
            ((ImageButton) findViewById(R.id.backButton)).setOnClickListener(this::tapBack);

            ((RelativeLayout) findViewById(R.id.planOne)).setOnClickListener(this::onPlanOneClick);

            ((RelativeLayout) findViewById(R.id.planTwo)).setOnClickListener(this::onPlanTwoClick);


            ((RelativeLayout) findViewById(R.id.planThree)).setOnClickListener(this::onPlanThreeClick);

            TextView coinsOne = (TextView) findViewById(R.id.planOneTokens);
            TextView coinsTwo = (TextView) findViewById(R.id.planTwoTokens);
            TextView coinsThree = (TextView) findViewById(R.id.planThreeTokens);
            String coinStr = getString(R.string.tokenLabel);
            // The token amounts are fixed in code and do not depend on the prices the server
            // returns.
            String c5 = "5 " + coinStr;
            String c25 = "25 " + coinStr;
            String c100 = "100 " + coinStr;
            coinsOne.setText(c5);
            coinsTwo.setText(c25);
            coinsThree.setText(c100);

            View highlightOne = findViewById(R.id.planOneHighlight);
            View highlightTwo = findViewById(R.id.planTwoHighlight);
            View highlightThree = findViewById(R.id.planThreeHighlight);

            // If itemFix found no colour, themeColor is 0, which is fully transparent as an
            // Android colour.
            highlightOne.setBackgroundColor(themeColor);
            highlightTwo.setBackgroundColor(themeColor);
            highlightThree.setBackgroundColor(themeColor);
        } catch (Exception e) {

        }
    }

    protected void applyTheme() {
        try {

            int hid = AppHelper.getResourceId(this, "id", "roboheader");


            View headerView = findViewById(hid);

            itemFix(headerView);
        } catch (Exception e) {

        }
    }

    private void itemFix(View headerView) {
        // A parse result of 0 counts as no colour, so themeColor stays 0 and the header keeps its
        // layout background.
        int color = AppHelper.parseColor(Roboshop.colorPalette[themeIndex]);

        if (color == 0)
            return;
        themeColor = color;
        headerView.setBackgroundColor(color);
    }

    public void tapBack(View v) {
        try {
            finish();
        } catch (Exception e) {

        }
    }

    protected void handlePriceResponse(String info) {
        try {
            if (AppHelper.isEmpty(info)) {
                showDialog(getString(R.string.networkError));
            } else {
                JSONArray arr = new JSONArray(info);
                int length = arr.length();
                // Expects at least three strings in plan order. For example,
                // ["1.99","4.99","9.99"] shows "USD 1.99" on the first plan. Shorter arrays are
                // ignored.
                if (length > 2) {
                    String p1 = arr.getString(0);
                    String p2 = arr.getString(1);
                    String p3 = arr.getString(2);
                    showPrices(p1, p2, p3);
                }
            }
        } catch (Exception e) {

        }
    }

    protected void onPlanOneClick(View v) {
        openPayment(priceOne);
    }

    protected void onPlanTwoClick(View v) {
        openPayment(priceTwo);
    }

    protected void onPlanThreeClick(View v) {
        openPayment(priceThree);
    }

    protected void showPrices(String price1, String price2, String price3) {
        try {
            // These locals share names with the priceOne..priceThree fields and hide them only
            // inside this method. The fields still hold the product codes.
            final TextView priceOne = (TextView) findViewById(R.id.planOnePrice);
            final TextView priceTwo = (TextView) findViewById(R.id.planTwoPrice);
            final TextView priceThree = (TextView) findViewById(R.id.planThreePrice);
            final String p1 = "USD " + price1;
            final String p2 = "USD " + price2;
            final String p3 = "USD " + price3;
            // Called from the network callback, so the text changes are posted to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
 public void run() {
                    priceOne.setText(p1);
                    priceTwo.setText(p2);
                    priceThree.setText(p3);

                }
            });
        } catch (Exception e) {

        }
    }
}
