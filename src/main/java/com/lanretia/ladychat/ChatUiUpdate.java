package com.lanretia.ladychat;

class ChatUiUpdate
implements Runnable {
    final ChatCallback outer;
    final String body;

    ChatUiUpdate(ChatCallback responseCallback, String string) {
        this.outer = responseCallback;
        this.body = string;
    }

    @Override
    public void run() {
        switch (this.outer.requestCode) {
            // Request codes other than 2, 3 and 5 change nothing.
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
            // Request 2 falls out of the switch: it sets the unread count and then schedules the
            // next fetch.
            case 2: 
        }
        this.outer.owner.setUnreadCount(this.body);
        this.outer.owner.schedulePeriodicFetch();
    }
}
