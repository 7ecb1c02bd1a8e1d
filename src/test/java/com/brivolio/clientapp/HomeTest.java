/*
 * Tests the white-label home screen: a list of the chain's subscribed restaurants, the web
 * ordering page a row opens and the JavaScript bridge behind it, the settings drawer, and the
 * background status service. Tests set the stub server's data and clock before launching through
 * the scan screen. They drive the page by calling the registered "restaurantNativeInterface"
 * object directly, because Robolectric's WebView runs no script. Services the app starts are only
 * recorded, so tests build them with Robolectric and, where a timer is involved, run its task or
 * inspect its Timer through reflection.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivolio.clientapp.Screens.AboutActivity;
import com.brivolio.clientapp.Screens.AddressChooseActivity;
import com.brivolio.clientapp.Screens.LanguagesActivity;
import com.brivolio.clientapp.Screens.ProfileActivity;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Screens.ScanActivity;
import com.brivolio.clientapp.Screens.TermsActivity;
import com.brivolio.clientapp.Services.CheckRestaurantsStatusService;
import com.brivolio.clientapp.Services.ConfirmationPollService;
import com.brivolio.stubserver.StubServer;
import com.facebook.share.widget.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Home screen in the white-label program: chain list, restaurant page, drawer, live status. */
public class HomeTest extends HomeScreen {

    /** 10:00 in Athens: 101 is open all day, 102 opens at noon. */
    static final Instant MORNING = Instant.parse("2026-03-10T08:00:00Z");

    /**
     * Returns one string per row of the chain list, built from the row's visible texts joined with
     * " | ", such as "name | address | 0.9 km | Closed".
     */
    static List<String> Rows(RestaurantListActivity home) {
        List<String> rows = new ArrayList<String>();
        ViewGroup list = (ViewGroup) home.findViewById(R.id.layout_wl_chain);
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(String.join(" | ", Texts(list.getChildAt(i))));
        return rows;
    }

    /** Find 6: opened again, the app finds one subscribed restaurant only; the earlier chain list comes back without a crash. */
    @Test
    public void TheEarlierHomeScreenComesBackAfterTheChainShrankToOneRestaurant() {
        SetDevicePosition(LAT, LNG);
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        // The first home screen is kept and stopped, not destroyed, so it can be brought back
        // after the data changes.
        ActivityController<RestaurantListActivity> earlier = Robolectric.buildActivity(RestaurantListActivity.class,
                NextStartedActivity(RestaurantListActivity.class)).setup();
        earlier.pause().stop();
        // Narrows the white-label data to a single subscribed restaurant before the second launch.
        StubServer.SetData("white_label", "{\"com.brivolio.glyfadaburger\": {\"company_id\": 7, \"company_name\": \"Glyfada Burger Co.\","
                + " \"restaurants\": [{\"restaurant_id\": 101, \"subscription\": true}]}}");
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        Show(RestaurantListActivity.class, NextStartedActivity(RestaurantListActivity.class));
        // Confirms that the second launch replaced the stored list with the single restaurant.
        assertEquals(1, ClientLocalDatabaseMng.getInstance(App(), false).GetRestaurantList().size());
        // Resuming the stopped screen over the shrunk data is the real check: the test passes if
        // this throws nothing.
        earlier.restart().resume();
    }

    @Test
    public void ChainListSortedByDistanceAndARowOpensThePage() {
        StubServer.SetNow(MORNING);
        // 102 lies half a metre nearer than 101 here, but is closed, so it comes after the open 101 on load.
        RestaurantListActivity home = Home(37.8622484, 23.7509982);
        // Each assertion passes the row text as its message, so a failure shows what the row held.
        assertTrue(Rows(home).get(0), Rows(home).get(0).startsWith("Glyfada Burger Marina"));
        assertTrue(Rows(home).get(1), Rows(home).get(1).startsWith("Glyfada Burger House"));

        View row = ((ViewGroup) home.findViewById(R.id.layout_wl_chain)).getChildAt(0);
        // The click loads the ordering URL for that row's restaurant and covers the row with an
        // overlay while the page loads.
        row.performClick();
        WebView page = (WebView) home.findViewById(R.id.web_view_content);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(
                "https://www.ordering.example/order/?restaurant_uid=rst-102-burger-marina&"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_overlay).getVisibility());

