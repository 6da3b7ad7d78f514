/*
 * Draws the header of the configuration screen: a gradient background, a logo on the left, and a
 * live watch-face preview in a circle on the right, rendered by a WatchFaceDrawer. initialize must
 * run before drawing or data delivery. It creates the drawer, sets up the gradients, loads the
 * logo and starts a redraw loop that runs every 125 ms. Step, distance, calorie, time and
 * temperature values arrive through dataReceiver and are pushed into the drawer for the next
 * frame. A tap on the watch toggles the ambient preview, and a tap on the color tray empties it.
 */
package com.zalvedor.thewatchingdead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zalvedor.thewatchingdeadwatchface.WatchFaceDrawer;
import com.google.android.gms.wearable.DataMap;

import java.util.Calendar;

public class HeaderView extends View {
    private WatchFaceDrawer drawer;
    private Bitmap upperLogo;

    private Rect bounds = new Rect();
    private Rect watchBounds = new Rect();
    /**
     * The grey that both gradients fade to or from.
     */
    public int baseColor1 = 0xFF969696;
    private Rect bitmapBounds1 = new Rect();
    private Rect bitmapBounds2 = new Rect();

    /**
     * Every paint is created through getPaint, so all of them are anti-aliased.
     */
    public Paint watchBgPaint = getPaint();
    public Paint bgPaint = getPaint();
    public Paint watchBgPaint2 = getPaint();
    /**
     * These dp sizes are converted to pixels once, when the view is built, using the display
     * density. At density 2, 200 dp becomes 400 px.
     */
    public int headerHeight = getDp(200);
    public int watchMargin = getDp(15);
    public int watchBgWidth = getDp(4);
    /**
     * The color held in the tray. A value of 0 means empty and hides the tray, so fully
     * transparent black cannot be held. The field is volatile because drawing reads it while
     * setCopyColor and onClick write it.
     */
    private volatile int copyColor = 0;
    /**
     * Stays 0 unless the config read in initialize contains WEATHER_PROVIDER.
     */
    public int weatherProvider = 0;
    public Paint bitmapPaint = getPaint();

