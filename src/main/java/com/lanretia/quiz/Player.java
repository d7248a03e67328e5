package com.lanretia.quiz;

import android.graphics.Point;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A player's avatar on the tile board. It waits in its slot (index) across the middle of the board until it
 * is moved to a seat on a tile. The avatar is the one the player chose, which the server sends back in the
 * player list. A player missing from a player list blinks and then leaves the board (inactive), so its slot
 * can be reused.
 */
class Player {

    protected int width, height;
    protected final ImageView view;
    private final FrameLayout container;
    private final String id, name;
    private final int avatar, index;
    private int score = 0, tileIndex = -1, seat = -1;
    private boolean active = true;
    private Point point;

    /**
     * Runs 2400 ms after startBlink unless stopBlink cancels it. It then takes the view off the
     * board and marks the player inactive.
     */
    private final Runnable leave = new Runnable() {
        @Override
        public void run() {
            view.clearAnimation();
            container.removeView(view);
            active = false;
        }
    };

    /**
     * A player not shown at once appears 2200 ms later, with the player count.
     */
    Player(GameActivity activity, FrameLayout container, int avatar, int index, String id, String name, boolean show) {
        this.container = container;
        this.avatar = avatar;
        this.index = index;
        this.id = id;
        this.name = name;
        // The avatar is a 48 dp square, for example 144 px at density 3.
        this.width = this.height = (int) (48 * UiUtils.getDensity(activity));
        view = new ImageView(activity);
        view.setImageResource(UiUtils.getResourceId(activity, "drawable", getIconName(avatar)));
        container.addView(view, new FrameLayout.LayoutParams(width, height));
        reset();
        if (!show) {
            view.setVisibility(View.INVISIBLE);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            }, 2200);
        }
    }

    protected static String getIconName(int avatar) {
        // The abs and the modulo keep any avatar number inside the name list. For example, with 6
        // names avatar 7 picks name 1.
        return AppConfig.monsterNames[Math.abs(avatar) % AppConfig.monsterNames.length];
    }

    protected String getId() {
        return id;
    }

    protected String getName() {
        return name;
    }

    protected int getAvatar() {
        return avatar;
    }

    protected int getScore() {
        return score;
    }

    protected void setScore(int score) {
        this.score = score;
    }

    protected boolean isActive() {
        return active;
    }

    protected int getTileIndex() {
        return tileIndex;
    }

    protected int getSeat() {
        return seat;
    }

    protected Point getPoint() {
        return point;
    }

    protected void setPoint(Point point) {
        this.point = point;
        view.setX(point.x);
        view.setY(point.y);
    }

    protected void assignTile(int tile, int seat) {
        this.tileIndex = tile;
        this.seat = seat;
    }

    /**
     * The poke: the avatar spins once.
     */
    protected void poke() {
        // rotationBy adds to the current rotation, so a second poke spins on from where the first
        // left it.
        view.animate().rotationBy(360).setDuration(600).start();
    }

    /**
     * Back to its slot, off the tiles, for the next round.
     */
    protected void reset() {
        assignTile(-1, -1);
        // The slot x is a 10 px margin plus one avatar width and 4 px per slot index; y centres
        // the avatar in the board's height.
        setPoint(new Point(10 + index * (width + 4), (container.getHeight() - height) / 2));
    }

    protected void startBlink() {
        AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(400);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blink);
        // Cancels a pending leave, so a repeated blink restarts the 2400 ms countdown.
        view.removeCallbacks(leave);
        view.postDelayed(leave, 2400);
    }

    protected void stopBlink() {
        // Cancelling leave keeps the player on the board and active.
        view.removeCallbacks(leave);
        view.clearAnimation();
    }
}
