// Stand-in for the quiz game's servers, which can't be had: manager.php on the placeholder hosts (ac=0 room
// lookup, ac=3 final score, ac=4 leaderboard), registered on StubServer, and a TCP game server on the address
// those hosts resolve to, on a free port. Rooms of up to roomSize players play five questions from
// questions.txt beside this file; answers are scored by the right tile and the answer time.
package quizserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import stubserver.StubServer;

public final class QuizServer {
  /** The players a room waits for, how long it waits at most (ms), and the pause from countdown [3] to start [4]. */
  public static int roomSize = 5;
  public static long waitMs = 8000, countdownMs = 10000;
  /** The final scores ac=3 recorded, one a game. */
  public static final List<Score> scores = new CopyOnWriteArrayList<>();

  private static final Map<String, String> names = new HashMap<>(); // device id -> player name (ac=0)
  private static final Map<String, Integer> rightAnswers = new HashMap<>(); // player name -> right answers, last game
  private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(daemon());
  private static ServerSocket game;
  private static final Map<String, Conn> known = new HashMap<>(); // player id -> its connection
  private static Room open;
  private static int lastId = 100;

  private QuizServer() {
  }

  public static final class Score {
    public final String name;
    public final int avatar, points, right;
    public final long timeMs;
    public final LocalDate day;

    public Score(String name, int avatar, int points, int right, long timeMs, LocalDate day) {
      this.name = name;
      this.avatar = avatar;
      this.points = points;
      this.right = right;
      this.timeMs = timeMs;
      this.day = day;
    }
  }

  /** Starts the HTTPS stand-in and the game server (once) and registers manager.php. */
  public static synchronized void start() throws Exception {
    StubServer.start();
    StubServer.route("/quiz/manager.php", QuizServer::manager);
    if (game != null) return;
    game = new ServerSocket(0, 50, InetAddress.getByName("game.example"));
    daemon().newThread(() -> {
      while (true) {
        try {
          Conn conn = new Conn(game.accept());
          daemon().newThread(conn::read).start();
        } catch (IOException e) {
          return;
        }
      }
    }).start();
  }

  private static void manager(HttpExchange exchange) throws IOException {
    Map<String, String> p = StubServer.params(exchange);
    String ac = p.getOrDefault("ac", ""), body = "";
    synchronized (QuizServer.class) {
      if (ac.equals("0")) {
        names.put(p.get("mobid"), p.getOrDefault("nic", "player"));
        body = "[\"game.example\"," + game.getLocalPort() + "]";
      } else if (ac.equals("3")) {
        String name = names.getOrDefault(p.get("mobid"), "player");
        scores.add(new Score(name, num(p.get("avat")), num(p.get("pts")), rightAnswers.getOrDefault(name, 0),
            num(p.get("tim")), LocalDate.now()));
      } else if (ac.equals("4")) {
        body = board(num(p.get("lead")));
      }
    }
    StubServer.reply(exchange, body);
  }

  /** Rows [name, avatar, games, points, right %, seconds an answer, 0, ""]: option 3 today only, 4 the top ten. */
  private static String board(int option) {
    Map<String, long[]> sums = new HashMap<>(); // games, points, right, ms, avatar
    for (Score s : scores) {
      if (option == 3 && !s.day.equals(LocalDate.now())) continue;
      long[] sum = sums.computeIfAbsent(s.name, k -> new long[5]);
      sum[0]++;
      sum[1] += s.points;
      sum[2] += s.right;
      sum[3] += s.timeMs;
      sum[4] = s.avatar;
    }
    List<String> names = new ArrayList<>(sums.keySet());
    names.sort((a, b) -> Long.compare(sums.get(b)[1], sums.get(a)[1]));
    List<String> rows = new ArrayList<>();
    for (String name : names.subList(0, option == 4 ? Math.min(10, names.size()) : names.size())) {
      long[] s = sums.get(name);
      rows.add(array(q(name), q("" + s[4]), q("" + s[0]), q("" + s[1]), q("" + 100 * s[2] / (5 * s[0])),
          q(String.format(java.util.Locale.US, "%.2f", s[3] / 5000.0 / s[0])), q("0"), q("")));
    }
    return array(rows.toArray(new String[0]));
  }

  private static final class Room {
    final List<Conn> members = new CopyOnWriteArrayList<>();
    final List<String[]> questions = new ArrayList<>(); // text, 4 answers, right index
    final Map<Integer, Map<String, long[]>> finals = new HashMap<>(); // round -> id -> tile, ms
    final Map<String, String> choices = new HashMap<>(); // id -> tapped tile, this round
    boolean started;

    Room() throws IOException {
      List<String> lines = new ArrayList<>();
      for (String line : Files.readAllLines(Paths.get("stubs/quizserver/questions.txt"))) {
        if (!line.startsWith("#") && !line.isBlank()) lines.add(line);
      }
      Collections.shuffle(lines);
      for (String line : lines.subList(0, 5)) {
        String[] f = line.split("\\|");
        List<String> answers = new ArrayList<>(List.of(f[1], f[2], f[3], f[4]));
        Collections.shuffle(answers);
        questions.add(new String[] {f[0], answers.get(0), answers.get(1), answers.get(2), answers.get(3),
            "" + answers.indexOf(f[1])});
      }
    }

    void send(String message) {
      for (Conn c : members) c.send(message);
    }

