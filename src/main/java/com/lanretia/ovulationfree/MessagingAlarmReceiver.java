/*
 * Starts MessagingService whenever this receiver gets a broadcast, ignoring the intent's contents
 * and swallowing any failure to start it.
 */
package com.lanretia.ovulationfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessagingAlarmReceiver extends BroadcastReceiver {
    public MessagingAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            // start messages service from the receiver
            context.startService(new Intent(context, MessagingService.class));

        } catch (Exception ex) {
        }

    }
}
