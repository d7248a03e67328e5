/*
 * Keeps the time as minutes since midnight in one field, which setTime and touch write and onDraw
 * reads. A touch gives only a spot on the 12-hour dial. The half of the day carries over from the
 * last value and flips only when a drag jumps across 12.
 */
package com.lanretia.ovulationfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * Dial time picker: the hand shows the time on a 12-hour dial; dragging it sets the time in
 * 5-minute steps, and passing 12 switches between am and pm. A change by the user (not setTime)
 * is passed to the listener.
 */
public class Picker extends View {

    protected int minutes = 12 * 60;
    protected int dialColor = Color.DKGRAY;
    protected DateListener listener;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Picker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeChangedListener(DateListener l) {
        listener = l;
    }

    public void setDialColor(int color) {
        if (color != 0) dialColor = color;
        invalidate();
    }

    public void setTime(int hour, int min) {
        minutes = (hour * 60 + min) % (24 * 60);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        double angle = Math.atan2(e.getX() - getWidth() / 2f, getHeight() / 2f - e.getY());
        if (angle < 0) angle += 2 * Math.PI;
        // A touch right of centre gives π/2, which is 36 of the 144 five-minute steps, so 180
        // minutes; a full turn rounds to 144 and wraps to 0.
        int onDial = (int) (Math.round(angle / (2 * Math.PI) * 144) * 5) % 720;
        // Example: from 11:55 (715), a drag to the top gives 0; the gap of 715 exceeds 360, so
        // half flips to 720 and the time becomes 12:00 (720).
        int half = minutes >= 720 ? 720 : 0;
        // crossing 12 o'clock: the hand jumps more than half the dial
        if (Math.abs(onDial - minutes % 720) > 360) half = 720 - half;
        if (onDial + half != minutes) {
            minutes = onDial + half;
            invalidate();
            if (listener != null) {
                // The Date is today's with hour and minute replaced; seconds and milliseconds stay
                // those of the moment.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, minutes / 60);
                c.set(Calendar.MINUTE, minutes % 60);
                listener.onDateSelected(new Date(c.getTimeInMillis()));
            }
        }
        // Every event is consumed, so a plain tap moves the hand too.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        paint.setColor(dialColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 12);
        canvas.drawCircle(cx, cy, r, paint);
        double angle = (minutes % 720) / 720.0 * 2 * Math.PI;
        canvas.drawLine(cx, cy, cx + (float) Math.sin(angle) * r, cy - (float) Math.cos(angle) * r, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.format("%02d:%02d", minutes / 60, minutes % 60), cx, cy + r / 2, paint);
    }
}
