/*
 * Shows the user's message list, first from a JSON cache kept in preferences and then from the
 * server, and keeps that cache in step with the list. initViews finds the list, builds a fresh
 * adapter, registers two local broadcast receivers, shows the cached messages and starts a
 * refresh. The refresh goes out on an OkHttp worker thread, and its reply comes back to
 * displayMessages on the UI thread. A "messagedelete" broadcast deletes one row on the server and
 * locally. A "moremessages" broadcast triggers a refresh and marks the conversation for reloading
 * once new data arrives.
 */
package com.lanretia.ladychat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.Request;

import org.json.JSONArray;

public class MessageActivity extends Activity {

	protected BounceListView messageList = null;
	protected MessageListAdapter adapter = null;
	/**
	 * Set by the "moremessages" broadcast and cleared in displayMessages after refreshConversation
	 * runs. If the throttle in refreshMessages drops that refresh, the flag stays true until the
	 * next non-empty reply is displayed.
	 */
	protected boolean refreshPending = false;
	private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The adapter position arrives as a string extra. A missing extra is ignored, and
				// a non-numeric value throws inside parseInt, which the catch below swallows.
				String itemString = intent.getStringExtra("messagepos");
				if (itemString == null) return;
				int itemPos = Integer.parseInt(itemString);
				removeMessage(itemPos);
			} catch (Exception e) { }
		}
	};
	private final BroadcastReceiver moreMessagesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				refreshPending = true;
				refreshMessages();
			} catch (Exception e) { }
		}
	};
	
	/**
	 * Static, so the three-second throttle is shared by every instance of this activity, not kept
	 * per screen.
	 */
	protected static long lastRefreshTime = 0;

	@Override
	public void finish() {
		super.finish();
		try {
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomOutFast(this);
			} else {
				ChatUtil.animateSlideReverse(this, ChatApp.slideLeft);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The order matters: the server delete reads the message id by position, so it must run before
	 * the row is removed. The list is then saved, and initListView builds a new adapter and
	 * reloads it from the just-saved "messages" preference.
	 */
	protected void removeMessage(final int adapterPosition) {
		try {
			adapter.items.toString();
			deleteMessageOnServer(adapterPosition);
			adapter.items.remove(adapterPosition);
			adapter.items.toString();
			saveMessages();
			initListView();
		} catch (Exception e) { }
	}

	protected void registerReceivers() {
		try {
			LocalBroadcastManager.getInstance(this).registerReceiver(moreMessagesReceiver, new IntentFilter("moremessages"));
			LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("messagedelete"));
		} catch (Exception e) { }
	}
	
	/**
	 * The server id is read through getMessageId at the adapter position, so the position must
	 * still be valid; this is called before the local row is removed.
	 */
	protected void deleteMessageOnServer(final int itemPosition) {
		try {
			String messageId = adapter.getMessageId(itemPosition);
			if (ChatUtil.isNullOrEmpty(messageId)) return;
			messageId = Uri.encode(messageId);
			ChatUtil.fetchUrl(ChatApp.apiUrl + "29&mid=" + messageId + ChatUtil.getBaseQuery());
		} catch (Exception e) { }
	}

	protected void displayMessages(final String data) {
		try {
			if (data == null || data.length() == 0) return;
			// A bare "0" reply is treated as a login failure, not as a JSON array.
			if ("0".equals(data)) {
				int msgId = ChatUtil.getResourceId("string", "loginerror");
				ChatUtil.showAlert(getResources().getString(msgId), this);
				return;
			}
			JSONArray dataArray = new JSONArray(data);
			if (dataArray.length() == 0) {
				int noMessages = ChatUtil.getResourceId("string", "no_messages");
				ChatUtil.showAlert(getResources().getString(noMessages), this);
				return;
			}
			if (adapter == null) initViews();
			adapter.addItems(dataArray, true);
			// The cache is written before notifying the list, so any later reload from
			// preferences, such as the rebuild in removeMessage, already includes these items.
			saveMessages();
			adapter.notifyDataSetChanged();
			ChatUtil.playNotification();
			messageList.setSelection(0);
			messageList.resetScroll();
			// Runs only for a refresh that came from the "moremessages" broadcast.
			if (refreshPending) {
				adapter.refreshConversation();
				refreshPending = false;
			}
		} catch (Exception e) { }
	}
	
	protected void loadCachedMessages() {
		try {
			String messagePref = ChatUtil.getPref("messages");
			if (messagePref == null || messagePref.length() == 0) return;
			JSONArray messageArray = new JSONArray(messagePref);
			if (messageArray.length() == 0) return;
			if (adapter == null) { initViews(); }
			adapter.addItems(messageArray, true);
			adapter.notifyDataSetChanged();
			messageList.setSelection(0);
			messageList.resetScroll();
		} catch (Exception e) { }
	}

	protected void refreshMessages() {
		try {
			long nowTime = System.currentTimeMillis();
			// Skip refreshes requested within three seconds of the last one
			if (nowTime - lastRefreshTime < 3000) return;
			// Example: with lastRefreshTime 10000, a call at 12500 returns early (2500 < 3000),
			// while a call at 13000 goes ahead and records 13000.
			lastRefreshTime = nowTime;
			String newestId = null;
			if (adapter != null) {
				newestId = adapter.getFirstId();
			}
			// With no adapter or no first id, "mid=0" is sent.
			if (newestId == null) newestId = "0";
			newestId = Uri.encode(newestId);
			String url = ChatApp.apiUrl + "10&mid=" + newestId + ChatUtil.getLangQuery();
			requestMessages(url);
		} catch (Exception e) { }
	}
	
	protected void requestMessages(final String url) {
		try {
			final Activity activity = MessageActivity.this;
			final Request httpRequest = new Request.Builder()
				.url(url).build();
			ChatApp.httpClient.newCall(httpRequest)
			.enqueue(new Callback() {

				@Override
				public void onResponse(okhttp3.Call call, final Response response) throws IOException {
					// This callback runs on an OkHttp worker thread. The body is read here, and
					// only displayMessages is posted to the UI thread, because it touches views
					// and the adapter.
					if (response.isSuccessful()) {
						if (response.body() != null) {
							final String body = response.body().string();
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									displayMessages(body);
								}
							});
						}
					} else {
						ChatUtil.showConnectionAlert(false);
					}
					ChatUtil.closeResponse(response);
				}

				@Override
				public void onFailure(okhttp3.Call call, IOException e) {
					e.printStackTrace();
					ChatUtil.showConnectionAlert(false);
				}
			});
		} catch (Exception e) { }
	}

	public void tapBack(View view) {
		try {
			finish();
		} catch (Exception e) { }
	}

	protected void loadPageTitle() {
		try {
			TextView titleView = 
					(TextView)findViewById(ChatUtil.getResourceId("id", "pagetitle"));
			String title = ChatUtil.getStringResource("messages");
			if (title != null) titleView.setText(title);
		} catch (Exception e) { }
	}
	
	protected void setupAdapter() {
		try {
			adapter = new MessageListAdapter(this);
			messageList.setAdapter(adapter);
			messageList.resetScroll();
			messageList.setBounce(true);
		} catch (Exception e) { }
	}
	
	/**
	 * Full setup, used once the layout is set. initListView below repeats only the list and
	 * adapter part, with no receivers and no server refresh.
	 */
	protected void initViews() {
		try {
			messageList = (BounceListView) findViewById(ChatUtil.getResourceId("id", "mylist"));
			setupAdapter();
			registerReceivers();
			loadCachedMessages();
			refreshMessages();
		} catch (Exception e) { }
	}
	
	protected void initListView() {
		try {
			messageList = (BounceListView)findViewById(ChatUtil.getResourceId("id", "mylist"));
			setupAdapter();
			loadCachedMessages();
		} catch (Exception e) { }
	}
	
	/**
	 * Stores the newest id under "messagestop" and the adapter's items as JSON under "messages",
	 * the key loadCachedMessages reads. OutOfMemoryError is caught as well, because the whole list
	 * is turned into a single string.
	 */
	protected void saveMessages() {
		try {
			String firstId = adapter.getFirstId();
			String messagesJson = adapter.items.toString();
			ChatUtil.savePref("messagestop", firstId);
			ChatUtil.savePref("messages", messagesJson);
		} catch (OutOfMemoryError | Exception e) { }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ChatUtil.initResources();
			int messagingLayout = ChatUtil.getResourceId("layout", "messaging");
			ChatUtil.enterFullscreen(this);
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomInFast(this);
			} else {
				ChatUtil.animateSlide(this, ChatApp.slideLeft);
			}
			ChatUtil.applyTheme(ChatApp.theme, this);
			setContentView(messagingLayout);
			loadPageTitle();
			initViews();
		} catch (Exception e) { }
	}
	
	@Override
	public void onDestroy() {
		// Pairs with registerReceivers, which registers both receivers on the same
		// LocalBroadcastManager.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(moreMessagesReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
