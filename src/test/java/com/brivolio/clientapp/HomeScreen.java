package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Screens.ScanActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.time.Duration;

/** Helpers of the home screen's tests (both programs). */
public abstract class HomeScreen extends AppTest {

    /** Launches from the launcher icon with the device at this position and opens the home screen. */
    protected static RestaurantListActivity Home(double lat, double lng) {
        SetDevicePosition(lat, lng);
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        return Show(RestaurantListActivity.class, NextStartedActivity(RestaurantListActivity.class));
    }

    protected static GoogleMap Map(RestaurantListActivity home) {
        return ((MapFragment) home.getFragmentManager().findFragmentById(R.id.map_restaurant_list_info)).getMap();
    }

    /** Idles the main looper for this long (for timers of the app that run on their own threads). */
    protected static void Pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The next start of this service the app asked for, or null. */
    protected static Intent StartedService(Class<?> cls) {
        Intent intent;
        do intent = shadowOf(App()).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
        return intent;
    }

    /** The background resource a view was given. */
    protected static int Background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Presses a drawer row: its icon lights up while pressed, and the release opens the row's screen. */
    protected static void PressDrawerRow(RestaurantListActivity home, int row, int icon, int normal, int pressed, Class<?> screen) {
        View rowView = home.findViewById(row), iconView = home.findViewById(icon);
        assertEquals(View.VISIBLE, rowView.getVisibility());
        rowView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(home.getResources().getResourceEntryName(icon), pressed, Background(iconView));
        rowView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(normal, Background(iconView));
        if (screen != null)
            assertTrue(NextStartedActivity(screen) != null);
    }
}
