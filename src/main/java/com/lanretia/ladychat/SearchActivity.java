/*
 * Shows a list of posts, either those of one user or those matching a search query, as chosen by
 * the launching intent's extras. onCreate sets up the layout and theme, and only when a session
 * exists does it call loadFromIntent. loadFromIntent builds postsUrl, creates the adapter,
 * registers for "moredata" broadcasts and requests the first page. Each response reaches
 * showPosts, which passes the items to the adapter together with the top flag. Later "moredata"
 * broadcasts call loadMore, which in user mode requests the posts after the adapter's last id.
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

import okhttp3.Request;

import org.json.JSONArray;

public class SearchActivity extends Activity {
 
	protected BounceListView postsList = null;
	protected PostAdapter adapter = null;
	/**
	 * Cleared after the first non-empty page is shown, so postsList.reset runs for that page only.
	 */
	protected boolean firstLoad = true;
	/**
	 * Base query URL built in loadFromIntent; loadMore appends its botcid parameter to it.
	 */
	protected String postsUrl = null;
	/**
	 * Title text: the user's nick in user mode, or the query text in search mode; showEmptyMessage
	 * appends it to the no-results text.
	 */
	protected String nick = null;
	protected boolean fromUser = false;
	/**
	 * Set once any page has items; after that, empty responses no longer raise the empty alert.
	 */
	protected boolean hasResults = false;
	
	/**
	 * Registered for "moredata" local broadcasts in loadFromIntent and removed in cleanUp; each
	 * broadcast asks loadMore for the next page.
	 */
	private BroadcastReceiver moreDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMore();
		}
	};
	
	/**
	 * Runs from both tapBack and onDestroy, so unregistering can happen twice; any exception from
	 * it is swallowed.
	 */
	protected void cleanUp() {
		try {
			unregisterReceiver();
		} catch (Exception e) {}
	}
	
	@Override
	protected void onDestroy() {
		cleanUp();
		super.onDestroy();
	}

	protected void setupAdapter(Context context) {
		try {
			adapter = new PostAdapter(context);
			// Mode 1 is set only for one user's posts; search results keep the adapter's default
			// mode.
			if (fromUser) {
				adapter.setMode(1);
			}
			postsList.setAdapter(adapter);
			postsList.reset();
			postsList.setBounce(true);
		} catch (Exception e) { }
	}
	
	/**
	 * PostsCallback passes the body back through runOnUiThread to showPosts. The top flag is
	 * carried through unchanged.
	 */
	protected void loadPosts(String url, boolean top) {
		try {
			Request request = new Request.Builder().url(url).build();
			// The same object is passed twice: once as the SearchActivity that receives showPosts,
			// and once as the Activity used for runOnUiThread.
			ChatApp.httpClient.newCall(request).enqueue(new PostsCallback(this, this, top));		
		} catch (Exception e) { }
	}

	
	protected void loadFromIntent() {
		try {
		
			Bundle b = getIntent().getExtras();
			if (b == null) return;
			
			String nick = b.getString("nick");
			String uid = b.getString("uid");
			String query = b.getString("query");
			
			
			// Without either a uid or a query there is nothing to request, so the screen stays
			// empty.
			if (uid == null && query == null) {
				return;
			}
			
			// A uid takes precedence: when both extras are present, user mode is chosen and the
			// query is ignored.
			if (uid != null) {
				fromUser = true;
			}
				
			// 19: posts of one user, 2: search
			int act = (fromUser) ? 19 : 2;
			
			String searchTerm = (fromUser) ? uid : query;
			
			this.nick = (fromUser) ? nick : query;
			
			// For example, act 19 with uid "a b" gives apiUrl + "19&qy=a%20b" + the language
			// query.
			postsUrl = ChatApp.apiUrl + act + "&qy=" + Uri.encode(searchTerm) + ChatUtil.getLangQuery();
			
			postsList = (BounceListView)findViewById(ChatUtil.getResourceId("id", "userpostslist"));
			
			setupAdapter(this);
			
			// Registered before the first request; until the adapter reports a last id, loadMore
			// returns early.
			registerReceiver();
			
			loadPosts(postsUrl, true);

			TextView t = (TextView) findViewById(ChatUtil.getResourceId("id", "userpoststitle"));
			
			if (fromUser) {
				t.setText(nick);
			} else {
				t.setText(query);
			}
		} catch (Exception e) { }
	}
	
	
	protected void showPosts(String result, boolean top) {
		try {
			// A null or empty body and an empty JSON array both go to showEmptyMessage, which
			// stays silent once results have been shown.
			if (result == null || result.length() == 0) {
				showEmptyMessage();
				return;
			}
			
			JSONArray items = new JSONArray(result);
			
			if (items.length() == 0) {
				showEmptyMessage();
				return;
			}
						
			hasResults = true;
			
			// Built here if it is still null, because setupAdapter swallows its own failures.
			if (adapter == null) {
				setupAdapter(this);
			}
					
			adapter.addItems(items, top);
			adapter.notifyDataSetChanged();
			
			ChatUtil.playNotification();			
			
			// Only the first non-empty page calls reset; later pages leave the list as it is.
			if (firstLoad) {
				postsList.reset();
			}
			
			firstLoad = false;
			
		} catch (Exception e) {  }
	}
	
	protected void loadMore() {
		try {
			// Search mode never requests anything past its first response.
			if (!fromUser) return;
			
			String lastid = (adapter == null) ? null : adapter.getLastId();
			
			if (lastid == null) return;
	
			// For example, last id "123" gives postsUrl + "&botcid=123", which is loaded with top
			// set to false.
			String moreUrl = "&botcid=" + Uri.encode(lastid);
			
			loadPosts(postsUrl + moreUrl, false);
					
		} catch (Exception e) { }
	}
	
	protected void showEmptyMessage() {
		try {
			if (hasResults) return;
			
			int stringId = (fromUser) ? ChatUtil.getResourceId("string", "no_comments") : ChatUtil.getResourceId("string", "no_results");
			
			String message = ChatApp.currentActivity.getResources().getString(stringId);
			
			// In search mode nick holds the query, so the alert reads the no_results text, a
			// space, then the query.
			if (!fromUser) {
				message += " " + nick;
			}
			
			ChatUtil.showAlert(message, this);
		} catch (Exception e) { }
	}
	
	protected void registerReceiver() {
		try {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
			lbm.registerReceiver(moreDataReceiver, new IntentFilter("moredata"));
		} catch (Exception e) { }
	}
	
	protected void unregisterReceiver() {
		try {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
			lbm.unregisterReceiver(moreDataReceiver);
		} catch (Exception e) { }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {
			ChatUtil.initResources();
			int viewId = ChatUtil.getResourceId("layout", "userposts");
			
			ChatUtil.enterFullscreen(this);
			
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomInFast(this);
			} else {
				ChatUtil.animateSlide(this, ChatApp.slideLeft);		
			}
			
			ChatUtil.applyTheme(ChatApp.theme, this); 
			
			setContentView(viewId);
			
			// Both are reset here; loadFromIntent sets fromUser again from the intent.
			fromUser = false;
			hasResults = false;
			
			// Without a session only a connection alert is shown: the intent is not read and no
			// request is made.
			if (!ChatUtil.hasSession()) {
				
				ChatUtil.showConnectionAlert(false);
				
				return;
			}
			
			loadFromIntent();
			
		} catch (Exception e) {	}
	}
	
	
	public void tapBack(View v) {
		try {
			cleanUp();
			finish();
		} catch (Exception e ) {}
	}
	
}
