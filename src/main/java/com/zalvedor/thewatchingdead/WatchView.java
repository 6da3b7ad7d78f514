package com.zalvedor.thewatchingdead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling settings list: each group's title, then a row per element. A vertical drag scrolls
 * the list. A tap goes to the row under it, with the same bounds that the row was drawn with.
 */
public class WatchView extends View {
    /**
     * Paints and sizes shared by every row. Rows that change a shared paint restore it.
     */
    public static class PaintConfig {
        public int textOffsetY;
        public Paint elemTitlePaint;
        public Paint groupTitlePaint;
        public Paint colorInteriorPaint;
        public Paint colorExteriorPaint;
        public int elemButtonMargin;
        public int sliderHorMargin;
        public int sliderVerMargin;
        public int sliderMinHeight;
        public Paint sliderFullPaint;
        public Paint sliderEmptyPaint;
        public Paint sliderBorderPaint;
        public Paint dateRectPaint;
    }

    private PaintConfig paintConfig = new PaintConfig();
    private List<ConfigGroup> groups = new ArrayList<>();
    int titleHeight = getDp(40);
    int rowHeight = getDp(48);
    private int margin = getDp(16);
    private int touchSlop;
    private int scrollPos;
    private float lastY;
    private boolean dragging;
    private Rect rowBounds = new Rect();

    public WatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int getDp(float x) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getResources().getDisplayMetrics());
    }

    private Paint getPaint(int color, Paint.Style style) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStyle(style);
        p.setStrokeWidth(getDp(1));
        return p;
    }

    public void initialize(Typeface font, MainActivity activity) {
        paintConfig.textOffsetY = getDp(18);
        paintConfig.elemTitlePaint = getPaint(0xFF333333, Paint.Style.FILL);
        paintConfig.elemTitlePaint.setTypeface(font);
        paintConfig.elemTitlePaint.setTextSize(getDp(16));
        paintConfig.groupTitlePaint = getPaint(0xFF8B0000, Paint.Style.FILL);
        paintConfig.groupTitlePaint.setTypeface(font);
        paintConfig.groupTitlePaint.setTextSize(getDp(18));
        paintConfig.colorInteriorPaint = getPaint(Color.BLACK, Paint.Style.FILL);
        paintConfig.colorExteriorPaint = getPaint(Color.BLACK, Paint.Style.STROKE);
        paintConfig.elemButtonMargin = getDp(8);
        paintConfig.sliderHorMargin = getDp(2);
        paintConfig.sliderVerMargin = getDp(8);
        paintConfig.sliderMinHeight = getDp(12);
        paintConfig.sliderFullPaint = getPaint(0xFF8B0000, Paint.Style.FILL);
        paintConfig.sliderEmptyPaint = getPaint(0xFFDDDDDD, Paint.Style.FILL);
        paintConfig.sliderBorderPaint = getPaint(0xFF333333, Paint.Style.STROKE);
        paintConfig.dateRectPaint = getPaint(0xFF999999, Paint.Style.STROKE);
    }

    public void setConfigData(List<ConfigGroup> groups) {
        this.groups = groups;
        invalidate();
    }

    /**
     * Lays the rows out from the current scroll position, leaving each row's bounds in rowBounds.
     * With a canvas every title and row is drawn. Without one the walk stops at the row holding y,
     * and a y on a group title or past the end gives null.
     */
    private ConfigElem walkRows(Canvas canvas, int y) {
        int top = -scrollPos;
        for (ConfigGroup g : groups) {
            top += titleHeight;
            if (canvas != null) {
                canvas.drawText(g.title, margin, top - paintConfig.textOffsetY, paintConfig.groupTitlePaint);
            }
            for (ConfigElem e : g.elems) {
                rowBounds.set(margin, top, getWidth() - margin, top + rowHeight);
                if (canvas != null) {
                    e.draw(canvas, rowBounds, paintConfig);
                } else if (y >= top && y < top + rowHeight) {
                    return e;
                }
                top += rowHeight;
            }
        }
        return null;
    }

    private int contentHeight() {
        int height = 0;
        for (ConfigGroup g : groups) {
            height += titleHeight + g.elems.size() * rowHeight;
        }
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        walkRows(canvas, 0);
        // Values also change from dialogs, other threads and the refresh countdown, so the list
        // keeps redrawing itself.
        postInvalidateDelayed(125);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getY();
                if (dragging || Math.abs(dy) > touchSlop) {
                    dragging = true;
                    lastY = event.getY();
                    scrollPos = Math.max(0, Math.min(scrollPos + (int) dy, contentHeight() - getHeight()));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    ConfigElem elem = walkRows(null, (int) event.getY());
                    if (elem != null) {
                        elem.onClick(rowBounds, (int) event.getX(), (int) event.getY(), paintConfig);
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }
}
