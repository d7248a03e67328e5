/*
 * Links a phone credential to the current user. buildCall sends the credential with the user's uid
 * in current or legacy form. handleResult builds a UserRecord from the returned account, hands it
 * with the token response to the result callback, and sets it as the task result.
 */
package auth.internal;

import authimpl.ApiResponse;
import authimpl.AuthResponse;
import authimpl.UserRecord;

import authmodel.AuthResultType;

import authproto.CustomTokenRequest;
import authproto.ScopeHolder;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

/** Provides default implementation of linkPhoneAuthCredential call. */
final class PhoneCredentialLinkOperation
    extends ApiCall<AuthResultType, AuthResponse> {

  private final com.google.firebase.auth.g_2 credential;

  public PhoneCredentialLinkOperation(com.google.firebase.auth.g_2 credential) {
    super(2);
    // A null credential is rejected here, before any call can be built.
    this.credential = Preconditions.checkNotNull(credential, "credential cannot be null");
  }

  @Override
  public final String getOperationName() {
    return "linkPhoneAuthCredential";
  }

  @Override
  public final TaskApiCall<AuthClient, AuthResultType>
      buildCall() {
    // Both branches read the user's uid, so a user must be set through setUser first. The current
    // form bundles uid and credential into a CustomTokenRequest; the legacy form passes them
    // separately, without a feature array.
    return TaskApiCall.builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(this.legacyMode ? null : new gmscommon.ApiFeature[] { ScopeHolder.FEATURE })
        .run(
            (authClient, taskSource) -> {
              this.holder = new TaskHolder<>(this, taskSource);
              if (this.legacyMode) {
                authClient.getService()
                    .linkPhoneAuthCredentialLegacy(this.user.getUid(), this.credential, this.callback);
              } else {
                authClient.getService().linkPhoneAuthCredential(
                    new CustomTokenRequest(this.user.getUid(), this.credential), this.callback);
              }
            })
        .build();
  }

  @Override
  public final void handleResult() {
    UserRecord userRecord = AuthUtil.buildUser(this.app, this.accountInfo);
    resultCallback.onUserUpdated(tokenResponse, userRecord);
    setResult(new ApiResponse(userRecord));
  }
}
