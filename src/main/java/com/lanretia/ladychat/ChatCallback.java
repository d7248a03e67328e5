package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback for one chat request. requestCode picks what ChatUiUpdate does with the body.
 */
class ChatCallback
implements Callback {
    final ChatActivity owner;
    final int requestCode;
    final Activity activity;

    ChatCallback(ChatActivity chatActivity, int requestCode, Activity activity) {
        this.owner = chatActivity;
        this.requestCode = requestCode;
        this.activity = activity;
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // Request 2 is the periodic fetch. It is rescheduled on a failed status too, so
            // polling keeps going.
            if (this.requestCode == 2) {
                this.owner.schedulePeriodicFetch();
            }
            ChatUtil.showConnectionAlert(false);
            ChatUtil.closeResponse(response);
            return;
        }
        // The body is read here, off the UI thread, and only the UI change is posted.
        String body = response.body().string();
        ChatUtil.closeResponse(response);
        this.activity.runOnUiThread(new ChatUiUpdate(this, body));
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        // The periodic fetch is rescheduled after a network failure as well.
        if (this.requestCode == 2) {
            this.owner.schedulePeriodicFetch();
        }
        ChatUtil.showConnectionAlert(false);
        e.printStackTrace();
    }
}
