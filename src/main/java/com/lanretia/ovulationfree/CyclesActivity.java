/*
 * Shows a full-screen cycle or pregnancy summary built from values passed in the launching Intent.
 * onCreate sets the window flags and inflates the layout by name. It then calls loadIntentData,
 * which fills the protected fields from a language code, a theme key, a pregnancy flag and a
 * pipe-separated data string. Those fields drive either showPregnancyView or showCycleView, which
 * build localized, upper-cased strings and hand them to the CyclesAnimationView; getFertilityLabel
 * supplies the fertility text in the cycle path. A Timer asks the view to redraw every 15 ms until
 * onDestroy cancels it.
 */
package com.lanretia.ovulationfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Parsed values sit in protected fields that default to zero, so a missing or unparsable field
 * keeps its zero. dataValid starts true and is cleared only by the non-pregnant validity check.
 * startDate and dueDate are in seconds, the same unit showPregnancyView uses for the current time.
 */
public class CyclesActivity extends Activity
{
    /**
     * テーマカラーの配列.
     */
    protected static String[] themeColors =
    {
            "#ea1d4c",
            "#f15e43",
            "#38a3b3",
            "#f77273",
            "#bf44d2",
            "#2e83da",
            "#98291b",
            "#588428"
    };

    /**
     * 周期日数.
     */
    protected int cycleLength = 0;

    /**
     * 本日の周期日数.
     */
    protected int cycleDay = 0;

    /**
     * 生理日数.
     */
    protected int periodLength = 0;

    /**
     * 排卵日.
     */
    protected int ovulationDay = 0;

    /**
     * データ有効フラグ.
     */
    protected boolean dataValid = true;

    /**
     * 言語コード.
     */
    protected String language = "en";

    /**
     * 外部データ.
     */
    protected String dataString = "";

    /**
     * テーマ.
     */
    protected int theme = 0x00000000;

    /**
     * 妊娠フラグ.
     */
    protected int pregnancyFlag = 0;

    /**
     * 妊娠週数.
     */
    protected int pregnancyDay = 0;

    /**
     * 開始日.
     */
    protected long startDate = 0;

    /**
     * 出産予定日.
     */
    protected long dueDate = 0;

    /**
     * ドイツ語の「日」のラベル.
     */
    protected static String daysLabelDe = "Tage";

    /**
     * 再描画タイマー.
     */
    Timer mTimer;

