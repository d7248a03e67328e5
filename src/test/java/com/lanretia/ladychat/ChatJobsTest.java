package com.lanretia.ladychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chatserver.ChatServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

  @Before
  public void server() throws Exception {
    ChatServer.start();
  }

  @Test
  public void rulesAcceptedThenSessionAndFeed() {
    Chat.as("Berta").postMessage("hello from Berta");
    Chat.await(() -> ChatServer.posts.size() == 1);
    RuntimeEnvironment.getApplication().getSharedPreferences("ladychat", 0).edit().clear().commit();
    ActivityController<ChatActivity> controller = Chat.start("en");
    Chat.next(RulesActivity.class).tapAccept(null);
    controller.pause().resume();
    ChatActivity chat = controller.get();
    Chat.await(() -> Chat.rows(chat, "mylist") == 1);
    assertEquals("hello from Berta", Chat.row(chat, "mylist", 0, "chat_post"));
    assertEquals(2, ChatServer.users.size());
  }

  @Test
  public void rulesDeclinedClosesChat() {
    ChatActivity chat = Chat.start("en").get();
    Chat.next(RulesActivity.class).tapDecline(null);
    Chat.await(chat::isFinishing);
    assertTrue(ChatServer.users.isEmpty());
  }
}
