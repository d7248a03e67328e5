// Stand-in for Firebase phone sign-in (not served): no network; PhoneAuthProvider "sends" a code it makes up and
// keeps it in PhoneAuthProvider.lastSmsCode, and FirebaseAuth signs in only with that code.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
  public FirebaseTooManyRequestsException(String message) {
    super(message);
  }
}
