/*
 * Gathers static Android helpers for text tidying, device and package details joined into a URL
 * query, screen and view geometry, circular-reveal and spring animations, shared preferences, and
 * intents for browsing, sharing and email. buildDeviceQuery pulls getLanguage, getAndroidId and
 * getVersionInfo into one string, and sendFeedbackEmail combines getResourceId, getAndroidId and
 * getAppVersion. putPref and getPref share one preferences file. Nearly every method catches its
 * own exceptions and returns a fallback such as "", 0, null or its input; getScreenCenter has no
 * catch, so its failures reach the caller.
 */
package com.lanretia.quiz;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Locale;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import okhttp3.Response;

final class UiUtils
{
    /**
     * Uppercases only the first character with the default locale, e.g. "quiz" becomes "Quiz";
     * null or "" makes substring throw, so the input comes back unchanged.
     */
    protected static String capitalize(String str)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            str = str.substring(0, 1).toUpperCase() + str.substring(1);
        }
        catch (Exception e)
        {
        }

        /*
         * Return output.
         */
        return str;
    }

    /**
     * Returns the device's ANDROID_ID string, or "0" when the lookup throws; sendFeedbackEmail
     * cuts it to its first 8 characters.
     */
    protected static final String getAndroidId(Activity ca)
    {
        /*
         * Locals.
         */
        String androidId = "0";

        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get device id.
             */
            androidId = Settings.Secure.getString(ca.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
        }

        /*
         * Return output.
         */
        return androidId;
    }

    /**
     * Gives the default locale's language code, e.g. "en" or "de"; the "en" fallback is used only
     * if the lookup throws.
     */
    protected static final String getLanguage()
    {
        /*
         * Locals.
         */
        String language = "en";

        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get language code.
             */
            language = Locale.getDefault().getLanguage();
        }
        catch (Exception e)
        {
        }

        /*
         * Return output.
         */
        return language;
    }

    /**
     * Every value is URI-encoded here except version, which getVersionInfo encodes. Parameter
     * order follows the AppConfig prefixes. Any failure gives "".
     */
    protected static final String buildDeviceQuery(Activity ca)
    {
        /*
         * Locals.
         */
        String output = "";

        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get device info.
             */
            int sdk = Build.VERSION.SDK_INT;
            // Manufacturer and model are joined with a hyphen before encoding, so any spaces
            // inside them become %20.
            String brand = Uri.encode(Build.MANUFACTURER + "-" + Build.MODEL);
            String language = Uri.encode(UiUtils.getLanguage());
            String deviceId = Uri.encode(UiUtils.getAndroidId(ca));
            String packageName = Uri.encode(ca.getPackageName());
            // Appended directly after brand in the query; it starts with AppConfig.versionParam,
            // and on failure it is "", so the query lacks the version parts while pidParam still
            // ends it.
            String version = UiUtils.getVersionInfo(ca);

            /*
             * Construct query.
             */
            output = AppConfig.mobIdParam + deviceId + AppConfig.langParam + language + AppConfig.packageParam + packageName + AppConfig.osParam + ("" + sdk) + AppConfig.displayNameParam + brand + version + AppConfig.pidParam;

        }
        catch (Exception e)
        {
        }

        /*
         * Return output.
         */
        return output;
    }

    protected static final String getVersionInfo(Activity ca)
    {
        /*
         * Locals.
         */
        String versionInfo = "";

        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get version info.
             */
            PackageInfo packageInfo = ca.getPackageManager().getPackageInfo(ca.getPackageName(), 0);
            int versionCodeOld = packageInfo.versionCode;
            int versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
            // Uri.encode turns a name like "1.2 beta" into "1.2%20beta"; the result is
            // versionParam, that name, installVersionParam and packageInfo.versionCode in that
            // order.
            String versionName = Uri.encode(packageInfo.versionName);

            /*
             * Construct version info.
             */
            versionInfo = AppConfig.versionParam + versionName + AppConfig.installVersionParam + packageInfo.versionCode;
        }
        catch (Exception e)
        {
        }

        /*
         * Return output.
         */
        return versionInfo;
    }

    protected static final void openUrl(Context ctx, String url)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Open url in web browser
             */
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // With no app able to open the URL, startActivity throws ActivityNotFoundException,
            // which is swallowed, so nothing visible happens.
            ctx.startActivity(i);
        }
        catch (Exception e)
        {
        }
    }

    protected static final void setFullscreen(Activity ca)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Set full screen mode.
             */
            Window window = ca.getWindow();
            // requestFeature throws once the window has content, so this must run before
            // setContentView; on that throw setFlags below is skipped too and the window keeps its
            // title and status bar.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Throwable e)
        {
        }
    }

    protected static void lockPortrait(Activity ca)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Lock orientation.
             */
            ca.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        catch (Exception e)
        {
        }
    }

    protected static void shareText(Context ctx, String text)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Share text.
             */
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The chooser lists apps that accept plain text under the title "Share"; if none can,
            // the exception is swallowed.
            ctx.startActivity(Intent.createChooser(sendIntent, "Share"));
        }
        catch (Exception e)
        {
        }
    }

    protected static float getDensity(Activity ca)
    {
        /*
         * Locals.
         */
        float width = 0.0f;

        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get screen density.
             */
            DisplayMetrics dimension = UiUtils.getDisplayMetrics(ca);
            // Density is the pixels-per-dp factor, e.g. 2.0 means 1 dp is 2 px; a null result from
            // getDisplayMetrics throws here and 0.0f comes back.
            width = dimension.density;
        }
        catch (Exception e)
        {
        }

        /*
         * Return output.
         */
        return width;
    }

    protected static final int getScreenWidth(Activity ca)
    {
        /*
         * Locals.
         */
        int width = 0;

        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get screen width
             */
            Point screenSize = new Point();
            // getSize reports the app's usable area in pixels, which may leave out system bars; 0
            // comes back if the lookup fails.
            ca.getWindowManager().getDefaultDisplay().getSize(screenSize);
            width = screenSize.x;
        }
        catch (Exception e)
        {
        }

        /*
         * Return output.
         */
        return width;
    }

    protected static final int getScreenHeight(Activity ca)
    {
        /*
         * Locals.
         */
        int height = 0;

        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get screen height.
             */
            Point screenSize = new Point();
            // Same measurement as getScreenWidth, taking the height instead.
            ca.getWindowManager().getDefaultDisplay().getSize(screenSize);
            height = screenSize.y;
        }
        catch (Exception e)
        {
        }

        /*
         * Return output.
         */
        return height;
    }

    protected static DisplayMetrics getDisplayMetrics(Activity ca)
    {
        /*
         * Locals.
         */
        DisplayMetrics dm = null;

        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get display metrics.
             */
            WindowManager wm = (WindowManager) ca.getSystemService(Context.WINDOW_SERVICE);
            dm = new DisplayMetrics();
            Display imageDisplay = wm.getDefaultDisplay();
            imageDisplay.getMetrics(dm);
        }
        catch (Exception e)
        {
            // Callers get null on failure and must check it before use; getDensity relies on its
            // own catch for that.
            dm = null;
        }

        /*
         * Return output.
         */
        return dm;
    }

    protected static Point getScreenCenter(Activity ca)
    {
        /*
         * Locals.
         */
        Display display;
        Point modifiedSize;

        /*
         * Get size.
         */
        Point size = new Point();
        // No catch here: a failure in the window or display lookup reaches the caller.
        display = ca.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        /*
         * Return center.
         */
        modifiedSize = new Point((size.x / 2), (size.y / 2));
        // Integer halves of the usable size, e.g. 1081 x 1920 gives (540, 960).
        return modifiedSize;
    }

    protected static Point getViewCenter(View v)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get width and height.
             */
            int width = Math.round(v.getWidth());
            int height = Math.round(v.getHeight());

            /*
             * Get position.
             */
            float x = v.getX();
            // getX and getY are in the parent's coordinates and include any translation, so the
            // center is relative to the parent, not the screen.
            float y = v.getY();

            /*
             * Calculate center point.
             */
            int centerX = (int) (x + Math.round(width / 2));
            int centerY = (int) (y + Math.round(height / 2));

            /*
             * Construct point.
             */
            Point center = new Point(centerX, centerY);
            return center;
        }
        catch (Exception e)
        {
        }
        return null;
    }

    protected static Point getViewCenterOnScreen(View v)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get width and height.
             */
            int originalPos[] = new int[2];
            // Same center calculation as getViewCenter but from getLocationOnScreen, e.g. a view
            // at (100, 200) sized 300 x 101 gives (250, 250); null comes back on failure.
            int width = Math.round(v.getWidth());
            int height = Math.round(v.getHeight());

            /*
             * Get on-screen position.
             */
            v.getLocationOnScreen(originalPos);
            int x = originalPos[0];
            int y = originalPos[1];

            /*
             * Calculate center point.
             */
            int centerX = x + Math.round(width / 2);
            int centerY = y + Math.round(height / 2);

            /*
             * Construct point.
             */
            Point center = new Point(centerX, centerY);
            return center;
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Animates only on API 22 and above; on older versions the view is left as it is.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected static final void revealCircular(final View v, final int centerX, final int centerY)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Check API.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                int width = v.getWidth();
                int height = v.getHeight();
                final View view = v;

                // The 20 ms delay gives layout a chance to measure the view before the width check
                // below runs.
                v.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        int width = view.getMeasuredWidth();

                        /*
                         * Exit if width is zero, otherwise an error occurs.
                         */
                        if (width <= 0)
                        {
                            return;
                        }

                        /*
                         * Try to catch exception.
                         */
                        try
                        {
                            /*
                             * Use circular animation.
                             */
                            Animator anim = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0, 2500);
                            // The clip circle grows from radius 0 to a fixed 2500 px over 550 ms
                            // around centerX and centerY, which createCircularReveal takes in the
                            // view's own coordinates.
                            anim.setDuration(550);
                            anim.start();
                        }
                        catch (IllegalStateException e)
                        {
                        }
                    }
                }, 20);
            }
        }
        catch (Exception e)
        {
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected static final void hideCircular(final View v, final int centerX, final int centerY)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Check API.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                int width = v.getWidth();
                int height = v.getHeight();
                final View view = v;

                // Runs later, outside the surrounding try, so it catches the animator's exception on
                // a view detached by then. No zero-width check is made.
                v.post(new Runnable()
                {
                    public void run()
                    {
                        int width = view.getWidth();

                        /*
                         * Try to catch exception.
                         */
                        try
                        {
                            /*
                             * Use circular animation.
                             */
                            Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 2500, 0);
                            // Shrinks the clip from 2500 px to 0 over 550 ms; nothing here hides
                            // the view afterwards, so once the animation ends it shows fully
                            // unless the caller hides it.
                            circularReveal.setDuration(550);
                            circularReveal.start();
                        }
                        catch (IllegalStateException e)
                        {
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
        }
    }

    protected static final void putPref(Context ctx, String key, String val)
    {
        /*
         * Try to catch an exception.
         */
        try
        {
            /*
             * Set value.
             */
            SharedPreferences settings = ctx.getSharedPreferences("quiz_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, val);
            // apply updates the in-memory values at once and writes the file in the background, so
            // a getPref right after sees the new value.
            editor.apply();
        }
        catch (Exception e)
        {
        }
    }

    protected static final String getPref(Context ctx, String key)
    {
        /*
         * Locals.
         */
        String val = null;

        /*
         * Try to catch an exception.
         */
        try
        {
            /*
             * Get value.
             */
            SharedPreferences settings = ctx.getSharedPreferences("quiz_prefs", Context.MODE_PRIVATE);
            // null when the key is absent; a non-string value stored under the key makes getString
            // throw, which also gives null.
            val = settings.getString(key, null);
        }
        catch (Exception e)
        {
        }

        /*
         * Return output.
         */
        return val;
    }

    /**
     * Math.random is in [0, 1), so max 4 gives 0 to 3 and max 0 gives 0; a negative max such as -4
     * truncates toward zero to -3 through 0.
     */
    protected static int randomInt(int max)
    {
        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get random number.
             */
            return (int) (Math.random() * max);
        }
        catch (Exception e)
        {
        }
        return 0;
    }

    protected static void slideInView(View v, int finalPosition)
    {
        /*
         * Try to catch exception.
         */
        try
        {

            /*
             * Animate the view.
             */
            SpringAnimation springX = new SpringAnimation(v, DynamicAnimation.X);
            SpringAnimation springY = new SpringAnimation(v, DynamicAnimation.Y);

            SpringForce spring = new SpringForce();
            // A damping ratio of 0.2 is well under 1, so X overshoots finalPosition, given in the
            // parent's pixels like setX, and bounces before settling; stiffness 200 sets how
            // quickly it pulls back.
            spring.setDampingRatio(0.2f);
            spring.setStiffness(200f);
            spring.setFinalPosition(finalPosition);

            // Only springX is configured and started.
            springX.setSpring(spring);
            springX.setStartVelocity(500f);
            // start must be called on the main thread; from any other thread it throws and the
            // catch swallows it.
            springX.start();
        }
        catch (Exception e)
        {
        }
    }

    protected static void closeResponse(Response response)
    {
        try
        {
            // A null body throws before response.close runs; any exception here is swallowed.
            response.body().close();
            response.close();
        }
        catch (Exception ignored)
        {
        }
    }

    protected static String getAppVersion(Context ctx)
    {
        // AppConfig.apiVersion stays as the result only if the package lookup throws.
        String version = AppConfig.apiVersion;
        try
        {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (Exception ignored)
        {
        }
        return version;
    }

    public static String stripHtml(String html)
    {
        try
        {
            // Html.fromHtml(): SDK >= 24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // Tags are dropped and entities decoded, e.g. "<b>A&amp;B</b>" becomes "A&B"; on
                // failure the input comes back unchanged.
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
            }
            // Pre SDK 24
            return Html.fromHtml(html).toString();
        }
        catch (Exception e)
        {
        }
        return html;
    }

    protected static void showToast(Activity activity)
    {
        /*
         * Locals.
         */
        Resources resources;
        String message;

        /*
         * Try to catch exception.
         */
        try
        {
            /*
             * Get message.
             */
            resources = activity.getResources();
            // The string is fetched on the calling thread; only the toast itself is posted to the
            // UI thread, so this may be called from a background thread.
            message = resources.getString(R.string.toastMessage);

            /*
             * This code runs on the UI thread.
             */
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    /* Show message toast. */
                    Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
        catch (Exception e)
        {
        }
    }

    public static boolean isBlank(String str)
    {
        boolean result = true;
        // Only null and "" count as blank; "  " does not, since isEmpty checks length, not
        // whitespace.
        if (str == null == false)
        {
            /*
             * Try to catch exception.
             */
            try
            {
                /*
                 * Get flag.
                 */
                result = str.isEmpty();
            }
            catch (Exception e)
            {
            }
        }
        return result;
    }

    protected static int getResourceId(Activity activity, String androidResourceType, String keyName)
    {
        /*
         * Locals.
         */
        String value;
        int resId = 0;

        /*
         * Try to catch an exception.
         */
        try
        {
            /*
             * Get resource id.
             */
            String pkgName = activity.getPackageName();

            // getIdentifier returns 0 for an unknown name, getString(0) then throws, and the catch
            // turns that into 0.
            resId = activity.getResources().getIdentifier(keyName, androidResourceType, pkgName);

            /*
             * Get string.
             */
            value = activity.getString(resId);
        }
        catch (Exception e)
        {
            resId = 0;
        }

        /*
         * Return resource id.
         */
        return resId;
    }

    protected static final void sendFeedbackEmail(Context ctx)
    {
        /*
         * Try to catch an exception.
         */
        try
        {
            /*
             * Send (soft email) feedback.
             */
            Intent intent = new Intent(Intent.ACTION_SEND);
            String[] recipients = new String[] { "support@quizapp.example" };
            // The casts need an Activity context; any other context throws and no email intent is
            // started.
            int appNameId = getResourceId((Activity) ctx, "string", "app_name");
            String androidId = UiUtils.getAndroidId((Activity) ctx);
            if (androidId != null)
            {
                // Keeps the first 8 characters; a shorter id such as the "0" fallback makes
                // substring throw, and nothing is sent.
                androidId = androidId.substring(0, 8);
            }
            // The subject is the app name, a space, the app version, " - " and the short id; an
            // app_name lookup that gave 0 makes getString throw here and nothing is sent.
            String subject = ctx.getResources().getString(appNameId) + " " + UiUtils.getAppVersion(ctx) + " - " + androidId;
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.setType("plain/text");
            ctx.startActivity(Intent.createChooser(intent, "Email"));
        }
        catch (Exception e)
        {
        }
    }
}
