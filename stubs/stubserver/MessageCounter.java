// Stand-in for the chat server's unread count (https://messages.example/ladychat/messageservice.php?token=<uid>&top=<id>,
// not to be had; registered here for MessagingService while the chat stand-in is not on this branch): it keeps the
// ids of the messages posted to each user and answers how many are newer than "top", as a bare integer.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageCounter {
  private static final Map<String, List<Long>> inbox = new HashMap<>();

  private MessageCounter() {
  }

  public static void register() {
    StubServer.route("/ladychat/messageservice.php", exchange -> {
      Map<String, String> p = StubServer.params(exchange);
      long top = Long.parseLong(p.getOrDefault("top", "0"));
      int count = 0;
      synchronized (inbox) {
        for (long id : inbox.getOrDefault(p.get("token"), new ArrayList<>())) {
          if (id > top) count++;
        }
      }
      StubServer.reply(exchange, String.valueOf(count));
    });
  }

  /** A message with this id reaches the user. */
  public static void post(String token, long id) {
    synchronized (inbox) {
      inbox.computeIfAbsent(token, k -> new ArrayList<>()).add(id);
    }
  }
}
