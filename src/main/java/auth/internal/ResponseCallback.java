/*
 * Receives the outcomes of auth service calls, with one method per kind of result.
 * AuthCallbackStub maps transaction codes 1 to 15 onto these methods in the order they are
 * declared here.
 */
package auth.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import authproto.TokenResponse;
import authproto.UserInfoResponse;
import authproto.AccountInfo;
import authproto.SignInResponse;
import authproto.UserInfoResult;
import authproto.VerifyResult;

public interface ResponseCallback extends IInterface {

  void onSignInResult(SignInResponse response) throws RemoteException;

  /**
   * Arrives as code 2, with the sign-in response read before the account info.
   */
  void onSignInWithUserResult(SignInResponse response, AccountInfo accountInfo)
      throws RemoteException;

  void onTokenResponse(TokenResponse response) throws RemoteException;

  void onProfileLoaded(UserInfoResult result) throws RemoteException;

  void onFailure(Status status) throws RemoteException;

  /**
   * The callbacks for codes 6, 7 and 13 take no arguments.
   */
  void onSuccess() throws RemoteException;

  void onSignedOut() throws RemoteException;

  void onCodeSent(String sessionInfo) throws RemoteException;

  void onTokenRefreshed(String accessToken) throws RemoteException;

  void onPhoneCredential(com.google.firebase.auth.g_2 credential) throws RemoteException;

  void onRevoked(String email) throws RemoteException;

  /**
   * Arrives as code 12, with the status read first and the g_2 credential second.
   */
  void onStatusWithCredential(Status status, com.google.firebase.auth.g_2 phoneCredential)
      throws RemoteException;

  void onEmailSent() throws RemoteException;

  void onVerifyResult(VerifyResult result) throws RemoteException;

  void onUserInfoLoaded(UserInfoResponse response) throws RemoteException;
}
