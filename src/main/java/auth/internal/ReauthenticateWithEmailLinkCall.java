/*
 * Reauthenticates the signed-in user with an email-link credential. The constructor wraps the
 * credential in an EmailLinkRequest. The task sends the whole request with code 129, or only its
 * credential with code 29 under legacyMode. completeWithUser accepts the backend's user only when
 * it matches currentUser.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.auth.b_2;

import apicommon.ApiFeature;
import authapi.EmailLinkRequest;
import authapi.ScopeHolder;
import authimpl.ApiResponse;
import authimpl.AuthResponse;
import authimpl.UserRecord;

/**
 * Implementation of reauthentication with email link.
 */
final class ReauthenticateWithEmailLinkCall
    extends ApiCall<authresult.AuthResultType, AuthResponse> {

  private final EmailLinkRequest request;

  public ReauthenticateWithEmailLinkCall(b_2 credential) {
    super(2);
    Preconditions.checkNotNull(credential, "credential cannot be null or empty");
    // The credential is wrapped as given, unlike LinkEmailAuthCall, which passes it through
    // v(currentUser) first.
    this.request =
        new EmailLinkRequest(credential);
  }

  @Override
  public final String getOperationName() {
    return "reauthenticateWithEmailLinkWithData";
  }

  @Override
  public final TaskApiCall<AuthClient, authresult.AuthResultType> createTaskConfig() {
    return TaskApiCall.<AuthClient, authresult.AuthResultType>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(legacyMode ? null : new ApiFeature[]{ScopeHolder.DEFAULT_FEATURE})
        .run(
            ( client, task) -> {
              taskCallback = new TaskCallback<>(this, task);
              AuthService stub = client.getService();
              if (legacyMode) {
                stub.remoteCall29(request.getCredential(), callback);
              } else {
                stub.remoteCall129(request, callback);
              }
            }
        ).build();
  }

  @Override
  public final void completeWithUser() {
    UserRecord userRecord = AuthUtil.buildUser(app, accountInfo);

    // The match ignores case on t(), so values that differ only in letter case still count as the
    // same user. Any other mismatch fails with status 17024.
    if (currentUser.t()
        .equalsIgnoreCase(userRecord.t())) {
      userCallback.onUserUpdated(tokenResponse, userRecord);
      setResult(new ApiResponse(userRecord));
    } else {
      setFailure(new Status(17024));
    }
  }
}
