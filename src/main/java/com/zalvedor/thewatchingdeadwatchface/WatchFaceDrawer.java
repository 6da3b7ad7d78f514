/*
 * Draws the face from a config DataMap that only grows by merging, plus sensor values set from
 * outside. onDraw fills the background, then draws power icons, date, clock, optional AM/PM and
 * the bottom widget as fractions of one content square. One Paint is shared by every step, so each
 * step sets the colour, style, size and alignment it needs before drawing. updateConfig and onDraw
 * lock the same instance, so a draw never sees a half-merged config.
 */
package com.zalvedor.thewatchingdeadwatchface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.google.android.gms.wearable.DataMap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Draws the watch face that the config describes: power icons, date, time and the bottom widget.
 * On/Off keys hold 0 for On, as the option lists of the config screen do.
 */
public class WatchFaceDrawer {
    /**
     * The preview has no watch whose battery it could read, so the watch icon shows full.
     */
    private static final float WATCH_BATTERY = 1f;
    /**
     * Background fill outside ambient mode; ambient mode fills black instead.
     */
    private static final int BACKGROUND = 0xFF8C8C8C;

    private final DataMap config = new DataMap();
    private final boolean lowBitAmbient;
    /**
     * Shared by every drawing step; text() always resets colour, style and size, but text
     * alignment carries over from one step to the next.
     */
    private final Paint paint = new Paint();
    /**
     * Reused for the outline and then the fill of each power icon.
     */
    private final RectF iconBounds = new RectF();
    /**
     * US locale keeps the day names English, so the face shows three-letter names in capitals.
     */
    private final SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEE", Locale.US);
    private boolean ambient;
    private int stepCount;
    private float distance;
    private float calories;
    private int timeFit;
    private float temperature;

    /**
     * @param lowBitAmbient the screen shows few colours in ambient mode, so ambient drawing is not
     *                      anti-aliased
     */
    public WatchFaceDrawer(Context context, DataMap config, boolean lowBitAmbient, Resources resources) {
        this.lowBitAmbient = lowBitAmbient;
        // The font comes from the app's assets, so every text on the face uses it.
        paint.setTypeface(Typeface.createFromAsset(resources.getAssets(), "AntonioBold.ttf"));
        // Copies the entries in, so later edits to the caller's map do not reach this drawer.
        updateConfig(config);
    }

    /**
     * Takes the keys present in data and keeps the others.
     */
    public synchronized void updateConfig(DataMap data) {
        // Keys missing from data keep their earlier values, so a partial update changes only what
        // it carries.
        config.putAll(data);
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setTimeFit(int timeFit) {
        this.timeFit = timeFit;
    }

    public void setTemperature(float temperature) {
        // Held in Celsius; the widget converts it when WEATHER_UNIT asks for Fahrenheit.
        this.temperature = temperature;
    }

    public void setAmbient(boolean ambient) {
        this.ambient = ambient;
    }

    public boolean isInAmbientMode() {
        return ambient;
    }

    private boolean on(String key) {
        // A value of 0 means On, so SHOW_DOW at 0 shows the day of week and 1 hides it.
        return config.getInt(key) == 0;
    }

    /**
     * Whether an item is shown: its On/Off key (null for none) and, in ambient mode, its ambient
     * key.
     */
    private boolean shown(String key, String ambientKey) {
        // The power icons pass null, so only their ambient key can hide them. For SHOW_DOW at 0
        // with AMBIENT_SHOW_DOW at 1, the day shows in normal mode and hides in ambient mode.
        return (key == null || on(key)) && (!ambient || on(ambientKey));
    }

    /**
     * In ambient mode every item is grey, as bright as AMBIENT_COLOR says.
     */
    private void text(Canvas canvas, String text, float x, float y, float size, String colorKey) {
        // AMBIENT_COLOR is a fraction scaled to 0 to 255; 0.25 gives 63 after the cast drops
        // 63.75's fraction.
        int grey = (int) (255 * config.getFloat("AMBIENT_COLOR"));
        paint.setColor(ambient ? Color.rgb(grey, grey, grey) : config.getInt(colorKey));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size);
        canvas.drawText(text, x, y, paint);
    }

