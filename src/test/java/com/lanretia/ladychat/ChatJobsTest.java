package com.lanretia.ladychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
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

  @Test
  public void channelFeedNewestFirstPagedAndFirstPostAsksNick() {
    Chat.as("Berta");
    for (int i = 1; i <= 25; i++) Chat.post("Berta", "0", "post " + i);
    ChatActivity chat = Chat.as("Berta");
    ChatUtil.removePref("nick");
    Chat.await(() -> Chat.rows(chat, "mylist") == 20);
    assertEquals("post 25", Chat.row(chat, "mylist", 0, "chat_post"));
    Chat.row(chat, "mylist", 19);
    Chat.await(() -> Chat.rows(chat, "mylist") == 25);
    assertEquals("post 1", Chat.row(chat, "mylist", 24, "chat_post"));

    Chat.type(chat, "chatentry", "hi all");
    Chat.click(chat, "talksend");
    Dialog nick = Chat.dialog();
    Chat.type(nick, "nickentry", "ab");
    Chat.click(nick, "nicksubmit");
    assertEquals(Chat.string("min_search"), Chat.alert());
    Chat.type(nick, "nickentry", "Carla");
    Chat.click(nick, "nicksubmit");
    Chat.await(() -> ChatServer.posts.size() == 26);
    Chat.await(() -> Chat.rows(chat, "mylist") == 26);
    assertEquals("Carla", Chat.row(chat, "mylist", 0, "profile_name"));
    assertEquals("hi all", Chat.row(chat, "mylist", 0, "chat_post"));
  }

  @Test
  public void channelSwitchAndLanguageSwitchThenSend() {
    ChatActivity chat = Chat.as("Anna");
    chat.tapChannel(null);
    Chat.click(Chat.dialog(), "tchannel1");
    assertEquals("CHANNEL 1", Chat.text(chat, "channeltitle"));
    chat.tapLanguage(null);
    assertEquals(ChatUtil.getResourceId("style", "animationPopup"), chat.languagePopup.getAnimationStyle());
    chat.languagePopup.getContentView().findViewWithTag("de").performClick();
    Chat.type(chat, "chatentry", "hallo");
    Chat.click(chat, "talksend");
    Chat.await(() -> ChatServer.posts.size() == 1);
    assertEquals("hallo", ChatServer.posts.get(0).text);
    assertEquals("1", ChatServer.posts.get(0).chan);
    Chat.await(() -> Chat.rows(chat, "mylist") == 1);
  }

  @Test
  public void searchNeedsThreeLettersAndUserPostsOpenFromARow() {
    Chat.as("Berta");
    Chat.post("Berta", "0", "cycle tips");
    Chat.post("Berta", "2", "hello");
    ChatActivity chat = Chat.as("Anna");
    chat.tapSearch(null);
    Dialog search = Chat.dialog();
    Chat.type(search, "textbox", "cy");
    Chat.click(search, "searchsubmit");
    assertEquals(Chat.string("min_search"), Chat.alert());
    Chat.type(search, "textbox", "cycle");
    Chat.click(search, "searchsubmit");
    SearchActivity found = Chat.next(SearchActivity.class);
    Chat.await(() -> Chat.rows(found, "userpostslist") == 1);
    assertEquals("cycle tips", Chat.row(found, "userpostslist", 0, "chat_post"));
    Chat.click(Chat.row(found, "userpostslist", 0), "profile_frame");
    Chat.next(UserActivity.class).tapGetPosts(null);
    SearchActivity posts = Chat.next(SearchActivity.class);
    Chat.await(() -> Chat.rows(posts, "userpostslist") == 2);
    assertEquals("hello", Chat.row(posts, "userpostslist", 0, "chat_post"));
  }

  @Test
  public void privateMessageSentReadRepliedAndDeleted() {
    Chat.as("Berta");
    String berta = ChatServer.user("Berta").uid;
    Chat.as("Anna");
    Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("uid", berta).putExtra("nick", "Berta")
        .putExtra("photo", "0")).setup().get().tapSendMessage(null);
    SendMessageActivity send = Chat.next(SendMessageActivity.class);
    Chat.type(send, "editmessage", "hi Berta");
    send.tapSend(null);
    Chat.await(send::isFinishing);
    assertEquals(Chat.string("message_sent"), Chat.alert());

    Chat.as("Berta").tapMessages(null);
    MessageActivity inbox = Chat.next(MessageActivity.class);
    Chat.await(() -> Chat.rows(inbox, "mylist") == 1);
    assertEquals("Anna", Chat.row(inbox, "mylist", 0, "name"));
    Chat.click(Chat.row(inbox, "mylist", 0), "message");
    ConversationWindow conversation = ((MessageListAdapter) ((ListView) Chat.view(inbox, "mylist")).getAdapter()).conversation;
    assertEquals("hi Berta", Chat.text(conversation.adapter.getView(0, null, conversation.list), "receiver"));
    Chat.click(conversation.adapter.getView(0, null, conversation.list), "receiver");
    SendMessageActivity reply = Chat.next(SendMessageActivity.class);
    Chat.type(reply, "editmessage", "hi Anna");
    reply.tapSend(null);
    Chat.await(() -> Chat.rows(inbox, "mylist") == 2);
    assertEquals("hi Anna", Chat.row(inbox, "mylist", 0, "message"));
    assertEquals(ChatServer.user("Anna").uid, ChatServer.messages.get(1).to);

    Chat.click(Chat.row(inbox, "mylist", 1), "messagedelete");
    Chat.click(Chat.dialog(), "deleterequest");
    Chat.await(() -> ChatServer.messages.get(0).deletedBy.contains(berta));
    assertEquals(1, Chat.rows(inbox, "mylist"));
  }

  @Test
  public void unreadMessagesPollShowsCount() {
    Chat.as("Anna");
    ChatActivity chat = Chat.as("Berta");
    synchronized (ChatServer.class) {
      ChatServer.Message m = new ChatServer.Message();
      m.id = 1;
      m.from = ChatServer.user("Anna").uid;
      m.to = ChatServer.user("Berta").uid;
      m.text = "hi";
      ChatServer.messages.add(m);
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    Chat.await(() -> Chat.view(chat, "ibutton_new_messages").getVisibility() == View.VISIBLE);
    assertEquals("1", Chat.text(chat, "ibutton_new_messages"));
  }
}
