/*
 * Verifies what the white-label launch downloads: the language pack matching the device locale or
 * a saved choice, the country reported by the server, and the push token. HomeTextsIn launches
 * with a position and takes the home intent. It then waits until ResourceMng reports the given
 * language code, and only after that shows the home screen, so its texts come from that pack.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Screens.ScanActivity;
import com.brivolio.stubserver.StubServer;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** What launch downloads and keeps: the language pack, the country, the push token (white-label program). */
public class LaunchDownloadsTest extends AppTest {

    /** Launches located; once the language pack of the code is in, opens the home screen and answers its texts. */
    private static List<String> HomeTextsIn(final String language) {
        SetDevicePosition(LAT, LNG);
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        Intent home = NextStartedActivity(RestaurantListActivity.class);
        // Showing the home screen before the code matches could render texts from a pack loaded
        // earlier.
        WaitFor("the " + language + " pack", () -> ResourceMng.getInstance(App()).GetSelectedLanguageCode().equals(language));
        return Texts(Show(RestaurantListActivity.class, home).getWindow().getDecorView());
    }

    @Test
    @Config(qualifiers = "de")
    public void TheDevicesLanguagePackIsDownloadedAndTheTextsComeFromIt() {
        List<String> texts = HomeTextsIn("de");
        // Two German strings show that the 'de' locale set by the Config qualifier chose the pack.
        assertTrue(texts.toString(), texts.contains("Standorte nach Entfernung") && texts.contains("Geöffnet"));
    }

    @Test
    @Config(qualifiers = "de")
    public void TheChosenLanguageBeatsTheDevicesAndKeysThePackLacksKeepTheAppsText() {
        // Saving Greek first makes it the selected language, even though the qualifier makes the
        // device German.
        ResourceMng.getInstance(App()).SaveSelectedLanguage("el", "Ελληνικά", 1, "1.0", "");
        List<String> texts = HomeTextsIn("el");
        // The German 'Geöffnet' must be absent, which shows the device's pack was not mixed in.
        assertTrue(texts.toString(), texts.contains("Καταστήματα κατά απόσταση") && !texts.contains("Geöffnet"));
        // dialog_exit is expected to fall back to the app's own English resource, since the Greek
        // pack does not carry that key.
        assertEquals("Exit", ResourceMng.getInstance(App()).GetString(R.string.dialog_exit, "dialog_exit"));
    }

    @Test
    public void TheCountryFromTheServerAndThePushTokenAreKept() throws Exception {
        // The stub server is set to report DE, so the stored country can be compared against it.
        StubServer.SetDeviceCountry("DE");
        SetDevicePosition(LAT, LNG);
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        // The test treats no_push_token as the value of a token that has not been set.
        WaitFor("the country and the push token", () -> AddressMng.getInstance(App()).GetCountry().equals("DE")
                && !Utils.GetPushToken(App()).equals("no_push_token"));
        // The kept token must equal what InstanceID returns for the configured sender id and
        // scope.
        assertEquals(InstanceID.getInstance(App()).getToken(App().getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE),
                Utils.GetPushToken(App()));
        // The launch's restaurant load ends before the next test begins, as it writes the app's shared list.
        NextStartedActivity(RestaurantListActivity.class);
    }
}
