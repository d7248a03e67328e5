/*
 * Plays the quiz end to end under Robolectric against an in-process quiz server. Each test starts
 * the game from the home screen's play button. It then advances the main looper in steps while
 * server threads answer in real time, taps tiles by dispatching touch events at their screen
 * centres, and reads popups, dialogs and the standings screen that follows. Server settings are
 * reset before every test, and two tests set the room size to one or two players. One test opens
 * its own socket to check how the client splits the byte stream into messages.
 */
package com.lanretia.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import quizserver.QuizServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

  @Before
  public void server() throws Exception {
    QuizServer.start();
    // A zero countdown removes the pause before rounds. The scores are cleared because they live
    // in static server state, and the solo test expects exactly one upload.
    QuizServer.countdownMs = 0;
    QuizServer.waitMs = 60000;
    QuizServer.scores.clear();
  }

  /** The play button of the quiz home, with the name and avatar the profile dialog saves. */
  static ActivityController<GameActivity> play(String name, int avatar) {
    // The profile prefs are written before the click because play only starts a game once a name
    // is saved. The started intent is then built into a live GameActivity.
    MainActivity main = MainActivityTest.start();
    UiUtils.putPref(main, "playername", name);
    UiUtils.putPref(main, "playericon", "" + avatar);
    main.findViewById(R.id.lq_playbutton).performClick();
    return Robolectric.buildActivity(GameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
  }

  /** Runs the app's clock in 100 ms steps, giving the stand-in real time to answer, until done. */
  static void run(BooleanSupplier done) throws InterruptedException {
    // 1200 steps of 100 ms is two minutes of app clock. The 20 ms real sleep in each step lets the
    // server and socket threads run; these sleeps alone add up to 24 s before the assertion fails.
    for (int step = 0; step < 1200 && !done.getAsBoolean(); step++) {
      MainActivityTest.idle(100);
      Thread.sleep(20);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  static void tap(GameActivity game, int tile) {
    int[] at = new int[2];
    Tile t = game.tiles[tile];
    t.container.getLocationOnScreen(at);
    // The touch is an ACTION_UP at the tile's centre in screen coordinates. It is sent through the
    // activity's dispatchTouchEvent rather than by clicking the tile view.
    game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + t.width / 2f, at[1] + t.height / 2f, 0));
  }

  static void typed(GameActivity game, int round) throws InterruptedException {
    // Waits until the round number matches, the fourth tile exists and the question view shows the
    // whole question string, not just a prefix of it.
    run(() -> game.getRound() == round && game.tiles[3] != null
        && game.questionText.getText().toString().equals(GameRules.getQuestion(round)));
  }

  static String popup(GameActivity game) throws InterruptedException {
    // The popup counts as shown only while its layout is attached to a parent.
    run(() -> game.popupLayout != null && game.popupLayout.getParent() != null);
    return ((TextView) game.popupLayout.findViewById(R.id.popupText)).getText().toString();
  }

  static Dialog dialogAfter(Dialog before) throws InterruptedException {
    // Compares by identity with the dialog seen before the action, so the caller gets the dialog
    // its own action opened, not one left from an earlier step.
    run(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
    return ShadowDialog.getLatestDialog();
  }

  static String text(Dialog dialog) {
    return ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString();
  }

  @Test
  public void soloGameScoresRightTapsUploadsTheScoreAndCoolsDownAfterFourGames() throws Exception {
    QuizServer.roomSize = 1;
    GameActivity game = play("Ann", 2).get();
    // Three earlier games are stored, so this is the fourth; the count reaches 4 at the end, and
    // the next play is refused.
    UiUtils.putPref(game, "gamesplayed", "3");
    typed(game, 1);
    for (int i = 0; i < 4; i++) assertEquals(GameRules.getAnswer(1, i), ((TextView) game.tiles[i].container.findViewById(R.id.txtTile)).getText().toString());
    int right = GameRules.getCorrectIndex(1);
    tap(game, right);
    // The popup's first line is the points gained, written with a plus sign. The number after the
    // plus must reappear in the upload and in the rank row.
    String points = popup(game).split("\n")[0];
    assertTrue(points, points.startsWith("+"));
    typed(game, 2);
    // Adding 1 modulo 4 picks a wrong tile that is still one of the four: with correct index 3,
    // the tap goes to tile 0.
    tap(game, (GameRules.getCorrectIndex(2) + 1) % 4);
    assertEquals("0\npoints", popup(game));
    // Rounds 3 to 5 get no tap; the test only waits for each one to be shown.
    for (int round = 3; round <= 5; round++) typed(game, round);
    run(() -> shadowOf(game).peekNextStartedActivity() != null);
    Intent last = shadowOf(game).getNextStartedActivity();
    assertTrue(last.getBooleanExtra("lastround", false));
    Leaders leaders = Robolectric.buildActivity(Leaders.class, last).setup().get();
    android.view.ViewGroup box = leaders.findViewById(R.id.rankContainer);
    // Waits for both the server upload and the on-screen rank row, since each takes time to
    // arrive.
    run(() -> QuizServer.scores.size() == 1 && box.getChildCount() == 1);
    assertEquals(Integer.parseInt(points.substring(1)), QuizServer.scores.get(0).points);
    assertEquals("Ann", QuizServer.scores.get(0).name);
    // Only round 1 was answered right, so one right answer is stored.
    assertEquals(1, QuizServer.scores.get(0).right);
    assertEquals("Place 1 of 1\n" + points.substring(1) + " points", ((TextView) box.getChildAt(0)).getText().toString());
    assertEquals("4", UiUtils.getPref(game, "gamesplayed"));

    // The latest dialog is kept before playing, so dialogAfter can tell the cooldown dialog apart
    // from it.
    Dialog before = ShadowDialog.getLatestDialog();
    GameActivity fifth = play("Ann", 2).get();
    assertEquals("Please wait 60 Minutes", text(dialogAfter(before)));
    // The refused game never begins a round, so its round stays 0.
    assertEquals(0, fifth.getRound());
  }

  @Test
  public void twoPlayersSeeEachOtherTheirMovesPokesAndStandings() throws Exception {
    QuizServer.roomSize = 2;
    ActivityController<GameActivity> annScreen = play("Ann", 1);
    GameActivity ann = annScreen.get();
    // The first player's own entry appears first; the second player is only started once the first
    // is in the room.
    run(() -> ann.playersById.size() == 1);
    GameActivity bob = play("Bob", 4).get();
    run(() -> ann.playersById.size() == 2 && bob.playersById.size() == 2);
    Player bobOnAnn = null;
    for (Player p : ann.playersById.values()) if (p.getName().equals("Bob")) bobOnAnn = p;
    assertEquals(4, bobOnAnn.getAvatar());
    typed(ann, 1);
    typed(bob, 1);
    // Once both screens show round 1, the second screen reports that the players are ready.
    assertEquals("Players ready", bob.messageText.getText().toString());
    int right = GameRules.getCorrectIndex(1);
    tap(bob, right);
    Player moved = bobOnAnn;
    // The second player's tap travels through the server and moves their figure on the first
    // player's screen to the same tile.
    run(() -> moved.getTileIndex() == right);
    bob.findViewById(R.id.tapButton).performClick();
    // Pressing the tap button on the second screen turns that player's figure on the first screen
    // until its rotation reaches 360 degrees.
    run(() -> moved.view.getRotation() == 360f);
    run(() -> shadowOf(ann).peekNextStartedActivity() != null);
    Intent standings = shadowOf(ann).getNextStartedActivity();
    run(() -> shadowOf(bob).peekNextStartedActivity() != null);
    // The second screen's standings intent is also consumed, after waiting for it to be started.
    shadowOf(bob).getNextStartedActivity();
    assertEquals(2, standings.getIntExtra("numplayers", 0));
    Leaders leaders = Robolectric.buildActivity(Leaders.class, standings).setup().get();
    androidx.recyclerview.widget.RecyclerView list = leaders.findViewById(R.id.leaderboardList);
    run(() -> list.getChildCount() == 2);
    // The player who answered right sorts first. The second row, the player who did not answer,
    // shows a bonus of +0.
    assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    assertEquals("+0", ((TextView) list.getChildAt(1).findViewById(R.id.bonus)).getText().toString());
    // Cycles the first game through stop and restart, as when the standings screen closes, then
    // lets 8 s of looper time pass.
    annScreen.pause().stop().restart().start().resume();
    MainActivityTest.idle(8000);
    assertNull("back from the standings, the round is not played again", shadowOf(ann).peekNextStartedActivity());
    ann.stopGame();
    bob.stopGame();
  }

  static String nameAt(androidx.recyclerview.widget.RecyclerView list, int row) {
    return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
  }

  @Test
  public void standingsBringInAPlayerNewToThemAndCloseRightAfterHiding() throws Exception {
    GameRules.beginGame();
    ArrayList<String> ann = new ArrayList<>(Arrays.asList("101", "1", "Ann", "10", "Ann", "900", "1"));
    ArrayList<String> bob = new ArrayList<>(Arrays.asList("102", "4", "Bob", "10", "Bob", "950", "1"));
    GameRules.setLeaders(new ArrayList<>(Arrays.asList(ann)));
    // The second call makes the first list the previous standings, so the screen gets a player
    // absent from them and must bring that player in.
    GameRules.setLeaders(new ArrayList<>(Arrays.asList(bob, ann)));
    ActivityController<Leaders> screen = Robolectric.buildActivity(Leaders.class, new Intent().putExtra("numplayers", 2)).setup();
    androidx.recyclerview.widget.RecyclerView list = screen.get().findViewById(R.id.leaderboardList);
    run(() -> list.getChildCount() == 2 && nameAt(list, 0).equals("Bob"));
    assertEquals("Ann", nameAt(list, 1));
    // Back is pressed, then the activity is destroyed, and 1 s of looper time runs so any delayed
    // work of the closing screen executes after destroy.
    screen.get().onBackPressed();
    screen.pause().stop().destroy();
    MainActivityTest.idle(1000);
  }

  /** What the game's client hears from a server of the test's own that answers its first message with these bytes. */
  static List<String> heard(String answer, int count) throws Exception {
    // Port 0 picks a free port; a backlog of 1 on the loopback address is enough for the single
    // client.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      BlockingQueue<String> events = new LinkedBlockingQueue<>();
      SocketClient client = new SocketClient((type, data) -> events.add(type + data));
      client.connect("127.0.0.1", "" + server.getLocalPort());
      try (Socket conn = server.accept()) {
        // Before anything is sent, the listener gets type 1 with empty data; the test takes this
        // as the connection being up.
        assertEquals("1", events.poll(5, TimeUnit.SECONDS));
        client.send("0|Ann|1");
        // Reads and discards up to 64 bytes, the client's join line, before writing the answer.
        conn.getInputStream().read(new byte[64]);
        conn.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
        List<String> messages = new ArrayList<>();
        // Collects events until count is reached or a 5 s gap passes, so extra or missing messages
        // fail the equality check.
        for (String e; messages.size() < count && (e = events.poll(5, TimeUnit.SECONDS)) != null; ) messages.add(e);
        client.close();
        return messages;
      }
    }
  }

  @Test
  public void gameMessagesArriveWholeOneAfterAnother() throws Exception {
    // Two bytes for [" plus 4093 letters make 4095, so the accented letter's two UTF-8 bytes are
    // bytes 4096 and 4097.
    String accent = "[\"" + "a".repeat(4093) + "\u00e9\"]"; // the letter's two bytes fall in two reads
    assertEquals(Arrays.asList("3" + accent), heard(accent, 1));
    // 2 + 4092 + 2 is exactly 4096 bytes, so the second message begins where the next read starts.
    String full = "[\"" + "a".repeat(4092) + "\"]"; // one whole read, the next message right behind it
    assertEquals(Arrays.asList("3" + full, "3[\"b\"]"), heard(full + "[\"b\"]", 2));
  }

  @Test
  public void unreachableGameServerAndBadRoomAnswerShowTheErrorDialog() throws Exception {
    int closed;
    // Binding to this host's address and closing the socket at once leaves a port that nothing
    // listens on.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("game.example"))) {
      closed = socket.getLocalPort();
    }
    // The first answer names the host and the closed port; the second is a JSON array cut short.
    // Both must end in the same error dialog.
    for (String answer : new String[] {"[\"game.example\"," + closed + "]", "[\"game.example\""}) {
      StubServer.route("/quiz/manager.php", exchange -> StubServer.reply(exchange, answer));
      Dialog before = ShadowDialog.getLatestDialog();
      GameActivity game = play("Ann", 0).get();
      Dialog error = dialogAfter(before);
      assertNotSame(before, error);
      assertEquals("Error: No connection to the game", text(error));
      error.findViewById(R.id.dialogButton).performClick();
      // The dialog's button finishes the game activity.
      run(game::isFinishing);
    }
  }
}
