/*
 * Checks that a located launch of the white-label package reaches RestaurantListActivity, and that
 * the local restaurant list holds the bundle's subscribed restaurants: ids 101 and 102 must be
 * present.
 */
package com.brivolio.clientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Restaurant.RestaurantDB;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Launch in the white-label program. */
public class LaunchTest extends AppTest {

    @Test
    public void LocatedLaunchOpensHomeWithTheBundlesSubscribedRestaurants() {
        assertEquals("com.brivolio.glyfadaburger", App().getPackageName());
        RestaurantListActivity home = LaunchToHome(RestaurantListActivity.class);
        List<Long> ids = new ArrayList<Long>();
        for (RestaurantDB r : ClientLocalDatabaseMng.getInstance(home, false).GetRestaurantList())
            ids.add(r.GetId());
        assertTrue(ids.toString(), ids.contains(101L) && ids.contains(102L));
        // Ids 103 and 106 are expected to be outside the bundle and must not be stored.
        assertTrue(ids.toString(), !ids.contains(106L) && !ids.contains(103L));
    }
}
