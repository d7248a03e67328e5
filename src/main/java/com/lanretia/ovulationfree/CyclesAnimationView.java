package com.lanretia.ovulationfree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The cycle dial of CyclesActivity: one arc per day of the cycle (period, fertile window,
 * ovulation day), or per week of a pregnancy, with a marker that sweeps to today; the labels
 * are written in and under the dial. CyclesActivity redraws it every 15 ms, and each redraw
 * moves the marker one step on.
 */
public class CyclesAnimationView extends View
{
    /**
     * Set by setRelativeActivity. onDraw draws nothing while it is null.
     */
    protected CyclesActivity cycles = null;

    protected String dayOfCycle = "";
    protected String[] labels = { "", "", "", "", "", "" };
    protected boolean pregnant = false;

    /** Share of the way the marker has swept to today, from 0 to 1. */
    protected float sweep = 0;

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CyclesAnimationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setRelativeActivity(Activity activity)
    {
        cycles = (CyclesActivity) activity;
    }

    /** today's date is already part of dayOfCycle; label3 may equal value3, and then stands alone. */
    public void setLabels(String today, String dayOfCycle, String label1, String value1, String label2, String value2,
            String label3, String value3, boolean pregnant)
    {
        this.dayOfCycle = dayOfCycle;
        this.labels = new String[] { label1, value1, label2, value2, label3, value3 };
        this.pregnant = pregnant;
        invalidate();
    }

    /** The colour of one day (or week) of the dial. */
    protected int dayColor(int day)
    {
        // Pregnant, or without valid data: one colour up to today and grey after it.
        if (pregnant || !cycles.dataValid) return (day <= cycles.cycleDay) ? Color.parseColor("#f7a1b5") : Color.LTGRAY;
        // Days 1 to periodLength are the period. This is checked first, so a day in both the
        // period and the fertile window shows as period.
        if (day <= cycles.periodLength) return Color.parseColor("#c2185b");
        if (day == cycles.ovulationDay) return Color.parseColor("#1565c0");
        // Fertile window: the five days before ovulation and the two after. For example, ovulation
        // day 14 colours days 9 to 16, with day 14 in its own colour.
        if (day > cycles.ovulationDay - 6 && day < cycles.ovulationDay + 3) return Color.parseColor("#64b5f6");
        return Color.LTGRAY;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (cycles == null || cycles.cycleLength <= 0) return;
        // A theme outside the colour table falls back to colour 0.
        int themeColor = AppHelper.parseColor(CyclesActivity.themeColors[
                (cycles.theme > 0 && cycles.theme < CyclesActivity.themeColors.length) ? cycles.theme : 0]);
        int w = getWidth();
        float radius = Math.min(w, getHeight()) * 0.35f;
        float cx = w / 2f;
        // The centre sits 1.2 radii down from the top, which leaves room for the stroke above and
        // the labels below.
        float cy = radius * 1.2f;
        float stroke = radius / 6;
        RectF ring = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        // The dial has at least cycleLength arcs, and days past it are drawn dark grey. For
        // example, cycleLength 28 and cycleDay 31 give 31 arcs of about 11.6 degrees each.
        int days = Math.max(cycles.cycleLength, cycles.cycleDay);
        float step = 360f / days;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        for (int day = 1; day <= days; day++)
        {
            paint.setColor(day > cycles.cycleLength ? Color.DKGRAY : dayColor(day));
            // Each arc starts at the top (-90 degrees) and is shortened by 1 degree at each end,
            // leaving a 2-degree gap between days.
            canvas.drawArc(ring, -90 + (day - 1) * step + 1, step - 2, false, paint);
        }

        // the marker sweeps from the top of the dial to the middle of today's arc
        sweep = Math.min(1, sweep + 0.02f);
        // At full sweep this is the middle of today's arc. For example, day 14 of 28 gives -90 +
        // 13.5 * 12.86, about 83.6 degrees.
        double angle = Math.toRadians(-90 + (cycles.cycleDay - 0.5) * step * sweep);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(themeColor);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), stroke, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 2);
        canvas.drawText(String.valueOf(cycles.cycleDay), cx, cy + radius / 6, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(radius / 10);
        AppHelper.drawCenteredText(canvas, paint, (int) cx, (int) (cy + radius / 2), dayOfCycle);

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(radius / 8);
        // each label with its value; an empty label has no line, and a value equal to its label stands alone
        ArrayList<String> lines = new ArrayList<>();
        // labels holds three label/value pairs, so i steps over the labels and i + 1 is each one's
        // value.
        for (int i = 0; i < 6; i += 2)
        {
            if (!labels[i].isEmpty()) lines.add(labels[i].equals(labels[i + 1]) ? labels[i] : labels[i] + ": " + labels[i + 1]);
        }
        AppHelper.drawCenteredText(canvas, paint, (int) (cx - radius), (int) (cy + radius * 1.6f), lines.toArray(new String[0]));
    }
}
