/*
 * Opens the chat and then each of its other screens in turn, checking only that a view with the
 * given id exists. A screen that lacks that view, or that throws during setup, fails here.
 */
package com.lanretia.ladychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

  @Test
  public void everyChatScreenOpensWithItsLayout() {
    ChatActivity chat = Chat.start("en").get();
    // The title is checked against the English text, since the chat started with lang en.
    assertEquals("CHANNEL", ((android.widget.TextView) Chat.view(chat, "trow2title")).getText().toString());
    // Chat.next throws unless the last screen the app started was RulesActivity, which it then
    // builds.
    Chat.next(RulesActivity.class);
    // Each row holds the screen class, the id of a view it must have, and then pairs of extra name
    // and value read from index 2 on.
    Object[][] screens = {
        {SearchActivity.class, "userpostslist", "query", "hello"},
        {SearchActivity.class, "userpostslist", "uid", "u1", "nick", "Anna"},
        {FriendActivity.class, "friendchatarea"},
        {InviteActivity.class, "inviteslist"},
        {MessageActivity.class, "mylist"},
        {OnlineActivity.class, "onlinelist"},
        {OnlineActivity.class, "onlinelist", "query", "friends"},
        {PostActivity.class, "postingentry"},
        {ProfileActivity.class, "profilepicture"},
        {SendMessageActivity.class, "editmessage", "uid", "u1", "nick", "Anna"},
        {UserActivity.class, "userpicture", "uid", "u1", "nick", "Anna", "photo", "2"},
    };
    for (Object[] screen : screens) {
      Intent intent = new Intent();
      for (int i = 2; i < screen.length; i += 2) intent.putExtra((String) screen[i], (String) screen[i + 1]);
      @SuppressWarnings("unchecked")
      ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) screen[0], intent).setup();
      assertNotNull(screen[0] + " " + screen[1], Chat.view(controller.get(), (String) screen[1]));
      // Each screen is destroyed before the next one opens.
      controller.pause().stop().destroy();
    }
  }
}
