/*
 * Shows a dialog about one other user with two toggles. The hide toggle is a local flag kept
 * through ReadFlags. The block toggle is saved with ChatUtil.saveDislike and reported to the
 * server. Each toggle reads the current state, flips it, swaps the button image between onblack
 * and offblack and stores the new value. The block request goes to the API address during an
 * active session and to the block address with the device query otherwise, and an alert confirms a
 * block but not an unblock.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class DislikeDialog {

    protected Context context;

    public DislikeDialog(Activity activity, String targetUid, String targetNick) {

        try {

            this.context = activity;

            showDialog(activity, targetUid, targetNick);
        }
        catch (Exception ex) {
        }
    }

    protected void showDialog(Activity activity, final String userId, final String userName) {

        try {

            final Dialog dialog = new Dialog(activity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            int idcolor = ChatUtil.getResourceId("color", "color_dark_translucent");
            ColorDrawable dialogColor = new ColorDrawable(dialog.getContext().getColor(idcolor));

            dialog.getWindow().setBackgroundDrawable(dialogColor);


            int idlayout = ChatUtil.getResourceId("layout", "dislike");
            dialog.setContentView(idlayout);

            // getDislikeFlags gives a pair read by index: 0 is what toggleBlock calls uhide, and 1
            // is the block flag.
            boolean[] currFlags = ChatUtil.getDislikeFlags(userId);
            boolean doBlock = currFlags[1];

            // The hide button's state comes from ReadFlags rather than from index 0 of the dislike
            // flags.
            boolean user_is_flagged = ReadFlags.isLocalFlagged(userId);

            int idnick = ChatUtil.getResourceId("id", "dislikenick");
            TextView nick = (TextView) dialog.findViewById(idnick);

            if (userName != null) {
                nick.setText(ChatUtil.fromHtml(userName));
            }


            int idhidebut = ChatUtil.getResourceId("id", "hidebutton");
            final ImageButton hideb = (ImageButton) dialog.findViewById(idhidebut);

            // Only the on state is set here; otherwise the button keeps the image from the layout.
            if(user_is_flagged) {
                int ioff = ChatUtil.getResourceId("drawable", "onblack");
                hideb.setImageResource(ioff);
            }

            //hide button
            hideb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleHidden(userId, hideb);
                }
            });


            int idblockbut = ChatUtil.getResourceId("id", "blockbutton");
            final ImageButton blockb = (ImageButton) dialog.findViewById(idblockbut);

            if(doBlock) {
                int ioff = ChatUtil.getResourceId("drawable", "onblack");
                blockb.setImageResource(ioff);
            }

            //block button
            blockb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Index 1 selects the block flag in toggleBlock.
                    toggleBlock(userId, userName, 1, blockb);
                }
            });

            int idblock = ChatUtil.getResourceId("id", "blockme");
            TextView bm = (TextView) dialog.findViewById(idblock);

            ViewGroup.LayoutParams bmp = bm.getLayoutParams();
            float dens = ChatUtil.getDensity();
            float sw = ChatUtil.getScreenWidthDp();

            // Widens the blockme text by screen width in dp: by 80 dp above 500 dp, by 50 dp above
            // 400 dp, otherwise not at all; density 2.0 on a 480 dp screen adds 100 px.
            int ex = 0;

            if(sw > 500)
                ex = (int) (dens * 80); //width
            else if(sw > 400)
                ex = (int) (dens * 50); //width

            bmp.width += ex; //expand block me

            bm.setLayoutParams(bmp);

            dialog.show();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Reads the stored flag instead of the image, so the new value is always the opposite of what
     * is saved; a flagged user turns to offblack and false is saved.
     */
    protected void toggleHidden(String uid, ImageButton hideb) {

        try {

            boolean uishide = ReadFlags.isLocalFlagged(uid);

            boolean uhide = !uishide;

            int id = ChatUtil.getResourceId("drawable", !uhide ? "offblack" : "onblack");

            hideb.setImageResource(id);

            ReadFlags.setLocalFlag(uid, uhide);
        }
        catch (Exception ex) {
        }
    }

    /**
     * flagIndex 0 flips the first flag and 1 flips the block flag; both flags are read fresh and
     * written back, and only index 1 sends a server request.
     */
    protected void toggleBlock(String targetUid, String targetName, int flagIndex, ImageButton blockb) {

        try {
            boolean[] currFlags = ChatUtil.getDislikeFlags(targetUid);

            boolean current = currFlags[flagIndex]; //message or block

            boolean uhide = currFlags[0];
            boolean ublock = currFlags[1];

            if(flagIndex == 0) {
                uhide = !uhide;
            }
            if(flagIndex == 1) {
                ublock = !ublock;
            }

            // The image shows the new state: a flag that was on turns to offblack, one that was
            // off turns to onblack.
            int id = ChatUtil.getResourceId("drawable", current ? "offblack" : "onblack");

            blockb.setImageResource(id);

            // Both flags are saved together, and only the one selected by flagIndex is flipped.
            ChatUtil.saveDislike(targetUid, uhide, ublock);

            if(flagIndex == 1) {
                sendBlockRequest(targetUid, targetName, ublock);
            }

        }
        catch (Exception ex) {
        }
    }

    protected void sendBlockRequest(String targetUid, String targetName, boolean blocked) {

        try {

            // bflag is "1" to block and "0" to unblock, and the user's own nickname is sent as
            // nic.
            String
                    flag = blocked ? "1" : "0",
                    nickParam = "&nic=" + Uri.encode(ChatApp.getNickname());

            // Action 13 goes to apiUrl during an active session; without one, the same parameters
            // plus the device query go to blockUrl.
            String url = ChatApp.apiUrl + 13 + ChatUtil.getLangQuery() + "&rnick=" + Uri.encode(targetName)
                    + "&ruid=" + Uri.encode(targetUid) + "&bflag=" + flag + nickParam;

            if(!ChatApp.isSessionActive()) {
                url = ChatApp.blockUrl + 13 + ChatUtil.getLangQuery() + "&rnick=" + Uri.encode(targetName)
                        + "&ruid=" + Uri.encode(targetUid) + "&bflag=" + flag + nickParam + ChatUtil.getDeviceQuery();
            }

            // The alert below does not depend on any result of this call.
            ChatUtil.fetchUrl(url);

            // Only a block shows the blockmesubmit text; an unblock shows nothing.
            if (blocked) {
                int messageId = ChatUtil.getResourceId("string", "blockmesubmit");
                String msgposted = ChatApp.currentActivity.getResources().getString(messageId);
                ChatUtil.showAlert(msgposted, context);
            }
        }
        catch(Exception ex) {
        }
    }
}
