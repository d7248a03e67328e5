/*
 * Runs the friends screen: onCreate builds the layout and sends a first request, and its
 * "online,add" counts reply picks between a no-friends alert and a second request that fills a
 * strip of friend thumbnails. Both requests go through requestData, whose background callback
 * hands the body to handleResult, which moves the work onto the UI thread. Each thumbnail row is
 * tagged with the user id that tapFriendProfile later reads. A chat list controller is created on
 * the first onResume, paused in onPause and onDestroy, and restarted on later resumes. Most
 * methods catch every exception and ignore it, so a failed step leaves the screen partly set up
 * without any report.
 */
package com.lanretia.ladychat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Request;

import org.json.JSONArray;

public class FriendActivity extends Activity {
	/**
	 * Set only by createChatManager, so it stays null until the first onResume.
	 */
	protected ChatListController chatManager = null;
	/**
	 * Assigned in onCreate before loadFriendThumbs starts the request chain, because showThumbs
	 * inflates rows with it when the second reply arrives.
	 */
	protected LayoutInflater inflater = null;
	protected LinearLayout thumbsLayout = null;
	
	protected void setupChatEntry() {
		try {
			EditText chatEntry = (EditText) findViewById(ChatUtil.getResourceId("id", "friendchatentry"));
			// Returning true consumes every touch, so the field never takes focus or raises a
			// keyboard; lifting the finger plays a sound and opens PostActivity instead.
			chatEntry.setOnTouchListener(new View.OnTouchListener() {
				@Override
			    public boolean onTouch(View v, MotionEvent event) {
				    if (event.getAction() == MotionEvent.ACTION_UP) {
						ChatUtil.playSound();
						openPost();
				    }
				    return true;
			    }
		    });
		} catch (Exception e) { }
	}
	
