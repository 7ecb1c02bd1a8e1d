/*
 * Exercises the launch path when the device cannot give a position. ScanActivity is shown either
 * with location granted but no fix, or with location refused, and the address dialog is expected
 * in both cases. Helpers set up the location state through Robolectric shadows, wait until the
 * latest dialog is a showing AddressDialog, and type an address before pressing OK. Results are
 * checked through the map screen's camera target, the requests StubServer recorded, and the
 * saved-address rows. The geocoding test calls Utils directly and reads the query sent to the stub
 * server.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivolio.clientapp.Dialogs.AddressDialog;
import com.brivolio.clientapp.Screens.AddressMapActivity;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Screens.ScanActivity;
import com.brivolio.stubserver.StubServer;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Launch without a position: the address dialog (white-label program). */
public class LaunchAddressTest extends AppTest {

    /** Location allowed and on, but the device has no fix. */
    private static void SetNoFix() {
        // Granting the permission and enabling GPS without setting any location leaves the app
        // with permission and an enabled provider, but nothing to read.
        shadowOf(App()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) App().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static AddressDialog WaitForAddressDialog() {
        // Checking isShowing as well as the type keeps the helper from returning an AddressDialog
        // that exists but is not on screen.
        WaitFor("the address dialog", () -> ShadowDialog.getLatestDialog() instanceof AddressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AddressDialog) ShadowDialog.getLatestDialog();
    }

    private static void TypeAndFind(AddressDialog dialog, String address) {
        ((EditText) dialog.findViewById(R.id.edit_text_address_dialog_address)).setText(address);
        dialog.findViewById(R.id.button_dialog_ok).performClick();
    }

    @Test
    public void ATypedAddressIsGeocodedAndTheMapScreenOpensThere() {
        SetNoFix();
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        AddressDialog dialog = WaitForAddressDialog();
        // The dialog must show exactly these two strings in this order, so any extra visible text
        // fails the assertion.
        assertEquals(Arrays.asList("Where are you?", "Find our restaurants"), Texts(dialog.getWindow().getDecorView()));
        TypeAndFind(dialog, "Kyprou 5, Glyfada");
        AddressMapActivity map = Show(AddressMapActivity.class, NextStartedActivity(AddressMapActivity.class));
        // The pin is read from the map camera's target, so the check covers both the geocoding
        // answer and the map screen moving its camera there.
        LatLng pin = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.address_map_info)).getMap().getCameraPosition().target;
        // A delta of 1e-4 degrees tolerates differences only beyond the fourth decimal place.
        assertEquals(37.8688, pin.latitude, 1e-4);
        assertEquals(23.7569, pin.longitude, 1e-4);
    }

    @Test
    public void APickedSavedAddressLoadsTheRestaurantsAroundIt() {
        Address voula = new Address();
        voula.SetName("1700000000");
        voula.SetCity("Voula");
        voula.SetAddress("Vasileos Pavlou 60");
        voula.SetLatitude(37.8457);
        voula.SetLongitude(23.7737);
        // The address is saved before the launch so that the dialog can list it as a row.
        AddressMng.getInstance(App()).SaveAddress(voula);
        SetNoFix();
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        LinearLayout rows = WaitForAddressDialog().findViewById(R.id.layout_dialog_content);
        // The row text joins the city and the street with a semicolon and a space.
        assertTrue(Texts(rows).contains("Voula; Vasileos Pavlou 60"));
        // The last child is clicked, which assumes the saved address is the final row in the
        // content layout.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        NextStartedActivity(RestaurantListActivity.class);
        boolean asked = false;
        // One recorded request carrying both coordinates is enough; the loop ORs the match across
        // every request instead of stopping early.
        for (String request : StubServer.GetRequests())
            asked |= request.contains("/api/restaurant/?lat=37.8457") && request.contains("lng=23.7737");
        // The request list is passed as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(StubServer.GetRequests().toString(), asked);
    }

    @Test
    public void RefusedLocationShowsTheDialogAndAnUnknownAddressBringsItBack() {
        LocationManager lm = (LocationManager) App().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off and the permission is never granted in this test, so the
        // launch has no source of position.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ScanActivity launch = Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        // Location is off; the user refuses the permission, then backs out of the location settings.
        launch.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        final Intent[] settings = new Intent[1];
        WaitFor("the location settings", () -> {
            // Each call consumes the next intent started for a result. Intents other than the
            // location settings one are dropped, and later calls keep looking.
            ShadowActivity.IntentForResult started = shadowOf(launch).getNextStartedActivityForResult();
            if (started != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.intent.getAction()))
                settings[0] = started.intent;
            return settings[0] != null;
        });
        // The test expects that cancelling out of the settings screen moves the launch on to the
        // address dialog.
        shadowOf(launch).receiveResult(settings[0], Activity.RESULT_CANCELED, null);
        AddressDialog dialog = WaitForAddressDialog();

        TypeAndFind(dialog, "Atlantis 1");
        // Waiting for the geocoding request first makes sure the lookup happened before the dialog
        // is checked for showing again.
        WaitFor("the geocoding answer", () -> StubServer.GetRequests().toString().contains("Atlantis"));
        WaitFor("the dialog back", dialog::isShowing);
    }

    /** Slip 14: '&' and '#' stay in the geocoding query, and the city-only retry keeps the key and the escaping. */
    @Test
    public void GeocodingEscapesTheAddressAndTheCountryRetryKeepsKeyAndEscaping() {
        // The address contains a '#' and must still geocode; the latitude check shows that the
        // whole string reached the server.
        LatLng street = Utils.getLatLong(Utils.getLocationInfo(App(), "Apt #2, Lazaraki 10, Glyfada", "GR"));
        assertNotNull(street);
        assertEquals(37.8661, street.latitude, 1e-4);

        Utils.getLocationInfo(App(), "Bar & Grill, Greece", "GR");
        // The expected retry query drops the ', Greece' suffix, writes spaces as %20 and '&' as
        // %26, and adds the country component and the API key from resources.
        String retry = "address=Bar%20%26%20Grill&components=country:GR&key=" + App().getString(R.string.google_map_api);
        assertTrue(StubServer.GetRequests().toString(), StubServer.GetRequests().toString().contains(retry));
    }
}
