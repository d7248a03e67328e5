/*
 * Receives the result of one ChatListController request on OkHttp's background thread and, on
 * success, reads the body there and posts a UiUpdate, so addRows runs on the activity's UI thread
 * with the stored top or bottom choice. Failures are only printed.
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FetchCallback implements Callback {
    final ChatListController controller;
    final Activity activity;
    final boolean top;

    FetchCallback(ChatListController controller, Activity activity, boolean top) {
        this.controller = controller;
        this.activity = activity;
        this.top = top;
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {

        if (response.isSuccessful()) {

            // The body is read off the UI thread; only the finished string crosses over to it.
            final String json = response.body().string();

            activity.runOnUiThread(new UiUpdate(this, json));
        }
        // Runs for failed statuses too, so every response gets closed.
        ChatUtil.closeResponse(response);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }
}
