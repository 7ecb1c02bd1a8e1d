package com.brivolio.clientapp;

import com.google.gson.annotations.SerializedName;

/**
 * One restaurant of a white-label app, and whether the app shows it.
 */
public class WLRestaurant
{
    @SerializedName("restaurant_id")
    private long mRestaurantId;
    /**
     * Unboxed by PollRestaurantsTask, so "subscription" must be present.
     */
    @SerializedName("subscription")
    private Boolean mSubscription;

    public long GetRestaurantId()
    {
        return mRestaurantId;
    }

    public Boolean GetSubscription()
    {
        return mSubscription;
    }
}
