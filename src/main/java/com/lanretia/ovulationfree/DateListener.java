/*
 * Declares the callback a caller uses to receive a chosen date.
 */
package com.lanretia.ovulationfree;

import java.util.Date;

public interface DateListener {
    public void onDateSelected(Date date);
}
