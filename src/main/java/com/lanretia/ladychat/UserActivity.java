/*
 * Shows one user's profile: nick, status, location, age, last online time, about text, a round
 * profile photo and up to 30 extra images. It also offers actions that open FriendRequestDialog,
 * UnfriendDialog or DislikeDialog, list the user's posts, or send a message. onCreate reads the
 * uid, nick and photo extras, then reloadData requests the profile and binds the text views; the
 * reply reaches showProfile on the UI thread, which fills the views and adds one image row per
 * listed id. A local "unfriended" broadcast switches the buttons back to add-friend; its receiver
 * is registered in onCreate and removed in finish and onDestroy. A failed request opens a retry
 * dialog.
 */
package com.lanretia.ladychat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import de.hdodenhof.circleimageview.CircleImageView;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;

public class UserActivity extends Activity  {
	
	protected CircleImageView userPhoto = null;
	protected LayoutInflater inflater = null;
	protected LinearLayout imagesLayout = null;
	protected String uid = null;
	protected String nick = null;
	protected TextView statusView = null;
	protected TextView locationView = null;
	protected TextView ageView = null;
	protected TextView lastOnlineView = null;
	protected TextView aboutView = null;
	
	/**
	 * Set from the "photo" extra when it parses to a number above 0; if it is false, bindViews
	 * skips the profile picture.
	 */
	protected boolean hasPhoto = false;
	/**
	 * Screen width read in onCreate; downloaded images narrower than this are replaced by a
	 * resized copy.
	 */
	protected int maxImageWidth = 0;
	
	/**
	 * Inflates one row layout, appends it to imagesLayout and returns its ImageView; if any step
	 * throws, null is returned and passed on to loadImage.
	 */
	protected ImageView addImageRow() {
		
		ImageView iv = null;
		
		try {
			int layoutId = ChatUtil.getResourceId("layout", "userimagerow");
			
			RelativeLayout rl = (RelativeLayout) inflater.inflate(layoutId, null);
			
			iv = (ImageView)rl.findViewById(ChatUtil.getResourceId("id", "imagerowphoto"));
			
			imagesLayout.addView(rl);
			
		} catch (Exception e) { }
		
		return iv;
	}	
	
	
	
	/**
	 * Type 0 is a retry dialog: its again button calls reloadData and cancel closes the screen.
	 * Type 1 hides cancel, relabels the again button with the done text, and closes the screen.
	 */
	protected void showAlert(final int type, String message) {
		try {
		    
    		final Dialog dialog = new Dialog(this);
    		
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		int color = ChatUtil.getResourceId("color", "color_dark_translucent");
    		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getColor(color)));
    		int layoutId = ChatUtil.getResourceId("layout", "alert");
    		dialog.setContentView(layoutId);
		
		    TextView tv = (TextView) dialog.findViewById(ChatUtil.getResourceId("id", "alerttext"));
		    
		    // A null message falls back to the no_connection text.
		    if (message == null) {
		    	int stringId = ChatUtil.getResourceId("string", "no_connection");
		    	message = getResources().getString(stringId);
		    }
		    
		    tv.setText(message);
		    
		    Button alertCancel = (Button) dialog.findViewById(ChatUtil.getResourceId("id", "alertcancel"));
		    
		    if (type == 1) {
		    	ChatUtil.hideView(alertCancel);
		    }
		    
		    alertCancel.setOnClickListener(new View.OnClickListener() {
    		    
    		    @Override
    		    public void onClick(View v) {
    		    	try {
    		    		dialog.dismiss();
    		    		// Cancel closes the whole screen, not just the dialog.
    		    		finish();
    		    	} catch (Exception e) {}
    		    }
    		});
		    
		    Button alertAgain = (Button) dialog.findViewById(ChatUtil.getResourceId("id", "alertagain"));
		    
		    if (type == 1) {
		    	int stringId = ChatUtil.getResourceId("string", "done");
		    	alertAgain.setText(getResources().getString(stringId));
		    }
		    
		    alertAgain.setOnClickListener(new View.OnClickListener() {
    		    
    		    @Override
    		    public void onClick(View v) {
    		    	try {
    		    		dialog.dismiss();
    		    		
    		    		// Any type other than 0 or 1 only dismisses the dialog.
    		    		switch (type) {
    		    			case 0 :
    		    				reloadData();
    		    				break;
    		    			case 1 :
    		    				finish();
    		    				break;
    		    		}
    		    		
    		    	} catch (Exception e) {}
    		    }
    		});
			    
