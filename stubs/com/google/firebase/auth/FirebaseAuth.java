// Stand-in for Firebase phone sign-in (not served): no network; PhoneAuthProvider "sends" a code it makes up and
// keeps it in PhoneAuthProvider.lastSmsCode, and FirebaseAuth signs in only with that code.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
  private static final FirebaseAuth INSTANCE = new FirebaseAuth();
  private FirebaseUser currentUser;

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
    TaskCompletionSource<AuthResult> result = new TaskCompletionSource<>();
    String phone = PhoneAuthProvider.phoneFor(credential);
    if (phone == null) {
      result.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "wrong code"));
    } else {
      final FirebaseUser user = new FirebaseUser(phone);
      currentUser = user;
      // Already complete on return; real Firebase finishes it later.
      result.setResult(() -> user);
    }
    return result.getTask();
  }
}
