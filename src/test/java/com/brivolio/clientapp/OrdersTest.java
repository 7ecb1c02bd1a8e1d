/*
 * Drives order flows end to end under Robolectric. A placed order enters through the home page's
 * JavaScript bridge, and ConfirmationPollService polls StubServer, whose clock the test moves with
 * SetNow. The final answer gives a sound, a notification and, once that notification is opened, an
 * accepted or rejected/missed screen. One test feeds treatResponse a response body directly to
 * check fulfill-time wording. Others tap the call-the-restaurant row with and without CALL_PHONE
 * permission and a SIM. OrderSteps helpers do the launching, waiting and notification lookup; the
 * two private helpers here find the call row and the telephony shadow.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.brivolio.clientapp.Screens.OrderAcceptedActivity;
import com.brivolio.clientapp.Screens.OrderRejectedMissedActivity;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Services.ConfirmationPollService;
import com.brivolio.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Orders in the white-label program: confirmation polling and its notification, the accepted and rejected/missed screens. */
public class OrdersTest extends OrderSteps {

    @Test
    public void PlacedOrderIsPolledUntilAcceptedThenSoundsAndNotifiesAndOpensTheAcceptedScreen() throws Exception {
        RestaurantListActivity home = LaunchToHome(RestaurantListActivity.class);
        WebView page = (WebView) home.findViewById(R.id.web_view_content);
        // The bridge is fetched under the name page script uses, so onNativeCalled below receives
        // the same JSON a real page would send.
        RestaurantWebViewInterface bridge = (RestaurantWebViewInterface) shadowOf(page).getJavascriptInterface("restaurantNativeInterface");
        final Instant start = Instant.parse("2025-01-15T09:00:00Z");
        // Pins the server clock, so the pending window is counted from a known instant and not
        // from wall time.
        StubServer.SetNow(start);
        // An orderPlaced message makes the app keep the tracker and payment type, as the next two
        // asserts check. Those stored values are what the later polling and screens read.
        bridge.onNativeCalled("{\"action\":\"orderPlaced\",\"orderTracker\":\"5E1Z-4G7Y\",\"payment\":\"CASH\"}");
        assertEquals("5E1Z-4G7Y", PersonalData.getInstance(home).GetOrderPlacedTracker());
        assertEquals("CASH", PersonalData.getInstance(home).GetLastOrderPayment());
        final ConfirmationPollService service = StartPolling();

        // The stand-in answers "pending" for 30 s of its clock: no sound, no notification, polling goes on.
        WaitFor("first poll", new Callable<Boolean>() {
            public Boolean call() { return Polls("5E1Z-4G7Y") == 1; }
        });
        // Waits 1.5 s of real time after the first poll is counted, so its answer has arrived and
        // been handled. Without this the null sound and empty notification checks could pass only
        // because nothing had been processed yet.
        final long polled = System.currentTimeMillis();
        WaitFor("its answer", new Callable<Boolean>() {
            public Boolean call() { return System.currentTimeMillis() - polled > 1500; }
        });
        assertNull(Sound(service));
        assertTrue(Notifications().isEmpty());
        // Moves the server clock to 31 s after start, past the 30 s pending window, so the next
        // poll gets the final answer.
        StubServer.SetNow(start.plusSeconds(31));

        Notification n = Notify(service, R.raw.success_sound, 5005);
        // Exactly two polls: the pending one and the accepting one.
        assertEquals(2, Polls("5E1Z-4G7Y"));
        // After a final answer the service stops itself, which is why no third poll follows.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Order accepted! Ready for pickup in 20 min.", Text(n));

        // The accepted screen is reached by opening the notification, not by starting the activity
        // directly. A pickup order with a wait shows a duration and the pickup wording.
        OrderAcceptedActivity accepted = Open(n, OrderAcceptedActivity.class);
        assertEquals("20 min", Texts(accepted.findViewById(R.id.text_view_order_placed_time)).get(0));
        assertEquals("Your pickup is expected in", Texts(accepted.findViewById(R.id.text_view_order_placed_your_time)).get(0));
    }

