/*
 * Looks up the registered version of the auth library, returning "-1" when none is known.
 */
package auth.internal;

import android.text.TextUtils;

import util.VersionRegistry;

/**
 * Provides the library version.
 */
public final class LibraryVersion {
  private static String lookupVersion(String frameworkName) {
    String versionName = VersionRegistry.getInstance().getVersion(frameworkName);

    // A null or empty value and the literal UNKNOWN both give "-1", so callers always get a
    // non-empty string.
    if (TextUtils.isEmpty(versionName) || versionName.equals("UNKNOWN")) {
      return "-1";
    }

    return versionName;
  }

  public static String getVersion() {
    return lookupVersion("firebase-auth");
  }
}
