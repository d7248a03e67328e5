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

    private RankBox ad;
    private ArrayList<ArrayList<String>> rows;
    protected View boxView = null;
    protected boolean canExit = false;
    protected int xPos = 0;
    protected int yPos = 0;
    protected boolean usedDefaultRows = false;
    protected boolean lastRound = false;
    protected int numPlayers = 0;
    private String playerName = "";
    private String playerRound = "";
    private String playerRatio = "";
    private String playerExtra = "";
    private String myRatio = "";
    private RecyclerView myRecyclerView;
    private RecyclerView.Adapter myAdapter;
    private RecyclerView.LayoutManager myLayoutManager;

    protected void scheduleExit(int delay) {
        try {
            if (lastRound) return;
            Runnable action = new Runnable() {
                public void run() {
                    try {
                        sendLastRoundBroadcast();
                        onBackPressed();
                    } catch (Exception e) {
                    }
                }
            };
            new Handler(Looper.getMainLooper()).postDelayed(action, delay + 4500);
        } catch (Exception e) {
        }
    }

    protected void startRanking() {
        try {
            showRankBoxDelayed();
            fetchRanking();
        } catch (Exception e) {
        }
    }

    protected int indexOfName(String name, ArrayList<String> names) {
        try {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) return i;
            }
        } catch (Exception e) {
        }
        return -1;
    }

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
            if (!lastRound) return;

            int theme = ThemeHelper.theme;
            int leftId = (theme == 1) ? R.id.themeOneLeftIcon : R.id.defaultLeftIcon;
            int rightId = (theme == 1) ? R.id.themeOneRightIcon : R.id.defaultRightIcon;

            ImageView leftIcon = (ImageView) findViewById(leftId);
            ImageView rightIcon = (ImageView) findViewById(rightId);

            leftIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    protected void initRecycler() {
        try {
            myRecyclerView = (RecyclerView) findViewById(R.id.leaderboardList);
            myRecyclerView.setHasFixedSize(true);
            myLayoutManager = new LinearLayoutManager(this);
            myRecyclerView.setLayoutManager(myLayoutManager);
            myAdapter = new RemovableEntryAdapter(rows, this);
            myRecyclerView.setAdapter(myAdapter);
        } catch (Exception e) {
        }
    }

    protected void loadRows() {
        try {
            rows = GameRules.loadCachedRanking();
            if (rows == null || rows.size() == 0) {
                rows = GameRules.loadDefaultRanking();
                usedDefaultRows = true;
            }
        } catch (Exception e) {
        }
    }

    protected ArrayList<String> extractNames() {
        ArrayList<String> names = new ArrayList<>();

        try {
            for (int i = 0; i < rows.size(); i++) {
                ArrayList<String> currentRow = rows.get(i);
                String currentName = currentRow.get(0);
                names.add(currentName);
            }
        } catch (Exception e) {
        }

        return names;
    }

    protected void moveRow(int position1, int position2) {
        try {
            ArrayList<String> row = rows.get(position1);
            rows.remove(position1);
            rows.add(position2, row);

            myAdapter.notifyItemChanged(position1);
            myAdapter.notifyItemChanged(position2);

            myAdapter.notifyItemMoved(position1, position2);
        } catch (Exception e) {
        }
    }

    protected void initPosition() {
        try {
            boxView = findViewById(R.id.boxFrame);
            boxView.setVisibility(View.VISIBLE);

            xPos = getIntent().getIntExtra("xpos", 0);
            yPos = getIntent().getIntExtra("ypos", 0);

            if (Build.VERSION.SDK_INT < 22) {
                canExit = true;
            } else {
                UiUtils.revealCircular(boxView, xPos, yPos);
            }
        } catch (Exception e) {
        }
    }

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
            Intent intent = new Intent("event_last_round");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    protected void showRankBoxDelayed() {
        try {
            if (playerRound.isEmpty()) playerRound = "1";

            int roundValue = 1;
            try {
                roundValue = Integer.parseInt(playerRound);
            } catch (Exception e) {
            }

            int ratioValue = 0;
            try {
                ratioValue = Integer.parseInt(playerRatio);
            } catch (Exception e) {
            }

            final RelativeLayout rankView = (RelativeLayout) findViewById(R.id.rankContainer);

            final int finalRound = roundValue;
            final int finalRatio = ratioValue;

            Runnable action = new Runnable() {
                public void run() {
                    ad = new RankBox(Leaders.this, rankView, finalRound, numPlayers, finalRatio);
                }
            };

            new Handler(Looper.getMainLooper()).postDelayed(action, 1000);
        } catch (Exception e) {
        }
    }

    protected void reorderRows() {
        try {
            if (usedDefaultRows) {
                scheduleExit(0);
                return;
            }

            mergeStats();
            ArrayList<String> current = extractNames();
            ArrayList<ArrayList<String>> next = GameRules.loadDefaultRanking();

            int position1 = 0;
            int nextCount = 0;
            if (next != null) nextCount = next.size();

            // Each row that changed place is moved with an extra 800 ms delay
            if (nextCount > 1) {
                for (int i = 0; i < nextCount; i++) {
                    ArrayList<String> target = next.get(i);
                    String name = target.get(0);
                    String ratio = target.get(2);
                    String level = target.get(6);

                    int position2 = moveNameTo(name, i, current);
                    // A player new to the ranking comes in at the end and moves up from there
                    if (position2 < 0) {
                        rows.add(target);
                        position2 = rows.size() - 1;
                        myAdapter.notifyItemInserted(position2);
                    }

                    if (position2 != i) {
                        position1 += 800;
                        scheduleMove(position1, position2, i);
                    }
                }
            }

            if (lastRound) startRanking();
            else scheduleExit(position1);
        } catch (Exception e) {
        }
    }

    protected void mergeStats() {
        try {
            ArrayList<ArrayList<String>> next = GameRules.loadDefaultRanking();

            int nextCount = 0;
            if (next != null) nextCount = next.size();

            Map<String, String> ratioByName = new HashMap<>();
            Map<String, String> levelByName = new HashMap<>();
            Map<String, String> numberByName = new HashMap<>();
            Map<String, String> extraByName = new HashMap<>();

            for (int i = 0; i < nextCount; i++) {
                ArrayList<String> source = next.get(i);
                String name = source.get(0);
                String ratio = source.get(3);
                String level = source.get(6);
                String number = source.get(4);
                String extra = source.get(5);

                ratioByName.put(name, ratio);
                levelByName.put(name, level);
                numberByName.put(name, number);
                extraByName.put(name, extra);

                if (name.equals(playerName)) {
                    playerRound = level;
                    playerRatio = ratio;
                    playerExtra = extra;
                }
            }

            for (int i = 0; i < rows.size(); i++) {
                ArrayList<String> row = rows.get(i);
                String name = row.get(0);

                String ratio = ratioByName.get(name);
                if (ratio != null) row.set(3, ratio);

                String level = levelByName.get(name);
                if (level != null) row.set(6, level);

                String number = numberByName.get(name);
                if (number != null) row.set(4, number);

                String extra = extraByName.get(name);
                if (extra != null) row.set(5, extra);
            }
        } catch (Exception e) {
        }
    }

    // Moves the name to the destination index and returns its previous index
    protected int moveNameTo(String name, int destination, ArrayList<String> names) {
        int sourceIndex = -1;

        try {
            sourceIndex = indexOfName(name, names);

            if (sourceIndex >= 0 && sourceIndex < names.size()) {
                names.remove(sourceIndex);
            }

            names.add(destination, name);
        } catch (Exception e) {
        }

        return sourceIndex;
    }

    protected void fetchRanking() {
        try {
            String deviceId = UiUtils.getAndroidId(this);
            int versionCode = AppConfig.getVersionCode(this);
            String build = UiUtils.buildDeviceQuery(this);

            String url = "https://scoreserver.example/quiz/manager.php?ac=3";
            url += AppConfig.pointsParam + playerRatio;
            url += AppConfig.timeParam + playerExtra;
            url += AppConfig.avatarParam + myRatio;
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

            lastRound = getIntent().getBooleanExtra("lastround", false);
            int userRatio = getIntent().getIntExtra("myratio", 0);
            numPlayers = getIntent().getIntExtra("numplayers", 0);

            try {
                myRatio = String.valueOf(userRatio);
            } catch (Exception e) {
            }

            initTheme();

            setContentView(R.layout.leaderslayout);
            UiUtils.lockPortrait(this);
            initPosition();

            playerName = AppConfig.getPlayerId(this);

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
            ad.show();
        } catch (Exception e) {
        }
    }

    public void tapShare(View view) {
        try {
            final String link = "https://play.google.com/store/apps/details?id=com.example.triviagame";
            UiUtils.shareText(this, link);
        } catch (Exception e) {
        }
    }
}
