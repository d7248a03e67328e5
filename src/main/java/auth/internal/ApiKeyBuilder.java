/*
 * Collects an API key, rejecting null or empty, and builds an ApiKey from it.
 */
package auth.internal;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Builder class for api key.
 */
public final class ApiKeyBuilder {
    public ApiKeyBuilder(String apiKey) {
        this.apiKey = Preconditions.checkNotEmpty(apiKey);
    }

    private String apiKey;

    public final ApiKey build() {
        return new ApiKey(this.apiKey);
    }
}
