/*
 * Immutable options value that carries a single non-empty API key for building the auth client.
 * Equality and hash code depend only on the key string, and clone goes through the builder, so the
 * copy is checked again.
 */
package auth.internal;

import com.google.android.gms.common.internal.Preconditions;

import util.ObjectUtil;

/**
 * Holds parameters used to create a client to talk to the FirebaseAuth backend.
 */
public final class ApiKey extends ApiOptions {

  private final String apiKey;
  ApiKey(String apiKey) {
    // The check runs when the object is built, so a null or empty key fails here rather than later
    // at the backend.
    this.apiKey = Preconditions.checkNotEmpty(apiKey, "A valid API key must be provided");
  }

  public final String getApiKey() {
    return apiKey;
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    return new ApiKeyBuilder(apiKey).build();
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }

    if (!(o instanceof ApiKey)) {
      return false;
    }

    ApiKey other = (ApiKey) o;
    return ObjectUtil.areEqual(apiKey, other.apiKey);
  }

  @Override
  public final int hashCode() {
    return ObjectUtil.hash(apiKey);
  }
}
