package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.d_2;

/**
 * searchActivity receives the posts, while activity supplies runOnUiThread. Both are the same
 * object in SearchActivity.
 */
class PostsCallback implements d_2 {
	
	final SearchActivity searchActivity;
	final Activity activity;
	final boolean append;
	
	PostsCallback(SearchActivity searchActivity, Activity activity, boolean append) {
		this.searchActivity = searchActivity;
		this.activity = activity;
		this.append = append;
	}
	
	
	@Override
	public void a(o6.a_2 call, Response response) throws IOException {
		
		// A failed status shows nothing to the user. The response is closed either way.
		if (response.isSuccessful()) {
		
			final String body = response.body().b0();
			
			activity.runOnUiThread(new PostsUiUpdate(this, body));
		
		}
		
		ChatUtil.closeResponse(response);
	}
	
	
	@Override
	public void b(o6.a_2 call, IOException e) {
		e.printStackTrace();
	}

}