    /**
     * Intent でデータを読み込む.
     *
     */
    protected void loadIntentData()
    {
        // The outer try stops reading partway on an unexpected failure and keeps whatever fields
        // were already set. With no extras at all, no locale is set and every field keeps its
        // default.
        try
        {
            Intent i = getIntent();
            Bundle extras = i.getExtras();
            if (extras != null)
            {
                String myLang = extras.getString("lang");
                // Only a two-character code is accepted; a missing extra or any other length falls
                // back to AppHelper's language code.
                if (myLang != null && myLang.length() == 2)
                {
                    this.language = myLang;
                }
                else
                {
                    this.language = AppHelper.getLanguageCode();
                }

                // The locale is set here, before the show methods read any string resources.
                AppHelper.setLocale(this, this.language);

                String themeStr = extras.getString("theme");
                int t = 0x00000000;
                try
                {
                    // A missing or non-numeric theme throws into the catch, and theme stays 0.
                    // Only keys above 0 are applied, and applyThemeColor looks up a view, so this
                    // relies on onCreate having already called setContentView.
                    t = Integer.parseInt(themeStr);
                    this.theme = t;
                    if (t > 0)
                    {
                        this.applyThemeColor(t);
                    }
                }
                catch (Exception e)
                {
                    // 何もしない
                }

                String preg = extras.getString("preg");
                try
                {
                    // Any value above 0 selects the pregnancy path, both here and in onCreate; a
                    // missing or non-numeric value leaves 0, the normal cycle path.
                    this.pregnancyFlag = Integer.parseInt(preg);
                }
                catch (Exception e)
                {
                    // 何もしない
                }

                String d = extras.getString("data");
                if (d != null)
                {
                    this.dataString = d;
                }

                // Each field gets its own try, so a missing or bad field leaves only that value at
                // its default. For example, "14|28" sets cycleDay and cycleLength and leaves
                // periodLength and ovulationDay at 0.
                String[] params = this.dataString.split("\\|");

                if (this.pregnancyFlag > 0)
                {
                    // 妊娠中
                    try
                    {
                        // Pregnancy layout: the count shown after the week label, then the start
                        // timestamp, then the due timestamp.
                        this.pregnancyDay = Integer.parseInt(params[0]);
                    }
                    catch (Exception e)
                    {
                        // 何もしない
                    }

                    try
                    {
                        // Timestamps are parsed as int, so a value outside the int range falls
                        // into the catch and leaves 0.
                        this.startDate = Integer.parseInt(params[1]);
                    }
                    catch (Exception e)
                    {
                        // 何もしない
                    }

                    try
                    {
                        this.dueDate = Integer.parseInt(params[2]);
                    }
                    catch (Exception e)
                    {
                        // 何もしない
                    }

                    // Copies the pregnancy count into cycleDay and fixes cycleLength at 40, so
                    // code that reads these shared fields sees a position out of 40.
                    this.cycleDay = this.pregnancyDay;
                    this.cycleLength = 40;
                }
                else
                {
                    // 通常
                    try
                    {
                        // Cycle layout: day of cycle, cycle length, period length, ovulation day,
                        // as in "14|28|5|15".
                        this.cycleDay = Integer.parseInt(params[0]);
                    }
                    catch (Exception e)
                    {
                        // 何もしない
                    }

                    try
                    {
                        this.cycleLength = Integer.parseInt(params[1]);
                    }
                    catch (Exception e)
                    {
                        // 何もしない
                    }

                    try
                    {
                        this.periodLength = Integer.parseInt(params[2]);
                    }
                    catch (Exception e)
                    {
                        // 何もしない
                    }

                    try
                    {
                        this.ovulationDay = Integer.parseInt(params[3]);
                    }
                    catch (Exception e)
                    {
                        // 何もしない
                    }

                    // 無効データかどうかを判定
                    if (10000 == this.ovulationDay || this.ovulationDay < 1 || this.ovulationDay > this.cycleLength)
                    {
                        // The check rejects an ovulationDay of 10000, below 1, or past the cycle
                        // end. For example, 15 with a cycleLength of 28 passes, while a missing
                        // ovulation field leaves 0 and fails. Only the ovulation and fertility
                        // texts react; the period values are still shown.
                        this.dataValid = false;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // 何もしない..
        }
    }

    /**
     * Removes the title bar and sets the fullscreen flag on the given activity's window.
     * requestFeature has to run before any content is set, which is why onCreate calls this before
     * setContentView. Any Throwable is swallowed, so the screen still opens with the default
     * window.
     */
    protected void enableFullscreen(Activity act)
    {
        try
        {
            Window w = act.getWindow();
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Throwable e)
        {
            // 設定に失敗しても処理続行
        }
    }

    /**
     * テーマカラーを適用する.
     *
     * @param themeKey テーマに関するインデックス.
     */
    protected void applyThemeColor(int themeKey)
    {
        try
        {
            String colorName = "cyclebuttonbar";
            // A theme key outside themeColors, or a missing view, throws into the catch and leaves
            // the bar's background unchanged.
            int id = AppHelper.getResourceId(this, "id", colorName);
            View v = findViewById(id);
            int color = AppHelper.parseColor(CyclesActivity.themeColors[themeKey]);
            // A zero from AppHelper.parseColor is treated as an unparsable colour, so nothing is
            // applied.
            if (color == 0x00000000)
            {
                // 色指定が不正
                return;
            }

            v.setBackgroundColor(color);
        }
        catch (Exception e) {
            // テーマが設定できなくても処理続行
        }
    }

    /**
     * 妊娠時の描画を行う.
     */
    protected void showPregnancyView(CyclesAnimationView cv)
    {
        try
        {
            // Seconds, to match the unit of startDate and dueDate, which go to the same formatter.
            long now = System.currentTimeMillis() / 1000;

            String today = AppHelper.formatTimestamp(this, now);
            String start = AppHelper.formatTimestamp(this, this.startDate);
            String due = AppHelper.formatTimestamp(this, this.dueDate);

            String labelWeek = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_WEEK"));
            String labelDue = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_DUE_DATE"));

            // Header text is the upper-cased week label, pregnancyDay, a dash and today's
            // formatted date.
            String created = AppHelper.toUpperCaseLocale(labelWeek) + " " + this.pregnancyDay + " - " + today;

            // The four middle slots are empty for pregnancy, and the due label and due date fill
            // the last two. The final true differs from the false that showCycleView passes.
            cv.setLabels(today, created, "", "", "", "",
                    AppHelper.toUpperCaseLocale(labelDue),
                    AppHelper.toUpperCaseLocale(due), true);
        }
        catch (Exception e)
        {
            // 描画に失敗.
        }
    }

    /**
     * 周期日表示時の描画を行う.
     */
    protected void showCycleView(CyclesAnimationView cv)
    {
        try
        {
            // 卵胞期、黄体期のラベル
            String follicular = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_FOLLICULAR"));
            String luteal = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_LUTEAL"));


            // The phase is follicular before the ovulation day and luteal from that day on. With
            // ovulationDay 15, day 14 is follicular and day 15 is luteal.
            String period = follicular;
            if (this.cycleDay >= this.ovulationDay)
            {
                period = luteal;
            }

            String today = AppHelper.toUpperCaseLocale(
                    AppHelper.formatDaysAgo(this, 0));

            String dayOfCycle = period + " - " + today;

            String labelPeriod = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_PERIOD"));
            String labelOvulation = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_OVU"));

            String labelIn = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_IN"));
            String labelDay = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_DAY"));
            String labelDays = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_DAYS"));
            String labelToday = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_TODAY"));
            String labelUnknown = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_UNKNOWN"));
            boolean tooLong = false;
            // A cycleDay past cycleLength means the period is late, for example day 31 of a 28-day
            // cycle.
            if (this.cycleDay > this.cycleLength)
            {
                tooLong = true;
            }

            // Counting to cycleDay when late makes the next period show as 1 day away. Day 14 of
            // 28 gives 28-14+1 = 15 days; late day 31 gives 31-31+1 = 1 day.
            int days = this.cycleLength;
            if (tooLong)
            {
                days = this.cycleDay;
            }

            int nextPeriodDays = days - this.cycleDay + 1;
            String nextPeriod = labelIn + " " + nextPeriodDays + " " + ((1 == nextPeriodDays) ? labelDay : labelDays);

            // On period days 1 through periodLength, the countdown is replaced by the today label.
            if (this.cycleDay <= this.periodLength)
            {
                nextPeriod = labelToday;
            }

            // A negative difference means this cycle's ovulation has passed, so the cycle length
            // is added. Day 20, ovulation 15 and length 28 give -5 + 28 = 23.
            int nextOvulationDays = this.ovulationDay - this.cycleDay;
            if (nextOvulationDays < 0)
            {
                // 次の排卵日は次の周期
                nextOvulationDays = this.cycleLength + nextOvulationDays;
            }
            else if (nextOvulationDays == this.cycleLength)
            {
                // 今日が排卵日
                nextOvulationDays = 0;
            }

            String nextOvulation = labelIn + " " + nextOvulationDays + " " + ((1 == nextOvulationDays) ? labelDay : labelDays);

            // Zero, which includes the ovulation day itself, shows the today label instead of "in
            // 0 days".
            if (0 == nextOvulationDays)
            {
                nextOvulation = labelToday;
            }

            // Invalid data overrides the ovulation countdown with the unknown label.
            if (this.dataValid == false)
            {
                nextOvulation = labelUnknown;
            }

            String pregChance;

            // Cycle day 31 of 28 gives daysLate 3. For German the plural comes from daysLabelDe
            // instead of CY_DAYS, while a single day uses CY_DAY in every language.
            if (tooLong)
            {
                // 生理が遅れている場合はそのように表示
                int daysLate = this.cycleDay - this.cycleLength;
                String daysLabel = labelDays;
                if ("de".equals(this.language))
                {
                    daysLabel = CyclesActivity.daysLabelDe;
                }
                if (daysLate == 1)
                {
                    daysLabel = labelDay;
                }
                String labelPeriodLate = getResources().getString(
                        AppHelper.getResourceId(this, "string", "CY_LATE"));
                pregChance = labelPeriod + " " + labelPeriodLate + ": " + daysLate + " " + daysLabel;
            }
            else
            {
                // Otherwise this is the fertility text from getFertilityLabel, which is empty if
                // its resources fail.
                pregChance = getFertilityLabel(this.ovulationDay, this.cycleDay, this.periodLength);
            }

            String chance = AppHelper.toUpperCaseLocale(pregChance);

            // chance fills both of the last two text slots, and false marks the cycle layout.
            cv.setLabels(today, AppHelper.toUpperCaseLocale(dayOfCycle), labelPeriod, nextPeriod,
                    labelOvulation, nextOvulation, chance, chance, false);
        }
        catch (Exception e)
        {
            // 描画に失敗.
        }
    }

    /**
     * App のヘッダタイトルを更新する.
     * 妊娠時と非妊娠時で表示ラベルを変更する.
     *
     * @param pregnant 妊娠時はtrue
     */
    protected void updateHeaderTitle(boolean pregnant)
    {
        try
        {
            // If the title view is absent, only the text update is skipped.
            int id = AppHelper.getResourceId(this, "id", "mycycletitle");
            TextView tv = (TextView) findViewById(id);
            // CY_PREG is used during pregnancy and CY_CYCLEDAY otherwise, then upper-cased for the
            // current locale.
            String key = "CY_CYCLEDAY";
            if (pregnant)
            {
                key = "CY_PREG";
            }

            String title = getResources().getString(
                    AppHelper.getResourceId(this, "string", key));

            if (null != tv)
            {
                tv.setText(AppHelper.toUpperCaseLocale(title));
            }
        }
        catch (Exception e)
        {
            // 失敗時は何もしない
        }
    }

    /**
     * 排卵日からの日程をもとに妊娠確率を戻す.
     *
     * @param ovulationDay 排卵日.
     * @param currentDay   周期日.
     * @param periodDays   生理日数.
     * @return 妊娠確率のラベル. 失敗時は空文字.
     */
    protected String getFertilityLabel(int ovulationDay, int currentDay, int periodDays)
    {
        String res = "";
        // Both windows use exclusive bounds. With ovulation on day 15, high covers days 11 to 16
        // and medium covers days 8 to 10 and 17 to 18.
        int hrStart = ovulationDay - 5;
        int hrEnd = ovulationDay + 2;
        int mrStart = ovulationDay - 8;
        int mrEnd = ovulationDay + 4;
        try
        {
            String labelLow = getResources().getString(
                    AppHelper.getResourceId(this, "string", "CY_LOW"));
            // Low is the result whenever no window matches.
            res = labelLow;
            boolean lowChance = false;
            // This flag forces "low" for cycle days 1-2, and for period days when ovulation is
            // more than 3 days after the period ends.
            if (currentDay < 3 || (currentDay <= periodDays && ovulationDay > periodDays + 3))
            {
                // 周期の最初の2日間、または排卵日が遠い生理期間中は低い
                lowChance = true;
            }

            // With a period shorter than 6 days, period days can reach at most medium. For
            // periodDays 5, ovulationDay 8 and day 5, lowChance stays false because 8 is not above
            // 8. Day 5 falls in the high window of 4 to 9, but ovulationEarly demotes it to
            // medium.
            boolean ovulationEarly = false;

            if (periodDays < 6)
            {
                // 生理日数が6日未満の場合は生理中に高とは判断しない
                if (currentDay <= periodDays)
                {
                    ovulationEarly = true;
                }
            }

            // Invalid data overrides every window with the unknown label.
            if (this.dataValid == false)
            {
                // 無効データ
                res = getResources().getString(AppHelper.getResourceId(this, "string", "CY_UNKNOWN"));
            }
            else if (!lowChance)
            {
                if (!ovulationEarly && (currentDay > hrStart && currentDay < hrEnd))
                {
                    res = getResources().getString(AppHelper.getResourceId(this, "string", "CY_HIGH"));
                }
                else if (currentDay > mrStart && currentDay < mrEnd)
                {
                    res = getResources().getString(AppHelper.getResourceId(this, "string", "CY_MEDIUM"));
                }
            }

            String useLabel = "CY_PREG_PROB";
            String prob = getResources().getString(
                    AppHelper.getResourceId(this, "string", useLabel));

            // The result is the CY_PREG_PROB label, a colon, then the level, all upper-cased. Any
            // resource failure above leaves the whole result empty.
            res = prob + ": " + res;
            res = AppHelper.toUpperCaseLocale(res);
        }
        catch (Exception e)
        {
            // 失敗時は空文字を返す
            res = "";
        }

        return res;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // Order matters here. Fullscreen comes before setContentView because window features
            // must be requested before content is set. loadIntentData comes after it because
            // applying the theme looks up the bar view. Exceptions are swallowed, so a failure can
            // leave the screen partly set up and mTimer null.
            super.onCreate(savedInstanceState);
            this.enableFullscreen(this);
            String layoutName = "cyclesview";
            setContentView(AppHelper.getResourceId(this, "layout", layoutName));

            // Intent のデータを読み込む
            this.loadIntentData();

            final CyclesAnimationView cv =
                    (CyclesAnimationView) this.findViewById(AppHelper.getResourceId(this, "id", "cycle_canvas"));
            // The canvas gets this activity and is told not to cache its drawing, since it is
            // redrawn continuously.
            cv.setRelativeActivity(this);
            cv.setWillNotCacheDrawing(true);

            // This is the same pregnancyFlag test as in loadIntentData, so the header and labels
            // match the layout that was parsed.
            if (this.pregnancyFlag > 0)
            {
                this.updateHeaderTitle(true);
                // 妊娠時の初期表示
                this.showPregnancyView(cv);
            }
            else
            {
                this.updateHeaderTitle(false);
                // 周期日表示の初期表示
                this.showCycleView(cv);
            }

            // 再描画用タイマー
            mTimer = new Timer();

            // 15ms ごとに再描画
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The TimerTask runs on the Timer's own thread, so postInvalidate queues the
                    // redraw for the UI thread. A period of 15 means about 66 requests a second,
                    // starting at once.
                    cv.postInvalidate();
                }
            }, 0, 15);
        }
        catch (Exception e)
        {
            // 初期化に失敗
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops the Timer thread that keeps posting redraws to the view. The null check
        // covers an onCreate that failed before the timer was created.
        if (null != mTimer)
        {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * クリックされた時のイベントハンドラ.
     *
     * @param view 対象のView
     */
    @SuppressWarnings("UnusedParameters")
    public void tapBack(View view)
    {
        try
        {
            // Closes this screen. The View argument is not used and only fits the click-handler
            // signature.
            finish();
        }
        catch (Exception e)
        {
            // 何もしない
        }
    }
}
