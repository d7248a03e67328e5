/*
 * Intent service that asks a remote server how many chat messages are waiting and posts a
 * notification when the count is positive. Each run reads the stored user id and last-message
 * marker from the ladychat preferences and builds the query URL from them. It then reads a short
 * reply and parses it as an integer. A run with no stored user id ends at once, and any network or
 * parse failure ends the run silently.
 */
package com.lanretia.ovulationfree;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

////////////////////////////////////////////////////////////////////
// CHAT MESSAGING SERVICE
// STARTED FROM ALARM RECEIVER, CHECKING IF WE HAVE NEW MESSAGES

// checks for new messages on the online LadyChat server

public class MessagingService extends IntentService {

    /**
     * Replies are read in a single read of at most this many chars, so the count must fit in 10
     * characters.
     */
    protected int bufferSize = 10;

    public MessagingService() { super("MessagingService"); }

    // show a notification for new chat messages
    private void notifyNewMessages(String msgnumberstr, int msgnumber) {
        try
        {
            // The current time in ms gives a per-call value inside the notification string.
            String messageintent = String.valueOf(System.currentTimeMillis());

            String message;
            // Fallback wording, kept when the localized lookup returns 0 or throws.
            if (msgnumber > 1)  message = "new messages"; else message = "new message";

            try
            {
                // More than one message picks the plural resource; for example, 3 selects
                // new_messages and 1 selects new_message.
                int msgRes = (msgnumber > 1) ? getResourceId("string", "new_messages") : getResourceId("string", "new_message");
                message = getString(msgRes);

            } catch (Exception ignored) {
            }

            // Fields are joined with <>; the last field carries the count and wording, as in 3 new
            // messages.
            String notifymessage = "11<>Lanretia " + message +
                    "<>0<>" + messageintent + "<>Lanretia Chat<>" + msgnumberstr + " " + message;

            NotificationScheduler.scheduleNotification(notifymessage, this);

        } catch (Exception ignored) {
        }
    }

    // read last message number from settings
    // to check if we have a new message waiting on the network
    protected String getMessagesStop() {

        String top = null;

        try
        {
            SharedPreferences sharedPref = getSharedPreferences("ladychat", MODE_PRIVATE);

            top = sharedPref.getString("messagestop",null);
            // A missing marker is sent as 0.
            if (top == null) top = "0";

        } catch (Exception ignored) {
        }

        return top;
    }

    // read user id from settings
    protected String getChatUserId()
    {
        String userid = null;

        try
        {
            SharedPreferences sharedPref = getSharedPreferences("ladychat", MODE_PRIVATE);

            // Null when no id was stored, which makes onHandleIntent skip the check.
            userid = sharedPref.getString("pref_uid", null);

        } catch (Exception ignored) {
        }

        return userid;
    }

    /**
     * Returns 0 when the name is unknown or getString fails on the id, so callers can fall back.
     */
    protected int getResourceId(String resType, String resName)
    {
        try
        {
            String packageName = getPackageName();

            Resources res = getResources();
            int ident = res.getIdentifier(resName, resType, packageName);

            if (ident == 0) return 0;

            String name = getString(ident);

            return ident;

        } catch (Exception e) {
            return  0;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        InputStream in = null;

        try {
            String uid = getChatUserId();

            // if user not registered, skip message check
            if (uid == null) return;

            String url = "https://messages.example/ladychat/messageservice.php";
            // The query carries the user id as token and the stored marker as top.
            url += "?token=" + uid + "&top=" + getMessagesStop();

            URL urlObj = new URL(url);

            URLConnection urlConnection;
            urlConnection = urlObj.openConnection();

            in = urlConnection.getInputStream();
            InputStreamReader reader = new InputStreamReader(in);
            char[] buffer = new char[bufferSize];
            // read is the number of chars received, or -1 at end of stream, which makes the String
            // constructor throw and ends the run.
            int read = reader.read(buffer, 0, bufferSize);

            // Any surrounding whitespace, such as a trailing newline, makes parseInt fail.
            final String outmsgstr = new String(buffer, 0, read);

            // A reply of 2 posts a notification for 2 messages; 0 or a negative count posts
            // nothing.
            int msgnum = Integer.parseInt(outmsgstr);  // throws if the reply is not an integer

            //
            // notify if new messages
            //
            if (msgnum > 0)  notifyNewMessages(outmsgstr, msgnum);

        } catch (Exception ignored) {
            return;

        } finally {
            // The stream is closed on every path, including the return after a failure.
            if (in != null) try {in.close(); } catch (IOException e) {e.printStackTrace();}
        }
    }
}
