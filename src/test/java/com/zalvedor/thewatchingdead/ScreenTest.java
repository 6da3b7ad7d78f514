package com.zalvedor.thewatchingdead;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the app starts and works its screen with taps. The window is tall enough
 * for the whole settings list; at mdpi one dp is one pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2600dp-mdpi")
public abstract class ScreenTest {
    static final int GENERAL = 0, AMBIENT = 1, WIDGET = 2, WEATHER = 3, PRESETS = 4;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WatchView list;
    HeaderView header;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        list = activity.findViewById(R.id.watch_view);
        header = activity.findViewById(R.id.header_view);
    }

    void idle() {
        shadowOf(getMainLooper()).idle();
    }

    void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** The top of a row of the list, as the list lays it out from the top. */
    int rowTop(int group, int row) {
        int y = 0;
        for (int g = 0; g < group; g++) {
            y += list.titleHeight + activity.groups.get(g).elems.size() * list.rowHeight;
        }
        return y + list.titleHeight + row * list.rowHeight;
    }

    /** Taps a row at x (negative x counts from the right edge of the list). */
    void tapRow(int group, int row, int x) {
        tap(list, x < 0 ? list.getWidth() + x : x, rowTop(group, row) + list.rowHeight / 2);
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    void choose(int item) {
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    int prefInt(String key) {
        return activity.getPreferences().getInt(key, -1);
    }

    /** The colour at the middle of an On/Off row's checkbox, as the list draws it. */
    int checkbox(int group, int row) {
        int width = list.getWidth() - 32;
        return render(list).getPixel((int) (width * 0.94f + list.rowHeight / 6), rowTop(group, row) + list.rowHeight / 2);
    }

    /** The texts that the settings list draws, in drawing order. */
    List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
