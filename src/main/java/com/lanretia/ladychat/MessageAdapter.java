/*
 * Shows a conversation's messages as sent or received rows, chosen by each row's type field, and
 * caches one inflated view for each position. addItems merges a JSON batch into items in front of
 * or behind the existing rows and resizes the rowViews cache to match, and getView inflates and
 * binds a row once, then reuses it. Tapping a message opens SendMessageActivity to reply to its
 * sender, which needs the context to be a MessageActivity.
 */
package com.lanretia.ladychat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class MessageAdapter extends PostAdapter {

    protected MessageActivity messageActivity = null;

    public MessageAdapter(Context context) {
        super(context);

        try {
            // A context of another type throws here and leaves messageActivity null, so replyTo
            // later fails without notice.
            messageActivity = (MessageActivity) context;
        }
        catch(Exception ex) {
        }

    }

    @Override
    protected void addItems(JSONArray array, boolean top) {

        if (array == null)
            return;

        // Every element must itself be an array; one that is not throws and discards the whole
        // batch, leaving items unchanged.
        try {
            int len = array.length();
            ArrayList<JSONArray> arr = new ArrayList<JSONArray>(len);

            for (int i = 0; i < array.length(); i++) {
                JSONArray obj = array.getJSONArray(i);
                arr.add(obj);
            }

            int newSize = arr.size();

            if (items == null) {
                items = arr;
                // The first batch gets one empty cache slot per row.
                rowViews = new View[newSize];
            } else {
                if(top) {
                    //put old items after new items
                    arr.addAll(items);
                    items = arr;

                    // Prepending shifts every position, so the whole view cache is dropped and
                    // every row rebinds; 3 new rows over 5 old give 8 empty slots.
                    rowViews = new View[items.size()];
                }
                else {

                    //put new items after old items
                    items.addAll(arr);

                    // Appending keeps positions, so cached views move into a larger array; 5 old
                    // rows plus 2 new keep slots 0-4 and leave 5-6 empty.
                    View[] temp = new View[items.size()];
                    try {
                        //preserve already inflated views
                        for (int i = 0; i < rowViews.length; i++) {
                            temp[i] = rowViews[i];
                        }
                    }
                    catch (Exception ex) {
                    }

                    rowViews = temp;
                }
            }
        }
        catch(Exception ex) {
        }
    }

    @Override
    protected boolean bindView(View view, int position) {

        try {
            JSONArray obj = items.get(position);

            if (obj == null)
                return false;

            int cid = ChatUtil.getResourceId("id", "time");
            TextView timeView = (TextView) view.findViewById(cid);

            // Field 3 is the direction: "0" puts the text in the sender view and anything else in
            // the receiver view, while the other view is set GONE; field 4 is the text and field 5
            // the time.
            String type = obj.getString(3);

            TextView senderView = (TextView) view.findViewById(ChatUtil.getResourceId("id", "sender"));
            TextView receiverView = (TextView) view.findViewById(ChatUtil.getResourceId("id", "receiver"));

            TextView sender = senderView;

            String time = ChatUtil.getRelativeTime(obj.getString(5));
            String text = obj.getString(4);
            obj.getString(2);

            timeView.setText(time);

            if("0".equals(type)) {
                receiverView.setVisibility(View.GONE);
                sender = senderView;
                sender.setText(ChatUtil.fromHtml(text));
                // The position tag lets onClick find the message to reply to.
                sender.setTag(Integer.valueOf(position));
            }
            else {
                senderView.setVisibility(View.GONE);
                sender = receiverView;
                sender.setText(ChatUtil.fromHtml(text));
                sender.setTag(Integer.valueOf(position));
            }

            sender.setOnClickListener(this);

        }
        catch(Exception ex) {
        }
        return true;
    }

    /**
     * Fields 1 and 2 of the message go to SendMessageActivity as the extras uid and nick.
     */
    protected void replyTo(int position) {
        try {
            JSONArray message = items.get(position);

            //get msg sender
            String uid = message.getString(1);
            String nick = message.getString(2);

            //show message dialog
            Intent i = new Intent(messageActivity, SendMessageActivity.class);
            i.putExtra("uid", uid);
            i.putExtra("nick", nick);
            messageActivity.startActivity(i);

        }
        catch (Exception ex) {
        }
    }

    @Override
    public int getCount() {
        try {
            return items != null ? items.size() : 0;
        }
        catch (Exception ex) {
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A position past the end of the cache gets a fresh array ten slots longer than it;
            // position 12 gives 22 slots.
            if (rowViews == null || position >= rowViews.length) {
                rowViews = new View[position + 10];
            }

            View v = rowViews[position];

            // convertView is not reused; each position keeps its own inflated row, so it is bound
            // once while it stays in the cache.
            if (v == null) {
                int cid = ChatUtil.getResourceId("layout", "conversationrow");
                View layout = inflater.inflate(cid, parent, false);
                bindView(layout, position);

                rowViews[position] = layout;
                v = layout;

            }
            return v;
        }
        catch (Exception ex) {
        }
        // On an error the recycled view is returned as it was, which may be null.
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false; //prevents setOnItemClickListener from firing
    }

    @Override
    public void onClick(View view) {
        try {
            // The tag set in bindView holds the row position; a view without a tag throws and the
            // click is ignored.
            int position = Integer.parseInt(view.getTag().toString());
            int id = view.getId();
            int isender = ChatUtil.getResourceId("id", "sender");
            int ireceiver = ChatUtil.getResourceId("id", "receiver");

            if (id == isender || id == ireceiver) {
                //reply
                replyTo(position);
            }
        }
        catch(Exception ex) {
        }
    }

}
