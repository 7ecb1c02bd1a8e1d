/*
 * Drives a located white-label launch against a stub server set up to fail. The failures are an
 * empty white_label or restaurants answer, or a minimum app version the app falls below.
 * WaitForDialog scans the shown dialogs and returns the first showing one of the requested class.
 * The tests then check the dialog texts and what the buttons do. In the update case they also
 * check that the prompt is the only dialog and that it leads to a store intent.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.brivolio.clientapp.Dialogs.MyDialog;
import com.brivolio.clientapp.Dialogs.UpdateDialog;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Screens.ScanActivity;
import com.brivolio.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Launch when the server cannot serve it: the connection dialog and the update prompt (white-label program). */
public class LaunchServerTest extends AppTest {

    private static ScanActivity LaunchLocated() {
        SetDevicePosition(LAT, LNG);
        return Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
    }

    /** The first shown dialog of the class, once one shows. */
    private static Dialog WaitForDialog(final Class<? extends Dialog> cls) {
        // A one-element array holds the match, because the lambda cannot assign a local variable.
        final Dialog[] found = new Dialog[1];
        WaitFor("a " + cls.getSimpleName(), () -> {
            // The found[0] == null check keeps the earliest match when several dialogs of the
            // class are showing.
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                if (cls.isInstance(dialog) && dialog.isShowing() && found[0] == null)
                    found[0] = dialog;
            return found[0] != null;
        });
        return found[0];
    }

    private static List<String> DialogTexts(Dialog dialog) {
        return Texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void UnknownBundleShowsTheConnectionDialogAndRetryLoadsOnceTheServerAnswers() {
        // An empty JSON object for white_label is expected to bring up the connection dialog.
        StubServer.SetData("white_label", "{}");
        LaunchLocated();
        Dialog dialog = WaitForDialog(MyDialog.class);
        assertEquals(Arrays.asList("Connection problem", "Could not reach the server. Please check your internet connection.", "Retry", "Exit"),
                DialogTexts(dialog));
        // Resetting the stub before Retry lets the repeated request succeed, so the home screen
        // can open.
        StubServer.ResetState();
        // Here button_dialog_cancel carries Retry, while the next test uses button_dialog_ok as
        // Exit.
        dialog.findViewById(R.id.button_dialog_cancel).performClick();
        NextStartedActivity(RestaurantListActivity.class);
    }

    @Test
    public void AFailedRestaurantListShowsTheDialogAndExitClosesTheApp() {
        StubServer.SetData("restaurants", "{}");
        ScanActivity launch = LaunchLocated();
        Dialog dialog = WaitForDialog(MyDialog.class);
        // The restaurant request must have been sent, so the dialog comes from that request's
        // failure.
        assertTrue(StubServer.GetRequests().toString(), StubServer.GetRequests().toString().contains("/api/restaurant/?lat="));
        dialog.findViewById(R.id.button_dialog_ok).performClick();
        assertTrue(launch.isFinishing());
    }

    @Test
    public void AnOutdatedAppIsToldToUpdateAndSentToItsOwnStorePage() {
        // The test expects the app's own version to fall below this minimum.
        StubServer.SetMinAppVersion("1.0.120");
        LaunchLocated();
        Dialog dialog = WaitForDialog(UpdateDialog.class);
        // Every request is refused; the prompt stays alone, not under a connection dialog or more prompts.
        WaitFor("the white-label request", () -> StubServer.GetRequests().toString().contains("white_label/init"));
        // Waiting two more seconds gives any late dialog time to appear before the single-dialog
        // check.
        final long settled = System.currentTimeMillis() + 2000;
        WaitFor("the launch to settle", () -> System.currentTimeMillis() > settled);
        // getShownDialogs lists every dialog shown so far, so this fails if any other dialog
        // appeared even briefly.
        assertEquals(Arrays.asList(dialog), ShadowDialog.getShownDialogs());
        assertEquals(Arrays.asList("Update available", "A new version of the app is available. Please update it to keep ordering.", "Update"),
                DialogTexts(dialog));
        dialog.findViewById(R.id.button_dialog_ok).performClick();
        Intent store = shadowOf(App()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the white-label package, the same one LaunchTest asserts.
        assertEquals(Uri.parse("market://details?id=com.brivolio.glyfadaburger"), store.getData());
    }
}
