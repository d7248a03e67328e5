/*
 * Registers the auth service API once, in a static block, with its client key and factory, and
 * makes AuthUtil instances for callers.
 */
package auth.internal;

import android.content.Context;

import apiclient.ServiceApi;

public final class FirebaseAuthApi {
    private static final ServiceApi.ServiceClientKey<AuthClient> clientKey;
    private static final ServiceApi.ClientFactory<AuthClient, ApiKey> clientFactory;
    public static final ServiceApi<ApiKey> authApi;

    static {
        clientKey = new ServiceApi.ServiceClientKey<>();
        clientFactory = new ClientBuilderFactory();
        // clientKey and clientFactory must be assigned first, because the static block runs in
        // order and they would still be null here.
        authApi = new ServiceApi<>("InternalFirebaseAuth.FIREBASE_AUTH_API",
                clientFactory, clientKey);
    }

    public static AuthUtil createClient(Context context,
                                        ApiKey apiKey) {
        return new AuthUtil(context, apiKey);
    }
}
