/*
 * Checks that contact details and addresses round-trip through the ordering site's storage,
 * reached through BaseActivity's static hidden WebView. Robolectric's WebView runs no JavaScript,
 * so AnswerPage plays the page. It takes each script the app evaluated, records the called
 * function's name, and answers the callback with Run, which keeps the stored text in mStored.
 * Restart clears the app's singletons and the static WebView but keeps mStored and the device's
 * files, so a later Start models a new process reading storage back. Tests cover a normal round
 * trip, a one-time move of older SharedPreferences data, and storage text that is not a JSON
 * object.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.brivolio.clientapp.Screens.BaseActivity;
import com.brivolio.clientapp.Screens.ProfileActivity;
import com.brivolio.clientapp.Views.HintEditText;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Contact details and addresses kept in the ordering site's storage through the hidden WebView. */
public class WebStorageTest extends AppTest {

    /**
     * What a load returns while nothing is stored: empty contact fields, no current address and an
     * empty addresses object.
     */
    private static final String EMPTY = "{\"firstName\":\"\",\"lastName\":\"\",\"email\":\"\",\"phone\":\"\",\"currentAddressCode\":\"\",\"addresses\":{}}";
    /**
     * Holds quotes, a comma and a newline, so it must survive JSON escaping inside a single-quoted
     * script literal; Run rejects a raw newline in the decoded JSON.
     */
    private static final String NOTE = "Ring \"twice\",\nthen wait";

    /** The site's storage (its client_data item), kept across app starts. */
    private String mStored = null;
    /**
     * The last callback answered. AnswerPage stops once the shadow's latest callback is this one,
     * so no callback is answered twice.
     */
    private ValueCallback<String> mAnswered = null;
    /** The functions the app called in the last answers. */
    private List<String> mScripts = new ArrayList<String>();

    @Before
    public void NoPageYet() throws Exception {
        // Each test starts with fresh app singletons and no storage page; mStored starts null,
        // since JUnit builds a new instance per test.
        Restart();
    }

    @Test
    public void ContactDetailsAndAddressesGoToTheSitesStorageAndComeBackIntact() throws Exception {
        // Two addresses: the first has a note and a pin and is made current, the second skips its
        // pin and has no coordinates.
        AddressMng addresses = AddressMng.getInstance(App());
        addresses.SaveAddress(NewAddress("1700000001", "Lazaraki 10", NOTE, false));
        addresses.SaveAddress(NewAddress("1700000002", "Kyprou 7", "", true));
        addresses.SaveCurrentAddressName("1700000001");
        addresses.SetReferenceLocationIsAddress(true);

        ProfileActivity profile = Start();
        // The quote, apostrophe and backslash in these names must pass through both JSON escaping
        // and the single-quoted script literal unchanged.
        Type(profile, R.id.edit_text_profile_first_name, "Anna \"Jo\"");
        Type(profile, R.id.edit_text_profile_last_name, "O'Neil\\Smith");
        Type(profile, R.id.edit_text_profile_email, "anna@mail.example");
        Type(profile, R.id.edit_text_profile_phone, "+306900000009");
        profile.findViewById(R.id.text_view_profile_save).performClick();
        AnswerPage();
        // Saving the profile makes exactly one storage call, a save.
        assertEquals(Arrays.asList("saveDataToLocalStorage"), mScripts);
        JsonObject stored = new JsonParser().parse(mStored).getAsJsonObject();
        assertEquals("O'Neil\\Smith", stored.get("lastName").getAsString());
        // The stored note compares equal to NOTE, so its quotes and newline came through both
        // escaping layers intact.
        assertEquals(NOTE, stored.getAsJsonObject("addresses").getAsJsonObject("1700000001").get("moreAddress").getAsString());

        // The next start of the app holds nothing on the device and reads the site's storage back.
        Restart();
        // After Restart the device holds nothing in memory, so these values can only come from
        // mStored via the load answer.
        Start();
        assertEquals(Arrays.asList("Anna \"Jo\"", "O'Neil\\Smith", "anna@mail.example", "+306900000009"),
                Arrays.asList(PersonalData.mFirstName, PersonalData.mLastName, PersonalData.mEmail, PersonalData.mPhone));
        addresses = AddressMng.getInstance(App());
        assertEquals(2, addresses.GetAddressList().size());
        Address placed = addresses.GetAddress("1700000001"), skipped = addresses.GetAddress("1700000002");
        // Every field of the first address comes back, including pin skipped false; the latitude
        // follows with a tolerance.
        assertEquals(Arrays.asList("Glyfada", "Lazaraki 10", NOTE, "16675", "B", "2", false),
                Arrays.asList(placed.GetCity(), placed.GetAddress(), placed.GetSpecialInstructions(), placed.GetZip(),
                        placed.GetBloc(), placed.GetFloor(), placed.GetPinSkipped()));
        assertEquals(37.8612, placed.GetLatitude(), 1e-9);
        // The pin-skipped address comes back with its flag set.
        assertEquals(Arrays.asList("Kyprou 7", true), Arrays.asList(skipped.GetAddress(), skipped.GetPinSkipped()));

        // What the user sees on the profile screen opened after the read-back.
        ProfileActivity shown = Show(ProfileActivity.class, new Intent(App(), ProfileActivity.class));
        // The read-back names reach the profile screen's fields.
        assertTrue(Texts(shown.getWindow().getDecorView()).containsAll(Arrays.asList("Anna \"Jo\"", "O'Neil\\Smith")));
    }

