/*
 * Runs auth RPCs against clients that are created asynchronously once per instance. Each public
 * method builds one ApiCall subclass, wires the app, user and callbacks into it through fluent
 * setters, and passes it to doWrite or doRead. chainTask then attaches the same call object as the
 * continuation of the returned task. buildUser turns a returned AccountInfo into a UserRecord for
 * the link operations.
 */
package auth.internal;

import android.app.Activity;
import android.content.Context;

import appcore.ServiceShutdown;

import authimpl.AppHelper;
import authimpl.AuthResponse;
import authimpl.UserInfo;
import authimpl.UserMetadata;
import authimpl.UserRecord;

import authmodel.AuthResultType;
import authmodel.SchedulerHelper;
import authmodel.TokenResult;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import authproto.AccountInfo;
import authproto.Credential;
import authproto.ExecutorKinds;
import authproto.ProviderInfo;
import authproto.ThreadPools;

/**
 * Provides convenience methods to run client RPCs.
 */
public final class AuthUtil extends BaseAuthApi {

  /**
   * Holds the pending client setup started in the constructor. createAuthFuture returns it on
   * every later call, so AuthClientFactory is submitted once per instance.
   */
  private final Future<CompositeResult<ApiKey>> initFuture;
  private final ApiKey options;
  private final Context context;

  AuthUtil(Context context, ApiKey options) {
    this.context = context;
    this.options = options;
    // At this point initFuture is still null, so createAuthFuture submits a new AuthClientFactory.
    // options and context must already be assigned, which is why this step comes last.
    this.initFuture = createAuthFuture();
  }

  /** Chains the call's continuation onto the given task. */
  private final <ResultT> Task<ResultT> chainTask(
      Task<ResultT> task, TaskFunction<AuthClient, ResultT> func) {
    // The task returned is the one continueWithTask produces, so callers see the outcome of
    // CallContinuation rather than the raw task from doWrite or doRead.
    return task.continueWithTask(new CallContinuation(this, func));
  }

  /**
   * Builds a {@link UserRecord} from an {@link AccountInfo}.
   */
  static UserRecord buildUser(
      ServiceShutdown app, AccountInfo accountInfo) {
    Preconditions.checkNotNull(app);
    Preconditions.checkNotNull(accountInfo);
    // The account itself comes first, tagged "firebase", followed by one entry per provider in the
    // given order. For example, an account with two providers yields three entries, while a null
    // or empty provider list yields one.
    List userInfos = new ArrayList();
    userInfos.add(new UserInfo(accountInfo, "firebase"));
    List<ProviderInfo> providerInfos = accountInfo.getProviderUserInfos();
    if (providerInfos != null && !providerInfos.isEmpty()) {
      for (int i = 0; i < providerInfos.size(); i++) {
        userInfos.add(new UserInfo(providerInfos.get(i)));
      }
    }
    UserRecord user = new UserRecord(app, userInfos);
    // The last sign-in timestamp is passed first and the creation timestamp second.
    user.setMetadata(
        new UserMetadata(accountInfo.getLastSignInTimestamp(), accountInfo.getCreationTimestamp()));
    user.setNewUser(accountInfo.isNewUser());
    user.setTenantId(accountInfo.getTenantId());
    user.setMultiFactors(authimpl.MessageSender.convert(accountInfo.getMfaInfo()));
    return user;
  }

  @Override
  final Future<CompositeResult<ApiKey>> createAuthFuture() {
    if (this.initFuture != null) {
      return this.initFuture;
    }
    // Setup runs on the DEFAULT pool executor, so the future may complete after the constructor
    // returns.
    return ThreadPools.getInstance().newExecutor(ExecutorKinds.DEFAULT)
        .submit(new AuthClientFactory(this.options, this.context));
  }

