/*
 * Exercises the content screens the page opens: the cycle dial, the blog pager, the FAQ list and
 * the daily quiz, each started through LanretiaTest.fromBridge. Before every test StubServer is
 * started and ContentStubs registered, so blog and quiz fetches are answered over HTTP on other
 * threads. The await helper alternates sleeping with idling the main looper until the screen shows
 * the result. The last test starts three of these screens with no language extra and checks that
 * they take the default locale.
 */
package com.lanretia.ovulationfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanretia.ovulationfree.LanretiaTest.fromBridge;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import io.branch.referral.Branch;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ContentStubs;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

  /**
   * Runs before each test so that every test starts with the content routes registered;
   * blogWithServerUnreachableShowsError then replaces one route after this.
   */
  @Before
  public void stubs() throws Exception {
    StubServer.start();
    ContentStubs.register();
  }

  /** Idles the main looper until done, while the stand-in answers on its own threads. */
  static void await(BooleanSupplier done) throws InterruptedException {
    // Allows at most 200 rounds of 50 ms, about ten seconds. Idling after each sleep runs the
    // callbacks that the network threads posted to the main thread.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(done.getAsBoolean());
  }

  static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  static String alert() {
    return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.quizalerttext)).getText().toString();
  }

  @Test
  public void cycleViewShowsCycleAndPregnancy() {
    // The data follows the day|length|period|ovulation order noted on chance. Day 25 lies past
    // ovulation on day 14, and the checks expect the luteal phase and a low chance.
    ActivityController<CyclesActivity> c = fromBridge(CyclesActivity.class, b -> b.cycleView("2", "en", "0", "25|28|5|14"));
    CyclesActivity a = c.get();
    CyclesAnimationView dial = a.findViewById(R.id.cycle_canvas);
    assertEquals("CYCLE DAY", text(a.getWindow().getDecorView(), R.id.mycycletitle));
    assertTrue(dial.dayOfCycle.startsWith("LUTEAL PHASE - "));
    assertEquals("in 4 days|in 17 days|CHANCE OF PREGNANCY: LOW",
        dial.labels[1] + "|" + dial.labels[3] + "|" + dial.labels[5]);
    // The view has no size until it is laid out, so it is given 320x400 and drawn into a bitmap of
    // the same size; only after drawing is sweep expected to be positive.
    dial.layout(0, 0, 320, 400);
    dial.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
    assertTrue(dial.sweep > 0);
    // The first screen is destroyed before c is reused for the pregnancy case.
    c.destroy();

    // With the third argument set to 1 the screen shows pregnancy instead of the cycle. The
    // expected due-date label is built by passing the last field to AppHelper.formatTimestamp and
    // upper-casing the result.
    c = fromBridge(CyclesActivity.class, b -> b.cycleView("0", "en", "1", "12|1700000000|1720000000"));
    dial = c.get().findViewById(R.id.cycle_canvas);
    assertEquals("PREGNANCY", text(c.get().getWindow().getDecorView(), R.id.mycycletitle));
    assertTrue(dial.dayOfCycle.startsWith("WEEK 12 - "));
    assertEquals("DUE DATE", dial.labels[4]);
    assertEquals(AppHelper.formatTimestamp(c.get(), 1720000000).toUpperCase(), dial.labels[5]);
    c.destroy();
  }

  /** The fertility line for a cycle "day|length|period|ovulation". */
  static String chance(String data) {
    // Opens a fresh screen for each call and destroys it once label 5 is read, so the cases share
    // no screen.
    ActivityController<CyclesActivity> c = fromBridge(CyclesActivity.class, b -> b.cycleView("0", "en", "0", data));
    String label = ((CyclesAnimationView) c.get().findViewById(R.id.cycle_canvas)).labels[5];
    c.destroy();
    return label;
  }

  @Test
  public void cycleViewFertilityRules() {
    // Each case uses a 28-day cycle with ovulation on day 14. Day 12, two days before ovulation,
    // gives high; day 7 gives medium; day 4 gives low. Day 31 is three days past the length and
    // reports the period late by 3. Ovulation day 0 gives unknown.
    assertEquals("CHANCE OF PREGNANCY: HIGH", chance("12|28|5|14"));
    assertEquals("CHANCE OF PREGNANCY: MEDIUM", chance("7|28|5|14"));
    assertEquals("CHANCE OF PREGNANCY: LOW", chance("4|28|5|14"));
    assertEquals("NEXT PERIOD LATE: 3 DAYS", chance("31|28|5|14"));
    assertEquals("CHANCE OF PREGNANCY: UNKNOWN", chance("10|28|5|0"));
  }

  @Test
  public void blogFetchesCachesAndPagesBack() throws Exception {
    // The third argument 2 opens the pager on index 2, which the checks treat as the newest page.
    Blog blog = fromBridge(Blog.class, b -> b.doBlog("0", "en", "2")).get();
    BlogPage newest = (BlogPage) blog.pagerAdapter.pages.get(2);
    await(() -> newest.findViewById(R.id.blogtext).getVisibility() == View.VISIBLE);
    assertEquals(2, blog.viewPager.getCurrentItem());
    assertEquals("FINDING YOUR FERTILE DAYS", text(newest, R.id.blogtitle));
    assertEquals("Anna, midwife", text(newest, R.id.blogauthor));
    assertTrue(text(newest, R.id.blogtext).endsWith("SO THE FERTILE WINDOW IS SIX DAYS LONG."));
    // The fetched page is cached under blog_en_2 as JSON starting with its number, and lastblog_en
    // records 2.
    assertTrue(AppHelper.getPreference(blog, "blog_en_2").startsWith("[[\"2\""));
    assertEquals("2", AppHelper.getPreference(blog, "lastblog_en"));

    // Paging back moves to index 1 and fetches that page; the next button then returns to index 2
    // without any wait.
    newest.findViewById(R.id.blogprevday).performClick();
    BlogPage previous = (BlogPage) blog.pagerAdapter.pages.get(1);
    await(() -> previous.getTitle().equals("THE FOUR PHASES"));
    assertEquals(1, blog.viewPager.getCurrentItem());
    previous.findViewById(R.id.blognextday).performClick();
    assertEquals(2, blog.viewPager.getCurrentItem());

    // tapShare is expected to open Branch's AnimatedDialog, which the check identifies by its
    // class name.
    Branch.getAutoInstance(blog); // as the launcher does
    blog.tapShare(null);
    assertEquals("io.branch.referral.AnimatedDialog", ShadowDialog.getLatestDialog().getClass().getName());
  }

  @Test
  public void blogWithServerUnreachableShowsError() throws Exception {
    // The route closes the exchange without sending a response, so the blog fetch fails.
    StubServer.route("/blog/blog.php", exchange -> exchange.close());
    Blog blog = fromBridge(Blog.class, b -> b.doBlog("0", "en", "0")).get();
    await(() -> ShadowDialog.getLatestDialog() != null);
    assertEquals(blog.getString(R.string.err_internet), alert());
    // After the error, the page stays marked as needing a fetch.
    assertTrue(((BlogPage) blog.pagerAdapter.pages.get(0)).needsFetch);
  }

  @Test
  public void faqListsAndSearchScrollsToTheMatch() {
    Faq faq = fromBridge(Faq.class, b -> b.doFaq("0", "en")).get();
    ListView list = faq.findViewById(R.id.faqlist);
    // Six entries are expected, and entry 3 is built without a recycled view to read its question.
    assertEquals(6, list.getAdapter().getCount());
    assertEquals("WHY IS MY PERIOD LATE?", text(list.getAdapter().getView(3, null, list), R.id.faq_q));

    ((EditText) faq.findViewById(R.id.faqsearch)).setText("temperature");
    faq.findViewById(R.id.faqsearchbutton).performClick();
    // Idling 1400 ms lets the delayed scroll finish. A matching search moves the list away from
    // the top, and an empty search brings it back to position 0.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
    assertTrue(list.getFirstVisiblePosition() > 0);

    ((EditText) faq.findViewById(R.id.faqsearch)).setText("");
    faq.findViewById(R.id.faqsearchbutton).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
    assertEquals(0, list.getFirstVisiblePosition());
  }

  @Test
  public void quizGradesAnswersAndShowsScore() throws Exception {
    Quiz quiz = fromBridge(Quiz.class, b -> b.doQuiz("0", "en")).get();
    // Index 4 is today's page, the one the pager opens on.
    QuizPage today = (QuizPage) quiz.adapter.pages.get(4);
    await(() -> today.questionCount > 0);
    assertEquals(4, quiz.pager.getCurrentItem());
    assertEquals(3, today.questionCount);
    // The day sequence is the UTC epoch day, stored under today_sequence_en.
    long sequence = LocalDate.now(ZoneOffset.UTC).toEpochDay();
    assertEquals(String.valueOf(sequence), AppHelper.getPreference(quiz, "today_sequence_en"));

    // Answering with no options chosen shows the err_miss alert.
    today.findViewById(R.id.buttonanswer).performClick();
    assertEquals(quiz.getString(R.string.err_miss), alert());

    // right for the first two questions, wrong for the last
    for (int q = 0; q < 3; q++) {
      int right = today.correctAnswers[q];
      // For the wrong answer it picks option 1 when the right one is 0, and option 0 otherwise, so
      // it never equals the right one.
      today.getButton(q, q < 2 ? right : (right == 0 ? 1 : 0)).performClick();
    }
    // A picked button shows on30. After answering, the wrong pick shows on30r and the right option
    // on30g.
    assertEquals(R.drawable.on30, shadowOf(today.getButton(0, today.correctAnswers[0]).getDrawable()).getCreatedFromResId());
    today.findViewById(R.id.buttonanswer).performClick();
    View last = today.container.getChildAt(today.container.getChildCount() - 1);
    assertEquals(View.VISIBLE, last.findViewById(R.id.quizanswersection).getVisibility());
    assertTrue(text(last, R.id.quizexplain).length() > 0);
    assertEquals(R.drawable.on30r, shadowOf(today.getButton(2, today.userAnswers[2]).getDrawable()).getCreatedFromResId());
    assertEquals(R.drawable.on30g, shadowOf(today.getButton(2, today.correctAnswers[2]).getDrawable()).getCreatedFromResId());
    // The score alert appears after a delay, hence the 300 ms idle; 2 right of 3 is 66.7 %, shown
    // rounded as 67 %.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals("Your score: 2/3 : 67 %\nNOT BAD!", alert());

    today.findViewById(R.id.prevday).performClick();
    QuizPage yesterday = (QuizPage) quiz.adapter.pages.get(3);
    await(() -> yesterday.questionCount > 0);
    // The previous day's page is cached under the language followed by its sequence number.
    assertTrue(AppHelper.getPreference(quiz, "en" + (sequence - 1)).startsWith("[[\"" + (sequence - 1)));
  }

  @Test
  public void screensOpenedWithoutALanguageTakeTheAppLanguage() {
    // The default locale is saved here and restored in finally, so other tests keep their own.
    java.util.Locale before = java.util.Locale.getDefault();
    java.util.Locale.setDefault(java.util.Locale.GERMAN); // the language an earlier screen set
    try {
      // The intent carries a theme but no language extra.
      Intent noLang = new Intent().putExtra("theme", "0");
      assertEquals("de", Robolectric.buildActivity(Faq.class, noLang).setup().get()
          .getResources().getConfiguration().locale.getLanguage());
      assertEquals("de", Robolectric.buildActivity(Quiz.class, noLang).setup().get()
          .getResources().getConfiguration().locale.getLanguage());
      assertEquals("de", Robolectric.buildActivity(Blog.class, noLang).setup().get()
          .getResources().getConfiguration().locale.getLanguage());
    } finally {
      java.util.Locale.setDefault(before);
    }
  }
}
