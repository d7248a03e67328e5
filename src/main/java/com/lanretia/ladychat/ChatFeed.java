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

// Controller for a chat feed ListView.
//
//   1. The constructor sets up the adapter, the local "moredata"
//      receiver, the refresh interval and the polling handler.
//   2. Polling (scheduleRefresh) requests posts newer than the first id
//      shown and prepends them.
//   3. When the user scrolls to the end of the list, the adapter
//      broadcasts `moredata`, which triggers loadMore() using the last
//      id as the cursor.
//
// Runnables and the broadcast receiver run on the UI thread; OkHttp
// callbacks hand their results to the UI thread via runOnUiThread().
public class ChatFeed {

    // When set, polling adds placeholder rows instead of fetching.
    protected static boolean demoMode = false;

    // When set, the saved "nick" and "autonick" prefs are removed on
    // construction.
    protected static boolean autoNick = false;
    
    // Time of the last request for new posts, shared by all instances.
    protected static long lastTopLoad = 0;
    
    // Number of short retries made by scheduleRefresh() in a row while
    // there is no session or the screen is off.
    protected int retryCount = 0;

    // Monotonic counter used to name fake rows in demo mode only. Does
    // not affect real post ordering.
    protected int rowCounter = 0;

    protected Context context = null;
    protected BounceListView listView = null;
    protected PostAdapter adapter = null;

    protected Handler handler = null;
    protected long lastReloadTime = 0;
    
    protected int refreshDelay = 0;

    // scheduled = polling has been started and not yet stopped.
    // firstLoad is true until the first response has been handled.
    protected boolean scheduled = false;
    protected boolean firstLoad = true;

    // Channel id passed to the constructor, sent as the chan parameter.
    protected String channel = null;

