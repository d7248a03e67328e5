/*
 * Reauthenticates the signed-in user with email and password. The constructor checks both and
 * stores them with the tenant in one PasswordRequest. The task sends it with code 108, or with
 * code 8 under legacyMode. completeWithUser accepts the result only when the returned user matches
 * currentUser.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

import apicommon.ApiFeature;
import authapi.PasswordRequest;
import authapi.ScopeHolder;
import authimpl.ApiResponse;
import authimpl.AuthResponse;
import authimpl.UserRecord;

/**
 * Reauthenticates the current user with an email and password.
 */
final class ReauthenticateWithEmailPasswordCall extends ApiCall<authresult.AuthResultType, AuthResponse> {

  private final PasswordRequest request;

  public ReauthenticateWithEmailPasswordCall(String email, String password,
      String tenantId) {
    super(2);
    // Both checks run before the request is built, so an empty email or password fails at
    // construction and never reaches the service.
    Preconditions.checkNotEmpty(email, "email cannot be null or empty");
    Preconditions.checkNotEmpty(password, "password cannot be null or empty");
    this.request = new PasswordRequest(email, password, tenantId);
  }

  @Override
  public final String getOperationName() {
    return "reauthenticateWithEmailPasswordWithData";
  }

  @Override
  public final TaskApiCall<AuthClient, authresult.AuthResultType> createTaskConfig() {
    return TaskApiCall.<AuthClient, authresult.AuthResultType>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(legacyMode
        ? null : new ApiFeature[]{ScopeHolder.DEFAULT_FEATURE})
        .run(
            ( client, task) -> {
              taskCallback = new TaskCallback<>(this, task);
              AuthService stub = client.getService();
              if (legacyMode) {
                // This path sends only email and password, so the tenantId held in the request is
                // not passed on.
                stub.remoteCall8(request.getEmail(), request.getPassword(), callback);
              } else {
                stub.remoteCall108(request, callback);
              }
            }
        ).build();
  }

  @Override
  public final void completeWithUser() {

    UserRecord userRecord = AuthUtil.buildUser(app, accountInfo);

    // On a match, userCallback is updated before setResult. On a mismatch, only the failure status
    // 17024 is set.
    if (currentUser.t()
        .equalsIgnoreCase(userRecord.t())) {
      userCallback.onUserUpdated(tokenResponse, userRecord);
      setResult(new ApiResponse(userRecord));
    } else {
      setFailure(new Status(17024));
    }
  }
}
