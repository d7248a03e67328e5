package com.lanretia.ladychat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The chat's lists: a ListView whose overscroll "bounce" can be switched on; reset puts it back at its first row.
 */
public class BounceListView extends ListView {

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * OVER_SCROLL_NEVER turns off both the edge glow and the bounce; OVER_SCROLL_ALWAYS shows them
     * even when the rows fit.
     */
    public void setBounce(boolean bounce) {
        setOverScrollMode(bounce ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * Selecting row 0 scrolls the list back to its first row.
     */
    public void reset() {
        setSelection(0);
    }

    public void resetScroll() {
        reset();
    }

    public void init() {
        reset();
    }
}
