/*
 * Tests the favourite, feedback and about screens of the base program. Each is reached by
 * LaunchHome with a favourite id picked in the first-launch dialog, then FromDrawer, which pauses
 * the kept home screen beneath it. The favourite screen shares state with the rest of the app
 * through the favourite kept in ClientLocalDatabaseMng. Its view-menu action returns a result that
 * the home screen's WebView turns into an ordering-page load. A @Before sets the 12-hour clock,
 * which the expected hours strings rely on.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivolio.clientapp.Dialogs.ChooseFavoriteDialog;
import com.brivolio.clientapp.Dialogs.RemoveFavoriteDialog;
import com.brivolio.clientapp.Screens.AboutActivity;
import com.brivolio.clientapp.Screens.FavoriteActivity;
import com.brivolio.clientapp.Screens.FeedbackActivity;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Favourite, Feedback and About in the base program, each opened from the home screen's drawer. */
public class ScreensBaseAppTest extends ScreenSteps {

    @Before
    public void TwelveHourClock() {
        // Runs before each test. Every hours string asserted below (for example "12:00 PM - 12:00
        // AM") is in the AM/PM form this setting selects.
        Settings.System.putString(App().getContentResolver(), Settings.System.TIME_12_24, "12");
    }

    @Test
    public void FavoriteShowsPinDetailsAndReadableHoursAndOpensItsOrderingPage() {
        // 102 is the favourite chosen in the first-launch dialog; the pin, details and services
        // checked below belong to it.
        RestaurantListActivity home = LaunchHome(102);
        FavoriteActivity favorite = FromDrawer(R.id.layout_settings_favorite, FavoriteActivity.class);
        Marker pin = OnlyPin(favorite);
        // Title, coordinates and info-window state are joined into one string, so a single failure
        // message shows all of them.
        assertEquals("Glyfada Burger Marina (37.8595,23.748) shown", pin.getTitle() + " (" + pin.getPosition().latitude + ","
                + pin.getPosition().longitude + ")" + (pin.isInfoWindowShown() ? " shown" : ""));
        assertEquals(Arrays.asList("Poseidonos 40, Glyfada", "Burgers", "https://www.ordering.example/site/rst-102-burger-marina",
                "+302100000102", "Opening hours", "Monday - Sunday", "12:00 PM - 12:00 AM"), Texts(favorite.findViewById(R.id.scroll_view_info)));
        // This restaurant offers delivery only: the delivery icon is visible and the pickup icon
        // is gone.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Arrays.asList(favorite.findViewById(R.id.image_view_delivery).getVisibility(),
                favorite.findViewById(R.id.image_view_pickup).getVisibility()));

        Tap(favorite, R.id.view_bottom_button);
        SlidingUpPanelLayout panel = favorite.findViewById(R.id.sliding_layout);
        // The panel advances only when frames are drawn, so each round of the wait draws the whole
        // window onto this 320x480 canvas until the state reads EXPANDED.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        WaitFor("the details panel to open", () -> {
            favorite.getWindow().getDecorView().draw(canvas);   // the panel slides as frames are drawn
            return panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
        });
        assertEquals(Arrays.asList("Remove", "View menu"), Texts(favorite.findViewById(R.id.view_bottom_actions)));

        // View menu finishes the favourite screen with a result. The home screen started it for a
        // result, so the test hands that result back with receiveResult. The home WebView then
        // loads the ordering page for the restaurant's uid with a language code.
        Tap(favorite, R.id.text_view_view_restaurant);
        assertTrue(favorite.isFinishing());
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(started, shadowOf(favorite).getResultCode(), null);
        assertTrue(shadowOf((WebView) home.findViewById(R.id.web_view_content)).getLastLoadedUrl()
                .startsWith("https://www.ordering.example/order/?restaurant_uid=rst-102-burger-marina&language_code="));
    }

    @Test
    public void ChangingTheFavoriteOnTheScreenMovesThePinAndShowsItsServices() {
        LaunchHome(102);
        FavoriteActivity favorite = FromDrawer(R.id.layout_settings_favorite, FavoriteActivity.class);
        OnlyPin(favorite);
        ((ViewGroup) favorite.findViewById(R.id.view_bottom_actions)).getChildAt(0).performClick();
        RemoveFavoriteDialog remove = (RemoveFavoriteDialog) ShadowDialog.getLatestDialog();
        remove.findViewById(R.id.text_view_dialog_remove).performClick();
        assertNull(ClientLocalDatabaseMng.getInstance(favorite, false).GetFavoriteRestaurant());
        assertEquals(View.VISIBLE, favorite.findViewById(R.id.layout_empty).getVisibility());

        Tap(favorite, R.id.text_view_add_restaurant);
        // 106 replaces the removed favourite. OnlyPin then proves the map holds one pin, the new
        // one, and not a second pin beside the old.
        PickRestaurant((ChooseFavoriteDialog) ShadowDialog.getLatestDialog(), 106);
        assertEquals("Glyfada Burger Voula", OnlyPin(favorite).getTitle());
        // The new favourite offers both services, so both icons show, and its delivery and pickup
        // hours follow as separate blocks.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE), Arrays.asList(favorite.findViewById(R.id.layout_empty).getVisibility(),
                favorite.findViewById(R.id.image_view_delivery).getVisibility(), favorite.findViewById(R.id.image_view_pickup).getVisibility()));
        // The closing bracket is that of the list's toString, so the match anchors on the very
        // last texts.
        assertTrue(Texts(favorite.findViewById(R.id.scroll_view_info)).toString().endsWith(
                "Delivery hours, Monday - Friday, 11:00 AM - 10:00 PM, Pickup hours, Monday - Sunday, 10:00 AM - 11:00 PM]"));
    }

    @Test
    public void FeedbackWritesAMailWithTheDeviceDetails() {
        LaunchHome(102);
        FeedbackActivity feedback = FromDrawer(R.id.layout_settings_feedback, FeedbackActivity.class);
        Tap(feedback, R.id.button_feedback);
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        // Action, MIME type, recipients and subject are joined so one assert covers the whole mail
        // intent.
        assertEquals(Intent.ACTION_SEND + " message/rfc822 [contact@mail.example] Feedback from the Android app", mail.getAction() + " "
                + mail.getType() + " " + Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)) + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries the app version, the Android release and SDK level Robolectric reports,
        // and Robolectric's build fields for the device.
        assertEquals("App version: 119\nAndroid version: 15 SDK: 35\nDevice info: robolectric ; robolectric ; robolectric\n\nYour message:\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, starting an intent no activity resolves throws, which the
        // screen turns into the no-mail-client toast.
        shadowOf(App()).checkActivities(true);   // no mail app on the device
        Tap(feedback, R.id.button_feedback);
        assertEquals(App().getString(R.string.screen_feedback_no_email_clients), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void AboutInTheBaseProgramNamesNoCompany() {
        LaunchHome(102);
        AboutActivity about = FromDrawer(R.id.layout_settings_about, AboutActivity.class);
        String url = shadowOf((WebView) about.findViewById(R.id.web_view_about)).getLastLoadedUrl();
        // Any language code passes, but the pattern ends after it, so the base program's URL must
        // carry no company_id, unlike the white-label URL in ScreensTest.
        assertTrue(url, url.matches("https://www.restaurant-api.example/api/clientapp/about/\\?app_name=Brivolio&app_version=1.0.119&language_code=[^&]+"));
    }

    /** The favourite screen's map holds exactly one pin, with its info window shown. */
    private static Marker OnlyPin(FavoriteActivity favorite) {
        // Idles the main looper for 500 ms so the map's setup and marker placement run before the
        // markers are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        GoogleMap map = ((MapFragment) favorite.getFragmentManager().findFragmentById(R.id.map_favorite)).getMap();
        assertEquals(1, map.getMarkers().size());
        return map.getMarkers().get(0);
    }
}
