/*
 * Switch that tints its thumb by multiplying it with a stored color when checked and with light
 * gray when unchecked, and tints its track a fixed gray. setChecked reads checkedColor, so
 * setColor has to run first; a new color shows only at the next setChecked.
 */
package com.lanretia.ovulationfree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

// custom switch control

public class MySwitch extends SwitchCompat {

    /**
     * Zero until setColor runs.
     */
    protected int checkedColor  = 0;
    protected int trackColor    = 0;

    public MySwitch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void tintThumb(boolean checked)
    {
        // requires API 16+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            try
            {
                // Unchecked always uses opaque gray 236,236,236, whatever color was set.
                int color = checked ? checkedColor : Color.argb(255,236,236,236);

                Drawable drawable = getThumbDrawable();

                if (drawable != null)
                    drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            } catch (Exception ignored) { }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        try {
            tintThumb(checked);

        } catch (Exception ignored) { }
    }

    // custom code: store the checked thumb color and colorize the track of the switch
    protected void setColor(int c)
    {
        try
        {
            checkedColor = c;

            // The track tint is fixed, so the argument only affects the thumb.
            trackColor = AppHelper.parseColor("#bbbbbb");

            Drawable track = getTrackDrawable();
            if (track != null)
                track.setColorFilter(trackColor, PorterDuff.Mode.MULTIPLY);

        } catch (Exception ignored) { }
    }
}
