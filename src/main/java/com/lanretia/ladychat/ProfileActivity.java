/*
 * Lets the user edit a chat profile: nickname, status, location, age, about text, an avatar and up
 * to 20 extra photos. onCreate fills the fields from stored preferences and remembers their
 * starting values. Picked images come back through onActivityResult, with request code 1 for the
 * avatar and 2 for the photo strip. Leaving goes through tapBack and saveOrExit: when nothing
 * changed the screen closes at once, otherwise the preferences are stored, one profile request is
 * sent and each new photo is uploaded. The screen closes only after both profileSaved and
 * photosSaved are set, whichever callback comes last, and a connection failure shows a dialog
 * whose retry runs saveOrExit again.
 */
package com.lanretia.ladychat;

import de.hdodenhof.circleimageview.CircleImageView;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ProfileActivity extends Activity {

	/**
	 * Set by bindPhotoClick, so it stays null until loadAvatar has run.
	 */
	protected CircleImageView avatarView = null;
	protected LayoutInflater inflater = null;
	/**
	 * Photos shown in the strip, in display order; this order gives the order of ids sent to the
	 * server and stored in the photos preference.
	 */
	protected ArrayList<PhotoItem> photos = null;
	protected LinearLayout photoStrip = null;
	/**
	 * buildNewPhotosParam sets pendingUploads to the number of new photos, and completedUploads
	 * grows by one for each successful upload; when the two are equal, savePhotoList runs.
	 */
	protected int pendingUploads = 0;
	protected int completedUploads = 0;

	/**
	 * Field values as loaded by initViews, with a missing preference stored as an empty string;
	 * saveOrExit compares the fields against these to decide whether anything needs saving.
	 */
	protected String originalNick = null;
	protected String originalStatus = null;
	protected String originalLocation = null;
	protected String originalAge = null;
	protected String originalAbout = null;

	protected EditText nickInput = null;
	protected EditText statusInput = null;
	protected EditText locationInput = null;
	protected EditText ageInput = null;
	protected EditText aboutInput = null;

	/**
	 * photosChanged is set when a photo is added or deleted; exiting blocks a second save while
	 * one is running; profileSaved and photosSaved must both be true before finishIfDone closes
	 * the screen.
	 */
	protected boolean photosChanged = false;
	protected boolean exiting = false;
	protected boolean profileSaved = false;
	protected boolean photosSaved = false;	

	/**
	 * Builds an open-document picker for images whose read access can be made persistent; the
	 * passed intent is returned only if building the new one throws.
	 */
	protected Intent createOpenDocumentIntent(Intent myIntent) {
		Intent intent = myIntent;
		try {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

			intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("image/*");

			return intent;
		} catch (Exception e) {}
		return intent;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into the app-private images directory, replacing any
	 * file of the same name. Returns the file's absolute path when returnFilePath is true,
	 * otherwise the directory's path, and null on any exception.
	 */
	protected String saveBitmap(Bitmap bitmap, 
		String fileName,
		boolean returnFilePath) {
		try {			
			ContextWrapper cw = new ContextWrapper(getApplicationContext());

			File directory = cw.getDir("images", Context.MODE_PRIVATE);
			File mypath = new File(directory, fileName);

			FileOutputStream fos = new FileOutputStream(mypath);
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			String result = returnFilePath ? mypath.getAbsolutePath() : directory.getAbsolutePath();
			return result;
		} catch (Exception e) {}
		return null;
	}

	/**
	 * Can be called from HTTP callback threads, because the type 0 dialog is built on the UI
	 * thread.
	 */
	protected void showConnectionError() {
		try {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					showDialog(0, (String) null);
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * Type 0 is a connection error: cancel closes the screen and retry runs saveOrExit again.
	 * Values 1 and 2 hide cancel and relabel the other button "done"; with 1, done closes the
	 * screen, and with 2 it only dismisses the dialog.
	 */
	protected void showDialog(final int type, final String alertText) {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			int colorId = ChatUtil.getResourceId("color", "color_dark_translucent");
	    	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getColor(colorId)));
			dialog.setContentView(ChatUtil.getResourceId("layout", "alert"));

			TextView text = (TextView) dialog.findViewById(ChatUtil.getResourceId("id", "alerttext"));
			String displayText = alertText;
			if (displayText == null) {
				displayText = this.getResources().getString(ChatUtil.getResourceId("string", "no_connection"));
			}
			text.setText(displayText);

			Button dialogButton = (Button) dialog.findViewById(ChatUtil.getResourceId("id", "alertcancel"));
			if (type == 1 || type == 2) {
				ChatUtil.hideView(dialogButton);
			}
			dialogButton.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					try {
						dialog.dismiss();
						finish();
					} catch (Exception e) {}
				}
			});
			dialogButton = (Button) dialog.findViewById(ChatUtil.getResourceId("id", "alertagain"));
			if (type == 1 || type == 2) {
				dialogButton.setText(this.getResources().getString(ChatUtil.getResourceId("string", "done")));
			}
			dialogButton.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					try {
						dialog.dismiss();
						if (type == 0) {
							saveOrExit();
						} else if (type == 1) {
							finish();
						}
					} catch (Exception e) {}
				}
			});
			dialog.show();
			// Clearing exiting lets the next back press start a new save instead of only showing
			// the uploading notice.
			exiting = false;
		} catch (Exception e) {}
	}

	/**
	 * Shows the picked image, stores its URI and a local copy, then uploads the copy. The copy
	 * lets loadAvatar still show the avatar when the URI can no longer be read.
	 */
	protected void setProfilePhoto(final Uri uri) {
		try {
			final Bitmap bitmap = ChatUtil.loadScaledBitmap(uri, false);
			final String url = ChatApp.apiUrl + "1" + ChatUtil.getLangQuery();

			avatarView.setImageBitmap(bitmap);
			ChatUtil.savePref("photo", uri.toString());
			// Here saveBitmap returns the directory, so the file path is rebuilt below; the
			// directory path goes to the photocopy preference, which loadPhotoFromDir reads.
			String saveDirectory = saveBitmap(bitmap, "profile.jpg", false);
			ChatUtil.savePref("photocopy", saveDirectory);

			File file = new File(saveDirectory + File.separator + "profile.jpg");
			ChatUtil.uploadPhoto(url, file, "profile.jpg");
		} catch (Exception e) {}
	}

	/**
	 * Sends the profile fields as a GET request. Success sets profileSaved, but the screen closes
	 * only when photosSaved is also set.
	 */
	protected void sendProfileRequest(String url) {
		try {
			final Request request = new Request.Builder().url(url).build();
			final Activity activity = this;
			ChatApp.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
				// Runs on the HTTP client's callback thread, so finishIfDone may end the activity
				// from there. A failed status shows the connection dialog, as a failure does.
				@Override public void onResponse(okhttp3.Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						response.body().string();
						profileSaved = true;
						finishIfDone();
					} else {
						showConnectionError();
					}
					ChatUtil.closeResponse(response);
				}

				@Override public void onFailure(okhttp3.Call call, IOException e) {
					// The dialog must be built on the UI thread, so it is posted there.
					activity.runOnUiThread(new Runnable() {
						@Override public void run() {
							showDialog(0, (String) null);
						}
					});
					e.printStackTrace();					
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * Every upload reuses the same "photo.jpg" file, so its bytes go into the request body at once,
	 * before a later save overwrites it.
	 */
	protected void uploadPhoto(String url, Bitmap bitmap) {
		try {
			String photoPath = saveBitmap(bitmap, "photo.jpg", true);
			File photoFile = new File(photoPath);
			byte[] photoBytes;
			try (okio.BufferedSource source = okio.Okio.buffer(okio.Okio.source(photoFile))) {
				photoBytes = source.readByteArray();
			}

			okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder()
							.setType(okhttp3.MultipartBody.FORM)
							.addFormDataPart("photo", "photo.jpg", RequestBody.create(
								     ChatUtil.jpegType, photoBytes))
						    .build();

			Request request = new Request.Builder().url(url).post(body).build();

			ChatApp.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
				@Override public void onResponse(okhttp3.Call call, Response response) throws IOException {
					if (response.isSuccessful()) {
						response.body().string();
						// Callback threads change this counter one at a time; the photo list is
						// stored only when the count exactly matches pendingUploads.
						synchronized (ProfileActivity.this) {
							completedUploads++;
							if (pendingUploads == completedUploads) {
								savePhotoList();
							}
						}
					} else {
						// A failed upload leaves completedUploads below pendingUploads, so
						// savePhotoList is not reached through the uploads and the screen stays
						// open.
						showConnectionError();
					}
					ChatUtil.closeResponse(response);
				}

				@Override public void onFailure(okhttp3.Call call, IOException e) {
					showConnectionError();
					e.printStackTrace();
				}
			});
		} catch (Exception e) {}
	}

	/**
	 * Checks the nickname, stores every field as a preference, then, when a session exists, sends
	 * the profile and either stores the photo list or uploads the new photos.
	 */
	protected void saveProfile(String nick, 
			String status,
			String location,
			String age, 
			String about) {
		try {
			// A nickname shorter than 5 characters gets a type 2 dialog that only dismisses, so
			// the user stays on the screen to edit it; that dialog also clears exiting, so back
			// works again.
			if (nick.length() < 5) {
				ChatApp.getNickname();
				String nickStr = this.getResources().getString(ChatUtil.getResourceId("string", "nick"));
				String errorStr = this.getResources().getString(ChatUtil.getResourceId("string", "min_nick"));
				showDialog(2, nickStr + " " + errorStr);
			} else {
				// The preferences are written before the session check, so they are kept locally
				// even when isLoggedIn fails and nothing is sent.
				ChatUtil.savePref("nick", nick);						
				String niceStatus = (status == null) ? "" : status;
				String niceLocation = (location == null) ? "" : location;
				String niceAge = (age == null) ? "" : age;
				String niceAbout = (about == null) ? "" : about;

				ChatUtil.savePref("status", niceStatus);
				ChatUtil.savePref("location", niceLocation);
				ChatUtil.savePref("age", niceAge);
				ChatUtil.savePref("about", niceAbout);

				String encodedNick = Uri.encode(nick);
				String encodedStatus = Uri.encode(niceStatus);
				String encodedLocation = Uri.encode(niceLocation);
				String encodedAge = Uri.encode(niceAge);
				String encodedAbout = Uri.encode(niceAbout);

				String savedPhotos = getSavedPhotoIds();
				// buildNewPhotosParam also sets pendingUploads, which the branch below reads, so
				// it must run first. Example: photos a, b and c, where b and c are new, give
				// "&photos=a,b,c" and pendingUploads 2, so two uploads start and the second
				// success stores the list. When the photos are unchanged, the ids come from the
				// stored preference.
				String photoQuery = "&photos=" + (photosChanged ? buildNewPhotosParam() : savedPhotos);
				// Without a session, this shows the type 1 login dialog, whose done button closes
				// the screen, and nothing is sent.
				boolean isLoggedIn = isLoggedIn();

				if (isLoggedIn) {
					String url = ChatApp.apiUrl + "7" + ChatUtil.getBaseQuery() + 
					"&nic=" + encodedNick +
					"&sta=" + encodedStatus +
					"&loc=" + encodedLocation +
					"&age=" + encodedAge +
					"&about=" + encodedAbout +
					photoQuery;

					// The profile request and the photo uploads run at the same time; whichever
					// finishes last calls finishIfDone with both flags set.
					showUploading();
					sendProfileRequest(url);
					if (pendingUploads > 0) {
						uploadNewPhotos();
					} else {
						// With no uploads, the list is stored at once and photosSaved is set
						// without waiting.
						savePhotoList();
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Adds a thumbnail row to the strip and a full-size PhotoItem to photos. A null fileName marks
	 * a freshly picked image, which gets a random id and counts as new; restorePhotos passes the
	 * stored id instead. Returns false with no change when permission is missing (a request is
	 * then started), when the URI is null or when the thumbnail cannot be loaded.
	 */
	protected boolean addPhoto(final Uri uri, final String fileName) {
		try {
			if (!hasStoragePermission()) {
				return false;
			}
			if (uri == null) {
				return false;
			}
			final Bitmap thumb = ChatUtil.loadScaledBitmap(uri, true);
			if (thumb == null) {
				return false;
			}
			if (fileName == null) {
				photosChanged = true;
			}

			final LinearLayout row = (LinearLayout) this.inflater.inflate(ChatUtil.getResourceId("layout", "imagerow"), null);
			ImageView imageview = (ImageView) row.findViewById(ChatUtil.getResourceId("id", "imagerowphoto"));
			imageview.setImageBitmap(thumb);
			// Reuses the variable for the row's delete button, whose listener is set below.
			imageview = (ImageView) row.findViewById(ChatUtil.getResourceId("id", "imagerowdelete"));

			photoStrip.addView(row);
			
			final Bitmap bitmap = ChatUtil.loadScaledBitmap(uri, false);
			final PhotoItem photo = new PhotoItem(bitmap, uri, fileName);
			this.photos.add(photo);

			// Deleting removes both the row and this exact item, and marks the photos as changed
			// so that the new id list is sent on exit.
			imageview.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					try {
						photoStrip.removeView(row);
						photos.remove(photo);
						photosChanged = true;
					} catch (Exception e) {}
				}
			});
		
			return true;
		} catch (Exception e) {return false;}
	}

	/**
	 * Stores each photo as its id, three underscores and its URI, joined by commas; for example,
	 * ids a and b give "a___u1,b___u2", and an empty list stores an empty string. It then marks
	 * the photos as saved and closes the screen if the profile request has also succeeded.
	 */
	protected void savePhotoList() {
		try {
			String ids = "";
			int size = photos.size();
			for (int i = 0; i < size; i++) {
				PhotoItem photo = photos.get(i);
				ids += photo.photoId + "___" + photo.uriString + ",";
			}
			ChatUtil.savePref("photos", (size > 0) ? ChatUtil.removeLastChar(ids) : ids );
			photosSaved = true;
			finishIfDone();			
		}
		catch (Exception e) {}
	}

	/**
	 * Runs restorePhotos on the main thread 100 ms later, after initViews has returned.
	 */
	protected void loadPhotosDelayed(final String photoData) {
		Runnable runnable = new Runnable() {
			@Override public void run() {
				try {
					restorePhotos(photoData);
				} catch (Exception e) {}
			}
		};
		new Handler(Looper.getMainLooper()).postDelayed(runnable, 100);
	}

	protected void restorePhotos(String photoData) {
		try {
			// Entries look like "id___uri", separated by commas
			String[] values = photoData.split(",");
			int count = values.length;
			// At most the first 30 entries are restored.
			if (count > 30) {
				count = 30;
			}			
			for (int i = 0; i < count; i++) {
				String[] data = values[i].split("___");
				// An entry without the separator throws at data[1] and is skipped on its own,
				// without stopping the loop.
				try {					
					addPhoto(Uri.parse(data[1]), data[0]);
				} catch (Exception e2) {}
			}
		} catch (Exception e) {}
	}

	/**
	 * Returns true only when read access is granted. Otherwise it starts a permission request with
	 * code 100 and returns false, so the caller's action is dropped and must be repeated after the
	 * user answers.
	 */
	protected boolean hasStoragePermission() {
		try {
			ChatUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
			if (ChatUtil.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this)) {
				return true;
			}
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
		} catch (Exception e) {}
		return false;
	}

	/**
	 * Decodes profile.jpg from the directory saved by setProfilePhoto; returns null when the file
	 * cannot be opened or decoded.
	 */
	protected Bitmap loadPhotoFromDir(String dirName) {
		try {
			String fileName = "profile.jpg";
			File f = new File(dirName, fileName);
			try (FileInputStream in = new FileInputStream(f)) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				return bitmap;
			}
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Joins the ids of all photos in list order, new and old alike, and sets pendingUploads to the
	 * number of new ones, which saveProfile then uses to decide whether to upload.
	 */
	protected String buildNewPhotosParam() {
		String photoQuery = "";
		try {
			int size = photos.size();
			int newcount = 0;
			for (int i = 0; i < size; i++) {
				PhotoItem photo = photos.get(i);
				if (photo.isNew) { newcount++; }
				photoQuery += photo.photoId + ",";
			}
			photoQuery = ChatUtil.removeLastChar(photoQuery);
			pendingUploads = newcount;
		} catch (Exception e) {}
		return photoQuery;
	}

	/**
	 * Reads the stored photos preference and keeps only the id before each separator, so
	 * "a___u1,b___u2" gives "a,b"; returns an empty string when the preference is missing or
	 * parsing throws.
	 */
	protected String getSavedPhotoIds() {
		String photoQuery = "";
		try {
			String photoData = ChatUtil.getPref("photos");
			
			String values[] = photoData.split(",");
			int count = values.length;
			for (int i = 0; i < count; i++) {
				String data[] = values[i].split("___");
				photoQuery += data[0] + ",";
			}
			photoQuery = ChatUtil.removeLastChar(photoQuery);
		} catch (Exception e) {
			return "";
		}
		return photoQuery;
	}

	/**
	 * Called from the profile callback and from savePhotoList, possibly on different threads; the
	 * screen closes only once both flags are true.
	 */
	protected void finishIfDone() {
		try {
			if (profileSaved && photosSaved) {
				finish();
			}
		} catch (Exception e) {}
	}

	/**
	 * Plays the closing transition that matches the opening one chosen in onCreate.
	 */
	public void finish() {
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
	 * When there is no session, this also shows the type 1 login dialog, whose done button closes
	 * the screen.
	 */
	protected boolean isLoggedIn() {
		try {
			String sessionId = ChatUtil.getSessionId();
			if (sessionId == null || sessionId.length() == 0) {
				showDialog(1, this.getResources().getString(ChatUtil.getResourceId("string", "loginerror")));
				return false;
			}
			return true;
		} catch (Exception e) {}
		return false;
	}

	/**
	 * Compares the current fields with the loaded values and closes at once when nothing changed;
	 * otherwise it starts saveProfile. Nick, status and location are trimmed before the
	 * comparison, but age and about are compared as typed, so a trailing space in those counts as
	 * a change.
	 */
	protected void saveOrExit() {
		try {
			String nick = nickInput.getText().toString().trim();
			String status = statusInput.getText().toString().trim();
			String location = locationInput.getText().toString().trim();
			String age = ageInput.getText().toString();
			String about = aboutInput.getText().toString();

			boolean propertiesChanged = !nick.equals(originalNick) || 
										!status.equals(originalStatus) || 
										!location.equals(originalLocation) ||
										!age.equals(originalAge) ||
										!about.equals(originalAbout);
			boolean profileChanged = propertiesChanged || photosChanged;

			if (!profileChanged) {
				finish();
			} else {
				saveProfile(nick, status, location, age, about);
			}
		}
		catch (Exception e) {}
	}

	//Loads page title from resources.
	protected void loadTitle() {
		try {
			TextView view = (TextView) findViewById(ChatUtil.getResourceId("id", "profiletitle"));
			String text = ChatUtil.getStringResource("profile");
			if (text != null) {
				view.setText(text);
			}			
		} catch (Exception e) {}
	}

	/**
	 * Sets avatarView as well as its listener, so it must run before anything uses avatarView;
	 * loadAvatar calls it first.
	 */
	protected void bindPhotoClick() {
		try {
			final int id = ChatUtil.getResourceId("id", "profilepicture");			
			OnClickListener listener = new OnClickListener() {
				@Override public void onClick(View v) {
					try {
						tapPhoto(null);
					} catch (Exception e) {}
				}
			};
			avatarView = (CircleImageView) findViewById(id);
			avatarView.setOnClickListener(listener);
		} catch (Exception e) {}
	}

	protected void showPhotoError() {
		try {
			String alertText = this.getResources().getString(ChatUtil.getResourceId("string", "error"));
			String photoText = this.getResources().getString(ChatUtil.getResourceId("string", "photos"));
			ChatUtil.showAlert(alertText + " " + photoText, this);
		} catch (Exception e) {}
	}

	protected void showPhotoLimitError() {
		try {
			String alertText = this.getResources().getString(ChatUtil.getResourceId("string", "limit"));
			String photoText = this.getResources().getString(ChatUtil.getResourceId("string", "photos"));
			// The 20 matches the limit checked in tapAddPhoto.
			ChatUtil.showAlert(alertText + " 20 " + photoText, this);
		} catch (Exception e) {}
	}

	/**
	 * Binds the fields, fills them from preferences and records the original values that
	 * saveOrExit compares against. A missing preference becomes an empty string, which equals an
	 * empty field, so it does not count as a change. Stored photos are restored after a delay.
	 */
	protected void initViews() {
		try {
			nickInput = (EditText) findViewById(ChatUtil.getResourceId("id", "nick"));
			statusInput = (EditText) findViewById(ChatUtil.getResourceId("id", "status"));
			locationInput = (EditText) findViewById(ChatUtil.getResourceId("id", "location"));
			ageInput = (EditText) findViewById(ChatUtil.getResourceId("id", "age"));
			aboutInput = (EditText) findViewById(ChatUtil.getResourceId("id", "aboutentry"));

			int flags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			nickInput.setInputType(flags);
			statusInput.setInputType(flags);
			locationInput.setInputType(flags);

			String data = ChatUtil.getPref("nick");
			if (data != null) {
				nickInput.setText(data);
			} else {
				data = "";
			}
			String nick = data;

			data = ChatUtil.getPref("status");
			if (data != null && data.length() > 0) {
				statusInput.setText(data);
			} else {
				data = "";
			}
			String status = data;

			data = ChatUtil.getPref("location");
			if (data != null && data.length() > 0) {
				locationInput.setText(data);
			} else {
				data = "";
			}
			String location = data;

			data = ChatUtil.getPref("age");
			if (data != null && data.length() > 0) {
				ageInput.setText(data);
			} else {
				data = "";
			}
			String age = data;

			data = ChatUtil.getPref("about");
			if (data != null && data.length() > 0) {
				aboutInput.setText(data);
			} else {
				data = "";
			}
			String about = data;

			data = ChatUtil.getPref("photos");
			boolean hasPhotos = data != null && data.length() != 0;
			String photoData = hasPhotos ? data : ""; 

			originalNick = nick;
			originalStatus = status;
			originalLocation = location;
			originalAge = age;
			originalAbout = about;

			loadAvatar();
			if (hasPhotos) {
				loadPhotosDelayed(photoData);
			}
		} catch (Exception e) {}
	}

	/**
	 * Starts one upload for each new photo, each to a URL that carries that photo's id; photos
	 * that are not new are skipped.
	 */
	protected void uploadNewPhotos() {
		try {
			int size = photos.size();
			for (int i = 0; i < size; i++) {
				PhotoItem photo = photos.get(i);
				if (!photo.isNew) { 
					continue; 
				}
				Bitmap bitmap = photo.bitmap;
				String photoId = photo.photoId;
				String url = ChatApp.apiUrl + "17&photos=" + photoId + ChatUtil.getLangQuery();
				uploadPhoto(url, bitmap);
			}
		} catch (Exception e) {}
	}

	/**
	 * Shows the avatar from the stored URI and falls back to the local copy when the URI no longer
	 * yields a bitmap; if both fail, the default image stays.
	 */
	protected void loadAvatar() {
		try {
			bindPhotoClick();
			Bitmap bitmap = null;
			String photoPath = ChatUtil.getPref("photo");
			if (photoPath != null) {
				bitmap = ChatUtil.loadScaledBitmap(Uri.parse(photoPath), true);
				if (bitmap == null) {
					bitmap = loadPhotoFromDir(ChatUtil.getPref("photocopy"));
				} 
			}
			if (bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			}			
		} catch (Exception e) {}
	}

	//region /** LifeCycle events */
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				// On API 19 and later, keeps read access to the picked document across restarts,
				// so the stored URIs can still be loaded later.
				if (Build.VERSION.SDK_INT >= 19 && returnIntent.getData() != null) {
					final int takeFlags = returnIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
					getContentResolver().takePersistableUriPermission(returnIntent.getData(), takeFlags);
				}
				// This is checked for every result, so without a session the login dialog appears
				// even when a strip photo is being added.
				boolean isLoggedIn = isLoggedIn();
				Uri returnUri = returnIntent.getData();
				// Request code 1 is the avatar from tapPhoto and 2 is a strip photo from
				// tapAddPhoto; a null URI falls through to showPhotoError, and other codes are
				// ignored.
				if (requestCode == 1) {
					if (returnUri != null) {
						if (isLoggedIn) {
							setProfilePhoto(returnUri);
						}
						return;
					}
				} else if (requestCode == 2) {
					if (returnUri != null) {
						addPhoto(returnUri, null);
						return;
					}
				} else {
					return;
				}
				showPhotoError();
			} catch (Exception e) {}
		}        
	}

	/**
	 * Back goes through tapBack, so edits are saved before the screen closes.
	 */
	public void onBackPressed() {
		tapBack(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ChatUtil.initResources();

			int resId = ChatUtil.getResourceId("layout", "chatprofile");
			ChatUtil.enterFullscreen(this);
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomInFast(this);
			} else {
				ChatUtil.animateSlide(this, ChatApp.slideLeft);
			}
			ChatUtil.applyTheme(ChatApp.theme, this);

			setContentView(resId);
			
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The capacity matches the 20-photo limit.
			photos = new ArrayList<PhotoItem>(20);
			photoStrip = (LinearLayout) findViewById(ChatUtil.getResourceId("id", "profileimages"));

			// Resets the upload counters and flags for a fresh screen.
			pendingUploads = completedUploads = 0;
			photosChanged = exiting = profileSaved = photosSaved = false;
			
			loadTitle();
			initViews();
		} catch (Exception e) {}
	}

	@Override public void onDestroy() {
	    super.onDestroy();
	}

	@Override public void onPause() {
	    super.onPause();
	}

	/**
	 * No picker is reopened here, so after granting access the user has to tap again.
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			int count = permissions.length;
			for (int i = 0; i < count; i++) {}
			ChatUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
			ChatUtil.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this);
		} catch (Exception e) {}
	}

	@Override public void onResume() {
	    super.onResume();
	}

	//endregion

	//region /** buttons */

	protected void showUploading() {
		// There is no try block, so a failure here goes up to the caller's catch.
		String alertText = ChatApp.currentActivity.getResources()
			.getString(ChatUtil.getResourceId("string", "uploading"));
		ChatUtil.showAlert(alertText, this);
	}

	/**
	 * Opens the picker for a strip photo with request code 2, and refuses once 20 photos are
	 * shown.
	 */
	public void tapAddPhoto(View view) {
		try {
			if (photos.size() >= 20) {
				showPhotoLimitError();
				return;
			}
			Intent intent = createOpenDocumentIntent(new Intent());
			if (hasStoragePermission()) {
				int resId = ChatUtil.getResourceId("string", "pickphoto");
				String text = this.getResources().getString(resId);
				startActivityForResult(Intent.createChooser(intent, text), 2);
			}
		} catch (Exception e) {}
	}

	/**
	 * The first press sets exiting and starts saveOrExit; later presses only show the uploading
	 * notice until a dialog clears exiting.
	 */
	public void tapBack(View view) {
		try {
			if (exiting) {
				showUploading();
			} else {
				exiting = true;
				saveOrExit();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Opens the picker for the avatar with request code 1; tapping the avatar also calls this.
	 */
	public void tapPhoto(View view) {
		try {
			Intent intent = createOpenDocumentIntent(new Intent());
			if (hasStoragePermission()) {
				int resId = ChatUtil.getResourceId("string", "pickphoto");
				String text = this.getResources().getString(resId);
				startActivityForResult(Intent.createChooser(intent, text), 1);
			}
		} catch (Exception e) {}
 	}

	//endregion

	private class PhotoItem {
		protected Bitmap bitmap = null;
		protected String uriString = null;
		protected String photoId = null;
		protected boolean isNew = false;

		/**
		 * A null id marks a new photo, which gets a random id; the URI is kept as a string for the
		 * photos preference.
		 */
		public PhotoItem(Bitmap bmp, Uri photoUri, String id) {
			this.bitmap = bmp;
			this.uriString = photoUri.toString();
			if (id == null) {
				id = ChatUtil.randomId();
				this.isNew = true;
			}
			this.photoId = id;
		}
	}
}