        // The page's loadFinished message shows the page and hides the row's overlay and progress
        // image.
        Bridge(home, "{\"action\":\"loadFinished\"}");
        assertEquals(View.VISIBLE, page.getVisibility());
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.view_overlay).getVisibility());
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.image_view_see_menu_progress).getVisibility());

        // The filter applies to the chain list at once: Marina only delivers.
        HomeBaseAppTest.Filter(home, R.id.radio_button_filter_pickup);
        // Marina offers only delivery, so the pickup filter leaves one row.
        assertEquals(1, Rows(home).size());
        assertTrue(Rows(home).get(0), Rows(home).get(0).startsWith("Glyfada Burger House"));
    }

    static void Bridge(RestaurantListActivity home, String json) {
        WebView page = (WebView) home.findViewById(R.id.web_view_content);
        ((RestaurantWebViewInterface) shadowOf(page).getJavascriptInterface("restaurantNativeInterface")).onNativeCalled(json);
        // Lets any work the bridge posts to the main thread finish before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "de")
    public void RestaurantPageAndItsBridge() {
        // The de qualifier gives the device a German locale.
        RestaurantListActivity home = LaunchToHome(RestaurantListActivity.class);
        WaitFor("the device language's pack", () -> ResourceMng.getInstance(home).GetSelectedLanguageCode().equals("de"));
        ((ViewGroup) home.findViewById(R.id.layout_wl_chain)).getChildAt(0).performClick();
        final WebView page = (WebView) home.findViewById(R.id.web_view_content);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.ordering.example/order/?restaurant_uid=rst-101-burger-house&"));
        // Each parameter is matched with a leading "&", so none of them may be the first query
        // parameter.
        for (String param : new String[]{"language_code=de", "client=brivolio", "client_platform=android",
                "source=android_branded", "branded=true", "client_version=1.0.119"})
            assertTrue(url, url.contains("&" + param));

        Bridge(home, "{\"action\":\"loadFinished\"}");
        assertEquals(View.VISIBLE, page.getVisibility());

        Bridge(home, "{\"action\":\"call\",\"phoneUrl\":\"+302100000101\"}");
        // The dialer waits for the phone permission.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Grants the permission by hand with request code 123; the dial intent checked next only
        // follows if the activity accepts that code.
        home.onRequestPermissionsResult(123, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+302100000101", dial.getDataString());

        Bridge(home, "{\"action\":\"shareOnFacebook\",\"shareText\":\"Burgers tonight!\",\"sharingTracker\":\"4F7K-2Q9D\"}");
        // The shared link comes back from the server call, so the test waits for it; the link uses
        // the tracker without its hyphen.
        WaitFor("the shared link", () -> String.valueOf(ShareDialog.getLastSharedLink()).equals("https://www.menuorders.example/api/share/4F7K2Q9D"));
        // The stub server records each shared text under the tracker the page sent.
        assertEquals("Burgers tonight!", StubServer.GetSharedTexts().get("4F7K-2Q9D"));

        // Lower bound for the stored order time, so the check holds whatever the exact clock
        // reading.
        long before = System.currentTimeMillis();
        Bridge(home, "{\"action\":\"orderPlaced\",\"orderTracker\":\"6L2S-8A5K\",\"payment\":\"ONLINE\"}");
        PersonalData data = PersonalData.getInstance(home);
        assertEquals("6L2S-8A5K", data.GetOrderPlacedTracker());
        assertEquals("ONLINE", data.GetLastOrderPayment());
        assertTrue(data.GetOrderPlacedTime() >= before);
        // Placing an order must also request a start of the confirmation polling service.
        assertTrue(StartedService(ConfirmationPollService.class) != null);

        Bridge(home, "{\"action\":\"goBack\"}");
        WaitFor("the page to close", () -> page.getVisibility() != View.VISIBLE);
    }

    @Test
    public void DrawerRowsOpenTheirScreensAndLightUpTheirOwnIcon() {
        RestaurantListActivity home = LaunchToHome(RestaurantListActivity.class);
        home.button_settings_onClick(null);
        // The home row opens no other screen, so no started activity is expected.
        PressDrawerRow(home, R.id.layout_settings_home, R.id.image_view_settigs_home, R.drawable.s_home, R.drawable.s_home_white, null);
        PressDrawerRow(home, R.id.layout_settings_profile, R.id.image_view_settigs_profile, R.drawable.s_profile, R.drawable.s_profile_white, ProfileActivity.class);
        PressDrawerRow(home, R.id.layout_settings_address, R.id.image_view_settigs_address, R.drawable.s_location, R.drawable.s_location_white, AddressChooseActivity.class);
        PressDrawerRow(home, R.id.layout_settings_languages, R.id.image_view_settigs_languages, R.drawable.s_languages, R.drawable.s_languages_white, LanguagesActivity.class);
        PressDrawerRow(home, R.id.layout_settings_terms, R.id.image_view_settigs_terms, R.drawable.s_terms, R.drawable.s_terms_white, TermsActivity.class);
        PressDrawerRow(home, R.id.layout_settings_about, R.id.image_view_settigs_about, R.drawable.s_about, R.drawable.s_about_white, AboutActivity.class);
        // These rows belong only to the base program and stay hidden here.
        assertEquals(View.GONE, home.findViewById(R.id.layout_settings_favorite).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_settings_feedback).getVisibility());
    }

    @Test
    public void ChangedOpenStatusShowsOnTheList() throws Exception {
        StubServer.SetNow(MORNING);
        RestaurantListActivity home = LaunchToHome(RestaurantListActivity.class);
        // At 10:00 this restaurant has not opened yet, so its row shows Closed.
        assertTrue(Rows(home).toString(), Rows(home).contains("Glyfada Burger Marina | Glyfada, Poseidonos 40 | 0.9 km | Closed"));

        CheckRestaurantsStatusService service = Robolectric.buildService(CheckRestaurantsStatusService.class,
                StartedService(CheckRestaurantsStatusService.class)).create().get();
        // Moves the clock three hours on to 13:00, after the noon opening, before the tick asks
        // the server again.
        StubServer.SetNow(MORNING.plusSeconds(3 * 3600));
        // The service's timer first runs 5 minutes after the start: its tick runs here as the timer runs it.
        Constructor<?> tick = Class.forName(CheckRestaurantsStatusService.class.getName() + "$1").getDeclaredConstructor(CheckRestaurantsStatusService.class);
        tick.setAccessible(true);
        // Runs the tick on its own thread, as the timer would; WaitFor then idles the main looper
        // so the list update it posts is applied.
        new Thread((TimerTask) tick.newInstance(service)).start();
        WaitFor("the refreshed status", () -> Rows(home).contains("Glyfada Burger Marina | Glyfada, Poseidonos 40 | 0.9 km | Open"));
    }

    /** Find 10: the status service's timer ends with the service. */
    @Test
    public void StoppedStatusServiceAsksNoMore() throws Exception {
        ServiceController<CheckRestaurantsStatusService> service = Robolectric.buildService(CheckRestaurantsStatusService.class,
                new Intent(App(), CheckRestaurantsStatusService.class)).create().startCommand(0, 1);
        Field timer = CheckRestaurantsStatusService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        // The Timer is read before destroy, so the test holds the object the service created.
        Timer running = (Timer) timer.get(service.get());
        service.destroy();
        try {
            // java.util.Timer throws IllegalStateException from schedule once it has been
            // cancelled, so reaching fail means destroy left the timer running.
            running.schedule(new TimerTask() { public void run() { } }, 0);
            fail("the status timer still runs after the service stopped");
        } catch (IllegalStateException cancelled) {
        }
    }
}