  /**
   * Runs the call that matches the credential type for the given user.
   *
   * <p>Fails with status 17015 if the user already has the credential's provider.
   */
  public final Task<AuthResultType> signInWithCredential(
      ServiceShutdown app,
      SchedulerHelper user,
      com.google.firebase.auth.a_2 authCredential,
      AppHelper callback) {
    Object call;
    Preconditions.checkNotNull(app);
    Preconditions.checkNotNull(authCredential);
    Preconditions.checkNotNull(user);
    Preconditions.checkNotNull(callback);
    // A null provider list skips this check. Otherwise, a match with authCredential.q() fails the
    // task at once, without building or sending any call.
    List<String> providers = user.getProviders();
    if (providers != null && providers.contains(authCredential.q())) {
      return Tasks.forException(
          ErrorMapper.toException(new Status(17015)));
    }
    // A b_2 credential goes to LinkEmailAuthCall when x() is true and to LinkEmailPasswordCall
    // otherwise. A g_2 credential goes to PhoneCredentialLinkOperation, and any other type falls
    // through to LinkFederatedCredentialOperation. In every branch the same callback serves as
    // both result callback and error handler.
    if (authCredential instanceof com.google.firebase.auth.b_2) {
      com.google.firebase.auth.b_2 emailCredential = (com.google.firebase.auth.b_2) authCredential;
      if (emailCredential.x()) {
        call = new LinkEmailAuthCall(emailCredential)
            .setApp(app).setUser(user).setResultCallback(callback).setErrorHandler(callback);
      } else {
        call =
            new LinkEmailPasswordCall(emailCredential)
                .setApp(app).setUser(user).setResultCallback(callback).setErrorHandler(callback);
      }
    } else if (authCredential instanceof com.google.firebase.auth.g_2) {
      call =
          new PhoneCredentialLinkOperation(
                  (com.google.firebase.auth.g_2) authCredential)
              .setApp(app).setUser(user).setResultCallback(callback).setErrorHandler(callback);
    } else {
      Preconditions.checkNotNull(app);
      Preconditions.checkNotNull(authCredential);
      Preconditions.checkNotNull(user);
      Preconditions.checkNotNull(callback);
      call =
          new LinkFederatedCredentialOperation(authCredential)
              .setApp(app).setUser(user).setResultCallback(callback).setErrorHandler(callback);
    }
    // The cast lets the one object be passed both to doWrite and as chainTask's continuation.
    ApiCall apiCall = (ApiCall) call;
    return chainTask(doWrite(apiCall), apiCall);
  }

  /** Refreshes the access token for an account. */
  public final Task<TokenResult> fetchAccessToken(
      ServiceShutdown app, SchedulerHelper user, String refreshToken, AppHelper callback) {
    GetAccessTokenOperation call =
        (GetAccessTokenOperation) new GetAccessTokenOperation(refreshToken)
            .setApp(app).setUser(user).setResultCallback(callback).setErrorHandler(callback);
    // Unlike the other methods here, this goes through doRead rather than doWrite. An empty
    // refresh token is rejected by the operation's constructor before any task exists.
    return chainTask(doRead(call), call);
  }

  /** Attempts to reauthenticate an account with a {@link com.google.firebase.auth.a_2}. */
  public final Task<AuthResultType> reauthenticateWithCredential(
      ServiceShutdown app,
      com.google.firebase.auth.a_2 authCredential,
      String tenantId,
      AuthResponse callback) {
    // The reauthenticate methods set only the app and a result callback. Unlike the link methods,
    // they pass no user and no error handler.
    ReauthenticateCredentialCall call =
        (ReauthenticateCredentialCall)
            new ReauthenticateCredentialCall(authCredential, tenantId)
                .setApp(app).setResultCallback(callback);
    return chainTask(doWrite(call), call);
  }

  /** Attempts to reauthenticate an account with a {@link com.google.firebase.auth.b_2}. */
  public final Task<AuthResultType> reauthenticateWithEmailLink(
      ServiceShutdown app, com.google.firebase.auth.b_2 authCredential, AuthResponse callback) {
    ReauthenticateEmailCall call =
        (ReauthenticateEmailCall) new ReauthenticateEmailCall(authCredential)
            .setApp(app).setResultCallback(callback);
    return chainTask(doWrite(call), call);
  }

