package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// OkHttp callback for a single chat-feed fetch (either top or bottom of
// feed).
//
// - `feed` is used to call applyResponse back on the UI thread.
// - `activity` is needed only for runOnUiThread().
// - `top` tells applyResponse whether these rows belong to the top
//    (fresh polling data) or bottom (older cursor data for "load more").
//
// onFailure just logs via printStackTrace.
class FeedCallback implements Callback {

    final ChatFeed feed;
    final Activity activity;
    final boolean top;

    FeedCallback(ChatFeed feed, Activity activity, boolean top) {
        this.feed = feed;
        this.activity = activity;
        this.top = top;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A failed status is dropped without retry, but the response is still closed below.
        if (response.isSuccessful()) {
            // The body is read here, off the UI thread, since reading it can block on the network.
            String body = response.body().string();
            // applyResponse mutates the PostAdapter and calls
            // notifyDataSetChanged, so it must run on the UI thread.
            activity.runOnUiThread(new FeedUiUpdate(this, body));
        }
        // This runs on both branches, so a failed status still releases the response.
        ChatUtil.closeResponse(response);
    }
    
    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure is only logged. The feed keeps its current rows and nothing is
        // retried.
        e.printStackTrace();
    }
}
