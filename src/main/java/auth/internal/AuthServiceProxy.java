/*
 * Client-side Binder proxy that turns each AuthService method into one transaction on the wrapped
 * IBinder. Every method follows the same steps: obtain a parcel from the base class, write the
 * arguments in declaration order, add the response callback last, then transact with a fixed
 * numeric code. The remote side reads fields by position, so the argument order and the code of
 * each method together form the wire contract. Results come back later through the callback, not
 * as return values.
 */
package auth.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import authapi.AuthRequest;
import authapi.Credential;
import authapi.CustomTokenRequest;
import authapi.EmailLinkRequest;
import authapi.OobRequest;
import authapi.ParcelUtil;
import authapi.PasswordRequest;
import authapi.ProfileRequest;
import authapi.ProxyBase;
import authapi.ReauthenticateRequest;
import authapi.RecaptchaRequest;
import authapi.TokenRequest;
import authapi.UserRequest;
import com.google.firebase.auth.b_2;
import com.google.firebase.auth.g_2;

/**
 * Implementation of {@link AuthService}.
 */
public final class AuthServiceProxy extends ProxyBase implements AuthService {

  /**
   * Passes the interface descriptor to the base class; it names the remote interface, so it must
   * match the service side exactly.
   */
  AuthServiceProxy(IBinder iBinder) {
    super(iBinder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
  }

  @Override
  public final void remoteCall123(RecaptchaRequest request, ResponseCallback callback)
      throws RemoteException {
    // The request is written first and the callback second; swapping them would shift what the
    // receiver reads for code 123.
    Parcel data = obtainParcel();
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(123, data);
  }

  @Override
  public final void remoteCall11(
      String email, String recaptchaToken, String tenantId, ResponseCallback callback)
      throws RemoteException {
    // Each string is written as its own field, so a null email, token or tenant still takes its
    // slot and keeps the later fields aligned.
    Parcel data = obtainParcel();
    data.writeString(email);
    data.writeString(recaptchaToken);
    data.writeString(tenantId);
    ParcelUtil.writeCallback(data, callback);
    transact(11, data);
  }

  @Override
  public final void remoteCall1(
      String senderEmail,
      ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    // Only one string comes before the callback here, while code 11 sends three.
    data.writeString(senderEmail);
    ParcelUtil.writeCallback(data, callback);
    transact(1, data);
  }

  @Override
  public final void remoteCall129(EmailLinkRequest request, ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    // Sends the whole EmailLinkRequest; code 29 carries only the credential taken out of such a
    // request.
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(129, data);
  }

  @Override
  public final void remoteCall24(String uid,
      g_2 phoneAuthCredential,
      ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    // The uid string goes before the credential; code 23 sends the same credential type without
    // it.
    data.writeString(uid);
    ParcelUtil.writeParcelable(data, phoneAuthCredential);
    ParcelUtil.writeCallback(data, callback);
    transact(24, data);
  }

  @Override
  public final void remoteCall23(g_2 phoneAuthCredential, ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    ParcelUtil.writeParcelable(data, phoneAuthCredential);
    ParcelUtil.writeCallback(data, callback);
    transact(23, data);
  }


  @Override
  public final void remoteCall29(b_2 credential,
      ResponseCallback callback) throws RemoteException {
    Parcel data = obtainParcel();
    // The call classes choose code 29 when legacyMode is set and code 129 otherwise.
    ParcelUtil.writeParcelable(data, credential);
    ParcelUtil.writeCallback(data, callback);
    transact(29, data);
  }

  @Override
  public final void remoteCall22(Credential credential, ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    ParcelUtil.writeParcelable(data, credential);
    ParcelUtil.writeCallback(data, callback);
    transact(22, data);
  }

  @Override
  public final void remoteCall101(UserRequest request,
      ResponseCallback callback) throws RemoteException {
    Parcel data = obtainParcel();
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(101, data);
  }

  /**
   * This is the legacy form of 108. It sends the email and password as two separate strings
   * instead of one request object.
   */
  @Override
  public final void remoteCall8(String email, String password, ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    // Email, then password, as plain strings in that order; the receiver has no field tags to tell
    // them apart.
    data.writeString(email);
    data.writeString(password);
    ParcelUtil.writeCallback(data, callback);
    transact(8, data);
  }

  @Override
  public final void remoteCall124(CustomTokenRequest request,
      ResponseCallback callback) throws RemoteException {
    Parcel data = obtainParcel();
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(124, data);
  }

  @Override
  public final void remoteCall111(TokenRequest request, ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(111, data);
  }

  @Override
  public final void remoteCall12(String uid,
      AuthRequest request,
      ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    // The uid comes first, then the AuthRequest, the same uid-first layout as code 24.
    data.writeString(uid);
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(12, data);
  }

  @Override
  public final void remoteCall122(OobRequest request, ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(122, data);
  }

  @Override
  public final void remoteCall103(ReauthenticateRequest request,
      ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    // Code 103 sends the wrapping ReauthenticateRequest, while code 3 sends only the AuthRequest
    // inside it; callers pick one based on legacyMode.
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(103, data);
  }

  @Override
  public final void remoteCall108(PasswordRequest request,
      ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    // Code 108 sends the full PasswordRequest built with email, password and tenant, whereas code
    // 8 receives only getEmail() and getPassword().
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(108, data);
  }

  @Override
  public final void remoteCall3(AuthRequest request, ResponseCallback callback) throws RemoteException {
    Parcel data = obtainParcel();
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(3, data);
  }

  @Override
  public final void remoteCall112(ProfileRequest request, ResponseCallback callback)
      throws RemoteException {
    Parcel data = obtainParcel();
    ParcelUtil.writeParcelable(data, request);
    ParcelUtil.writeCallback(data, callback);
    transact(112, data);
  }
}
