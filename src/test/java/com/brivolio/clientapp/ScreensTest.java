/*
 * Tests the profile, languages, terms and about screens of the white-label program. Each is opened
 * by LaunchHome(0) and FromDrawer; the id is unused, since the favourite dialog only appears
 * outside the white-label program. BackHome resumes the kept home screen, showing what a finished
 * screen changed there. Profile results are read from PersonalData's static fields and from
 * StorageScript, the last script the hidden storage WebView ran. Language and about checks use the
 * requests StubServer recorded and what its packs and pages return.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brivolio.clientapp.Dialogs.MyDialog;
import com.brivolio.clientapp.Screens.AboutActivity;
import com.brivolio.clientapp.Screens.LanguagesActivity;
import com.brivolio.clientapp.Screens.ProfileActivity;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Screens.TermsActivity;
import com.brivolio.clientapp.Views.HintEditText;
import com.brivolio.clientapp.Views.LanguageView;
import com.brivolio.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** Profile, Languages, Terms and About in the white-label program, each opened from the home screen's drawer. */
public class ScreensTest extends ScreenSteps {

    @Test
    public void ProfileSavesContactDetailsAndAMalformedEmailSavesNothing() throws Exception {
        LaunchHome(0);
        ProfileActivity profile = FromDrawer(R.id.layout_settings_profile, ProfileActivity.class);
        Type(profile, R.id.edit_text_profile_first_name, "Maria");
        Type(profile, R.id.edit_text_profile_last_name, "Pappa");
        // An email without "@" must block the save.
        Type(profile, R.id.edit_text_profile_email, "maria.example");
        Type(profile, R.id.edit_text_profile_phone, "+306900000001");
        Tap(profile, R.id.text_view_profile_save);
        // The message row shows the invalid-email text, and the screen stays open. The
        // concatenation of first name and email is empty only if neither was saved, and the
        // storage script must not carry the typed name.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_profile_message).getVisibility());
        assertEquals(App().getString(R.string.screen_profile_invalid_email), Text(profile, R.id.text_view_profile_message));
        assertFalse(profile.isFinishing());
        assertEquals("", PersonalData.mFirstName + PersonalData.mEmail);
        assertFalse(StorageScript().contains("Maria"));

        // Only the email is corrected; the other fields keep what was typed, so this save stores
        // all four.
        Type(profile, R.id.edit_text_profile_email, "maria@mail.example");
        Tap(profile, R.id.text_view_profile_save);
        assertTrue(profile.isFinishing());
        assertEquals(Arrays.asList("Maria", "Pappa", "maria@mail.example", "+306900000001"),
                Arrays.asList(PersonalData.mFirstName, PersonalData.mLastName, PersonalData.mEmail, PersonalData.mPhone));
        // Only the start of the call is fixed: the contact fields in this order inside the JSON
        // argument. The rest of the call is not checked.
        assertTrue(StorageScript(), StorageScript().startsWith("saveDataToLocalStorage('{\"firstName\":\"Maria\",\"lastName\":\"Pappa\","
                + "\"phone\":\"+306900000001\",\"email\":\"maria@mail.example\""));

        // Reopening the profile after BackHome shows that the saved email fills the field again.
        BackHome();
        ProfileActivity again = FromDrawer(R.id.layout_settings_profile, ProfileActivity.class);
        assertEquals("maria@mail.example", ((HintEditText) again.findViewById(R.id.edit_text_profile_email)).GetText());
    }