	/**
	 * The type picks string resource names: 0 is the no-friends alert, 1 is help and 2 is the
	 * missing-email alert. The cancel button is hidden, so the dialog shows a single button.
	 */
	protected void showAlert(final int type) {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ChatUtil.makeDialogTransparent(dialog);
			dialog.setContentView(ChatUtil.getResourceId("layout", "alert"));

			TextView textView = (TextView)dialog.findViewById(ChatUtil.getResourceId("id", "alerttext"));
			String text = "";
			String okText = "";
			switch (type) {
				case 0:
					text = "no_friends";
					okText = "friends_add";
					break;
				case 1:
					text = "help_friends";
					okText = "done";
					break;
				case 2:
					text = "no_email";
					okText = "done";
					break;
				default:
					break;
			}
			int id = ChatUtil.getResourceId("string", text);
			textView.setText(getResources().getString(id));

			Button cancel = (Button)dialog.findViewById(ChatUtil.getResourceId("id", "alertcancel"));
			ChatUtil.hideView(cancel);

			Button ok = (Button)dialog.findViewById(ChatUtil.getResourceId("id", "alertagain"));
			id = ChatUtil.getResourceId("string", okText);
			ok.setText(getResources().getString(id));
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						dialog.dismiss();
						// Only type 0 does more than dismiss: its button opens the share flow.
						switch (type) {
							case 0:
								shareGroup();
								break;
							default:
								break;
						}
					} catch (Exception e) { }
				}
			});
			dialog.show();
		} catch (Exception e) { }
	}

	protected void handleResult(final int type, final String result) {
		try {
			// Network callbacks run off the UI thread, so the view work is posted here. Type 0 is
			// the reply to loadFriendThumbs and type 1 the reply to showOnline.
			runOnUiThread(new Runnable() {
				public void run() {
					switch (type) {
						case 0:
							// result is "onlineCount,addCount"
							int online = 0;
							int add = 0;
							// For "3,2", online is 3 and add is 2, so the badge shows 2 and
							// showOnline runs. For "0,0", or a reply whose first number fails to
							// parse, online stays 0 and the no-friends alert appears.
							try {
								String[] nums = result.split(",");
								online = Integer.parseInt(nums[0]);
								add = Integer.parseInt(nums[1]);
							} catch (Exception e) { }
							if (add > 0) setAddFriendCount(add);
							if (online <= 0) refreshFriends();
							else showOnline();
							break;
						case 1:
							showThumbs(result);
							break;
						default:
							break;
					}
				}
			});
		} catch (Exception e) { }
	}
	
	protected void setFemalePlaceholder(ImageView photo) {
		try {
			photo.setImageResource(ChatUtil.getResourceId("drawable", "female"));
		} catch (Exception e) { }
	}

	/**
	 * Expects a JSON array of [id, photoFlag] pairs. Rows are appended to whatever the layout
	 * already holds. A parse error partway through keeps the rows already added and skips the
	 * empty-list fallback.
	 */
	protected void showThumbs(String result) {
		try {
			int thumbLayoutId = ChatUtil.getResourceId("id", "thumblayout");
			int thumbPhotoId = ChatUtil.getResourceId("id", "thumbphoto");
			thumbsLayout = (LinearLayout)this.findViewById(ChatUtil.getResourceId("id", "friendthumbs"));
			int resId = ChatUtil.getResourceId("layout", "thumbrow");
			JSONArray array = new JSONArray(result);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONArray user = array.getJSONArray(i);
				String id = user.getString(0);
				String photo = user.getString(1);
				
				LinearLayout row = (LinearLayout)inflater.inflate(resId, null);

				View layout = row.findViewById(thumbLayoutId);
				ImageView photoView = (ImageView)row.findViewById(thumbPhotoId);
				layout.setTag(id);
				thumbsLayout.addView(row);
				// Only the flag "1" fetches a server thumbnail; any other value gets the local
				// placeholder.
				if (("1").equals(photo)) loadThumb(id, photoView);
				else setFemalePlaceholder(photoView);
			}
			// An empty array falls back to the generic friends text that showOnline had hidden.
			if (length <= 0) updateOnlineText();
		} catch (Exception e) { }
	}

	/**
	 * Sent on the shared client. Only successful responses reach handleResult; other responses are
	 * closed without any effect, and failures are only logged.
	 */
	protected void requestData(String url, final int type) {
		try {
			Request request = new Request.Builder().url(url).build();
			ChatApp.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onResponse(okhttp3.Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						String result = response.body().string();
						handleResult(type, result);
					}
					ChatUtil.closeResponse(response);
				}
				@Override
				public void onFailure(okhttp3.Call call, IOException e) {
					e.printStackTrace();
				}
			});
		} catch (Exception e) { }
	}
	
	protected void loadImage(String url, final ImageView imageView) {
		try {
			// The app-wide image suffix is appended as a query string, e.g. "…/42.jpg?" followed
			// by that suffix.
			url = url + "?" + ChatApp.imageSuffix;
			BitmapImageViewTarget target = new BitmapImageViewTarget(imageView) {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
					super.onResourceReady(bitmap, glideAnimation);
					if (bitmap != null) {
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
					}
				}
			};
			int placeholderId = ChatUtil.getResourceId("drawable", "female");
			// The female placeholder stays visible until Glide delivers the bitmap into the
			// target.
			Glide.with(this).load(url).asBitmap().placeholder(placeholderId).into(target);
		} catch (Exception e) { }
	}

	protected void createChatManager(boolean quiet) {
		try {
			ListView chatView = (ListView)this.findViewById(ChatUtil.getResourceId("id", "friendchatarea"));
			// The old controller is paused before it is replaced, so two controllers never run at
			// the same time.
			if (chatManager != null) chatManager.pause();
			chatManager = new ChatListController(this, chatView, quiet);
		} catch (Exception e) { }
	}

	protected void checkEmail() {
		try {
			String emailToken = ChatApp.getSessionToken();
			// The missing-email alert appears only when there is no session token.
			if (emailToken != null) return;
			showAlert(2);
		} catch (Exception e) { }
	}

	protected void setAddFriendCount(int num) {
		try {
			Button nButton = (Button)this.findViewById(ChatUtil.getResourceId("id", "ibutton_addfriend_num"));
			nButton.setText(String.valueOf(num));
			ChatUtil.showView(nButton);
		} catch (Exception e) { }
	}

	protected void loadThumb(String userId, ImageView imageView) {
		try {
			// The URL is thumbUrl followed by the user id and ".jpg", so id "42" becomes thumbUrl
			// + "42.jpg".
			String url = ChatApp.thumbUrl + userId + ".jpg";
			loadImage(url, imageView);
		} catch (Exception e) { }
	}

	protected void loadFriendThumbs() {
		try {
			String url = ChatApp.apiUrl + "26" + ChatUtil.getLangQuery();
			// Type 0 routes the counts reply to the first branch of handleResult.
			requestData(url, 0);
		} catch (Exception e) { }
	}
	
	protected void setRowTitles() {
		try {
			TextView textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow3title"));
			String text = ChatUtil.getStringResource("friends");
			// Each title is replaced only when its lookup returns non-null; otherwise the layout's
			// own text stays.
			if (text != null) textView.setText(text);

			textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow4title"));
			text = ChatUtil.getStringResource("invites");
			if (text != null) textView.setText(text);
			
			textView = (TextView)this.findViewById(ChatUtil.getResourceId("id", "trow5title"));
			text = ChatUtil.getStringResource("friends_help");
			if (text != null) textView.setText(text);
		} catch (Exception e) { }		
	}

	protected void refreshFriends() {
		try {
			updateOnlineText();
			showAlert(0);
		} catch (Exception e) { }
	}

	protected void updateOnlineText() {
		try {
			TextView onlineText = (TextView)this.findViewById(ChatUtil.getResourceId("id", "friendsonline"));
			String ttext = ChatUtil.getStringResource("friends");
			String ctext = ChatUtil.getStringResource("friends_chat");
			// Both strings are joined with a space. The view is shown even when one lookup fails
			// and the text is left unchanged.
			if ((ttext != null) && (ctext != null)) {
				String text = ttext + " " + ctext;
				onlineText.setText(text);
			}
			ChatUtil.showView(onlineText);
		} catch (Exception e) { }
	}

	/**
	 * The exit animation is applied after super.finish() so it overrides the default transition,
	 * and the friends screen is marked closed.
	 */
	public void finish() {
		super.finish();
		try {
			ChatApp.setFriendsOpen(false);
			if (ChatApp.zoomAnimations) ChatUtil.animateZoomOutFast(this);
			else ChatUtil.animateSlideReverse(this, ChatApp.slideLeft);
		} catch (Exception e) { }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void shareGroup() {
		try {
			int resId = ChatUtil.getResourceId("string", "joingroup");
			String share = getResources().getString(resId);
			if (share == null) share = "";
			// The message is the joingroup text, a space, the URL-encoded nickname, then a fixed
			// link.
			share = share + " " + Uri.encode(ChatApp.getNickname()) + " : https://groupshare.example/a";
			ChatUtil.shareText(share);
		} catch (Exception e) { }
	}

	protected void showOnline() {
		try {
			int color = ChatUtil.getResourceId("color", "color_dark_red");
			LinearLayout online = (LinearLayout)this.findViewById(ChatUtil.getResourceId("id", "friendonline"));
			TextView onlineText = (TextView)this.findViewById(ChatUtil.getResourceId("id", "friendsonline"));
			// The generic text is hidden before the thumbnails load. Because the request is
			// asynchronous, checkEmail's alert can appear before the thumbnails do.
			ChatUtil.hideView(onlineText);
			String url = ChatApp.apiUrl + "27" + ChatUtil.getLangQuery();
			requestData(url, 1);
			checkEmail();
		} catch (Exception e) { }
	}
	
	public void openPost() {
		try {
            Intent intent = new Intent(this, PostActivity.class);
            startActivity(intent);
        } catch (Exception e) { }
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Resources are initialised before any getResourceId lookup. The transition is set
			// before the content view, and the friends-open flag set here is cleared again in
			// finish.
			ChatUtil.initResources();
			int layoutId = ChatUtil.getResourceId("layout", "friends");
			ChatUtil.enterFullscreen(this);
			if (ChatApp.zoomAnimations) ChatUtil.animateZoomInFast(this);
			else ChatUtil.animateSlide(this, ChatApp.slideLeft);
			ChatUtil.applyTheme(ChatApp.theme, this);
			this.setContentView(layoutId);
			inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadFriendThumbs();
			setupChatEntry();
			setRowTitles();
			ChatApp.setFriendsOpen(true);
		} catch (Exception e) { }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
    }
	
	@Override
	public void onDestroy() {
		try {
			// If onResume never ran, chatManager is null and the resulting exception is caught
			// here.
			chatManager.pause();
		} catch (Exception e) { }
        super.onDestroy();
    }

	public boolean onOptionsItemSelected(MenuItem item) {	
		return true; 
    }
    
	public void onPause() {
		try {
			chatManager.pause();
		} catch (Exception e) { }
		super.onPause();
	}
	
    public void onResume() {
		try {
			// The first resume creates the controller in non-quiet mode; later resumes restart the
			// one paused in onPause.
			if (chatManager == null) createChatManager(false);
			else chatManager.restart();
		} catch (Exception e) { }
		super.onResume();
	}

	public void tapBack(View view) {
    	try {
			finish();
		} catch (Exception e) { }
	}
	
	public void tapFriendAdd(View view) {
		try {
			Intent intent = new Intent(this, InviteActivity.class);
			startActivity(intent);
		} catch (Exception e) { }
	}

	public void tapFriendHelp(View view) {
		try {
			showAlert(1);
		} catch (Exception e) { }
	}

	public void tapFriendList(View view) {
		try {
			Intent intent = new Intent(this, OnlineActivity.class);
			// The "friends" query tells OnlineActivity which list to show.
			intent.putExtra("query", "friends");
			startActivity(intent);
		} catch (Exception e) { }
	}

	public void tapFriendProfile(View view) {
		try {
			// The tag holds the user id that showThumbs put on each row's layout.
			String id = view.getTag().toString();
			Intent intent = new Intent(this, UserActivity.class);
			intent.putExtra("uid", id);
			intent.putExtra("photo", "2");
	        startActivity(intent);
		} catch (Exception e) { }
	}
}
