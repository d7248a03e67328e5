/*
 * Exchanges a refresh token for an access token through the auth service. buildCall sends the
 * request in current or legacy form. handleResult fills in a missing refresh token in the
 * response, passes the response and user to the result callback, and sets the task result.
 */
package auth.internal;

import android.text.TextUtils;

import authimpl.AuthResponse;

import authmodel.TokenResult;

import authproto.ScopeHolder;
import authproto.UserRequest;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

/** Provides default implementation of getAccessToken call. */
final class GetAccessTokenOperation extends ApiCall<TokenResult, AuthResponse> {

  private final UserRequest request;

  public GetAccessTokenOperation(String refreshToken) {
    super(1);
    Preconditions.checkNotEmpty(refreshToken, "refresh token cannot be null");
    // checkNotEmpty rejects a null or empty refresh token, so request holds a non-empty one.
    this.request = new UserRequest(refreshToken);
  }

  @Override
  public final String getOperationName() {
    return "getAccessToken";
  }

  @Override
  public final TaskApiCall<AuthClient, TokenResult> buildCall() {
    // With legacyMode set, no feature array is required and the legacy method gets the raw
    // refresh token instead of the UserRequest.
    return TaskApiCall.builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(this.legacyMode ? null : new gmscommon.ApiFeature[] { ScopeHolder.FEATURE })
        .run(
            (authClient, taskSource) -> {
              // A new TaskHolder is created on each run, so it refers to that run's taskSource.
              this.holder = new TaskHolder<>(this, taskSource);
              if (this.legacyMode) {
                authClient.getService()
                    .getAccessTokenLegacy(this.request.getRefreshToken(), this.callback);
              } else {
                authClient.getService().getAccessToken(this.request, this.callback);
              }
            })
        .build();
  }

  @Override
  public final void handleResult() {
    // When the response carries an empty refresh token, the one sent in the request is put back
    // before the user update, so an empty value does not replace it.
    if (TextUtils.isEmpty(tokenResponse.getRefreshToken())) {
      tokenResponse.setRefreshToken(this.request.getRefreshToken());
    }
    resultCallback.onUserUpdated(tokenResponse, user);
    setResult(com.google.firebase.auth.internal.c_2.a(tokenResponse.getAccessToken()));
  }
}
