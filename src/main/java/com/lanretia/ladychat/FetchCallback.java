package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Carries the controller and direction so the response can be added at the top or bottom.
 */
class FetchCallback implements Callback {
    final ChatListController controller;
    final Activity activity;
    final boolean top;

    FetchCallback(ChatListController c, Activity a, boolean t) {
        this.controller = c;
        this.activity = a;
        this.top = t;
    }

    @Override
    public void onResponse(Call varCall, final Response varResponse) throws IOException {

        if (varResponse.isSuccessful()) {

            // The body is read on the OkHttp thread, and only the UI update goes to the main
            // thread.
            final String json = varResponse.body().string();

            activity.runOnUiThread(new UiUpdate(this, json));
        }
        // Closed on every response, including unsuccessful ones, which are dropped silently.
        ChatUtil.closeResponse(varResponse);
    }

    @Override
    public void onFailure(Call v, IOException ex) {
        ex.printStackTrace();
    }
}
