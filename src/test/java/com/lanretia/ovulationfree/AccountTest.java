package com.lanretia.ovulationfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.firebase.auth.PhoneAuthProvider;
import com.vipos.viposlib.bill.ViposBilling;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubserver.CoinsLedger;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static String dialogMessage() {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
  }

  @Test
  public void phoneSignInSendsACodeAndAcceptsOnlyThatCode() {
    // WebBridge.doPhoneLogin(lang)
    PhoneActivity a = Robolectric.buildActivity(PhoneActivity.class, new Intent().putExtra("lang", "en")).setup().get();
    EditText phone = a.findViewById(R.id.field_phone_number);
    EditText code = a.findViewById(R.id.field_verification_code);
    a.findViewById(R.id.button_start_verification).performClick();
    assertEquals(a.getString(R.string.err_phone), phone.getError().toString());
    phone.setText("+0123456789");
    a.findViewById(R.id.button_start_verification).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.status_verification_failed), text(a, R.id.detail));
    assertNull(PhoneAuthProvider.lastSmsCode);

    phone.setText("+15551234567");
    a.findViewById(R.id.button_start_verification).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.status_code_sent), text(a, R.id.detail));
    String sent = PhoneAuthProvider.lastSmsCode;
    code.setText(sent.equals("111111") ? "222222" : "111111");
    a.findViewById(R.id.button_verify_phone).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.err_code), code.getError().toString());
    assertEquals(a.getString(R.string.status_verification_failed), text(a, R.id.detail));

    a.findViewById(R.id.button_resend).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.status_code_sent), text(a, R.id.detail));
    code.setText(PhoneAuthProvider.lastSmsCode);
    a.findViewById(R.id.button_verify_phone).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.status_verification_succeeded), text(a, R.id.detail));
    assertEquals("15551234567", AppHelper.getPreference(a, "name_phone"));
    assertFalse(phone.isEnabled());
    assertEquals(View.GONE, a.findViewById(R.id.phone_auth_buttons).getVisibility());
  }

  static void awaitLedger(String mobid, int balance) throws InterruptedException {
    for (int i = 0; i < 100 && CoinsLedger.balance(mobid) != balance; i++) Thread.sleep(50);
    assertEquals(balance, CoinsLedger.balance(mobid));
  }

  @Test
  public void coinsAreEarnedByRewardedAdsAndSpentOnUnlocks() throws Exception {
    StubServer.start();
    CoinsLedger.register();
    // WebBridge.doCoins(theme, lang, phone)
    Intent doCoins = new Intent().putExtra("lang", "en").putExtra("theme", "1").putExtra("phone", "0");
    CoinsActivity a = Robolectric.buildActivity(CoinsActivity.class, doCoins).setup().get();
    ShadowLooper.idleMainLooper();
    String mobid = String.valueOf(AppHelper.getAndroidId(a));

    a.findViewById(R.id.coinrow2).performClick(); // statistics cost 5
    assertTrue(dialogMessage().contains(a.getString(R.string.needcoins)));
    assertNull(AppHelper.getPreference(a, "earned_stats_unlocked"));

    for (int i = 0; i < 5; i++) {
      a.findViewById(R.id.coinrow1).performClick();
      ShadowLooper.idleMainLooper();
    }
    assertEquals("5", text(a, R.id.headerstatus));
    assertEquals("5", AppHelper.getPreference(a, "coins"));
    awaitLedger(mobid, 5);

    a.findViewById(R.id.coinrow2).performClick();
    assertEquals(a.getString(R.string.unlocked_stats), dialogMessage());
    assertEquals("1", AppHelper.getPreference(a, "earned_stats_unlocked"));
    assertEquals("0", text(a, R.id.headerstatus));
    awaitLedger(mobid, 0);
  }

  @Test
  public void billingListsProductsAnswersUnpaidAndAcknowledgesAnApprovedPurchase() {
    Activity shell = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> events = new ArrayList<>();
    BroadcastReceiver page = new BroadcastReceiver() { // Lanretia hands these to the page
      @Override
      public void onReceive(Context context, Intent intent) {
        events.add(intent.getAction() + " " + intent.getStringExtra(intent.hasExtra("data") ? "data" : "product_id"));
      }
    };
    for (String action : new String[] {"ViposBillingInit", "ViposBilling", "ViposBillingCancel"}) {
      LocalBroadcastManager.getInstance(shell).registerReceiver(page, new IntentFilter(action));
    }
    Billing.init(shell, "", false); // WebBridge.initBilling(skuGroup, testMode)
    Billing.broadcastError(0); // billingBuy("0") before the products are listed
    ShadowLooper.idleMainLooper();
    assertEquals("ViposBilling -1<:>0", events.get(0));
    assertEquals("ViposBillingInit com.lanretia.ovulationfree_stopads<:>stopads<:>com.lanretia.ovulationfree_pro<:>pro<:>",
        events.get(1));
    assertEquals("$0.99", Billing.lastPrice); // getCurrency

    assertTrue(Billing.startPurchase(1)); // billingBuy("1"), answered unpaid
    ShadowLooper.idleMainLooper();
    assertEquals("ViposBillingCancel 1<:>101<:>cancelled", events.get(2));
    assertTrue(ViposBilling.acknowledged.isEmpty());

    ViposBilling.approve("com.lanretia.ovulationfree_pro");
    Billing.startPurchase(1);
    ShadowLooper.idleMainLooper();
    assertTrue(events.get(3).matches("ViposBilling 1<:>101<:><:>\\d+<:>token-.+"));
    assertEquals(1, ViposBilling.acknowledged.size());
    assertEquals("1", AppHelper.getPreference(shell, "com.lanretia.ovulationfree_pro"));
  }

  @Test
  public void shellAdsShowABannerUnderThePageAndAnInterstitial() {
    Activity shell = Robolectric.buildActivity(Activity.class).setup().get();
    RelativeLayout page = new RelativeLayout(shell); // activity_lanretia's root holds the web page
    shell.setContentView(page);
    Adsmedia ads = new Adsmedia(shell); // WebBridge.goAds
    ads.initBanner(); // "0"
    ShadowLooper.idleMainLooper();
    MaxAdView banner = (MaxAdView) page.getChildAt(0);
    assertEquals("Ad", banner.getText().toString());
    assertEquals(RelativeLayout.TRUE,
        ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

    int shown = MaxInterstitialAd.shown;
    ads.initInter(); // "1"
    ShadowLooper.idleMainLooper();
    ads.showInter(); // "2"
    assertEquals(shown + 1, MaxInterstitialAd.shown);
  }
}
