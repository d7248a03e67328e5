/*
 * Shows a quiz leaderboard fetched from a web endpoint and lets the user sort it by four columns.
 * onCreate builds the header row and the shared rows list, starts the OkHttp request, wires up the
 * RecyclerView and buttons, and plays a circular reveal from the launch position. The response is
 * parsed off the UI thread into Entry objects, which are swapped in on the UI thread and sorted by
 * points. Each sort sets sortMode, recolours the buttons, retitles the screen and refills rows for
 * the adapter. A local "event_leaderboard" broadcast repeats the fetch, and the first back press
 * plays a circular hide before the activity really closes.
 */
package com.lanretia.quiz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;


public class Leaderboard extends AppCompatActivity {

    /**
     * Stays false until the hide animation has started, or when the device skips the reveal, so
     * onBackPressed knows whether to animate first or close at once.
     */
    protected boolean backAllowed = false;

    /**
     * Holds the header row at index 0, then one six-string row per entry in the current sort
     * order; rebuildRows refills it in place.
     */
    private ArrayList<ArrayList<String>> rows;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Null until the first response is parsed, so a sort tap before then only changes the title
     * and button colours.
     */
    private ArrayList<Entry> entries;
    /**
     * Centre of the reveal and hide, taken from the launching intent's "xpos"/"ypos" extras and 0
     * when absent.
     */
    protected int xPos = 0;
    protected int yPos = 0;
    ArrayList<String> headerRow;
    protected View backOverlay = null;

    /**
     * 0 means points, 1 total, 2 correct and 3 time; the same index picks the button in buttons
     * and the title in setTitleForMode.
     */
    protected int sortMode = 0;
    private Button[] buttons;
    private ProgressBar loadingBar;
    private ManageDialog manageDialog;

    /**
     * Any local broadcast with action "event_leaderboard" refetches the board while the receiver
     * is registered, which is between onCreate and onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            reloadBoard();
        }
    };


    protected void sortByCorrect() {
        try {
            highlightSortButton(2);
            setTitleForMode(2);
            if (entries == null) return;
            Collections.sort(entries, new CorrectComparator());
            rebuildRows();
        } catch (Exception x) {

        }
    }

    protected void sortByTime() {
        try {
            highlightSortButton(3);
            setTitleForMode(3);
            if (entries == null) return;
            // Ascending order: the smallest time comes first, so 41.5 lands before 58.0.
            Collections.sort(entries, new TimeComparator());
            rebuildRows();
        } catch (Exception x) {

        }
    }

    protected int getSortMode() {
        return this.sortMode;
    }

    /**
     * The leader option is appended straight after AppConfig.leaderParam, followed by the device
     * query.
     */
    protected void reloadBoard() {
        try {
            int option = readLeaderOption();
            String query = UiUtils.buildDeviceQuery(this);
            String url = "https://quizhost.example/quiz/manager.php?ac=4" + AppConfig.leaderParam + option + query;
            // Returns at once, and the list appears only after the callback posts parsed entries
            // to the UI thread. A reload triggered by a broadcast does not show the progress bar
            // again.
            asyncRequest(url);
        } catch (Exception x) {

        }
    }

    protected int readLeaderOption() {
        // Default when no preference is stored. A non-numeric value such as "abc" makes parseInt
        // throw before the assignment, so 1 is kept; "3" gives 3.
        int leaderOption = 1;
        try {
            String pref = UiUtils.getPref(this, "leaderoption");
            if (pref != null) leaderOption = Integer.parseInt(pref);
        } catch (Exception x) {

        }
        return leaderOption;
    }

