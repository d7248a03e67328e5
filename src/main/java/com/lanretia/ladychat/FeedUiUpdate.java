package com.lanretia.ladychat;

// Carries the body string from the OkHttp background thread to the UI
// thread. Created and dispatched from FeedCallback.onResponse().
class FeedUiUpdate implements Runnable {

    final FeedCallback callback;
    final String body;

    /**
     * Holds the callback, so run() reads both the feed and the top flag through it.
     */
    FeedUiUpdate(FeedCallback callback, String body) {
        this.callback = callback;
        this.body = body;
    }
    
    @Override
    public void run() {
        // Runs on the UI thread via runOnUiThread, so adapter changes are not made from the
        // network thread.
        callback.feed.applyResponse(body, callback.top);
    }
}