    @Test
    public void LanguagesListsTheServersPacksAndAChosenOneChangesTheTexts() {
        LaunchHome(0);
        LanguagesActivity languages = FromDrawer(R.id.layout_settings_languages, LanguagesActivity.class);
        LinearLayout rows = languages.findViewById(R.id.layout_language_container);
        // Rows arrive after the server's pack list is fetched, so the test waits for them before
        // reading texts.
        WaitFor("the language rows", () -> rows.getChildCount() > 0);
        assertEquals(Arrays.asList("Deutsch", "Ελληνικά"), Texts(rows));
        // On failure the message lists every request the server saw.
        assertTrue(StubServer.GetRequests().toString(), StubServer.GetRequests().stream().anyMatch(
                r -> r.contains("/api/translation/language_pack/?app=brivolio_android")));
        // Taps the second pack; the test waits for the screen to finish and then checks that
        // pack's file was requested.
        rows.getChildAt(1).performClick();
        WaitFor("the pack download", languages::isFinishing);
        assertTrue(StubServer.GetRequests().stream().anyMatch(r -> r.contains("/api/translation/pack/el.json")));

        RestaurantListActivity home = BackHome();
        // Home drawer labels now come from the chosen pack.
        assertEquals("Γλώσσες", Text(home, R.id.text_view_settings_languages));
        assertEquals("Καταστήματα κατά απόσταση", Text(home, R.id.text_view_locations_by_distance));
        LanguagesActivity again = FromDrawer(R.id.layout_settings_languages, LanguagesActivity.class);
        LinearLayout rowsAgain = again.findViewById(R.id.layout_language_container);
        // Waits for exactly two rows, so the checkmarks are read only after both exist. Only the
        // chosen second row may show its checkmark.
        WaitFor("the language rows", () -> rowsAgain.getChildCount() == 2);
        List<Integer> checked = new ArrayList<Integer>();
        for (int i = 0; i < 2; i++)
            checked.add(rowsAgain.getChildAt(i).findViewById(R.id.image_view_checked).getVisibility());
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), checked);
    }

    /** Find 12: a pack that can't be downloaded gives the row back and tells of the connection problem. */
    @Test
    public void AChosenLanguageWhosePackFailsGivesTheRowBackAndSaysSo() {
        // The server's list now offers a single pack, which this test expects to fail to download.
        StubServer.SetData("language_packs", "[{\"app\": \"brivolio_android\", \"language_code\": \"fr\", \"name\": \"Français\", \"id\": 3, \"app_version\": \"1.0\"}]");
        LaunchHome(0);
        LanguagesActivity languages = FromDrawer(R.id.layout_settings_languages, LanguagesActivity.class);
        LinearLayout rows = languages.findViewById(R.id.layout_language_container);
        WaitFor("the language rows", () -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        // Waits until a MyDialog is both latest and showing. Its text must include the no-internet
        // message.
        WaitFor("the connection dialog", () -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(App().getString(R.string.dialog_connection_no_internet)));
        // The row's progress indicator is hidden again, and the screen stays open for another
        // choice.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.image_view_progress).getVisibility());
        assertFalse(languages.isFinishing());
    }

    @Test
    public void TermsShowTheirText() {
        LaunchHome(0);
        TermsActivity terms = FromDrawer(R.id.layout_settings_terms, TermsActivity.class);
        // The terms screen shows exactly two texts: its title and the terms content string.
        assertEquals(Arrays.asList(App().getString(R.string.screen_terms_title), App().getString(R.string.terms_content)),
                Texts(terms.getWindow().getDecorView()));
    }

    @Test
    public void AboutLoadsTheServersPageWithAppNameVersionLanguageAndCompany() throws Exception {
        LaunchHome(0);
        AboutActivity about = FromDrawer(R.id.layout_settings_about, AboutActivity.class);
        String url = shadowOf((WebView) about.findViewById(R.id.web_view_about)).getLastLoadedUrl();
        // The language code is read back from ResourceMng, so the assertion holds whichever
        // language is selected.
        String language = ResourceMng.getInstance(about).GetSelectedLanguageCode();
        // The white-label URL adds company_id 7 after the language code.
        assertEquals("https://www.restaurant-api.example/api/clientapp/about/?app_name=" + App().getString(R.string.app_name)
                + "&app_version=1.0.119&language_code=" + language + "&company_id=7", url);
        // Fetches the page at that URL; the "\A" delimiter makes next() return the whole body as
        // one token.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("app_version: 1.0.119") && page.contains("company_name: Glyfada Burger Co."));
    }
}
