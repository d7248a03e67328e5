/*
 * Links a federated credential to the current user. The constructor turns the credential into an
 * AuthRequest, and buildCall sends it with the user's uid in current or legacy form. handleResult
 * converts the returned account into a UserRecord, passes it to the result callback and sets it as
 * the task result.
 */
package auth.internal;

import authimpl.ApiResponse;
import authimpl.AuthResponse;
import authimpl.UserRecord;

import authmodel.AuthResultType;

import authproto.AuthRequest;
import authproto.ProfileRequest;
import authproto.ScopeHolder;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

/** Provides default implementation of linkFederatedCredential call. */
final class LinkFederatedCredentialOperation
    extends ApiCall<AuthResultType, AuthResponse> {

  private final AuthRequest request;

  public LinkFederatedCredentialOperation(com.google.firebase.auth.a_2 credential) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    this.request = authimpl.AuthProvider.toRequest(credential, null);
  }

  @Override
  public final String getOperationName() {
    return "linkFederatedCredential";
  }

  @Override
  public final TaskApiCall<AuthClient, AuthResultType>
      buildCall() {
    // Both branches read this.user.getUid(), so the user must be set through setUser before the
    // call runs. The current form wraps uid and request in a ProfileRequest; the legacy form
    // passes them separately and requests no features.
    return TaskApiCall.builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(this.legacyMode ? null : new gmscommon.ApiFeature[] { ScopeHolder.FEATURE })
        .run(
            (authClient, taskSource) -> {
              this.holder = new TaskHolder<>(this, taskSource);
              if (this.legacyMode) {
                authClient.getService()
                    .linkFederatedCredentialLegacy(this.user.getUid(), this.request, this.callback);
              } else {
                authClient.getService().linkFederatedCredential(
                    new ProfileRequest(this.user.getUid(), this.request), this.callback);
              }
            })
        .build();
  }

  @Override
  public final void handleResult() {
    // this.accountInfo must be non-null here, because buildUser checks it along with the app.
    UserRecord userRecord = AuthUtil.buildUser(this.app, this.accountInfo);
    resultCallback.onUserUpdated(tokenResponse, userRecord);
    setResult(new ApiResponse(userRecord));
  }
}
