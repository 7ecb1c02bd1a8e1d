/*
 * Holds the restaurant list decoded from JSON kept in a private SharedPreferences file. It also
 * tracks the selected restaurant, persisted by uid, and the favorite, persisted by id; both are
 * cached in fields and resolved lazily against the current list. Restaurants are sorted with the
 * favorite first, then by open status read from RestaurantStatusList. One shared instance comes
 * from getInstance, and deleteInstance drops it so the next call rebuilds it from storage.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.brivolio.clientapp.Restaurant.OpenStatusDB;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Restaurant.RestaurantListDB;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ClientLocalDatabaseMng {

    public Context mContext = null;
    private String mDatabaseFileName = "DatabaseDataClient";

    private static ClientLocalDatabaseMng mInstance = null;

    private ArrayList<RestaurantDB> mRestaurantList;

    private RestaurantDB mSelectedRestaurant = null;
    private RestaurantDB mFavoriteRestaurant = null;

    public SharedPreferences mDataSharedPrefs = null;

    /**
     * Sort ranks: lower values come first in SortRestaurants, so open precedes preorder, then
     * closed, then in review.
     */
    public final int RESTAURANT_OPEN = 1;
    public final int RESTAURANT_PREORDER = 2;
    public final int RESTAURANT_CLOSED = 3;
    public final int RESTAURANT_REVIEW = 4;

    /**
     * With clearExisting, an existing instance wipes its stored and in-memory restaurants. A new
     * instance does the same in its constructor before decoding, so it starts empty.
     */
    public static ClientLocalDatabaseMng getInstance(Context context, Boolean clearExisting) {
        if (mInstance == null)
            mInstance = new ClientLocalDatabaseMng(context, clearExisting);
        else if(clearExisting)
            mInstance.ClearRestaurants();

        return mInstance;
    }

    public static void deleteInstance() {
        mInstance = null;
    }

    private ClientLocalDatabaseMng(Context context, Boolean clearExisting) {
        mContext = context;
        mDataSharedPrefs = mContext.getSharedPreferences(mDatabaseFileName, Context.MODE_PRIVATE);
        mRestaurantList = new ArrayList<RestaurantDB>();
        mSelectedRestaurant = null;
        if(clearExisting)
            ClearRestaurants();
        // Decoding after the optional clear keeps wiped data from being reloaded, and the favorite
        // is looked up only once the list is loaded. If the favorite is not found, the cache stays
        // null and later calls retry.
        DecodeRestaurants();
        GetFavoriteRestaurant();
    }

    public void SortRestaurants() {
        Comparator<RestaurantDB> RestaurantComparator = new Comparator<RestaurantDB>() {
            @Override
            public int compare(RestaurantDB lhs, RestaurantDB rhs) {

                int ret = 0;

                OpenStatusDB lhsOpenStatus = RestaurantStatusList.getInstance(mContext).GetRestaurantStatus(lhs.GetId());
                OpenStatusDB rhsOpenStatus = RestaurantStatusList.getInstance(mContext).GetRestaurantStatus(rhs.GetId());

                // The favorite comes before every other restaurant, whatever its status.
                RestaurantDB favouriteRestaurant = GetFavoriteRestaurant();
                if (favouriteRestaurant != null) {
                    if (favouriteRestaurant.GetUID().contentEquals(lhs.GetUID())) {
                        return -1;
                    } else if(favouriteRestaurant.GetUID().contentEquals(rhs.GetUID())) {
                        return 1;
                    }
                }

                // If either restaurant has no status entry, the pair compares equal.
                // Collections.sort is stable, so such pairs keep their list order.
                if (lhsOpenStatus != null && rhsOpenStatus != null) {
                    int lhsStatus;
                    Boolean open = false;
                    Boolean hasDelivery = lhs.GetHasDelivery();
                    Boolean hasPickup = lhs.GetHasPickup();
                    if(lhsOpenStatus.IsOpen(hasDelivery, hasPickup)) { open = true; }
                    if (open) {
                        lhsStatus = RESTAURANT_OPEN;
                    } else if (lhs.GetOrderLater()) {
                        lhsStatus = RESTAURANT_PREORDER;
                    } else {
                        lhsStatus = RESTAURANT_CLOSED;
                    }

                    int rhsStatus;
                    open = false;
                    hasDelivery = rhs.GetHasDelivery();
                    hasPickup = rhs.GetHasPickup();
                    if(rhsOpenStatus.IsOpen(hasDelivery, hasPickup)) { open = true; }
                    if (open) {
                        rhsStatus = RESTAURANT_OPEN;
                    } else if (rhs.GetOrderLater()) {
                        rhsStatus = RESTAURANT_PREORDER;
                    } else {
                        rhsStatus = RESTAURANT_CLOSED;
                    }

                    // put in-review at the end
                    if (lhs.IsInReview()) {
                        lhsStatus = RESTAURANT_REVIEW;
                    }
                    if (rhs.IsInReview()) {
                        rhsStatus = RESTAURANT_REVIEW;
                    }

                    // In review overrides any open state. Example: lhs open (1) against rhs closed
                    // (3) gives -2, so lhs comes first.
                    ret = lhsStatus - rhsStatus;
                }

                return ret;
            }
        };

        Collections.sort(mRestaurantList, RestaurantComparator);
    }

    public void DecodeRestaurants() {
        if ( mDataSharedPrefs.contains("restaurants") ) {
            RestaurantListDB restaurants = null;
            String jsonStr = null;
            jsonStr = mDataSharedPrefs.getString("restaurants", null);
            if ( jsonStr != null ) {
                Gson gson = new Gson();
                try {
                    restaurants = gson.fromJson(jsonStr, RestaurantListDB.class);
                }
                catch(Exception ex) {
                    Log.e("REST PARSE", ex.getMessage());
                }

                // On a parse failure the exception is logged and the current list stays as it was.
                // On success the list is replaced and sorted, and the selected cache is dropped so
                // GetSelectedRestaurant looks up the stored uid in the new list.
                if ( null != restaurants ) {
                    mRestaurantList = restaurants.GetRestaurantList();
                    SortRestaurants();
                    mSelectedRestaurant = null;
                }
            }
        }
    }

    public void SaveRestaurantsString(String restaurantsData) {
        // Only stores the JSON; DecodeRestaurants must run afterwards to load it into the list.
        mDataSharedPrefs.edit().putString("restaurants", restaurantsData).commit();
    }

    public RestaurantDB GetRestaurant(String uid) {
        RestaurantDB ret = null;
        // Returns the first restaurant whose uid matches, or null when none does.
        for (RestaurantDB restaurant : mRestaurantList) {
            if (restaurant.GetUID().contentEquals(uid)) {
                ret = restaurant;
                break;
            }
        }

        return ret;
    }

    public RestaurantDB GetRestaurant(long id) {
        RestaurantDB ret = null;
        for (RestaurantDB restaurant : mRestaurantList) {
            if (restaurant.GetId() == id) {
                ret = restaurant;
                break;
            }
        }

        return ret;
    }

    /**
     * The favorite id stays stored and only its cached object is dropped, so it can resolve again
     * once a new list is decoded.
     */
    public void ClearRestaurants() {
        mDataSharedPrefs.edit().remove("restaurants").commit();
        mDataSharedPrefs.edit().remove("selected_restaurant_uid").commit();
        mRestaurantList.clear();
        mFavoriteRestaurant = null;
    }

    /**
     * Returns the live list, so callers that add to it change what this manager sorts and
     * searches.
     */
    public ArrayList<RestaurantDB> GetRestaurantList() { return mRestaurantList; }

    public void SetSelectedRestaurant(RestaurantDB restaurant) {
        mSelectedRestaurant = restaurant;
        // Null removes the stored uid. Otherwise the uid is stored and, once Fabric is
        // initialized, Crashlytics tags reports with the restaurant id.
        if ( mSelectedRestaurant == null  ) {
            mDataSharedPrefs.edit().remove("selected_restaurant_uid").commit();
        }
        else {
            mDataSharedPrefs.edit().putString("selected_restaurant_uid", mSelectedRestaurant.GetUID()).commit();
            if (Fabric.isInitialized()) {
                Crashlytics.setUserIdentifier(""+restaurant. GetId());
            }
        }
    }

    public RestaurantDB GetSelectedRestaurant() {
       if (mSelectedRestaurant == null ) {
            // With no stored uid, or one missing from the list, this returns null and tries again
            // on the next call.
            String uid = mDataSharedPrefs.getString("selected_restaurant_uid", "");
            mSelectedRestaurant = GetRestaurant(uid);
        }

        return mSelectedRestaurant;
    }

    public void SetFavoriteRestaurant(RestaurantDB restaurant) {
        mFavoriteRestaurant = restaurant;
        if ( mFavoriteRestaurant == null  ) {
            mDataSharedPrefs.edit().remove("favorite_restaurant_id").commit();
        } else {
            mDataSharedPrefs.edit().putLong("favorite_restaurant_id", mFavoriteRestaurant.GetId()).commit();
            Utils.SetUserChoseFavorite(mContext);
        }
        // Re-sorting moves the new favorite to the front. A non-null favorite also records through
        // Utils that the user chose one.
        SortRestaurants();
    }

    /**
     * -1 means no favorite. The cached mFavoriteRestaurant is dropped, so GetFavoriteRestaurant
     * finds the new id in the list again.
     */
    public void SetFavoriteRestaurant(long id) {
        mFavoriteRestaurant = null;
        if ( id == -1 ) {
            mDataSharedPrefs.edit().remove("favorite_restaurant_id").commit();
        } else {
            mDataSharedPrefs.edit().putLong("favorite_restaurant_id", id).commit();
            Utils.SetUserChoseFavorite(mContext);
        }
        SortRestaurants();
    }

    public RestaurantDB GetFavoriteRestaurant() {
        if (mFavoriteRestaurant == null ) {
            // -1 is the default when no favorite id is stored. The cache is filled only when the
            // id is found in the list.
            Long id = mDataSharedPrefs.getLong("favorite_restaurant_id", -1);
            mFavoriteRestaurant = GetRestaurant(id);
        }

        return mFavoriteRestaurant;
    }

    public long GetFavoriteRestaurantId() {
        // Read straight from storage, so it returns the id even when that restaurant is not in the
        // list; GetRestaurantsTask uses this to fetch the favorite.
        long id = mDataSharedPrefs.getLong("favorite_restaurant_id", -1);

        return id;
    }
}
