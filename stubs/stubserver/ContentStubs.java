// Stand-in for the tracker's content servers (blog and daily quiz), which can't be had. It answers in their reply
// format from the data files stubs/content/blog.json and stubs/content/quiz.json, per language (others get "en").
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ContentStubs {
  private ContentStubs() {
  }

  /** Registers blog.php and quiz.php on the started StubServer. */
  public static void register() {
    StubServer.route("/blog/blog.php", ContentStubs::blog);
    StubServer.route("/quiz/quiz.php", ContentStubs::quiz);
  }

  private static JSONArray entries(String file, String lang) throws Exception {
    JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content", file)), StandardCharsets.UTF_8));
    return all.optJSONArray(lang) != null ? all.getJSONArray(lang) : all.getJSONArray("en");
  }

  /** A reply row: the leading values, then the entry's fields. */
  private static JSONArray row(JSONArray fields, String... lead) throws Exception {
    JSONArray row = new JSONArray();
    for (String value : lead) row.put(value);
    for (int i = 0; i < fields.length(); i++) row.put(fields.getString(i));
    return row;
  }

  /** ?lang=&bnum=n: [[n, day, video, image, authorUrl, authorLabel, content]] for the n-th blog, [] past the last. */
  static void blog(HttpExchange exchange) throws IOException {
    try {
      Map<String, String> params = StubServer.params(exchange);
      JSONArray blogs = entries("blog.json", params.get("lang"));
      int bnum = Integer.parseInt(params.get("bnum"));
      JSONArray reply = new JSONArray();
      if (bnum >= 0 && bnum < blogs.length()) reply.put(row(blogs.getJSONArray(bnum), String.valueOf(bnum)));
      StubServer.reply(exchange, reply.toString());
    } catch (Exception e) {
      StubServer.reply(exchange, 400, new byte[0]);
    }
  }

  /**
   * ?lang=&day=d: the quiz of d days ago as [[sequence, quizId], [quizId, n, type, correct, question, a0..a3,
   * explanation, refUrl]...]. The sequence is that day's count since 1970 (UTC); the quizzes take turns by it.
   */
  static void quiz(HttpExchange exchange) throws IOException {
    try {
      Map<String, String> params = StubServer.params(exchange);
      JSONArray quizzes = entries("quiz.json", params.get("lang"));
      long sequence = LocalDate.now(ZoneOffset.UTC).toEpochDay() - Integer.parseInt(params.get("day"));
      JSONObject quiz = quizzes.getJSONObject((int) (sequence % quizzes.length()));
      String id = quiz.getString("id");
      JSONArray reply = new JSONArray().put(new JSONArray().put(String.valueOf(sequence)).put(id));
      JSONArray questions = quiz.getJSONArray("questions");
      for (int n = 0; n < questions.length(); n++) reply.put(row(questions.getJSONArray(n), id, String.valueOf(n + 1)));
      StubServer.reply(exchange, reply.toString());
    } catch (Exception e) {
      StubServer.reply(exchange, 400, new byte[0]);
    }
  }
}
