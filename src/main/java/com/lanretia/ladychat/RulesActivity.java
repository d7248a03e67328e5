/*
 * Shows the chat rules screen, with its title text taken from resources. Accepting stores the
 * rules preference as yes and closes the screen. Declining, by button or by back, closes the
 * screen and one second later sends a local ruledecline broadcast through ChatApp.currentActivity.
 */
package com.lanretia.ladychat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**  This class shows chat rules and stores rule acceptance.*/

public class RulesActivity extends Activity {

	/**
	 * Posts the ruledecline broadcast on the main thread one second later, sent through the
	 * LocalBroadcastManager of ChatApp.currentActivity rather than this activity.
	 */
	protected void broadcastDecline() {
		Runnable closeRunnable = new Runnable() {
			@Override public void run() {
				try {
					Intent activityResult = new Intent("ruledecline");
					LocalBroadcastManager.getInstance(ChatApp.currentActivity).sendBroadcast(activityResult);
				} catch (Exception e) {}
			}
		};
		new Handler(Looper.getMainLooper()).postDelayed(closeRunnable, 1000L);
	}

	protected void loadRulesText() {
		try {
			TextView view = (TextView) findViewById(ChatUtil.getResourceId("id", "rulestitle"));
			String text = ChatUtil.getStringResource("chatrules");
			if (text != null) {
				view.setText(text);
			}			
		} catch (Exception e) {}
	}

	//region /** LifeCycle events */
	public void finish() {
	    // Plays the closing transition that matches the opening one chosen in onCreate.
	    super.finish();
	    try {
	    	if (ChatApp.zoomAnimations) {
	    		ChatUtil.animateZoomOutFast(this);
	    	} else {
	    		ChatUtil.animateSlideReverse(this, ChatApp.slideLeft);
	    	}
	    } catch (Exception e) {}
	    
	}

	/**
	 * Back counts as a decline; super.onBackPressed is not called, so the screen closes through
	 * the finish in tapDecline.
	 */
	public void onBackPressed() {
		try {
			tapDecline(null);
		} catch (Exception e) {}
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ChatUtil.initResources();
			int resId = ChatUtil.getResourceId("layout", "rules");
			ChatUtil.enterFullscreen(this);
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomInFast(this);
			} else {
				ChatUtil.animateSlide(this, ChatApp.slideLeft);
			}
			ChatUtil.applyTheme(ChatApp.theme, this);

			setContentView(resId);
			@SuppressWarnings({"unused"})
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadRulesText();
		} catch (Exception e) {}
	}

	@Override public void onDestroy() {
	    super.onDestroy();
	}

	@Override public void onPause() {
	    super.onPause();
	}

	@Override public void onResume() {
	    super.onResume();
	}

	//endregion

	//region /** buttons */

	public void tapAccept(View view) {
		try {
			// The yes value records acceptance; tapDecline stores nothing.
			ChatUtil.savePref("rules", "yes");
			finish();
		} catch (Exception e) {}
	}
	
	public void tapDecline(View view) {
		try {
			broadcastDecline();
			finish();
		} catch (Exception e) {}
	}

	//endregion
}
