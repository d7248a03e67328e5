/*
 * Asks the user to confirm deleting one message and, on confirmation, sends a local
 * "messagedelete" broadcast with the position under "messagepos". The dialog deletes nothing
 * itself; it only sends the broadcast and closes.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DeleteMessageDialog {

    protected Dialog dialog = null;

    public DeleteMessageDialog(Activity activity, int position) {

        try {
            showDialog(activity, position);

        }
        catch(Exception ex) {
        }
    }

    private void deleteMessage(int position) {
        try {
            Intent intent = new Intent("messagedelete");
            // The position travels as text, so a receiver has to parse it back to an int.
            intent.putExtra("messagepos", String.valueOf(position));
            // Goes through the broadcast manager of ChatApp.currentActivity, so that field must be
            // set before the user confirms.
            LocalBroadcastManager.getInstance(ChatApp.currentActivity).sendBroadcast(intent);
        }
        catch(Exception ex) {
        }
    }

    protected void closeDialog() {
        try {
            dialog.dismiss();
        }
        catch(Exception ex) {
        }
    }

    /**
     * Shows the delete message dialog
     * @param activity
     * @param position message position
     */
    protected void showDialog(Activity activity, int position) {

        try {

            dialog = new Dialog(activity);

            ChatUtil.styleDialog(dialog);

            int idchatid = ChatUtil.getResourceId("layout", "deletemessage");
            dialog.setContentView(idchatid);

            int iid = ChatUtil.getResourceId("id", "deleterequest");

            TextView deletereq = (TextView) dialog.findViewById(iid);

            // The listener captures position; one tap sends the broadcast and then dismisses the
            // dialog.
            deletereq.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteMessage(position);
                    closeDialog();
                }
            });

            dialog.show();
        }
        catch (Exception ex) {
        }
    }
}
