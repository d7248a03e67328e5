/*
 * Shows a list of users fetched from the server: either everyone online, or only friends when the
 * launching intent carries the extra query=friends. onCreate sets the layout and default title,
 * then initViews reads the extra, finds the list, builds the adapter and starts the fetch. The
 * HTTP reply arrives on an OkHttp worker thread, and the JSON array is handed to displayUsers on
 * the UI thread, which swaps it into the adapter.
 */
package com.lanretia.ladychat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.Request;

import org.json.JSONArray;

public class OnlineActivity extends Activity {

	protected BounceListView onlineList = null;
	protected PostAdapter adapter = null;
	/**
	 * Chooses the server operation in fetchOnlineUsers: 20 for friends, 6 otherwise.
	 */
	boolean friendsOnly = false;

	@Override
	public void finish() {
		super.finish();
		try {
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomOutFast(this);
			} else {
				ChatUtil.animateSlideReverse(this, ChatApp.slideLeft);
			}
		} catch (Exception e) { }
	}

	protected void displayUsers(final String data) {
		try {
			JSONArray dataArray = new JSONArray(data);
			// An empty array leaves whatever list is already shown and raises no alert.
			if (dataArray.length() == 0) return;
			if (adapter == null) initViews();
			adapter.replaceItems(dataArray);
			adapter.notifyDataSetChanged();
			ChatUtil.playNotification();
			onlineList.setSelection(0);
			onlineList.resetScroll();
		} catch (Exception e) { }
	}

	protected void requestOnlineUsers(final String url) {
		try {
			final Activity activity = OnlineActivity.this;
			final Request httpRequest = new Request.Builder()
				.url(url).build();
			ChatApp.httpClient.newCall(httpRequest)
			.enqueue(new Callback() {

				@Override
				public void onResponse(okhttp3.Call call, final Response response) throws IOException {
					if (response.isSuccessful()) {
						// The body is not null-checked here, so an empty body throws inside the
						// callback. Only a network failure shows the connection alert.
						final String body = response.body().string();
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								displayUsers(body);
							}
						});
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

	protected void fetchOnlineUsers() {
		try {
			// Without a session, no request is made and a no-connection alert is shown.
			if (!ChatUtil.hasSession()) {
				int noConnMsg = ChatUtil.getResourceId("string", "no_connection");
				String noConnString = ChatApp.currentActivity.getResources().getString(noConnMsg);
				ChatUtil.showAlert(noConnString, this);
				return;
			}
			
			// Example: friendsOnly false gives apiUrl + "6" + the language query, and true gives
			// apiUrl + "20" + the language query.
			int queryOperation = 6;
			if (friendsOnly) queryOperation = 20;
			
			String requestUrl = ChatApp.apiUrl + queryOperation + ChatUtil.getLangQuery();
			requestOnlineUsers(requestUrl);
		} catch (Exception e) { }
	}

	protected void setupAdapter() {
		try {
			adapter = new PostAdapter(this);
			onlineList.setAdapter(adapter);
			onlineList.resetScroll();
			onlineList.setBounce(true);
		} catch (Exception e) { }
	}

	protected void loadPageTitle() {
		try {
			TextView titleView = 
					(TextView)findViewById(ChatUtil.getResourceId("id", "onlinetitle"));
			String title = ChatUtil.getStringResource("online");
			if (title != null) titleView.setText(title);
		} catch (Exception e) { }
	}

	protected void initViews() {
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				String queryType = extras.getString("query");
				// The friends title replaces the one loadPageTitle has just set, so this must run
				// after it.
				if (queryType != null && "friends".equals(queryType)) {
					friendsOnly = true;
					TextView pageTitle = (TextView)findViewById(ChatUtil.getResourceId("id", "onlinetitle"));
					int friendsTitle = ChatUtil.getResourceId("string", "friends");
					String friendsString = getResources().getString(friendsTitle);
					if (friendsString != null) {
						pageTitle.setText(friendsString.toUpperCase());
					}
				}
			}
			onlineList = (BounceListView) findViewById(ChatUtil.getResourceId("id", "onlinelist"));
			setupAdapter();
			fetchOnlineUsers();
		} catch (Exception e) { }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ChatUtil.initResources();
			int onlineLayout = ChatUtil.getResourceId("layout", "online");
			ChatUtil.enterFullscreen(this);
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomInFast(this);
			} else {
				ChatUtil.animateSlide(this, ChatApp.slideLeft);
			}
			ChatUtil.applyTheme(ChatApp.theme, this);
			setContentView(onlineLayout);
			// Reset before initViews, which sets it to true only when the intent asks for friends.
			friendsOnly = false;
			loadPageTitle();
			initViews();
		} catch (Exception e) { }
	}
	
	@Override
	public void onDestroy() {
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

	public void tapBack(View view) {
		try {
			finish();
		} catch (Exception e) { }
	}
}
