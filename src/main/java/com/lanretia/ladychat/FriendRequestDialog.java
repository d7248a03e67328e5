/*
 * Shows a dialog with a user's nickname and one button that sends that user a friend request
 * through the chat API. A tap runs onButtonClick, then sendRequest, then executeRequest, which
 * queues an OkHttp call. The call's callback moves back to the activity's UI thread and runs
 * either onRequestSuccess or showConnectionError. The requesting flag and the ReadFlags read mark
 * for userId hold the shared state, and the read mark records a request that already succeeded.
 * The constructor must receive an Activity, because the callbacks cast context to one.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class FriendRequestDialog {
	
	protected String userId = null;
	protected String nickname = null;
	/**
	 * Set on the first tap and never cleared, so each dialog sends at most one request, even when
	 * that request fails.
	 */
	protected boolean requesting = false;
	protected Dialog dialog = null;

	protected Context context;
	
	public FriendRequestDialog(Activity activity, String userId, String nickname) {
		try {
			this.context = activity;
			this.userId = userId;
			this.nickname = nickname;
			this.requesting = false;
			showDialog(activity, userId, nickname);
		}
        catch(Exception e) {
    		
    	}
	}
	
	protected void dismiss() {
		try {
			dialog.dismiss();
		}
        catch(Exception e) {
    		
    	}
	}
	
	protected void showDialog(Activity activity, final String userId, String nickname) {
		try {
			dialog = new Dialog(activity);
			ChatUtil.styleDialog(dialog);
			int id = ChatUtil.getResourceId("layout", "like");
			dialog.setContentView(id);
			id = ChatUtil.getResourceId("id", "likenick");
			TextView nickView = (TextView) dialog.findViewById(id);
			if(nickname != null) {
				nickView.setText(ChatUtil.fromHtml(nickname));
			}
			id = ChatUtil.getResourceId("id", "friendrequestbutton");
			final ImageButton button = (ImageButton) dialog.findViewById(id);
			// Shows the filled icon from the start when an earlier request to this user already
			// succeeded.
			applyIcon(button);
			button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					onButtonClick(button);
				}
			});
			dialog.show();
		}
        catch(Exception e) {
		
		}
	}
	
	protected void applyIcon(ImageButton button) {
		try {
			if(ReadFlags.isRead(userId)) {
				int id = ChatUtil.getResourceId("drawable", "onblack");
				button.setImageResource(id);
			}
		}
        catch(Exception e) {
		
		}
	}
	
	protected void executeRequest(String url) {
		try {
			Request request = new Request.Builder().url(url).build();
			ChatApp.httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onResponse(okhttp3.Call call, Response response) throws IOException {
				    // OkHttp runs this callback off the UI thread, so both outcomes are posted to
				    // the UI thread before any view is touched; any non-2xx status is handled like
				    // a network failure.
				    if(response.isSuccessful()) {
				        ((Activity) context).runOnUiThread(FriendRequestDialog.this::onRequestSuccess);
			    	}
				    else {
				    	((Activity) context).runOnUiThread(FriendRequestDialog.this::showConnectionError);
				    }
				    // Closed on both branches so the connection is released whatever the status.
				    ChatUtil.closeResponse(response);
				}
				@Override
				public void onFailure(okhttp3.Call call, IOException e) {
					((Activity) context).runOnUiThread(FriendRequestDialog.this::showConnectionError);
			        e.printStackTrace();
				}
			});
		}
		catch(Exception e) {
			
		}
	}
	
	protected void showConnectionError() {
		try {
			dismiss();
			int id = ChatUtil.getResourceId("string", "no_connection");
			String msg = ChatApp.currentActivity.getResources().getString(id);
			ChatUtil.showAlert(msg, context);
		}
		catch(Exception e) {
			
		}
	}
	
	protected void onButtonClick(ImageButton button) {
		try {
			if(requesting) {
				return;
			}
			// Set before any other step, so a second tap that arrives before the response returns
			// at the check above.
			requesting = true;
			boolean wasRequestedBefore = ReadFlags.isRead(userId);
			int id = ChatUtil.getResourceId("drawable", "onblack");
			// The icon switches at once, before the server answers, and a later error does not
			// switch it back.
			button.setImageResource(id);
			// When the read mark is already set, nothing is sent and the dialog stays open with
			// the filled icon.
			if(!wasRequestedBefore) {
				sendRequest();
			}
		}
		catch(Exception e) {
			
		}
	}
	
	protected void sendRequest() {
		try {
			// Both nicknames and the user id are Uri-encoded, so characters such as & or spaces
			// cannot split the query; for example, a nickname "A&B" becomes "&rnick=A%26B".
			String nickParam = "&nic=" + Uri.encode(ChatApp.getNickname());
		    String rnickParam = "&rnick=" + Uri.encode(nickname);
			String url = ChatApp.apiUrl + "18" + ChatUtil.getLangQuery() + "&ruid=" + Uri.encode(userId) + nickParam + rnickParam;
			executeRequest(url);
		}
		catch(Exception e) {
			
		}
	}
	
	protected void onRequestSuccess() {
		try {
			// The mark is written first, so a dialog opened later for this user starts with the
			// filled icon and sends nothing.
			ReadFlags.markRead(userId);
			int id = ChatUtil.getResourceId("string", "friends_requested");
			String msg = ChatApp.currentActivity.getResources().getString(id);
			ChatUtil.showAlert(msg, context);
			dismiss();
		}
		catch(Exception e) {
		
		}
	}
}
