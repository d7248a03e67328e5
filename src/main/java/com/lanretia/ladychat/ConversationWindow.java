/*
 * Shows one conversation as a full-screen popup. The constructor inflates the layout by resource
 * name, sets the title, attaches a MessageAdapter to the bouncing list and opens the popup with a
 * sound. updateRows later replaces all rows at once and scrolls back to the first. Resources are
 * found by name through ChatUtil.getResourceId, so the layout must supply the ids mylist, nick and
 * buttondone.
 */
package com.lanretia.ladychat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;

public class ConversationWindow {

    protected Context context = null;
    protected BounceListView list = null;
    protected MessageAdapter adapter = null;

    /**
     * nickname is HTML-formatted text shown in the title; null leaves the title unchanged.
     */
    public ConversationWindow(Context context, String nickname) {

        try {

            this.context = context;

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int idpopup = ChatUtil.getResourceId("layout", "conversation");
            final View popupView = layoutInflater.inflate(idpopup, null);

            int ilist = ChatUtil.getResourceId("id", "mylist");
            list = (BounceListView) popupView.findViewById(ilist);

            int inick = ChatUtil.getResourceId("id", "nick");
            TextView nick = (TextView) popupView.findViewById(inick);

            if (nick != null && nickname != null) {
                nick.setText(ChatUtil.fromHtml(nickname));
            }

            createAdapter(context);

            showPopup(popupView);

        }
        catch (Exception ex) {
        }
    }

    /**
     * Create adapter
     */
    protected void createAdapter(Context context) {

        try {
            adapter = new MessageAdapter(context);
            // init runs after setAdapter here, and updateRows calls it again after each
            // replacement.
            list.setAdapter(adapter);

            //init bounce listview
            list.init();
            list.setBounce(true); //set bounce effect
        }
        catch(Exception ex) {
        }
    }

    protected void showPopup(View popupView) {
        try {
            int width = ChatUtil.getScreenWidth();
            int height = ChatUtil.getScreenHeight();
            // The last argument makes the popup focusable, and its size is the full screen width
            // and height.
            final PopupWindow popup = new PopupWindow(popupView, width, height, true);

            int idanim = ChatUtil.getResourceId("style", "animationPopup");
            popup.setAnimationStyle(idanim);
            ChatUtil.clearPopupBackground(popup);
            // No gravity with offset 0,0 places the popup at the top-left corner of the window.
            popup.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);

            ChatUtil.playSound();

            int idok = ChatUtil.getResourceId("id", "buttondone");
            ImageButton ok = (ImageButton) popupView.findViewById(idok);

            // A missing buttondone leaves ok null so this line throws; the Throwable catch then
            // leaves the popup showing with no done handler.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        popup.dismiss(); //close popup
                    }
                    catch(Exception ex) {
                    }
                }
            });

        }
        catch(Throwable ex) {
        }
    }

    /**
     * Null or empty input keeps the current rows; otherwise the new rows replace all existing ones
     * rather than being merged.
     */
    protected void updateRows(JSONArray rows) {

        try {

            if (rows == null || rows.length() == 0)
                return;

            if (adapter == null) {
                createAdapter(context);
            }

            adapter.replaceItems(rows);
            adapter.notifyDataSetChanged();

            ChatUtil.playNotification();

            // Jumps back to the first row and re-inits the bounce list for the new content.
            list.setSelection(0);
            list.init();
        }
        catch (Exception ex) {
        }
    }

}
