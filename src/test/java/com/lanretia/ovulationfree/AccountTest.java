/*
 * Drives the phone sign-in screen and the coins screen, each opened through
 * LanretiaTest.fromBridge so that the screen receives the intent the page's bridge call builds.
 * The phone test walks through these steps in order: the empty-field error, a rejected number, a
 * wrong code, a resend, and finally the matching code. The coins test first tries to spend coins
 * it lacks, then earns coins by tapping a row and spends them. It checks the header, the stored
 * preferences and the CoinsLedger balance kept for the device id.
 */
package com.lanretia.ovulationfree;

import static com.lanretia.ovulationfree.LanretiaTest.fromBridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.firebase.auth.PhoneAuthProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubserver.CoinsLedger;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

  /**
   * Casts the found view to TextView, so an id naming another kind of view fails with a
   * ClassCastException.
   */
  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /**
   * Reads the message of the most recent dialog; getLatestDialog gives null when no dialog was
   * shown, which makes this throw a NullPointerException.
   */
  static String dialogMessage() {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
  }

  @Test
  public void phoneSignInSendsACodeAndAcceptsOnlyThatCode() {
    PhoneActivity a = fromBridge(PhoneActivity.class, b -> b.doPhoneLogin("en")).get();
    EditText phone = a.findViewById(R.id.field_phone_number);
    EditText code = a.findViewById(R.id.field_verification_code);
    // With the number field still empty, starting verification only puts the err_phone error on
    // the field.
    a.findViewById(R.id.button_start_verification).performClick();
    assertEquals(a.getString(R.string.err_phone), phone.getError().toString());
    phone.setText("+0123456789");
    a.findViewById(R.id.button_start_verification).performClick();
    // Idling runs the callbacks posted to the main looper, so the status text is read only after
    // verification has answered.
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.status_verification_failed), text(a, R.id.detail));
    // A rejected number must leave no code recorded at all.
    assertNull(PhoneAuthProvider.lastSmsCode);

    phone.setText("+15551234567");
    a.findViewById(R.id.button_start_verification).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.status_code_sent), text(a, R.id.detail));
    String sent = PhoneAuthProvider.lastSmsCode;
    // Picks a code that always differs from the one sent: 222222 if 111111 was sent, otherwise
    // 111111.
    code.setText(sent.equals("111111") ? "222222" : "111111");
    a.findViewById(R.id.button_verify_phone).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.err_code), code.getError().toString());
    assertEquals(a.getString(R.string.status_verification_failed), text(a, R.id.detail));

    // A resend issues a new code, so lastSmsCode is read again below instead of reusing the
    // earlier value in sent.
    a.findViewById(R.id.button_resend).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.status_code_sent), text(a, R.id.detail));
    code.setText(PhoneAuthProvider.lastSmsCode);
    a.findViewById(R.id.button_verify_phone).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(a.getString(R.string.status_verification_succeeded), text(a, R.id.detail));
    // The stored phone name keeps the digits without the leading plus sign.
    assertEquals("15551234567", AppHelper.getPreference(a, "name_phone"));
    assertFalse(phone.isEnabled());
    assertEquals(View.GONE, a.findViewById(R.id.phone_auth_buttons).getVisibility());
  }

  /**
   * Polls up to 100 times at 50 ms each, about five seconds, because the ledger is updated away
   * from the main thread; the assert after the loop reports the last balance seen.
   */
  static void awaitLedger(String mobid, int balance) throws InterruptedException {
    for (int i = 0; i < 100 && CoinsLedger.balance(mobid) != balance; i++) Thread.sleep(50);
    assertEquals(balance, CoinsLedger.balance(mobid));
  }

  @Test
  public void coinsAreEarnedByRewardedAdsAndSpentOnUnlocks() throws Exception {
    StubServer.start();
    CoinsLedger.register();
    CoinsActivity a = fromBridge(CoinsActivity.class, b -> b.doCoins("1", "en", "0")).get();
    ShadowLooper.idleMainLooper();
    String mobid = String.valueOf(AppHelper.getAndroidId(a));

    // With no coins yet, the unlock shows the needcoins dialog and stores no unlock flag.
    a.findViewById(R.id.coinrow2).performClick(); // statistics cost 5
    assertTrue(dialogMessage().contains(a.getString(R.string.needcoins)));
    assertNull(AppHelper.getPreference(a, "earned_stats_unlocked"));

    // Each tap on the first row adds one coin, so five taps reach the cost of 5.
    for (int i = 0; i < 5; i++) {
      a.findViewById(R.id.coinrow1).performClick();
      ShadowLooper.idleMainLooper();
    }
    assertEquals("5", text(a, R.id.headerstatus));
    assertEquals("5", AppHelper.getPreference(a, "coins"));
    awaitLedger(mobid, 5);

    // Spending 5 of 5 coins leaves 0 both in the header and on the ledger.
    a.findViewById(R.id.coinrow2).performClick();
    assertEquals(a.getString(R.string.unlocked_stats), dialogMessage());
    assertEquals("1", AppHelper.getPreference(a, "earned_stats_unlocked"));
    assertEquals("0", text(a, R.id.headerstatus));
    awaitLedger(mobid, 0);
  }
}
