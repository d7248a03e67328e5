package com.lanretia.ladychat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared test setup: the chat started as WebBridge.doChat starts it, the screens it starts, waiting on the server. */
final class Chat {
  private Chat() {
  }

  static ChatActivity start(String theme, String lang) {
    Intent intent = new Intent().putExtra("eparam", "").putExtra("sound", "0").putExtra("theme", theme)
        .putExtra("appversion", "1.0").putExtra("lang", lang).putExtra("pro", "1").putExtra("allowpost", "1");
    return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
  }

  /** Builds the activity that the app started last, with the intent it sent. */
  @SuppressWarnings("unchecked")
  static <T extends Activity> T next(Class<T> type) {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
      throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
    }
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  static View view(Activity activity, String id) {
    return activity.findViewById(ChatUtil.getResourceId("id", id));
  }

  static void click(Activity activity, String id) {
    view(activity, id).performClick();
    idle();
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper (and its delayed tasks) until the condition holds: the server answers on other threads. */
  static void await(BooleanSupplier condition) {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    if (!condition.getAsBoolean()) throw new AssertionError("timed out");
  }
}
