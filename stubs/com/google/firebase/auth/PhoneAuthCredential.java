// Stand-in for Firebase phone sign-in (not served): no network; PhoneAuthProvider "sends" a code it makes up and
// keeps it in PhoneAuthProvider.lastSmsCode, and FirebaseAuth signs in only with that code.
package com.google.firebase.auth;

public class PhoneAuthCredential {
  final String verificationId;
  private final String smsCode;

  PhoneAuthCredential(String verificationId, String smsCode) {
    this.verificationId = verificationId;
    this.smsCode = smsCode;
  }

  public String getSmsCode() {
    return smsCode;
  }
}
