/*
 * Static helpers for an Android chat client: they build the query strings appended to server URLs,
 * read and write a private preferences file, load, rotate and resize photos before upload, send
 * HTTP calls through the shared client without waiting, and style dialogs, the keyboard, screen
 * transitions and the locale. Nearly every helper reaches the platform through
 * ChatApp.currentActivity, so that activity must be set before they are used. When it is missing
 * or anything throws, the helpers swallow the exception and return a neutral value such as null,
 * 0, "" or true. Query fragments, screen sizes, resource lookup state and button labels are cached
 * in static fields; some caches have a matching reset (setSessionId, resetDeviceQuery,
 * clearLabelCache). Photo loading runs getFilePath, then decodes at half size, then calls
 * getExifOrientation and resizeForUpload, which in turn uses rotateBitmap and scaleBitmap.
 */
package com.lanretia.ladychat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * All members are static, so the session, caches and flags below are shared by every caller in the
 * process.
 */
public final class ChatUtil {

    /**
     * Session id sent as sid. It starts as an empty string, resetSession sets it to null and
     * setSessionId replaces it. hasSession treats anything shorter than two characters as no
     * session. Both setters also drop mobidQuery, so the next getMobidQuery rebuilds it with the
     * new id.
     */
    protected static String sessionId = "";
    /**
     * Cached result of getMobidQuery; null means it is built again on the next call.
     */
    protected static String mobidQuery = null;
    /**
     * Cached device fragment of getDeviceQuery. It is null until first built and again after
     * resetDeviceQuery, so a changed app language only reaches requests after that reset.
     */
    protected static String deviceParams = null;
    protected static String cachedI;
    /**
     * Last non-empty uid passed to setOwnUid; while it is null, compareOwnUid answers 0.
     */
    protected static String ownUid = null;

    /**
     * Media type for the photo part built in uploadPhoto.
     */
    protected static final MediaType jpegType = MediaType.parse("image/jpg");

    // Cached screen metrics
    protected static int screenWidth = 0;
    /**
     * Both sizes stay 0 until getScreenWidth or getScreenHeight first reads the display. After a
     * positive read the value is reused, and no method here resets it.
     */
    protected static int screenHeight = 0;

    /**
     * Gate for playSound and playNotification; while false, both return without touching audio.
     */
    protected static boolean soundEnabled = false;
    protected static String appVersion;
    /**
     * Filled lazily by initResources when getResourceId finds it still null.
     */
    protected static Resources resources = null;
    protected static String packageName = null;
    /**
     * Log lines waiting for upload; takeLogs(true) hands them over as JSON text and sets this back
     * to null.
     */
    protected static JSONArray pendingLogs = null;

    /**
     * Uppercased button texts cached by setSubmitLabel and setCancelLabel. clearLabelCache sets
     * both to null so the next call reads the string resources again.
     */
    protected static String submitLabel = null;
    protected static String cancelLabel = null;

    private static final boolean assertionsOff = true;

    /**
     * Draws 130 random bits and writes them in base 32, giving at most 26 characters; it returns
     * null only if building the number fails.
     */
    protected static final String randomToken() {
        String token = null;
        try {
            final SecureRandom random = new SecureRandom();
            token = new BigInteger(130, random).toString(32);
        } catch (Exception ignored) {
        }
        return token;
    }

    /**
     * Joins the session id, the fixed chat version 43 and the cached device fragment. Because
     * getDeviceQuery also adds mobid, lang, package and device fields, this is a fuller form of
     * getMobidQuery.
     */
    protected static final String getBaseQuery() {
        return "&sid=" + sessionId + "&chatver=43" + getDeviceQuery();
    }

    /**
     * Returns the cached string when present; otherwise builds sid, the URL-encoded device id and
     * the chat version. The result is cached only while sessionId is non-null, so after
     * resetSession it is rebuilt on every call until setSessionId runs. Any failure yields "".
     */
    protected static final String getMobidQuery() {
        try {
            if (mobidQuery != null) return mobidQuery;
            final String mobid = getMobId();
            final String query = "&sid=" + sessionId + "&mobid=" + Uri.encode(mobid) + "&chatver=43";
            if (sessionId != null) {
                mobidQuery = query;
            }
            return query;
        } catch (final Exception ignored) {
        }
        return "";
    }

    /**
     * Uses the language chosen in ChatApp when there is one, else the system language from
     * getSystemLanguage, and appends it URL-encoded to getMobidQuery.
     */
    protected static final String getLangQuery() {
        String language = ChatApp.getLanguage();
        if (language == null) {
            language = getSystemLanguage();
        }
        return getMobidQuery() + "&lang=" + Uri.encode(language);

    }

