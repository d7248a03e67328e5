/*
 * Adds a centred, full-width line of text to the given layout as soon as it is built, filled from
 * rankText with rank, player count and score, then fades it in.
 */
package com.lanretia.quiz;

import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The final box of a game in Leaders: the player's place among the players and the points.
 */
class RankBox {

    private final TextView view;

    RankBox(Leaders leaders, RelativeLayout container, int rank, int numPlayers, int score) {
        view = new TextView(leaders);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(22);
        view.setText(leaders.getString(R.string.rankText, rank, numPlayers, score));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(view, params);
        show();
    }

    protected void show() {
        // Alpha goes to 0 first, so the line fades in over 550 ms even when shown again.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(550).start();
    }
}
