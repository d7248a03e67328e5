/*
 * Shows a dialog with a user's nickname and one button that removes that user as a friend through
 * the chat API. A tap runs onButtonClick, then sendUnfriend, then executeRequest. The OkHttp
 * callback posts onUnfriendSuccess or showConnectionError to the UI thread. On success the dialog
 * closes, an "unfriended" broadcast goes out, userId is marked hidden in ReadFlags and an alert is
 * shown. The hidden mark makes applyIcon show the filled icon and makes onButtonClick skip the
 * request in later dialogs for the same user. The context must be an Activity, because the
 * callbacks cast it to one.
 */
package com.lanretia.ladychat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class UnfriendDialog {
	
	protected String userId = null;
	protected String nickname = null;
	/**
	 * Set on the first tap and never cleared, so each dialog sends at most one request, even when
	 * that request fails.
	 */
	protected boolean requesting = false;
	protected Dialog dialog = null;
	protected Context context = null;

	public UnfriendDialog(Activity activity, String userId, String nickname) {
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

	private void notifyUnfriended() {
		try {
			Intent intent = new Intent("unfriended");
			// Carries no extras, so receivers of "unfriended" cannot tell from the Intent which
			// user was removed.
			LocalBroadcastManager.getInstance(ChatApp.currentActivity).sendBroadcast(intent);
		}
		catch(Exception e) {

		}
	}
	
	protected void dismiss() {
		try {
			// A null dialog, or a failed dismiss, is ignored.
			dialog.dismiss();
		}
        catch(Exception e) {
    		
    	}
	}
	
	protected void showDialog(Activity activity, final String userId, String nickname) {
		try {
			dialog = new Dialog(activity);
			ChatUtil.styleDialog(dialog);
			int id = ChatUtil.getResourceId("layout", "unfriend");
			dialog.setContentView(id);
			id = ChatUtil.getResourceId("id", "unfriendnick");
			TextView nickView = (TextView) dialog.findViewById(id);
			if(nickname != null) {
				nickView.setText(ChatUtil.fromHtml(nickname));
			}
			id = ChatUtil.getResourceId("id", "unfriendrequestbutton");
			final ImageButton button = (ImageButton) dialog.findViewById(id);
			// Shows the filled icon from the start when this user is already marked hidden.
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
			if(ReadFlags.isHidden(userId)) {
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
				    // Runs off the UI thread, so both outcomes are posted to it; any non-2xx
				    // status is handled like a network failure.
				    if(response.isSuccessful()) {
				        ((Activity) context).runOnUiThread(UnfriendDialog.this::onUnfriendSuccess);
			    	}
				    else {
				    	((Activity) context).runOnUiThread(UnfriendDialog.this::showConnectionError);
				    }
				    ChatUtil.closeResponse(response);
				}
				@Override
				public void onFailure(okhttp3.Call call, IOException e) {
					((Activity) context).runOnUiThread(UnfriendDialog.this::showConnectionError);
			        e.printStackTrace();
				}
			});
		}
		catch(Exception e) {
			
		}
	}
	
	protected void showConnectionError() {
		try {
			// The dialog closes before the alert and requesting stays set, so a retry needs a new
			// UnfriendDialog.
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
			// Set before anything else, so a tap that arrives before the response returns at the
			// check above.
			requesting = true;
			boolean wasUnfriended = ReadFlags.isHidden(userId);
			int id = ChatUtil.getResourceId("drawable", "onblack");
			// The icon switches at once, before the server answers, and stays switched after an
			// error.
			button.setImageResource(id);
			// When the user is already hidden, nothing is sent and the dialog stays open.
			if(!wasUnfriended) {
				sendUnfriend();
			}
		}
		catch(Exception e) {
			
		}
	}
	
	protected void sendUnfriend() {
		try {
			String nickParam = "&nic=" + Uri.encode(ChatApp.getNickname());
		    String rnickParam = "&rnick=" + Uri.encode(nickname);
			// Has the same shape as the friend-request URL, with code 28 and every value
			// Uri-encoded.
			String url = ChatApp.apiUrl + "28" + ChatUtil.getLangQuery() + "&ruid=" + Uri.encode(userId) + nickParam + rnickParam;
			executeRequest(url);
		}
		catch(Exception e) {
			
		}
	}
	
	protected void onUnfriendSuccess() {
		try {
			dismiss();
			notifyUnfriended();
			// The hidden mark is written after the broadcast is sent, and it is what later dialogs
			// check before sending again.
			ReadFlags.hide(userId);
			int id = ChatUtil.getResourceId("string", "unfriended");
			String msg = ChatApp.currentActivity.getResources().getString(id);
			ChatUtil.showAlert(msg, context);
		}
		catch(Exception e) {
		
		}
	}
}
