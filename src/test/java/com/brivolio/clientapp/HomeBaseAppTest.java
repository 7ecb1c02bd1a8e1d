/*
 * Drives the base program's home screen end to end under Robolectric. Each test launches through
 * the scan screen with Home(), then checks the carousel, map pins, filter dialog,
 * recommend-by-mail panel, drawer rows and downloaded pictures. Expected values come from the
 * restaurant list that ClientLocalDatabaseMng holds after the stub server answers, so order and
 * counts follow the app's own data. The card helpers read bound view holders, so they only reach
 * cards laid out near the centre. WaitFor and Pass let the looper and the app's timers catch up
 * before each check.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivolio.clientapp.Dialogs.FilterDialog;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Screens.FavoriteActivity;
import com.brivolio.clientapp.Screens.FeedbackActivity;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Services.DownloadCategoryPicService;
import com.brivolio.clientapp.Views.RestaurantBigView;
import com.brivolio.stubserver.StubServer;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** Home screen in the base program: carousel, map pins, filter, recommending a restaurant, drawer, pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeBaseAppTest extends HomeScreen {

    /** A second launch: the favourite question was answered (with no favourite) before. */
    static RestaurantListActivity Home() {
        // Saved before the launch so the scan screen already finds the question answered when it
        // starts.
        Utils.SetUserChoseFavorite(App());
        return Home(LAT, LNG);
    }

    static RecyclerView Carousel(RestaurantListActivity home) {
        return (RecyclerView) home.findViewById(R.id.recycler_view);
    }

    static RestaurantBigView Card(RestaurantListActivity home, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // asking for a far card throws NullPointerException; inside WaitFor that becomes an
        // immediate AssertionError, not a retry.
        return (RestaurantBigView) Carousel(home).findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean ShowsSeeMenu(RestaurantBigView card) {
        // Texts returns nothing for a hidden root, so a bar that still holds "See menu" but is
        // hidden counts as not showing.
        return card.findViewById(R.id.layout_bottom_action).getVisibility() == View.VISIBLE
                && Texts(card.findViewById(R.id.layout_bottom_action)).contains("See menu");
    }

    static RestaurantDB Selected(RestaurantListActivity home) {
        // Reads the selection from the database manager, not the view, so the checks follow the
        // app's own state.
        return ClientLocalDatabaseMng.getInstance(home, false).GetSelectedRestaurant();
    }

    @Test
    public void CentredCardIsSelectedAndShownOnTheMap() {
        final RestaurantListActivity home = Home();
        final List<RestaurantDB> list = ClientLocalDatabaseMng.getInstance(home, false).GetRestaurantList();
        // Five restaurants lie near LAT/LNG in the stub server's data.
        assertEquals(5, Carousel(home).getAdapter().getItemCount());
        WaitFor("see menu on the first card", () -> ShowsSeeMenu(Card(home, 0)));

        // The smooth scroll only advances as the looper runs frames, so the next line waits for
        // card 2 to both show its bar and become selected.
        Carousel(home).smoothScrollToPosition(2);
        // The == check needs the selected entry to be the very object held in the list read above.
        WaitFor("see menu on the third card", () -> ShowsSeeMenu(Card(home, 2)) && Selected(home) == list.get(2));
        for (int position : new int[]{1, 3})
            assertTrue(!ShowsSeeMenu(Card(home, position)));

        // Six pins are one for the device plus one for each of the five restaurants; the selected
        // one is expected at index 1. The wait also checks the title, because a count of six alone
        // would not show that the pins already follow the new selection.
        WaitFor("the selected restaurant's pin", () -> Map(home).getMarkers().size() == 6
                && Map(home).getMarkers().get(1).getTitle().equals(list.get(2).GetName()));
        List<Marker> pins = Map(home).getMarkers();
        assertEquals("You are here", pins.get(0).getTitle());
        assertEquals(LAT, pins.get(0).getPosition().latitude, 1e-5);
        assertEquals(R.drawable.pin_red_48, pins.get(0).getIcon().getResourceId());
        assertEquals(R.drawable.pin_green_48, pins.get(1).getIcon().getResourceId());
        // The other four pins, indexes 2 to 5, must be grey and none may carry the selected
        // restaurant's name.
        for (Marker other : pins.subList(2, 6)) {
            assertEquals(R.drawable.pin_grey_48, other.getIcon().getResourceId());
            assertNotEquals(list.get(2).GetName(), other.getTitle());
        }
    }

    @Test
    public void ACardReboundWhileItsShowIsPendingIsNotSelected() throws Exception {
        final RestaurantListActivity home = Home();
        final List<RestaurantDB> list = ClientLocalDatabaseMng.getInstance(home, false).GetRestaurantList();
        WaitFor("see menu on the first card", () -> ShowsSeeMenu(Card(home, 0)));
        // The off-centre card is about to show its bar when the carousel binds it to another restaurant.
        RestaurantBigView card = Card(home, 1);
        card.ShowMenuButton();
        card.SetRestaurant(list.get(3));
        // Lets the pending show run out; the selection must still be the first restaurant and the
        // rebound card must not show the bar.
        Pass(1500);
        assertEquals(list.get(0), Selected(home));
        assertTrue(!ShowsSeeMenu(card));
    }

    @Test
    public void FilterShowsAllDeliveryOrPickupAtOnce() {
        RestaurantListActivity home = Home();
        AssertCards(home, Offering(home, null));
        Filter(home, R.id.radio_button_filter_pickup);
        AssertCards(home, Offering(home, false));
        Filter(home, R.id.radio_button_filter_delivery);
        AssertCards(home, Offering(home, true));
        Filter(home, R.id.radio_button_filter_all);
        AssertCards(home, Offering(home, null));
    }

    static void Filter(RestaurantListActivity home, int choice) {
        // Opens the filter dialog; the idle that follows lets it show before the latest dialog is
        // read.
        home.button_filter_onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        FilterDialog dialog = (FilterDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        // Runs the click's follow-up work so the dialog closes and the list refreshes before the
        // caller checks the cards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    /** The carousel holds these restaurants: the cards laid out (those near the centre) show the first of them. */
    static void AssertCards(RestaurantListActivity home, List<String> expected) {
        List<String> names = new ArrayList<String>();
        RecyclerView carousel = Carousel(home);
        RecyclerView.ViewHolder card;
        // names.size() doubles as the next position, so the walk stops at the first card that is
        // not laid out.
        while ((card = carousel.findViewHolderForAdapterPosition(names.size())) != null)
            names.add(((TextView) card.itemView.findViewById(R.id.text_view_restaurant_name)).getText().toString());
        assertEquals(expected.size(), carousel.getAdapter().getItemCount());
        // With fewer than three cards laid out, the prefix check below would prove too little.
        assertTrue(names.size() >= 3);
        // Only the laid-out prefix is compared: with 5 expected and 3 bound, expected.subList(0,
        // 3) must equal the three names read.
        assertEquals(expected.subList(0, names.size()), names);
    }

    /** The nearby restaurants in order, all (delivery null) or those offering delivery (true) or pickup (false). */
    static List<String> Offering(RestaurantListActivity home, Boolean delivery) {
        List<String> names = new ArrayList<String>();
        // Keeps the database order, so the result lines up with the carousel order that
        // AssertCards reads.
        for (RestaurantDB r : ClientLocalDatabaseMng.getInstance(home, false).GetRestaurantList())
            if (delivery == null || (delivery ? r.GetHasDelivery() : r.GetHasPickup()))
                names.add(r.GetName());
        return names;
    }

    /** Find 4: with no delivery entry, the minutes to opening count the pickup opening too. */
    @Test
    public void APickupOnlyRestaurantOpensInTheMinutesToItsPickup() throws Exception {
        // Sunrise Bakery takes pickup orders from 07:00 and opens at 08:00; it is 06:00 in Athens.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data/restaurants.json")), StandardCharsets.UTF_8);
        // The edit turns the all-day opening (minutes 0 to 720) into one from minute 480 (08:00)
        // and adds a pickup entry from minute 420 (07:00); replace changes every matching entry.
        StubServer.SetData("restaurants", data.replace("\"begin_minute\": 0, \"end_minute\": 720, \"type\": \"opening\"}",
                "\"begin_minute\": 480, \"end_minute\": 720, \"type\": \"opening\"}, {\"days_of_week\": 127, \"begin_minute\": 420, \"end_minute\": 720, \"type\": \"pickup\"}"));
        // Local time is two hours ahead, so it is 06:00, minute 360: the pickup is 60 minutes away
        // and the opening 120, so 60 shows that the pickup entry counts.
        StubServer.SetNow(Instant.parse("2026-03-10T04:00:00Z"));
        Home();
        assertEquals(60, RestaurantStatusList.getInstance(App()).GetRestaurantStatus(103).GetOpenIn());
    }

    /**
     * Calls Home(lat, lng) directly, so the favourite question is not marked as answered here.
     */
    @Test
    public void NoRestaurantsNearbyRecommendsOneByMail() {
        // Patras, far from the stand-in's restaurants.
        RestaurantListActivity home = Home(38.246, 21.735);
        View recommend = home.findViewById(R.id.layout_recommend_restaurant);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        home.findViewById(R.id.button_favorite_restaurant).performClick();
        // The started intent is read from the activity's shadow.
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With no mail app the user is told so.
        shadowOf(App()).checkActivities(true);
        home.findViewById(R.id.button_favorite_restaurant).performClick();
        assertEquals("No e-mail app is installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void FavoriteAndFeedbackRowsOpenTheirScreens() {
        RestaurantListActivity home = Home();
        home.button_settings_onClick(null);
        // These two rows are shown in this program; HomeTest checks that the other program hides
        // them.
        PressDrawerRow(home, R.id.layout_settings_favorite, R.id.image_view_settigs_favorite, R.drawable.s_favorite, R.drawable.s_favorite_white, FavoriteActivity.class);
        PressDrawerRow(home, R.id.layout_settings_feedback, R.id.image_view_settigs_feedback, R.drawable.s_feedback, R.drawable.s_feedback_white, FeedbackActivity.class);
    }

    static Bitmap Teaser(RestaurantBigView card) {
        // The cast fails for a background that is not a BitmapDrawable; inside WaitFor that fails
        // at once.
        return ((BitmapDrawable) card.findViewById(R.id.layout_big_main).getBackground()).getBitmap();
    }

    @Test
    public void EachCardShowsItsOwnTeaserAndTheAcceptedPicturesAreKept() {
        final RestaurantListActivity home = Home();
        // Robolectric only records the service start the app asked for, so the test builds the
        // service from that intent and runs one start command.
        Robolectric.buildService(DownloadCategoryPicService.class, StartedService(DownloadCategoryPicService.class)).create().startCommand(0, 1);
        // Waits until both cards hold a bitmap 480 pixels wide.
        WaitFor("the teasers on the cards", () -> Teaser(Card(home, 0)).getWidth() == 480 && Teaser(Card(home, 1)).getWidth() == 480);
        // The stand-in draws each restaurant's pictures in a colour of its own.
        assertNotEquals(Teaser(Card(home, 0)).getPixel(5, 5), Teaser(Card(home, 1)).getPixel(5, 5));
        final String uid0 = Card(home, 0).GetRestaurant().GetUID(), uid1 = Card(home, 1).GetRestaurant().GetUID();
        // The order-accepted pictures are stored per restaurant UID and can arrive after the
        // teasers, so a second wait is needed.
        WaitFor("the order-accepted pictures", () -> PictureMng.GetOrderAcceptedPicture(home, uid0) != null
                && PictureMng.GetOrderAcceptedPicture(home, uid1) != null);
        assertNotEquals(PictureMng.GetOrderAcceptedPicture(home, uid0).getPixel(5, 5), PictureMng.GetOrderAcceptedPicture(home, uid1).getPixel(5, 5));
    }
}
