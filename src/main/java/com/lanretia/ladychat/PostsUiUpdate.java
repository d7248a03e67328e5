package com.lanretia.ladychat;

/**
 * Hands one response body and the callback's top flag to showPosts. It is posted through
 * runOnUiThread.
 */
class PostsUiUpdate implements Runnable {
	
	final PostsCallback callback;
	final String body;
	
	PostsUiUpdate(PostsCallback callback, String body) {
		this.callback = callback;
		this.body = body;
	}
	
	@Override
	public void run() {
		callback.searchActivity.showPosts(body, callback.top); 
	}
}
