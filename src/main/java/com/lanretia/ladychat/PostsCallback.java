/*
 * Handles the reply to a posts request: a successful body is read and passed with the top flag to
 * showPosts on the UI thread, while failures are only logged.
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Callback;

class PostsCallback implements Callback {
	
	final SearchActivity searchActivity;
	final Activity activity;
	final boolean top;
	
	PostsCallback(SearchActivity searchActivity, Activity activity, boolean top) {
		this.searchActivity = searchActivity;
		this.activity = activity;
		this.top = top;
	}
	
	
	@Override
	public void onResponse(okhttp3.Call call, Response response) throws IOException {
		
		if (response.isSuccessful()) {
		
			// Read here on the callback thread, because string() consumes the whole body; only the
			// resulting String is handed to the UI thread.
			final String body = response.body().string();
			
			activity.runOnUiThread(new PostsUiUpdate(this, body));
		
		}
		
		// Reached for unsuccessful responses as well as successful ones.
		ChatUtil.closeResponse(response);
	}
	
	
	@Override
	public void onFailure(okhttp3.Call call, IOException e) {
		e.printStackTrace();
	}

}