  /** Attempts to reauthenticate an account with a {@link com.google.firebase.auth.g_2}. */
  public final Task<AuthResultType> reauthenticateWithPhone(
      ServiceShutdown app,
      com.google.firebase.auth.g_2 phoneCredential,
      String tenantId,
      AuthResponse callback) {
    ReauthenticatePhoneCall call =
        (ReauthenticatePhoneCall)
            new ReauthenticatePhoneCall(phoneCredential, tenantId)
                .setApp(app).setResultCallback(callback);
    return chainTask(doWrite(call), call);
  }

  /** Attempts to verify the phone number of a user. */
  public final void verifyPhoneNumber(
      ServiceShutdown app,
      Credential credential,
      com.google.firebase.auth.h_2.b_2 callbacks,
      Activity activity,
      Executor executor) {
    // Results go to the verification callbacks, activity and executor instead of a result
    // callback.
    VerifyPhoneNumberOperation call =
        (VerifyPhoneNumberOperation) new VerifyPhoneNumberOperation(credential)
            .setApp(app).setVerificationCallbacks(callbacks, activity, executor);
    // The chained task is dropped, so the caller receives no task for this operation.
    chainTask(doWrite(call), call);
  }

  public final Task<AuthResultType> linkWithIdpCredential(
      ServiceShutdown app,
      SchedulerHelper user,
      com.google.firebase.auth.a_2 authCredential,
      String tenantId,
      AppHelper callback) {
    // Builds a ReauthenticateWithCredentialCall that carries the user along with the credential
    // and tenantId. callback serves as both result callback and error handler.
    ReauthenticateWithCredentialCall call =
        (ReauthenticateWithCredentialCall)
            new ReauthenticateWithCredentialCall(authCredential, tenantId)
                .setApp(app).setUser(user).setResultCallback(callback).setErrorHandler(callback);
    return chainTask(doWrite(call), call);
  }

  public final Task<AuthResultType> linkWithEmailCredential(
      ServiceShutdown app,
      SchedulerHelper user,
      com.google.firebase.auth.b_2 authCredential,
      AppHelper callback) {
    ReauthenticateWithEmailLinkCall call =
        (ReauthenticateWithEmailLinkCall)
            new ReauthenticateWithEmailLinkCall(authCredential).setApp(app)
                .setUser(user).setResultCallback(callback).setErrorHandler(callback);
    return chainTask(doWrite(call), call);
  }

  public final Task<AuthResultType> linkWithPhoneCredential(
      ServiceShutdown app,
      SchedulerHelper user,
      com.google.firebase.auth.g_2 phoneCredential,
      String tenantId,
      AppHelper callback) {
    // tenantId goes to the call's constructor and the user goes through setUser, as in the other
    // user-bound methods.
    LinkPhoneCredentialCall call =
        (LinkPhoneCredentialCall)
            new LinkPhoneCredentialCall(phoneCredential, tenantId)
                .setApp(app).setUser(user).setResultCallback(callback).setErrorHandler(callback);
    return chainTask(doWrite(call), call);
  }

  public final Task<AuthResultType> signInWithGenericCredential(
      ServiceShutdown app,
      SchedulerHelper user,
      String email,
      String password,
      String tenantId,
      AppHelper callback) {
    // The email, password and tenantId go to ReauthenticateWithEmailPasswordCall together with the
    // user, making this the user-bound counterpart of reauthenticateWithGeneric.
    ReauthenticateWithEmailPasswordCall call =
        (ReauthenticateWithEmailPasswordCall)
            new ReauthenticateWithEmailPasswordCall(email, password, tenantId)
                .setApp(app).setUser(user).setResultCallback(callback).setErrorHandler(callback);
    return chainTask(doWrite(call), call);
  }

  public final Task<AuthResultType> reauthenticateWithGeneric(
      ServiceShutdown app, String email, String password, String tenantId, AuthResponse callback) {
    // With no user involved, only the app and result callback are set.
    ReauthenticateGenericCall call =
        (ReauthenticateGenericCall)
            new ReauthenticateGenericCall(email, password, tenantId)
                .setApp(app).setResultCallback(callback);
    return chainTask(doWrite(call), call);
  }
}
