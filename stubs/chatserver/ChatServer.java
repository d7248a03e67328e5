// Stand-in for the chat's server (https://chatserver.example/chat/, /ladychat/log.php, /ladychat/messageservice.php),
// which can't be had: the chat protocol of com.lanretia.ladychat, kept in memory. Users are told apart by the uid
// they sign in with (ac=5) and the session id it hands out; channel posts, the friends feed, friends, invites, blocks,
// private messages, profiles and the uploaded pictures (served back under thumb/, photo/ and more/) are real state.
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import org.json.JSONArray;
import stubserver.StubServer;

public final class ChatServer {
  public static final class User {
    public String uid, sid, mobid, nick = "", status = "", location = "", age = "", about = "", photos = "";
    public long seen;
    public final Set<String> friends = new LinkedHashSet<>(), invites = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
  }

  /** One post: channel "f" is the friends feed. */
  public static final class Post {
    public int id;
    public String uid, nick, chan, text, image;
    public long time;
  }

  public static final class Message {
    public int id;
    public String from, to, text;
    public long time;
    public final Set<String> deletedBy = new LinkedHashSet<>();
  }

  public static final Map<String, User> users = new HashMap<>();
  public static final List<Post> posts = new ArrayList<>();
  public static final List<Message> messages = new ArrayList<>();
  public static final Map<String, byte[]> files = new HashMap<>();
  public static final List<String> logs = new ArrayList<>();
  private static final int PAGE = 20;

  private ChatServer() {
  }

  /** Starts the stand-in server and serves the chat's paths on it, with no users or posts yet. */
  public static synchronized void start() throws Exception {
    StubServer.start();
    users.clear();
    posts.clear();
    messages.clear();
    files.clear();
    logs.clear();
    StubServer.route("/chat/", ChatServer::handle);
    StubServer.route("/ladychat/log.php", exchange -> {
      synchronized (ChatServer.class) {
        logs.add(StubServer.params(exchange).getOrDefault("logs", ""));
      }
      StubServer.reply(exchange, "ok");
    });
    // the same unread count for the app's message notifications (ovulationfree.MessagingService, messages.example)
    StubServer.route("/ladychat/messageservice.php", ChatServer::handle);
  }

  public static synchronized User user(String nick) {
    return users.values().stream().filter(u -> u.nick.equals(nick)).findFirst().orElse(null);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    path = path.substring(path.indexOf('/', 1) + 1); // after /chat/ (or /ladychat/)
    Map<String, String> p = StubServer.params(exchange);
    byte[] body = StubServer.body(exchange);
    String reply;
    synchronized (ChatServer.class) {
      if (path.matches("(thumb|photo|more)/.*")) {
        byte[] file = files.get(path);
        StubServer.reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
        return;
      }
      reply = path.equals("messageservice.php") ? String.valueOf(unread(users.get(p.get("token")), p.get("top")))
          : path.equals("blockrequest.php") ? block(byMobid(p.get("mobid")), p)
          : api(p.getOrDefault("ac", ""), p, body, exchange.getRequestHeaders().getFirst("Content-Type"));
    }
    if (reply == null) StubServer.reply(exchange, 403, new byte[0]);
    else StubServer.reply(exchange, reply);
  }