    protected void finishWithDelay() {
        Runnable job = new Runnable() {

            @Override
            public void run() {
                try {
                    // By the time this runs backAllowed is true, so onBackPressed goes to super
                    // and closes the activity instead of animating again.
                    backOverlay.setVisibility(View.INVISIBLE);
                    onBackPressed();
                } catch (Exception x) {

                }
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(job, 550);
        // Set before the delay elapses, so a second back tap within the 550 ms also closes the
        // activity at once.
        backAllowed = true;
    }

    protected void bindButtons() {
        try {

            this.loadingBar = findViewById(R.id.PROGRESS_BAR);
            // Index order matches sortMode: 0 points, 1 total, 2 correct, 3 time.
            this.buttons = new Button[4];
            this.buttons[0] = findViewById(R.id.BTN_POINTS);
            this.buttons[1] = findViewById(R.id.BTN_TOTAL);
            this.buttons[2] = findViewById(R.id.BTN_CORRECT);
            this.buttons[3] = findViewById(R.id.BTN_TIME);
            // Theme 1 swaps both arrow images to their "on" variants; other themes keep the
            // layout's defaults.
            if (ThemeHelper.theme == 1) {
                ImageView arrowAOn = findViewById(R.id.ARROW_A_ON);
                ImageView arrowAOff = findViewById(R.id.ARROW_A_OFF);
                arrowAOn.setVisibility(View.VISIBLE);
                arrowAOff.setVisibility(View.GONE);
                ImageView arrowBOn = findViewById(R.id.ARROW_B_ON);
                ImageView arrowBOff = findViewById(R.id.ARROW_B_OFF);
                arrowBOn.setVisibility(View.VISIBLE);
                arrowBOff.setVisibility(View.GONE);
            }

        } catch (Exception x) {

        }
    }

    protected void setupRecycler() {
        try {
            this.recyclerView = findViewById(R.id.RECYCLER);
            this.recyclerView.setHasFixedSize(true);
            this.layoutManager = new LinearLayoutManager(this);
            this.recyclerView.setLayoutManager(this.layoutManager);
            // Needs rows from setupHeader. onCreate calls setupHeader first, and otherwise the
            // adapter would receive null.
            this.adapter = new LeaderboardAdapter(rows, this);
            this.recyclerView.setAdapter(this.adapter);
        } catch (Exception x) {

        }
    }

    protected void setupHeader() {
        try {
            String points = UiUtils.capitalize(getResources().getString(R.string.POINTS));
            String total = UiUtils.capitalize(getResources().getString(R.string.TOTAL));
            String correct = UiUtils.capitalize(getResources().getString(R.string.CORRECT));
            String time = UiUtils.capitalize(getResources().getString(R.string.TIME));

            // The first two columns (name and avatar) have no header text.
            this.headerRow = new ArrayList<String>(Arrays.asList("", "", total, points, correct, time));
            // Created once here, because rebuildRows later clears and refills this same list
            // object.
            this.rows = new ArrayList<ArrayList<String>>();
            this.rows.add(headerRow);
        } catch (Exception x) {

        }
    }

    protected void sortByPoints() {
        try {
            highlightSortButton(0);
            setTitleForMode(0);
            if (entries == null) return;
            // Higher points come first: comparing 12.5 with 8.0 gives d = 4.5 and a result of -1,
            // so the 12.5 entry leads.
            Collections.sort(entries, new PointsComparator());
            rebuildRows();
        } catch (Exception x) {

        }
    }

    protected void asyncRequest(String url) {
        try {
            Request req = new Request.Builder().url(url).build();
            Activity activity = this;
            Callback callback = new Callback() {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on an OkHttp worker thread, not the UI thread. A non-2xx code shows a
                    // toast and leaves the current list unchanged.
                    if (response.isSuccessful()) {
                        String res = response.body().string();
                        parseEntries(res);
                    } else {
                        UiUtils.showToast(activity);
                    }
                    // The response is closed and hideLoading called on both branches, so the
                    // progress bar goes away even when parseEntries swallows a parse error.
                    UiUtils.closeResponse(response);
                    hideLoading();
                }

                @Override
                public void onFailure(Call call, IOException exception) {
                    // error
                    UiUtils.showToast(activity);
                    exception.printStackTrace();
                    // A network failure keeps any earlier entries and only clears the spinner.
                    hideLoading();
                }
            };
            // enqueue returns immediately, and the callback later runs on a background thread.
            Call call = AppConfig.httpClient.newCall(req);
            call.enqueue(callback);
        } catch (Exception x) {

        }
    }

    protected void sortByTotal() {
        try {
            highlightSortButton(1);
            setTitleForMode(1);
            if (entries == null) return;
            // TotalComparator returns e2.total - e1.total, so the order is descending: totals 30
            // and 20 give -10, and 30 comes first.
            Collections.sort(entries, new TotalComparator());
            rebuildRows();
        } catch (Exception x) {

        }
    }

    /**
     * Runs on the OkHttp callback thread, so the list is rebuilt here and sorting is posted to the
     * UI thread. Each response element must be an 8-element array of strings laid out as name,
     * avatar, total, points, correct, time, rowHeight. Elements of any other length are skipped. A
     * missing field falls back to 0 or "". A non-numeric string or a non-array element ends the
     * parse in the outer catch, so no sort is posted.
     */
    protected void parseEntries(String json) {

        try {
            // Replaced rather than cleared, so a reload drops every earlier entry. Filled here and
            // handed to the UI thread whole, with the sort.
            final ArrayList<Entry> entries = new ArrayList<Entry>();
            JSONArray rowsJson = new JSONArray(json);

            for (int i = 0, length = rowsJson.length(); i < length; i++) {
                JSONArray rowJson = (JSONArray) rowsJson.get(i);
                int n = rowJson.length();
                if (n == 8) {
                    String name = "";
                    try {
                        name = (String) rowJson.get(0);
                    } catch (JSONException x) {

                    }
                    int total = 0;
                    try {
                        String total_ = (String) rowJson.get(2);
                        total = Integer.parseInt(total_);
                    } catch (JSONException x) {

                    }
                    float points = 0;
                    try {
                        String points_ = (String) rowJson.get(3);
                        points = Float.parseFloat(points_);
                    } catch (JSONException x) {

                    }
                    float correct = 0;
                    try {
                        String correct_ = (String) rowJson.get(4);
                        correct = Float.parseFloat(correct_);
                    } catch (JSONException x) {

                    }
                    float time = 0;
                    try {
                        String time_ = (String) rowJson.get(5);
                        time = Float.parseFloat(time_);
                    } catch (JSONException x) {

                    }
                    int avatar = 0;
                    try {
                        String avatar_ = (String) rowJson.get(1);
                        avatar = Integer.parseInt(avatar_);
                    } catch (JSONException x) {

                    }
                    int rowHeight = 0;
                    try {
                        String rowHeight_ = (String) rowJson.get(6);
                        rowHeight = Integer.parseInt(rowHeight_);
                    } catch (JSONException x) {

                    }
                    Entry e = new Entry(name, total, points, correct, time, avatar, rowHeight);
                    entries.add(e);
                }
            }
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    // Assigned on the UI thread, where every sort and rebuildRows also read it, so
                    // the list is never read while it is being filled.
                    Leaderboard.this.entries = entries;
                    // Every refresh resets to points order, whichever column was selected before.
                    sortByPoints();
                }
            };
            runOnUiThread(r);
        } catch (Exception x) {

        }
    }

    protected void registerReceiver() {
        try {
            // Paired with unregisterReceiver in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                    new IntentFilter("event_leaderboard")
            );
        } catch (Exception x) {

        }
    }

    protected void readIntentPosition() {
        try {
            this.backOverlay = findViewById(R.id.BACK_OVERLAY);
            backOverlay.setVisibility(View.VISIBLE);
            this.xPos = getIntent().getIntExtra("xpos", 0);
            this.yPos = getIntent().getIntExtra("ypos", 0);
            // Below API 22 no reveal plays, and back closes the activity at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                backAllowed = true;
            else {
                // The overlay is made visible first and then revealed from the intent's
                // coordinates.
                UiUtils.revealCircular(backOverlay, xPos, yPos);
            }
        } catch (Exception x) {

        }
    }

    public void highlightSortButton(int i) {
        try {
            // Stored before the colour lookup, so sortMode updates even if the buttons are not
            // bound yet and the loop throws.
            this.sortMode = i;
            int bright = ThemeHelper.resolveThemeAttribute(this,R.attr.COLOR_ACTIVE);
            int dark = ThemeHelper.resolveThemeAttribute(this,R.attr.COLOR_INACTIVE);
            int color = 0;
            // Exactly one button gets COLOR_ACTIVE; for example, i = 2 colours BTN_CORRECT bright
            // and the other three dark.
            for (int j = 0; j < 4; j++) {
                if (j == i) color = bright;
                else color = dark;
                buttons[j].setTextColor(color);
            }
        } catch (Exception x) {

        }
    }

    public void setTitleForMode(int sortMode) {
        try {
            TextView title = findViewById(R.id.TITLE);
            // A mode outside 0 to 3 keeps the POINTS title.
            int res = R.string.POINTS;
            switch (sortMode) {
                case 0:
                    res = R.string.POINTS;
                    break;
                case 1:
                    res = R.string.TOTAL;
                    break;
                case 2:
                    res = R.string.CORRECT;
                    break;
                case 3:
                    res = R.string.TIME;
                    break;
            }
            title.setText(UiUtils.capitalize(getResources().getString(res)));

        // The subtitle is refreshed on every title change, reading the stored leader option again.
        setSubtitle();
        } catch(Exception x) {

        }
    }

    public void setSubtitle() {
        try {
        int leaderOption = readLeaderOption();
        TextView subtitle = findViewById(R.id.SUBTITLE);

        // Option 2, and any value outside 1 to 4, keeps SUBTITLE_DEFAULT.
        int res = R.string.SUBTITLE_DEFAULT;

        switch(leaderOption) {
            case 1:
                res = R.string.SUBTITLE_DEFAULT;
                break;
            case 2:
                break;
            case 3:
                res = R.string.SUBTITLE_OPTION3;
                break;
            case 4:
               res = R.string.SUBTITLE_OPTION4;
                break;
        }
        subtitle.setText(getResources().getString(res));
        } catch (Exception x) {

        }
    }

    protected void showLoading() {
        try {
            this.loadingBar = findViewById(R.id.PROGRESS_BAR);
            Drawable d = loadingBar.getIndeterminateDrawable();
            // SRC_IN tints the spinner grey while keeping its shape.
            if (d != null) d.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            this.loadingBar.setVisibility(View.VISIBLE);
            // Needs recyclerView from setupRecycler; if that is still null, the bar is already
            // visible when the exception is swallowed.
            this.recyclerView.setVisibility(View.INVISIBLE);
        } catch (Exception x) {

        }
    }

    protected void initTheme() {
        try {
            ThemeHelper.applyTheme(this);
        } catch (Exception x) {

        }
    }

    protected void hideLoading() {
        try {
            // Posted because hideLoading is called from OkHttp callback threads. It queues behind
            // the runnable that parseEntries posted, so the list is filled before it is shown.
            Runnable r = new Runnable() {

                @Override
                public void run() {
                    loadingBar.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            };
            runOnUiThread(r);
        } catch (Exception x) {

        }
    }

    protected void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception x) {

        }
    }

    protected void rebuildRows() {
        try {
            // Refills the list object that setupRecycler handed to LeaderboardAdapter: the header
            // row goes back at index 0 and entries follow in sorted order.
            this.rows.clear();
            this.rows.add(this.headerRow);
            int n = this.entries.size();
            ArrayList<String> row = null;
            for (int i = 0; i < n; i++) {
                Entry r_ = this.entries.get(i);
                row = r_.toRow();
                this.rows.add(row);
            }
            // Uses a full refresh, since the row count and order can both change.
            this.adapter.notifyDataSetChanged();
        } catch (Exception x) {

        }
    }

    @Override
    public void onBackPressed() {

        try {
            // On the first tap, the circular hide starts, and finishWithDelay replays back 550 ms
            // later with backAllowed set.
            if (backAllowed) super.onBackPressed();
            else {
                UiUtils.hideCircular(backOverlay, xPos, yPos);
                finishWithDelay();
            }
        } catch (Exception x) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            UiUtils.setFullscreen(this);
            initTheme();
            setContentView(R.layout.leaderboard);
            // Order matters here. setupHeader creates rows before setupRecycler passes them to the
            // adapter, and showLoading needs recyclerView. reloadBoard can run before the recycler
            // and buttons exist, because its results reach the UI thread only after onCreate
            // returns.
            setupHeader();
            reloadBoard();
            setupRecycler();
            UiUtils.lockPortrait(this);
            readIntentPosition();
            showLoading();
            bindButtons();
            registerReceiver();
        } catch (Exception x) {

        }
    }

    @Override
    public void onDestroy() {
        // Stops broadcast-triggered reloads once the activity is gone.
        unregisterReceiver();
        super.onDestroy();
    }

    public void tapBack(View v) {
        onBackPressed();
    }

    /**
     * Every sort tap sorts first, then plays the tap sound.
     */
    public void tapCorrect(View v) {
        sortByCorrect();
        Sounds.playTap();
    }

    public void tapManage(View v) {
        try {
            Sounds.playTap();
            // A fresh dialog is created on every tap.
            manageDialog = new ManageDialog(this);
            manageDialog.show();
        } catch (Exception x) {

        }
    }

    public void tapPoints(View v) {
        sortByPoints();
        Sounds.playTap();
    }

    public void tapShare(View v) {
        try {
            // Shares the store link as plain text.
            UiUtils.shareText(this, "https://play.google.com/store/apps/details?id=com.lanretia.ladyquiz");
        } catch (Exception x) {

        }
    }


    public void tapTime(View v) {
        sortByTime();
        Sounds.playTap();
    }

    public void tapTotal(View v) {
        sortByTotal();
        Sounds.playTap();
    }

    private class CorrectComparator implements Comparator<Entry> {

        @Override
        public int compare(Entry e1, Entry e2) {
            int result = 0;

            // Sorts in descending order of correct. Equal values compare as 0, and
            // Collections.sort is stable, so tied entries keep their previous order.
            float d = e1.correct - e2.correct;
            if (d < 0) result = 1;
            else if (d > 0) result = -1;

            return result;
        }

    }

    private class PointsComparator implements Comparator<Entry> {

        @Override
        public int compare(Entry e1, Entry e2) {
            int result = 0;
            float d = e1.points - e2.points;
            if (d < 0) result = 1;
            else if (d > 0) result = -1;
            return result;
        }

    }

    private class TimeComparator implements Comparator<Entry> {

        @Override
        public int compare(Entry e1, Entry e2) {
            int result = 0;
            float d = e1.time - e2.time;
            if (d > 0) result = 1;
            else if (d < 0) result = -1;
            return result;
        }

    }

    private class TotalComparator implements Comparator<Entry> {

        @Override
        public int compare(Entry e1, Entry e2) {
            // Uses plain int subtraction: the larger total yields a negative result when it is e1.
            int d = e2.total - e1.total;
            return d;
        }

    }

    /**
     * One leaderboard line parsed from the response; the comparators above sort it, and toRow
     * turns it into a display row.
     */
    private class Entry {

        String name;
        int total;
        int avatar;
        float points;
        float correct;
        float time;

        public Entry(String name, int total, float points, float correct,
                     float time, int avatar, int rowHeight) {
            this.name = name;
            this.total = total;
            this.points = points;
            this.correct = correct;
            this.time = time;
            this.avatar = avatar;
        }

        protected ArrayList<String> toRow() {

            // Each add at index 0 to 5 on a growing list appends, so the order matches headerRow.
            // Floats print through String.valueOf, so 8.0f becomes "8.0".
            ArrayList<String> s = new ArrayList<String>(6);
            try {

                s.add(0, this.name);
                s.add(1, String.valueOf(this.avatar));
                s.add(2, String.valueOf(this.total));
                s.add(3, String.valueOf(this.points));
                s.add(4, String.valueOf(this.correct));
                s.add(5, String.valueOf(this.time));
            } catch (Exception x) {

            }
            return s;
        }

        @Override
        public String toString() {
            // Joins the fields with commas in the order name, avatar, total, points, correct,
            // time.
            return this.name+","+this.avatar+","+this.total+","+this.points+","+this.correct+","+this.time;
        }

    }
}
