/*
 * Exercises the quiz home screen and its helpers under Robolectric. It covers the home buttons and
 * the profile dialog that gates play, the mode menu's rating dialogs, the GameRules loader with
 * its previous-standings store, and the typewriter text. GameTest and LeaderboardTest reuse start
 * and idle from here.
 */
package com.lanretia.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import common.TypewriterText;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /** As WebBridge.doLadyquiz starts it. */
  static MainActivity start() {
    return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("lang", "en")).setup().get();
  }

  static void idle(long ms) {
    // idleFor advances the paused main looper's clock by ms and runs each task due in that span,
    // so delayed posts fire without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void buttonsOpenLeaderboardProfileAndGameOnlyWithAName() {
    MainActivity main = start();
    main.findViewById(R.id.lq_leaderbutton).performClick();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(Leaderboard.class.getName(), next.getComponent().getClassName());
    assertTrue(next.hasExtra("xpos") && next.hasExtra("ypos"));

    main.findViewById(R.id.lq_playbutton).performClick();
    // With no name saved, play starts nothing and shows the welcome toast instead. The profile
    // dialog opens only after 1.5 s of looper time.
    assertNull(shadowOf(main).getNextStartedActivity());
    assertEquals(main.getString(R.string.welcomeMessage), ShadowToast.getTextOfLatestToast());
    idle(1500);
    Dialog profile = ShadowDialog.getLatestDialog();
    assertTrue(profile.isShowing());
    profile.findViewById(R.id.profileSave).performClick();
    // Saving with an empty name field leaves the dialog open.
    assertTrue("a blank name is not saved", profile.isShowing());
    ((EditText) profile.findViewById(R.id.profileName)).setText("Ann");
    ((LinearLayout) profile.findViewById(R.id.profileIcons)).getChildAt(3).performClick();
    // After a name is typed and the icon at index 3 is picked, saving closes the dialog and stores
    // both; the icon is stored as 3.
    profile.findViewById(R.id.profileSave).performClick();
    assertFalse(profile.isShowing());
    assertEquals("Ann", AppConfig.getPlayerName(main));
    assertEquals(3, AppConfig.getPlayerIcon(main));

    main.findViewById(R.id.lq_profilebutton).performClick();
    Dialog again = ShadowDialog.getLatestDialog();
    // Reopening the profile dialog fills in the saved name; once the dialog is dismissed, play
    // starts the game.
    assertEquals("Ann", ((EditText) again.findViewById(R.id.profileName)).getText().toString());
    again.dismiss();
    main.findViewById(R.id.lq_playbutton).performClick();
    assertEquals(GameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void modeDialogSendsFiveStarsToTheStoreAndFewerToTheRateDialog() {
    MainActivity main = start();
    NavigationView nav = main.findViewById(R.id.navView);
    // performIdentifierAction runs the menu item's handler just as a tap would.
    nav.getMenu().performIdentifierAction(R.id.menuMode, 0);
    Dialog mode = ShadowDialog.getLatestDialog();
    TextView five = mode.findViewById(R.id.optionFiveButton);
    assertEquals("5 stars", five.getText().toString());
    five.performClick();
    // Five stars leads straight to an ACTION_VIEW intent.
    assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

    nav.getMenu().performIdentifierAction(R.id.menuMode, 0);
    ShadowDialog.getLatestDialog().findViewById(R.id.optionFourButton).performClick();
    Dialog rate = ShadowDialog.getLatestDialog();
    // Four stars opens the rate dialog instead, with its hint hidden.
    assertEquals(View.GONE, rate.findViewById(R.id.hintText).getVisibility());
    rate.findViewById(R.id.rateButton).performClick();
    // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does, so the address
    // is read from the inner intent.
    Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("support@quizapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
  }

  @Test
  public void gameRulesReadTheWelcomeQuestionsAndKeepThePreviousStandings() throws Exception {
    GameRules.prepare();
    // Each row holds the question, four answers and an optional correct index; the second row has
    // none.
    GameRules.load(new JSONArray("[[\"Q1\",\"a\",\"b\",\"c\",\"d\",2],[\"Q2\",\"a\",\"b\",\"c\",\"d\"]]"));
    assertTrue(GameRules.hasRound(2));
    assertFalse(GameRules.hasRound(3));
    // Rounds count from 1 and answers from 0, so round 1, answer 2 is "c".
    assertEquals("c", GameRules.getAnswer(1, 2));
    assertEquals(2, GameRules.getCorrectIndex(1));
    assertEquals("no index skips the reveal", -1, GameRules.getCorrectIndex(2));
    GameRules.beginGame();
    ArrayList<String> row = new ArrayList<>(Arrays.asList("id1", "0", "Ann", "10", "0", "900", "1"));
    GameRules.setLeaders(new ArrayList<>(Arrays.asList(row)));
    // After the first setLeaders there is no previous ranking yet. The second call moves the first
    // list into the previous slot, even though the new list is empty.
    assertTrue(GameRules.loadPreviousRanking().isEmpty());
    GameRules.setLeaders(new ArrayList<>());
    assertEquals(row, GameRules.loadPreviousRanking().get(0));
    // The player count follows the latest list, which is empty.
    assertEquals(0, GameRules.getPlayerCount());
  }

  @Test
  public void typewriterTypesOneCharacterEveryStep() {
    TextView view = new TextView(start());
    new TypewriterText(view, 40).start("Quiz");
    // At 40 ms per character, 80 ms of looper time shows two characters, and 280 ms in all
    // completes the four.
    idle(80);
    assertEquals("Qu", view.getText().toString());
    idle(200);
    assertEquals("Quiz", view.getText().toString());
  }
}
