/*
 * Runs on the UI thread to hand one fetched response body and its top or bottom choice to the
 * controller's addRows.
 */
package com.lanretia.ladychat;

class UiUpdate implements Runnable {
    final FetchCallback callback;
    final String body;

    UiUpdate(FetchCallback callback, String body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    public void run() {
        callback.controller.addRows(body, callback.top);
    }
}
