package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class ChatActivity$ResponseCallback
implements Callback {
    final ChatActivity owner;
    final int requestCode;
    final Activity activity;

    ChatActivity$ResponseCallback(ChatActivity chatActivity, int n, Activity activity) {
        this.owner = chatActivity;
        this.requestCode = n;
        this.activity = activity;
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            if (this.requestCode == 2) {
                this.owner.schedulePeriodicFetch();
            }
            ChatUtil.showConnectionAlert(false);
            ChatUtil.closeResponse(response);
            return;
        }
        ResponseBody responseBody = response.body();
        String string = responseBody.string();
        ChatUtil.closeResponse(response);
        this.activity.runOnUiThread(new ChatActivity$ResponseCallback$ResultRunnable(this, string));
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException iOException) {
        if (this.requestCode == 2) {
            this.owner.schedulePeriodicFetch();
        }
        ChatUtil.showConnectionAlert(false);
        iOException.printStackTrace();
    }
}
