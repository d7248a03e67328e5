/*
 * Receives auth results over Binder and turns each incoming transaction into one call on the
 * ResponseCallback methods that a subclass implements. dispatchTransaction picks the callback by
 * transaction code, reads that callback's arguments from the parcel in order, and reports whether
 * it recognized the code.
 */
package auth.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import authproto.TokenResponse;
import authproto.UserInfoResponse;
import authproto.AccountInfo;
import authproto.SignInResponse;
import authproto.UserInfoResult;
import authproto.VerifyResult;

/**
 * Binder stub that dispatches incoming transactions to the {@link ResponseCallback} methods.
 */
public abstract class AuthCallbackStub extends authproto.BinderStub implements ResponseCallback {

  public AuthCallbackStub() {
    // Every instance hands BinderStub the same fixed interface name string.
    super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags)
      throws RemoteException {
    // Codes 1 to 15 each map to exactly one callback. Arguments are read in the order they are
    // listed, so codes 2 and 12, which take two objects, depend on the sender writing them in that
    // same order. Codes 6, 7 and 13 read nothing.
    switch (code) {
      case 1:
        onSignInResult(authproto.ParcelUtil.readParcelable(parcel, SignInResponse.CREATOR));
        break;
      case 2:
        onSignInWithUserResult(
            authproto.ParcelUtil.readParcelable(parcel, SignInResponse.CREATOR),
            authproto.ParcelUtil.readParcelable(parcel, AccountInfo.CREATOR));
        break;
      case 3:
        onTokenResponse(authproto.ParcelUtil.readParcelable(parcel, TokenResponse.CREATOR));
        break;
      case 4:
        onProfileLoaded(authproto.ParcelUtil.readParcelable(parcel, UserInfoResult.CREATOR));
        break;
      case 5:
        onFailure(authproto.ParcelUtil.readParcelable(parcel, Status.CREATOR));
        break;
      case 6:
        onSuccess();
        break;
      case 7:
        onSignedOut();
        break;
      case 8:
        // Codes 8, 9 and 11 carry a single string rather than a parcelable.
        onCodeSent(parcel.readString());
        break;
      case 9:
        onTokenRefreshed(parcel.readString());
        break;
      case 10:
        onPhoneCredential(
            authproto.ParcelUtil.readParcelable(parcel, com.google.firebase.auth.g_2.CREATOR));
        break;
      case 11:
        onRevoked(parcel.readString());
        break;
      case 12:
        onStatusWithCredential(
            authproto.ParcelUtil.readParcelable(parcel, Status.CREATOR),
            authproto.ParcelUtil.readParcelable(parcel, com.google.firebase.auth.g_2.CREATOR));
        break;
      case 13:
        onEmailSent();
        break;
      case 14:
        onVerifyResult(authproto.ParcelUtil.readParcelable(parcel, VerifyResult.CREATOR));
        break;
      case 15:
        onUserInfoLoaded(authproto.ParcelUtil.readParcelable(parcel, UserInfoResponse.CREATOR));
        break;
      default:
        // Any other code is reported as unhandled. reply and flags are never used, so no reply
        // data is written for any code.
        return false;
    }
    return true;
  }
}
