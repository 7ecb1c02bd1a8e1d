/*
 * Keeps each restaurant's opening status as JSON in a private SharedPreferences file, plus a
 * decoded in-memory map keyed by the restaurant id as a string. Both update paths write the JSON
 * first and then rebuild the map from the stored value, so the map reflects the last saved string.
 * The constructor decodes whatever was saved before. getInstance hands out one shared instance,
 * though the public constructor can still create separate ones that read the same file.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivolio.clientapp.Restaurant.OpenStatusDB;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RestaurantStatusList {

    private static RestaurantStatusList mInstance = null;

    private Context mContext = null;

    private String mDatabaseFileName = "RestaurantStatusListFile";
    public SharedPreferences mDataSharedPrefs = null;

    /**
     * Keys are restaurant ids in decimal text, as written by the list update and looked up by
     * GetRestaurantStatus.
     */
    private HashMap<String, OpenStatusDB> mRestaurantList;

    public RestaurantStatusList(Context context) {
        mContext = context;

        mDataSharedPrefs = mContext.getSharedPreferences(mDatabaseFileName, Context.MODE_PRIVATE);

        DecodeStatusList();
    }

    static public RestaurantStatusList getInstance(Context context) {
        // The instance is created lazily without locking, and the Context of the first caller is
        // kept for all later calls.
        if (mInstance == null) {
            mInstance = new RestaurantStatusList(context);
        }
        return mInstance;
    }

    public void UpdateRestaurantStatusList(String jsonRestaurantStatus) {

        SaveStatusList(jsonRestaurantStatus);
        // The map is rebuilt from the stored preference, not from the argument, so it holds
        // exactly what was saved.
        DecodeStatusList();
    }

    public void UpdateRestaurantStatusList(ArrayList<RestaurantDB> restaurantList) {

        JsonObject restListStatusJson = new JsonObject();

        // Each restaurant becomes one entry of the form id -> {"opening_status": ...,
        // "heartbeat_failed": ...}. A later restaurant with the same id replaces the earlier
        // entry.
        for(RestaurantDB restaurant: restaurantList) {
            JsonObject jsonOpenStatus = restaurant.GetOpeningStatus();

            JsonObject jsonOpenWithHeartbeat = new JsonObject();

            jsonOpenWithHeartbeat.add("opening_status",jsonOpenStatus);
            jsonOpenWithHeartbeat.addProperty("heartbeat_failed",restaurant.GetHeartbeatFailed());

            // The long id becomes its string key, so 42 is stored as "42", the same form
            // String.valueOf gives in GetRestaurantStatus.
            restListStatusJson.add(""+restaurant.GetId(),jsonOpenWithHeartbeat);
        }

        UpdateRestaurantStatusList(restListStatusJson.toString());
    }

    private void SaveStatusList(String jsonRestaurantStatus) {

        // commit blocks until the value is written, before DecodeStatusList reads it back.
        mDataSharedPrefs.edit().putString("restaurant_status_list", jsonRestaurantStatus).commit();
    }

    private void DecodeStatusList() {


        // The value is null when nothing has been saved yet, which leaves the map empty.
        String restaurantListStatus = mDataSharedPrefs.getString("restaurant_status_list", null);

        HashMap<String, OpenStatusDB> restaurantList = new HashMap<String, OpenStatusDB>();

        if (restaurantListStatus != null) {

            JsonParser parser = new JsonParser();
            // The stored string must be a JSON object; a parse error or another JSON type throws
            // out of the decode.
            JsonObject jsonRestListParent = (JsonObject) parser.parse(restaurantListStatus);

            Set<Map.Entry<String,JsonElement>> jsonRestList = jsonRestListParent.entrySet();

            for (Map.Entry<String, JsonElement> restEntry : jsonRestList) {

                OpenStatusDB openStatus = null;

                Gson gson = new Gson();

                try {
                    // An entry that Gson cannot map to OpenStatusDB is skipped, so one bad entry
                    // does not drop the others.
                    openStatus = gson.fromJson(restEntry.getValue().toString(), OpenStatusDB.class);
                } catch (Exception e) {
                }

                if(openStatus != null) {
                    restaurantList.put(restEntry.getKey(), openStatus);
                }
            }
        }

        // The old map is replaced only after decoding has finished.
        mRestaurantList = restaurantList;
    }

    public OpenStatusDB GetRestaurantStatus(long restaurantId) {
        // Returns null for any id without a decoded entry.
        OpenStatusDB status = mRestaurantList.get(String.valueOf(restaurantId));

        return status;
    }
}