    @Test
    public void OlderDeviceDataMovesToTheSitesStorageOnce() throws Exception {
        // Fills the SharedPreferences files the app used before, so the first Start finds older
        // device data to move.
        App().getSharedPreferences("PersonalDataFile", Context.MODE_PRIVATE).edit().putString("first_name", "Nikos")
                .putString("last_name", "Georgiou").putString("email", "nikos@mail.example").putString("phone", "+306900000002").commit();
        // The older address list uses m-prefixed fields. Its note holds escaped quotes that must
        // come out as Door "B".
        App().getSharedPreferences("address_list_file_name", Context.MODE_PRIVATE).edit().putString("address_list_db",
                "{\"address_list\":[{\"mName\":\"1600000000\",\"mAddress\":\"Poseidonos 40\",\"mSpecialInstructions\":\"Door \\\"B\\\"\","
                + "\"mLatitude\":37.86,\"mLongitude\":23.75,\"mCity\":\"Glyfada\",\"mZip\":\"16675\",\"mPinSkipped\":false}]}").commit();

        Start();
        // The first start saves the moved data, then loads it back.
        assertEquals(Arrays.asList("saveDataToLocalStorage", "loadDataFromLocalStorage"), mScripts);
        JsonObject stored = new JsonParser().parse(mStored).getAsJsonObject();
        assertEquals("nikos@mail.example", stored.get("email").getAsString());
        assertEquals("Door \"B\"", stored.getAsJsonObject("addresses").getAsJsonObject("1600000000").get("moreAddress").getAsString());
        PersonalData device = PersonalData.getInstance(App());
        // Once moved, the device copies are emptied and the older address list is cleared. The
        // in-memory values checked next come from the site's storage.
        assertEquals("", device.GetFirstName() + device.GetLastName() + device.GetEmail() + device.GetPhone());
        assertTrue(AddressMng.getInstance(App()).GetOldAddressList().isEmpty());
        assertEquals("Georgiou", PersonalData.mLastName);
        assertEquals("Poseidonos 40", AddressMng.getInstance(App()).GetAddress("1600000000").GetAddress());

        // Moved once: the next start only reads the site's storage.
        Restart();
        Start();
        // The second start finds no older data, so it only loads.
        assertEquals(Arrays.asList("loadDataFromLocalStorage"), mScripts);
        assertEquals("Nikos", PersonalData.mFirstName);
        assertEquals("Door \"B\"", AddressMng.getInstance(App()).GetAddress("1600000000").GetSpecialInstructions());
    }

    /** Find 14: storage text that is no JSON object leaves the device's data as it is, and the screen goes on. */
    @Test
    public void UnreadableStorageTextLeavesTheDeviceDataAsItIs() throws Exception {
        // The JSON is cut before its closing brace. Run hands it back as a JSON string, and the
        // app must leave its data empty.
        mStored = "{\"firstName\":\"Anna\"";
        Start();
        assertEquals(Arrays.asList("loadDataFromLocalStorage"), mScripts);
        assertEquals("", PersonalData.mFirstName);
        assertTrue(AddressMng.getInstance(App()).GetAddressList().isEmpty());
    }

    // ---- helpers ----

