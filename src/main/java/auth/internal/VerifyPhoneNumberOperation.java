/*
 * Starts phone-number verification through the auth service. The constructor wraps the credential
 * in an OobRequest, and buildCall sends it in current or legacy form. handleResult does nothing,
 * since the result type is Void.
 */
package auth.internal;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;

import authproto.Credential;
import authproto.OobRequest;
import authproto.ScopeHolder;

/**
 * Runs the verifyPhoneNumber call.
 */
final class VerifyPhoneNumberOperation
    extends ApiCall<Void, com.google.firebase.auth.h_2.b_2> {

  private final OobRequest request;

  public VerifyPhoneNumberOperation(Credential credential) {
    super(8);
    Preconditions.checkNotNull(credential);
    // A null credential is rejected before the OobRequest is built.
    this.request = new OobRequest(credential);
  }

  @Override
  public final String getOperationName() {
    return "verifyPhoneNumber";
  }

  @Override
  public final TaskApiCall<AuthClient, Void> buildCall() {
    // With legacyMode set, no feature array is required and the legacy method gets the bare
    // credential instead of the OobRequest.
    return TaskApiCall.builder()
        .setAutoResolveMissingFeatures(false)
        .setFeatures(this.legacyMode ? null : new gmscommon.ApiFeature[] { ScopeHolder.FEATURE })
        .run(
            (authClient, taskSource) -> {
              // A new TaskHolder is made on each run, bound to that run's taskSource.
              this.holder = new TaskHolder<>(this, taskSource);
              if (this.legacyMode) {
                authClient.getService()
                    .verifyPhoneNumberLegacy(this.request.getCredential(), this.callback);
              } else {
                authClient.getService().verifyPhoneNumber(this.request, this.callback);
              }
            })
        .build();
  }

  @Override
  public final void handleResult() {}
}
