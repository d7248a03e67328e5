package com.lanretia.ladychat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import chatserver.ChatServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared test setup: the chat started as WebBridge.doChat starts it, the screens it starts, waiting on the server. */
final class Chat {
  private Chat() {
  }

  private static ActivityController<ChatActivity> current;

  /** Starts the chat; the one started before is left (destroyed), as only one chat runs in the app. */
  static ActivityController<ChatActivity> start(String lang) {
    try {
      // A chat already torn down may throw here; that is ignored so the next start still runs.
      if (current != null) current.pause().stop().destroy();
    } catch (RuntimeException stale) {
    }
    Intent intent = new Intent().putExtra("eparam", "").putExtra("sound", "0").putExtra("theme", "0")
        .putExtra("appversion", "1.0").putExtra("lang", lang).putExtra("pro", "1").putExtra("allowpost", "1");
    return current = Robolectric.buildActivity(ChatActivity.class, intent).setup();
  }

  /** The chat of the user with this nick (a new one the first time), rules accepted, signed in. */
  static ChatActivity as(String nick) {
    ChatServer.User user = ChatServer.user(nick);
    // clear() first so no pref of an earlier user is left; a nick the server doesn't know yet gets
    // no uid, so a new user is made.
    RuntimeEnvironment.getApplication().getSharedPreferences("ladychat", 0).edit().clear().putString("rules", "yes")
        .putString("nick", nick).putString("pref_uid", user == null ? null : user.uid).commit();
    ChatActivity chat = start("en").get();
    // The session is set from another thread, so the chat is only usable once it is there.
    await(ChatUtil::hasSession);
    return chat;
  }

  /** Builds the activity that the app started last, with the intent it sent. */
  static <T extends Activity> T next(Class<T> type) {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // getNextStartedActivity takes the intent off the queue, so each started screen can be built
    // only once.
    if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
      throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
    }
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  static View view(Object in, String id) {
    int res = ChatUtil.getResourceId("id", id);
    // Anything not a Dialog or a View must be an Activity, or the cast fails.
    return in instanceof Dialog ? ((Dialog) in).findViewById(res) : in instanceof View ? ((View) in).findViewById(res)
        : ((Activity) in).findViewById(res);
  }

  static String text(Object in, String id) {
    return ((TextView) view(in, id)).getText().toString();
  }

  static void type(Object in, String id, String text) {
    ((TextView) view(in, id)).setText(text);
  }

  /** Whether an alert with the string `name` is showing. */
  static boolean alerted(String name) {
    // Matches by the alert's text; a dialog with no alerttext view is skipped.
    return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && view(d, "alerttext") != null
        && text(d, "alerttext").equals(string(name)));
  }

  /** Adds a post as the server's own state, for a screen to page through. */
  static void post(String nick, String chan, String text) {
    // The lock keeps the id and the add together, so ids run 1, 2, 3 in the order added.
    synchronized (ChatServer.class) {
      ChatServer.Post post = new ChatServer.Post();
      post.id = ChatServer.posts.size() + 1;
      post.uid = ChatServer.user(nick).uid;
      post.nick = nick;
      post.chan = chan;
      post.text = text;
      post.image = "";
      ChatServer.posts.add(post);
    }
  }

  static String string(String name) {
    return RuntimeEnvironment.getApplication().getString(ChatUtil.getResourceId("string", name));
  }

  static void click(Object in, String id) {
    view(in, id).performClick();
    idle();
  }

  /** Row `i` of the list `list` of the screen, as the list shows it. */
  static View row(Object in, String list, int i) {
    ListView view = (ListView) view(in, list);
    // The row is built fresh from the adapter, whether or not the list has laid it out; asking for
    // the last row of a page is how the feed test pages on.
    return view.getAdapter().getView(i, null, view);
  }

  static String row(Object in, String list, int i, String id) {
    return text(row(in, list, i), id);
  }

  /** The row of the list whose text view `id` shows `text`. */
  static View rowWith(Object in, String list, String id, String text) {
    // The first row whose text matches wins.
    for (int i = 0; i < rows(in, list); i++) if (row(in, list, i, id).equals(text)) return row(in, list, i);
    throw new AssertionError("no row " + text);
  }

  /** The profile screen of another user, opened with the extras a post row sends. */
  static UserActivity user(String nick) {
    return Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("uid", ChatServer.user(nick).uid)
        .putExtra("nick", nick).putExtra("photo", "0")).setup().get();
  }

  /** A private message that the server holds, numbered in turn. */
  static void message(String from, String to, String text) {
    synchronized (ChatServer.class) {
      ChatServer.Message m = new ChatServer.Message();
      m.id = ChatServer.messages.size() + 1;
      m.from = ChatServer.user(from).uid;
      m.to = ChatServer.user(to).uid;
      m.text = text;
      ChatServer.messages.add(m);
    }
  }

  /** Answers the photo picker the screen opened with a picture file, as the document picker does. */
  static void pickPhoto(Activity activity) throws Exception {
    pickPhoto(activity, 0);
  }

  /** The same with a picture of one colour. */
  static void pickPhoto(Activity activity, int colour) throws Exception {
    // A real 40×40 JPEG so the app can decode it; colour is an ARGB int and JPEG keeps no alpha.
    java.io.File file = java.io.File.createTempFile("pick", ".jpg");
    android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
    picture.eraseColor(colour);
    picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(file));
    pickFile(activity, file);
  }

  /** Answers the photo picker with this file, picture or not. */
  static void pickFile(Activity activity, java.io.File file) {
    // Call this after the tap that opens the picker; with no pending request this throws a
    // NullPointerException.
    Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    idle();
  }

  static int rows(Object in, String list) {
    ListView view = (ListView) view(in, list);
    // A list with no adapter yet counts as empty, so await can poll before the first answer.
    return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
  }

  static Dialog dialog() {
    return ShadowDialog.getLatestDialog();
  }

  static void idle() {
    // Runs only what is due now; delayed tasks wait for await or idleFor.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the main looper (and its delayed tasks) until the condition holds: the server answers on other threads. */
  static void await(BooleanSupplier condition) {
    // At most 1000 rounds, each 50 ms of looper time and 10 ms real, so it gives up after about 10
    // s real and 50 s of looper time.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        // The real sleep lets the server threads answer; looper time alone doesn't move them.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    if (!condition.getAsBoolean()) throw new AssertionError("timed out");
  }
}
