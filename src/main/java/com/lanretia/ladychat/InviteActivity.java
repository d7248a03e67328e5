/*
 * Shows the pending friend invites. onCreate sets the layout and title, then initViews finds the
 * list, attaches a new adapter and requests the invite list. A successful reply is parsed as a
 * JSON array on the UI thread, replaces the adapter's items, plays a notification and scrolls the
 * list back to the top. The share button sends the same join message that the friends screen
 * builds.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;

public class InviteActivity extends Activity {
	protected BounceListView listView = null;
	protected InviteListAdapter adapter = null;

	protected void setupList() {
		try {
			// A new adapter is built on every call, so any earlier items are dropped.
			adapter = new InviteListAdapter(this);
			listView.setAdapter(adapter);
			listView.reset();
			listView.setBounce(true);
		} catch (Exception e) { }
	}

	protected void requestInvites(String url) {
		try {
			final Activity activity = this;
			Request request = new Request.Builder().url(url).build();
			// Both failures and unsuccessful responses show the connection alert. A success moves
			// showInvites onto the UI thread, because this callback runs in the background.
			ChatApp.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onResponse(okhttp3.Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						final String result = response.body().string();
						activity.runOnUiThread(new Runnable() {
							public void run() {
								showInvites(result);
							}
						});
					} else ChatUtil.showConnectionAlert(false);
					ChatUtil.closeResponse(response);
				}
				@Override
				public void onFailure(okhttp3.Call call, IOException e) {
					ChatUtil.showConnectionAlert(false);
					e.printStackTrace();
				}
			});
		} catch (Exception e) { }
	}
	
	protected void setPendingTitle() {
		try {
			TextView textView = (TextView)findViewById(ChatUtil.getResourceId("id", "pendingtitle"));
			String text = ChatUtil.getStringResource("pending");
			if (text != null) textView.setText(text);
		} catch (Exception e) { }
	}
	
	protected void showInvites(String result) {
		try {
			JSONArray array = new JSONArray(result);
			int length = array.length();
			// An empty array leaves the list untouched and plays no sound.
			if (length == 0) return;

			// If the adapter is missing, initViews builds it and also sends another invite
			// request.
			if (adapter == null) initViews();
			adapter.replaceItems(array);
			adapter.notifyDataSetChanged();
			ChatUtil.playNotification();
			listView.setSelection(0);
			listView.reset();
		} catch (Exception e) { }
	}

	protected void loadInviteList() {
		try {
			String url = ChatApp.apiUrl + "22" + ChatUtil.getLangQuery();
			requestInvites(url);
		} catch (Exception e) { }
	}

	protected void initViews() {
		try {
			listView = (BounceListView)findViewById(ChatUtil.getResourceId("id", "inviteslist"));
			setupList();
			loadInviteList();
		} catch (Exception e) { }
	}

	public void finish() {
		super.finish();
		try {
			if (ChatApp.zoomAnimations) ChatUtil.animateZoomOutFast(this);
			else ChatUtil.animateSlideReverse(this, ChatApp.slideLeft);
		} catch (Exception e) { }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// Only request code 1 is handled, by reading the value of the picked contact.
			if (requestCode == 1) {
				String value = ChatUtil.getContactValue(intent, this);
				ChatUtil.containsText(value, "@");
			}
		} catch (Exception e) { }
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ChatUtil.initResources();
			int layoutId = ChatUtil.getResourceId("layout", "friendinvites");
			ChatUtil.enterFullscreen(this);
			if (ChatApp.zoomAnimations) ChatUtil.animateZoomInFast(this);
			else ChatUtil.animateSlide(this, ChatApp.slideLeft);
			ChatUtil.applyTheme(ChatApp.theme, this);
			this.setContentView(layoutId);
			setPendingTitle();
			initViews();
		} catch (Exception e) { }
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
    }

	public void onPause() {
		super.onPause();
	}
	
    public void onResume() {
		super.onResume();
	}

	public void tapBack(View view) {
    	try {
			finish();
		} catch (Exception e) { }
	}
	
	public void tapBook(View view) {
	}

	public void tapPending(View view) {
	}

	public void tapShare(View view) {
		try {
			int resId = ChatUtil.getResourceId("string", "joingroup");
			String share = getResources().getString(resId);
			if (share == null) share = "";
			// The message is the joingroup text, a space, the URL-encoded nickname, then a fixed
			// link, the same as in FriendActivity.shareGroup.
			share = share + " " + Uri.encode(ChatApp.getNickname()) + " : https://groupshare.example/a";
			ChatUtil.shareText(share);
		} catch (Exception e) { }
	}
}
