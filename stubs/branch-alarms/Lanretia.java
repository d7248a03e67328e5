// Placeholder on branch `alarms` only, so that AlarmReceiver (whose notification tap opens the launcher) compiles
// while the real launcher src/main/java/com/lanretia/ovulationfree/Lanretia.java is not in this branch's build.
// DELETE AT MERGE, once the launcher joins the build.
package com.lanretia.ovulationfree;

import android.app.Activity;

public class Lanretia extends Activity {
    public final static int NO_FLAG = 0;
}