    // Polling task, reposted by scheduleRefresh().
    final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            scheduleRefresh();
        }
    };

    // "moredata" fires from the adapter when the user scrolls to the
    // last row. We forward to loadMore(), which pulls the next page
    // anchored on the last id we're currently showing.
    private BroadcastReceiver moreDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMore();
        }
    };

    public ChatFeed(Context context, ListView listView, String channel) {
        try {
            this.context = context;
            this.channel = channel;
            this.listView = (BounceListView)listView;
            if (autoNick) {
                ChatUtil.removePref("nick");
                ChatUtil.removePref("autonick");
            }
            setupAdapter(context);
            registerReceiver();
            computeRefreshInterval();
            startPolling();
        } catch (Exception ex) {
        }
    }
    
    protected void resetPolling() {
        try {
            stopPolling();
            unregisterReceiver();
        } catch (Exception ex) {
        }
    }
    
    protected void setupAdapter(Context context) {
        try {
            adapter = new PostAdapter(context);
            listView.setAdapter(adapter);
            listView.reset();
            listView.setBounce(true);
        } catch (Exception ex) {
        }
    }

    // top=false means "more data" (scrolled to bottom, go back in time);
    // top=true means "fresh data" (polling for new posts).
    protected void fetchPosts(String url, boolean top) {
        try {
            Request request = new Request.Builder().url(url).build();
            Activity activity = (Activity)context;
            ChatApp.httpClient.newCall(request).enqueue(new FeedCallback(this, activity, top));
        } catch (Exception ex) {
        }
    }

    protected void addDummyRows() {
        // Each call advances rowCounter by two, e.g. 0 gives "row0" and "row1".
        String chatpost1 = "row" + rowCounter++;
        String chatpost2 = "row" + rowCounter++;
        String response = "[[row1,f2,f3,f4," + chatpost1 + "],[row2,f2,f3,f4," + chatpost2 + "]]";
        applyResponse(response, true);
    }
    
    // top = true (newposts) goes to top, else (morerows) you load data below the list limit
    protected void applyResponse(String response, boolean top) {
        try {
            // An empty response on the first load shows the english_chat
            // notice once; later empty responses are silent.
            if (response == null || response.length() == 0) {
                // The notice can appear only once per instance because firstLoad is cleared on
                // every path.
                if (firstLoad) {
                    showEnglishNotice();
                }
                firstLoad = false;
                return;
            }

            // A non-JSON body throws here and is dropped without clearing firstLoad.
            JSONArray items = new JSONArray(response);
            if (items.length() == 0) {
                if (firstLoad) {
                    showEnglishNotice();
                }
                firstLoad = false;
                return;
            }

            if (adapter == null) {
                setupAdapter(context);
            }
            // top=true prepends new posts, top=false appends older ones.
            adapter.addItems(items, top);
            adapter.notifyDataSetChanged();
            ChatUtil.playNotification();
            if (firstLoad) {
                // Only the first filled load resets the list position; later loads keep the user's
                // scroll.
                listView.reset();
            }
            firstLoad = false;
        } catch (Exception ex) {
        }
    }
    
    protected void showEnglishNotice() {
        try {
            // Only shown on channel "0".
            if ("0".equals(channel)) {
                int id = ChatUtil.getResourceId("string", "english_chat");
                ChatUtil.showAlert(ChatApp.currentActivity.getResources().getString(id), context);
            }
        } catch (Exception ex) {
        }
    }

    // Requests the posts below the last id shown.
    protected void loadMore() {
        try {
            // Throttle to one request every 6 seconds.
            long now = System.currentTimeMillis();
            // lastReloadTime is per instance, unlike lastTopLoad, which all feeds share.
            long diff = now - lastReloadTime;
            if (diff < 6000) {
                return; // execute only if more than 6 seconds have elapsed
            }

            String lang = ChatApp.getLanguage();
            String belowLast = null;
            if (adapter == null) {
                belowLast = null;
            } else {
                belowLast = adapter.getLastId();
            }
            // No lastId = empty feed; nothing to load more of.
            if (belowLast == null) {
                return;
            }
            lastReloadTime = now;

            // Endpoint "11" uses botcid as the cursor. With a language set, the mobid query and
            // explicit lang replace the generic lang query.
            String baseurl = ChatApp.apiUrl + "11&botcid=" + Uri.encode(belowLast) + "&chan=" + channel;
            String url = baseurl + ChatUtil.getLangQuery();
            if (lang != null) {
                url = baseurl + ChatUtil.getMobidQuery() + "&lang=" + lang;
            }
            
            fetchPosts(url, false);
        } catch (Exception ex) {
        }
    }

    // Requests the posts above the first id shown.
    protected void loadNewPosts() {
        try {
            if (demoMode) {
                addDummyRows();
                return;
            }
            
            long now = System.currentTimeMillis();
            // Shared static timestamp: two feeds polling within 3s of each other skip the second
            // request.
            long diff = now - lastTopLoad;
            
            if (diff < 3000) {
                return;
            }

            // Without a session nothing is sent and lastTopLoad is not updated, so the next tick
            // can try immediately.
            boolean session = ChatUtil.hasSession();
            if (!session) {
                return;
            }

            lastTopLoad = now;
            String lang = ChatApp.getLanguage();

            // topcid anchors the request on the newest post we've
            // already seen; "0" is sent when there is none yet.
            String topid = adapter == null ? null : adapter.getFirstId(); 
            if (topid == null) {
                topid = "0";
            }

            // Endpoint "0" returns posts newer than topcid for this channel.
            String baseurl = ChatApp.apiUrl + "0&topcid=" + Uri.encode(topid) + "&chan=" + channel;
            String url = baseurl + ChatUtil.getLangQuery();
            if (lang != null) {
                url = baseurl + ChatUtil.getMobidQuery() + "&lang=" + lang;
            }

            fetchPosts(url, true);
            
        } catch (Exception ex) {
        }
    }

    protected void scheduleRefresh() {
        try {
            int delay = 0;
            // Poll only with a session and the screen on. Otherwise retry
            // after 1.5s, up to five times, then report a login error and
            // fall back to the normal interval.
            boolean session = ChatUtil.hasSession();
            if (session && ChatUtil.isScreenOn()) {
                retryCount = 0;
                loadNewPosts();
            } else {
                delay = 1500;
            }

            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            int delayMillis = refreshDelay;
            if (delay > 0) {
                // retryCount is reset by every tick that polls, so the error comes only after five
                // short retries in a row.
                if (retryCount < 5) { // retry only 5 times
                    retryCount++;
                    delayMillis = delay;
                } else { // else error
                    ChatUtil.showLoginError();
                    delayMillis = refreshDelay;
                }
            }
            // Each run reposts itself, so polling continues until stopPolling() removes the
            // pending task.
            handler.postDelayed(refreshTask, delayMillis);
        } catch (Exception ex) {
        }
    }
    
    protected void registerReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(moreDataReceiver, new IntentFilter("moredata"));
        } catch (Exception ex) {
        }
    }
    
    /**
     * Unregistering first keeps the receiver from being registered twice and calling loadMore()
     * twice per broadcast.
     */
    protected void reattach() {
        try {
            unregisterReceiver();
            registerReceiver();
            startPolling();
        } catch (Exception ex) {
        }
    }
    
    // Polling interval in milliseconds, chosen by language.
    protected void computeRefreshInterval() {
        try {
            String lang = ChatApp.getLanguage();
            // e.g. "es" or "pt" poll every 20s; "en", "de", "fr", "ru", "tr" every 30s; anything
            // else, including null, every 40s.
            int delay = 40000; // base: 40s

            if (!"en".equals(lang)) {
                if (!"es".equals(lang)) {
                    if ("de".equals(lang) || "fr".equals(lang) || "ru".equals(lang)) {
                        delay = 30000;
                    } else if ("pt".equals(lang)) {
                        delay = 20000;
                    } else if ("tr".equals(lang)) {
                        delay = 30000;
                    }
                    // other languages keep the 40s base
                } else {
                    delay = 20000;
                }
            } else {
                delay = 30000;
            }

            refreshDelay = delay;
        } catch (Exception ex) {
        }
    }
    
    protected void startPolling() {
        // The flag prevents a second chain of refresh tasks, which would double the polling rate.
        if (!scheduled) {
            scheduleRefresh();
        }
        scheduled = true;
    }
    
    protected void stopPolling() {
        try {
            // Removes only the pending tick; a request already in flight
            // still delivers its response.
            handler.removeCallbacks(refreshTask);
            scheduled = false;
        } catch (Exception ex) {
        }
    }
    
    protected void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(moreDataReceiver);
        } catch (Exception ex) { 
        }
    }
}
