/*
 * Lists pending friend invites, one row per JSONArray from the server, and lets the user accept,
 * decline or block each one. onClick reads the row position from the clicked view's tag and routes
 * the tap to accept, decline or block. Each of these builds an API URL and hands it to sendAction
 * with action code 1, 2 or 3. InviteCallback later calls showResult, which relabels the row cached
 * in rowViews and marks the position in handled so that sendAction skips it from then on.
 */
package com.lanretia.ladychat;

import de.hdodenhof.circleimageview.CircleImageView;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONArray;

public class InviteListAdapter extends PostAdapter {
	
	/**
	 * Resource ids are resolved on the first bindView and then reused; zero means not yet
	 * resolved, so onClick and showResult can only match a view after at least one row has been
	 * bound.
	 */
	int wrapperId = 0;
	int imageId = 0;
	int nameId = 0;
	int timeId = 0;
	int acceptId = 0;
	int declineId = 0;
	int blockId = 0;
	/**
	 * One flag per entry in items; every addItems call rebuilds it with all flags false.
	 */
	protected boolean[] handled = null;

	protected Context context;
	
	public InviteListAdapter(Context context) {
		super(context);
		try {
			this.context = context;
		}
		catch(Exception e) {
			
		}
	}
	
	protected void accept(String userId, int position) {
		try {
			String url = ChatApp.apiUrl + "23" + ChatUtil.getMobidQuery() + "&ruid=" + Uri.encode(userId);
			sendAction(url, 1, position);
		}
		catch(Exception e) {
			
		}
	}
	
