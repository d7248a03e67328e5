/*
 * Robolectric tests of chat screens against ChatServer in the test process. Each test signs users
 * in through Chat and drives the screens. It waits with Chat.await or sleeps while the server
 * answers on other threads, then checks the server's lists or the dialogs shown.
 */
package com.lanretia.ladychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import chatserver.ChatServer;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatEdgeCasesTest {

  @Before
  public void server() throws Exception {
    ChatServer.start();
  }

  @Test
  public void moreMenuDialogGetsTheTranslucentColour() {
    Chat.start("en").get().tapMore(null);
    // 0xCC000000 is black at alpha 204 of 255, about 80 percent.
    assertEquals(0xCC000000, ((ColorDrawable) shadowOf(Chat.dialog().getWindow()).getBackgroundDrawable()).getColor());
  }

  @Test
  public void closedInboxDeletesNothing() throws Exception {
    // Berta signs in first so she exists on the server; Anna signs in last, so the app runs as
    // Anna.
    Chat.as("Berta");
    Chat.as("Anna");
    Chat.message("Berta", "Anna", "hi 1");
    ActivityController<MessageActivity> closed = Robolectric.buildActivity(MessageActivity.class).setup();
    Chat.await(() -> Chat.rows(closed.get(), "mylist") == 1);
    // This inbox has loaded message 1 and is closed before message 2 arrives.
    closed.pause().stop().destroy();
    Chat.message("Berta", "Anna", "hi 2");
    Thread.sleep(3000); // the inbox refreshes at most every 3 s
    ActivityController<MessageActivity> open = Robolectric.buildActivity(MessageActivity.class).setup();
    MessageActivity inbox = open.get();
    Chat.await(() -> Chat.rows(inbox, "mylist") == 2);
    Chat.click(Chat.row(inbox, "mylist", 0), "messagedelete");
    Chat.click(Chat.dialog(), "deleterequest");
    // Waiting on message 2 (index 1) shows that row 0 was the newest; the sleep and idle give the
    // closed inbox time to send a delete of its own.
    Chat.await(() -> !ChatServer.messages.get(1).deletedBy.isEmpty());
    Thread.sleep(1000);
    Chat.idle();
    // Message 1 must not list Anna among its deleters.
    assertFalse(ChatServer.messages.get(0).deletedBy.contains(ChatServer.user("Anna").uid));
    open.pause().stop().destroy();
  }

  @Test
  public void closedUserPostsPageNoFurther() throws Exception {
    Chat.as("Berta");
    // 25 posts fill one page of 20, leaving 5 for a next page.
    for (int i = 1; i <= 25; i++) Chat.post("Berta", "0", "post " + i);
    Chat.as("Anna");
    ActivityController<SearchActivity> closed = Robolectric.buildActivity(SearchActivity.class,
        new Intent().putExtra("uid", ChatServer.user("Berta").uid).putExtra("nick", "Berta")).setup();
    Chat.await(() -> Chat.rows(closed.get(), "userpostslist") == 20);
    closed.pause().stop().destroy();
    // The request for more arrives only after the screen is destroyed, so the list must stay at
    // 20.
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("moredata"));
    Chat.idle();
    Thread.sleep(1000);
    Chat.idle();
    assertEquals(20, Chat.rows(closed.get(), "userpostslist"));
  }

  @Test
  public void feedWhoseSessionCameBackRetriesWithoutLoginError() {
    Chat.as("Anna");
    String session = ChatUtil.getSessionId();
    ChatUtil.resetSession(); // no session for a while, as while a sign-in is pending
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34)); // three ticks without it: at 30, 31.5 and 33 s
    // The same session id comes back, as when a sign-in finishes.
    ChatUtil.setSessionId(session);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the next tick polls
    ChatUtil.resetSession();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(34)); // three more ticks without it
    // Two stretches of three session-less ticks, split by one tick with a session, must not raise
    // the loginerror alert.
    assertFalse(Chat.alerted("loginerror"));
  }
}
