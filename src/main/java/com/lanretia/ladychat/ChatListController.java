/*
 * Keeps one ListView of posts current by polling the server. A main-thread Handler reruns
 * schedulePoll every 20 or 40 seconds, and each run asks for posts newer than the adapter's first
 * id, while a local "moredata" broadcast asks for posts older than its last id. Each request goes
 * out on the shared OkHttpClient with a FetchCallback, whose UiUpdate hands the response text to
 * addRows on the UI thread. There the adapter is created on first data and rows are merged at the
 * top or bottom. pause stops the poll and unregisters the receiver; restart re-registers and
 * resumes.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.Request;

import org.json.JSONArray;

public class ChatListController {

    protected static boolean demoMode = false; //true to add placeholder rows instead of fetching newer posts
    protected static boolean autoNick = false; //true to assign a different nickname to each session
    /**
     * Static, so the 3 s top-fetch throttle is shared by every controller in the process, unlike
     * the per-instance lastBottomFetch.
     */
    protected static long lastTopFetch = 0;

    protected int rowCounter = 0;
    protected Context context = null;
    protected ListView listView = null;
    protected FriendPostAdapter adapter = null;
    protected Handler handler = null;
    protected long lastBottomFetch = 0;
    protected boolean started = false;
    /**
     * Cleared by the first addRows call, even one with empty data; while it is set, fetchTop shows
     * the connection alert unless quiet is true.
     */
    protected boolean firstLoad = true;
    protected boolean quiet = false;

    /**
     * Registers the receiver and starts polling at once, so the first fetchTop runs inside the
     * constructor when the screen is on.
     */
    public ChatListController(Context context, ListView listView, boolean quiet) {

        try {

            this.context = context;
            this.listView = listView;
            this.quiet = quiet;

            //if autoNick is true, reset nick on each start
            if(autoNick) {
                //reset nickname
                ChatUtil.removePref("nick");
                ChatUtil.removePref("autonick");
            }

            registerReceiver();

            startPolling();
        }
        catch (Exception ex) {
        }
    }

    protected void pause() {
        try {
            stopPolling();
            unregisterReceiver();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Create adapter
     */
    protected void createAdapter(Context context) {

        try {
            adapter = new FriendPostAdapter(context);
            listView.setAdapter(adapter);
        }
        catch(Exception ex) {
        }
    }

    protected void fetch(String url, boolean top) {

        try {

            Request request = new Request.Builder().url(url).build();

            // The context must be an Activity; otherwise the cast throws and the catch drops the
            // request without notice.
            Activity activity = (Activity) context;

            //asynchronous request, rows are added on the ui thread
            ChatApp.httpClient.newCall(request).enqueue(new FetchCallback(this, activity, top));
        }
        catch(Exception ex) {
        }
    }

    /**
     * Takes two ids from rowCounter, so each call gives new ones (row0 and row1, then row2 and
     * row3), and adds them at the top as JSON text of two seven-element arrays.
     */
    protected void addPlaceholderRows() {
        String chid = "row" + rowCounter; rowCounter++;
        String chid2 = "row" + rowCounter; rowCounter++;

        String testrows = "[[row1,f2,f3,f4,f5,f6," + chid + "],[row2,f2,f3,f4,f5,f6," + chid2 + "]]";
        addRows(testrows, true);
    }

    /**
     * itemArray is JSON text of an array of row arrays; null or empty text, or an empty array,
     * adds nothing and plays no sound but still ends the first load.
     */
    protected void addRows(String itemArray, boolean top) {

        try {

            if (itemArray == null || itemArray.length() == 0) {
                firstLoad = false;
                return;
            }

            JSONArray arr = new JSONArray(itemArray);

            if (arr.length() == 0) {
                firstLoad = false;
                return;
            }

            if (adapter == null) {
                // The adapter is built lazily, so fetchTop and fetchBottom find no ids until data
                // first arrives.
                createAdapter(context);
            }

            adapter.addItems(arr, top);

            // The notification plays for every non-empty batch, whether it went to the top or the
            // bottom.
            ChatUtil.playNotification();
            firstLoad = false;
            adapter.notifyDataSetChanged();
        }
        catch (Exception ex) {
        }
    }

    protected void fetchBottom() {

        try {

            long now = System.currentTimeMillis();

            // Bottom fetches are throttled to one per 6 s for each controller; only a fetch sent
            // starts the 6 s.
            if (now - lastBottomFetch < 6000)
                return;

            String lang = ChatApp.getLanguage();

            String lastId = null;

            // Without an adapter or a last id there is nothing to page from, so these returns come
            // before lastBottomFetch is stamped.
            if(adapter == null) {
                return;
            }

            lastId = adapter.getLastId();

            if(lastId == null)
                return;

            lastBottomFetch = now;

            // Action 15 with botcid asks for rows older than lastId, sent encoded (an id "a b"
            // goes out as botcid=a%20b); when a language is set, the language query is replaced by
            // the mobid query plus an explicit lang parameter.
            String apiUrlp = ChatApp.apiUrl + 15 + "&botcid=" + Uri.encode(lastId);
            String ends = ChatUtil.getLangQuery();
            String url2 = apiUrlp + ends;

            if (lang != null)
                url2 = apiUrlp + ChatUtil.getMobidQuery() + "&lang=" + lang;

            fetch(url2, false);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Get url for newer posts
     */
    protected void fetchTop() {

        try {

            if(demoMode) {
                addPlaceholderRows();
                return;
            }

            long now = System.currentTimeMillis();

            // Unlike fetchBottom, the stamp is set before anything else can fail, so any call that
            // passes here blocks the next one for 3 s.
            if (now - lastTopFetch < 3000) //3 secs
                return;

            lastTopFetch = now;

            String lang = ChatApp.getLanguage();

            //process top rows
            String since = null;

            if (adapter != null) {
                since = adapter.getFirstId();
            }

            // An empty list sends topcid=0.
            if (since == null) {
                since = "0";
            }

            // Action 14 with topcid asks for rows newer than since; fetch passes top=true so they
            // are added above the existing ones.
            String apiUrlp = ChatApp.apiUrl + 14 + "&topcid=" + Uri.encode(since);
            String ends = ChatUtil.getLangQuery();
            String url = apiUrlp + ends;

            if (lang != null) {
                url = apiUrlp + ChatUtil.getMobidQuery() + "&lang=" + lang;
            }

            if(firstLoad && !quiet) {
                ChatUtil.showConnectionAlert(true);
            }

            fetch(url, true);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Fetches only while the screen is on but always reschedules itself, so the loop keeps running
     * with the screen off without network traffic; "pt" and "es" poll every 20 s, every other
     * language and null every 40 s.
     */
    protected void schedulePoll() {

        try {

            String lang = ChatApp.getLanguage();

            if (ChatUtil.isScreenOn()) {
                fetchTop();
            }

            if (handler == null)
                handler = new Handler(Looper.getMainLooper());

            boolean fastPoll = false;

            if ("pt".equals(lang) || "es".equals(lang)) {
                fastPoll = true;
            }

            int delay = (fastPoll) ? 20000 : 40000;
            // pollRunnable calls back into this method, which forms the loop; stopPolling breaks
            // it by removing the pending post.
            handler.postDelayed(pollRunnable, delay);
        }
        catch (Exception ex) {
        }
    }

    protected void registerReceiver() {

        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("moredata"));
        }
        catch (Exception ex) {
        }
    }

    /**
     * Unregisters first so the same receiver is not registered twice.
     */
    protected void restart() {
        try {
            unregisterReceiver();
            registerReceiver();
            startPolling();
        }
        catch (Exception ex) {
        }
    }

    /**
     * The started flag keeps a second call from starting a parallel poll loop; only stopPolling
     * clears it.
     */
    protected void startPolling() {

        if(!started)
            schedulePoll();

        started = true;
    }

    protected void stopPolling() {
        try {
            handler.removeCallbacks(pollRunnable);
            started = false;
        }
        catch(Exception ex) {
        }
    }

    protected void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        catch (Exception ex) {
        }
    }


    /**
     * A single instance, so the removeCallbacks call in stopPolling matches what schedulePoll
     * posted.
     */
    final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            schedulePoll();
        }
    };

    /**
     * Each "moredata" broadcast asks for one older page, subject to fetchBottom's throttle and id
     * checks.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchBottom();
        }
    };

}
