/*
 * Shows message rows received as JSONArrays and leaves out any sender that ReadFlags reports as
 * flagged. Tapping a message opens a ConversationWindow holding every listed message from the same
 * sender. Tapping a name opens that user's profile, and tapping the delete icon opens
 * DeleteMessageDialog for that row. Rows are inflated once per position and cached in rowViews.
 * The stored position ties the open conversation to the list, so refreshConversation can rebuild
 * it after new rows arrive.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class MessageListAdapter extends PostAdapter {
	
	
	/**
	 * Stays null until the first message tap; while it is null, refreshConversation fails inside
	 * its own catch and does nothing.
	 */
	protected ConversationWindow conversation = null;
	/**
	 * Position of the row whose conversation is open; refreshConversation finds the sender again
	 * through it. Rows prepended by addItems move it down with them.
	 */
	protected int position = 0;

	protected Context context;
	
	public MessageListAdapter(Context context) {
		super(context);
		try {
			this.context = context;
		}
		catch(Exception e) {
			
		}
		
	}
	
	protected void openConversation(int position, String _uid, String nickname) {
		try {
			JSONArray rows = messagesFrom(_uid);
			conversation = new ConversationWindow(context, nickname);
			this.position = position;
			// messagesFrom gives null when reading any row fails, and that null is passed to
			// updateRows unchanged.
			conversation.updateRows(rows);
		}
		catch(Exception e) {
			
		}
		
	}
	
	@Override
	protected void addItems(JSONArray array, boolean newFirst) {
		if(array == null) {
			return;
		}
		try {
			ArrayList<JSONArray> list = new ArrayList<JSONArray>(array.length());
			for(int i = 0; i < array.length(); i++) {
			    JSONArray messageArray = array.getJSONArray(i);
			    // Field 1 is the sender's user id; flagged senders are dropped here, so they never
			    // count toward the position shift below.
			    String userId = messageArray.getString(1);
			    boolean isFlagged = ReadFlags.isFlagged(userId);
			    if(!isFlagged) {
			    	list.add(messageArray);
			    }
			    
			}
			int listSize = list.size();
			if(items == null) {
				items = list;
				rowViews = new View[listSize];
			}
			else {
				if(newFirst) {
					// Only kept rows count: 4 incoming rows, one of them from a flagged sender,
					// move the position down by 3.
					position += listSize;
					list.addAll(items);
					items = list;
					rowViews = new View[list.size()];
				}
				else {
					// Appending keeps the existing positions, so the cached rows are copied into a
					// longer array with empty tail slots.
					items.addAll(list);
					View[] newRows = new View[items.size()];
					try {
						for(int i = 0; i < rowViews.length; i++) {
							newRows[i] = rowViews[i];
						}
					}
					catch(Exception e) {
					
					}
					rowViews = newRows;
				}
			}
		}
		catch(Exception e) {
			
		}			
	}
	
	@Override
	protected boolean bindView(View row, int position) {
		try {
			JSONArray array = items.get(position);
			if(array == null) {
				return false;
			}
			int nameId = ChatUtil.getResourceId("id", "name");
			int timeId = ChatUtil.getResourceId("id", "time");
			int deleteId = ChatUtil.getResourceId("id", "messagedelete");
			int messageId = ChatUtil.getResourceId("id", "message");
			TextView nameView = (TextView) row.findViewById(nameId);
			TextView timeView = (TextView) row.findViewById(timeId);
			TextView messageView = (TextView) row.findViewById(messageId);
			ImageView deleteView = (ImageView) row.findViewById(deleteId);
			// Field 2 is the nickname, field 5 the time, field 4 the text and field 3 the sent
			// marker; the marker "0" gives the sky-blue background and any other value the apricot
			// one.
			String nickname = array.getString(2);
			String time = ChatUtil.getRelativeTime(array.getString(5));
			String message = array.getString(4);
			String isSent = array.getString(3);
			nameView.setText(ChatUtil.fromHtml(nickname));
			timeView.setText(time);
			messageView.setText(ChatUtil.fromHtml(message));
			nameView.setTag(position);
			messageView.setTag(position);
			deleteView.setTag(position);
			nameView.setOnClickListener(this);
			messageView.setOnClickListener(this);
			deleteView.setOnClickListener(this);
			String bgColor = "0".equals(isSent) ? "color_light_sky_blue_dim" : "color_light_apricot_dim";
			ChatUtil.setBackgroundColorByName(bgColor, row);
		}
		catch(Exception e) {
			
		}
		// Returns true even when binding failed part way; only a null entry gives false.
		return true;
	}
	
	protected JSONArray messagesFrom(String _uid) {
		try {
			JSONArray all = new JSONArray();
			// Scans only the rows held in items, in list order, so the conversation contains only
			// messages already loaded.
			for(int i = 0; i < items.size(); i++) {
				JSONArray array = items.get(i);
				String userId = array.getString(1);
				array.getString(2);
				if(_uid.equals(userId)) {
					all.put(array);
				}
			}
			return all;
		}
		catch(Exception e) {
			return null;
		}
		
	}
	
	protected String getMessageId(int position) {
		// Falls back to the empty string when getField returns null or throws.
		String messageId = "";
		try {
			String id = getField(position, 0);
			if(id != null) {
				messageId = id;
			}
		}
		catch(Exception e) {
			
		}
		return messageId;
	}
	
	protected void refreshConversation() {
		try {
			// addItems moved the stored position down past any rows prepended since opening, so it
			// still points at the opened message.
			JSONArray rows = messagesFrom(getField(position, 1));
			conversation.updateRows(rows);
		}
		catch(Exception e) {
			
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		try {
			if(items != null) {
				count = items.size();
			}
		}
		catch(Exception e) {
			
		}
		return count;
	}
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		try {
			if(rowViews == null || position >= rowViews.length) {
				// Growing replaces the cache with an empty array of position + 10 slots and drops
				// every cached row, which getView then inflates again.
				rowViews = new View[position + 10];
			}
			View cached = rowViews[position];
			if(cached == null) {
				int id = ChatUtil.getResourceId("layout", "messagerow");
				View newRow = inflater.inflate(id, parent, false);
				bindView(newRow, position);
				rowViews[position] = newRow;
				row = newRow;
			}
			else {
				row = cached;
			}
		}
		catch(Exception e) {
			
		}
		return row;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public void onClick(View view) {
		try {
			int position = Integer.parseInt(view.getTag().toString());
			int viewId = view.getId();
			int nameId = ChatUtil.getResourceId("id", "name");
			int messageId = ChatUtil.getResourceId("id", "message");
			int deleteId = ChatUtil.getResourceId("id", "messagedelete");
			if(viewId == nameId) {
				String userId = getField(position, 1);
				String nickname = getField(position, 2);

				// Every name tap passes "2" as the image flag, not a value taken from the row.
				openUserActivity(userId, nickname, "2");
			}
			else if(viewId == messageId) {
				openConversation(position, getField(position, 1), getField(position, 2));
			}
			else if(viewId == deleteId) {
				// The dialog receives only the row position, not the message id.
				new DeleteMessageDialog((Activity) context, position);
			}
		}
		catch(Exception e) {
			
		}
	}
}
