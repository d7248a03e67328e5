/*
 * Lets the user write a message to the user named by the intent's "uid" and "nick" extras and send
 * it through the chat API. tapSend throttles taps and checks the session, and sendMessageFromInput
 * validates the text and builds the URL. sendMessage then issues the request, and on success
 * onMessageSent shows a confirmation, broadcasts "moremessages" and closes the screen. Opening and
 * closing use the same zoom-or-slide setting, ChatApp.zoomAnimations.
 */
package com.lanretia.ladychat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import de.hdodenhof.circleimageview.CircleImageView;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Request;

public class SendMessageActivity extends Activity {
	
	protected String userId = null;
	protected String nick = null;
	/**
	 * Time in ms of the last accepted tap; it starts at 0, so the first tap always passes the
	 * one-second check.
	 */
	protected long lastSendTime = 0;
	
	private void broadcastMoreMessages() {
		try {
			// The intent carries no extras; it only signals that a message was sent.
			Intent moredata = new Intent("moremessages");
			LocalBroadcastManager.getInstance(ChatApp.currentActivity).sendBroadcast(moredata);
			
		} catch (Exception e) {}
	}
	
	protected void onMessageSent() {
		try {
			int alertId = ChatUtil.getResourceId("string", "message_sent");
			// The alert is shown before finish runs, with this activity passed as its context.
			ChatUtil.showAlert(ChatApp.currentActivity.getResources().getString(alertId), this);
			broadcastMoreMessages();
			finish();
		} catch (Exception e) { }
	}
	
	
	protected void sendMessage(String url) {
		try {
			Request request = new Request.Builder().url(url).build();
			// OkHttp calls back on a background thread, so onMessageSent is posted with
			// runOnUiThread because it shows an alert and finishes the activity.
			ChatApp.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
	
				@Override
				public void onResponse(okhttp3.Call call, Response response) throws IOException {
		
					if (response.isSuccessful()) {
			
						runOnUiThread(SendMessageActivity.this::onMessageSent);
			
					} else {
						ChatUtil.showConnectionAlert(false);
					}
		
					// Called for both successful and error responses.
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
	
	protected void loadPhoto(String photoUrl, CircleImageView iv) {
		try {			
			// For example, ".../42.jpg" becomes ".../42.jpg?" followed by ChatApp.imageSuffix.
			photoUrl += "?" + ChatApp.imageSuffix;
						
			BitmapImageViewTarget target = new BitmapImageViewTarget( iv ) {

			    @Override
			    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
			    			
			    	super.onResourceReady(bitmap, glideAnimation);
					    
					if (bitmap != null) {
					    		
						int infoWidth = bitmap.getWidth();
						int infoHeight = bitmap.getHeight();
					    
					} 
				 }
			};
	    	
	    	// The female drawable shows until Glide delivers the bitmap; Glide.with(this) ties the
	    	// load to this activity's lifecycle.
	    	Glide.with(this).load(photoUrl).asBitmap().placeholder(R.drawable.female).into(target);
				
		} catch (Exception e) { }
	}
	
	protected void loadUserPhoto() {
		try {
			String photoUrl = ChatApp.thumbUrl + userId + ".jpg";
	
			CircleImageView iv = (CircleImageView) findViewById(ChatUtil.getResourceId("id", "userphoto"));
			
			iv.setBorderColor(Color.BLACK);
			
			// With no uid only the black border is applied and no photo is requested.
			if (userId == null) return;
			
			loadPhoto(photoUrl, iv);
			
		} catch (Exception e) { }
	}
	
	protected void sendMessageFromInput() {
		try {
				
			EditText editMessage = (EditText)findViewById(ChatUtil.getResourceId("id", "editmessage"));
			
			// The text is trimmed, so input made only of whitespace is dropped without any
			// feedback.
			String message = editMessage.getText().toString().trim();
			
			if (message.length() == 0) {
				return;
			}
			
			String myNick = ChatUtil.getPref("nick");
			
			// Sending needs the user's own nick; without one the nick dialog opens and the message
			// stays in the input.
			if (myNick == null) {
				ChatUtil.showNickDialog(this, false);
				return;
			}
			
			ChatUtil.getPref("photo");
	
			// Each value is encoded separately before joining, so characters such as & or = cannot
			// split the query; for example, "hi & bye" becomes "hi%20%26%20bye".
			myNick = Uri.encode(myNick);
			message = Uri.encode(message);
			String rnick = Uri.encode(nick);
			String ruid = Uri.encode(userId);
			
			String params = "&ruid=" + ruid + "&msg=" + message + "&rnick=" + rnick + "&nic=" + myNick;
		
			// Action 9 plus the language query, then the recipient's uid and nick, the message and
			// the sender's nick.
			String url = ChatApp.apiUrl + "9" + ChatUtil.getLangQuery() + params;
		
			sendMessage(url);
		
		} catch (Exception e) { }
	}

	@Override
	public void finish() {
		// The animation call comes after super.finish, so both tapBack and onMessageSent close
		// with the transition that matches how onCreate opened the screen.
		super.finish();
		try {
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomOutFast(this);
			} else {
				ChatUtil.animateSlideReverse(this, ChatApp.slideLeft);		
			}
		} catch (Exception e) { }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {
			ChatUtil.initResources();
			int viewId = ChatUtil.getResourceId("layout", "sendmessage");
			
			ChatUtil.enterFullscreen(this);
			
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomInFast(this);
			} else {
				ChatUtil.animateSlide(this, ChatApp.slideLeft);		
			}
			
			ChatUtil.applyTheme(ChatApp.theme, this);
	
			setContentView(viewId);
			
			Bundle b = getIntent().getExtras();
			
			// Without extras, userId and nick stay null and no photo or nick is shown.
			if (b == null) return;
			
			userId = b.getString("uid");
			nick = b.getString("nick");

			loadUserPhoto();
			
			if (nick != null) {
				TextView nickView = (TextView)findViewById(ChatUtil.getResourceId("id", "username"));
				if (nickView != null) nickView.setText(nick);
			}
			
			Button submitButton = (Button)findViewById(ChatUtil.getResourceId("id", "sendmessagebutton"));
			
			ChatUtil.setSubmitLabel(submitButton);
					
		} catch (Exception e) {	}
		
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
	
	
	// events
	public void tapSend(View v) {
		
		try {
			long now = System.currentTimeMillis();
			
			// ignore repeated taps within one second
			if (now - lastSendTime < 1000) {
				return;
			}
			
			// Updated before the session check, so a tap without a session still starts the
			// one-second window; for example, with taps at 5000 and 5600 ms the second is ignored
			// because 600 < 1000.
			lastSendTime = now;
			
			if (!ChatUtil.hasSession()) return;
			
			sendMessageFromInput();
	
		} catch (Exception e) { }
	}
	

	public void tapBack(View v) {
		try {
			finish();
		} catch (Exception e ) {}
	}
	
}