  private static String api(String ac, Map<String, String> p, byte[] body, String type) {
    if (ac.equals("5")) return signIn(p);
    User me = users.values().stream().filter(u -> u.sid.equals(p.get("sid"))).findFirst().orElse(null);
    if (me == null) return ac.equals("10") ? "0" : null;
    me.seen = now();
    String uid = me.uid, ruid = p.getOrDefault("ruid", "");
    User other = users.get(ruid);
    switch (ac) {
      case "0": case "11":
        return posts(x -> x.chan.equals(p.get("chan")), p, me, false);
      case "3": case "16":
        Post post = new Post();
        post.id = posts.size() + 1;
        post.uid = uid;
        post.nick = me.nick = p.getOrDefault("nic", me.nick);
        post.chan = ac.equals("3") ? p.getOrDefault("chan", "0") : "f";
        post.text = p.getOrDefault("pos", "");
        post.image = p.getOrDefault("photos", "").split(",")[0];
        post.time = now();
        posts.add(post);
        return "ok";
      case "14": case "15":
        return posts(x -> x.chan.equals("f") && (x.uid.equals(uid) || me.friends.contains(x.uid)), p, me, true);
      case "2":
        String q = p.getOrDefault("qy", "").toLowerCase();
        return posts(x -> !x.chan.equals("f") && (x.text.toLowerCase().contains(q) || x.nick.toLowerCase().contains(q)), p, me, false);
      case "19":
        return posts(x -> !x.chan.equals("f") && x.uid.equals(p.get("qy")), p, me, false);
      case "17":
        files.put("more/" + uid + "_" + p.get("photos") + ".jpg", part(body, type));
        return "ok";
      case "1":
        byte[] avatar = part(body, type);
        files.put("thumb/" + uid + ".jpg", avatar);
        files.put("photo/" + uid + ".jpg", avatar);
        return "ok";
      case "7":
        me.nick = p.getOrDefault("nic", me.nick);
        me.status = p.getOrDefault("sta", "");
        me.location = p.getOrDefault("loc", "");
        me.age = p.getOrDefault("age", "");
        me.about = p.getOrDefault("about", "");
        me.photos = p.getOrDefault("photos", "");
        return "ok";
      case "8":
        User v = users.get(p.get("vuid"));
        return v == null ? "[]" : new JSONArray().put(new JSONArray(Arrays.asList(v.nick, v.status, v.location, v.age,
            String.valueOf(v.seen), v.photos, v.about))).toString();
      case "6": case "20":
        JSONArray rows = new JSONArray();
        for (User u : users.values()) {
          if (ac.equals("6") ? now() - u.seen < 600 : me.friends.contains(u.uid)) rows.put(userRow(u, u.status));
        }
        return rows.toString();
      case "10":
        JSONArray inbox = new JSONArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
          Message m = messages.get(i);
          boolean sent = m.from.equals(uid);
          if ((sent || m.to.equals(uid)) && !m.deletedBy.contains(uid) && m.id > number(p.get("mid"))) {
            User o = users.get(sent ? m.to : m.from);
            inbox.put(new JSONArray(Arrays.asList(String.valueOf(m.id), o.uid, o.nick, sent ? "0" : "1", m.text, String.valueOf(m.time))));
          }
        }
        return inbox.toString();
      case "29":
        for (Message m : messages) if (String.valueOf(m.id).equals(p.get("mid"))) m.deletedBy.add(uid);
        return "ok";
      case "9":
        if (other == null || other.blocked.contains(uid)) return null;
        Message m = new Message();
        m.id = messages.size() + 1;
        m.from = uid;
        m.to = ruid;
        m.text = p.getOrDefault("msg", "");
        m.time = now();
        messages.add(m);
        return "ok";
      case "13":
        return block(me, p);
      case "18":
        if (other == null || other.blocked.contains(uid)) return null;
        if (!other.friends.contains(uid)) other.invites.add(uid);
        return "ok";
      case "23": case "24": case "25":
        if (!me.invites.remove(ruid) || other == null) return null;
        if (ac.equals("23")) {
          me.friends.add(ruid);
          other.friends.add(uid);
        }
        if (ac.equals("25")) me.blocked.add(ruid);
        return "ok";
      case "28":
        me.friends.remove(ruid);
        if (other != null) other.friends.remove(uid);
        return "ok";
      case "21":
        return uid;
      case "22":
        JSONArray invites = new JSONArray();
        for (String from : me.invites) invites.put(userRow(users.get(from), ""));
        return invites.toString();
      case "26":
        return me.friends.stream().filter(f -> now() - users.get(f).seen < 600).count() + "," + me.invites.size();
      case "27":
        JSONArray thumbs = new JSONArray();
        for (String f : me.friends) thumbs.put(new JSONArray(Arrays.asList(f, thumb(f))));
        return thumbs.toString();
      default:
        return null;
    }
  }

  /** ac=5: signs the uid in (a new one if it has none), with a new session. */
  private static String signIn(Map<String, String> p) {
    String uid = p.getOrDefault("uid", "");
    if (uid.length() != 20) uid = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
    User me = users.computeIfAbsent(uid, k -> new User());
    me.uid = uid;
    me.sid = UUID.randomUUID().toString().replace("-", "");
    me.mobid = p.get("mobid");
    me.seen = now();
    if (me.nick.isEmpty()) me.nick = p.getOrDefault("nic", "");
    return me.sid + "," + uid + "," + unread(me, p.get("mid")) + ",0,0";
  }

  private static String block(User me, Map<String, String> p) {
    if (me == null) return null;
    if ("1".equals(p.get("bflag"))) me.blocked.add(p.get("ruid"));
    else me.blocked.remove(p.get("ruid"));
    return "ok";
  }

  private static User byMobid(String mobid) {
    return users.values().stream().filter(u -> u.mobid != null && u.mobid.equals(mobid)).findFirst().orElse(null);
  }

  private static int unread(User me, String top) {
    if (me == null) return 0;
    return (int) messages.stream().filter(m -> m.to.equals(me.uid) && !m.deletedBy.contains(me.uid) && m.id > number(top)).count();
  }

  /** Post rows, newest first: newer than topcid, or one page older than botcid; none from users the reader blocked. */
  private static String posts(Predicate<Post> which, Map<String, String> p, User me, boolean withImage) {
    int top = number(p.get("topcid")), bottom = p.containsKey("botcid") ? number(p.get("botcid")) : Integer.MAX_VALUE;
    JSONArray rows = new JSONArray();
    for (int i = posts.size() - 1; i >= 0 && rows.length() < PAGE; i--) {
      Post x = posts.get(i);
      if (x.id > top && x.id < bottom && which.test(x) && !me.blocked.contains(x.uid)) {
        List<String> row = new ArrayList<>(Arrays.asList(String.valueOf(x.id), x.nick, x.chan, "", x.text,
            String.valueOf(x.time), x.uid, thumb(x.uid)));
        if (withImage) row.add(x.image);
        rows.put(new JSONArray(row));
      }
    }
    return rows.toString();
  }

  /** [id, nick, "", "", text, time, uid, thumb "1"/"0"], the row the adapters read. */
  private static JSONArray userRow(User u, String text) {
    return new JSONArray(Arrays.asList(u.uid, u.nick, "", "", text, String.valueOf(u.seen), u.uid, thumb(u.uid)));
  }

  private static String thumb(String uid) {
    return files.containsKey("thumb/" + uid + ".jpg") ? "1" : "0";
  }

  /** The content of the multipart part named "photo". */
  private static byte[] part(byte[] body, String type) {
    String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
    String text = new String(body, StandardCharsets.ISO_8859_1);
    int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"photo\"")) + 4;
    return text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
  }

  private static int number(String s) {
    try {
      return Integer.parseInt(s);
    } catch (RuntimeException none) {
      return 0;
    }
  }

  private static long now() {
    return System.currentTimeMillis() / 1000;
  }
}
