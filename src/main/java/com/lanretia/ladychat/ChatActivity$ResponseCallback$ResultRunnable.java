package com.lanretia.ladychat;

class ChatActivity$ResponseCallback$ResultRunnable
implements Runnable {
    final ChatActivity$ResponseCallback outer;
    final String body;

    ChatActivity$ResponseCallback$ResultRunnable(ChatActivity$ResponseCallback responseCallback, String string) {
        this.outer = responseCallback;
        this.body = string;
    }

    @Override
    public void run() {
        ChatActivity$ResponseCallback responseCallback = this.outer;
        int n = responseCallback.requestCode;
        switch (n) {
            default: {
                return;
            }
            case 5: {
                this.outer.owner.applyServerReply(this.body);
                return;
            }
            case 3: {
                this.outer.owner.clearInput(this.body);
                return;
            }
            case 2: 
        }
        ChatActivity$ResponseCallback responseCallback2 = this.outer;
        responseCallback2.owner.setUnreadCount(this.body);
        this.outer.owner.schedulePeriodicFetch();
    }
}
