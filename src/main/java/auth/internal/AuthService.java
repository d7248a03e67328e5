/*
 * Declares the remote auth operations. Each method returns nothing and delivers its outcome
 * through the ResponseCallback passed with it. Several operations come in two shapes: a deprecated
 * legacy method taking bare values, and a current one taking a request object. The call classes
 * choose between them by their legacyMode flag.
 */
package auth.internal;

import android.os.IInterface;
import android.os.RemoteException;

import authproto.AuthRequest;
import authproto.Credential;
import authproto.CustomTokenRequest;
import authproto.EmailLinkRequest;
import authproto.OobRequest;
import authproto.PasswordRequest;
import authproto.ProfileRequest;
import authproto.ReauthenticateRequest;
import authproto.RecaptchaRequest;
import authproto.UserRequest;

public interface AuthService extends IInterface {

  @Deprecated
  void signInWithCredentialLegacy(AuthRequest authRequest, ResponseCallback callback)
      throws RemoteException;

  @Deprecated
  void verifyPhoneNumberLegacy(Credential credential, ResponseCallback callback)
      throws RemoteException;

  void exchangeToken(authproto.TokenRequest tokenRequest, ResponseCallback callback)
      throws RemoteException;

  @Deprecated
  void linkFederatedCredentialLegacy(String uid, AuthRequest authRequest, ResponseCallback callback)
      throws RemoteException;

  /**
   * ProfileRequest wraps the user's uid together with the AuthRequest that
   * linkFederatedCredentialLegacy takes as separate arguments.
   */
  void linkFederatedCredential(ProfileRequest request, ResponseCallback callback)
      throws RemoteException;

  /**
   * CustomTokenRequest bundles the uid and phone credential that linkPhoneAuthCredentialLegacy
   * takes separately.
   */
  void linkPhoneAuthCredential(CustomTokenRequest request, ResponseCallback callback)
      throws RemoteException;

  @Deprecated
  void signInWithPhoneNumberLegacy(
      com.google.firebase.auth.g_2 phoneAuthCredential, ResponseCallback callback)
      throws RemoteException;

  /**
   * OobRequest wraps the Credential that verifyPhoneNumberLegacy receives directly.
   */
  void verifyPhoneNumber(OobRequest request, ResponseCallback callback) throws RemoteException;

  void reauthenticate(ReauthenticateRequest request, ResponseCallback callback)
      throws RemoteException;

  @Deprecated
  void linkPhoneAuthCredentialLegacy(
      String uid, com.google.firebase.auth.g_2 phoneAuthCredential, ResponseCallback callback)
      throws RemoteException;

  @Deprecated
  void getAccessTokenLegacy(String refreshToken, ResponseCallback callback) throws RemoteException;

  @Deprecated
  void linkEmailAndPasswordLegacy(
      String uid, String email, String password, ResponseCallback callback)
      throws RemoteException;

  void signInWithEmailLink(EmailLinkRequest emailLinkRequest, ResponseCallback callback)
      throws RemoteException;

  @Deprecated
  void signInWithEmailLinkLegacy(
      com.google.firebase.auth.b_2 emailAuthCredential, ResponseCallback callback)
      throws RemoteException;

  @Deprecated
  void signInWithEmailAndPasswordLegacy(String email, String password, ResponseCallback callback)
      throws RemoteException;

  /**
   * UserRequest holds the refresh token that getAccessTokenLegacy receives as a plain string.
   */
  void getAccessToken(UserRequest userRequest, ResponseCallback callback) throws RemoteException;

  void verifyRecaptcha(RecaptchaRequest recaptchaRequest, ResponseCallback callback)
      throws RemoteException;

  void updatePassword(PasswordRequest passwordRequest, ResponseCallback callback)
      throws RemoteException;
}