    private void drawPowerIcon(Canvas canvas, String label, float level, float x, float y, float size) {
        paint.setTextAlign(Paint.Align.RIGHT);
        // The label is right-aligned to end size/8 left of the box, at half the icon size. text()
        // leaves the style at FILL, so the outline below sets STROKE itself.
        text(canvas, label, x - size / 8, y + size / 3, size / 2, "POWER_COLOR");
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12);
        // The box is size wide and size/2.5 tall; with size 20 that is 20 by 8.
        iconBounds.set(x, y, x + size, y + size / 2.5f);
        canvas.drawRect(iconBounds, paint);
        paint.setStyle(Paint.Style.FILL);
        // The fill uses the colour text() set for the label and covers level of the width, so
        // level 0.5 with size 20 fills 10 pixels.
        iconBounds.right = x + size * level;
        canvas.drawRect(iconBounds, paint);
    }

    /**
     * @param isRound the face is round: its background is a circle, and what it shows stays within
     *                the square inside that circle
     */
    public synchronized void onDraw(Canvas canvas, Rect bounds, Calendar time, boolean isRound) {
        // Anti-aliasing is off only when ambient mode and a low-bit screen come together.
        paint.setAntiAlias(!(ambient && lowBitAmbient));
        paint.setColor(ambient ? Color.BLACK : BACKGROUND);
        float size = bounds.width();
        if (isRound) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2, paint);
            // The largest square in a circle has a side of about 0.707 of the diameter, so 0.7
            // keeps content inside; a 170-pixel face gives a 119-pixel square.
            size *= 0.7f;
        } else {
            canvas.drawRect(bounds, paint);
        }
        float cx = bounds.exactCenterX();
        // Every later position is a fraction of size measured down from this top edge.
        float top = bounds.exactCenterY() - size / 2;

        if (shown(null, "AMBIENT_POWER_ICON")) {
            float phone = config.getFloat("PHONE_BATTERY");
            // POWER_ICONS at 0 puts the phone level in the left icon. Any other value swaps the
            // two levels, while the P and W labels keep their places.
            boolean phoneFirst = config.getInt("POWER_ICONS") == 0;
            drawPowerIcon(canvas, "P", phoneFirst ? phone : WATCH_BATTERY, cx - size * 0.3f, top, size * 0.2f);
            drawPowerIcon(canvas, "W", phoneFirst ? WATCH_BATTERY : phone, cx + size * 0.15f, top, size * 0.2f);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        int day = time.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so one is added to show 1 to 12.
        int month = time.get(Calendar.MONTH) + 1;
        boolean dayFirst = config.getInt("DATE_FORMAT") == 0;
        // DATE_FORMAT 0 puts the day first: day 5 of month 3 gives "05.03", otherwise "03.05".
        String date = String.format(Locale.US, "%02d.%02d", dayFirst ? day : month, dayFirst ? month : day);
        if (shown("SHOW_DOW", "AMBIENT_SHOW_DOW")) {
            date = dayOfWeek.format(time.getTime()).toUpperCase(Locale.US) + " " + date;
        }
        text(canvas, date, cx, top + size * 0.3f, size * 0.14f, "DATE_COLOR");
        if (shown("DATE_DESCRIPTION", "DATE_DESC_AMBIENT")) {
            // The description follows the same order as the date above it.
            text(canvas, dayFirst ? "DAY  MONTH" : "MONTH  DAY", cx, top + size * 0.38f, size * 0.07f, "DATE_DESC_COLOR");
        }

        boolean hour24 = on("HOUR_FORMAT");
        // Calendar.HOUR runs 0 to 11, so (h + 11) % 12 + 1 turns 0 into 12 and keeps 1 to 11 as
        // they are.
        int hour = hour24 ? time.get(Calendar.HOUR_OF_DAY) : (time.get(Calendar.HOUR) + 11) % 12 + 1;
        // With LEADING_ZERO on, 9:05 shows as "09:05"; otherwise it shows as "9:05".
        String clock = String.format(Locale.US, on("LEADING_ZERO") ? "%02d:%02d" : "%d:%02d",
                hour, time.get(Calendar.MINUTE));
        text(canvas, clock, cx, top + size * 0.7f, size * 0.3f, "TIME_COLOR");
        if (!hour24 && shown("SHOW_INDICATOR", "AMBIENT_INDICATOR")) {
            paint.setTextAlign(Paint.Align.LEFT);
            // measureText runs before this text() call changes the size, so it measures the clock
            // at its own size; the indicator then starts at the clock's right edge.
            text(canvas, time.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
                    cx + paint.measureText(clock) / 2, top + size * 0.7f, size * 0.08f, "INDICATOR_COLOR");
            // Restores centring for the widget texts below.
            paint.setTextAlign(Paint.Align.CENTER);
        }

        // The widget shows outside ambient mode, and in ambient mode only when AMBIENT_WIDGET is
        // On.
        if (!ambient || on("AMBIENT_WIDGET")) {
            String value;
            String description;
            switch (config.getInt("WIDGET_NUM")) {
                case 0:
                    value = String.valueOf(stepCount);
                    description = "STEPS";
                    break;
                case 1:
                    value = String.valueOf(Math.round(calories));
                    description = "KCAL";
                    break;
                case 2:
                    // The value is divided by 1000 and shown as KM with one decimal, so 1500 shows
                    // "1.5".
                    value = String.format(Locale.US, "%.1f", distance / 1000);
                    description = "KM";
                    break;
                case 3:
                    value = String.valueOf(timeFit);
                    description = "MIN";
                    break;
                case 4:
                    boolean fahrenheit = config.getInt("WEATHER_UNIT") == 1;
                    // In Fahrenheit, 21 becomes 21 * 9 / 5 + 32 = 69.8, which rounds to 70.
                    value = Math.round(fahrenheit ? temperature * 9 / 5 + 32 : temperature) + "\u00B0";
                    description = fahrenheit ? "FAHRENHEIT" : "CELSIUS";
                    break;
                default:
                    // Any other number, such as 5, ends the draw; the widget is the last step, so
                    // nothing else is skipped.
                    return;
            }
            text(canvas, value, cx, top + size * 0.9f, size * 0.13f, "BOTTOM_COLOR");
            // The description's baseline sits on the bottom edge of the content square.
            text(canvas, description, cx, top + size, size * 0.07f, "BOTTOM_SEC_COLOR");
        }
    }
}
