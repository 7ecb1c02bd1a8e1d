package com.brivolio.clientapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.brivolio.clientapp.Dialogs.ChooseFavoriteDialog;
import com.brivolio.clientapp.Screens.ScanActivity;

import com.brivolio.clientapp.Screens.RestaurantListActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches the app from its
 * launcher activity with the device located, follows it to the home screen, prints what is on screen and saves a
 * screenshot to target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTest {

    @Test
    public void Start() throws Exception {
        SetDevicePosition(LAT, LNG);
        ScanActivity launch = Show(ScanActivity.class, new Intent(App(), ScanActivity.class));
        Show(launch.getWindow().getDecorView(), launch.getPackageName() + " ScanActivity", "launch");
        if (!Utils.isWLA(launch)) {
            // The base program's first launch asks for a favourite: the user taps the first restaurant.
            WaitFor("the choose-favourite dialog", () -> ShadowDialog.getLatestDialog() instanceof ChooseFavoriteDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            Show(dialog.getWindow().getDecorView(), launch.getPackageName() + " ChooseFavoriteDialog", "choose-favorite");
            ((ViewGroup) dialog.findViewById(R.id.layout_dialog_content)).getChildAt(0).performClick();
        }
        RestaurantListActivity home = Show(RestaurantListActivity.class, NextStartedActivity(RestaurantListActivity.class));
        WaitFor("the home screen's restaurants", () -> ClientLocalDatabaseMng.getInstance(home, false).GetRestaurantList().size() > 0);
        Show(home.getWindow().getDecorView(), home.getPackageName() + " RestaurantListActivity", "home");
    }

    static void Show(View screen, String what, String name) throws Exception {
        System.out.println("== " + what + " shows:");
        for (String text : Texts(screen))
            System.out.println("   " + text.replace('\n', ' '));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + what.split(" ")[0] + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
