/*
 * Exposes methods to script running in a WebView, through @JavascriptInterface. Those methods
 * launch screens by Intent, read a private SharedPreferences file and schedule a repeating alarm
 * broadcast, and they pass other calls to the billing, backup, ad and helper classes. Arguments
 * arrive from script as strings: numeric ones go through Integer.parseInt, and most nulls are
 * replaced by defaults before they become Intent extras. Results go back either as return values
 * or through callJs, which loads a javascript: URL calling ajbCallback on the UI thread. Most
 * methods catch and discard their exceptions, so a failure shows up in script only as an empty or
 * default result, or as nothing happening.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.lanretia.ladychat.ChatActivity;
import com.lanretia.quiz.MainActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WebBridge {

	// ===============================
	// STATIC SETTINGS
	// ===============================

	protected static String callbackPrefix = "javascript:ajbCallback('";
	/**
	 * callJs joins prefix, method name, this separator, data and suffix, so name a_back with data
	 * 1 loads javascript:ajbCallback('a_back','1').
	 */
	protected static String callbackSeparator = "','";
	protected static String callbackSuffix = "')";

	/**
	 * getPermanentBulk puts keyValueSeparator between each key and its value and ends each pair
	 * with this, then drops the trailing one.
	 */
	protected static String pairSeparator = "|";
	protected static String keyValueSeparator = "=";

	/**
	 * Action string of the local broadcast sent by webReady.
	 */
	protected static String webReadyAction = "webready";

	/**
	 * Event names passed to callJs as the first ajbCallback argument, so script can tell the
	 * callbacks apart.
	 */
	protected static String backEvent = "a_back";
	protected static String pauseEvent = "a_pause";
	protected static String resumeEvent = "a_resume";
	protected static String pickerEvent = "a_picker";
	protected static String deeplinkEvent = "a_deeplink";
	protected static String whatsAppEvent = "a_whatsapp";
	protected static String billingInitEvent = "a_billing_init";
	protected static String billingPurchaseEvent = "a_billing_purchase";
	protected static String billingCancelledEvent = "a_billing_cancelled";

	// ===============================
	// RUNTIME STATUS
	// ===============================

	protected boolean paused;
	/**
	 * whatsApp sets this just before it starts the share activity, and fireWhatsAppEvent measures
	 * the 12000 ms window from it.
	 */
	protected long lastWhatsAppTime = 0;

	// ===============================
	// UI / SYSTEM COMPONENTS
	// ===============================

	protected Activity activity;
	/**
	 * Target of callJs and hideKeyboard; callJs only calls loadUrl on it from the UI thread.
	 */
	protected WebView webView;
	/**
	 * Read by getPermanent and getPermanentBulk.
	 */
	protected SharedPreferences preferences;
	/**
	 * Holds the dialog made by showProgress so stopProgress can dismiss it; only one is tracked,
	 * so a second showProgress replaces the reference.
	 */
	protected ProgressDialog progressDialog = null;
	/**
	 * Created lazily by goAds once an action code parses, then reused.
	 */
	protected Adsmedia adsmedia = null;

	// ===============================
	// DATA
	// ===============================

	protected String appLaunch;

	// ===============================
	// CONSTRUCTOR
	// ===============================

	WebBridge(Activity activity, WebView webView, String appLaunch) {

		this.activity = activity;
		this.webView = webView;
		this.appLaunch = appLaunch;

		// Opened in MODE_PRIVATE under a fixed name, so every bridge instance reads the same
		// preference file.
		this.preferences = activity.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE);

		// Runs last, so a subclass override of init sees activity, webView, appLaunch and
		// preferences already set.
		init();
	}

	/**
	 * OPTIONAL INIT
	 */
	protected void init() {
	}


	/**
	 * Starts the intent with the zoom-in and fade-out animations from AnimationHelper. Any
	 * Throwable is dropped, including an intent no activity can handle, so callers get no sign
	 * that nothing opened.
	 */
	protected void launchWithAnimation(Intent intent){
		try {
			ActivityOptions options = ActivityOptions.makeCustomAnimation(activity,
					AnimationHelper.zoomInAnim, AnimationHelper.fadeOutAnim);
			activity.startActivity(intent, options.toBundle());
		} catch (Throwable t) {

		}
	}


	@JavascriptInterface
	public void addPendingBackup(String name, String timestamp) {
		try {
			// The timestamp must parse as an int; a non-numeric or out-of-range value makes
			// parseInt throw, and then nothing is saved.
			BackupQueue.savePending(activity, name, Integer.parseInt(timestamp));
		} catch (Exception ex) {

		}
	}

	@JavascriptInterface
	public void billingBuy(String productIndex) {
		try {
			// A non-numeric index stops here, before either branch; if billing is not yet
			// initialized, an error is broadcast for the same code instead of starting a purchase.
			int code = Integer.parseInt(productIndex);
			if (Billing.initialized) {
				Billing.startPurchase(code);
			} else {
				Billing.broadcastError(code);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * WebView calls must run on the UI thread, while bridge methods are called on another thread,
	 * so the script is posted with runOnUiThread. A null methodData is sent as an empty string.
	 */
	protected void callJs(final String methodName, final String methodData) {
		try {
			final String safeData = (methodData == null) ? "" : methodData;
			final String script = callbackPrefix
					+ methodName
					+ callbackSeparator
					+ safeData
					+ callbackSuffix;

			final WebView view = webView;
			// Checked when the call is queued, not when the runnable runs; once the activity is
			// finishing, nothing is posted.
			if (!activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.loadUrl(script);
					}
				});
			}

		} catch (Exception ex) {

		}
	}

	@JavascriptInterface
	public void checkMessages() {

		try {
			// Each call cancels the old alarm and starts a fresh 12-hour period from now.
			scheduleService();
		} catch (Exception ex) {
		}
	}

	@JavascriptInterface
	public void childBrowser(String webUrl) {
		try {
			Intent intent = new Intent(activity, ChildView.class);
			// The url goes in as given, null included.
			intent.putExtra("url", webUrl);

			// ActivityOptions exists from API 16, so older versions start the screen without the
			// custom animation; the same branch recurs in the launch methods below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				launchWithAnimation(intent);
			} else {
				activity.startActivity(intent);
			}

		} catch (Exception ex) {
		}

	}

	@JavascriptInterface
	public void cycleView(String theme, String lang, String pregnant,
						  String data) {

		// A null data argument ends the call before any intent is built; the other nulls get
		// defaults: theme and pregnant "0", lang empty.
		if (data == null)
			return;

		try {
			final String safeTheme = (theme == null)
					? "0"
					: theme;

			final String safeLang = (lang == null)
					? ""
					: lang;

			final String safePreg = (pregnant == null)
					? "0"
					: pregnant;

			Intent intent = new Intent(activity, CyclesActivity.class);

			intent.putExtra("theme", safeTheme);
			intent.putExtra("lang", safeLang);
			intent.putExtra("preg", safePreg);
			intent.putExtra("data", data);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				launchWithAnimation(intent);
			} else {
				activity.startActivity(intent);
			}
		} catch (Exception ex) {

		}
	}

	// Setup Scheduler
	protected void scheduleService() {

		// Cancels any earlier alarm, then sets an inexact repeating RTC_WAKEUP alarm. Its first
		// run is 12 hours from now (12*60*60*1000 = 43,200,000 ms, which fits an int) and it
		// repeats at that interval; the system may shift each delivery.
		try {

			// stop first
			stopService();

			// 12 hours in ms
			long alarmInterval = 12 * 60 * 60 * 1000;

			// trigger time (now + 12h)
			long nextTrigger = System.currentTimeMillis() + alarmInterval;

			// The receiver class, request code 0 and flags must match stopService so both resolve
			// to the same PendingIntent. FLAG_IMMUTABLE is added from API 23, where it exists.
			Intent alarmIntent = new Intent(activity, MessagingAlarmReceiver.class);
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					? (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
					: (PendingIntent.FLAG_CANCEL_CURRENT);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, alarmIntent, flags);
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextTrigger, alarmInterval, pendingIntent);

		} catch (Exception ex) {
			Log.i("Lady: WebChannel", " scheduleService ex=" + ex);
		}
	}

	@JavascriptInterface
	public String deviceMobid() {
		// Each of the three device getters returns an empty string when its helper throws, so
		// script should read empty as unknown.
		String result = "";
		try {
			result = AppHelper.getAndroidId(activity);
		} catch (Exception ex) {

		}

		return result;
	}

	@JavascriptInterface
	public String deviceModel() {
		String result = "";
		try {
			result = AppHelper.getDeviceName();
		} catch (Exception ex) {
		}

		return result;
	}

	@JavascriptInterface
	public String deviceVersion() {
		String result = "";
		try {
			result = AppHelper.getSdkVersion();
		} catch (Exception ex) {
		}

		return result;
	}

	@JavascriptInterface
	public void doBlog(String theme, String lang, String blogNum) {

		try {
			Intent intent = new Intent(activity, Blog.class);

			final String safeLang = (lang == null)
					? ""
					: lang;

			// A null blog number becomes "0" and goes in under the blog_num extra.
			final String safeBlog = (blogNum == null)
					? "0"
					: blogNum;

			final String safeTheme = (theme == null)
					? "0"
					: theme;

			intent.putExtra("theme", safeTheme);
			intent.putExtra("lang", safeLang);
			intent.putExtra("blog_num", safeBlog);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				launchWithAnimation(intent);
			} else {
				activity.startActivity(intent);
			}

		} catch (Exception ex) {

		}
	}

	@JavascriptInterface
	public void doChat(String eparam, String sound, String theme,
					   String appVersion, String lang,
					   String pro, String allowPost) {

		try {

			// Always uses the animated launch, with no API check. Null sound, theme and pro become
			// "0", allowPost becomes "1", and lang and eparam become empty, while appVersion is
			// put in as given.
			Intent intent = new Intent(activity, ChatActivity.class);

			final String safeSound = (sound == null) ? "0" : sound;
			final String safeTheme = (theme == null) ? "0" : theme;
			final String safePro = (pro == null) ? "0" : pro;
			final String safeLang = (lang == null) ? "" : lang;
			final String safePost = (allowPost == null) ? "1" : allowPost;
			final String safeEParam = (eparam == null) ? "" : eparam;

			intent.putExtra("eparam", safeEParam);
			intent.putExtra("sound", safeSound);
			intent.putExtra("theme", safeTheme);
			intent.putExtra("appversion", appVersion);
			intent.putExtra("lang", safeLang);
			intent.putExtra("pro", safePro);
			intent.putExtra("allowpost", safePost);

			launchWithAnimation(intent);

		} catch (Exception ex) {
		}
	}

	@JavascriptInterface
	public void doCoins(String theme, String lang, String phone) {

		try {

			final String safeLang = (lang == null)
					? ""
					: lang;

			final String safeTheme = (theme == null)
					? "0"
					: theme;

			// Phone is tested with AppHelper.isEmpty rather than a plain null check before it
			// defaults to "0".
			final String safePhone = AppHelper.isEmpty(phone)
					? "0"
					: phone;

			Intent intent = new Intent(activity, CoinsActivity.class);

			intent.putExtra("lang", safeLang);
			intent.putExtra("theme", safeTheme);
			intent.putExtra("phone", safePhone);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				launchWithAnimation(intent);
			} else {
				activity.startActivity(intent);
			}

		} catch (Exception ex) {
		}
	}


    	@JavascriptInterface
    	public void doFaq(String theme,String lang) {
    		try {
	    	        // Theme defaults to "0" and lang to an empty string.
	    	        Intent intent = new Intent(activity, Faq.class);
	    	        
			final String safeLang = (lang == null)
					? ""
					: lang;

			final String safeTheme = (theme == null)
					? "0"
					: theme;


	    	        intent.putExtra("theme",safeTheme);
			intent.putExtra("lang",safeLang);
	    	
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						launchWithAnimation(intent);
			} else {
		    	      
				activity.startActivity(intent);
			}
		} catch (Exception ex) { }
	}

	@JavascriptInterface
	public void doLadyquiz(String lang) {
		try {
			activity.getPackageName();

			// MainActivity here is the class imported from the quiz package, not one in this
			// package.
			Intent intent = new Intent(activity, MainActivity.class);

			final String safeLang = (lang == null)
					? ""
					: lang;

			intent.putExtra("lang", safeLang);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				launchWithAnimation(intent);
			} else {
				activity.startActivity(intent);
			}

		} catch (Exception ex) {
		}
	}

	@JavascriptInterface
	public void doNotifications(String theme) {

		try {

			Intent intent = new Intent(activity, NotifActivity.class);

			// Theme is put in as given, with no default, so a null arrives as a null extra.
			intent.putExtra("theme", theme);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				launchWithAnimation(intent);
			} else {
				activity.startActivity(intent);
			}

		} catch (Exception ex) {

		}
	}


	@JavascriptInterface
	public void doPhoneLogin(String lang) {
		try {

			final String safeLang = (lang == null)
					? ""
					: lang;

			Intent intent = new Intent(activity, PhoneActivity.class);
			intent.putExtra("lang", safeLang);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				launchWithAnimation(intent);
			} else {
				activity.startActivity(intent);
			}

		} catch (Exception ex) {
		}
	}

	@JavascriptInterface
	public void doQuiz(String theme, String lang) {
		try {

			// Quiz is this package's class, separate from the imported MainActivity that
			// doLadyquiz uses.
			Intent intent = new Intent(activity, Quiz.class);

			final String safeLang = (lang == null)
					? ""
					: lang;

			final String safeTheme = (theme == null)
					? "0"
					: theme;

			intent.putExtra("theme", safeTheme);
			intent.putExtra("lang", safeLang);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				launchWithAnimation(intent);
			} else {
				activity.startActivity(intent);
			}


		} catch (Exception ex) {
		}
	}

	@JavascriptInterface
	public void doShare(String shareText) {
		try {
			// Text goes to AppHelper.shareApp unchanged; failures are dropped.
			AppHelper.shareApp(activity, shareText);
		} catch (Exception ex) {
		}
	}
	
	protected void stopService() {
		try {
			// Builds the same PendingIntent as scheduleService (same receiver, request code 0), so
			// AlarmManager.cancel matches it and removes the alarm.
			Intent alarmIntent = new Intent(activity, MessagingAlarmReceiver.class);
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_CANCEL_CURRENT;
			PendingIntent pendingIntent= PendingIntent.getBroadcast(activity,0,alarmIntent,flags);
			AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
	    	} catch (Exception ex) {
	    		Log.i("Lady: WebChannel"," stopService ex=" + ex);
	    	}
	}
	
	@JavascriptInterface
	public void exitApp() { 	
		try {
				// Finishes only the hosting activity.
				activity.finish();
		} catch (Exception ex) {}
		
	}
	
	public void fireWhatsAppEvent(String waResult) {
		try {
			// Sends only when more than 12000 ms have passed since whatsApp last ran. A launch at
			// t=100000 and a result at t=105000 give 5000, so nothing is sent, while t=113000
			// gives 13000 and sends. While lastWhatsAppTime is still 0, the difference is the
			// whole clock value, so the event is sent.
			long ct = System.currentTimeMillis();
			if (ct - lastWhatsAppTime > 12000) {
				callJs(whatsAppEvent, waResult);
			}
		} catch (Exception ex) { }
	}	
	
	@JavascriptInterface 
	public String getAppLaunch() {
		 // The launch string given to the constructor, unchanged.
		 return appLaunch;
	}

	@JavascriptInterface
	public String getCurrency() {
		String result = "";
		try {

			// Returns Billing.lastPrice as read at call time; the empty default stays only if the
			// read throws.
			result = Billing.lastPrice;
		} catch (Exception ex) {}
			return result;
	}	
	
	@JavascriptInterface
	public String getLanguage() {
		// "en" is kept only when the helper throws.
		String result = "en";
		try {
			result = AppHelper.getLanguageCode();
		} catch (Exception ex) {}	
		return result; 
	}

	@JavascriptInterface 
	public String getPackage() {
		String result = "";
		try {
			result = activity.getPackageName();
		} catch (Exception ex) {}	
		return result; 
	}

	@JavascriptInterface 
	public String getPendingBackup() {

		String result = "";
		try {
			// The empty default is returned only if BackupQueue throws.
			result = BackupQueue.loadPending(activity);
		} catch (Exception ex) {}

		return result;
	}	
		
	@JavascriptInterface 
	public String getPermanent(String permKey) {
		String result = "";
		try {
			// A missing key reads as an empty string, so script cannot tell a missing key from one
			// saved as empty.
			result = preferences.getString(permKey, "");
		} catch (Exception ex) {}
		return result;

	}	
	
	@JavascriptInterface 
	public String getPermanentBulk(String keyString) {
		String result = "";
		try {
			// Keys are split on commas and not trimmed, so "a, b" looks up " b"; a null keyString
			// throws here and the result is empty. With keys "a,b,c" where only a=1 and c=3 are
			// stored, the loop builds "a=1|c=3|", and removeLastChar then gives "a=1|c=3".
			String[] keyArray = keyString.split(",");
			int found = 0;
			
			for(String key : keyArray) {
			
				String value  = preferences.getString(key,null);
				if (value != null) {
					result += key + keyValueSeparator + value + pairSeparator;
					found += 1;
				}
			}
			
			if(found > 0) {
				result = AppHelper.removeLastChar(result);
			} 

		} catch (Exception ex) {}
		
		return result;

	}		

	@JavascriptInterface 
	public void goAds(String actionType) {
		
		try {
			
			int action = Integer.parseInt(actionType);
			
			// Created after the code parses, so a non-numeric actionType never creates it.
			if(adsmedia == null) {
				adsmedia = new Adsmedia(activity);
			}
			
			// 0 calls initBanner, 1 calls initInter and 2 calls showInter; any other number does
			// nothing beyond the lazy creation above.
			switch (action) {
				case 0:
					adsmedia.initBanner();
					break;
				case 1:
					adsmedia.initInter();
					break;
				case 2:
					adsmedia.showInter();			
					break;
			}	
					
		} catch (Exception ex) { }			
	}
	
	@JavascriptInterface 
	public String gotWhatsApp() {
		String result = "0";
		try {					
			// "1" if the named package is installed, otherwise "0", and also "0" on any failure.
			if (AppHelper.isPackageInstalled("com.whatsapp",activity)) {
				result = "1";
				}
		} catch (Exception ex) {}		
			return result; 
		}

	@JavascriptInterface 
	public void hideKeyboard() {
		try {
			AppHelper.hideKeyboard(activity, webView);
		} catch (Exception ex) {
		}
	}

	@JavascriptInterface
	public void initBilling(String skuGroup, String testMode) {
		try {
			// Only the exact string "1" turns test mode on; null or any other value means off.
			boolean useTestMode = "1".equals(testMode);
			Billing.init(activity, skuGroup,useTestMode);
		} catch (Exception ex) {

		}
	}

	@JavascriptInterface
	public void launchStore(String storePrefix) {
		try {
			String storeUrl = storePrefix + activity.getPackageName();
			Uri storeUri = Uri.parse(storeUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, storeUri);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				launchWithAnimation(intent);
			} else {
				activity.startActivity(intent);
			}

		} catch (Exception ex)  { }
	}

	@JavascriptInterface 
	public String networkUp() {
		String result = "0";
		try {
			// "1" only when the helper reports a connection; "0" otherwise or on failure.
			if (AppHelper.isNetworkConnected(activity)) {
				result ="1";
			}
		} catch (Exception ex) {}		
		return result; 
	}

	@JavascriptInterface 
	public void playVideo(String videoUrl) {
		try {
			AppHelper.playVideo(videoUrl,activity);	
		} catch (Exception ex) {}			
	}
	
	@JavascriptInterface 
	public void removePendingBackup(String customKey) {
		try {
			// Failures in the queue are dropped silently.
			BackupQueue.removePending(activity, customKey);
		} catch (Exception ex) {}
	}

	@JavascriptInterface 
	public void savePermanent(String key,String value)  {
		try {
			// Writes go through AppHelper.savePreference; failures are dropped silently.
			AppHelper.savePreference(activity, key, value);
		} catch (Exception ex) {}		
	}

	@JavascriptInterface 
	public void sendEmail(String toAddress,String eSubject,String eMessage)  {
		try {
			 // The intent comes from AppHelper.createEmailIntent with the three strings unchanged.
			 Intent eIntent = AppHelper.createEmailIntent(toAddress, eSubject,eMessage);
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    	       launchWithAnimation(eIntent);	        	
			 } else {
			    activity.startActivity(eIntent); 
			}
		} catch (Exception ex) {}		
	}
	
	@JavascriptInterface
	public void showKeyboard() {
		try {
			AppHelper.toggleKeyboard(activity);
		} catch (Exception ex) {

		}
	}

		@JavascriptInterface
		public void showPicker(String which, String title, String yes, String no, String number, String fraction, String color) {
					 
			try {
	
				boolean isSdkHoneycomb = AppHelper.isSdkAtLeastHoneycomb();
				// The which argument doubles as the request code, so it must parse as an int; the
				// picker's result comes back to the hosting activity's onActivityResult with that
				// code.
				int reqCode = Integer.parseInt(which);			  
						 				    
				// The older picker class is used when AppHelper.isSdkAtLeastHoneycomb is false,
				// and also for the one device model matched by name below; otherwise the number
				// picker class is used.
				boolean useLegacyCode = !isSdkHoneycomb;
				if (isSdkHoneycomb) {
	
				    // Need Legacy Code for Certain Devices when SDK >= HONEYCOMB
				    if(AppHelper.equalsIgnoreCase("htcone",AppHelper.getDeviceModel())) {
						 		useLegacyCode = true;
						 	}
				}	
		
			Intent pIntent;
			if (useLegacyCode) {
					pIntent = new Intent(activity,ViposPicker.class);
			} else {
					pIntent = new Intent(activity,ViposNumberPicker.class);		
			}
				    
		
			// All seven strings go in as extras unchanged.
			pIntent.putExtra("which",which);
			pIntent.putExtra("title",title);
			pIntent.putExtra("yes",yes);
			pIntent.putExtra("no",no);
			pIntent.putExtra("number",number);
			pIntent.putExtra("fraction",fraction);
			pIntent.putExtra("color",color);
		        
		        
		        
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			 
				try {
					ActivityOptions options 
							= ActivityOptions.makeCustomAnimation(activity,
									AnimationHelper.zoomInAnim, AnimationHelper.fadeOutAnim);


					// Any Throwable here is dropped, so no picker opens and no result comes back.
					activity.startActivityForResult(pIntent, reqCode, options.toBundle());
				} catch (Throwable t) { }
					
			} else {
	
					activity.startActivityForResult(pIntent, reqCode);
					 
				}
			} catch (Exception ex) { }		
		}

	@JavascriptInterface
	public void showProgress(final String title, final String message) {
		// Bridge calls arrive off the UI thread; the dialog is made and dismissed on it, in order.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The two true arguments make the dialog indeterminate and cancelable by the
					// user; the reference is saved for stopProgress.
					progressDialog =  ProgressDialog.show(activity, title, message,
						true, true);
				} catch (Exception ex) {

				}
			}
		});
	}

	@JavascriptInterface 
	public void showToast(String toastText)  {
		try {
			// A short-duration toast; any error is dropped.
			Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {}			
	}

	@JavascriptInterface
	public void stopProgress() {
		// Posted to the UI thread after any earlier showProgress runnable, so a show then stop
		// pair runs in order. With no dialog made yet, the null reference throws and the error is
		// swallowed.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {

				}
			}
		});
	}

	@JavascriptInterface 
	public void systemSound()  {
		try {
			// Failures in the helper are dropped.
			AppHelper.playClickSound(activity);
		} catch (Exception ex) {}			
	}
	
	@JavascriptInterface 
	public void tellFriends(String message,String resCode)  {
		// Forwards both arguments to whatsApp, which does its own exception handling.
		whatsApp(message, resCode);
	}
	
	@JavascriptInterface
	public void updateNotifications(String lastPeriodDate, String ovulationDate, String cycleLengthDays) {
		try {
				// The three values pass as raw strings; this method parses and checks none of
				// them.
				SchedulerHelper.saveCycleSettings(lastPeriodDate, ovulationDate, cycleLengthDays, activity);
		} catch (Exception ex) { }
	}
	
	@JavascriptInterface 
	public void webDebug(String debugMsg)  {
		
	}	


	@JavascriptInterface
	public void webReady() {
		try {
			Intent webReadyIntent= new Intent(webReadyAction);
			// In-process broadcast: only receivers registered with LocalBroadcastManager for
			// webReadyAction get it.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(webReadyIntent);

		} catch (Exception ex) {

		}
	}
	
	@JavascriptInterface
	public void whatsApp(String shareTxt, String intRes)  {
		try {
			// Parsed first, so a bad intRes stops the call before the time is recorded or anything
			// opens.
			int resCode = Integer.parseInt(intRes);	
			String link = "whatsapp://send?text=" + shareTxt;
			Uri uri = Uri.parse(link);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Stored before the launch, so fireWhatsAppEvent measures from the moment the send
			// screen was requested.
			lastWhatsAppTime = System.currentTimeMillis();
			activity.startActivityForResult(intent, resCode);	
		} catch (Exception ex) { }
	}	
}
