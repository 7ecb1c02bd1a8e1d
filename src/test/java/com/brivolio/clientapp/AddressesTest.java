/*
 * Runs the address screens end to end on Robolectric, against a stub server whose recorded
 * requests Requested searches. Each test seeds addresses through AddressMng with Saved, opens the
 * home screen, and reaches the address list from the drawer. It then walks through the choose, add
 * or edit, and map screens. Along the way it checks the views, the manager's stored state, and the
 * outgoing geocode, static map and restaurant requests. CardTexts and Visibility read whole lists
 * of card texts or control states so they can be compared in one assertion.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.Screens.AddressAddActivity;
import com.brivolio.clientapp.Screens.AddressChooseActivity;
import com.brivolio.clientapp.Screens.AddressMapActivity;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Views.AddressView;
import com.brivolio.stubserver.StubServer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The address screens (choose, add or edit, map), opened from the drawer's "My addresses" row. */
public class AddressesTest extends ScreenSteps {

    @Test
    public void TheListShowsMapThumbnailsAndSelectingOneReloadsRestaurantsForIt() {
        Saved("1700000001", "Glyfada", "Lazaraki 10", "16675", 37.8661, 23.7533);
        Saved("1700000002", "Glyfada", "Kyprou 5", "16674", 37.8688, 23.7569);
        assertTrue(Texts(LaunchHome(0).getWindow().getDecorView()).contains("0.1 km"));
        AddressChooseActivity list = FromDrawer(R.id.layout_settings_address, AddressChooseActivity.class);
        LinearLayout cards = list.findViewById(R.id.layout_address_choose_container);
        // The address saved second is the first card, so card 0 is Kyprou 5 and card 1 is Lazaraki
        // 10.
        assertEquals(Arrays.asList("Glyfada, Kyprou 5, 16674", "Glyfada, Lazaraki 10, 16675"), CardTexts(cards));
        for (int i = 0; i < 2; i++) {
            ImageView map = cards.getChildAt(i).findViewById(R.id.image_view_map_address);
            WaitFor("the map thumbnail", () -> map.getDrawable() != null);
            Bitmap thumbnail = ((BitmapDrawable) map.getDrawable()).getBitmap();
            // 320x166 is the requested size=160x83 multiplied by scale=2.
            assertEquals("320x166", thumbnail.getWidth() + "x" + thumbnail.getHeight());
        }
        // The static map request is centred on Kyprou 5's coordinates with zoom 16.
        assertTrue(Requested("maps.google.com /maps/api/staticmap?center=37.8688,23.7569&zoom=16&size=160x83&scale=2"));

        // Picking card 0 selects Kyprou 5. The list shows its loading layout, starts the home
        // screen and finishes itself.
        cards.getChildAt(0).findViewById(R.id.layout_address_view_actions).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_loading_restaurants).getVisibility());
        RestaurantListActivity home = Show(RestaurantListActivity.class, NextStartedActivity(RestaurantListActivity.class));
        // The restaurants are fetched again around the chosen address's latitude and longitude.
        assertTrue(Requested("/api/restaurant/?lat=37.8688&lng=23.7569"));
        assertTrue(list.isFinishing());
        AddressMng addresses = AddressMng.getInstance(home);
        assertTrue(addresses.GetReferenceLocationIsAddress() && addresses.GetCurrentAddressName().equals("1700000002"));
        // The distance shown changes from 0.1 km to 0.5 km once the reference point is Kyprou 5.
        // The first argument puts all the screen texts in the failure message.
        assertTrue(Texts(home.getWindow().getDecorView()).toString(), Texts(home.getWindow().getDecorView()).contains("0.5 km"));
    }

    /** Find 5: the user leaves the app while the restaurants load; the home screen still follows the load. */
    @Test
    public void TheLoadEndsOnTheHomeScreenAfterTheUserLeftTheAppMeanwhile() {
        Saved("1700000002", "Glyfada", "Kyprou 5", "16674", 37.8688, 23.7569);
        LaunchHome(0);
        Tap(mHome.get(), R.id.layout_settings_address);
        ActivityController<AddressChooseActivity> list = Robolectric.buildActivity(AddressChooseActivity.class,
                NextStartedActivity(AddressChooseActivity.class)).setup();
        // The home screen is stopped before the tap and the list right after it, so the load ends
        // while no screen is in front.
        mHome.pause().stop();
        ((LinearLayout) list.get().findViewById(R.id.layout_address_choose_container)).getChildAt(0)
                .findViewById(R.id.layout_address_view_actions).performClick();
        list.pause().stop();
        WaitFor("the load's end", () -> list.get().isFinishing());
        // The list still starts the home screen once the load is done.
        assertEquals(RestaurantListActivity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void AnAddressNeedsCityAndStreetIsGeocodedAndPlacedOnTheMap() throws Exception {
        LaunchHome(0);
        AddressChooseActivity list = FromDrawer(R.id.layout_settings_address, AddressChooseActivity.class);
        AddressAddActivity add = Show(AddressAddActivity.class, NextStartedActivity(AddressAddActivity.class));
        // With every field empty, the city is reported first.
        Tap(add, R.id.text_view_add_address_save);
        assertEquals(App().getString(R.string.screen_add_address_fill_city), Text(add, R.id.text_view_add_address_message));
        Type(add, R.id.hint_edit_city, "Atlantis");
        Tap(add, R.id.text_view_add_address_save);
        assertEquals(App().getString(R.string.screen_add_address_fill_street), Text(add, R.id.text_view_add_address_message));
        // No geocode request is made until both city and street are filled.
        assertFalse(Requested("geocode"));
        Type(add, R.id.hint_edit_street, "Nowhere 1");
        Tap(add, R.id.text_view_add_address_save);
        WaitFor("the unknown address's message", () -> Requested("geocode") && add.findViewById(R.id.text_view_add_address_save).isEnabled());
        // A place the geocoder cannot find shows the street message again, re-enables save, and
        // stores nothing.
        assertEquals(App().getString(R.string.screen_add_address_fill_street), Text(add, R.id.text_view_add_address_message));
        assertEquals(0, AddressMng.getInstance(add).GetAddressList().size());

        Type(add, R.id.hint_edit_city, "Glyfada");
        Type(add, R.id.hint_edit_street, "Lazaraki 10");
        Type(add, R.id.hint_edit_zip, "16675");
        Tap(add, R.id.text_view_add_address_save);
        AddressMapActivity map = Show(AddressMapActivity.class, NextStartedActivity(AddressMapActivity.class));
        // Only city and street are geocoded, joined by ", " and percent-encoded. The postcode is
        // not part of the query.
        assertTrue(Requested("/maps/api/geocode/json?address=Glyfada%2C%20Lazaraki%2010&key="));
        GoogleMap googleMap = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.address_map_info)).getMap();
        assertEquals(new LatLng(37.8661, 23.7533), googleMap.getCameraPosition().target);
        // Before the pin is moved, the skip control shows and the save button is gone.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), Visibility(map, R.id.layout_pin_skip, R.id.text_view_address_map_save));

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.8670, 23.7540), 17));   // the user drags the map
        WaitFor("the save button", () -> map.findViewById(R.id.text_view_address_map_save).getVisibility() == View.VISIBLE);
        // After the camera moves, save appears, skip becomes invisible, and the satellite toggle
        // shows.
        assertEquals(Arrays.asList(View.INVISIBLE, View.VISIBLE), Visibility(map, R.id.layout_pin_skip, R.id.layout_map_satellite));
        Tap(map, R.id.text_view_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        Tap(map, R.id.text_view_map);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());
        Tap(map, R.id.text_view_address_map_save);
        Address saved = AddressMng.getInstance(map).GetAddressList().get(0);
        // The saved point is where the camera was moved to (37.8670, 23.7540), not the geocoded
        // point (37.8661, 23.7533).
        assertEquals(37.8670, saved.GetLatitude(), 1e-6);
        assertEquals(23.7540, saved.GetLongitude(), 1e-6);
        assertFalse(saved.GetPinSkipped());
        // The stored JSON prints 37.8670 as 37.867.
        assertTrue(StorageScript().contains("\"street\":\"Lazaraki 10\",\"latitude\":37.867"));
        AddressChooseActivity listAgain = Show(AddressChooseActivity.class, NextStartedActivity(AddressChooseActivity.class));
        assertEquals(Arrays.asList("Glyfada, Lazaraki 10, 16675"), CardTexts(listAgain.findViewById(R.id.layout_address_choose_container)));
    }

    @Test
    public void EditShowsTheLabelsAndKeepsThePinWhenCityAndStreetStay() {
        // The pin is marked as placed so the test can check that editing keeps it.
        Address placed = Saved("1700000001", "Glyfada", "Lazaraki 10", "16675", 37.8670, 23.7540);
        placed.SetPinSkipped(false);
        LaunchHome(0);
        AddressChooseActivity list = FromDrawer(R.id.layout_settings_address, AddressChooseActivity.class);
        AddressView card = (AddressView) ((LinearLayout) list.findViewById(R.id.layout_address_choose_container)).getChildAt(0);
        card.findViewById(R.id.layout_address_edit_actions).performClick();
        card.findViewById(R.id.layout_edit).performClick();
        AddressAddActivity edit = Show(AddressAddActivity.class, NextStartedActivity(AddressAddActivity.class));
        assertEquals(App().getString(R.string.screen_add_address_title_edit_location), Text(edit, R.id.text_view_add_address_screen_title));
        List<String> labels = new ArrayList<String>();
        for (int field : new int[]{R.id.hint_edit_city, R.id.hint_edit_street, R.id.hint_edit_zip}) {
            TextView label = edit.findViewById(field).findViewById(R.id.text_view_hint);
            labels.add(label.getVisibility() == View.VISIBLE ? label.getText().toString() : "hidden");
        }
        // In edit mode all three field labels are visible and show their texts.
        assertEquals(Arrays.asList("City", "Street and number", "Postcode"), labels);

        Type(edit, R.id.hint_edit_zip, "16674");
        Tap(edit, R.id.text_view_add_address_save);
        AddressMapActivity map = Show(AddressMapActivity.class, NextStartedActivity(AddressMapActivity.class));
        // The city and street are unchanged, so the stored point is reused instead of being
        // geocoded again.
        assertFalse("a changed zip only must not geocode again", Requested("geocode"));
        Tap(map, R.id.layout_pin_skip);
        Address kept = AddressMng.getInstance(map).GetAddress("1700000001");
        // Skipping the pin keeps the stored point and leaves the pin marked as placed, with only
        // the postcode changed. The %.4f format prints 37.8670 with its trailing zero.
        assertEquals("16674 37.8670 23.7540 false", String.format("%s %.4f %.4f %s", kept.GetZip(), kept.GetLatitude(), kept.GetLongitude(), kept.GetPinSkipped()));

        // The edit screen is opened again with the same intent, so the same address is edited.
        AddressAddActivity again = Show(AddressAddActivity.class, edit.getIntent());
        Type(again, R.id.hint_edit_street, "Kyprou 5");
        Tap(again, R.id.text_view_add_address_save);
        Show(AddressMapActivity.class, NextStartedActivity(AddressMapActivity.class));
        assertTrue(Requested("address=Glyfada%2C%20Kyprou%205"));
        // A changed street is geocoded again. The address object returned earlier now holds Kyprou
        // 5's latitude.
        assertEquals(37.8688, kept.GetLatitude(), 1e-6);
    }

    @Test
    public void DeletingAnAddressRemovesItAndClearsItAsTheCurrentOne() throws Exception {
        Saved("1700000001", "Glyfada", "Lazaraki 10", "16675", 37.8661, 23.7533);
        Saved("1700000002", "Glyfada", "Kyprou 5", "16674", 37.8688, 23.7569);
        LaunchHome(0);
        AddressMng addresses = AddressMng.getInstance(App());
        addresses.SaveCurrentAddressName("1700000002");
        addresses.SetReferenceLocationIsAddress(true);
        AddressChooseActivity list = FromDrawer(R.id.layout_settings_address, AddressChooseActivity.class);
        LinearLayout cards = list.findViewById(R.id.layout_address_choose_container);

        // Card 1 is Lazaraki 10, which is not the current address, so the current address stays
        // Kyprou 5.
        Delete(cards.getChildAt(1));
        assertEquals(Arrays.asList("Glyfada, Kyprou 5, 16674"), CardTexts(cards));
        assertEquals(1, addresses.GetAddressList().size());
        assertTrue(addresses.GetReferenceLocationIsAddress() && addresses.GetCurrentAddressName().equals("1700000002"));
        assertTrue(StorageScript().contains("Kyprou 5") && !StorageScript().contains("Lazaraki 10"));

        Delete(cards.getChildAt(0));
        // Both counts are never negative, so a sum of 0 means no cards and no stored addresses
        // remain.
        assertEquals(0, cards.getChildCount() + addresses.GetAddressList().size());
        assertFalse(addresses.GetReferenceLocationIsAddress());
        // Deleting the current address clears its name to "" and turns off the
        // reference-is-address flag.
        assertEquals("", addresses.GetCurrentAddressName());
    }

    /**
     * Seeds one address straight into AddressMng and returns it, so a test can change the same
     * object afterwards.
     */
    private static Address Saved(String name, String city, String street, String zip, double lat, double lng) {
        Address address = new Address();
        address.SetName(name);
        address.SetCity(city);
        address.SetAddress(street);
        address.SetZip(zip);
        address.SetLatitude(lat);
        address.SetLongitude(lng);
        AddressMng.getInstance(App()).SaveAddress(address);
        return address;
    }

    /**
     * Deleting takes two clicks: the first opens the card's edit actions, and the second picks
     * delete.
     */
    private static void Delete(View card) {
        card.findViewById(R.id.layout_address_edit_actions).performClick();
        card.findViewById(R.id.layout_delete).performClick();
    }

    /**
     * Returns the details text of every card, in the order they are shown.
     */
    private static List<String> CardTexts(LinearLayout cards) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < cards.getChildCount(); i++)
            texts.add(((TextView) cards.getChildAt(i).findViewById(R.id.text_view_address_details)).getText().toString());
        return texts;
    }

    /**
     * Returns the visibility of each view, in the order the ids are given.
     */
    private static List<Integer> Visibility(AddressMapActivity map, int... ids) {
        List<Integer> visibility = new ArrayList<Integer>();
        for (int id : ids)
            visibility.add(map.findViewById(id).getVisibility());
        return visibility;
    }

    private static boolean Requested(String part) {
        // A substring match against every request the stub server has recorded, so the test does
        // not depend on full URLs or on the order of requests.
        return StubServer.GetRequests().stream().anyMatch(r -> r.contains(part));
    }
}
