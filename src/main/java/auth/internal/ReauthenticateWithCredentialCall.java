/*
 * Reauthenticates the signed-in user with a general auth credential and an optional tenant. The
 * constructor turns the credential into one ReauthenticateRequest. The task sends it with code
 * 103, or sends its inner AuthRequest with code 3 under legacyMode. completeWithUser accepts the
 * answer only if it describes the same user.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.a_2;

import apicommon.ApiFeature;
import authapi.AuthRequest;
import authapi.ReauthenticateRequest;
import authapi.ScopeHolder;
import authimpl.ApiResponse;
import authimpl.AuthProvider;
import authimpl.AuthResponse;
import authimpl.UserRecord;

/**
 * Implementation of reauthenticate with auth credential
 * for the current user.
 */
final class ReauthenticateWithCredentialCall
    extends ApiCall<authresult.AuthResultType, AuthResponse> {

  private final ReauthenticateRequest request;

  public ReauthenticateWithCredentialCall(a_2 credential,
      String tenantId) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null");
    // The request is built once here, so both transaction paths send the same converted credential
    // and tenant.
    AuthRequest authRequest = AuthProvider.toAuthRequest(
            credential, tenantId)
        .withFlag(false);
    this.request = new ReauthenticateRequest(authRequest);

  }

  @Override
  public final String getOperationName() {
    return "reauthenticateWithCredentialWithData";
  }

  @Override
  public final TaskApiCall<AuthClient, authresult.AuthResultType> createTaskConfig() {
    return TaskApiCall.<AuthClient, authresult.AuthResultType>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(legacyMode ? null : new ApiFeature[]{ScopeHolder.DEFAULT_FEATURE})
        .run(
            (client, task) -> {
              taskCallback = new TaskCallback<>(this, task);
              AuthService stub = client.getService();
              if (legacyMode) {
                stub.remoteCall3(request.getAuthRequest(), callback);
              } else {
                stub.remoteCall103(request, callback);
              }
            }
        ).build();
  }

  @Override
  public final void completeWithUser() {
    UserRecord userRecord = AuthUtil.buildUser(app, accountInfo);
    // The t() values of currentUser and of the returned record are compared ignoring case. On a
    // match the user is reported and set as the result. Otherwise the task fails with status 17024
    // and userCallback is never called.
    if (currentUser.t()
        .equalsIgnoreCase(userRecord.t())) {
      userCallback.onUserUpdated(tokenResponse, userRecord);
      setResult(new ApiResponse(userRecord));
    } else {
      setFailure(new Status(17024));
    }
  }
}
