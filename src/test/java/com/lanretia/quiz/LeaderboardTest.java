/*
 * Checks the leaderboard screen against scores put straight into the quiz server. It opens the
 * board from the home screen, switches the sort buttons and the period option in the manage
 * dialog, and reads which name heads the list after each reload.
 */
package com.lanretia.quiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import quizserver.QuizServer;
import quizserver.QuizServer.Score;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

  static String first(Leaderboard board) throws InterruptedException {
    MainActivityTest.idle(100);
    RecyclerView list = board.findViewById(R.id.RECYCLER);
    // Three scores from two names give three children. The first name is read at index 1, so the
    // list holds one child more than the two players.
    GameTest.run(() -> list.getChildCount() == 3);
    return ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString();
  }

  @Test
  public void rowsSortByPointsTotalCorrectTimeAndTheOptionReloadsThem() throws Exception {
    QuizServer.start();
    QuizServer.scores.clear();
    LocalDate today = LocalDate.now();
    QuizServer.scores.add(new Score("Ann", 1, 300, 5, 10000, today));
    QuizServer.scores.add(new Score("Bob", 2, 200, 1, 30000, today.minusDays(1)));
    QuizServer.scores.add(new Score("Bob", 2, 150, 4, 30000, today));
    MainActivity main = MainActivityTest.start();
    main.findViewById(R.id.lq_leaderbutton).performClick();
    Leaderboard board = Robolectric.buildActivity(Leaderboard.class, shadowOf(main).getNextStartedActivity()).setup().get();
    // Under Points, the second player's two scores, 200 + 150 = 350, beat 300, so a name's scores
    // are combined.
    assertEquals("Bob", first(board));
    assertEquals("Points", ((TextView) board.findViewById(R.id.TITLE)).getText().toString());
    board.findViewById(R.id.BTN_CORRECT).performClick();
    assertEquals("Ann", first(board));
    board.findViewById(R.id.BTN_TOTAL).performClick();
    assertEquals("Bob", first(board));
    board.findViewById(R.id.BTN_TIME).performClick();
    // By time, the lower total leads: 10000 against 30000 + 30000 = 60000.
    assertEquals("Ann", first(board));

    board.tapManage(null);
    Dialog manage = ShadowDialog.getLatestDialog();
    ((RadioButton) manage.findViewById(R.id.rbCloudDaily)).setChecked(true);
    // Cancelling the dialog, with no save button pressed, is what applies the chosen period and
    // reloads the rows.
    manage.cancel();
    GameTest.run(() -> ((TextView) board.findViewById(R.id.SUBTITLE)).getText().toString().equals("Today"));
    // With only today's scores counted, 300 beats 150, and the second data row shows 150.0.
    assertEquals("Ann", first(board));
    assertEquals("150.0", ((TextView) ((RecyclerView) board.findViewById(R.id.RECYCLER)).getChildAt(2).findViewById(R.id.level)).getText().toString());
  }
}
