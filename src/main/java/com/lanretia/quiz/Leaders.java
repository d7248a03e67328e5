/*
 * Shows the round's leaderboard inside a box that opens with a circular reveal from a screen point
 * passed in the launching intent. onCreate loads the previous ranking into rows and binds it to
 * the list. reorderRows then merges the latest scores into those rows and schedules one animated
 * move, 800 ms apart, for each player whose place changed. After a normal round the screen closes
 * itself once the moves finish. On the last round it shows the player's rank box and sends the
 * score to the server instead. Back plays a hide animation first, and canExit decides whether a
 * press finishes the activity.
 */
package com.lanretia.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class Leaders extends AppCompatActivity {

    private RankBox rankBox;
    /**
     * Each row is a list of strings read by column: 0 id, 3 score, 4 bonus, 5 time, 6 place. Row
     * order is the displayed order.
     */
    private ArrayList<ArrayList<String>> rows;
    protected View boxView = null;
    /**
     * False while the box is shown, so back plays the hide animation. Once true, onBackPressed
     * finishes the activity directly. It is set up front below LOLLIPOP_MR1, where no reveal runs.
     */
    protected boolean canExit = false;
    /**
     * Screen point from the xpos and ypos extras, used as the centre of both the reveal and the
     * hide animation.
     */
    protected int xPos = 0;
    protected int yPos = 0;
    /**
     * True when no previous ranking existed and rows came from the latest one, so there is nothing
     * to animate.
     */
    protected boolean usedDefaultRows = false;
    protected boolean lastRound = false;
    protected int numPlayers = 0;
    /**
     * Filled from AppConfig in onCreate. mergeStats matches it against the latest ranking and
     * copies this player's place, score and time into the three fields below, which startRanking
     * reads.
     */
    private String playerId = "";
    private String playerPlace = "";
    private String playerScore = "";
    private String playerTime = "";
    private String myAvatar = "";
    private RecyclerView myRecyclerView;
    private RecyclerView.Adapter myAdapter;
    private RecyclerView.LayoutManager myLayoutManager;

    /**
     * Closes the screen 4500 ms after the given delay, so the last scheduled move has time to
     * play. For example, a delay of 1600 gives a close at 6100 ms. Nothing is scheduled on the
     * last round, where the screen stays open for the rank box.
     */
    protected void scheduleExit(int delay) {
        try {
            if (lastRound) return;
            Runnable action = new Runnable() {
                public void run() {
                    try {
                        sendLastRoundBroadcast();
                        // canExit is normally false here, so this plays the hide animation, and
                        // hideAndExit finishes the activity 550 ms later.
                        onBackPressed();
                    } catch (Exception e) {
                    }
                }
            };
            new Handler(Looper.getMainLooper()).postDelayed(action, delay + 4500);
        } catch (Exception e) {
        }
    }

    /**
     * Reached only on the last round, after mergeStats has set playerPlace, playerScore and
     * playerTime, which both calls read.
     */
    protected void startRanking() {
        try {
            showRankBoxDelayed();
            fetchRanking();
        } catch (Exception e) {
        }
    }

    /**
     * Linear search that returns the first matching index. It returns -1 when the id is absent, or
     * when ids is null because the exception is caught.
     */
    protected int indexOfId(String id, ArrayList<String> ids) {
        try {
            for (int i = 0; i < ids.size(); i++) {
                if (ids.get(i).equals(id)) return i;
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * canExit is set before the posted action runs, so the onBackPressed inside it reaches the
     * default back handling and finishes the activity. The 550 ms delay lets the hide animation
     * started by onBackPressed play first.
     */
    protected void hideAndExit() {
        Runnable action = new Runnable() {
            public void run() {
                try {
                    boxView.setVisibility(View.INVISIBLE);
                    onBackPressed();
                } catch (Exception e) {
                }
            }
        };
        new Handler(Looper.getMainLooper()).postDelayed(action, 550);
        canExit = true;
    }

    protected void showRoundIcons() {
        try {
            // The round icons stay hidden except on the last round.
            if (!lastRound) return;

            int theme = ThemeHelper.theme;
            // Theme 1 has its own pair of icon views; every other theme value uses the default
            // pair.
            int leftId = (theme == 1) ? R.id.themeOneLeftIcon : R.id.defaultLeftIcon;
            int rightId = (theme == 1) ? R.id.themeOneRightIcon : R.id.defaultRightIcon;

            ImageView leftIcon = findViewById(leftId);
            ImageView rightIcon = findViewById(rightId);

            leftIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    protected void initRecycler() {
        try {
            myRecyclerView = findViewById(R.id.leaderboardList);
            myRecyclerView.setHasFixedSize(true);
            myLayoutManager = new LinearLayoutManager(this);
            myRecyclerView.setLayoutManager(myLayoutManager);
            // The adapter is given rows. Each later change to rows in reorderRows and moveRow is
            // reported through a notify call so the list stays in step.
            myAdapter = new RemovableEntryAdapter(rows, this);
            myRecyclerView.setAdapter(myAdapter);
        } catch (Exception e) {
        }
    }

    protected void loadRows() {
        try {
            // The previous ranking is the starting order. If it is null or empty, the latest
            // ranking is used and flagged, so reorderRows skips the animation.
            rows = GameRules.loadPreviousRanking();
            if (rows == null || rows.size() == 0) {
                rows = GameRules.loadLatestRanking();
                usedDefaultRows = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the ids from column 0 in display order, or an empty list when rows is null.
     * reorderRows edits this separate list to simulate the moves before they run.
     */
    protected ArrayList<String> extractIds() {
        ArrayList<String> ids = new ArrayList<>();

        try {
            for (int i = 0; i < rows.size(); i++) {
                ArrayList<String> currentRow = rows.get(i);
                String currentId = currentRow.get(0);
                ids.add(currentId);
            }
        } catch (Exception e) {
        }

        return ids;
    }

    /**
     * Removes the row at position1 and inserts it at position2, so the rows between shift by one.
     * For example, moving 3 to 0 in [A,B,C,D] gives [D,A,B,C].
     */
    protected void moveRow(int position1, int position2) {
        try {
            ArrayList<String> row = rows.get(position1);
            rows.remove(position1);
            rows.add(position2, row);

            // Both end positions are rebound before the move is announced, so each shows its new
            // content.
            myAdapter.notifyItemChanged(position1);
            myAdapter.notifyItemChanged(position2);

            myAdapter.notifyItemMoved(position1, position2);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the box and starts the reveal from (xPos, yPos). Both extras default to 0, the
     * top-left corner.
     */
    protected void initPosition() {
        try {
            boxView = findViewById(R.id.boxFrame);
            boxView.setVisibility(View.VISIBLE);

            xPos = getIntent().getIntExtra("xpos", 0);
            yPos = getIntent().getIntExtra("ypos", 0);

            // Below LOLLIPOP_MR1 there is no reveal, and canExit lets back finish at once without
            // the hide animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                canExit = true;
            } else {
                UiUtils.revealCircular(boxView, xPos, yPos);
            }
        } catch (Exception e) {
        }
    }

    /**
     * pos1 and pos2 are fixed at scheduling time. They match rows only if every earlier move has
     * already run, which the rising delays in reorderRows arrange.
     */
    protected void scheduleMove(int delay, int pos1, int pos2) {
        try {
            Runnable action = new Runnable() {
                public void run() {
                    moveRow(pos1, pos2);
                }
            };

            new Handler(Looper.getMainLooper()).postDelayed(action, delay);
        } catch (Exception e) {
        }
    }

    /**
     * The reply is closed without its body being read. A failure shows a toast from the OkHttp
     * callback thread.
     */
    protected void asyncRequest(String url) {
        try {
            final Activity activity = Leaders.this;
            Request req = new Request.Builder()
             .url(url)
             .build();

            AppConfig.httpClient.newCall(req).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    UiUtils.showToast(activity);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    response.isSuccessful();
                    UiUtils.closeResponse(response);
                }
            });
        } catch (Exception e) {
        }
    }

    protected void sendLastRoundBroadcast() {
        try {
            // Sent through LocalBroadcastManager, so only receivers registered inside this app get
            // it.
            Intent intent = new Intent("event_last_round");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * An empty or non-numeric place becomes 1, and a non-numeric score becomes 0. The RankBox is
     * built 1000 ms later, so rankBox stays null until then and tapRankbox does nothing.
     */
    protected void showRankBoxDelayed() {
        try {
            if (playerPlace.isEmpty()) playerPlace = "1";

            int placeValue = 1;
            try {
                placeValue = Integer.parseInt(playerPlace);
            } catch (Exception e) {
            }

            int scoreValue = 0;
            try {
                scoreValue = Integer.parseInt(playerScore);
            } catch (Exception e) {
            }

            final RelativeLayout rankView = findViewById(R.id.rankContainer);

            final int finalPlace = placeValue;
            final int finalScore = scoreValue;

            Runnable action = new Runnable() {
                public void run() {
                    rankBox = new RankBox(Leaders.this, rankView, finalPlace, numPlayers, finalScore);
                }
            };

            new Handler(Looper.getMainLooper()).postDelayed(action, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Replays the latest order on the id list and schedules the matching row moves. Example: rows
     * [A,B,C], latest [B,A,C]. At i=0, B was at 1, so current becomes [B,A,C] and a move 1→0 is
     * scheduled at 800 ms. At i=1 and i=2, A and C are already in place. The total delay of 800
     * then goes to scheduleExit.
     */
    protected void reorderRows() {
        try {
            // When rows already hold the latest ranking there is nothing to move. On the last
            // round scheduleExit returns at once, so this path neither exits nor starts the
            // ranking.
            if (usedDefaultRows) {
                scheduleExit(0);
                return;
            }

            // mergeStats runs first so the displayed numbers and the player's fields are current
            // before any move or startRanking.
            mergeStats();
            ArrayList<String> current = extractIds();
            ArrayList<ArrayList<String>> next = GameRules.loadLatestRanking();

            int delay = 0;
            int nextCount = 0;
            if (next != null) nextCount = next.size();

            // Each row that changed place is moved with an extra 800 ms delay
            if (nextCount > 1) {
                // Animation runs only when the latest ranking has at least two rows.
                for (int i = 0; i < nextCount; i++) {
                    ArrayList<String> target = next.get(i);
                    String id = target.get(0);

                    // moveIdTo puts the id at i in current and returns where it was. This keeps
                    // current equal to the order rows will have once the moves scheduled so far
                    // have run.
                    int position2 = moveIdTo(id, i, current);
                    // A player new to the ranking comes in at the end and moves up from there
                    if (position2 < 0) {
                        rows.add(target);
                        // The new last index lies beyond every index used by moves already
                        // scheduled, so appending shifts none of them.
                        position2 = rows.size() - 1;
                        myAdapter.notifyItemInserted(position2);
                    }

                    if (position2 != i) {
                        delay += 800;
                        scheduleMove(delay, position2, i);
                    }
                }
            }

            // On the last round the moves play while the rank box and the score upload start.
            // Otherwise the screen closes after the moves.
            if (lastRound) startRanking();
            else scheduleExit(delay);
        } catch (Exception e) {
        }
    }

    /**
     * Copies score, bonus, time and place from the latest ranking onto rows with the same id,
     * using maps keyed by id. Rows whose id is not in the latest ranking keep their values. With
     * duplicate ids the later entry wins. Row order is not changed here.
     */
    protected void mergeStats() {
        try {
            ArrayList<ArrayList<String>> next = GameRules.loadLatestRanking();

            int nextCount = 0;
            if (next != null) nextCount = next.size();

            Map<String, String> scoreById = new HashMap<>();
            Map<String, String> placeById = new HashMap<>();
            Map<String, String> bonusById = new HashMap<>();
            Map<String, String> timeById = new HashMap<>();

            for (int i = 0; i < nextCount; i++) {
                ArrayList<String> source = next.get(i);
                String id = source.get(0);
                String score = source.get(3);
                String place = source.get(6);
                String bonus = source.get(4);
                String time = source.get(5);

                scoreById.put(id, score);
                placeById.put(id, place);
                bonusById.put(id, bonus);
                timeById.put(id, time);

                // The player's own entry also fills playerPlace, playerScore and playerTime, which
                // showRankBoxDelayed and fetchRanking read.
                if (id.equals(playerId)) {
                    playerPlace = place;
                    playerScore = score;
                    playerTime = time;
                }
            }

            for (int i = 0; i < rows.size(); i++) {
                ArrayList<String> row = rows.get(i);
                String id = row.get(0);

                String score = scoreById.get(id);
                if (score != null) row.set(3, score);

                String place = placeById.get(id);
                if (place != null) row.set(6, place);

                String bonus = bonusById.get(id);
                if (bonus != null) row.set(4, bonus);

                String time = timeById.get(id);
                if (time != null) row.set(5, time);
            }
        } catch (Exception e) {
        }
    }

    // Moves the id to the destination index and returns its previous index
    protected int moveIdTo(String id, int destination, ArrayList<String> ids) {
        int sourceIndex = -1;

        try {
            sourceIndex = indexOfId(id, ids);

            // An absent id (-1) removes nothing, and the id is still inserted, so the list grows
            // by one.
            if (sourceIndex >= 0 && sourceIndex < ids.size()) {
                ids.remove(sourceIndex);
            }

            ids.add(destination, id);
        } catch (Exception e) {
        }

        return sourceIndex;
    }

    /**
     * Builds the query by appending each AppConfig parameter prefix and its value in turn.
     * playerScore and playerTime stay empty unless mergeStats found the player.
     */
    protected void fetchRanking() {
        try {
            String deviceId = UiUtils.getAndroidId(this);
            int versionCode = AppConfig.getVersionCode(this);
            String build = UiUtils.buildDeviceQuery(this);

            String url = "https://scoreserver.example/quiz/manager.php?ac=3";
            url += AppConfig.pointsParam + playerScore;
            url += AppConfig.timeParam + playerTime;
            url += AppConfig.avatarParam + myAvatar;
            url += AppConfig.mobIdParam + deviceId;
            url += AppConfig.installVersionParam + versionCode;
            url += build;

            asyncRequest(url);
        } catch (Exception e) {
        }
    }

    protected void initTheme() {
        try {
            ThemeHelper.applyTheme(this);
        } catch (Exception e) {
        }
    }

    /**
     * The first press starts the hide animation and calls hideAndExit. When its posted press runs,
     * canExit is true, so that press finishes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (canExit) {
                super.onBackPressed();
            } else {
                UiUtils.hideCircular(boxView, xPos, yPos);
                hideAndExit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            UiUtils.setFullscreen(this);

            // lastround selects the end-of-game behaviour, myratio is the avatar number sent with
            // the score, and numplayers is passed to the RankBox.
            lastRound = getIntent().getBooleanExtra("lastround", false);
            int userAvatar = getIntent().getIntExtra("myratio", 0);
            numPlayers = getIntent().getIntExtra("numplayers", 0);

            try {
                myAvatar = String.valueOf(userAvatar);
            } catch (Exception e) {
            }

            // The theme is applied before setContentView so the layout inflates with it.
            initTheme();

            setContentView(R.layout.leaderslayout);
            UiUtils.lockPortrait(this);
            initPosition();

            playerId = AppConfig.getPlayerId(this);

            // Order matters: the player id and rows must be ready before the adapter is built and
            // before reorderRows merges and moves them.
            loadRows();
            initRecycler();
            showRoundIcons();
            reorderRows();
        } catch (Exception e) {
        }
    }

    public void tapBack(View view) {
        onBackPressed();
    }

    public void tapRankbox(View view) {
        try {
            rankBox.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shares the app's store link as text.
     */
    public void tapShare(View view) {
        try {
            final String link = "https://play.google.com/store/apps/details?id=com.example.triviagame";
            UiUtils.shareText(this, link);
        } catch (Exception e) {
        }
    }
}
