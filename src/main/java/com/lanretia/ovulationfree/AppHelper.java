/*
 * Static helpers for an Android app that mostly wrap platform calls in try/catch and return a
 * fallback (empty string, 0, null or false) instead of throwing. Dates travel as packed ints of
 * the form year*10000 + month*100 + day: dateToCalendar unpacks them, calendarToInt repacks them,
 * and addDays, formatDate and getTodayAsInt are built on that pair. Preferences are read and
 * written in the private "lady_prefs" store, which buildQueryString reads back to build request
 * parameters. Two static fields, hexColor and activity, hold shared state that any caller can set
 * or read.
 */
package com.lanretia.ovulationfree;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public final class AppHelper {

	/**
	 * Shared colour string, black until setHexColor replaces it; getHexColor hands it back
	 * unchanged.
	 */
	protected static String hexColor = "#000000";

	protected final static boolean isSdkAtLeastHoneycomb() {
		try {
			return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * @param str = may be null. <p>
	 * @return true if string is empty or null
	 */
	public static boolean isEmpty(String str) {
		try {
			if (str == null || str.isEmpty()) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	
	protected final static boolean equalsIgnoreCase(String str1, String str2) {
		try {
			// Both strings are lowercased before comparing, so a null on either side throws inside
			// the try and yields false.
			if (str1.toLowerCase().equals(str2.toLowerCase())) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}
	
	/**
	 * The middle two digits go straight into Calendar.set, which counts months from 0, so 20240115
	 * becomes 15 February 2024; calendarToInt packs the same zero-based month, so the two
	 * functions round-trip each other.
	 */
	protected static Calendar dateToCalendar(int yyyymmdd) {
		Calendar ret = null;
		try {
			// Calendar.getInstance starts from the current moment, and set only replaces year,
			// month and day, so the time of day stays as it is now.
			ret = Calendar.getInstance();
			int year = yyyymmdd / 10000;
			int month = (yyyymmdd % 10000) / 100;
			int day = yyyymmdd % 100;
			ret.set(year, month, day);
		} catch (Exception ignored) {
		}
		return ret;
	}
	
	protected static int getResourceId(Activity activity, String typeName, String name) {
	    try {
	    	String packageName = activity.getPackageName();
	    	int ret = activity.getResources().getIdentifier(name, typeName, packageName);
	    	// getString on an id of 0 or on a missing string throws, which turns a failed lookup
	    	// into the 0 returned below.
	    	activity.getString(ret); // test, may throw exception
	    	return ret;
	    } catch (Exception ex) {
	    	return 0;
	    }
	}
	
	protected static String formatDaysAgo(Context context, int days) {
		String ret = "";
		// The 24L literal keeps the arithmetic in long; for days = 2 the offset is 172,800,000 ms,
		// counted back from the current time.
		long msDaysAgo = days * 24L * 3600 * 1000;
		try {
			ret = DateUtils.formatDateTime(context, System.currentTimeMillis() - msDaysAgo, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		} catch (Exception ex) {
		}
		return ret;
	}
	
	protected static void openUrl(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception ignored) {
		}
	}

	public static void playVideo(String videoUrl, Activity activity) {
		try {
			// Short links are expanded first, so a youtu.be link arrives here as a youtube.com
			// link with a v parameter.
			String link = resolveShortUrl(videoUrl);
			Uri uri = Uri.parse(link);
			if (link.contains("youtube.com")) {
				String videoId = uri.getQueryParameter("v");
				// The video id from the v parameter is handed to the YouTube app through its
				// vnd.youtube scheme.
				uri = Uri.parse("vnd.youtube:" + videoId);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					activity.startActivity(intent);
					return;
				} catch (Exception ex) {
					// When no app handles that scheme, the user sees a toast and is sent to the
					// YouTube store page; if that fails too, control falls through to the generic
					// video intent below.
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
					showToast("Please install the YouTube App", activity);
					try {
						activity.startActivity(intent);
						return;
					} catch (Exception ignored) {
					}
				}
			}
			uri = Uri.parse(link);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
			activity.startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	protected final static Intent createEmailIntent(String toEmail, String subject, String content) {
		try {
			Intent ret = null;
			final String[] TO = {toEmail};
			ret = new Intent(Intent.ACTION_SEND);
			ret.putExtra(Intent.EXTRA_EMAIL, TO);
			ret.putExtra(Intent.EXTRA_SUBJECT, subject);
			ret.putExtra(Intent.EXTRA_TEXT, content);
			ret.setType("text/html");
			return ret;
		} catch (Exception ex) {
		}
		return null;
	}

	protected final static String generateRandomId() {
		String ret = "00000";
		try {
			// The UUID's dashes are removed and the first 10 hex characters are kept.
			ret = UUID.randomUUID().toString();
			ret = ret.replace("-", "");
			ret = ret.substring(0, 10);
		} catch (Exception ignored) {
		}
		return ret;
	}

	protected final static void savePreference(Context context, String key, String value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE).edit();
			editor.putString(key, value);
			// apply writes in the background, whereas removePreference uses commit, which writes
			// before returning.
			editor.apply();
		} catch (Exception ignored) {
		}
	}

	protected static float getDensity(Activity a) {
		try {
			DisplayMetrics metrics = getDisplayMetrics(a);
			return metrics.density;
		} catch (Exception ex) {
		}
		// When getDisplayMetrics returns null, the dereference throws and the caller receives 0.
		return 0;
	}

	protected static void setButtonColor(Button button, int newColor) {
		try {
			// Only a GradientDrawable background can be recoloured; any other background fails the
			// cast and the button stays unchanged.
			GradientDrawable shape = (GradientDrawable) button.getBackground();
			shape.setColor(newColor);
		} catch (Exception ignored) {
		}
	}

	protected static void setLocale(Context context, String lang) {
		try {
			Locale locale = new Locale(lang);
			// The JVM default changes as well as the resources, so getLanguageCode and
			// toUpperCaseLocale pick up the new language.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			Resources resources = context.getResources();
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		} catch (Exception ignored) {
		}
	}

	protected static void setHexColor(String s) {
		try {
			hexColor = s;
		} catch (Exception ignored) {
		}
	}

	protected static void toggleKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} catch (Exception ignored) {
		}
	}

	protected final static void showToast(final String message, final Activity activity) {
		if (message == null || activity == null) {
			return;
		}
		try {
			// Toasts must be shown from the UI thread, so the work is posted there and background
			// threads can call this too.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					makeCenteredToast(message, activity);
				}
			});
		} catch (Exception ex) {
			Log.d("Cycleapp Util", "showToast ex=" + ex);
		}
	}

	protected final static void removePreference(Context context, String key) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE).edit();
			editor.remove(key);
			editor.commit();
		} catch (Exception ignored) {
		}
	}

	protected static final void makeCenteredToast(String message, Activity activity) {
		try {
			final int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(activity, message, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception ignored) {
		}
	}

	protected static void playClickSound(Activity activity) {
		try {
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			audioManager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP, 0.5f);
		} catch (Exception ignored) {
		}
	}

	protected final static String getAndroidId(Activity activity) {
		String ret = "";
		try {
			ret = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ignored) {
		}
		return ret;
	}

	protected static String formatTimestamp(Context context, long timestamp) {
		// The argument is in seconds; 1,700,000,000 becomes 1,700,000,000,000 ms before
		// formatting.
		long msDate = timestamp * 1000; // UNIX timestamp is in seconds
		String ret = "";
		try {
			ret = DateUtils.formatDateTime(context, msDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
		} catch (Exception ignored) {
		}
		return ret;
	}

	protected static String formatMillis(String millis) {
		String ret = "";
		try {
			// A non-numeric string makes parseLong throw, and the result is then the empty string.
			long ms = Long.parseLong(millis);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd yyyy");
			dateFormat.toLocalizedPattern();
			ret = dateFormat.format(new Date(ms));
		} catch (Exception ignored) {
		}
		return ret;
	}

	protected final static String getDeviceName() {
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;

		return manufacturer + "-" + model;
	}

	protected static String formatDate(int date) {
		try {
			Calendar cal = dateToCalendar(date);
			// The date is formatted in the default locale's medium style; a failure returns null.
			return DateFormat.getDateInstance().format(cal.getTime());
		} catch (Exception ex) {
		}
		return null;
	}

	protected static final String getDeviceModel() {
		try {
			return Build.MODEL;
		} catch (Exception ignored) {
		}
		return "";
	}

	protected final static String getSdkVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	protected final static String getLanguageCode() {
		try {
			String result = Locale.getDefault().getLanguage();
			// Java reports Indonesian as the legacy code "in", and it is mapped to "id" here; if
			// the lookup fails, "en" is returned.
			if ("in".equals(result)) { // legacy code for Indonesian
				return "id";
			}
			return result;
		} catch (Exception ignored) {
		}
		return "en";
	}

	protected static final String getPreference(Context context, String key) {
		String ret = null;
		try {
			SharedPreferences prefs = context.getSharedPreferences("lady_prefs", Context.MODE_PRIVATE);
			ret = prefs.getString(key, null);
		} catch (Exception ignored) {
		}
		return ret;
	}

	protected static DisplayMetrics getDisplayMetrics(Activity activity) {
		try {
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics ret = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(ret);
			return ret;
		} catch (Exception ex) {
		}
		return null;
	}

	protected static String toUpperCaseLocale(String input) {
		try {
			return input.toUpperCase(Locale.getDefault());
		} catch (Exception ex) {
		}
		return input;
	}

	protected static String removeLastChar(String s) {
		try {
			return s.substring(0, s.length() - 1);
		} catch (Exception ex) {
		}
		return s;
	}

	public static String resolveShortUrl(String url) {
		try {
			// Only these four shortener hosts trigger a network request; every other URL, and any
			// failure, returns the input unchanged.
			if (!url.contains("bit.ly/") && !url.contains("goo.gl/") && !url.contains("tinyurl.com/") && !url.contains("youtu.be/")) {
				return url;
			}
			URLConnection conn = new URL(url).openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			// The connection's URL is read after the input stream is opened, so it reflects any
			// redirect the connection followed, which gives the expanded address.
			url = conn.getURL().toString();
			is.close();
		} catch (Exception ignored) {
		}
		return url;
	}

	protected static String getHexColor() {
		try {
			return hexColor;
		} catch (Exception ignored) {
		}
		return null;
	}

	protected static int getTodayAsInt() {
		int ret = 0;
		try {
			ret = calendarToInt(Calendar.getInstance());
		} catch (Exception ex) {
		}
		return ret;
	}

	protected static int parseColor(String color) {
		try {
			return Color.parseColor(color);
		} catch (Exception ignored) {
		}
		return 0;
	}

	protected static int calendarToInt(Calendar c) {
		try {
			// Example: 5 January 2024 has MONTH 0, giving 2024*10000 + 0*100 + 5 = 20240005.
			return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
		} catch (Exception ex) {
		}
		return 0;
	}

	/**
	 * With flex set, the start height is the view's unconstrained measured height rather than its
	 * layout-param height, which may be a constant such as WRAP_CONTENT.
	 */
	protected final static void animateHeight(final View view, int to, int duration, boolean flex) {
		try {
			int heightFrom = view.getLayoutParams().height;
			if (flex) {
				int wrapContent = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				view.measure(wrapContent, wrapContent);
				heightFrom = view.getMeasuredHeight();
			}
			ValueAnimator animator = ValueAnimator.ofInt(heightFrom, to);
			animator.setDuration(duration);
			animator.start();
			// On each frame the layout height is set to the animated value and a new layout pass
			// is requested.
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Integer animatorHeight = (Integer) animation.getAnimatedValue();
					ViewGroup.LayoutParams params = view.getLayoutParams();
					params.height = animatorHeight.intValue();
					view.requestLayout();
				}
			});
		} catch (Exception ignored) {
		}
	}

	protected static String capitalize(String input) {
		try {
			// A null or empty input throws here, and that input is returned as it was.
			input = input.substring(0, 1).toUpperCase() + input.substring(1);
		} catch (Exception ignored) {
		}
		return input;
	}

	protected final static String buildQueryString(Activity activity) {
		String ret = "";
		try {
			String mobileId = AppHelper.getAndroidId(activity);
			String email = AppHelper.getPreference(activity, "email");
			String phone = AppHelper.getPreference(activity, "name_phone");
			String lang = AppHelper.getLanguageCode();
			String safeEmail = isEmpty(email) ? "" : email;
			String safePhone = isEmpty(phone) ? "" : phone;
			// Each pair begins with "&" so that the string can be appended after an existing
			// query; a missing email or phone preference is sent as an empty value.
			ret = "&mobid=" + Uri.encode(mobileId) + "&eem=" + Uri.encode(safeEmail) + "&fone=" + Uri.encode(safePhone) + "&lang=" + Uri.encode(lang);
		} catch (Exception ignored) {
		}
		return ret;
	}

	protected static boolean isPackageInstalled(String packagename, Activity activity) {
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	protected static boolean isNetworkConnected(Activity activity) {
		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Moves the date by whole calendar days, so a clock change keeps the date right, then repacks
	 * it. A negative days value moves backward. Returns 0 if anything fails.
	 */
	protected static int addDays(int yyyymmdd, int days) {
		int ret = 0;
		try {
			Calendar c = dateToCalendar(yyyymmdd);
			c.add(Calendar.DAY_OF_MONTH, days);
			ret = calendarToInt(c);
		} catch (Exception ex) {
		}
		return ret;
	}

	protected static int subtractDays(int yyyymmdd, int days) {
		// For 20240005 with days = 3, this calls addDays(20240005, -3), which rolls back into the
		// previous year and returns 20231102, that is, 2 December 2023.
		return addDays(yyyymmdd, days * -1);
	}

	protected static void shareApp(Activity activity, String text) {
		String appName = "CYCLEAPP";
		try {
			int id = getResourceId(activity, "string", "app_name");
			// The app name is uppercased for sharing; if the resource lookup fails, the "CYCLEAPP"
			// default set above is kept.
			appName = activity.getResources().getString(id).toUpperCase();
		} catch (Exception ex) {
		}
		try {
			// A null text is passed on as an empty string.
			BranchUtil.createDeepLink(activity, "appshare", "appshare", appName, text == null ? "" : text, "http://cycleapp.example", true);
		} catch (Exception ex) {
			Log.d("Cycleapp Util", "BranchShare ex=" + ex);
		}
	}

	/** The launcher activity, kept for global access. */
	protected static Activity activity;

	protected static void setActivity(Activity current) {
		// Replaces the shared activity reference, so later readers see whichever activity called
		// this most recently.
		activity = current;
	}

	/** Nothing needs setting up before the first screen. */
	protected static void init() {
	}

	/** The login screen needs nothing beyond its layout. */
	protected static void initLoginScreen(Activity activity) {
	}

	protected static void setFullscreen(Activity activity) {
		try {
			Window window = activity.getWindow();
			// The window feature must be requested before the content view is set; Throwable is
			// caught because a late request fails with a runtime error.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Lines are drawn starting at x = margin, with their block vertically centred on offset; the
	 * spacing comes from the first string's height.
	 */
	protected static void drawCenteredText(Canvas canvas, Paint paint, int margin, int offset, String... strArray) {
		try {
			int centerY = offset;
			if (strArray.length == 0) {
				return;
			}
			Rect bounds = new Rect();
			paint.getTextBounds(strArray[0], 0, strArray[0].length(), bounds);
			int gap = bounds.height() * 3 / 2;
			// Example: text height 20 gives gap 30; with three lines and offset 100, topY starts
			// at 100 - (45 + 5) = 50, and the baselines land at 80, 110 and 140, so the block
			// spans 60 to 140 around 100.
			int topY = centerY - (gap * strArray.length / 2 + (gap - bounds.height()) / 2);
			for (String str : strArray) {
				topY += gap;
				canvas.drawText(str, margin, topY, paint);
			}
		} catch (Exception ignored) {
		}
	}

	protected static void hideKeyboard(Activity activity, View view) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden using the window token of the given view, so that view must
			// be attached to a window.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception ignored) {
		}
	}

	protected static void requestNoTitle(Activity activity) {
		try {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception ignored) {
		}
	}

}
