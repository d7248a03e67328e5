/*
 * Factory that the service API uses to create the auth client. It passes the context, looper,
 * settings and connection listeners straight through to AuthClientImpl.
 */
package auth.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

import apiclient.ServiceApi;
import apiclient.ServiceConnection;

/**
 * Builds auth clients for the internal Firebase Auth API.
 */
final class ClientBuilderFactory extends ServiceApi.ClientFactory {
    @Override
    public final ServiceApi.ServiceClient buildClient(Context context,
                                 Looper looper,
                                 ClientSettings settings,
                                 Object options,
                                 ServiceConnection.ConnectedListener connectionCallbacks,
                                 ServiceConnection.FailureListener connectionFailedListener) {
        // The cast assumes the options object is an ApiKey, which matches the ApiKey type argument
        // this factory is registered with in FirebaseAuthApi.
        ApiKey apiKey = (ApiKey) options;
        return new AuthClientImpl(context, looper, settings, apiKey, connectionCallbacks, connectionFailedListener);
    }
}
