package auth.internal;

import android.os.DeadObjectException;

import gmsapi.ApiDefinition;

/** A {@link ApiDefinition.Client} that exposes the auth service. */
public interface AuthClient extends ApiDefinition.Client {

  /** Returns a proxy to run RPCs. */
  AuthService getService() throws DeadObjectException;
}
