/*
 * Lazily created singleton that keeps one JSON string of restaurant data in its own private
 * preferences file and turns it back into a WLRestaurantData object with Gson on each read.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class WLRestaurantMng
{
    private static WLRestaurantMng mInstance = null;
    private Context mContext = null;
    private String mWLRestaurantDataFileName = "WLRestaurantDataFile";
    private SharedPreferences mWLSharedPrefs = null;

    private WLRestaurantMng(Context context)
    {
        mContext = context;
        mWLSharedPrefs = mContext.getSharedPreferences(mWLRestaurantDataFileName, Context.MODE_PRIVATE);
    }

    public static WLRestaurantMng getInstance(Context context)
    {
        if (mInstance == null)
        {
            // The first caller's context is kept for the life of the process; contexts passed on
            // later calls are ignored.
            mInstance = new WLRestaurantMng(context);
        }

        return mInstance;
    }

    public void SaveWLRestaurantsData(String wlRestaurantData)
    {
        mWLSharedPrefs.edit().putString("wl_restaurants_data", wlRestaurantData).commit();
    }

    public WLRestaurantData GetWLRestaurantsData()
    {
        // With nothing saved the stored value is an empty string, for which Gson returns null.
        String wlRestaurantsDataStr = mWLSharedPrefs.getString("wl_restaurants_data", "");

        Gson gson = new Gson();
        WLRestaurantData wlRestaurantData = gson.fromJson(wlRestaurantsDataStr, WLRestaurantData.class);

        return wlRestaurantData;
    }
}
