/*
 * Shows a dialog listing four chat channels, with their labels taken from string resources, and
 * marks the current channel in the theme accent color. Creating the object builds and shows the
 * dialog at once, so callers never call show themselves. Tapping a row broadcasts the choice and
 * closes the dialog, which leaves the channel switch to whichever receiver listens for "channel".
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

// Channel picker dialog. The fourth row is shown only when
// ChatApp.debugMode is set.
//
// Each row broadcasts "channel" on LocalBroadcastManager with the
// channel id in the "channelid" extra, then dismisses the dialog.
public class ChannelDialog {
    // Current dialog; null if it could not be created.
    protected Dialog dialog = null;

    /**
     * Any failure inside buildDialog is swallowed here, so a caller gets an object whose dialog
     * may be null or never shown.
     */
    public ChannelDialog(Activity activity, int m) {
        try {
            buildDialog(activity, m);
        } catch (Exception ex) {
        }
    }

    // Builds and shows the dialog, with the row for channel `m` drawn in
    // the theme accent color.
    protected void buildDialog(Activity activity, int m) {
        try {
            dialog = new Dialog(activity);
            // Android requires window features to be requested before content is set, so this call
            // must stay ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable color = new ColorDrawable(Color.WHITE);
            dialog.getWindow().setBackgroundDrawable(color);
            // Layout and view ids are looked up by name at run time, so these strings must match
            // the names in the XML resources exactly.
            int resId = ChatUtil.getResourceId("layout", "channel");
            dialog.setContentView(resId);
            resId = ChatUtil.getResourceId("id", "tchanneltitle");
            TextView title = (TextView)dialog.findViewById(resId);
            resId = ChatUtil.getResourceId("id", "tchannel0");
            TextView id0 = (TextView)dialog.findViewById(resId);
            resId = ChatUtil.getResourceId("id", "tchannel1");
            TextView id1 = (TextView)dialog.findViewById(resId);
            resId = ChatUtil.getResourceId("id", "tchannel2");
            TextView id2 = (TextView)dialog.findViewById(resId);
            resId = ChatUtil.getResourceId("id", "tchannel3");
            TextView id3 = (TextView)dialog.findViewById(resId);
            resId = ChatUtil.getResourceId("id", "channel3");
            RelativeLayout vid3 = (RelativeLayout)dialog.findViewById(resId);
            // GONE removes the row from layout entirely, so the dialog shrinks to three rows
            // rather than leaving a gap.
            if (ChatApp.debugMode) {
                vid3.setVisibility(View.VISIBLE);
            } else { // hide
                vid3.setVisibility(View.GONE);
            }
    
            // A missing string resource returns null, and the row then keeps whatever text the
            // layout defines.
            String txt = ChatUtil.getStringResource("channel0");
            if (txt != null) {
                id0.setText(txt);
            }
            txt = ChatUtil.getStringResource("channel1");
            if (txt != null) {
                id1.setText(txt);
            }
            txt = ChatUtil.getStringResource("channel2");
            if (txt != null) {
                id2.setText(txt);
            }
    
            txt = ChatUtil.getStringResource("channel3");
            if (txt != null) {
                id3.setText(txt);
            }
    
            txt = ChatUtil.getStringResource("channel");
            if (txt != null) {
                title.setText(txt);
            }

            // Highlight the row matching `m` with the theme accent color.
            int accentColor = ChatUtil.resolveThemeAttr(activity, R.attr.colorAccent);
            // Any m outside 0 to 3 leaves every row in its default color; with m of 3 outside
            // debug mode the highlighted row is hidden.
            switch(m) {
                case 0:
                    id0.setTextColor(accentColor);
                    break;
                case 1:
                    id1.setTextColor(accentColor);
                    break;
                case 2:
                    id2.setTextColor(accentColor);
                    break;
                case 3:
                    id3.setTextColor(accentColor);
                    break;
            }

            id0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectChannel("0");
                }
            });
            id1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectChannel("1");
                }
            });
            id2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectChannel("2");
                }
            });
    
            // Outside debug mode the fourth row gets no listener, so channel "3" can only be
            // chosen when the row is shown.
            if (ChatApp.debugMode) {
                id3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChannel("3");
                    }
                });
            }

            // Showing last means an exception in any earlier step skips the dialog entirely
            // instead of showing it half built.
            dialog.show();
        } catch (Exception ex) {

        }
    }
    
    /**
     * The id is the row number as a string, "0" to "3", and is sent unchanged in the "channelid"
     * extra. LocalBroadcastManager queues delivery to the main thread, so receivers run after this
     * click handler has already dismissed the dialog.
     */
    protected void selectChannel(String id) {
        try {
            // Broadcast the chosen channel, then close the dialog.
            Intent intent = new Intent("channel");
            intent.putExtra("channelid", id);
            LocalBroadcastManager.getInstance(ChatApp.currentActivity).sendBroadcast(intent);
            dialog.dismiss();
        } catch (Exception ex) {
        }
    }
}
