/*
 * Checks the main activity, which loads a bundled HTML page into a WebView and exposes a WebBridge
 * to it under the name ajb. It also holds the helpers that other test classes reuse to reach any
 * screen the page opens. launch builds and sets up the activity for an intent, and ready plays the
 * page's ready call. fromBridge chains both with one bridge call and starts the screen that call
 * requested. Events sent to the page are observed as the WebView's last loaded URL, a
 * javascript:ajbCallback URL naming the event and its argument.
 */
package com.lanretia.ovulationfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lanretia.ladychat.ChatActivity;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LanretiaTest {

  /** Lanretia started as the launcher (or a notification, or a link) starts it. */
  static ActivityController<Lanretia> launch(Intent intent) {
    // setClassName only fixes the target, so any action, data or extras the caller set on the
    // intent are kept.
    return Robolectric.buildActivity(Lanretia.class, intent.setClassName("com.lanretia.ovulationfree",
        Lanretia.class.getName())).setup();
  }

  /** The page's part: it calls ajb.webReady() once loaded. */
  static Lanretia ready(Lanretia app) {
    // Idling after webReady runs the work the activity posts on ready, such as making the WebView
    // visible.
    app.webBridge.webReady();
    shadowOf(Looper.getMainLooper()).idle();
    return app;
  }

  static String page(Lanretia app) {
    // Only the most recent callback is visible this way, so each check must follow directly after
    // the call that sends it.
    return shadowOf(app.webView).getLastLoadedUrl();
  }

  static Intent next(Lanretia app) {
    // getNextStartedActivity removes the intent it returns, so each call yields the next started
    // screen in order.
    return shadowOf(app).getNextStartedActivity();
  }

  /** The screen that a bridge call of the page opens, started with the intent the bridge gave. */
  static <T extends Activity> ActivityController<T> fromBridge(Class<T> type, Consumer<WebBridge> call) {
    // Every call launches a fresh Lanretia and makes it ready.
    Lanretia app = ready(launch(new Intent()).get());
    call.accept(app.webBridge);
    Intent intent = next(app);
    // Fails unless the bridge call started the expected screen; if nothing was started, the intent
    // is null and this line throws.
    assertEquals(type.getName(), intent.getComponent().getClassName());
    // The screen is built from the exact intent the bridge created, so its extras are the ones the
    // page passed.
    return Robolectric.buildActivity(type, intent).setup();
  }

  /** The start command of the README: prints what the screen holds. */
  @Test
  public void startsShowsThePageAndPassesEvents() throws Exception {
    StubServer.start();
    // The launcher intent from the package manager must resolve to Lanretia.
    Intent main = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.lanretia.ovulationfree");
    assertEquals(Lanretia.class.getName(), main.getComponent().getClassName());
    ActivityController<Lanretia> controller = launch(main);
    Lanretia app = controller.get();
    WebView web = app.findViewById(R.id.webcontainer);
    ShadowWebView shadow = shadowOf(web);
    assertEquals("file:///android_asset/www/index.html", shadow.getLastLoadedUrl());
    assertTrue(shadow.getJavascriptInterface("ajb") instanceof WebBridge);
    // The WebView stays invisible until the page reports ready.
    assertEquals(View.INVISIBLE, web.getVisibility());

    ready(app);
    System.out.println("Lanretia shows: " + shadow.getLastLoadedUrl() + ", WebView "
        + (web.getVisibility() == View.VISIBLE ? "visible" : "hidden") + ", bridge ready " + app.webReady);
    assertEquals(View.VISIBLE, web.getVisibility());
    assertTrue(app.webReady);

    // Back is handed to the page as a_back and does not finish the activity.
    app.onBackPressed();
    assertEquals("javascript:ajbCallback('a_back','')", page(app));
    assertFalse(app.isFinishing());
    // Pause and resume are each forwarded to the page as their own event.
    controller.pause();
    assertEquals("javascript:ajbCallback('a_pause','')", page(app));
    controller.resume();
    assertEquals("javascript:ajbCallback('a_resume','')", page(app));

    // The chat screen receives the theme and allowpost arguments as string extras.
    app.webBridge.doChat("e1", "1", "2", "1.0", "en", "0", null);
    Intent chat = next(app);
    assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals("2", chat.getStringExtra("theme"));
    assertEquals("1", chat.getStringExtra("allowpost"));
    app.webBridge.doLadyquiz("en");
    assertEquals(com.lanretia.quiz.MainActivity.class.getName(), next(app).getComponent().getClassName());

    // exitApp finishes the activity.
    app.webBridge.exitApp();
    assertTrue(app.isFinishing());
  }

  @Test
  public void pickedNumberReachesThePage() {
    Lanretia app = ready(launch(new Intent()).get());
    // The first argument serves both as the request code of the picker and as the prefix of the
    // callback value.
    app.webBridge.showPicker("9", "Cycle", "OK", "Cancel", "28", "0", "#ea1d4c");
    ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
    assertEquals(ViposNumberPicker.class.getName(), picker.intent.getComponent().getClassName());
    assertEquals(9, picker.requestCode);
    // A cancelled result sends nothing, so the URL stays on the bundled page. An OK result sends
    // id|value, with the value taken from the result intent's data.
    app.onActivityResult(9, Activity.RESULT_CANCELED, new Intent());
    assertEquals("file:///android_asset/www/index.html", page(app));
    app.onActivityResult(9, Activity.RESULT_OK, new Intent("OK", Uri.parse("31.00")));
    assertEquals("javascript:ajbCallback('a_picker','9|31.00')", page(app));
  }

  @Test
  public void billingAndAdsReachThePage() {
    Lanretia app = ready(launch(new Intent()).get());
    // initialized is static, so it is reset here and no earlier test can leave billing already set
    // up.
    Billing.initialized = false;
    app.webBridge.billingBuy("1"); // before initBilling: the error event
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("javascript:ajbCallback('a_billing_purchase','-1<:>1')", page(app));
    // The init event lists each product id followed by its short name, all separated by <:>.
    app.webBridge.initBilling("", "1");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("javascript:ajbCallback('a_billing_init','com.lanretia.ovulationfree_stopads<:>stopads<:>"
        + "com.lanretia.ovulationfree_pro<:>pro<:>')", page(app));
    assertEquals("$0.99", app.webBridge.getCurrency());
    // The first purchase is answered unpaid, which gives a_billing_cancelled and stores no flag.
    app.webBridge.billingBuy("0"); // answered unpaid
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("javascript:ajbCallback('a_billing_cancelled','1<:>100<:>cancelled')", page(app));
    assertNull(AppHelper.getPreference(app, "com.lanretia.ovulationfree_stopads"));
    // Once approved, the same purchase goes through and is acknowledged, which is recorded as
    // preference 1 under the product id.
    com.vipos.viposlib.bill.ViposBilling.approve("com.lanretia.ovulationfree_stopads");
    app.webBridge.billingBuy("0");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(page(app).startsWith("javascript:ajbCallback('a_billing_purchase','1<:>100<:><:>"));
    assertEquals("1", AppHelper.getPreference(app, "com.lanretia.ovulationfree_stopads")); // acknowledged
    com.vipos.viposlib.bill.ViposBilling.history.clear(); // the store as other tests find it
    com.vipos.viposlib.bill.ViposBilling.acknowledged.clear();

    app.webBridge.goAds("0"); // the banner goes under the page, in activity_lanretia's root
    shadowOf(Looper.getMainLooper()).idle();
    // The banner is expected as the second child of the WebView's parent, with the
    // align-to-parent-bottom rule set.
    MaxAdView banner = (MaxAdView) ((ViewGroup) app.webView.getParent()).getChildAt(1);
    assertEquals(RelativeLayout.TRUE,
        ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    // The shown counter is static, so the check compares against the value read before these
    // calls.
    int shown = MaxInterstitialAd.shown;
    // After goAds with 1 and an idle, a goAds with 2 raises the shown count by exactly one.
    app.webBridge.goAds("1");
    shadowOf(Looper.getMainLooper()).idle();
    app.webBridge.goAds("2");
    assertEquals(shown + 1, MaxInterstitialAd.shown);
  }

  @Test
  public void bridgeKeepsDataAndBackups() {
    // No ready call here; the storage and device methods of the bridge are used without it.
    Lanretia app = launch(new Intent()).get();
    WebBridge bridge = app.webBridge;
    bridge.savePermanent("cycle", "28");
    bridge.savePermanent("period", "5");
    assertEquals("28", bridge.getPermanent("cycle"));
    // A missing key reads as an empty string. getPermanentBulk joins only the keys that exist, as
    // key=value pairs split by | in the order asked for; with no key found, the result is empty.
    assertEquals("", bridge.getPermanent("none"));
    assertEquals("cycle=28|period=5", bridge.getPermanentBulk("cycle,none,period"));
    assertEquals("", bridge.getPermanentBulk("none"));

    // A repeated name replaces its entry's value and keeps its position, and the non-numeric value
    // x is dropped. The list is therefore diary 300, then notes 200.
    bridge.addPendingBackup("diary", "100");
    bridge.addPendingBackup("notes", "200");
    bridge.addPendingBackup("diary", "300");
    bridge.addPendingBackup("bad", "x");
    assertEquals("[[\"diary\",300],[\"notes\",200]]", bridge.getPendingBackup());
    bridge.removePendingBackup("diary");
    assertEquals("[[\"notes\",200]]", bridge.getPendingBackup());

    assertEquals("com.lanretia.ovulationfree", bridge.getPackage());
    assertEquals("35", bridge.deviceVersion());
    assertEquals("en", bridge.getLanguage());
    // Yes-or-no answers come back as the strings 1 and 0; installing a package named com.whatsapp
    // switches gotWhatsApp to 1.
    assertEquals("0", bridge.gotWhatsApp());
    android.content.pm.PackageInfo whatsApp = new android.content.pm.PackageInfo();
    whatsApp.packageName = "com.whatsapp";
    shadowOf(app.getPackageManager()).installPackage(whatsApp);
    assertEquals("1", bridge.gotWhatsApp());
    assertEquals("1", bridge.networkUp());
    // Clearing the active network switches networkUp to 0.
    shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
    assertEquals("0", bridge.networkUp());
  }

  @Test
  public void bridgeShowsToastAndProgress() {
    WebBridge bridge = launch(new Intent()).get().webBridge;
    bridge.showToast("saved");
    assertEquals("saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    // The dialog is kept in the bridge's progressDialog field, which lets the test see it show and
    // hide.
    bridge.showProgress("Backup", "please wait");
    assertTrue(bridge.progressDialog.isShowing());
    bridge.stopProgress();
    assertFalse(bridge.progressDialog.isShowing());
  }

  @Test
  public void deepLinksReachThePage() {
    // A lanretia scheme link with the browsable category must resolve to Lanretia, and its pin
    // parameter turns into the launch string pin-4711.
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lanretia://open?pin=4711&email=a@b.example"))
        .addCategory(Intent.CATEGORY_BROWSABLE);
    assertEquals(Lanretia.class.getName(),
        RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
    Lanretia pin = launch(link).get();
    assertEquals("pin-4711", pin.webBridge.getAppLaunch());
    // Notification ids 7 and 11 map to bbt- and chat-; id 6 gives an empty launch string.
    assertEquals("bbt-", launch(new Intent().putExtra("NOTIFICATION_ID", "7")).get().webBridge.getAppLaunch());
    assertEquals("chat-", launch(new Intent().putExtra("NOTIFICATION_ID", "11")).get().webBridge.getAppLaunch());
    assertEquals("", launch(new Intent().putExtra("NOTIFICATION_ID", "6")).get().webBridge.getAppLaunch());

    // a Branch link before the page is ready: sent once it is
    Lanretia app = launch(new Intent()).get();
    java.util.HashMap<String, String> data = new java.util.HashMap<>();
    data.put("quiz", "");
    data.put("blog", "en_12");
    // Before ready nothing is sent, so the URL is still the bundled page.
    app.handleDeepLink(data);
    assertEquals("file:///android_asset/www/index.html", page(app));
    ready(app);
    // The deep-link event follows ready after a delay, which the 1500 ms idle covers; the last
    // event sent carries blog-en_12.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    assertEquals("javascript:ajbCallback('a_deeplink','blog-en_12')", page(app));
  }

  @Test
  public void bridgeStartsOutsideScreens() {
    Lanretia app = ready(launch(new Intent()).get());
    WebBridge bridge = app.webBridge;

    bridge.childBrowser("https://cycleapp.example/help");
    Intent child = next(app);
    assertEquals("https://cycleapp.example/help", child.getStringExtra("url"));
    // The child screen is built from the intent the bridge started and loads that intent's url
    // extra.
    ActivityController<ChildView> childScreen = Robolectric.buildActivity(ChildView.class, child).setup();
    ChildView view = childScreen.get();
    assertEquals("https://cycleapp.example/help", shadowOf(view.webView).getLastLoadedUrl());
    WebViewClient client = shadowOf(view.webView).getWebViewClient();
    // Ordinary pages load inside the WebView. A URL ending in .mp4 is taken over and started as a
    // separate activity carrying that URL as its data.
    assertFalse(client.shouldOverrideUrlLoading(view.webView, "https://cycleapp.example/more"));
    assertTrue(client.shouldOverrideUrlLoading(view.webView, "https://cycleapp.example/a.mp4"));
    assertEquals("https://cycleapp.example/a.mp4", shadowOf(view).getNextStartedActivity().getDataString());
    // A load error replaces the container's first child with a TextView showing the error
    // description.
    client.onReceivedError(view.webView, -2, "net::ERR_INTERNET_DISCONNECTED", "https://cycleapp.example/help");
    assertEquals("net::ERR_INTERNET_DISCONNECTED", ((TextView) view.container.getChildAt(0)).getText().toString());
    childScreen.pause().resume(); // the page goes on when the user comes back
    assertTrue(shadowOf(view.webView).wasOnPauseCalled());
    assertTrue(shadowOf(view.webView).wasOnResumeCalled());

    // launchStore appends the package name to the URL it is given.
    bridge.launchStore("market://details?id=");
    assertEquals("market://details?id=com.lanretia.ovulationfree", next(app).getDataString());
    bridge.sendEmail("help@cycleapp.example", "Hi", "<b>text</b>");
    Intent mail = next(app);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("help@cycleapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    bridge.playVideo("https://www.youtube.com/watch?v=abc");
    assertEquals("vnd.youtube:abc", next(app).getDataString());
    bridge.playVideo("https://cycleapp.example/v.mp4");
    assertEquals("video/*", next(app).getType());

    // tellFriends starts WhatsApp for a result, using the second argument as the request code.
    bridge.tellFriends("hello", "21");
    assertEquals("whatsapp://send?text=hello", shadowOf(app).getNextStartedActivityForResult().intent.getDataString());
    // A result that arrives right after the start is ignored. Once lastWhatsAppTime is moved back
    // 13 seconds, the same result sends a_whatsapp with the request code.
    app.onActivityResult(21, 0, null);
    assertEquals("file:///android_asset/www/index.html", page(app));
    bridge.lastWhatsAppTime -= 13000;
    app.onActivityResult(21, 0, null);
    assertEquals("javascript:ajbCallback('a_whatsapp','21')", page(app));

    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000)); // Branch starts
    bridge.doShare("Try Lanretia");
    assertTrue(ShadowDialog.getLatestDialog().isShowing()); // Branch share sheet
  }

  @Test
  public void aFadedOutViewFadesBackIn() {
    Lanretia app = ready(launch(new Intent()).get());
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2200));
    // Mode 5 fades the view out to GONE and mode 4 brings it back to VISIBLE, each over 100 ms,
    // and the 200 ms idles cover that.
    AnimationHelper.animateView(app.webView, 5, 100);
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    assertEquals(View.GONE, app.webView.getVisibility());
    AnimationHelper.animateView(app.webView, 4, 100);
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    assertEquals(View.VISIBLE, app.webView.getVisibility());
  }
}
