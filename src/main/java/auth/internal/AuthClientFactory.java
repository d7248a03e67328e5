/*
 * Builds up to two ServiceApi clients for the auth service, plus a ModuleInfo holding the two
 * version numbers that decided which clients exist. call() reads the versions, creates each needed
 * client through createClient with isDynamite set to match, and returns both in a CompositeResult;
 * either client may be null.
 */
package auth.internal;

import android.content.Context;

import appcore.StatusExceptionMapper;

import com.google.android.gms.dynamite.DynamiteModule;

import gmsapi.ServiceApi;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Initialize a client future.
 *
 * <p>Creates a client for the firebase-auth dynamite module and one for the firebase-auth module of
 * Google Play services.
 */
final class AuthClientFactory implements Callable {

  private final ApiKey config;
  private final Context context;

  public AuthClientFactory(ApiKey config, Context context) {
    this.config = config;
    this.context = context;
  }

  private final ServiceApi<ApiKey> createClient(
      boolean isDynamite, Context context) {
    try {
      // isDynamite is set on the object returned by clone(), not on this.config, because both
      // clients start from the same config.
      ApiKey clientConfig = (ApiKey) this.config.clone();
      clientConfig.isDynamite = isDynamite;
      return new AuthServiceApi<>(context, AuthApiHolder.API, clientConfig, new StatusExceptionMapper());
    } catch (Throwable thrown) {
      // Any failure, including a checked one from clone(), is rethrown unchanged rather than
      // wrapped.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public final Object call() throws Exception {
    int authModuleVersion = DynamiteModule.a(this.context, "com.google.firebase.auth");
    // Worked cases: an authModuleVersion of 0 leaves this at 1, so only the non-dynamite client is
    // made. A nonzero authModuleVersion with availability 1 forces it to 0, so only the dynamite
    // client is made. With availability 0 or 2, the second lookup's value decides.
    int gmsModuleVersion = 1;
    ServiceApi gmsClient = null;
    ServiceApi dynamiteClient = authModuleVersion != 0 ? createClient(true, this.context) : null;
    if (authModuleVersion != 0) {
      int availability =
          com.google.android.gms.common.c_2.m().h(this.context, 12451000);
      if (availability != 0 && availability != 2) {
        gmsModuleVersion = 0;
      } else {
        gmsModuleVersion =
            DynamiteModule.c(this.context, "com.google.android.gms.firebase_auth");
      }
    }
    if (gmsModuleVersion != 0) {
      gmsClient = createClient(false, this.context);
    }
    ModuleInfo moduleInfo = new ModuleInfo(gmsModuleVersion, authModuleVersion, Collections.emptyMap());
    return new CompositeResult<>(gmsClient, dynamiteClient, moduleInfo);
  }

  /** Rethrows the given throwable unchanged, without wrapping checked exceptions. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast throws the original throwable as-is. The RuntimeException return type
    // only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
