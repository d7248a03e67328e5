/*
 * Remote call that links an email credential to the signed-in user. createTaskConfig builds a task
 * that, when run, makes a TaskCallback, builds the request from the credential and currentUser,
 * and sends code 129 or, under legacyMode, code 29. When the backend answers, completeWithUser
 * builds the user record and reports it.
 */
package auth.internal;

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
 * Links an email auth credential to the current user.
 */
final class LinkEmailAuthCall extends ApiCall<authresult.AuthResultType, AuthResponse> {

  public LinkEmailAuthCall(b_2 credential) {
    super(2);
    this.credential = Preconditions.checkNotNull(credential, "credential cannot be null");

  }

  private final b_2 credential;

  @Override
  public final String getOperationName() {
    return "linkEmailAuthCredential";
  }

  @Override
  public final TaskApiCall<AuthClient, authresult.AuthResultType> createTaskConfig() {
    return TaskApiCall.<AuthClient, authresult.AuthResultType>builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(legacyMode ? null : new ApiFeature[]{ScopeHolder.DEFAULT_FEATURE})
        .run(
            ( client, task) -> {
              // The TaskCallback is created inside the lambda so it is tied to this run's task
              // before the remote call reports back through callback.
              taskCallback = new TaskCallback<>(this, task);
              EmailLinkRequest request =
                  new EmailLinkRequest(credential.v(currentUser));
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
    // No check that the returned user matches currentUser; any returned user is passed to
    // userCallback and set as the result.
    UserRecord userRecord = AuthUtil.buildUser(app, accountInfo);
    userCallback.onUserUpdated(tokenResponse, userRecord);
    setResult(new ApiResponse(userRecord));
  }
}
