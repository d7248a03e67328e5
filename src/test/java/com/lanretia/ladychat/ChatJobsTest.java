package com.lanretia.ladychat;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import chatserver.ChatServer;
import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubserver.StubServer;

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
    // Clearing prefs drops the accepted rules, so the next start opens RulesActivity first.
    RuntimeEnvironment.getApplication().getSharedPreferences("ladychat", 0).edit().clear().commit();
    ActivityController<ChatActivity> controller = Chat.start("en");
    Chat.next(RulesActivity.class).tapAccept(null);
    // Pausing and resuming brings the chat back after the rules screen, as returning to it would.
    controller.pause().resume();
    ChatActivity chat = controller.get();
    Chat.await(() -> Chat.rows(chat, "mylist") == 1);
    assertEquals("hello from Berta", Chat.row(chat, "mylist", 0, "chat_post"));
    // Berta plus the user made on accepting the rules.
    assertEquals(2, ChatServer.users.size());
  }

  @Test
  public void rulesDeclinedClosesChat() {
    ChatActivity chat = Chat.start("en").get();
    Chat.next(RulesActivity.class).tapDecline(null);
    Chat.await(chat::isFinishing);
    // Declining never reaches the server, so no user is made.
    assertTrue(ChatServer.users.isEmpty());
  }

  @Test
  public void channelFeedNewestFirstPagedAndFirstPostAsksNick() {
    Chat.as("Berta");
    for (int i = 1; i <= 25; i++) Chat.post("Berta", "0", "post " + i);
    ChatActivity chat = Chat.as("Berta");
    // With no nick the first send asks for one.
    ChatUtil.removePref("nick");
    // A page holds 20 posts, newest first.
    Chat.await(() -> Chat.rows(chat, "mylist") == 20);
    assertEquals("post 25", Chat.row(chat, "mylist", 0, "chat_post"));
    // Building the last row of the first page makes the feed fetch the other 5.
    Chat.row(chat, "mylist", 19);
    Chat.await(() -> Chat.rows(chat, "mylist") == 25);
    assertEquals("post 1", Chat.row(chat, "mylist", 24, "chat_post"));

    Chat.type(chat, "chatentry", "hi all");
    Chat.click(chat, "talksend");
    Dialog nick = Chat.dialog();
    // Two letters are below the minimum of three, so the nick is refused with min_search.
    Chat.type(nick, "nickentry", "ab");
    Chat.click(nick, "nicksubmit");
    assertTrue(Chat.alerted("min_search"));
    Chat.type(nick, "nickentry", "Carla");
    Chat.click(nick, "nicksubmit");
    Chat.await(() -> ChatServer.posts.size() == 26);
    // The new post lands on top as row 0.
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
    // The channel chosen before the language switch is kept.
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
    // Two letters are too short for a search.
    Chat.type(search, "textbox", "cy");
    Chat.click(search, "searchsubmit");
    assertTrue(Chat.alerted("min_search"));
    Chat.type(search, "textbox", "cycle");
    Chat.click(search, "searchsubmit");
    SearchActivity found = Chat.next(SearchActivity.class);
    Chat.await(() -> Chat.rows(found, "userpostslist") == 1);
    assertEquals("cycle tips", Chat.row(found, "userpostslist", 0, "chat_post"));
    // The row's frame opens the poster's profile; its posts come from every channel, so both show,
    // newest first.
    Chat.click(Chat.row(found, "userpostslist", 0), "profile_frame");
    Chat.next(UserActivity.class).tapGetPosts(null);
    SearchActivity posts = Chat.next(SearchActivity.class);
    Chat.await(() -> Chat.rows(posts, "userpostslist") == 2);
    assertEquals("hello", Chat.row(posts, "userpostslist", 0, "chat_post"));
  }

  @Test
  public void privateMessageSentReadRepliedAndDeleted() throws Exception {
    Chat.as("Berta");
    String berta = ChatServer.user("Berta").uid;
    Chat.as("Anna");
    Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("uid", berta).putExtra("nick", "Berta")
        .putExtra("photo", "0")).setup().get().tapSendMessage(null);
    SendMessageActivity send = Chat.next(SendMessageActivity.class);
    Chat.type(send, "editmessage", "hi Berta");
    send.tapSend(null);
    Chat.await(send::isFinishing);
    assertTrue(Chat.alerted("message_sent"));
    Thread.sleep(3000); // the inbox refreshes at most every 3 s

    // Signing in as Berta replaces Anna's chat.
    Chat.as("Berta").tapMessages(null);
    MessageActivity inbox = Chat.next(MessageActivity.class);
    Chat.await(() -> Chat.rows(inbox, "mylist") == 1);
    assertEquals("Anna", Chat.row(inbox, "mylist", 0, "name"));
    Chat.click(Chat.row(inbox, "mylist", 0), "message");
    // The conversation is reached through the adapter field, as it has no view id.
    ConversationWindow conversation = ((MessageListAdapter) ((ListView) Chat.view(inbox, "mylist")).getAdapter()).conversation;
    assertEquals("hi Berta", Chat.text(conversation.adapter.getView(0, null, conversation.list), "receiver"));
    // Tapping a received message opens a reply to its sender.
    Chat.click(conversation.adapter.getView(0, null, conversation.list), "receiver");
    SendMessageActivity reply = Chat.next(SendMessageActivity.class);
    Thread.sleep(3000); // the inbox refreshes at most every 3 s
    Chat.type(reply, "editmessage", "hi Anna");
    reply.tapSend(null);
    Chat.await(() -> Chat.rows(inbox, "mylist") == 2);
    assertEquals("hi Anna", Chat.row(inbox, "mylist", 0, "message"));
    assertEquals(ChatServer.user("Anna").uid, ChatServer.messages.get(1).to);

    // Row 1 is Anna's first message; deleting it marks it deleted for Berta and drops it from her
    // list.
    Chat.click(Chat.row(inbox, "mylist", 1), "messagedelete");
    Chat.click(Chat.dialog(), "deleterequest");
    Chat.await(() -> ChatServer.messages.get(0).deletedBy.contains(berta));
    assertEquals(1, Chat.rows(inbox, "mylist"));
  }

  @Test
  public void openConversationKeepsItsSenderWhenNewMessagesCome() throws Exception {
    for (String nick : new String[] {"Anna", "Carla", "Berta"}) Chat.as(nick);
    Chat.message("Anna", "Berta", "hi from Anna");
    ActivityController<MessageActivity> open = Robolectric.buildActivity(MessageActivity.class).setup();
    MessageActivity inbox = open.get();
    Chat.await(() -> Chat.rows(inbox, "mylist") == 1);
    Chat.click(Chat.row(inbox, "mylist", 0), "message");
    ConversationWindow conversation = ((MessageListAdapter) ((ListView) Chat.view(inbox, "mylist")).getAdapter()).conversation;
    // Another sender writes while the conversation with Anna is open.
    Chat.message("Carla", "Berta", "hi from Carla");
    Thread.sleep(3000); // the inbox refreshes at most every 3 s
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("moremessages"));
    Chat.await(() -> Chat.rows(inbox, "mylist") == 2);
    // The open conversation still shows Anna's message though Carla's is now on top of the list.
    assertEquals("hi from Anna", Chat.text(conversation.adapter.getView(0, null, conversation.list), "receiver"));
    open.pause().stop().destroy();
  }

  @Test
  public void unreadMessagesPollShowsCount() {
    Chat.as("Anna");
    ChatActivity chat = Chat.as("Berta");
    // Added straight to the server, so the chat learns of it only from its unread poll.
    synchronized (ChatServer.class) {
      ChatServer.Message m = new ChatServer.Message();
      m.id = 1;
      m.from = ChatServer.user("Anna").uid;
      m.to = ChatServer.user("Berta").uid;
      m.text = "hi";
      ChatServer.messages.add(m);
    }
    // Three minutes of looper time lets the periodic unread poll run at least once.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    Chat.await(() -> Chat.view(chat, "ibutton_new_messages").getVisibility() == View.VISIBLE);
    assertEquals("1", Chat.text(chat, "ibutton_new_messages"));
  }

  @Test
  public void unreadPollGoesOnAfterAServerError() throws Exception {
    Chat.as("Berta");
    AtomicInteger polls = new AtomicInteger();
    StubServer.route("/chat/", exchange -> {
      if (exchange.getRequestURI().getPath().endsWith("messageservice.php")) polls.incrementAndGet();
      StubServer.reply(exchange, 500, new byte[0]);
    });
    try {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
      Chat.await(() -> polls.get() == 1);
      Thread.sleep(1000); // the error reaches the app
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
      // A second poll shows the error did not stop the poll timer.
      Chat.await(() -> polls.get() == 2);
    } finally {
      // Puts the real routes back even if the test fails.
      ChatServer.start();
    }
  }

  @Test
  public void friendRequestInvitesAcceptDeclineBlockThenUnfriend() {
    for (String nick : new String[] {"Berta", "Carla", "Dora"}) Chat.as(nick);
    ChatServer.User berta = ChatServer.user("Berta");
    // Two invites wait already; Anna's request below makes three.
    berta.invites.add(ChatServer.user("Carla").uid);
    berta.invites.add(ChatServer.user("Dora").uid);
    Chat.as("Anna");
    UserActivity stranger = Chat.user("Berta");
    assertEquals(View.VISIBLE, Chat.view(stranger, "sendfriendrequest").getVisibility());
    Chat.click(stranger, "sendfriendrequest");
    Chat.click(Chat.dialog(), "friendrequestbutton");
    Chat.await(() -> Chat.alerted("friends_requested"));

    Chat.as("Berta").tapFriends(null);
    FriendActivity friends = Chat.next(FriendActivity.class);
    Chat.await(() -> "3".equals(Chat.text(friends, "ibutton_addfriend_num")));
    friends.tapFriendAdd(null);
    InviteActivity invites = Chat.next(InviteActivity.class);
    Chat.await(() -> Chat.rows(invites, "inviteslist") == 3);
    Chat.click(Chat.rowWith(invites, "inviteslist", "invite_name", "Anna"), "invite_accept");
    Chat.click(Chat.rowWith(invites, "inviteslist", "invite_name", "Carla"), "invite_decline");
    Chat.click(Chat.rowWith(invites, "inviteslist", "invite_name", "Dora"), "invite_block");
    Chat.await(() -> berta.invites.isEmpty());
    assertEquals(Set.of(ChatServer.user("Anna").uid), berta.friends);
    assertEquals(Set.of(ChatServer.user("Dora").uid), berta.blocked);
    // A blocked invite stays listed, marked BLOCKED.
    Chat.await(() -> "BLOCKED".equals(Chat.text(Chat.rowWith(invites, "inviteslist", "invite_name", "Dora"), "invite_block")));

    Chat.as("Berta").tapFriends(null);
    FriendActivity again = Chat.next(FriendActivity.class);
    // Only Anna was accepted, so one thumbnail.
    Chat.await(() -> ((ViewGroup) Chat.view(again, "friendthumbs")).getChildCount() == 1);
    Chat.view(((ViewGroup) Chat.view(again, "friendthumbs")).getChildAt(0), "thumblayout").performClick();
    UserActivity anna = Chat.next(UserActivity.class);
    Chat.await(() -> Chat.view(anna, "removefriend").getVisibility() == View.VISIBLE);
    // A friend's profile offers remove instead of request.
    assertEquals(View.GONE, Chat.view(anna, "sendfriendrequest").getVisibility());
    Chat.click(anna, "removefriend");
    Chat.click(Chat.dialog(), "unfriendrequestbutton");
    Chat.await(() -> Chat.alerted("unfriended"));
    // Unfriending clears both sides.
    assertTrue(berta.friends.isEmpty() && ChatServer.user("Anna").friends.isEmpty());
  }

  @Test
  public void friendsFeedShowsNewPostWithPhoto() throws Exception {
    Chat.as("Anna");
    Chat.as("Berta");
    // Anna lists Berta as a friend, so Berta's post shows in Anna's friends feed.
    ChatServer.user("Anna").friends.add(ChatServer.user("Berta").uid);
    // Picking a photo needs storage permission.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    Chat.as("Berta").tapFriends(null);
    FriendActivity friends = Chat.next(FriendActivity.class);
    friends.openPost();
    PostActivity post = Chat.next(PostActivity.class);
    post.tapAddPhoto(null);
    Chat.pickPhoto(post);
    Chat.type(post, "postingentry", "my garden");
    post.tapSubmitPost(null);
    Chat.await(post::isFinishing);
    ChatServer.Post sent = ChatServer.posts.get(0);
    // Post photos go up as more/<uid>_<image>.jpg.
    assertTrue(ChatServer.files.containsKey("more/" + sent.uid + "_" + sent.image + ".jpg"));
    Thread.sleep(3000); // the friends feed polls at most every 3 s

    Chat.as("Anna").tapFriends(null);
    FriendActivity feed = Chat.next(FriendActivity.class);
    Chat.await(() -> Chat.rows(feed, "friendchatarea") == 1);
    assertEquals("my garden", Chat.row(feed, "friendchatarea", 0, "chat_post"));
  }

  @Test
  public void postWithAPhotoThatCannotBeReadStillGoesAndCloses() throws Exception {
    Chat.as("Berta");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
    post.tapAddPhoto(null);
    File gone = File.createTempFile("pick", ".jpg");
    gone.delete(); // the picked photo can't be read, e.g. it was moved away
    Chat.pickFile(post, gone);
    Chat.type(post, "postingentry", "my garden");
    post.tapSubmitPost(null);
    Chat.await(post::isFinishing);
    // The text still reaches the server without the photo.
    assertEquals("my garden", ChatServer.posts.get(0).text);
  }

  @Test
  public void onlineUsersAndUserProfileWithHideAndBlock() {
    Chat.as("Berta");
    ChatServer.user("Berta").status = "happy";
    Chat.as("Anna").tapOnline(null);
    OnlineActivity online = Chat.next(OnlineActivity.class);
    Chat.await(() -> Chat.rows(online, "onlinelist") == 2);
    Chat.click(Chat.rowWith(online, "onlinelist", "profile_name", "Berta"), "profile_frame");
    UserActivity berta = Chat.next(UserActivity.class);
    Chat.await(() -> "happy".equals(Chat.text(berta, "thestatus")));
    berta.tapBlock(null);
    Dialog dislike = Chat.dialog();
    Chat.click(dislike, "hidebutton");
    Chat.click(dislike, "blockbutton");
    Chat.await(() -> ChatServer.user("Anna").blocked.contains(ChatServer.user("Berta").uid));
    // Hiding flags Berta in ReadFlags on the device.
    assertTrue(ReadFlags.isFlagged(ChatServer.user("Berta").uid));
  }

  @Test
  public void ownProfileSavedAndAvatarServedBack() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    Chat.as("Anna").tapProfile(null);
    ProfileActivity profile = Chat.next(ProfileActivity.class);
    profile.tapPhoto(null);
    Chat.pickPhoto(profile);
    String uid = ChatServer.user("Anna").uid;
    // The photo goes up on its own, before the profile is saved.
    Chat.await(() -> ChatServer.files.containsKey("photo/" + uid + ".jpg"));
    Chat.type(profile, "nick", "Annabel");
    Chat.type(profile, "status", "fine");
    Chat.type(profile, "location", "Rome");
    Chat.type(profile, "age", "30");
    Chat.type(profile, "aboutentry", "hello");
    profile.tapBack(null);
    // Back saves the profile; about is the field awaited.
    Chat.await(() -> "hello".equals(ChatServer.users.get(uid).about));
    ChatServer.User anna = ChatServer.users.get(uid);
    assertEquals("Annabel fine Rome 30", anna.nick + " " + anna.status + " " + anna.location + " " + anna.age);
    // The thumbnail URL serves the very bytes uploaded as photo/<uid>.jpg.
    okhttp3.Response thumb = ChatApp.httpClient.newCall(new okhttp3.Request.Builder().url(ChatApp.thumbUrl + uid + ".jpg").build()).execute();
    assertArrayEquals(ChatServer.files.get("photo/" + uid + ".jpg"), thumb.body().bytes());
  }

  @Test
  public void profileSavesEachNewPhotoUnderItsOwnId() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    Chat.as("Berta").tapProfile(null);
    ProfileActivity profile = Chat.next(ProfileActivity.class);
    int[] colours = {Color.RED, Color.BLUE};
    for (int colour : colours) {
      profile.tapAddPhoto(null);
      Chat.pickPhoto(profile, colour);
    }
    profile.tapBack(null);
    Chat.await(profile::isFinishing);
    ChatServer.User berta = ChatServer.user("Berta");
    // photos holds the ids comma-separated in the order picked.
    String[] ids = berta.photos.split(",");
    assertEquals(2, ids.length);
    for (int i = 0; i < 2; i++) {
      byte[] file = ChatServer.files.get("more/" + berta.uid + "_" + ids[i] + ".jpg");
      Bitmap sent = BitmapFactory.decodeByteArray(file, 0, file.length);
      int pixel = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
      // Each file must hold its own picture, red first and blue second, so neither photo overwrote
      // the other.
      assertEquals("photo " + i, colours[i] == Color.RED, Color.red(pixel) > Color.blue(pixel));
    }
  }

  @Test
  public void profileSaveRefusedByTheServerOffersRetry() {
    Chat.as("Berta").tapProfile(null);
    ProfileActivity profile = Chat.next(ProfileActivity.class);
    ChatServer.User berta = ChatServer.user("Berta");
    String sid = berta.sid;
    berta.sid = "elsewhere"; // the server no longer takes the screen's session
    Chat.type(profile, "status", "fine");
    profile.tapBack(null);
    // A refused save shows no_connection with a retry button.
    Chat.await(() -> Chat.alerted("no_connection"));
    // The session is back before the retry, so the retry saves and closes.
    berta.sid = sid;
    Chat.click(Chat.dialog(), "alertagain");
    Chat.await(profile::isFinishing);
    assertEquals("fine", berta.status);
  }
}
