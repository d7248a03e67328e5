/*
 * On any broadcast it receives, it asks AlarmScheduler to reschedule all alarms and swallows every
 * error.
 */
package com.lanretia.ovulationfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmRestoreOnBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AlarmScheduler.rescheduleAll(context);
        }
        catch (Throwable x) {}
    }

}
