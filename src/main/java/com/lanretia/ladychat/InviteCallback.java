/*
 * Handles the server's answer to one invite action started by InviteListAdapter.sendAction. On a
 * 2xx response it posts adapter.showResult, with the stored action code and row position, to the
 * UI thread. Any other status, and any network failure, only shows the shared connection alert.
 */
package com.lanretia.ladychat;

import android.app.Activity;

import java.io.IOException;

import okhttp3.Response;

class InviteCallback implements okhttp3.Callback {
	
	final InviteListAdapter adapter;
	final int action;
	final int position;
	
	InviteCallback(InviteListAdapter adapter, int action, int position) {
		this.adapter  = adapter;
		this. action = action;
		this.position = position;
	}

	@Override
	public void onResponse(okhttp3.Call call, Response response) throws IOException {
	    if(response.isSuccessful()) {
	    	((Activity) adapter.context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.showResult(action, position);
				}	
	    	});
	    }
        else {
			ChatUtil.showConnectionAlert(false);
		}
	    ChatUtil.closeResponse(response);
	}
	
	@Override
	public void onFailure(okhttp3.Call call, IOException e) {
		ChatUtil.showConnectionAlert(false);
        e.printStackTrace();
	}	
}