    /**
     * Expects a DataMap, serialized as bytes, under the "watchData" extra, and copies its values
     * into the drawer. The drawer is only created in initialize, so the receiver depends on
     * initialize having run.
     */
    public final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b.containsKey("watchData")) {
                byte[] configArray = b.getByteArray("watchData");
                DataMap config = DataMap.fromByteArray(configArray);
                drawer.setStepCount(config.getInt("STEPS"));
                drawer.setDistance(config.getFloat("DISTANCE"));
                drawer.setCalories(config.getFloat("CALORIES"));
                drawer.setTimeFit(config.getInt("TIME_FIT"));
                drawer.setTemperature(config.getFloat("TEMPERATURE"));
            }
        }
    };


    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public int getCopyColor() {
        return copyColor;
    }

    public void setCopyColor(int copyColor) {
        this.copyColor = copyColor;
    }

    Handler viewHandler = new Handler();
    /**
     * The loop re-posts itself, so once initialize starts it, the view redraws about 8 times a
     * second until it is detached from its window.
     */
    Runnable updateView = new Runnable() {
        @Override
        public void run() {
            // redraw now, then again every 125 ms
            invalidate();
            viewHandler.postDelayed(updateView, 125);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // The activity is closing, so the redraw loop ends with it.
        viewHandler.removeCallbacks(updateView);
        super.onDetachedFromWindow();
    }

    private void init() {

    }



    private Paint colorPaint = getPaint();


    /**
     * Sets a vertical gradient from color a at y=0 to color b at headerHeight. CLAMP extends the
     * end colors past that range.
     */
    private void getGradientPaint(Paint p, int a, int b) {
        p.setDither(true);
        p.setShader(new LinearGradient(0, 0, 0, headerHeight,
                a, b, Shader.TileMode.CLAMP));
    }

    private Paint getPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        return p;
    }

    /**
     * Converts dp to px and truncates the result. For example, 15 dp at density 1.5 gives 22 px.
     */
    public int getDp(float x) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getResources().getDisplayMetrics());
    }

    public void initialize(MainActivity activity, Typeface font) {
        // Schedules the first redraw 10 ms later; after that, updateView keeps rescheduling
        // itself.
        viewHandler.postDelayed(updateView, 10);
        getGradientPaint(bgPaint, 0xFFFFFFFF, baseColor1);
        getGradientPaint(watchBgPaint, baseColor1, 0xFFFFFFFF);
        watchBgPaint2.setColor(Color.BLACK);
        drawer = new WatchFaceDrawer(getContext(), activity.readConfig(), false, getResources());
        DataMap data = activity.readConfig();
        if (data.containsKey("WEATHER_PROVIDER")) {
            weatherProvider = data.getInt("WEATHER_PROVIDER");
        }
        // A fixed sample step count shows in the preview until dataReceiver supplies a real one.
        drawer.setStepCount(12345);
        drawer.updateConfig(activity.readConfig());

        this.setOnTouchListener(new View.OnTouchListener() {
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Accepting ACTION_DOWN by returning true is what lets the view receive the
                // ACTION_UP. The tap is handled at the point where the finger lifts.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        onClick((int) event.getX(), (int) event.getY());
                        break;

                }
                return true;
            }
        });

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decodes the logo at half its width and height, a quarter of the pixels. drawTopLogo
        // scales it to fit anyway.
        opt.inSampleSize = 2;
        upperLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logotwd, opt);

        colorPaint.setTypeface(font);
    }

    public void updateConfig(DataMap data) {
        drawer.updateConfig(data);
    }

    /**
     * The watch area is tested first. colorCoord is only set while the tray is drawn, and a new
     * Rect contains no point, so the tray cannot be hit before it has appeared.
     */
    public void onClick(int x, int y) {
        if (watchBounds.contains(x, y))
            drawer.setAmbient(!drawer.isInAmbientMode());
        else if (colorCoord.contains(x, y))
            copyColor = 0;
    }

    /**
     * w and h are the right and bottom edges of the target area, not its size, because they go
     * straight into Rect.set. The whole bitmap is stretched into that box.
     */
    void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h) {
        bitmapBounds1.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        bitmapBounds2.set(x, y, w, h);
        canvas.drawBitmap(bitmap, bitmapBounds1, bitmapBounds2, bitmapPaint);
    }

    private void drawTopLogo(Canvas canvas) {
        // The logo gets 80% of the width left of the watch and is centred there. At 400 px wide
        // with a 170 px watch and 15 px spacing, the space is 215, logoW is 172 and offset is 21.
        // The height keeps the bitmap's aspect ratio.
        int logoW = bounds.width() - watchBounds.width() - getDp(15);
        logoW = logoW * 8 / 10;
        int offset = ((bounds.width() - watchBounds.width() - getDp(15)) - logoW) / 2;
        int logoH = upperLogo.getHeight() * logoW / upperLogo.getWidth();
        drawBitmap(canvas, upperLogo, offset, watchBounds.centerY() - logoH / 2, bounds.width() - watchBounds.width() - getDp(15) - offset, watchBounds.centerY() + logoH / 2);
    }

    Rect colorCoord = new Rect();

    private void drawCopyColor(Canvas canvas) {
        colorPaint.setColor(Color.BLACK);
        // A black disc of full radius drawn under a copyColor disc 1 dp smaller leaves a 1 dp
        // black ring around the color.
        canvas.drawCircle(colorCoord.centerX(), colorCoord.centerY(), colorCoord.height() / 2, colorPaint);
        colorPaint.setTextSize(getDp(14));
        canvas.drawText("Color tray", colorCoord.right + getDp(5), colorCoord.top + getDp(11), colorPaint);
        canvas.drawText("Tap to clear", colorCoord.right + getDp(5), colorCoord.top + getDp(28), colorPaint);
        colorPaint.setColor(copyColor);
        colorPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(colorCoord.centerX(), colorCoord.centerY(), colorCoord.height() / 2 - getDp(1), colorPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // bounds is refreshed from the clip area every frame, so the layout follows any size
        // change.
        canvas.getClipBounds(bounds);
        // The watch is a square against the right edge with side headerHeight minus two margins.
        // At density 1 and a width of 400 px, this gives (215, 15, 385, 185), a 170 px square.
        watchBounds.set(bounds.width() - headerHeight + watchMargin, watchMargin, bounds.width() - watchMargin, headerHeight - watchMargin);

        canvas.drawRect(bounds, bgPaint);
        // A gradient circle that is watchBgWidth larger, drawn under the black disc, leaves a ring
        // around the watch.
        canvas.drawCircle(watchBounds.centerX(), watchBounds.centerY(), watchBounds.height() / 2 + watchBgWidth, watchBgPaint);
        canvas.drawCircle(watchBounds.centerX(), watchBounds.centerY(), watchBounds.height() / 2, watchBgPaint2);

        drawTopLogo(canvas);

        // The face is drawn after the background circles so it covers the black disc. It receives
        // the current time on every frame.
        drawer.onDraw(canvas, watchBounds, Calendar.getInstance(), true);


        // The tray is drawn only while copyColor holds a color, as a 30 dp square placed 20 dp
        // from the left and 50 dp above the bottom.
        if (copyColor != 0) {
            int colorPosX = bounds.left + getDp(20);
            int colorPosY = bounds.bottom - getDp(50);
            colorCoord.set(colorPosX, colorPosY, colorPosX + getDp(30), colorPosY + getDp(30));
            drawCopyColor(canvas);
        }

    }
}