	protected void sendAction(String url, final int action, final int position) {
		try {
			boolean handledBefore = false;
			// A null handled array, or a position past its end, counts as not handled, so the
			// request is still sent.
			try {
				handledBefore = handled[position];
			}
			catch(Exception e) {
				handledBefore = false;
			}
			// Only a confirmed success sets the flag, so a second tap while a request is still in
			// flight sends another request.
			if(handledBefore) {
				return;
			}
			Request request = new Request.Builder().url(url).build();
			ChatApp.httpClient.newCall(request).enqueue(new InviteCallback(this, action, position));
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
			// Each element must itself be an array; a JSONException on any element ends the call
			// in the outer catch before items is touched.
			ArrayList<JSONArray> list = new ArrayList<JSONArray>(array.length());
			for(int i = 0; i < array.length(); i++) {
			    JSONArray messageArray = array.getJSONArray(i);
			    list.add(messageArray);
			}
			int listSize = list.size();
			if(items == null) {
				items = list;
				rowViews = new View[listSize];
			}
			else {
				// Prepending shifts every position, so the cached rows no longer match and the
				// whole cache is dropped for getView to rebuild.
				if(newFirst) {
					list.addAll(items);
					items = list;
					rowViews = new View[list.size()];
				}
				else {
					// Appending keeps the existing positions, so cached rows are copied into a
					// longer array; 5 cached rows plus 3 new items give 8 slots, with slots 5 to 7
					// empty.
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
			// Every position becomes unhandled again, including rows that were already accepted,
			// declined or blocked.
			handled = new boolean[items.size()];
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
			if(wrapperId == 0) {
				wrapperId = ChatUtil.getResourceId("id", "invite_wrapper");
			}
			if(imageId == 0) {
				imageId = ChatUtil.getResourceId("id", "invite_image");
			}
			if(nameId == 0) {
				nameId = ChatUtil.getResourceId("id", "invite_name");
			}
			if(timeId == 0) {
				timeId = ChatUtil.getResourceId("id", "invite_time");
			}
			if(acceptId == 0) {
				acceptId = ChatUtil.getResourceId("id", "invite_accept");
			}
			if(declineId == 0) {
				declineId = ChatUtil.getResourceId("id", "invite_decline");
			}
			if(blockId == 0) {
				blockId = ChatUtil.getResourceId("id", "invite_block");
			}
			View wrapper = row.findViewById(wrapperId);
			CircleImageView imageView = (CircleImageView) row.findViewById(imageId);
			TextView nameView = (TextView) row.findViewById(nameId);
			TextView timeView = (TextView) row.findViewById(timeId);
			TextView acceptView = (TextView) row.findViewById(acceptId);
			TextView declineView = (TextView) row.findViewById(declineId);
			TextView blockView = (TextView) row.findViewById(blockId);
			// Field 1 is the nickname, field 5 the time passed to getRelativeTime and field 7 the
			// image flag; onClick also reads field 6 as the user id.
			String nickname = array.getString(1);
			String time = ChatUtil.getRelativeTime(array.getString(5));
			String hasImage = array.getString(7);
			nameView.setText(ChatUtil.fromHtml(nickname));
			timeView.setText(time);
			// Each clickable view carries its position as a tag, which onClick parses back with
			// Integer.parseInt.
			wrapper.setTag(position);
			nameView.setTag(position);
			acceptView.setTag(position);
			declineView.setTag(position);
			blockView.setTag(position);
			// Only the string "1" loads a picture; any other value leaves the image view as it was
			// inflated.
			if("1".equals(hasImage)) {
				loadProfileImage(imageView, position);
			}
			nameView.setOnClickListener(this);
			wrapper.setOnClickListener(this);
			acceptView.setOnClickListener(this);
			declineView.setOnClickListener(this);
			blockView.setOnClickListener(this);
			
			String acceptStr = ChatUtil.getStringResource("accept");
			if(acceptStr != null) {
				acceptView.setText(acceptStr);
			}
			
			String declineStr = ChatUtil.getStringResource("decline");
			if(declineStr != null) {
				declineView.setText(declineStr);
			}
			String blockStr = ChatUtil.getStringResource("block");
			if(blockStr != null) {
				blockView.setText(blockStr);
			}


		}
		catch(Exception e) {
			
		}
		// Returns true even when binding failed part way, because the catch falls through; only a
		// null entry gives false.
		return true;
	}
	
	protected void showResult(int action, int position) {
		try {
			// Depends on the row that getView cached for this position; if that slot is empty,
			// findViewById throws and the catch leaves the row unchanged and the position
			// unhandled.
			View row = rowViews[position];
			TextView acceptView = (TextView) row.findViewById(acceptId);
			TextView declineView = (TextView) row.findViewById(declineId);
			TextView blockView = (TextView) row.findViewById(blockId);
			
			// Each outcome relabels its own button and hides the other two; an unknown code
			// changes no view but still marks the position handled.
			switch(action) {
			case 3:
				String blockStr = ChatUtil.getStringResource("blocked");
				if(blockStr != null) {
					blockView.setText(blockStr);
				}
				ChatUtil.hideView(acceptView);
				ChatUtil.hideView(declineView);
				break;
			case 1:
				String acceptStr =ChatUtil.getStringResource("accepted");
				if(acceptStr != null) {
					acceptView.setText(acceptStr);
				}
				ChatUtil.hideView(declineView);
				ChatUtil.hideView(blockView);
				break;
			case 2:
				String declineStr = ChatUtil.getStringResource("declined");
				if(declineStr != null) {
					declineView.setText(declineStr);
				}
				ChatUtil.hideView(acceptView);
				ChatUtil.hideView(blockView);
				break;
			}
			if(handled != null) {
				handled[position] = true;
			}
		}
		catch(Exception e) {
			
		}
	}
	
	protected void block(String userId, int position) {
		try {
			String url = ChatApp.apiUrl + "25" + ChatUtil.getMobidQuery() + "&ruid=" + Uri.encode(userId);
			sendAction(url, 3, position);
		}
		catch(Exception e) {
			
		}
	}
	
	protected void decline(String userId, int position) {
		try {
			String url = ChatApp.apiUrl + "24" + ChatUtil.getMobidQuery() + "&ruid=" + Uri.encode(userId);
			sendAction(url, 2, position);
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
			// Growing replaces the cache with an empty array of position + 10 slots and drops
			// every cached row; position 12 on a 5-slot cache gives 22 empty slots.
			if(rowViews == null || position >= rowViews.length) {
				rowViews = new View[position + 10];
			}
			View cached = rowViews[position];
			if(cached == null) {
				int id = ChatUtil.getResourceId("layout", "inviterow");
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
		// With every item disabled, the list selects nothing; taps reach the code only through the
		// listeners set on each row's child views.
		return false;
	}
	
	@Override
	public void onClick(View view) {
		try {
			int position = Integer.parseInt(view.getTag().toString());
			int viewId = view.getId();
			// The user id is read before branching because three of the four targets need it.
			String userId = getField(position, 6);
			if(viewId == wrapperId || viewId == nameId) {
				String nickname = getField(position, 1);
				String hasImage = getField(position, 7);
				openUserActivity(userId, nickname, hasImage);
			}
			else if(viewId == acceptId) {
				accept(userId, position);
			}
			else if(viewId == declineId) {
				decline(userId, position);
			}
			else if(viewId == blockId) {
				block(userId, position);
			}
		}
		catch(Exception e) {
			
		}
	}
}
