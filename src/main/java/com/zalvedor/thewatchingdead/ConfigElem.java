/*
 * Each nested class is one row of a watch-face settings screen. It draws itself inside a given
 * Rect using the shared paints in WatchView.PaintConfig, reacts to a tap at x/y within that Rect,
 * and reloads its value from a DataMap in updateFrom. Changes made by taps or dialogs are kept in
 * the element and written through MainActivity's updateInt, updateFloat, updateString or
 * updateLong. Some elements share state through a HeaderView: DiscreteWeatherOption sets its
 * weatherProvider, which DoubleDiscrete reads to pick its list, and every Color element reads and
 * writes one copied color. Draw methods that change the text alignment of the shared
 * elemTitlePaint set it back before returning, so the next element draws with its usual alignment.
 */
package com.zalvedor.thewatchingdead;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.EditText;

import com.zalvedor.thewatchingdeadwatchface.DefaultConfig;
import com.google.android.gms.wearable.DataMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Subclasses keep their current value in a field and draw from that field, so a tap shows its
 * effect on the next draw without first reading the stored settings back.
 */
public abstract class ConfigElem {
    /**
     * Update the element from a DataMap
     *
     * @param config the DataMap
     */
    public abstract void updateFrom(DataMap config);

    /**
     * Draw the element inside the specified region.
     *
     * @param canvas Canvas where the element is drawn
     * @param bounds Bound of the element
     * @param paintConfig Paints and fonts used for the element
     */
    public abstract void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig);

    /**
     * Send the onClick event to the element
     *
     * @param bounds Bound of the element
     * @param x X position of the click
     * @param y Y position of the click
     * @param paintConfig Paint and fonts used for the element
     */
    public abstract void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig);

    /**
     * Simple discrete element.
     *
     * Switches between multiple values. If there are less than 3
     * values just switches the value on click, pops up
     * an AlertDialog with all the elements otherwise.
     */
    public static class DiscreteOption extends ConfigElem {
        /**
         * Labels shown for each choice; currentValue is an index into this list. A list whose
         * first entry is exactly "On" is drawn as a checkbox instead of as text.
         */
        private List<String> values;
        private String text;
        /**
         * Volatile so that a value written by updateFrom or by a dialog callback is seen by
         * whichever thread next calls draw.
         */
        private volatile int currentValue;
        private String configKey;
        private MainActivity activity;

        public DiscreteOption(String text, String configKey, List<String> values,
                              int currentValue, MainActivity activity) {
            this.text = text;
            this.configKey = configKey;
            this.currentValue = currentValue;
            this.activity = activity;
            this.values = values;
        }

        @Override
        public void updateFrom(DataMap config) {
            currentValue = config.getInt(configKey);
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            // With two values this toggles, e.g. 0 -> 1 -> 0. With one value, (0 + 1) % 1 keeps it
            // at 0.
            if (values.size() < 3) { // switch the option on click
                setValue((currentValue + 1) % values.size());
            } else { // pops an AlertDialog with all the elements otherwise
                // Three or more values open a list dialog whose rows keep the order of values.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(text);
                CharSequence[] elems = new CharSequence[values.size()];
                for (int i = 0; i < values.size(); i++) {
                    elems[i] = values.get(i);
                }
                builder.setItems(elems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The dialog passes the row position, which is also the index in values.
                        setValue(item);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        /**
         * Updates the in-memory index first so the next draw shows it, then hands the same index
         * to the activity under configKey.
         */
        private void setValue(int newValue) {
            currentValue = newValue;
            activity.updateInt(configKey, newValue);
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            // The title sits at the left edge with its baseline textOffsetY above the bottom of
            // the row. Every element in this file uses the same baseline rule.
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
            // elemTitlePaint is shared by all elements, so its alignment is saved here and
            // restored at the end of draw.
            Paint.Align oldAlign = paintConfig.elemTitlePaint.getTextAlign();
            paintConfig.elemTitlePaint.setTextAlign(Paint.Align.RIGHT);
            // Render a checkbox
            if (values.get(0).equals("On")) {
                Bitmap image;
                // Index 0 matches the "On" label, so it is drawn as the checked box.
                if (currentValue == 0) {
                    image = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.checkbox_on);
                } else {
                    image = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.checkbox_off);
                }
                // The box is a strip about one third of the row height wide, covering the middle
                // third of the row height. For a row 60 pixels high starting at top 100, it spans
                // y 120 to 140 and is 19 pixels wide, with its left edge at 94% of the row width.
                Rect checkboxBound = new Rect((int)(bounds.width() * 0.94f),
                        (int)(bounds.top + bounds.height() * 0.333f),
                        (int)(bounds.width() * 0.94f + bounds.height() * 0.333f),
                        (int)(bounds.bottom - bounds.height() * 0.333f));
                canvas.drawBitmap(image, null, checkboxBound, null);
            } else {
                // Any list not starting with "On" shows the current label right-aligned against
                // the right edge.
                canvas.drawText(values.get(currentValue), bounds.right,
                        bounds.bottom - paintConfig.textOffsetY,
                        paintConfig.elemTitlePaint);
            }
            // Restores the alignment saved above so later text drawn with this paint is not
            // right-aligned.
            paintConfig.elemTitlePaint.setTextAlign(oldAlign);
        }
    }
    /**
     * Simple discrete element with listner.
     *
     * Switches between multiple values. If there are less than 3
     * values just switches the value on click, pops up
     * an AlertDialog with all the elements otherwise.
     * The onClick function is replaced by a listner.
     */
    public static class DiscreteOptionWithListener extends ConfigElem {
        private List<String> values;
        private String text;
        /**
         * currentValue and activity are public so that the listener, which receives this element
         * as a ConfigElem, can read them after a cast.
         */
        public volatile int currentValue;
        private String configKey;
        public MainActivity activity;
        private OnClickListner listner;

        public DiscreteOptionWithListener(String text, String configKey, List<String> values,
                                          int currentValue, MainActivity activity,
                                          OnClickListner listner) {
            this.text = text;
            this.configKey = configKey;
            this.currentValue = currentValue;
            this.activity = activity;
            this.values = values;
            this.listner = listner;
        }

        @Override
        public void updateFrom(DataMap config) {
            currentValue = config.getInt(configKey);
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            // The listener sees the click first and returns true to let the usual cycle-or-dialog
            // handling run. When it returns false, nothing else happens on this tap.
            if(listner.onClick(currentValue, bounds, x, y, paintConfig, this)){
                if (values.size() < 3) {
                    setValue((currentValue + 1) % values.size());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(text);
                    CharSequence[] elems = new CharSequence[values.size()];
                    for (int i = 0; i < values.size(); i++) {
                        elems[i] = values.get(i);
                    }
                    builder.setItems(elems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            setValue(item);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        /**
         * Besides storing the new index, this zeroes the stored WEATHER_LAST_UPDATE value, as
         * DiscreteWeatherOption does. It is public, so a listener can change the value itself.
         */
        public void setValue(int newValue) {
            currentValue = newValue;
            activity.updateInt(configKey, newValue);
            activity.updateLong("WEATHER_LAST_UPDATE", 0);
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
            Paint.Align oldAlign = paintConfig.elemTitlePaint.getTextAlign();
            paintConfig.elemTitlePaint.setTextAlign(Paint.Align.RIGHT);
            // Render a checkbox
            if (values.get(0).equals("On")) {
                Bitmap image;
                if (currentValue == 0) {
                    image = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.checkbox_on);
                } else {
                    image = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.checkbox_off);
                }
                Rect checkboxBound = new Rect((int)(bounds.width() * 0.94f),
                        (int)(bounds.top + bounds.height() * 0.333f),
                        (int)(bounds.width() * 0.94f + bounds.height() * 0.333f),
                        (int)(bounds.bottom - bounds.height() * 0.333f));
                canvas.drawBitmap(image, null, checkboxBound, null);
            } else {
                canvas.drawText(values.get(currentValue), bounds.right,
                        bounds.bottom - paintConfig.textOffsetY,
                        paintConfig.elemTitlePaint);
            }
            paintConfig.elemTitlePaint.setTextAlign(oldAlign);
        }
    }
    /**
     * Option with a listner replacing the onClick.
     *
     * Shows the time left until the next refresh is allowed.
     */
    public static class OptionWithListener extends ConfigElem {
        private String text;
        private String configKey;
        public MainActivity activity;
        private OnClickListner listner;

        public OptionWithListener(String text, String configKey,
                                          MainActivity activity, OnClickListner listner) {
            this.text = text;
            this.configKey = configKey;
            this.activity = activity;
            this.listner = listner;
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            // Every tap is passed to the listener with 0 as the current value, and its boolean
            // result is ignored because this element has no default action.
            listner.onClick(0, bounds, x, y, paintConfig, this);
        }

        /**
         * This element keeps no value of its own, so there is nothing to reload.
         */
        @Override
        public void updateFrom(DataMap config) {
        }

        public void setValue(int newValue) {
            // An empty configKey means there is nothing to store, so the call does nothing.
            if (!configKey.isEmpty()) {
                activity.updateInt(configKey, newValue);
            }
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            // Draws with a copy of the title paint, so the gray color set below does not change
            // the shared paint used by other rows.
            Paint tempPaint = new Paint(paintConfig.elemTitlePaint);
            Paint.Align oldAlign = tempPaint.getTextAlign();
            tempPaint.setTextAlign(Paint.Align.RIGHT);
            // Milliseconds since the LAST_REFRESH time stored in the activity's preferences. A
            // missing value reads as 0, which makes the gap very large and shows "Refresh now".
            long deltaTime = Calendar.getInstance().getTimeInMillis() -
                    activity.getPreferences().getLong("LAST_REFRESH", 0);
            // For five minutes after the last refresh, the remaining wait is shown as a gray
            // countdown.
            if (deltaTime < TimeUnit.MINUTES.toMillis(5)) {
                tempPaint.setColor(0xFFCCCCCC);
                Calendar cal = Calendar.getInstance();
                // The remaining milliseconds are stored in a Calendar so they can be formatted as
                // minutes and seconds. For example, 90 seconds after a refresh, 300000 - 90000 =
                // 210000 ms, which shows as 03:30.
                cal.setTimeInMillis(TimeUnit.MINUTES.toMillis(5) - deltaTime);
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                // Formatting in UTC treats the millisecond count as a length of time. In a local
                // zone with a non-whole-hour offset, the minutes would be shifted by that offset.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String timeToShow = sdf.format(cal.getTime());
                canvas.drawText(timeToShow, bounds.right, bounds.bottom - paintConfig.textOffsetY,
                        tempPaint);
            } else {
                canvas.drawText("Refresh now", bounds.right, bounds.bottom - paintConfig.textOffsetY,
                        tempPaint);
            }

            // The alignment is set back to the copied paint's original before the title is drawn
            // on the left. During the countdown the title is also gray, because it uses the same
            // copy.
            tempPaint.setTextAlign(oldAlign);
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY, tempPaint);
        }
    }

    /**
     * Discrete between two groups of values
     */
    public static class DoubleDiscrete extends ConfigElem {
        /**
         * Two alternative label lists. header.weatherProvider decides which one is offered and
         * shown, and the same stored index is used with either list.
         */
        private List<String> fstValues;
        private List<String> secValues;
        private String text;
        private volatile int currentValue;
        private String configKey;
        private MainActivity activity;
        private HeaderView header;

        public DoubleDiscrete(String text, String configKey,
                              List<String> fstValues, List<String> secValues,
                              int currentValue, HeaderView header,
                              MainActivity activity) {
            this.text = text;
            this.configKey = configKey;
            this.currentValue = currentValue;
            this.activity = activity;
            this.header = header;
            this.fstValues = fstValues;
            this.secValues = secValues;
        }

        @Override
        public void updateFrom(DataMap config) {
            currentValue = config.getInt(configKey);
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            // Provider 0 offers fstValues and any other provider offers secValues. Both lists
            // always open a dialog, even when they have fewer than three entries.
            if (header.weatherProvider == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(text);
                CharSequence[] elems = new CharSequence[fstValues.size()];
                for (int i = 0; i < fstValues.size(); i++) {
                    elems[i] = fstValues.get(i);
                }
                builder.setItems(elems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        setValue(item);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(text);
                CharSequence[] elems = new CharSequence[secValues.size()];
                for (int i = 0; i < secValues.size(); i++) {
                    elems[i] = secValues.get(i);
                }
                builder.setItems(elems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        setValue(item);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        /**
         * Stores only the chosen index. Which list it refers to depends on the provider at the
         * moment it is read.
         */
        private void setValue(int newValue) {
            currentValue = newValue;
            activity.updateInt(configKey, newValue);
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
            Paint.Align oldAlign = paintConfig.elemTitlePaint.getTextAlign();
            paintConfig.elemTitlePaint.setTextAlign(Paint.Align.RIGHT);
            if (header.weatherProvider == 0) {
                // Handles an index one past the end, which can occur when the provider changes to
                // a shorter list. For example, index 4 with a four-entry list is shown as index 3.
                // The clamp changes only the in-memory value and is not written back to the
                // activity.
                if (currentValue == fstValues.size()) {
                    currentValue = fstValues.size() - 1;
                }
                canvas.drawText(fstValues.get(currentValue), bounds.right,
                        bounds.bottom - paintConfig.textOffsetY,
                        paintConfig.elemTitlePaint);
            } else {
                // Same one-past-the-end clamp for the second list.
                if (currentValue == secValues.size()) {
                    currentValue = secValues.size() - 1;
                }
                canvas.drawText(secValues.get(currentValue), bounds.right,
                        bounds.bottom - paintConfig.textOffsetY,
                        paintConfig.elemTitlePaint);
            }
            paintConfig.elemTitlePaint.setTextAlign(oldAlign);
        }
    }


    /**
     * Discrete option for weather settings.
     *
     * Changing the value resets the last weather update and
     * sets the weather provider of the header.
     */
    public static class DiscreteWeatherOption extends ConfigElem {
        /**
         * Labels for each provider. The chosen index is also copied into header.weatherProvider.
         */
        private List<String> values;
        private String text;
        private volatile int currentValue;
        private String configKey;
        private MainActivity activity;
        private HeaderView header;

        public DiscreteWeatherOption(String text, String configKey, List<String> values,
                                     int currentValue, MainActivity activity,
                                     HeaderView header) {
            this.text = text;
            this.configKey = configKey;
            this.currentValue = currentValue;
            this.activity = activity;
            this.header = header;
            this.values = values;
        }

        @Override
        public void updateFrom(DataMap config) {
            currentValue = config.getInt(configKey);
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            // Same cycle-or-dialog rule as DiscreteOption: fewer than three values cycle on tap,
            // otherwise a list dialog opens.
            if (values.size() < 3) { // switch the option on click
                setValue((currentValue + 1) % values.size());
            } else { // pops an AlertDialog with all the elements otherwise
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(text);
                CharSequence[] elems = new CharSequence[values.size()];
                for (int i = 0; i < values.size(); i++) {
                    elems[i] = values.get(i);
                }
                builder.setItems(elems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        setValue(item);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        /**
         * Besides storing the index, this zeroes WEATHER_LAST_UPDATE and sets the header's
         * weatherProvider to the same index.
         */
        private void setValue(int newValue) {
            currentValue = newValue;
            activity.updateInt(configKey, newValue);
            activity.updateLong("WEATHER_LAST_UPDATE", 0);
            // From the next tap or draw, any DoubleDiscrete built with this same HeaderView
            // switches to the list for the new provider.
            header.weatherProvider = newValue;
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
            Paint.Align oldAlign = paintConfig.elemTitlePaint.getTextAlign();
            paintConfig.elemTitlePaint.setTextAlign(Paint.Align.RIGHT);
            // Render a checkbox
            if (values.get(0).equals("On")) {
                Bitmap image;
                if (currentValue == 0) {
                    image = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.checkbox_on);
                } else {
                    image = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.checkbox_off);
                }
                Rect checkboxBound = new Rect((int)(bounds.width() * 0.94f),
                        (int)(bounds.top + bounds.height() * 0.333f),
                        (int)(bounds.width() * 0.94f + bounds.height() * 0.333f),
                        (int)(bounds.bottom - bounds.height() * 0.333f));
                canvas.drawBitmap(image, null, checkboxBound, null);
            } else {
                canvas.drawText(values.get(currentValue), bounds.right,
                        bounds.bottom - paintConfig.textOffsetY,
                        paintConfig.elemTitlePaint);
            }
            paintConfig.elemTitlePaint.setTextAlign(oldAlign);
        }
    }

    /**
     * Read-only element showing a stored preference value
     *
     * Strings are shown as they are, longs as a date and time
     */
    public static class DisplayElem extends ConfigElem {
        private String text;
        private String configKey;
        /**
         * Compared by identity with String.class and Long.class in draw. Any other type draws an
         * empty value.
         */
        private Class type;
        private MainActivity activity;
        /**
         * Text shown when a String preference is missing, or when a Long preference is missing or
         * 0.
         */
        private String defVal;

        public DisplayElem(String text, String configKey, String defVal,
                           MainActivity activity, Class type) {
            this.text = text;
            this.configKey = configKey;
            this.defVal = defVal;
            this.activity = activity;
            this.type = type;
        }

        /**
         * The value is read from the preferences on every draw, so there is nothing to reload from
         * the DataMap.
         */
        @Override
        public void updateFrom(DataMap config) {
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
        }

        private void setValue(int newValue) {
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
            Paint.Align oldAlign = paintConfig.elemTitlePaint.getTextAlign();
            paintConfig.elemTitlePaint.setTextAlign(Paint.Align.RIGHT);
            String textToShow = "";
            if (type == String.class) {
                // String preferences are shown exactly as stored.
                textToShow = activity.getPreferences().getString(configKey, defVal);
            } else if (type == Long.class) {
                long value = activity.getPreferences().getLong(configKey, 0);
                // A stored 0, or a missing key, is shown as defVal instead of as a date.
                if (value == 0) {
                    textToShow = defVal;
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(value);
                    // Formatted in the device's default time zone. For example, a value of 0 ms
                    // would print the epoch in that zone, but that case is caught above.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    textToShow = sdf.format(cal.getTime());
                }
            }
            canvas.drawText(textToShow, bounds.right, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
            paintConfig.elemTitlePaint.setTextAlign(oldAlign);
        }
    }

    /**
     * Row with a color swatch at its right end plus Copy and Paste labels. The swatch opens a
     * color-picker dialog, and Copy and Paste move a color between Color rows through the
     * HeaderView.
     */
    public static class Color extends ConfigElem {
        private String text;
        private String configKey;
        private volatile int color;
        private MainActivity activity;
        /**
         * One dialog serves every Color element. It is built on each activity's first click, with
         * black as its starting color. Its listener is fixed at creation, so it cannot capture the
         * element that opened it, and onOk goes through currentElem instead.
         */
        private static AmbilWarnaDialog dialog;
        /**
         * Holds the copied color that all Color rows share. A copied color of 0 counts as nothing
         * copied.
         */
        HeaderView headerView;

        public Color(String text, String configKey, int currentValue,
                     MainActivity activity, HeaderView hearderView) {
            this.text = text;
            this.configKey = configKey;
            this.activity = activity;
            this.color = currentValue;
            this.headerView = hearderView;
        }

        @Override
        public void updateFrom(DataMap config) {
            color = config.getInt(configKey);
        }

        public void setColor(int newColor) {
            color = newColor;
            activity.updateInt(configKey, color);
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            // colorCoord is rebuilt from the bounds given to this call, so hit-testing uses the
            // current row geometry.
            setColorCoord(bounds);
            if (colorCoord.contains(x, y)) {
                // Records which row opened the picker, because the dialog's listener calls
                // setColor on currentElem instead of on a captured element.
                currentElem = this;
                // A new dialog is built when none exists yet or when the one stored belongs to
                // another activity. The cast assumes the dialog's context is a ContextWrapper
                // whose base context is the activity.
                if (dialog == null || ((ContextWrapper) dialog.getDialog().getContext())
                        .getBaseContext() != activity) {
                    // The picker always opens with black as its starting color, not with this
                    // row's current color.
                    dialog = new AmbilWarnaDialog(activity, android.graphics.Color.BLACK,
                            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                @Override
                                public void onCancel(AmbilWarnaDialog dialog) {}
                                @Override
                                public void onOk(AmbilWarnaDialog dialog, int color) {
                                    // Sets the color on whichever row was tapped last, which is
                                    // the row that opened this dialog.
                                    if (currentElem != null) {
                                        currentElem.setColor(color);
                                    }

                                }
                            });
                }

                dialog.show();
            } else if (x >= pasteButtonX(bounds) && headerView.getCopyColor() != 0) {
                setColor(headerView.getCopyColor());
            } else if (x >= copyButtonX(bounds)) {
                // Stores this row's color as the shared copied color, which makes Paste appear on
                // every Color row.
                headerView.setCopyColor(color);
            }
        }
        private void setColorCoord(Rect bounds) {
            // A square as tall as the row, placed against the right edge: (right - height, top) to
            // (right, bottom).
            colorCoord.set(bounds.right - bounds.height(), bounds.top, bounds.right, bounds.bottom);
        }
        private int copyButtonX(Rect bounds) {
            // Left edge of the Copy label and its tap area: one tenth of the width to the right of
            // the centre.
            return bounds.centerX() + bounds.width() / 10;
        }
        private int pasteButtonX(Rect bounds) {
            // Left edge of Paste, width / 4.5 right of the centre, truncated to an int. For width
            // 400 and centre 200, that is 200 + 88.9, giving 288.
            return (int) (bounds.centerX() + bounds.width() / 4.5);
        }
        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            int textPosY = bounds.bottom - paintConfig.textOffsetY;
            canvas.drawText(text, bounds.left, textPosY,
                    paintConfig.elemTitlePaint);
            canvas.drawText("Copy", copyButtonX(bounds), textPosY,
                    paintConfig.groupTitlePaint);
            // Paste is drawn only when a non-zero color is copied, which matches the tap test in
            // onClick.
            if (headerView.getCopyColor() != 0) {
                canvas.drawText("Paste", pasteButtonX(bounds), textPosY,
                        paintConfig.groupTitlePaint);
            }


            // The shared interior paint is set to this row's color every draw, so each row draws
            // its own color.
            paintConfig.colorInteriorPaint.setColor(color);
            setColorCoord(bounds);
            // A filled circle and then an outline, both inset by elemButtonMargin from the
            // square's half height.
            canvas.drawCircle(colorCoord.centerX(), colorCoord.centerY(),
                    colorCoord.height() / 2 - paintConfig.elemButtonMargin,
                    paintConfig.colorInteriorPaint);
            canvas.drawCircle(colorCoord.centerX(), colorCoord.centerY(),
                    colorCoord.height() / 2 - paintConfig.elemButtonMargin,
                    paintConfig.colorExteriorPaint);
        }

        /**
         * Per-instance scratch Rect, rewritten by both onClick and draw, so it does not allocate
         * on each frame.
         */
        private Rect colorCoord =  new Rect();

        /**
         * Static, so one selected row is shared by every Color instance and by the shared dialog.
         */
        private static Color currentElem;
    }

    /**
     * The default slider control.
     */
    public static class Slider extends ConfigElem {
        private String text;
        private String configKey;
        /**
         * Fraction from 0 to 1 of the slider's width, taken from the tap position.
         */
        private volatile float value;
        private MainActivity activity;

        public Slider(String text, String configKey, float currentValue, MainActivity activity) {
            this.text = text;
            this.configKey = configKey;
            this.value = currentValue;
            this.activity = activity;
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            setSliderCoord(bounds);
            // Only taps on the right half of the row, including both edges, change the value.
            if (x >= sliderCoord.left && x <= sliderCoord.right) {
                // For example, with sliderCoord spanning x 200 to 400, a tap at x = 270 gives 70 /
                // 200 = 0.35.
                setValue((float) (x - sliderCoord.left) / (float) sliderCoord.width());
            }
        }

        private void setValue(float newValue) {
            value = newValue;
            activity.updateFloat(configKey, value);
        }

        @Override
        public void updateFrom(DataMap config) {
            value = config.getFloat(configKey);
        }

        private void setSliderCoord(Rect bounds) {
            // The slider takes the right half of the row, from its centre to its right edge.
            sliderCoord.set(bounds.centerX(), bounds.top, bounds.right, bounds.bottom);
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);

            setSliderCoord(bounds);
            // Draws numElems side-by-side segments, each a four-sided shape with a flat bottom and
            // a top edge that rises from left to right.
            for (int i = 0; i < numElems; i++) {
                // Reset the path and set the 4 points
                path.reset();
                // Segment i covers the i-th equal share of the width, narrowed by sliderHorMargin
                // on each side to leave gaps. These x values are relative to sliderCoord.left.
                float x1 = sliderCoord.width() * i / (float) (numElems) + paintConfig.sliderHorMargin;
                float x2 = sliderCoord.width() * (i + 1) / (float) (numElems) - paintConfig.sliderHorMargin;
                // Height is interpolated linearly from sliderMinHeight at x = 0 to (height -
                // sliderVerMargin) at the full width, so segments further right are taller.
                float y1 = (x1 * (sliderCoord.height() - paintConfig.sliderVerMargin) +
                        (sliderCoord.width() - x1) * paintConfig.sliderMinHeight) / sliderCoord.width();
                float y2 = (x2 * (sliderCoord.height() - paintConfig.sliderVerMargin) +
                        (sliderCoord.width() - x2) * paintConfig.sliderMinHeight) / sliderCoord.width();
                // The corners are traced bottom-left, bottom-right, top-right and top-left. The
                // bottom sits sliderVerMargin above the row's bottom, and the tops are measured up
                // from the row's bottom.
                path.moveTo(sliderCoord.left + x1, bounds.bottom - paintConfig.sliderVerMargin);
                path.lineTo(sliderCoord.left + x2, bounds.bottom - paintConfig.sliderVerMargin);
                path.lineTo(sliderCoord.left + x2, bounds.bottom - y2);
                path.lineTo(sliderCoord.left + x1, bounds.bottom - y1);
                path.close();

                // Draw the path
                if (value * numElems >= i) {
                    // Segment i is filled while value * numElems >= i. For example, 0.35 * 10 =
                    // 3.5 fills segments 0 to 3. Segment 0 is filled for any value from 0 upward.
                    canvas.drawPath(path, paintConfig.sliderFullPaint);
                } else {
                    canvas.drawPath(path, paintConfig.sliderEmptyPaint);
                }
                // The border is stroked over both filled and empty segments.
                canvas.drawPath(path, paintConfig.sliderBorderPaint);
            }
        }


        private Rect sliderCoord =  new Rect();
        private Path path = new Path();
        /**
         * Static, so every Slider uses ten segments.
         */
        private static int numElems = 10;
    }

    /**
     * Smaller version of the Slider control.
     */
    public static class ShortSlider extends ConfigElem {
        private String text;
        private String configKey;
        private volatile float value;
        private MainActivity activity;

        public ShortSlider(String text, String configKey, float currentValue, MainActivity activity) {
            this.text = text;
            this.configKey = configKey;
            this.value = currentValue;
            this.activity = activity;
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            setSliderCoord(bounds);
            if (x >= sliderCoord.left && x <= sliderCoord.right) {
                // Same right-half hit test and tap-to-fraction rule as Slider.
                setValue((float) (x - sliderCoord.left) / (float) sliderCoord.width());
            }
        }

        private void setValue(float newValue) {
            value = newValue;
            activity.updateFloat(configKey, value);
        }

        @Override
        public void updateFrom(DataMap config) {
            value = config.getFloat(configKey);
        }

        private void setSliderCoord(Rect bounds) {
            sliderCoord.set(bounds.centerX(), bounds.top, bounds.right, bounds.bottom);
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);

            setSliderCoord(bounds);
            // Same segment geometry and fill rule as Slider, but with five segments, so each step
            // stands for 0.2 of the range.
            for (int i = 0; i < numElems; i++) {
                // Reset the path and set the 4 points
                path.reset();
                float x1 = sliderCoord.width() * i / (float) (numElems) + paintConfig.sliderHorMargin;
                float x2 = sliderCoord.width() * (i + 1) / (float) (numElems) - paintConfig.sliderHorMargin;
                float y1 = (x1 * (sliderCoord.height() - paintConfig.sliderVerMargin) +
                        (sliderCoord.width() - x1) * paintConfig.sliderMinHeight) / sliderCoord.width();
                float y2 = (x2 * (sliderCoord.height() - paintConfig.sliderVerMargin) +
                        (sliderCoord.width() - x2) * paintConfig.sliderMinHeight) / sliderCoord.width();
                path.moveTo(sliderCoord.left + x1, bounds.bottom - paintConfig.sliderVerMargin);
                path.lineTo(sliderCoord.left + x2, bounds.bottom - paintConfig.sliderVerMargin);
                path.lineTo(sliderCoord.left + x2, bounds.bottom - y2);
                path.lineTo(sliderCoord.left + x1, bounds.bottom - y1);
                path.close();

                // Draw the path
                if (value * numElems >= i) {
                    canvas.drawPath(path, paintConfig.sliderFullPaint);
                } else {
                    canvas.drawPath(path, paintConfig.sliderEmptyPaint);
                }
                canvas.drawPath(path, paintConfig.sliderBorderPaint);
            }
        }


        private Rect sliderCoord =  new Rect();
        private Path path = new Path();
        /**
         * Static, so every ShortSlider uses five segments.
         */
        private static int numElems = 5;
    }

    /**
     * Displays an adder for weather component
     * and a list with the weather components
     * currently rendered on screen.
     */
    public static class WidgetOption extends ConfigElem {
        private String text;
        /**
         * Comma-separated names built by rebuild. It is cached so draw does not decode
         * currentValue on each frame.
         */
        private String currentText;
        private String configKey;
        private List<String> names;
        /**
         * Ordered list of picked entries, one decimal digit each, with the first pick in the
         * lowest digit. Each digit holds an index into names plus one, so digits 1 to 9 stand for
         * indexes 0 to 8, and 0 means an empty list.
         */
        private volatile int currentValue;
        private MainActivity activity;

        public WidgetOption(String text, String configKey, List<String> names,
                            int currentValue, MainActivity activity) {
            this.configKey = configKey;
            this.names = names;
            this.activity = activity;
            this.currentValue = currentValue;
            this.text = text;
            // Builds currentText right away so the first draw has something to show.
            rebuild();
        }

        /**
         * Reads the digits from lowest to highest, which is the order the entries were added. For
         * example, 13 reads 3 and then 1, giving "names[2], names[0]".
         */
        void rebuild() {
            StringBuilder sb = new StringBuilder();
            int tmpVal = currentValue;
            while (tmpVal > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(names.get(tmpVal % 10 - 1));
                tmpVal /= 10;
            }
            currentText = sb.toString();
        }

        @Override
        public void updateFrom(DataMap config) {
            currentValue = config.getInt(configKey);
            rebuild();
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            List<Integer> choices = new ArrayList<>();
            for(int i = 0; i < names.size() ; i++ ) {
                choices.add(i);
            }

            int tmpVal = currentValue;
            while (tmpVal > 0) {
                // Boxing the int makes this remove(Object), which removes the matching entry,
                // instead of remove(int), which would remove by position.
                choices.remove(new Integer(tmpVal % 10 - 1));
                tmpVal /= 10;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(text);
            // Row 0 is always Reset. The remaining rows offer only the names not already picked,
            // in names order.
            CharSequence[] elems = new CharSequence[choices.size() + 1];
            elems[0] = "Reset";
            for(int i = 0; i < choices.size(); i++) {
                elems[i + 1] = "Add " + names.get(choices.get(i));
            }
            builder.setItems(elems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Row n > 0 maps to choices.get(n - 1), the name index shown in that row.
                    if (item > 0) {
                        addElem(choices.get(item - 1));
                    } else {
                        reset();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        private void reset() {
            // Zero means an empty list, which rebuild turns into empty text.
            currentValue = 0;
            activity.updateInt(configKey, currentValue);
            rebuild();
        }

        private void addElem(int newElem) {
            // lPos becomes 10 raised to the number of digits already stored, which is the next
            // free digit position.
            int lPos = 1;
            for (int tmpVal = currentValue; tmpVal > 0; tmpVal /= 10) {
                lPos *= 10;
            }
            // Stores index + 1 in that digit. For example, adding index 2 to 0 gives 3, and then
            // adding index 0 gives 3 + 0 * 10 + 10 = 13.
            currentValue += newElem * lPos + lPos;
            activity.updateInt(configKey, currentValue);
            rebuild();
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
            Paint.Align oldAlign = paintConfig.elemTitlePaint.getTextAlign();
            paintConfig.elemTitlePaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(currentText, bounds.right, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
            paintConfig.elemTitlePaint.setTextAlign(oldAlign);
        }
    }

    /**
     * Element for choosing the parts of the date format.
     *
     */
    public static class DateFormat extends ConfigElem {
        private String text;
        /**
         * One preference key per date part, in the same order as values and current.
         */
        private List<String> configKey;
        /**
         * Current text of each part, replaced in place by updateFrom and setValue.
         */
        private List<String> current;
        private int numElems;
        private MainActivity activity;
        private List<List<String>> values;

        public DateFormat(String text, List<String> configKey, List<List<String>> values,
                          List<String> current, MainActivity activity) {
            this.text = text;
            this.configKey = configKey;
            this.activity = activity;
            this.values = values;
            // Fixed when the element is built. configKey and current need at least this many
            // entries.
            this.numElems = values.size();
            this.current = current;
        }

        @Override
        public void updateFrom(DataMap config) {
            for (int i = 0; i < numElems; i++) {
                // Reads every part's string from the DataMap under its own key.
                current.set(i, config.getString(configKey.get(i)));
            }
        }

        /**
         * Left edge of slot i. Slots start one third of the way across, and their widths alternate
         * between width / 6 and width / 12. For width 600 and left 0, the edges are 200, 300, 350,
         * 450, 500 and so on.
         */
        private int elemX(int i, Rect bounds) {
            return bounds.left + bounds.width() / 3 + (i / 2) * bounds.width() / 4 +
                    (i % 2) * bounds.width() / 6;
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            for (int i = 0; i < numElems; i++) {
                // Slot edges always increase, so the ranges do not overlap and at most one slot
                // matches a tap.
                if (x >= elemX(i, bounds) && x < elemX(i + 1, bounds)) {
                    // Copied into a final local so the dialog's anonymous listener can use the
                    // slot index.
                    final int elem = i;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(text);
                    CharSequence[] elems = new CharSequence[values.get(i).size()];
                    for (int j = 0; j < values.get(i).size(); j++) {
                        // Choices are shown in square brackets in the dialog. The stored value is
                        // the plain string from values.
                        elems[j] = "[" + values.get(i).get(j) + "]";
                    }
                    builder.setItems(elems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // Stores the chosen string without brackets, both in current and under
                            // that part's key.
                            setValue(elem, values.get(elem).get(item));
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        private void setValue(int elem, String newValue) {
            current.set(elem, newValue);
            activity.updateString(configKey.get(elem), newValue);
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
            Paint.Align oldAlign = paintConfig.elemTitlePaint.getTextAlign();
            // Each part's text is centred in its slot, so the alignment is switched to CENTER and
            // restored at the end.
            paintConfig.elemTitlePaint.setTextAlign(Paint.Align.CENTER);

            for (int i = 0; i < numElems; i++) {
                int left = elemX(i, bounds);
                int right = elemX(i + 1, bounds);

                // A background box for the slot, inset by half of sliderHorMargin on each side,
                // and placed from 1.5 sliderVerMargin below the top down to sliderVerMargin above
                // the bottom.
                canvas.drawRect(paintConfig.sliderHorMargin / 2 + left,
                        bounds.top + paintConfig.sliderVerMargin * 3 / 2,
                        right - paintConfig.sliderHorMargin / 2,
                        bounds.bottom - paintConfig.sliderVerMargin,
                        paintConfig.dateRectPaint);

                canvas.drawText(current.get(i), (left + right)/2,
                        bounds.bottom - paintConfig.textOffsetY,
                        paintConfig.elemTitlePaint);

            }
            paintConfig.elemTitlePaint.setTextAlign(oldAlign);
        }
    }

    /**
     * Static presets, cannot be deleted
     */
    public static class StaticPreset extends ConfigElem {
        private MainActivity activity;
        private String text;
        private int num;

        public StaticPreset(int num, MainActivity activity) {
            this.num = num;
            this.activity = activity;
            // num counts from 0, so the first preset is labelled "Default 1".
            this.text = "Default " + (num + 1);
        }

        @Override
        public void updateFrom(DataMap config) {
        }

        private void loadPreset() {
            // Hands the built-in preset at position num to the activity to load.
            activity.loadPreset(StaticPresets.get(num));
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(text);
            CharSequence[] elems = new CharSequence[1];
            elems[0] = "Load";
            builder.setItems(elems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    loadPreset();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
        }
    }

    /**
     * User presets
     */
    public static class Preset extends ConfigElem {
        private MainActivity activity;
        private String text;

        public Preset(String text, MainActivity activity) {
            this.text = text;
            this.activity = activity;
        }

        @Override
        public void updateFrom(DataMap config) {
        }

        private void loadPreset() {
            // A user preset is loaded by its name, which is the current label.
            activity.loadPreset(text);
        }

        /**
         * The parameter hides the field text, so the message shown is the argument, not the preset
         * name.
         */
        private void showMsg(String text) {
            new AlertDialog.Builder(activity)
                    .setTitle("Error")
                    .setMessage(text)
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        private void renamePreset() {
            final EditText textField = new EditText(activity);
            new AlertDialog.Builder(activity)
                    .setTitle("Rename " + text)
                    .setView(textField)
                    .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            String newName = textField.getText().toString();
                            // An empty name and an existing preset name are both rejected with an
                            // error dialog, and the name stays unchanged.
                            if (newName.isEmpty()) {
                                showMsg("The new name is empty");
                            } else if(activity.getPresetNames()
                                    .contains(newName)) {
                                showMsg(newName + " already exists");
                            } else {
                                activity.renamePreset(text, newName);
                                // The label is updated only after the activity renames the preset,
                                // so later Load, Rename and Delete calls use the new name.
                                text = newName;
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            }).show();
        }

        private void deletePreset() {
            new AlertDialog.Builder(activity)
                    .setTitle("Delete " + text)
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the name from the activity's list and this row from the
                            // presets group, so it disappears from the list that holds it.
                            activity.removePresetName(text);
                            activity.getPresetsGroup().elems.remove(Preset.this);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(text);
            CharSequence[] elems = new CharSequence[3];
            elems[0] = "Load";
            elems[1] = "Rename";
            elems[2] = "Delete";
            builder.setItems(elems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch(item) {
                        case 0:
                            loadPreset();
                            break;
                        case 1:
                            renamePreset();
                            break;
                        // Row 2, Delete, is reached through default, because the menu has only
                        // three rows.
                        default:
                            deletePreset();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.elemTitlePaint);
        }
    }

    /**
     * Button for saving the current config to an user defined preset
     */
    public static class SavePreset extends ConfigElem {
        private String text;
        private MainActivity activity;

        public SavePreset(String text, MainActivity activity) {
            this.text = text;
            this.activity = activity;
        }

        @Override
        public void updateFrom(DataMap config) {
        }

        /**
         * Builds names such as "Custom 3" from a number.
         */
        String generateName(int number) {
            return "Custom " + Integer.toString(number);
        }

        @Override
        public void onClick(Rect bounds, int x, int y, WatchView.PaintConfig paintConfig) {
            // Read all the presets and search for a new name
            ConfigGroup presets = activity.getPresetsGroup();
            Set<String> allPresets = activity.getPresetNames();

            // The result is one past the highest existing "Custom n" for n from 1 to 9999, and
            // gaps are not reused. For example, with "Custom 1" and "Custom 3" saved, the new name
            // is "Custom 4". With none saved, it stays "Custom 1".
            String newName = generateName(1);
            for(int i = 1; i < 10000; i++) {
                if (allPresets.contains(generateName(i))) {
                    newName = generateName(i + 1);
                }
            }

            // The new row is inserted at position 1 of the group's element list, not appended.
            presets.elems.add(1, new Preset(newName, activity));
            // Copies the current configuration into a preferences store named after the preset,
            // then records the name, so getPresetNames includes it for the next save.
            DefaultConfig.saveConfig(activity.getPreferences(newName).edit(), activity.readConfig());
            activity.addPresetName(newName);
        }

        @Override
        public void draw(Canvas canvas, Rect bounds, WatchView.PaintConfig paintConfig) {
            canvas.drawText(text, bounds.left, bounds.bottom - paintConfig.textOffsetY,
                    paintConfig.groupTitlePaint);
        }
    }

    /**
     * Callback class for DiscreteOptionWithListener
     */
    public interface OnClickListner {
        // Return true if the regular onClick event should be processed
        boolean onClick(int currentValue, Rect bounds, int x, int y,
                        WatchView.PaintConfig paintConfig, ConfigElem elem);
    };
}