    private static Address NewAddress(String name, String street, String note, boolean pinSkipped) {
        Address address = new Address();
        address.SetName(name);
        address.SetCity("Glyfada");
        address.SetAddress(street);
        address.SetZip("16675");
        address.SetSpecialInstructions(note);
        address.SetBloc("B");
        address.SetFloor("2");
        address.SetPinSkipped(pinSkipped);
        // Coordinates are set only when the pin is not skipped, matching the second address's lack
        // of them.
        if (!pinSkipped) {
            address.SetLatitude(37.8612);
            address.SetLongitude(23.7551);
        }
        return address;
    }

    /** Opens a screen of the app; the hidden storage page finishes loading and the page answers. */
    private ProfileActivity Start() throws Exception {
        ProfileActivity screen = Show(ProfileActivity.class, new Intent(App(), ProfileActivity.class));
        WebView page = StoragePage();
        // Opening any screen must point the hidden page at the site's client page.
        assertEquals("https://www.ordering.example/mobile/client.html", shadowOf(page).getLastLoadedUrl());
        // Page-finished is called by hand, because Robolectric's WebView loads nothing. That call
        // sets off the app's first storage script, which AnswerPage then answers.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        AnswerPage();
        return screen;
    }

    /** A new process: the app's singletons and its page are gone, the device's files and the site's storage stay. */
    private void Restart() throws Exception {
        // Clears the app's singletons, then nulls the static WebView by reflection, so the next
        // screen creates a new page as a new process would.
        ResetApp();
        Field f = BaseActivity.class.getDeclaredField("mCommunicationWebView");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Reads the static page by reflection; it is null until a screen has created one.
     */
    private static WebView StoragePage() throws Exception {
        Field f = BaseActivity.class.getDeclaredField("mCommunicationWebView");
        f.setAccessible(true);
        return (WebView) f.get(null);
    }

    private static void Type(ProfileActivity profile, int id, String text) {
        ((HintEditText) profile.findViewById(id)).GetEditTextView().setText(text);
    }

    /** Answers the app's scripts as the storage page (stubs/server/data/client.html) would. */
    private void AnswerPage() throws Exception {
        // Answering one script may make the app evaluate another, as the older-data move does with
        // save then load. The loop keeps answering until no unanswered callback remains.
        WebView page = StoragePage();
        // Cleared per call, so mScripts lists only the functions of this round.
        mScripts.clear();
        while (shadowOf(page).getLastEvaluatedJavascriptCallback() != null && shadowOf(page).getLastEvaluatedJavascriptCallback() != mAnswered) {
            String script = shadowOf(page).getLastEvaluatedJavascript();
            mAnswered = shadowOf(page).getLastEvaluatedJavascriptCallback();
            // Keeps only the function name, the text before the first "(".
            mScripts.add(script.substring(0, script.indexOf('(')));
            mAnswered.onReceiveValue(Run(script));
        }
    }

    /** The page's two functions; a value comes back as WebView reports it, JSON-encoded. */
    private String Run(String script) {
        if (script.startsWith("saveDataToLocalStorage('")) {
            StringBuilder json = new StringBuilder();
            // Decodes the single-quoted argument: a backslash before n, t or r becomes that
            // control character, and any other escaped character stands for itself. For example,
            // \' gives ' and \\ gives \.
            int i = "saveDataToLocalStorage('".length();
            for (char c; (c = script.charAt(i)) != '\''; i++) {
                if (c == '\\') {
                    c = script.charAt(++i);
                    json.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
                } else json.append(c);
            }
            // After the closing quote the script must end with the two further arguments,
            // 'android' and a quoted value.
            assertTrue(script, script.substring(i + 1).matches(",'android','[^']*'\\)"));
            // A newline in NOTE must reach the page as backslash and n inside the JSON; a raw one
            // here fails the test.
            for (char c : json.toString().toCharArray())
                assertTrue("JSON.parse throws on a raw control character: " + json, c >= 0x20);
            // The argument must parse as a JSON object before it is kept.
            new JsonParser().parse(json.toString()).getAsJsonObject();
            mStored = json.toString();
            return "true";
        }
        // Any script that is not a save must be a load with the same two trailing arguments.
        assertTrue(script, script.matches("loadDataFromLocalStorage\\('android','[^']*'\\)"));
        return new GsonBuilder().disableHtmlEscaping().create().toJson(mStored != null ? mStored : EMPTY);
    }
}