    @Test
    public void ScheduledOrderShowsItsWeekdayAndTimeInTheRestaurantsZone() throws Exception {
        // Thursday 13:30 in Athens is already Friday on a device far east; the weekday comes from the chosen language.
        TimeZone device = TimeZone.getDefault();
        // Kiritimati is UTC+14, 12 hours ahead of Athens in January, so 13:30 in Athens (11:30
        // UTC) is 01:30 on the next day on the device. The expected text keeps the restaurant's
        // day and hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            // Saves a Greek pack that holds only two day names, then selects it. The notification
            // text at 82 still uses the English weekday, while the screen at 85 takes the pack's
            // Thursday.
            ResourceMng.getInstance(App()).SaveLanguage("el", "{\"day_thursday\":\"Πέμπτη\",\"day_monday\":\"Δευτέρα\"}");
            ResourceMng.getInstance(App()).SaveSelectedLanguage("el", "Ελληνικά", 2, "1", "");
            StubServer.SetNow(Instant.parse("2025-01-15T09:00:00Z"));
            Notification n = Final("8H3M-6T1B", R.raw.success_sound, 5002);
            assertEquals("Order accepted! Delivery on Thursday 16 01:30 PM.", Text(n));

            OrderAcceptedActivity accepted = Open(n, OrderAcceptedActivity.class);
            assertEquals("Πέμπτη 16 01:30 PM", Texts(accepted.findViewById(R.id.text_view_order_placed_time)).get(0));
            assertEquals("Your delivery is expected for", Texts(accepted.findViewById(R.id.text_view_order_placed_your_time)).get(0));
            // Scheduled delivery hides the share layout.
            assertEquals(View.GONE, accepted.findViewById(R.id.layout_order_placed_share_facebook).getVisibility());
        } finally {
            // Restores the default zone even when an assertion fails, since the JVM-wide default
            // would otherwise leak into later tests.
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void RejectedOnlinePaymentTellsTheCardWasNotChargedAndCallsTheRestaurant() throws Exception {
        // The payment type is set before the final answer, because the rejected screen shows the
        // card line only for ONLINE. The CASH case in the missed test has no such line.
        PersonalData.getInstance(App()).SaveLastOrderPayment("ONLINE");
        Notification n = Final("2R5W-7C4N", R.raw.fail_sound, 5003);
        assertEquals("Sorry, the restaurant rejected your order.", Text(n));

        OrderRejectedMissedActivity screen = Open(n, OrderRejectedMissedActivity.class);
        // Texts gathers every text under the content view in order; the restaurant's name and
        // phone come from the server's answer for this tracker.
        assertEquals(Arrays.asList("Order rejected", "Your card has not been charged.", "Orders are usually rejected because:",
                "Some items are no longer available.", "The restaurant cannot take more orders right now.",
                "Your address is outside the delivery area.", "We suggest you call Sunrise Bakery:", "+302100000103"),
                Texts(screen.getWindow().getDecorView().findViewById(android.R.id.content)));

        // With permission already granted and a ready SIM, the tap starts the call straight away,
        // without a permission request.
        shadowOf(App()).grantPermissions(Manifest.permission.CALL_PHONE);
        Phone().setSimState(TelephonyManager.SIM_STATE_READY);
        // CallRow taps the row that holds the call text, not the text view itself.
        CallRow(screen).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+302100000103", call.getDataString());
    }

    @Test
    public void MissedOrderShowsTheRestaurantDidNotAnswerAndCallsOnlyWithPermissionAndSim() throws Exception {
        // CASH leaves out the card line, as the expected list below shows.
        PersonalData.getInstance(App()).SaveLastOrderPayment("CASH");
        Notification n = Final("9J6P-3V8X", R.raw.fail_sound, 5004);
        assertEquals("The restaurant did not answer your order.", Text(n));

        OrderRejectedMissedActivity screen = Open(n, OrderRejectedMissedActivity.class);
        assertEquals(Arrays.asList("Order not confirmed", "Glyfada Burger House did not answer your order in time.",
                "This rarely happens. Possible reasons:", "The restaurant is very busy right now.",
                "The restaurant has a technical problem.", "The restaurant closed early today.",
                "We suggest you call Glyfada Burger House:", "+302100000101"),
                Texts(screen.getWindow().getDecorView().findViewById(android.R.id.content)));

        // No permission yet: it is asked for, and the call follows the grant.
        Phone().setSimState(TelephonyManager.SIM_STATE_READY);
        // Without CALL_PHONE the tap asks for the permission; the assert reads that request.
        CallRow(screen).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen).getNextStartedActivity();
        shadowOf(App()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result is passed to the screen by hand, reusing the request code from the
        // recorded request.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+302100000101", call.getAction() + " " + call.getDataString());

        // No SIM: a message instead of a call.
        Phone().setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The permission is still granted here; only the missing SIM stops the call, and a toast
        // replaces it.
        CallRow(screen).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("This device cannot make phone calls.", ShadowToast.getTextOfLatestToast());
    }

    /** Finds 8 and 11: a fulfill time sent without milliseconds shows its weekday and time; none at all still notifies. */
    @Test
    public void ScheduledOrderWhoseFulfillTimeLacksMillisecondsShowsItsDayAndTime() throws Exception {
        // The service is created but never started, so treatResponse runs on the given body with
        // no polling or server involved.
        ConfirmationPollService service = Robolectric.buildService(ConfirmationPollService.class).create().get();
        service.treatResponse("{\"order_id\":5006,\"status\":\"accepted\",\"restaurant_name\":\"Sunrise Bakery\",\"restaurant_phone\":\"+302100000103\","
                + "\"restaurant_website\":\"\",\"order_type\":\"pickup\",\"postpone\":1,\"fulfill_time\":\"2025-01-16T11:30:00Z\",\"restaurant_timezone\":\"Europe/Athens\"}", "7K2D-5B9Q");
        Notification n = Notify(service, R.raw.success_sound, 5006);
        assertEquals("Order accepted! Ready for pickup on Thursday 16 01:30 PM.", Text(n));
        OrderAcceptedActivity accepted = Open(n, OrderAcceptedActivity.class);
        assertEquals("Thursday 16 01:30 PM", Texts(accepted.findViewById(R.id.text_view_order_placed_time)).get(0));

        // A separate service handles a rejection whose fulfill_time is empty; the notification
        // must still appear with the rejection text.
        ConfirmationPollService rejected = Robolectric.buildService(ConfirmationPollService.class).create().get();
        rejected.treatResponse("{\"order_id\":5009,\"status\":\"rejected\",\"restaurant_name\":\"Sunrise Bakery\",\"restaurant_phone\":\"+302100000103\","
                + "\"restaurant_website\":\"\",\"order_type\":\"pickup\",\"postpone\":1,\"fulfill_time\":\"\",\"restaurant_timezone\":\"Europe/Athens\"}", "7K2D-5B9R");
        assertEquals("Sorry, the restaurant rejected your order.", Text(Notify(rejected, R.raw.fail_sound, 5009)));
    }

    // ---- helpers ----

    private static View CallRow(Activity screen) {
        // Returns the call text's parent, the row the tests tap.
        return (View) screen.findViewById(R.id.text_view_order_rejected_missed_call).getParent();
    }

    private static ShadowTelephonyManager Phone() {
        // Shadow of the app's TelephonyManager, so a test can set the SIM state the screen reads.
        return shadowOf((TelephonyManager) App().getSystemService(Context.TELEPHONY_SERVICE));
    }
}
