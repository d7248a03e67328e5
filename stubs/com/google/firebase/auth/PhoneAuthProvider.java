// Stand-in for Firebase phone sign-in (not served): no network; PhoneAuthProvider "sends" a code it makes up and
// keeps it in PhoneAuthProvider.lastSmsCode, and FirebaseAuth signs in only with that code.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
  private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
  private static final Map<String, String[]> sent = new HashMap<>();
  /** The last code "sent by SMS", for whoever plays the phone's owner. */
  public static String lastSmsCode;

  public abstract static class OnVerificationStateChangedCallbacks {
    public abstract void onVerificationCompleted(PhoneAuthCredential credential);

    public abstract void onVerificationFailed(FirebaseException e);

    public void onCodeSent(String verificationId, ForceResendingToken token) {
    }
  }

  public static class ForceResendingToken {
  }

  public static PhoneAuthProvider getInstance() {
    return INSTANCE;
  }

  public static PhoneAuthCredential getCredential(String verificationId, String code) {
    return new PhoneAuthCredential(verificationId, code);
  }

  /** The number a credential's code was sent to, or null when the code is not that one. */
  static String phoneFor(PhoneAuthCredential credential) {
    String[] entry = sent.get(credential.verificationId);
    return entry != null && entry[0].equals(credential.getSmsCode()) ? entry[1] : null;
  }

  public void verifyPhoneNumber(String phone, long timeout, TimeUnit unit, Activity activity,
      OnVerificationStateChangedCallbacks callbacks) {
    verifyPhoneNumber(phone, timeout, unit, activity, callbacks, null);
  }

  public void verifyPhoneNumber(final String phone, long timeout, TimeUnit unit, Activity activity,
      final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
    // Timeout and token are ignored, and only onCodeSent follows; real Firebase may verify
    // instantly via onVerificationCompleted.
    new Handler(Looper.getMainLooper()).post(() -> {
      if (!phone.matches("\\+[1-9][0-9]{6,14}")) {
        callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", phone));
        return;
      }
      String id = UUID.randomUUID().toString();
      lastSmsCode = String.format("%06d", new SecureRandom().nextInt(1000000));
      sent.put(id, new String[] {lastSmsCode, phone});
      callbacks.onCodeSent(id, new ForceResendingToken());
    });
  }
}
