/*
 * Composes a post with text and at most one attached photo, then sends it to the server. The photo
 * picker returns a URI, which addPhotoRow scales into a bitmap, shows as a removable row and keeps
 * in photos. On submit, the text, nick and generated photo ids go out in one GET. Each photo is
 * then saved to a private file and uploaded as a multipart POST under its matching id. The screen
 * closes once the post succeeds with no photos, or once every upload has succeeded.
 */
package com.lanretia.ladychat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostActivity extends Activity {

	protected LayoutInflater inflater = null;
	/**
	 * Bitmaps waiting for upload. tapAddPhoto caps this list at one entry.
	 */
	protected ArrayList<Bitmap> photos = null;
	protected LinearLayout attachmentsLayout = null;
	/**
	 * photoCount is fixed from photos.size() at submit. Each successful upload callback increments
	 * uploadedCount, and the screen closes when the two are equal.
	 */
	protected int photoCount = 0;
	protected int uploadedCount = 0;
	/**
	 * Debounce timestamp for tapSubmitPost. It is an instance field, so it resets with each new
	 * screen.
	 */
	protected long lastSubmitTime = 0;

	/**
	 * The intent passed in is only a fallback. Whenever no exception occurs, a new GET_CONTENT
	 * intent (API below 19) or OPEN_DOCUMENT intent (API 19 and up) replaces it, limited to
	 * images.
	 */
	protected Intent createPickerIntent(Intent originalIntent) {
		Intent photoIntent = originalIntent;
		try {
			if (Build.VERSION.SDK_INT < 19) {
				photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
			} else {
				photoIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				photoIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			}
			photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			photoIntent.setType("image/*");
		} catch (Exception e) { }
		return photoIntent;
	}

	/**
	 * Builds photoCount random ids joined by commas. For example, 3 gives "a,b,c": the loop adds
	 * two ids each followed by a comma, then the last id is appended.
	 */
	protected String joinPhotoIds(int photoCount) {
		String photoIds = "";
		try {
			for (int i = 0; i < photoCount - 1; i++) {
				photoIds += ChatUtil.randomId() + ",";
			}
			photoIds += ChatUtil.randomId();
		} catch (Exception e) { }
		return photoIds;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to a fixed name, photo.jpg, in the app's private
	 * "images" directory, overwriting any earlier file. It returns that file's absolute path, or
	 * null if anything throws.
	 */
	protected String saveBitmapToFile(Bitmap photo) {
		try {
			ContextWrapper cw = new ContextWrapper(this.getApplicationContext());
			File directory = cw.getDir("images", Context.MODE_PRIVATE);
			File photoFile = new File(directory, "photo.jpg");
			try (FileOutputStream outStream = new FileOutputStream(photoFile)) {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			}
			String path = directory.getAbsolutePath();
			return photoFile.getAbsolutePath();
		} catch (Exception e) { }
		return null;
	}

	/**
	 * Called from OkHttp callbacks on worker threads, so the alert is posted to the UI thread.
	 */
	protected void showConnectionError() {
		try {
			int connId = ChatUtil.getResourceId("string", "no_connection");
			final String message = getResources().getString(connId);
			final Activity activity = PostActivity.this;
			runOnUiThread(new Runnable() {
				public void run() {
					ChatUtil.showAlert(message, activity);
				}
			});
		} catch (Exception e) { }
	}

	/**
	 * When scaling fails the view falls back to the URI, and the photo error is shown instead of
	 * adding a null bitmap to photos, which could not be uploaded.
	 */
	protected void addPhotoRow(Uri photoUri) {
		try {
			final Bitmap bitmap = ChatUtil.loadScaledBitmap(photoUri, true);
			int rowLayout = ChatUtil.getResourceId("layout", "imagerow");
			final LinearLayout row = (LinearLayout)inflater.inflate(rowLayout, null);
			ImageView photoView = (ImageView)row.findViewById(ChatUtil.getResourceId("id", "imagerowphoto"));
			if (bitmap == null) {
				photoView.setImageURI(photoUri);
			} else {
				photoView.setImageBitmap(bitmap);
			}
			ImageView deleteButton = (ImageView)row.findViewById(ChatUtil.getResourceId("id", "imagerowdelete"));
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						attachmentsLayout.removeView(row);
						photos.remove(bitmap);
					} catch (Exception e) { }
				}
			});
			attachmentsLayout.addView(row);
			if (bitmap == null) {
				showPhotoError();
			} else {
				photos.add(bitmap);
			}
		} catch (Exception e) { }
	}

	public void tapBack(View view) {
		try {
			finish();
		} catch (Exception e) { }
	}
	
	/**
	 * Every field travels in the query string of a GET. The reply body is not read.
	 */
	protected void sendPost(String postUrl) {
		try {
			Request httpRequest = new Request.Builder().url(postUrl).build();
			ChatApp.httpClient.newCall(httpRequest)
			.enqueue(new Callback() {
				public void onResponse(okhttp3.Call call, final Response response) throws IOException {
					if (response.isSuccessful()) {
						// Without photos the post is complete; otherwise the last upload finishes
						if (photoCount == 0) finish();
					} else {
						showConnectionError();
					}
					ChatUtil.closeResponse(response);
				}
				public void onFailure(okhttp3.Call call, IOException e) {
					showConnectionError();
					e.printStackTrace();
				}
			});
		} catch (Exception e) { }
	}

	/**
	 * Sends the saved JPEG as form field "photo" with file name photo.jpg. A null path from
	 * saveBitmapToFile makes new File throw, and the catch below then skips this upload.
	 */
	protected void uploadPhoto(String url, Bitmap photo) {
		try {
			String photoPath = saveBitmapToFile(photo);
			File photoFile = new File(photoPath);
			MultipartBody formBody = new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart("photo", "photo.jpg", RequestBody.create(ChatUtil.jpegType, photoFile))
					.build();
			Request httpRequest = new Request.Builder()
				.url(url)
				.post(formBody).build();
			ChatApp.httpClient.newCall(httpRequest)
			.enqueue(new Callback() {
				public void onResponse(okhttp3.Call call, final Response response) throws IOException {
					if (response.isSuccessful()) {
						String responseText = response.body().string();
						uploadedCount++;
						if (photoCount == uploadedCount) {
							finish();
						}
					} else {
						showConnectionError();
					}
					ChatUtil.closeResponse(response);
				}
				public void onFailure(okhttp3.Call call, IOException e) {
					showConnectionError();
					e.printStackTrace();
				}
			});
		} catch (Exception e) { }
	}

	/**
	 * The i-th photo is paired with the i-th id from joinPhotoIds, which is the same id string
	 * already sent in the post URL. Example: one photo with ids "x" uploads to apiUrl +
	 * "17&photos=x" + the language query.
	 */
	protected void uploadPhotos(String photoIds) {
		try {
			String[] photoNames = photoIds.split(",");
			for (int i = 0; i < photoCount; i++) {
				Bitmap photo = photos.get(i);
				String photoId = photoNames[i];
				String uploadUrl = ChatApp.apiUrl + "17&photos=" + photoId + ChatUtil.getLangQuery();
				uploadPhoto(uploadUrl, photo);
			}
		} catch (Exception e) { }
	}

	/**
	 * Only read permission decides the result. If it is missing, the permission is requested with
	 * code 100 and false is returned, so the caller stops and the user has to repeat the action
	 * after granting it.
	 */
	protected boolean checkStoragePermission() {
		try {
			boolean hasWritePerm = ChatUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
			boolean hasReadPerm = ChatUtil.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this);
			if (hasReadPerm) return true;
			String[] permissionList = new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE
			};
			requestPermissions(permissionList, 100);
		} catch (Exception e) { }
		return false;
	}

	public void tapAddPhoto(View view) {
		try {
			if (!checkStoragePermission()) return;
			// This limit of one must stay in step with the " 1 " in showPhotoLimit and the
			// capacity set in onCreate.
			if (photos.size() >= 1) {
				showPhotoLimit();
				return;
			}
			int pickId = ChatUtil.getResourceId("string", "pickphoto");
			String pickString = getResources().getString(pickId);
			Intent photoIntent = createPickerIntent(new Intent());
			Intent intentChooser = Intent.createChooser(photoIntent, pickString);
			// Request code 1 is the case handled in onActivityResult.
			startActivityForResult(intentChooser, 1);
		} catch (Exception e) { }
	}

	public void tapSubmitPost(View view) {
		try {
			long nowTime = System.currentTimeMillis();
			// Example: a tap at 5000 after a submit at 4500 is ignored, while a tap at 5600
			// submits and records 5600.
			if (nowTime - lastSubmitTime < 1000) {
				return;
			}
			lastSubmitTime = nowTime;
			submitPost();
		} catch (Exception e) { }
	}

	/**
	 * If a "photo" preference holds a URI, that image is shown in the writing icon. The same
	 * preference makes submitPost add "&pho=1".
	 */
	protected void loadPendingPhoto() {
		try {
			String photoPref = ChatUtil.getPref("photo");
			if (photoPref != null) {
				Uri photoUri = Uri.parse(photoPref);
				if (!checkStoragePermission()) return;
				Bitmap photoBitmap = ChatUtil.loadScaledBitmap(photoUri, true);
				if (photoBitmap != null) {
					ImageView iconView = 
							(ImageView)findViewById(ChatUtil.getResourceId("id", "postingwriteicon"));
					iconView.setImageBitmap(photoBitmap);
				}
			}
		} catch (Exception e) { }
	}

	protected void showPhotoError() {
		try {
			int errId = ChatUtil.getResourceId("string", "error");
			String errString = getResources().getString(errId);
			int photoId = ChatUtil.getResourceId("string", "photos");
			String photoString = getResources().getString(photoId);
			String errorMessage = errString + " " + photoString;
			ChatUtil.showAlert(errorMessage, this);
		} catch (Exception e) { }
	}
	
	protected void showPhotoLimit() {
		try {
			int limitId = ChatUtil.getResourceId("string", "limit");
			String limitString = getResources().getString(limitId);
			int photoId = ChatUtil.getResourceId("string", "photos");
			String photoString = getResources().getString(photoId);
			// Shows the limit, then the number 1, then the word for photos, matching the size
			// check in tapAddPhoto.
			String errorMessage = limitString + " 1 " + photoString;
			ChatUtil.showAlert(errorMessage, this);
		} catch (Exception e) { }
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
		} catch (Exception e) { }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ChatUtil.initResources();
			int postingLayout = ChatUtil.getResourceId("layout", "posting");
			ChatUtil.enterFullscreen(this);
			if (ChatApp.zoomAnimations) {
				ChatUtil.animateZoomInFast(this);
			} else {
				ChatUtil.animateSlide(this, ChatApp.slideLeft);
			}
			ChatUtil.applyTheme(ChatApp.theme, this);
			setContentView(postingLayout);
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Both counters are reset so the completion check in uploadPhoto starts from zero.
			photos = new ArrayList<Bitmap>(1);
			attachmentsLayout = 
					(LinearLayout)findViewById(ChatUtil.getResourceId("id", "postingattachments"));
			loadPendingPhoto();
			photoCount = 0;
			uploadedCount = 0;
		} catch (Exception e) { }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
		case 1:
			try {
				Uri photoUri = imageIntent.getData();
				if (photoUri == null) {
					showPhotoError();
					return;
				}
				if (Build.VERSION.SDK_INT >= 19) {
					int takeFlags = imageIntent.getFlags();
					// Masking keeps only the read grant from the returned flags, so a persistable
					// read permission is taken and the URI stays readable later.
					takeFlags = takeFlags & Intent.FLAG_GRANT_READ_URI_PERMISSION;
					getContentResolver().takePersistableUriPermission(photoUri,  takeFlags);
				}
				addPhotoRow(photoUri);
			} catch (Exception e) { }
			break;
		}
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
			}
			boolean hasWritePerm = ChatUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
			boolean hasReadPerm = ChatUtil.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, this);
		} catch (Exception e) { }
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected void submitPost() {
		try {
			EditText postField = (EditText)findViewById(ChatUtil.getResourceId("id", "postingentry"));
			String posText = postField.getText().toString().trim();
			String nickPref = ChatUtil.getPref("nick");
			// A post requires a nick. Without one, the nick dialog opens and nothing is sent.
			if (nickPref == null) {
				ChatUtil.showNickDialog(this, false);
				return;
			}
			String photoPref = ChatUtil.getPref("photo");
			String photoParam = "";
			String photoText = "";
			if (photoPref == null) photoPref = "";
			else photoParam = "&pho=1";
			String nickName = Uri.encode(nickPref);
			String posString = Uri.encode(posText);
			// The snapshot taken here is what the upload and post callbacks compare against to
			// decide when to close the screen.
			photoCount = photos.size();
			String photoIds = "";
			if (photoCount > 0) {
				photoIds = joinPhotoIds(photoCount);
				photoText = "&photos=" + photoIds;
			}
			String postUrl = ChatApp.apiUrl + "16" + ChatUtil.getLangQuery()
					+ "&pos=" + posString + photoParam + photoText + "&nic=" + nickName;
			// The post and the uploads are enqueued together without waiting for each other.
			// finish then runs from whichever callback completes the set.
			sendPost(postUrl);
			if (photoCount > 0) {
				uploadPhotos(photoIds);
			}
		} catch (Exception e) { }
	}
}