    String players() {
      List<String> list = new ArrayList<>();
      for (Conn c : members) list.add(array(q(c.id), q(c.name), "" + c.avatar));
      return array("2", array(list.toArray(new String[0])));
    }

    void begin() {
      if (started) return;
      started = true;
      if (open == this) open = null;
      send(players());
      send(array("3", "10"));
      timer.schedule(() -> send(array("4", "0")), countdownMs, TimeUnit.MILLISECONDS);
    }

    /** Once every player's final answer [6] of the round is in: round points [7], standings [8]. */
    void score(int round) {
      Map<String, long[]> answers = finals.getOrDefault(round, Map.of());
      if (answers.size() < members.size()) return;
      finals.remove(round);
      choices.clear();
      int right = Integer.parseInt(questions.get(round - 1)[5]);
      List<String> points = new ArrayList<>();
      for (Conn c : members) {
        long[] a = answers.getOrDefault(c.id, new long[] {-1, 0});
        c.points = a[0] == right ? (int) Math.max(10, 100 - a[1] / 200) : 0;
        c.total += c.points;
        c.timeMs += a[1];
        c.right += c.points > 0 ? 1 : 0;
        if (round == 5) rightAnswers.put(c.name, c.right);
        points.add(array(q(c.id), "" + c.points));
      }
      send(array("7", "" + round, array(points.toArray(new String[0]))));
      List<Conn> ranked = new ArrayList<>(members);
      ranked.sort((a, b) -> b.total - a.total);
      List<String> leaders = new ArrayList<>();
      for (Conn c : ranked) {
        leaders.add(array(q(c.id), "" + (ranked.indexOf(c) + 1), "" + c.total, "" + c.timeMs, "" + c.points));
      }
      send(array("8", "" + round, array(leaders.toArray(new String[0]))));
    }
  }

  private static final class Conn {
    final Socket socket;
    final ExecutorService out = Executors.newSingleThreadExecutor(daemon());
    String id = "", name = "";
    int avatar, points, total, right;
    long timeMs;
    Room room;

    Conn(Socket socket) {
      this.socket = socket;
    }

    /** One JSON array a write, 60 ms apart: the client reads one message at a time. */
    void send(String message) {
      out.submit(() -> {
        socket.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
        socket.getOutputStream().flush();
        Thread.sleep(60);
        return null;
      });
    }

    /** The client writes one message at a time, with no terminator: one read is one message. */
    void read() {
      byte[] buffer = new byte[4096];
      try (InputStream in = socket.getInputStream()) {
        for (int n; (n = in.read(buffer)) > 0; ) {
          synchronized (QuizServer.class) {
            handle(new String(buffer, 0, n, StandardCharsets.UTF_8).split("\\|"));
          }
        }
      } catch (IOException ignored) {
      }
      synchronized (QuizServer.class) {
        if (room != null) {
          room.members.remove(this);
          for (Integer round : new ArrayList<>(room.finals.keySet())) room.score(round);
        }
      }
      out.shutdown();
    }

    void handle(String[] f) throws IOException {
      switch (f[0]) {
        case "0":
          id = "" + ++lastId;
          known.put(id, this);
          name = String.join("|", List.of(f).subList(1, f.length - 1));
          avatar = num(f[f.length - 1]);
          if (open == null) open = new Room();
          room = open;
          room.members.add(this);
          List<String> questions = new ArrayList<>();
          for (String[] question : room.questions) {
            questions.add(array(q(question[0]), q(question[1]), q(question[2]), q(question[3]), q(question[4]),
                question[5]));
          }
          send(array("0", q(id), array(questions.toArray(new String[0]))));
          break;
        case "1":
          room.send(room.players());
          Room ready = room;
          if (room.members.size() >= roomSize) room.begin();
          else if (room.members.size() == 1) timer.schedule(() -> {
            synchronized (QuizServer.class) {
              ready.begin();
            }
          }, waitMs, TimeUnit.MILLISECONDS);
          break;
        case "2":
          if (room != null) send(room.players());
          break;
        case "5":
          room.choices.put(id, f[2]);
          List<String> moves = new ArrayList<>();
          room.choices.forEach((player, tile) -> moves.add(array(q(player), tile)));
          room.send(array("5", f[3], array(moves.toArray(new String[0]))));
          break;
        case "6":
          room.finals.computeIfAbsent(num(f[3]), r -> new HashMap<>()).put(id, new long[] {num(f[2]), num(f[4])});
          room.score(num(f[3]));
          break;
        case "10": // back after a disconnect: this connection takes the player's place
          Conn old = known.get(f[1]);
          if (old != null && old.room != null && old != this) {
            id = old.id;
            name = old.name;
            avatar = old.avatar;
            total = old.total;
            right = old.right;
            timeMs = old.timeMs;
            room = old.room;
            room.members.add(this);
            known.put(id, this);
          }
          send(array("10", room == null ? "0" : "1"));
          break;
        case "11":
          room.send(array("11", q(id)));
          break;
        default:
      }
    }
  }

  private static java.util.concurrent.ThreadFactory daemon() {
    return r -> {
      Thread t = new Thread(r);
      t.setDaemon(true);
      return t;
    };
  }

  private static int num(String s) {
    try {
      return Integer.parseInt(s.trim());
    } catch (Exception e) {
      return 0;
    }
  }

  private static String q(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static String array(String... items) {
    return "[" + String.join(",", items) + "]";
  }
}
