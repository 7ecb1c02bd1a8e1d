/*
 * Covers launches that arrive through a Branch order link. OpenOrderLink sets referring params
 * with an order/<id>/tracker/<tracker> deep-link path, places the device, shows ScanActivity and
 * remembers it in mLaunch. The app's reaction is read from three places: the favourite in
 * ClientLocalDatabaseMng, the contact and addresses in PersonalData and AddressMng, and the last
 * script run in the WebView. That WebView is held in BaseActivity's static mCommunicationWebView
 * field and read by reflection. The After hook waits for the launch to finish, so its background
 * writes do not reach the next test.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brivolio.clientapp.Screens.BaseActivity;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Screens.ScanActivity;
import com.brivolio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import io.branch.referral.Branch;

/** Launch from an order link (white-label program). */
public class LaunchOrderLinkTest extends AppTest {

    /** The last launch: its restaurant load ends before the next test begins, as the load writes the app's shared list. */
    private ScanActivity mLaunch;

    private ScanActivity OpenOrderLink(long restaurantId, String tracker) throws Exception {
        // For example, 101 and 6L2S-8A5K give the path order/101/tracker/6L2S-8A5K.
        Branch.setReferringParams(new JSONObject().put("$deeplink_path", "order/" + restaurantId + "/tracker/" + tracker));
        SetDevicePosition(LAT, LNG);
        return mLaunch = Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
    }

    @After
    public void LaunchEnds() {
        // Every test here calls OpenOrderLink first, so mLaunch is set when this runs.
        WaitFor("the launch's end", mLaunch::isFinishing);
    }

    /** The last script run in the ordering site's storage page. */
    private static String LastStorageScript() throws Exception {
        // The field is read with get(null), so it must be static; renaming it makes this lookup
        // throw NoSuchFieldException.
        Field field = BaseActivity.class.getDeclaredField("mCommunicationWebView");
        field.setAccessible(true);
        // String.valueOf turns a missing script into the text "null", so the contains checks stay
        // false instead of throwing while waiting.
        return String.valueOf(shadowOf((WebView) field.get(null)).getLastEvaluatedJavascript());
    }

    @Test
    public void TheOrdersRestaurantBecomesTheFavouriteAndTheContactAndAddressAreFilledIn() throws Exception {
        OpenOrderLink(101, "6L2S-8A5K");
        // Waiting on the storage script first means the order answer has been handled before the
        // favourite and the address are checked.
        WaitFor("the order's contact details", () -> LastStorageScript().contains("maria@mail.example"));
        assertEquals(101, ClientLocalDatabaseMng.getInstance(App(), false).GetFavoriteRestaurantId());
        // First name, last name and phone are joined with spaces so that one comparison covers all
        // three.
        assertEquals("Maria Papadopoulou +306900000001", PersonalData.mFirstName + " " + PersonalData.mLastName + " " + PersonalData.mPhone);
        List<Address> addresses = AddressMng.getInstance(App()).GetAddressList();
        assertEquals(1, addresses.size());
        Address address = addresses.get(0);
        // Eight address parts joined by '|' are compared at once, so a part stored in the wrong
        // field shows up in the failure message.
        assertEquals("Glyfada|Lazaraki 10|16675|Ring twice|B|Papadopoulou|2|4", address.GetCity() + "|" + address.GetAddress() + "|"
                + address.GetZip() + "|" + address.GetSpecialInstructions() + "|" + address.GetBloc() + "|" + address.GetIntercom()
                + "|" + address.GetFloor() + "|" + address.GetApartment());
        assertTrue(LastStorageScript().contains("Lazaraki 10"));
    }

    /** Find 7: a slow answer for the order link holds up neither the launch screen nor the details it brings. */
    @Test
    public void ASlowOrderAnswerDoesNotHoldUpTheLaunchScreen() throws Exception {
        // The order entry sets reply_after_ms to 6000, longer than the 4000 ms limit asserted
        // below, so the launch must be shown without waiting for this answer.
        StubServer.SetData("orders", "{\"7A1B-2C3D\": {\"status\": \"accepted\", \"order_id\": 5008, \"restaurant_id\": 101,"
                + " \"order_type\": \"pickup\", \"delivery_time\": \"20\", \"reply_after_ms\": 6000, \"client_first_name\": \"Eleni\","
                + " \"client_last_name\": \"Kosta\", \"client_email\": \"eleni@mail.example\", \"client_phone\": \"+306900000003\"}}");
        long start = System.currentTimeMillis();
        OpenOrderLink(101, "7A1B-2C3D");
        // The time runs from before OpenOrderLink until Show returns.
        assertTrue(System.currentTimeMillis() - start < 4000);
        WaitFor("the order's contact details", () -> LastStorageScript().contains("eleni@mail.example"));
    }

    /** Slip 17: an order without client_address_parts still has its contact details kept in the site's storage. */
    @Test
    public void AnOrderWithoutAnAddressKeepsTheContactDetails() throws Exception {
        OpenOrderLink(102, "3U9D-1F6H");
        WaitFor("the order's contact details", () -> LastStorageScript().contains("nikos@mail.example"));
        assertTrue(LastStorageScript(), LastStorageScript().contains("Georgiou") && LastStorageScript().contains("+306900000002"));
        assertEquals(102, ClientLocalDatabaseMng.getInstance(App(), false).GetFavoriteRestaurantId());
        // The order has no address parts, so nothing may be added to the address list.
        assertTrue(AddressMng.getInstance(App()).GetAddressList().isEmpty());
    }

    /** Find 2: a later order link makes its restaurant the favourite at once, though the earlier one was already loaded. */
    @Test
    public void ALaterOrderLinkReplacesTheLoadedFavourite() throws Exception {
        OpenOrderLink(101, "6L2S-8A5K");
        // The first launch reaches the home screen and stores its order details before the second
        // link, so the second favourite replaces one that is already loaded.
        NextStartedActivity(RestaurantListActivity.class);
        WaitFor("the first order's contact details", () -> LastStorageScript().contains("maria@mail.example"));
        ClientLocalDatabaseMng db = ClientLocalDatabaseMng.getInstance(App(), false);
        assertEquals(101, db.GetFavoriteRestaurant().GetId());

        OpenOrderLink(102, "3U9D-1F6H");
        // This is checked right after Show returns with no wait, so the switch must happen during
        // the second launch itself.
        assertEquals(102, db.GetFavoriteRestaurant().GetId());
        // The new favourite must also come first in the restaurant list.
        assertEquals(102, db.GetRestaurantList().get(0).GetId());
        WaitFor("the second order's contact details", () -> LastStorageScript().contains("nikos@mail.example"));
    }
}
