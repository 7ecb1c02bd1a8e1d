package com.brivolio.clientapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivolio.clientapp.Dialogs.ChooseFavoriteDialog;
import com.brivolio.clientapp.Dialogs.ChooseFavoriteItem;
import com.brivolio.clientapp.Screens.BaseActivity;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Screens.ScanActivity;
import com.brivolio.clientapp.Views.HintEditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Steps the screen tests share: the home screen kept with its lifecycle, drawer rows, typing, the storage script. */
public abstract class ScreenSteps extends AppTest {

    protected ActivityController<RestaurantListActivity> mHome;

    /** Launcher to home screen, device located; on the base program's first launch the user picks this favourite. */
    protected RestaurantListActivity LaunchHome(long favoriteId) {
        SetDevicePosition(LAT, LNG);
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        if (!Utils.isWLA(App())) {
            WaitFor("the choose-favourite dialog", () -> ShadowDialog.getLatestDialog() instanceof ChooseFavoriteDialog);
            PickRestaurant(ShadowDialog.getLatestDialog(), favoriteId);
        }
        mHome = Robolectric.buildActivity(RestaurantListActivity.class, NextStartedActivity(RestaurantListActivity.class)).setup();
        return mHome.get();
    }

    /** Taps a row of the home screen's drawer and shows the screen it starts, the home screen paused below it. */
    protected <T extends Activity> T FromDrawer(int row, Class<T> cls) {
        mHome.get().findViewById(row).performClick();
        Intent intent = NextStartedActivity(cls);
        mHome.pause();
        return Show(cls, intent);
    }

    /** The screen on top has finished: the home screen comes back. */
    protected RestaurantListActivity BackHome() {
        return mHome.resume().get();
    }

    protected static void PickRestaurant(Dialog dialog, long id) {
        ViewGroup items = dialog.findViewById(R.id.layout_dialog_content);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((ChooseFavoriteItem) items.getChildAt(i)).GetRestaurant().GetId() == id) {
                items.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("restaurant " + id + " not offered");
    }

    protected static void Type(Activity screen, int field, String text) {
        ((HintEditText) screen.findViewById(field)).GetEditTextView().setText(text);
    }

    protected static void Tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static String Text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The last script the app ran in its hidden storage page (saveDataToLocalStorage carries what it stores). */
    protected static String StorageScript() throws Exception {
        Field f = BaseActivity.class.getDeclaredField("mCommunicationWebView");
        f.setAccessible(true);
        String script = shadowOf((WebView) f.get(null)).getLastEvaluatedJavascript();
        return script == null ? "" : script;
    }
}