		    dialog.show();
		} catch (Exception e) { }
	}
	
	
	
	/**
	 * Replaces iv's image with the copy from ChatUtil.resizeForUpload; if resizing throws, iv
	 * keeps the bitmap the Glide target already set.
	 */
	protected void setScaledImage(Bitmap bitmap, ImageView iv) {
		try {
			bitmap = ChatUtil.resizeForUpload(bitmap, 0, true);
					
			int infoWidth = bitmap.getWidth();
			int infoHeight = bitmap.getHeight();
			iv.setImageBitmap(bitmap);
			 	
		} catch (Exception e) { }
	}
	
	protected void loadUserInfo(String uid) {
		try {
			// Action 8 with the device query and the viewed uid as vuid; for example, uid "u1"
			// gives apiUrl + "8" + getMobidQuery() + "&vuid=u1".
			String url = ChatApp.apiUrl + "8" + ChatUtil.getMobidQuery() + "&vuid=" + Uri.encode(uid);
			
			Request request = new Request.Builder().url(url).build();
	
			ChatApp.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
	
				@Override
				public void onResponse(okhttp3.Call call, Response response) throws IOException {
		
					// An unsuccessful response shows nothing; only onFailure opens the retry
					// alert.
					if (response.isSuccessful()) {
			
						final String body = response.body().string();
			
						// The body is read on the callback thread; showProfile touches views, so
						// it is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showProfile(body);
							}
						});
			
					} 
		
					ChatUtil.closeResponse(response);
				}

				@Override
				public void onFailure(okhttp3.Call call, IOException e) {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Type 0 with a null message shows the no_connection text and a retry
							// button that calls reloadData.
							showAlert(0, null);
						}
					});
					
					e.printStackTrace();
					
				}
	
			});
		} catch (Exception e) {  }
	}
	
	protected void loadImage(String photoUrl, final ImageView iv, String id) {
		try {
			photoUrl += "?" + ChatApp.imageSuffix;
						
			BitmapImageViewTarget target = new BitmapImageViewTarget( iv ) {

				@Override
				public void onLoadFailed(Exception e, Drawable errorDrawable) {
					// A failed download detaches the ImageView from its parent, so no placeholder
					// stays for that image.
					if (iv != null) {
						((ViewManager) iv.getParent()).removeView(iv); 
					}
				  }
			    
			    @Override
			    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
			    	
					super.onResourceReady(bitmap, glideAnimation);
					    
					if (bitmap == null) {
						return;
					}
						
					int infoWidth = bitmap.getWidth();
					int infoHeight = bitmap.getHeight();
					
					// Bitmaps at least as wide as the screen keep what super.onResourceReady set. Narrower ones
					// are replaced by the resized copy.
					if (infoWidth < maxImageWidth) {
					
						// For example, with maxImageWidth 1080, a 640 px wide bitmap goes through
						// setScaledImage while a 1200 px one does not.
						setScaledImage(bitmap, iv);
					}					    
				}
			};
	    	
	    	Glide.with(this).load(photoUrl).asBitmap().placeholder(R.drawable.placeholder).into(target);
			
		} catch (Exception e) { }
	}

	
	protected void loadProfilePicture(String photoUrl, CircleImageView iv) {
		try {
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
	    	
	    	// Same Glide pattern as loadImage, but with the female placeholder and no resizing or
	    	// failure handling.
	    	Glide.with(this).load(photoUrl).asBitmap().placeholder(R.drawable.female).into(target);
				
		} catch (Exception e) { }
	}
	
	/**
	 * Rows are appended in call order, so images appear in the order their ids were listed.
	 */
	protected void loadImageRow(String photoUrl, String id) {
		try {
			ImageView iv = addImageRow();
			
			loadImage(photoUrl, iv, id);
			
		} catch (Exception e) { }
	}
	
	/**
	 * Exactly one of the two buttons ends up visible: remove when isFriend is true, add otherwise.
	 */
	protected void updateFriendButtons(boolean isFriend) {
		try {
			
			ImageButton addFriendButton = (ImageButton)findViewById(ChatUtil.getResourceId("id", "sendfriendrequest"));
			
			if (isFriend) {
				ChatUtil.hideView(addFriendButton);
			} else {
				ChatUtil.showView(addFriendButton);
			}
			
			ImageButton removeFriendButton = (ImageButton)findViewById(ChatUtil.getResourceId("id", "removefriend"));
			
			if (isFriend) {
				ChatUtil.showView(removeFriendButton);
			} else {
				ChatUtil.hideView(removeFriendButton);
			}
				
		} catch (Exception e) { }
	}
	
	/**
	 * Starts the async request first, then binds views; the reply is posted to the UI thread this
	 * runs on, so showProfile only runs after bindViews finishes.
	 */
	protected void reloadData() {
		loadUserInfo(uid);
		bindViews();
	}
	
	/**
	 * images is a comma-separated list of ids, and only the first 30 get rows; for example, "3,7"
	 * adds rows for moreUrl + uid + "_3.jpg" and moreUrl + uid + "_7.jpg".
	 */
	protected void loadImages(String images) {
		try {
			
			String [] imageIds = images.split(",");
	
			int count = imageIds.length;
			
			if (count > 30) {
				count = 30;
			}
			
			for(int i = 0; i < count; i++) {
				String id = imageIds[i];
				String photoUrl = ChatApp.moreUrl + uid + "_" + id + ".jpg";
				loadImageRow(photoUrl, id);
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Called from reloadData, and again from showProfile if statusView is still null; each call
	 * with hasPhoto set starts a new profile picture load.
	 */
	protected void bindViews() {
		try {
			statusView = (TextView)findViewById(ChatUtil.getResourceId("id", "thestatus"));
			locationView = (TextView)findViewById(ChatUtil.getResourceId("id", "thelocation"));
			ageView = (TextView)findViewById(ChatUtil.getResourceId("id", "theage"));
			lastOnlineView = (TextView)findViewById(ChatUtil.getResourceId("id", "lastonline"));
			aboutView = (TextView)findViewById(ChatUtil.getResourceId("id", "theabout"));
			
			if (hasPhoto) {
				userPhoto = (CircleImageView) findViewById(ChatUtil.getResourceId("id", "userpicture"));
				String photoUrl = ChatApp.photoUrl + uid + ".jpg";
				loadProfilePicture(photoUrl, userPhoto);
			}
		} catch (Exception e) {}
	}
	
	// row fields: nick, status, loc, age, last online, imgs, about
	protected void showProfile(String result) {
		
		try {
		
			JSONArray users = new JSONArray(result);
			
			if (users.length() == 0) {
				return;
			}
			
			// Only the first row is read; each row is itself an array in the field order listed
			// above.
			JSONArray u = (JSONArray)users.get(0);
			
			// The server's nick replaces the intent's nick and is the one later handed to the
			// dialogs, the posts screen and the message screen.
			nick = u.getString(0);
			
			showNick();
			
			// A missing field makes getString throw, and the catch leaves the remaining views
			// unset even though the nick may already be shown.
			String status = u.getString(1);
			String loc = u.getString(2);
			String age = u.getString(3);
			String lastOnline = ChatUtil.getRelativeTime( u.getString(4) );
			String images = u.getString(5);
			String aboutMe = u.getString(6);
			
			if (statusView == null) {			
				bindViews();
			}
			
			// Each field is set only when it is non-empty, so an empty value leaves whatever the
			// layout already shows.
			if (statusView != null && status != null && status.length() > 0) {
				// Status, location and about text are parsed as HTML; age and last online are set
				// as plain text.
				statusView.setText(ChatUtil.fromHtml(status));
			}
			
			if (locationView != null && loc != null && loc.length() > 0) {
				locationView.setText(ChatUtil.fromHtml(loc));
			}
			
			if (ageView != null	 && age != null && age.length() > 0) {
				ageView.setText(age);
			}
			
			if (ageView != null	 && age != null && age.length() > 0) {
				ageView.setText(age);
			}
			
			if (lastOnlineView != null && lastOnline != null && lastOnline.length() > 0) {
				lastOnlineView.setText(lastOnline);
			}
			
			if (aboutView != null && aboutMe != null && aboutMe.length() > 0) {
				aboutView.setText(ChatUtil.fromHtml(aboutMe));
			}
									
			if (images != null && images.length() > 0) {
				loadImages(images);
			}
		
		
		} catch (Exception e) { }
	}
	
	/**
	 * Paired with unregisterUnfriendReceiver in finish and onDestroy.
	 */
	protected void registerUnfriendReceiver() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(unfriendReceiver, new IntentFilter("unfriended"));
	}
	
	protected void showNick() {
		try {
			TextView nickView = (TextView) findViewById(ChatUtil.getResourceId("id", "nick"));
				
			if (nick != null) {
				nickView.setText( ChatUtil.fromHtml(nick) );
			}
			
		} catch (Exception e) {	}
	}
	
	/**
	 * Any "unfriended" broadcast, whatever its extras, shows the add button and hides the remove
	 * button.
	 */
	private BroadcastReceiver unfriendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateFriendButtons(false);
		}
	};
	
	protected void unregisterUnfriendReceiver() {
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.unregisterReceiver(unfriendReceiver);
	}
	
	@Override
	public void finish() {
		super.finish();
		try {
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomOutFast(this);
			} else {
				ChatUtil.animateSlideReverse(this, ChatApp.slideLeft);		
			}
			
			// Unregistered in finish as well as onDestroy, so updates stop as soon as the screen
			// starts closing.
			unregisterUnfriendReceiver();
			
		} catch (Exception e) { }
	}
	
	/**
	 * Routes the system back button through tapBack, so it closes with finish's animation and
	 * removes the receiver.
	 */
	@Override
    public void onBackPressed() {
        tapBack(null);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try {
		
			// Read before any image can load, since loadImage compares bitmap widths against it.
			maxImageWidth = ChatUtil.getScreenWidth();
			
			ChatUtil.initResources();
			int viewId = ChatUtil.getResourceId("layout", "user");
			
			ChatUtil.enterFullscreen(this);
			
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomInFast(this);
			} else {
				ChatUtil.animateSlide(this, ChatApp.slideLeft);		
			}
			
			ChatUtil.applyTheme(ChatApp.theme, this);
	
			setContentView(viewId);
			
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imagesLayout = (LinearLayout) findViewById(ChatUtil.getResourceId("id", "userimages"));
			
			Bundle b = getIntent().getExtras();
			
			if (b != null) {
				uid = b.getString("uid");
				nick = b.getString("nick");
				String hp = b.getString("photo");
			
				try {
					// For example, "1" sets hasPhoto to true, while "0", null or "x" leaves it
					// false; parse failures are ignored.
					hasPhoto = Integer.parseInt(hp) > 0;
				} catch (Exception e) { }
					
				// The intent's nick shows right away and is replaced once showProfile receives the
				// server's nick.
				if (nick != null) {
					showNick();
				}
				
				// The profile is requested only when extras exist; without them uid stays null and
				// no request is made.
				reloadData();
			}
			
			// If ChatApp.isFriendsOpen() returns true, remove is shown and add is hidden;
			// otherwise button visibility is left to the layout.
			if (ChatApp.isFriendsOpen()) {
				updateFriendButtons(true);
			}
			
			// Registered last, so if any step above throws, the catch skips registration.
			registerUnfriendReceiver();
		
		} catch (Exception e) {	}
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();   
		unregisterUnfriendReceiver();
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
	
	public void tapBack(View v) {
		try {
			finish();
		} catch (Exception e ) {}
	} 
	
	public void tapAddFriend(View v) {
		try {
			
			if (!ChatUtil.hasSession()) return;
			
			// The dialog receives uid and nick as they stand at tap time; after showProfile, that
			// is the server's nick.
			new FriendRequestDialog(this, uid, nick);
		} catch (Exception e ) {}
	}
	
	public void tapRemoveFriend(View v) {
		try {
			if (!ChatUtil.hasSession()) return;
			
			new UnfriendDialog(this, uid, nick);
			
		} catch (Exception e ) {}
	}
	
	public void tapBlock(View v) {
		try {
			if (!ChatUtil.hasSession()) return;
			new DislikeDialog(this, uid, nick);
		} catch (Exception e ) {}
	}
	
	public void tapGetPosts(View v) {
		try {
			
			if (!ChatUtil.hasSession()) return;
						
			// The uid extra makes SearchActivity run in user mode and list this user's posts
			// rather than search.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("nick", nick);
			startActivity(intent);
			
		} catch (Exception e ) {
			
		}
	}
	
	public void tapSendMessage(View v) {
		try {
			
			if (!ChatUtil.hasSession()) return;
			
			// SendMessageActivity reads the same uid and nick extras as its recipient.
			Intent intent = new Intent(this, SendMessageActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("nick", nick);
			startActivity(intent);
	
		} catch (Exception e) { }
	}
	
	
}
