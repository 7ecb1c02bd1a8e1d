package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of restaurant/?lat&lng: {"restaurants":[...]}.
 */
public class RestaurantListDB {
    @SerializedName("restaurants")
    private ArrayList<RestaurantDB> mRestaurantList;

    /**
     * Get the restaurants, an empty list when the key is absent. Callers add to it and sort it.
     * @return Restaurant list
     */
    public ArrayList<RestaurantDB> GetRestaurantList(){
        if (mRestaurantList == null){
            mRestaurantList = new ArrayList<RestaurantDB>();
        }
        return mRestaurantList;
    }
}
