package com.brivolio.clientapp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of white_label/init: the company of the white-label app and its restaurants.
 */
public class WLRestaurantData
{
    @SerializedName("company_id")
    private long mCompanyId;
    @SerializedName("restaurants")
    private ArrayList<WLRestaurant> mWLRestaurants;

    public long GetCompanyId()
    {
        return mCompanyId;
    }

    /**
     * An empty list when the key is absent.
     */
    public ArrayList<WLRestaurant> GetWLRestaurants()
    {
        if (mWLRestaurants == null)
        {
            mWLRestaurants = new ArrayList<WLRestaurant>();
        }
        return mWLRestaurants;
    }
}
