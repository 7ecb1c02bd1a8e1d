/*
 * Checks the base program's first located launch, where a choose-favourite dialog comes before
 * RestaurantListActivity opens. LaunchToChooseFavorite drives the launch to that dialog and
 * asserts that nothing has been started yet. Each test then picks either a restaurant row or the
 * actions area, and checks what ClientLocalDatabaseMng and Utils keep.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.brivolio.clientapp.Dialogs.ChooseFavoriteDialog;
import com.brivolio.clientapp.Dialogs.ChooseFavoriteItem;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Screens.ScanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Launch in the base program. */
public class LaunchBaseAppTest extends AppTest {

    /** Located launch up to the choose-favourite dialog, which comes before the home screen. */
    private static Dialog LaunchToChooseFavorite() {
        // These tests hold only for the base package; any other package fails right here.
        assertEquals("com.brivolio.clientapp", App().getPackageName());
        SetDevicePosition(LAT, LNG);
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        WaitFor("the choose-favourite dialog", () -> ShadowDialog.getLatestDialog() instanceof ChooseFavoriteDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // peekNextStartedActivity does not consume the intent, so a later NextStartedActivity can
        // still see the home screen.
        assertNull("home opened before the choice", shadowOf(App()).peekNextStartedActivity());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void FirstLaunchAsksForAFavouriteAndTheChoiceBecomesIt() {
        Dialog dialog = LaunchToChooseFavorite();
        assertTrue(Texts(dialog.getWindow().getDecorView()).contains("Choose your favorite restaurant"));
        ViewGroup rows = dialog.findViewById(R.id.layout_dialog_content);
        // Index 1 is taken as a restaurant row, which assumes the first such row sits at that
        // position in the content layout.
        ChooseFavoriteItem row = (ChooseFavoriteItem) rows.getChildAt(1);
        RestaurantDB chosen = row.GetRestaurant();
        assertTrue(Texts(row).contains(chosen.GetName()));
        row.performClick();
        NextStartedActivity(RestaurantListActivity.class);
        // The stored favourite id must equal the id of the restaurant behind the clicked row.
        assertEquals(chosen.GetId(), ClientLocalDatabaseMng.getInstance(App(), false).GetFavoriteRestaurantId());
        assertTrue(Utils.GetUserChoseFavorite(App()));
    }

    @Test
    public void AnotherRestaurantLeavesNoFavouriteAndIsNotAskedAgain() {
        Dialog dialog = LaunchToChooseFavorite();
        // Clicking the actions layout is the no-favourite choice, and -1 is then read back as the
        // favourite id.
        dialog.findViewById(R.id.layout_dialog_actions).performClick();
        NextStartedActivity(RestaurantListActivity.class);
        assertEquals(-1, ClientLocalDatabaseMng.getInstance(App(), false).GetFavoriteRestaurantId());

        // The next launch goes straight to the home screen.
        Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        NextStartedActivity(RestaurantListActivity.class);
        // assertSame with the first dialog shows that no new dialog was shown on the second
        // launch.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
