/*
 * Lets the user send text queries to a remote service, spending tokens, and keeps the returned
 * question and answer pairs in a list that is saved to local storage. onCreate reads the language
 * and theme extras, colours the header and footer, binds the views, and loads the saved entries
 * into the adapter. Each onResume sends a kind 37 request for the balance and, optionally, one
 * question and answer. onSearchClick sends a kind 38 request. Both kinds go through sendRequest,
 * whose callback hands the body to handleTokenResponse or handleSearchResponse. Both handlers
 * store the balance in the "robotokens" preference, and refreshTokenCount loads it back into
 * tokenCount and the label.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class Robo extends Activity {

    /**
     * Starts in English with palette entry 0, no tokens and no search running. The views are
     * looked up in onCreate, so they are null before it runs.
     */
    public Robo(){
        flagFour = true;
        themeIndex = 0;
        themeColor = 0;
        language = "en";
        adapter = null;
        balanceText = null;
        searchField = null;
        tokenCount = 0;
        pendingQuery = "";
        userParam = "";
        searchInProgress = false;

    }

    //flags
    protected final boolean flagOne = false;

    protected final boolean flagTwo = false;

    protected final boolean flagThree = false;

    protected final boolean flagFour;

    //fields

    protected RoboAdapter adapter;

    /**
     * Eight colours, picked by themeIndex in itemFix. An index outside 0..7 throws there, and
     * applyTheme's catch then leaves the header uncoloured and themeColor at 0.
     */
    protected static String[] colorPalette=new String[] {"#ea1d4c", "#f15e43", "#38a3b3", "#f77273", "#bf44d2","#2e83da","#98291b", "#588428"};

    protected int themeIndex;

    /**
     * Stays 0 until itemFix parses a palette colour. The shop button text and the progress
     * indicator take this value.
     */
    protected int themeColor;

    protected String language;

    protected TextView balanceText;

    protected EditText searchField;

    /**
     * The balance shown in balanceText. At 0, onSearchClick refuses to search, whatever the server
     * would allow.
     */
    protected int tokenCount;

    /**
     * The term of the last search sent. handleSearchResponse pairs it with the answer, so a second
     * search must not start before the first ends (searchInProgress guards this).
     */
    protected String pendingQuery;

    /**
     * Holds alternating strings, question then answer, newest pair first. The adapter shows this
     * list, and it is mirrored to "robodata".
     */
    protected ArrayList resultItems;

    protected ListView listView;

    /**
     * Either empty or "&uid=" plus the stored account. fetchUserInfo builds it and onSearchClick
     * reuses it, so searches carry whatever the last balance request used.
     */
    protected String userParam;

    /**
     * True from the moment a search is sent until hideProgress runs on its response or failure.
     */
    protected boolean searchInProgress;

    private CircularProgressIndicator progressIndicator;

    //methods

    private void dismissDialog(Dialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Callable from any thread. Network callbacks call it, so the dialog is always built on the UI
     * thread.
     */
    protected void showMessage(String msg) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    showDialog(msg);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Called for every completed response, successful or not; a search response (kind 38) also
     * clears the busy flag through hideProgress, a token response leaves a pending search busy.
     */
    protected void closeResponse(Response response, int kind) {
        try {
            response.body().close();
            response.close();
            if (kind == 38)
                hideProgress();
        } catch (Exception e) {
        }
    }

    protected void sendRequest(String target, int kind) {
        try {

            // A new client is built per request, with a 3 s connect timeout and 12 s read and
            // write timeouts. enqueue returns at once, and the callbacks run on an OkHttp worker
            // thread, not the UI thread.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(3000L, TimeUnit.MILLISECONDS)
                    .readTimeout(12000L, TimeUnit.MILLISECONDS).writeTimeout(12000L, TimeUnit.MILLISECONDS).build();
            Request request = new Request.Builder()
                    .url(target)
                    .build();
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed search clears searchInProgress as well, so it does not leave the
                    // search button blocked.
                    if (kind == 38)
                        hideProgress();
                    showMessage(getString(R.string.networkError));
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // A non-2xx reply is closed without being parsed and shows no message. For
                        // kind 38, closeResponse still ends the busy state.
                        if (response.isSuccessful()) {
                            String info = response.body().string();
                            // Kind 37 comes from fetchUserInfo and kind 38 from onSearchClick. Any
                            // other kind is only closed.
                            if (kind == 37) {
                                handleTokenResponse(info);
                            } else if (kind == 38) {
                                handleSearchResponse(info);
                            }
                        }
                        closeResponse(response, kind);
                    } catch (Exception e) {
                        // Closes again on a read or handler failure, so the response is released
                        // and a pending search is unblocked.
                        closeResponse(response, kind);
                        showMessage(getString(R.string.networkError));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    protected void fetchUserInfo() {
        try {
            String query = AppHelper.buildQueryString(this);
            String acct = AppHelper.getPreference(this, "email");
            if (acct == null)
                acct = "";
            // A null or empty account gives an empty userParam, so the request has no uid.
            // Otherwise the stored value is appended as it is, without URL encoding.
            userParam = AppHelper.isEmpty(acct) ? "" : "&uid=" + acct;
            String target = "https://api.example:9900/?ac=37" + userParam + query;
            sendRequest(target, 37);
        } catch (Exception e) {
        }
    }

    protected void openShop(View v) {
        try {
            Intent it = new Intent(Robo.this, Roboshop.class);
            // Sends the theme as a string because the shop's readIntentExtras reads it with
            // getString and parseInt.
            it.putExtra("theme", String.valueOf(themeIndex));
            it.putExtra("lang", language);
            Robo.this.startActivity(it);
        } catch (Exception e) {
        }
    }

    protected void readIntentExtras() {
        try {
            // With no extras at all, language stays "en" and setLocale is not called. A
            // non-numeric theme makes parseInt throw, which is swallowed, and themeIndex keeps 0.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String lang = bundle.getString("lang");
                if (lang != null)
                    language = lang;
                else
                    language = AppHelper.getLanguageCode();
                // Passes language, the extra or, when it is missing, the fallback.
                AppHelper.setLocale(this, language);
                String theme = bundle.getString("theme");
                if (theme != null)
                    themeIndex = (Integer.parseInt(theme));
            }
        } catch (Exception e) {
        }
    }

    protected void loadSavedItems() {
        try {
            // resultItems must already exist, and initList creates it first. The stored strings
            // are appended in file order, which keeps the newest-first order. A bad entry stops
            // the loop but keeps the entries read before it.
            String raw = Utils.readData("robodata", this);
            if (raw != null) {
                JSONArray arr = new JSONArray(raw);
                for (int i = 0; i < arr.length(); i++) {
                    String entry = arr.getString(i);
                    resultItems.add(entry);
                }
            }
        } catch (Exception e) {

        }
    }

    protected void onSearchClick(View v) {
        try {
            String term = "";
            if (searchField != null) {
                EditText et = searchField;
                term = et.getText().toString();
            }
            int len = term.length();
            int msgId = 0;
            // The checks run in this order: busy, then no tokens, then length. For example, with
            // tokenCount 5, "ab" shows queryTooShort and "abc" is sent.
            if (searchInProgress) {
                msgId = R.string.searchBusy;
            } else if (tokenCount == 0) {
                msgId = R.string.noTokens;
            } else {
                if (len < 3) {
                    msgId = R.string.queryTooShort;
                } else {
                    // Only the search term is encoded with Uri.encode. userParam and the helper's
                    // query string are added as built.
                    String target = "https://api.example:9900/?ac=38" + userParam + AppHelper.buildQueryString(this) + "&qqq=" + Uri.encode(term);
                    pendingQuery = term;
                    // Set before sendRequest, so a response or failure that arrives at once
                    // clears it and the spinner again.
                    searchInProgress = true;
                    AppHelper.hideKeyboard(this, searchField);
                    showProgress();
                    sendRequest(target, 38);
                    return;
                }
            }
            // Reached only when one of the three checks failed, so msgId is always a real string
            // id here.
            showMessage(getString(msgId));
        } catch (Exception e) {

        }
    }

    /**
     * An empty message shows nothing. Each call builds a separate title-less dialog from the
     * messagedialog layout, so several messages show as several dialogs.
     */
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
                    dismissDialog(dialog, v);
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }

    @Override
 public void finish() {
        super.finish();
    }

    protected void setupAdapter() {
        try {
            // The adapter gets the same resultItems instance that addItem later changes and passes
            // in again.
            adapter = new RoboAdapter(this);
            listView.setAdapter(adapter);
            adapter.setItems(resultItems);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
 protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // readIntentExtras runs before setContentView, so the locale is set before the
            // layout's strings are inflated. applyTheme has to come before bindViews and
            // setIndicatorColor, because it sets themeColor.
            int layoutId = AppHelper.getResourceId(this, "layout", "robo");
            AppHelper.setFullscreen(this);
            readIntentExtras();
            setContentView(layoutId);
            applyTheme();
            bindViews();
            initList();
            progressIndicator = ((CircularProgressIndicator) findViewById(R.id.progressIndicator));
            progressIndicator.setIndicatorColor(themeColor);
        } catch (Exception e) {

        }
    }

    protected void bindViews() {
        try {

            ((ImageButton) findViewById(R.id.backButton)).setOnClickListener(this::tapBack);
            
            
            ((ImageButton) findViewById(R.id.searchButton)).setOnClickListener(this::onSearchClick);


            Button shop = (Button) findViewById(R.id.shopButton);


            shop.setOnClickListener(this::openShop);

            TextView convert = (TextView) findViewById(R.id.conversionText);
            String tokenStr = getString(R.string.conversionFrom);
            String coinStr = getString(R.string.conversionTo);
            String balanceLabel = getString(R.string.tokenLabel);

            // Shows a fixed one-to-one rate between the two labels. No rate is read from the
            // server.
            convert.setText("1 " + tokenStr + " = 1 " + coinStr);

            balanceText = (TextView) findViewById(R.id.balanceText);


            // tokenCount is still 0 at this point. The real balance appears once the request sent
            // from onResume reaches refreshTokenCount.
            balanceText.setText(balanceLabel + ": " + tokenCount);

            shop.setTextColor(themeColor);


            int sid = AppHelper.getResourceId(this, "id", "robosearch");

            searchField = (EditText) findViewById(sid);
        } catch (Exception e) {

        }
    }

    protected void initList() {
        try {
            int lid = AppHelper.getResourceId(Robo.this, "id", "robolist");

            listView = (ListView) findViewById(lid);

            // Created before loadSavedItems and setupAdapter, because both use it.
            resultItems = new ArrayList();

            loadSavedItems();

            setupAdapter();
        } catch (Exception e) {

        }
    }

    protected void applyTheme() {
        try {

            int hid = AppHelper.getResourceId(this, "id", "roboheader");

            int fid = AppHelper.getResourceId(this, "id", "robofooter");


            View headerView = findViewById(hid);

            View footerView = findViewById(fid);

            itemFix(headerView, footerView);
        } catch (Exception e) {

        }
    }

    private void itemFix(View headerView, View footerView) {
        // For example, themeIndex 2 selects "#38a3b3". A parse result of 0 counts as no colour and
        // leaves themeColor and both bars unchanged.
        int color = AppHelper.parseColor(colorPalette[themeIndex]);

        if (color == 0)
            return;
        themeColor = color;
        headerView.setBackgroundColor(color);
        footerView.setBackgroundColor(color);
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
        // Runs on every return to the screen, including coming back from the shop, so the balance
        // is fetched again each time.
        fetchUserInfo();
        super.onResume();
    }

    protected void handleSearchResponse(String info) {
        try {
            if (AppHelper.isEmpty(info)) {
                showMessage(getString(R.string.networkError));
            } else {
                // Expects [status, balance, message]. Fewer than three entries are ignored, with
                // no message. A status or balance that is not an integer counts as 0.
                JSONArray arr = new JSONArray(info);
                int length = arr.length();
                if (length > 2) {
                    int status = 0;
                    int balance = 0;
                    String msg = "";
                    try {
                        status = arr.getInt(0);
                    } catch (Exception e) {

                    }
                    try {
                        balance = arr.getInt(1);
                    } catch (Exception e) {

                    }
                    msg = arr.getString(2);
                    // Status 0 means the message is an error and is shown in a dialog. Any other
                    // status makes it the answer to pendingQuery. For example, [1, 4, "text"] adds
                    // the pair and sets tokenCount to 4.
                    if (status == 0) {
                        showMessage(msg);
                    } else {
                        addItem(pendingQuery, msg);
                    }
                    // The balance is stored even when the search failed, so an error reply can
                    // still change the shown count.
                    AppHelper.savePreference(this, "robotokens", String.valueOf(balance));
                    refreshTokenCount();
                }
            }
        } catch (Exception e) {

        }
    }

    protected void saveItems() {
        try {
            // Rewrites the whole list each time to "robodata", the file loadSavedItems reads.
            // addItem calls it on the UI thread.
            JSONArray arr = new JSONArray(resultItems);
            Utils.writeData(arr.toString(), "robodata", this);
        } catch (Exception e) {

        }

    }

    protected void showProgress() {
        try {
            // Null before onCreate has found the indicator, and then no spinner is shown.
            if (progressIndicator == null) {
                return;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    progressIndicator.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
        }
    }

    protected void hideProgress() {
        try {
            // Cleared before the null check, so a search is unblocked even when there is no
            // indicator.
            searchInProgress = false;
            if (progressIndicator == null) {
                return;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    progressIndicator.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    protected void handleTokenResponse(String info) {
        try {
            if (AppHelper.isEmpty(info)) {
                showMessage(getString(R.string.networkError));
            } else {
                // Expects [balance] or [balance, question, answer]. A pair is added only when
                // there are at least three entries and the question is not empty.
                JSONArray arr = new JSONArray(info);
                int length = arr.length();
                if (length > 0) {
                    int balance = 0;
                    try {
                        balance = arr.getInt(0);
                    } catch (Exception e) {

                    }
                    if (length > 2) {
                        String quest = arr.getString(1);
                        String ans = arr.getString(2);
                        if (!AppHelper.isEmpty((quest))) {
                            addItem(quest, ans);
                        }
                    }
                    AppHelper.savePreference(this, "robotokens", String.valueOf(balance));
                    // Refreshes only when the balance changed, because refreshTokenCount also
                    // empties the search field. With 5 stored and 5 returned, the typed text
                    // stays.
                    if (balance != tokenCount) {
                        refreshTokenCount();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    protected void addItem(String q, String a) {
        try {
            // Responses arrive on the network thread, so the list behind the adapter is changed
            // on the UI thread.
            runOnUiThread(new Runnable() {

                @Override
 public void run() {
                    // Inserting the answer first and then the question, both at index 0, leaves
                    // the pair as [q, a, ...older].
                    resultItems.add(0, a);
                    resultItems.add(0, q);
                    adapter.setItems(resultItems);
                    adapter.notifyDataSetChanged();
                    saveItems();
                }
            });
        } catch (Exception e) {
        }
    }

    protected void refreshTokenCount() {
        try {
            String raw = AppHelper.getPreference(this, "robotokens");
            // The value is parsed before the empty check, so a missing or empty value throws and
            // tokenCount keeps its old value. A negative balance shows as 0.
            int value = Integer.parseInt(raw);
            if (value < 0)
                value = 0;
            tokenCount = AppHelper.isEmpty(raw) ? 0 : value;
            String balanceLabel = getString(R.string.tokenLabel);
            final String balanceText2 = balanceLabel + ": " + tokenCount;
            runOnUiThread(new Runnable() {


                @Override
 public void run() {

                    balanceText.setText(balanceText2);
                    // Empties the search field on every refresh, including after each search
                    // response.
                    searchField.setText("");
                }
            });
        } catch (Exception e) {

        }
    }

    public void tapBack(View v) {
        try {
            finish();
        } catch (Exception e) {

        }
    }
}