    /**
     * Plays the system navigation click at half volume through the current activity's
     * AudioManager. It does nothing when soundEnabled is false, and a missing activity just ends
     * in the catch.
     */
    protected static void playSound() {
        try {
            // check if sound is enabled in settings
            if (!soundEnabled) {
                return;
            }

            final AudioManager m = (AudioManager) ChatApp.currentActivity.getSystemService(Context.AUDIO_SERVICE);
            m.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_UP, 0.5f);

        } catch (final Exception ignored) {
        }
    }

    /**
     * getUid creates and stores a uid on first use, so this call can also persist one. It returns
     * null rather than "" if building fails.
     */
    protected static final String getUidQuery() {
        try {
            return "&uid=" + Uri.encode(getUid());
        } catch (final Exception ignored) {
        }
        return null;
    }

    /**
     * Uses the same "ladychat" private preferences as getPref and savePref. apply() updates the
     * in-memory copy at once and writes to disk in the background.
     */
    protected static final void removePref(final String key) {
        try {
            final SharedPreferences pref = ChatApp.currentActivity.getSharedPreferences("ladychat", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.apply();
        } catch (final Exception ignored) {
        }
    }

    /**
     * Stores a string under key with apply(), so a getPref right after already sees the new value
     * before the disk write ends. Without a current activity nothing is saved.
     */
    protected static final void savePref(final String key, final String str) {
        try {
            SharedPreferences pref = ChatApp.currentActivity.getSharedPreferences("ladychat", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, str);
            editor.apply();
        } catch (final Exception ignored) {
        }

    }

    /**
     * Keeps one entry per name in the "dislikes" JSON list: an existing entry for the name is
     * replaced in place, otherwise the new entry is appended. For stored [["a","0","1"]], a call
     * with "a", true, false turns the list into [["a","1","0"]]. Stored text that isn't valid JSON
     * makes the whole call a no-op.
     */
    protected static void saveDislike(String name, boolean disliked, boolean ignored) {
        try {
            JSONArray newEntry = buildDislikeEntry(name, disliked, ignored);

            String dislikes = getPref("dislikes");
            JSONArray jsdis = dislikes == null ? new JSONArray() : new JSONArray(dislikes);
            boolean found = false;
            for (int i = 0; i < jsdis.length(); i++) {
                JSONArray entry = jsdis.getJSONArray(i);
                String na = entry.getString(0);
                if (na.equals(name)) {
                    jsdis.put(i, newEntry);
                    found = true;
                    break;
                }
            }
            if (!found) {
                jsdis.put(newEntry);
            }
            savePref("dislikes", jsdis.toString());
            // Called after savePref. Because apply() changes the in-memory preferences at once,
            // any getPref("dislikes") from here on returns the new list.
            ReadFlags.loadDislikeFlags();

        } catch (final Exception ignored2) {
        }
    }

    // getByteCount not available below API 12
    protected static int getBitmapSize(final Bitmap bm) {
        // Returns 0 for a null bitmap. Example: a 400x300 ARGB_8888 bitmap has 1600 row bytes,
        // times 300 rows gives 480000 bytes.
        int size = 0;
        try {
            if (Build.VERSION.SDK_INT < 12) {
                size = bm.getRowBytes() * bm.getHeight();
            } else {
                size = bm.getByteCount();
            }
        } catch (final Exception ignored) {
        }
        return size;
    }

    /**
     * FROM_HTML_MODE_LEGACY on Android N and newer keeps the same block spacing as the
     * one-argument call used on older versions.
     */
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            // noinspection deprecation
            return Html.fromHtml(source);
        }
    }

    /**
     * Plays zoominfast on the incoming screen and hold on the outgoing one. Like every
     * overridePendingTransition call, it only takes effect right after startActivity or finish. An
     * animation name that doesn't resolve becomes id 0, which means no animation for that side.
     */
    protected static void animateZoomInFast(Activity cx) {
        try {
            cx.overridePendingTransition(getResourceId("anim", "zoominfast"), getResourceId("anim", "hold"));
        } catch (final Exception ignored) {
        }
    }

    /**
     * Reverse of animateSlide: the incoming screen holds while the leaving one plays slideinleft
     * or slideinright as its exit.
     */
    protected static void animateSlideReverse(Activity cx, boolean left) {
        try {
            cx.overridePendingTransition(getResourceId("anim", "hold"), getResourceId("anim", left ? "slideinleft" : "slideinright"));
        } catch (final Exception ignored) {
        }
    }

    /**
     * Pairs hold for the incoming screen with zoomout for the outgoing one; animateZoomOutFast
     * does the same with zoomoutfast.
     */
    protected static void animateZoomOut(Activity cx) {
        try {
            cx.overridePendingTransition(getResourceId("anim", "hold"), getResourceId("anim", "zoomout"));
        } catch (final Exception ignored) {
        }
    }

    protected static void animateZoomOutFast(Activity cx) {
        try {
            cx.overridePendingTransition(getResourceId("anim", "hold"), getResourceId("anim", "zoomoutfast"));
        } catch (final Exception ignored) {
        }
    }

    /**
     * Returns false instead of throwing when either argument is null.
     */
    protected static final boolean containsText(final String whole, final String sub) {
        try {
            return whole.contains(sub);
        } catch (final Exception ignored) {
        }
        return false;
    }

    /**
     * Drops one trailing character, so "abc" becomes "ab". For "" or null the substring fails and
     * the input comes back unchanged.
     */
    protected static String removeLastChar(String s) {
        try {
            return s.substring(0, s.length() - 1);
        } catch (final Exception ignored) {
        }
        return s;
    }

    /**
     * Built once and cached in deviceParams from these URL-encoded text values: device id,
     * language (app choice or system), package name, locale display name and manufacturer-model.
     * The API level, fixed version 43 and pid=1 are added as plain numbers. Example tail:
     * "&os=33&ver=43&pid=1&dname=Maker-Model". If building throws, nothing is cached and "" is
     * returned, so the next call tries again.
     */
    protected static final String getDeviceQuery() {

        // cached value
        try {
            if (deviceParams == null) {
                final int apiLevel = Build.VERSION.SDK_INT;
                final String brand = Build.MANUFACTURER + "-" + Build.MODEL;
                final String pn = getLocaleName();
                String l = ChatApp.getLanguage();
                if (l == null) {
                    l = getSystemLanguage();
                }
                final String mobid = getMobId();
                // tag request w package name
                final String pack = ChatApp.currentActivity.getPackageName();
                deviceParams = "&mobid=" + Uri.encode(mobid) + "&lang=" + Uri.encode(l) + "&pac=" + Uri.encode(pack) + "&locale=" + Uri.encode(pn)
                        + "&os=" + apiLevel + "&ver=" + 43 + "&pid=1&dname=" + Uri.encode(brand);
            }

        } catch (final Exception ignored) {
        }
        return deviceParams == null ? "" : deviceParams;
    }

    /**
     * Forces getDeviceQuery to rebuild on its next call, picking up a changed language, locale or
     * device id; getBaseQuery then sends the rebuilt text.
     */
    protected static final void resetDeviceQuery() {
        deviceParams = null;
    }

    /**
     * Starts as true. Below API 23, where permissions are granted at install, or when the check
     * throws, the answer is granted; only an explicit non-granted result gives false.
     */
    protected static boolean hasPermission(final String perm, Activity act) {
        boolean has = true;
        try {
            if (!supportsRuntimePermissions()) return true;
            final int check = act.checkSelfPermission(perm);
            if (check != PackageManager.PERMISSION_GRANTED) {
                has = false;
            }
        } catch (final Exception ignored) {
        }
        return has;
    }

    // Returns -1 if the image's orientation can't be read
    public static int getExifOrientation(Uri contentUri) {
        // Reads the MediaStore ORIENTATION column in degrees and returns it only when the query
        // yields exactly one row. Zero or several rows, a null cursor or any failure give -1.
        try {
            final String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            final Cursor cur = ChatApp.currentActivity.getContentResolver().query(contentUri, orientationColumn, null, null, null);
            if (assertionsOff || cur != null) {
                if (cur.getCount() != 1) {
                    cur.close();
                    return -1;
                }
            } else {
                throw new AssertionError();
            }
            cur.moveToFirst();
            final int orientation = cur.getInt(0);
            cur.close();
            return orientation;
        } catch (final Exception ignored) {
        }
        return -1;
    }

    /**
     * The no-title feature must be requested before setContentView, so dialogs are styled first,
     * as showNickDialog does. The background comes from the color_dark_translucent resource.
     */
    protected static void styleDialog(Dialog dialog) {
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int col = getResourceId("color", "color_dark_translucent");
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(dialog.getContext().getColor(col)));
        } catch (final Exception ignored) {
        }
    }

    /**
     * Resolves a theme attribute and follows references, so an attribute pointing at a color
     * resource yields the final value. An unresolved attribute leaves data at 0.
     */
    protected static int resolveThemeAttr(final Activity cx, int attr) {
        try {
            TypedValue typedValue = new TypedValue();
            cx.getTheme().resolveAttribute(attr, typedValue, true);
            return typedValue.data;
        } catch (final Exception ignored) {
        }
        return 0;
    }

    /**
     * Rotates the top-left width by height pixels of src with filtering. A 90 degree turn of a
     * 400x300 bitmap gives 300x400, which is why resizeForUpload reads the width again afterwards.
     * On failure the original bitmap is returned.
     */
    protected static Bitmap rotateBitmap(final Bitmap src, final int degree, final int width, final int height) {
        Bitmap bm1 = src;
        try {
            final Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bm1 = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        } catch (final Exception ignored) {
        }
        return bm1;
    }

    /**
     * Uses ANDROID_ID, except when it equals the value the code treats as shared by many devices.
     * In that case a UUID is generated once and stored under pref_mobid, so later calls return the
     * same id. Returns null when the settings lookup yields nothing or fails.
     */
    protected static final String getMobId() {
        String str = null;
        try {
            str = Settings.Secure.getString(ChatApp.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            // known duplicate android id, use a generated one instead
            final String badAndroidId = "9774d56d682e549c";
            if (str.equals(badAndroidId)) {
                str = getPref("pref_mobid");
                if (str == null) {
                    str = UUID.randomUUID().toString();
                    savePref("pref_mobid", str);
                }
            }

        } catch (final Exception ignored) {
        }
        return str;
    }

    // Create 32bit ARGB color bitmap scaled to the given width
    protected static Bitmap scaleBitmap(final Bitmap src, final int maxWidth) {
        // Height keeps the aspect ratio: 1600x1200 with maxWidth 800 gives 800x600 and scale 0.5.
        // The canvas scales about the target centre (400,300), and the source is drawn at
        // (400-800, 300-600) = (-400,-300). Its corners therefore land at (0,0) and (800,600), so
        // it fills the new bitmap exactly. Returns null on failure.
        Bitmap resizedImageBitmap = null;
        try {

            final float scale;
            final float px;
            final float py;
            final float ax;
            final float ay;
            final int height = (int) (maxWidth * ((double) src.getHeight() / src.getWidth()));

            resizedImageBitmap = Bitmap.createBitmap(maxWidth, height, Bitmap.Config.ARGB_8888);
            scale = (float) maxWidth / src.getWidth();
            px = (float) src.getWidth() / 2;
            py = (float) src.getHeight() / 2;
            ax = (float) maxWidth / 2;
            ay = (float) height / 2;
            final Matrix matrix = new Matrix();
            matrix.setScale(scale, scale, ax, ay);
            // use the matrix transformation for the bitmap drawn on the canvas
            final Canvas canvas = new Canvas(resizedImageBitmap);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(src, ax - px, ay - py, new Paint(Paint.FILTER_BITMAP_FLAG));

        } catch (final Exception ignored) {
        }
        return resizedImageBitmap;
    }

    /**
     * Rotates first if needed, then checks the width. A photo wider than 800 px is scaled down to
     * 800. Otherwise, when needScale is set and density exceeds 1.1, a photo narrower than screen
     * width minus 40 is enlarged to the smaller of width times density and that limit. Example:
     * width 400, density 2 and a 1080 px screen give limits 800 and 1040, so the photo becomes 800
     * wide. Any failure, including a null input, returns null.
     */
    protected static Bitmap resizeForUpload(Bitmap bm1, final int degrees, boolean needScale) {
        try {
            // max photos width = 800 px
            int maxWidth = 800;
            boolean isTooLarge = false;
            boolean isTooSmall = false;

            // Measures bitmap size in bytes
            ChatUtil.getBitmapSize(bm1);
            int width = bm1.getWidth();
            int height = bm1.getHeight();

            // Only positive angles rotate; the -1 from getExifOrientation and 0 leave the bitmap
            // as it is. The width is read again because a quarter turn swaps the sides.
            if (degrees > 0) {
                bm1 = ChatUtil.rotateBitmap(bm1, degrees, width, height);
                width = bm1.getWidth();
                bm1.getHeight();
            }

            // Judged on the width after rotation, so a tall photo turned sideways can cross the
            // 800 px limit here.
            isTooLarge = width > 800;

            // scale up small photos on high density screens
            final float density = getDensity();
            if (needScale && !isTooLarge && density > 1.1) {
                maxWidth = getScreenWidth() - 40;
                if (width < maxWidth) {
                    // scale up
                    isTooSmall = true;
                    final int scaledMaxWidth = (int) (width * density);
                    if (scaledMaxWidth < maxWidth) {
                        maxWidth = scaledMaxWidth;
                    }
                } // else photo already hi resolution
            }

            if (isTooSmall || isTooLarge) {
                bm1 = scaleBitmap(bm1, maxWidth);
            }

            ChatUtil.getBitmapSize(bm1);
            return bm1;

        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * If getFilePath finds a path, the file is decoded from disk; otherwise loadBitmapFromStream
     * reads through the content resolver. Either way inSampleSize 2 halves each side (a 4000x3000
     * image decodes as 2000x1500) before resizeForUpload. Catching Throwable also covers an
     * OutOfMemoryError, returning the last bitmap assigned or null.
     */
    protected static Bitmap loadScaledBitmap(Uri contentUri, boolean needScale) {
        Bitmap bm1 = null;
        try {

            final String path = getFilePath(contentUri);
            if (path == null) {
                bm1 = loadBitmapFromStream(contentUri, needScale);
            } else {
                final int degrees = getExifOrientation(contentUri);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bm1 = BitmapFactory.decodeFile(path, options);
                bm1 = resizeForUpload(bm1, degrees, needScale);
            }

        } catch (final Throwable e) {
        }
        return bm1;
    }

    /**
     * Decodes at half size from the resolver stream, then calls getExifOrientation with the same
     * uri before resizing. The result is null if the uri can't be opened or decoded, because
     * resizeForUpload returns null for a null bitmap.
     */
    protected static Bitmap loadBitmapFromStream(Uri contentUri, boolean needScale) {
        Bitmap bm1 = null;
        try {

            // The stream is closed once decoded.
            InputStream stream = ChatApp.currentActivity.getContentResolver().openInputStream(contentUri);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bm1 = BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            final int degrees = getExifOrientation(contentUri);
            bm1 = resizeForUpload(bm1, degrees, needScale);

        } catch (final Exception e) {
        }
        return bm1;
    }


    /**
     * Records the choice in ChatApp.currentTheme even for values other than 1, 2 or 3, which leave
     * the activity's theme unchanged. setTheme only affects views created afterwards, so this
     * belongs before setContentView.
     */
    protected static void applyTheme(int theme, final Activity activity) {
        try {
            ChatApp.currentTheme = theme;
            switch (theme) {
                case 1: {
                    activity.setTheme(R.style.ChatThemeLight);
                    break;
                }
                case 2: {
                    activity.setTheme(R.style.ChatThemeDark);
                    break;
                }
                case 3: {
                    activity.setTheme(R.style.ChatThemeLady);
                    break;
                }
            }
        } catch (final Exception ignored) {
        }
    }

    protected static final String getSessionId() {
        return sessionId;
    }

    protected static final void resetSession() {
        // null rather than "" marks no session: getMobidQuery then stops caching, and hasSession
        // returns false.
        sessionId = null;
        mobidQuery = null;
    }

    protected static final void setSessionId(final String sessionId) {
        // Clearing mobidQuery keeps the cached fragment from carrying the old sid; deviceParams
        // holds no sid and is kept.
        ChatUtil.sessionId = sessionId;
        ChatUtil.mobidQuery = null;
    }


    protected static final int getNumPosts() {
        // Returns 0 when pref_numposts is unset or not a number.
        try {
            String str = getPref("pref_numposts");
            if (str != null) {
                return Integer.parseInt(str);
            }
        } catch (final Exception e) {
        }

        return 0;
    }

    protected static final void saveUid(String uid) {
        try {
            savePref("pref_uid", uid);

        } catch (final Exception ignored) {
        }
    }

    protected static final String getUid() {
        // On first use builds an id from a UUID, or from randomToken if that fails, then strips
        // dashes and keeps 20 characters. A UUID's 36 characters lose 4 dashes to leave 32 hex
        // digits; the first 20 are stored under pref_uid and returned by every later call.
        String uid = null;
        try {
            uid = getPref("pref_uid");

            if (isNullOrEmpty(uid)) {
                uid = "";
                try {
                    uid = UUID.randomUUID().toString();
                } catch (final Exception ignored) {
                }
                if (isNullOrEmpty(uid)) {
                    uid = randomToken();
                }
                // format uid to an alphanumeric str, dashes removed
                uid = uid.replace("-", "");
                uid = uid.substring(0, 20);
                saveUid(uid);
            }

        } catch (final Exception ignored) {
        }
        return uid;
    }

    protected static final String randomId() {
        // Stored nowhere: 10 hex characters from a fresh UUID with dashes removed, or "00000" if
        // that fails.
        String id = "00000";
        try {
            id = UUID.randomUUID().toString();
            id = id.replace("-", "");
            id = id.substring(0, 10);
        } catch (final Exception ignored) {
        }
        return id;
    }

    protected static final void showAlert(final String alertMsg, final Context cx) {
        // Builds a one-button alert: the alert layout with its cancel button hidden and the other
        // button labelled with the done string, which dismisses the dialog. makeDialogTransparent
        // runs before setContentView because window features must be requested first.
        try {
            final Dialog alert = new Dialog(cx);
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ChatUtil.makeDialogTransparent(alert);
            alert.setContentView(ChatUtil.getResourceId("layout", "alert"));

            final TextView msg = alert.findViewById(ChatUtil.getResourceId("id", "alerttext"));
            msg.setText(alertMsg);

            final Button buttonCancel = alert.findViewById(ChatUtil.getResourceId("id", "alertcancel"));
            ChatUtil.hideView(buttonCancel);

            final Button buttonAlert = alert.findViewById(ChatUtil.getResourceId("id", "alertagain"));
            final int doneId = ChatUtil.getResourceId("string", "done");
            buttonAlert.setText(cx.getResources().getString(doneId));
            buttonAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        alert.dismiss();
                    } catch (final Exception ignored) {
                    }
                }
            });
            alert.show();

        } catch (final Exception ignored) {
        }
    }

    protected static void hideKeyboard(final EditText nickText) {
        // Needs the field's window token, so nothing happens for a null field.
        try {
            final InputMethodManager imm = (InputMethodManager) ChatApp.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (nickText != null) {
                imm.hideSoftInputFromWindow(nickText.getWindowToken(), 0);
            }
        } catch (final Exception ignored) {
        }
    }

    protected static void initResources() {
        // Takes the package name and resources from the current activity; getResourceId calls this
        // while resources is still null.
        try {
            ChatUtil.packageName = ChatApp.currentActivity.getPackageName();
            ChatUtil.resources = ChatApp.currentActivity.getResources();
        } catch (final Exception ignored) {
        }
    }

    protected static void makeDialogTransparent(final Dialog dialog) {
        // Also requests no title, so it has to run before the dialog gets its content view.
        // requireNonNull turns a missing window into an exception, which is swallowed.
        try {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        } catch (final Exception ignored) {
        }
    }

    protected static void clearPopupBackground(final PopupWindow popup) {
        try {
            if (null != popup) {
                popup.setBackgroundDrawable(null);
            }
        } catch (final Exception ignored) {
        }
    }

    protected static void enterFullscreen(final Activity act) {
        // requestFeature is only allowed before the content view is set, so call this before
        // setContentView. FLAG_FULLSCREEN hides the status bar, and from Android R the insets
        // controller also hides the status and navigation bars.
        try {
            final Window window = act.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = act.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                }
            }

        } catch (final Throwable ignored) {
        }
    }

    protected static void hideView(final View view) {
        try {
            view.setVisibility(View.GONE);
        } catch (final Exception ignored) {
        }
    }

    protected static void showView(final View view) {
        try {
            view.setVisibility(View.VISIBLE);
        } catch (final Exception ignored) {
        }
    }

    protected static final boolean supportsRuntimePermissions() {
        // Runtime permission checks start at API 23, hence the comparison with 22.
        return Build.VERSION.SDK_INT > 22;
    }

    protected static void setLocale(String lang) {
        // Sets both the JVM default locale and the current activity's resource configuration.
        // String lookups that follow, and toUpperCase in the label helpers, then use the new
        // language. Labels already cached and the locale part of deviceParams only change after
        // clearLabelCache and resetDeviceQuery.
        try {
            final Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            final Configuration config = new Configuration();
            config.setLocale(locale);
            final Resources res = ChatApp.currentActivity.getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());

        } catch (Exception e) {
        }
    }

    protected static final String getLocaleName() {
        // Returns the display name of the first configured locale, such as "English (United
        // States)" under an English default locale, not a language tag. "en-US" is only the
        // fallback when reading fails.
        String str = "en-US";
        try {
            // New versions of Android (Nougat+) allow multiple system locales.
            final Configuration config = ChatApp.currentActivity.getResources().getConfiguration();
            Locale locale = null;
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                locale = config.locale;
            }
            else {
                locale = config.getLocales().get(0);
            }
            str = locale.getDisplayName();
        }
        catch (final Exception ignored) {
        }
        return str;
    }

    // ISO 639-1
    protected static final String getSystemLanguage() {
        // Java reports Indonesian with the legacy code "in", which is mapped to "id". Falls back
        // to "en" when the lookup fails.
        String lang = "en";
        try {
            lang = Locale.getDefault().getLanguage();
            if ("in".equals(lang)) {
                lang = "id";
            }

        } catch (final Exception ignored) {
        }
        return lang;
    }

    /**
     * Null or empty ids are ignored so the last valid id is kept.
     */
    protected static final void setOwnUid(final String uid) {
        try {
            if (uid != null && uid.length() > 0) {
                ChatUtil.ownUid = uid;
            }
        } catch (final Exception ignored) {
        }
    }

    protected static void broadcastNickOk() {
        // Reaches any receiver registered with LocalBroadcastManager for the "nickok" action in
        // this process. showNickDialog calls this after saving a nickname when its broadcast flag
        // is set.
        try {
            final Intent intent = new Intent("nickok");
            // Sends the "nickok" intent through LocalBroadcastManager using the current activity.
            LocalBroadcastManager.getInstance(ChatApp.currentActivity).sendBroadcast(intent);

        } catch (final Exception ignored) {
        }
    }

    // sends a GET request and discards the response
    protected static void fetchUrl(final String url) {
        // Enqueued on ChatApp.httpClient, so it returns at once. The callback closes the response
        // to release the connection, and failures are only printed.
        try {
            final Request req = new Request.Builder()
                    .url(url)
                    .build();

            ChatApp.httpClient.newCall(req).enqueue(new Callback() {

                @Override
                public void onResponse(final okhttp3.Call call, final Response response) throws IOException {
                    response.isSuccessful();
                    ChatUtil.closeResponse(response);
                }

                @Override
                public void onFailure(final okhttp3.Call call, final IOException e) {
                    e.printStackTrace();
                }
            });

        } catch (final Exception ignored) {
        }
    }

    protected static void uploadPhoto(final String url, final File avatarfile, final String filename) {
        // Posts a multipart form with one part named photo, carrying the file under the given
        // filename as image/jpg; the call returns at once.
        try {
            final MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("photo", filename, RequestBody.create(jpegType, avatarfile))
                    .build();

            final Request req = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            ChatApp.httpClient.newCall(req).enqueue(new Callback() {

                @Override
                public void onFailure(final okhttp3.Call call, final IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(final okhttp3.Call call, final Response response) throws IOException {
                    // Throwing on a non-success status hands the failure to the HTTP client on its
                    // callback thread; the response is closed first.
                    if (!response.isSuccessful()) {
                        closeResponse(response);
                        throw new IOException("Unexpected code " + response);
                    } else {
                        // Reading the body with string() consumes it and also closes it.
                        response.body().string();
                    }
                }
            });

        } catch (final Exception ignored) {
        }
    }

    protected static void closeResponse(final Response response) {
        // Closes the body first, then the response; if either fails, the error is ignored.
        try {
            response.body().close();
            response.close();
        } catch (final Exception ignored) {
        }
    }


    protected static int getScreenHeight() {
        // Cached after the first positive read. Real metrics are used, so the height includes the
        // system bars. Returns 0 when metrics can't be read; 0 is not cached, so the next call
        // tries again.
        try {
            if (screenHeight > 0) {
                return screenHeight;
            }
            screenHeight = getDisplayMetrics().heightPixels;
            return screenHeight;
        } catch (final Exception ignored) {
        }
        return 0;
    }

    protected static int getScreenWidth() {
        // Caches the same way as getScreenHeight; resizeForUpload subtracts 40 from this for its
        // upscale limit.
        try {
            if (screenWidth > 0) {
                return screenWidth;
            }
            screenWidth = getDisplayMetrics().widthPixels;
            return screenWidth;
        } catch (final Exception ignored) {

        }
        return 0;
    }

    protected static float getScreenWidthDp() { // screen width in density-independent pixels
        // Divides the width in pixels by density: 1080 px at density 2.5 gives 432 dp.
        try {
            return getScreenWidth() / getDensity();
        } catch (final Exception ignored) {
        }
        return 0;
    }

    protected static float getDensity() {
        // Returns 0 when metrics are unavailable; resizeForUpload then skips upscaling because 0
        // is not above 1.1.
        try {
            return getDisplayMetrics().density;
        } catch (final Exception ignored) {
        }
        return 0;
    }

    protected static DisplayMetrics getDisplayMetrics() {
        // getRealMetrics reports the full display, including areas used by the status and
        // navigation bars. Returns null on failure, which makes the size helpers return 0.
        try {
            final WindowManager wm = (WindowManager) ChatApp.currentActivity.getSystemService(Context.WINDOW_SERVICE);
            final DisplayMetrics displaymetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(displaymetrics);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                wm.getCurrentWindowMetrics().getBounds();
            }
            return displaymetrics;

        } catch (final Exception e) {
        }
        return null;
    }

    protected static boolean isScreenOn() {
        // Only Android R and newer are checked; older versions, or a missing display, answer true.
        boolean on = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final Display display = ChatApp.currentActivity.getDisplay();
                Objects.requireNonNull(display);
                on = display.getState() != Display.STATE_OFF;
            }
        } catch (final Exception ignored) {
        }
        return on;
    }

    protected static boolean isNullOrEmpty(String str) {
        if (str == null) return true;
        try {
            return str.isEmpty();
        } catch (final Exception ignored) {
        }
        return true;
    }

    protected static boolean hasSession() {
        // Needs at least two characters, so null, "" and any one-character id count as no session.
        try {
            String sid = getSessionId();
            return sid != null && sid.length() > 1;
        } catch (final Exception ignored) {
        }
        return false;
    }

    protected static int getResourceId(final String res, final String name) {
        // getIdentifier returns 0 for an unknown name, and so does this on failure. A 0 id passed
        // to overridePendingTransition means no animation, while getString(0) throws and the
        // callers swallow that.
        try {
            if (ChatUtil.resources == null) {
                ChatUtil.initResources();
            }
            final int id = ChatUtil.resources.getIdentifier(name, res, ChatUtil.packageName);
            return id;
        } catch (final Exception e) {
        }
        return 0;
    }

    protected static void playNotification() {
        // Plays the default notification ringtone only when soundEnabled is set; a null ringtone
        // ends in the catch.
        try {
            // check if sound is enabled in settings
            if (!soundEnabled) {
                return;
            }
            final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            final Ringtone r = RingtoneManager.getRingtone(ChatApp.currentActivity, notification);
            r.play();

        } catch (final Exception ignored) {
        }
    }

    /**
     * Returns 0 if the own uid is not known yet, 1 if uid is the own one, and 2 otherwise,
     * including a null uid.
     */
    protected static final int compareOwnUid(final String uid) {
        try {
            final String curr = ChatUtil.ownUid;
            if (curr == null) {
                return 0;
            } else if (curr.equals(uid)) {
                return 1;
            }
        } catch (final Exception ignored) {
        }

        return 2;
    }

    protected static void sendLogs(String url) {
        // Skips the request when isNetworkAvailable is false, so the URL is dropped, not queued.
        try {
            if(isNetworkAvailable()) {
                new TextFetchTask().execute(url);
            }

        } catch (final Exception e) {
        }
    }

    protected static final void uploadLogs() {
        // Takes the pending logs with force set, which clears them before the send, so the logs
        // from a call that doesn't go out are gone. getDeviceQuery supplies the device fields.
        try {
            String url = "https://chatserver.example/ladychat/log.php?" + getDeviceQuery();
            url += "&logs=" + Uri.encode(takeLogs(true));
            sendLogs(url);

        } catch (final Exception e) {
        }
    }

    protected static String takeLogs(final boolean force) {
        // With force set, returns the whole JSON array text (["a","b"] for two lines) and empties
        // the buffer. Without it, returns each line followed by a newline ("a\nb\n") and keeps the
        // buffer. Returns "" when empty or on error.
        String result = "";
        try {
            final int len = pendingLogs != null ? pendingLogs.length() : 0;

            if (force) {
                result = len > 0 ? pendingLogs.toString() : "";
                pendingLogs = null;

            } else {
                for (int i = 0; i < len; ++i) {
                    String line = pendingLogs.getString(i);
                    result += line;
                    result += "\n";
                }
            }

        } catch (final Exception ignored) {
            return "";
        }
        return result;
    }

    protected static final void showToast(final String msg, final boolean longDuration) {
        try {
            final Toast toast = Toast.makeText(ChatApp.currentActivity, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
        } catch (final Exception ignored) {
        }
    }

    protected static void showConnectionAlert(boolean connected) {
        // Acts only when connected is false, so it looks up no_connection. The alert is posted to
        // the main looper one second later and shows on whichever activity is current at that
        // time.
        try {
            if (!connected) {
                int resId = getResourceId("string", connected ? "check_connection" : "no_connection");
                final String txt = ChatApp.currentActivity.getResources().getString(resId);
                Runnable showAlert = new Runnable() {
                    @Override
                    public void run() {
                        ChatUtil.showAlert(txt, ChatApp.currentActivity);
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(showAlert, 1000); // wait 1 sec
            }
        } catch (Exception e) {
        }
    }

    protected static void setBackgroundColorByName(String colorName, View v) {
        // Looks the color up by resource name; an unknown name gives id 0, getColor throws, and
        // the background stays unchanged.
        try {
            final int id = getResourceId("color", colorName);
            v.setBackgroundColor(ContextCompat.getColor(ChatApp.currentActivity, id));

        } catch (final Exception ignored) {
        }
    }

    protected static void showLoginError() {
        try {
            final int resId = getResourceId("string", "loginerror");
            ChatUtil.showAlert(ChatApp.currentActivity.getResources().getString(resId), ChatApp.currentActivity);

        } catch (final Exception ignored) {
        }
    }

    protected static String getRelativeTime(final String timestamp) {
        // Parses seconds, converts them to milliseconds and shifts the time one second earlier:
        // "100" becomes 99000 ms. FORMAT_ABBREV_ALL gives the short forms. Text that isn't a
        // number gives "".
        String str = "";
        try {
            // timestamp counts secs
            return DateUtils.getRelativeTimeSpanString(Long.parseLong(timestamp) * 1000 - 1000, System.currentTimeMillis(), 0, DateUtils.FORMAT_ABBREV_ALL).toString();
        } catch (final Exception ignored) {
        }
        return str;
    }

    protected static void setSubmitLabel(final Button buttonSubmit) {
        // The uppercase label is cached on first use, so it keeps the language active at that
        // moment until clearLabelCache runs.
        try {
            if (submitLabel == null) {
                int resId = getResourceId("string", "submit");
                submitLabel = ChatApp.currentActivity.getResources().getString(resId).toUpperCase();
            }
            if (submitLabel != null) buttonSubmit.setText(submitLabel);

        } catch (final Exception ignored) {
        }
    }

    protected static void setCancelLabel(final Button buttonCancel) {
        try {
            if (cancelLabel == null) {
                int resId = getResourceId("string", "cancel");
                cancelLabel = ChatApp.currentActivity.getResources().getString(resId).toUpperCase();
            }
            if (cancelLabel != null) buttonCancel.setText(cancelLabel);

        } catch (final Exception ignored) {
        }
    }

    protected static String getStringResource(final String name) {
        // Unlike the label setters, this reads and uppercases the string on every call; it returns
        // null for an unknown name.
        String s = null;
        try {
            final int id = ChatUtil.getResourceId("string", name);
            s = ChatApp.currentActivity.getResources().getString(id).toUpperCase();

        } catch (final Exception ignored) {
        }
        return s;
    }

    protected static void clearLabelCache() {
        try {
            submitLabel = null;
            cancelLabel = null;
        } catch (final Exception ignored) {
        }
    }

    protected static boolean isNetworkAvailable() {
        // From Android M the active network counts only if it has Wi-Fi, cellular or Ethernet
        // transport, so other transports answer false. Older versions ask NetworkInfo.isConnected.
        // Any failure answers false.
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ChatApp.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities connection = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                if (connection != null && (connection.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || connection.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || connection.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                    isConnected = true;
                }
            } else {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork == null) return isConnected;
                isConnected = activeNetwork.isConnected();
            }
        } catch (final Exception e) {
        }
        return isConnected;
    }

    protected static void animateZoomIn(Activity act) {
        // Plays zoomin on the incoming screen and hold on the outgoing one; animateSlide does the
        // same with slideinleft or slideinright as the incoming animation.
        try {
            act.overridePendingTransition(getResourceId("anim", "zoomin"), getResourceId("anim", "hold"));
        } catch (final Exception ignored) {
        }
    }

    protected static void animateSlide(final Activity act, final boolean left) {
        try {
            act.overridePendingTransition(getResourceId("anim", left ? "slideinleft" : "slideinright"), getResourceId("anim", "hold"));
        } catch (final Exception ignored) {
        }
    }

    protected static void showKeyboard(final EditText nickText) {
        // Posted 100 ms later on the main looper. showNickDialog calls this before dialog.show(),
        // so the request runs after show has already been called.
        try {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        final InputMethodManager imm = (InputMethodManager) ChatApp.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(nickText, InputMethodManager.SHOW_IMPLICIT);
                    } catch (final Exception ignored) {
                    }
                }
            }, 100); // wait 0.1 sec  delayMillis

        } catch (final Exception ignored) {
        }
    }

    protected static void showNickDialog(final Activity activity, final boolean broadcast) {
        // A nickname needs at least three characters. "ab" shows the min_search alert and keeps
        // the dialog open. "abc" is saved under nick; the keyboard is hidden, the dialog closes
        // and, when broadcast is set, nickok is sent.
        try {
            Dialog dialog = new Dialog(activity);
            styleDialog(dialog);
            dialog.setContentView(getResourceId("layout", "nickpopup"));

            final EditText nickText = dialog.findViewById(getResourceId("id", "nickentry"));
            // The flag alone, without a class flag, gives no text class.
            nickText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            final Button buttonSubmit = dialog.findViewById(getResourceId("id", "nicksubmit"));
            setSubmitLabel(buttonSubmit);

            buttonSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final String nick = nickText.getText().toString();
                    if (nick.length() >= 3) {
                        ChatUtil.savePref("nick", nick);
                        hideKeyboard(nickText);
                        dialog.dismiss();
                        if (broadcast) {
                            broadcastNickOk();
                        }
                    } else {
                        final int id = getResourceId("string", "min_search");
                        ChatUtil.showAlert(ChatApp.currentActivity.getResources().getString(id), ChatApp.currentActivity);
                    }
                }
            });

            playSound();
            showKeyboard(nickText);
            dialog.show();
        } catch (final Exception ignored) {
        }
    }

    protected static final String getPref(final String key) {
        // Returns null when the key is absent or there is no current activity to reach the
        // "ladychat" preferences.
        String str = null;
        try {
            final SharedPreferences pref = ChatApp.currentActivity.getSharedPreferences("ladychat", Context.MODE_PRIVATE);
            str = pref.getString(key, null);

        } catch (final Exception ignored) {
        }
        return str;
    }

    protected static String getContactValue(final Intent intent, Activity activity) {
        // Reads the picked contact's _ID and HAS_PHONE_NUMBER. A value of "1" sends the lookup to
        // getContactPhone and anything else to getContactEmail, so the result may be a phone
        // number or an email. It is null when the intent has no data or the row can't be read, and
        // "" when the lookup finds no entry.
        String possibleEmail = null;

        try {
            final Uri result = intent.getData();
            if (!assertionsOff && result == null) {
                throw new AssertionError();
            }
            //query the contact
            final Cursor cursor = activity.getContentResolver().query(result, null, null, null, null);
            if (!assertionsOff && cursor == null) {
                throw new AssertionError();
            }
            if(cursor.moveToFirst()) {
                final String contactId = cursor
                        .getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                final int hasPhone =  cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                String p =   hasPhone >= 0 ? cursor.getString(hasPhone) : "";

                final int name =   cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                if (name >= 0) {
                    cursor.getString(name);
                }

                if (p.equalsIgnoreCase("1")) possibleEmail = getContactPhone(activity, contactId);
                else possibleEmail = getContactEmail(activity, contactId);// contact is email address
            }
            cursor.close();

        } catch (final Exception ignored) {
        }
        return possibleEmail;
    }

    protected static String getContactEmail(Activity act, String contactId){
        // Returns the address of the first email row whose CONTACT_ID equals the given id, or ""
        // when there is none; the finally block closes the cursor.
        String possibleEmail = "";
        Cursor cur = null;

        try {
            ContentResolver cr = act.getContentResolver();
            cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID+" = "+contactId, null, null);
            if (!assertionsOff && cur == null) {
                throw new AssertionError();
            }
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                int e =  cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                if (e >= 0)
                    possibleEmail = cur.getString(e);
            }
        }
        catch (final Exception ignored) {}
        finally {
            try {
                cur.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return possibleEmail;
    }

    protected static String getContactPhone(Activity act, String contactId){
        // Works like getContactEmail but reads phone rows and returns the NUMBER of the first
        // match.
        String phone = "";

        Cursor cur = null;

        try {
            ContentResolver cr = act.getContentResolver();
            cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = "+contactId, null, null);

            if (!assertionsOff && cur == null) {
                throw new AssertionError();
            }
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                int e = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                if (e >= 0)
                    phone = cur.getString(e);
            }
        } catch (final Exception e) {
        } finally {
            try {
                cur.close();
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return phone;
    }

    protected static String getFilePath(Uri uri){
        // Asks the provider for the DATA column. It returns null when the cursor is empty, the
        // column is missing or the query fails, which sends loadScaledBitmap to stream decoding.
        String filePath = null;
        Cursor cursor = null;
        try {
            String filePathColumn[] = { MediaStore.Images.Media.DATA };
            cursor = ChatApp.currentActivity.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (!assertionsOff && cursor == null) {
                throw new AssertionError();
            }
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
            return filePath;

        } catch (final Exception ignored) {
            if (cursor != null) cursor.close();
            return null;
        }
    }

    protected static boolean[] getDislikeFlags(final String key) {
        // Returns {dislike, ignore} for key; both stay false unless ReadFlags.isFlagged(key) is
        // true and the stored list has an entry for the key. An entry ["nick1","1","0"] gives
        // {true, false}. Returns null if the stored text isn't valid JSON.
        try {
            final boolean found = ReadFlags.isFlagged(key);
            boolean[] res = new boolean[]{false, false};
            if (found) {
                // retrieve value stored in phone
                String str = getPref("dislikes");
                JSONArray jsdis = str==null ? new JSONArray() : new JSONArray(str);
                for (int i = 0; i < jsdis.length(); ++i) {
                    JSONArray entry = jsdis.getJSONArray(i);
                    String k = entry.getString(0);
                    if (k.equals( key)) {
                        String s = entry.getString(1);
                        String d = entry.getString(2);
                        res[0] = "1".equals(s);
                        res[1] = "1".equals(d);
                        return res;
                    }
                }
            }
            return res;
        } catch (final Exception ignored) {
        }
        return null;
    }

    protected static JSONArray getDislikes() {
        // Returns an empty array when nothing is stored, and null when the stored text can't be
        // parsed.
        try {
            String str = getPref("dislikes");
            return str==null ? new JSONArray() : new JSONArray(str);
        } catch (final Exception ignored) {}
        return null;
    }

    protected static JSONArray buildDislikeEntry(String userString, boolean isDislike, boolean isIgnore) {
        // Sets the entry layout shared with saveDislike and getDislikeFlags: the name, then
        // dislike and ignore, each as "1" or "0".
        try {
            final JSONArray u = new JSONArray();
            u.put(userString);
            u.put(isDislike ? "1" : "0");
            u.put(isIgnore ? "1" : "0");
            return u;
        } catch (final Exception ignored) {}
        return null;
    }

    protected static void shareText(final String text) {
        // Wraps the send intent in a chooser titled Share and starts it from the current activity.
        try {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            ChatApp.currentActivity.startActivity(Intent.createChooser(shareIntent, "Share"));

        } catch (final Exception e) {
        }
    }

}
