package com.brivolio.clientapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivolio.clientapp.Dialogs.FilterDialog;
import com.brivolio.clientapp.EventMng.EventMng;
import com.brivolio.clientapp.Screens.BaseActivity;
import com.brivolio.clientapp.Screens.ScanActivity;
import com.brivolio.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Runs the app's screens under Robolectric against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    /** Near the stand-in's restaurants in Glyfada. */
    protected static final double LAT = 37.866, LNG = 23.755;

    @BeforeClass
    public static void StartServer() {
        StubServer.Start();
    }

    @Before
    public void ResetApp() throws Exception {
        StubServer.ResetState();
        // The app's singletons and statics outlive a test; each test starts as a fresh process would.
        for (Class<?> c : new Class<?>[]{PersonalData.class, ClientLocalDatabaseMng.class, RestaurantStatusList.class,
                ResourceMng.class, WLRestaurantMng.class, AddressMng.class, EventMng.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        PersonalData.mFirstName = PersonalData.mLastName = PersonalData.mEmail = PersonalData.mPhone = "";
        BaseActivity.mPreviousActivity = "";
        BaseActivity.mIsAppStarted = false;
        Field filter = FilterDialog.class.getDeclaredField("mFilter");
        filter.setAccessible(true);
        filter.set(null, FilterDialog.FILTER_ALL);
    }

    protected static Application App() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper (advancing its clock) until the condition holds, for up to 30 s. */
    protected static void WaitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting for " + what);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The device knows where it is: location permission, an enabled provider and a last position. */
    protected static void SetDevicePosition(double lat, double lng) {
        shadowOf(App()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) App().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected static Intent NextStartedActivity(final Class<?> cls) {
        final Intent[] found = new Intent[1];
        WaitFor("start of " + cls.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(App()).getNextStartedActivity();
                while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName())))
                    intent = shadowOf(App()).getNextStartedActivity();
                found[0] = intent;
                return intent != null;
            }
        });
        return found[0];
    }

    /** Starts a screen with the intent the app gave it and shows it. */
    protected static <T extends Activity> T Show(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Launches the app from its launcher icon with the device located, and opens the home screen it goes to. */
    protected static <T extends Activity> T LaunchToHome(Class<T> home) {
        SetDevicePosition(LAT, LNG);
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        return Show(home, NextStartedActivity(home));
    }

    /** Every text shown in a view tree. */
    protected static List<String> Texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(Texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
