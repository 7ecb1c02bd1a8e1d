/*
 * Refreshes the restaurant data on a new background thread and reports the outcome only through
 * broadcasts. White-label apps first fetch their init data; then PollRestaurantsTask runs and is
 * awaited for up to 50 seconds. A 200 response replaces the stored restaurants in
 * ClientLocalDatabaseMng and, outside white-label apps, makes sure the favorite is present. It
 * then refreshes RestaurantStatusList, sorts, broadcasts GET_RESTAURANTS_LOADED and restarts the
 * category picture service. Any failure broadcasts GET_RESTAURANTS_CONNECTION_ERROR instead.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Services.DownloadCategoryPicService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GetRestaurantsTask {
    private Context mContext = null;

    public GetRestaurantsTask(Context context) {
        mContext = context;
    }

    public void Execute() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean connectionError = false;

                // Only white-label apps make the init request, and a failed one ends the run
                // before any polling.
                if (Utils.isWLA(mContext)) {
                    Boolean wlInitOk = GetWLRestaurantData();
                    if (!wlInitOk) {
                        connectionError = true;
                    }
                }

                if (connectionError) {
                    // send broadcast
                    Intent intent = new Intent();
                    intent.setAction("com.brivolio.clientapp.GET_RESTAURANTS_CONNECTION_ERROR");
                    mContext.sendBroadcast(intent);
                    return;
                }

                // connection ok so try to pull data

                PollRestaurantsTask pollRestaurantsTask = new PollRestaurantsTask(mContext);
                // Runs on the shared thread pool while this thread blocks on its result just
                // below.
                pollRestaurantsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);

                RestResponse restResponse = null;

                try {
                    // A timeout, interruption or task failure lands in the catch. The empty
                    // RestResponse keeps the check below from reading null, and connectionError
                    // sends the run to the error branch whatever its code.
                    restResponse = pollRestaurantsTask.get(50000, TimeUnit.MILLISECONDS);
                } catch (Exception ex) {
                    connectionError = true;
                    restResponse = new RestResponse();
                    ex.printStackTrace();
                }

                if (restResponse.mCode == 200 && !connectionError) {
                    Log.e("Polling", "Got restaurants nearby.");

                    // stop downloading pictures
                    Intent intent = new Intent(mContext, DownloadCategoryPicService.class);
                    // The picture service is stopped while the restaurant data is replaced, and
                    // started again once the new list is ready.
                    mContext.stopService(intent);

                    // save restaurants
                    ClientLocalDatabaseMng localDatabase = ClientLocalDatabaseMng.getInstance(mContext, true);
                    localDatabase.SaveRestaurantsString(restResponse.mResponse);
                    localDatabase.DecodeRestaurants();

                    // extract ids from the restaurant data
                    ArrayList<Long> restaurantIDs = new ArrayList<>();
                    for(RestaurantDB restaurant : localDatabase.GetRestaurantList()) {
                        restaurantIDs.add(restaurant.GetId());
                    }

                    // Outside white-label apps, a favorite missing from the fetched list is
                    // requested by id. It is appended if it shows in Brivolio; otherwise it
                    // stops being the favorite.
                    if (!Utils.isWLA(mContext)) {
                        // make sure we have the favorite restaurant in list
                        RestaurantDB favoriteRestaurant = localDatabase.GetFavoriteRestaurant();
                        // A null here with a stored id means the favorite is not among the fetched
                        // restaurants.
                        if (null == favoriteRestaurant) {
                            long favoriteRestaurantId = localDatabase.GetFavoriteRestaurantId();
                            if (favoriteRestaurantId != -1) {
                                String urlString = Utils.getApiRadix() + "restaurant/" + favoriteRestaurantId;
                                RestClient restClient = new RestClient(mContext);
                                restClient.SetUrl(urlString);
                                try {
                                    // Request errors are only printed; the response code below
                                    // decides whether anything changes.
                                    restClient.Execute(RequestMethod.GET);
                                } catch (Exception ex2) {
                                    ex2.printStackTrace();
                                }

                                if (restClient.getResponseCode() == 200) {
                                    Gson gson = new Gson();
                                    String restaurantStr = restClient.getResponse();
                                    favoriteRestaurant = gson.fromJson(restaurantStr, RestaurantDB.class);
                                    // check restaurant
                                    if (favoriteRestaurant.ShowInBrivolio()) {
                                        localDatabase.GetRestaurantList().add(favoriteRestaurant);
                                    } else {
                                        localDatabase.SetFavoriteRestaurant(null);
                                    }
                                }
                            }
                        }
                        if (null != favoriteRestaurant) {
                            restaurantIDs.add(favoriteRestaurant.GetId());
                        }
                    }

                    // update restaurant status
                    RestaurantStatusList restaurantStatusList = RestaurantStatusList.getInstance(mContext);
                    // Statuses are refreshed from the full list, appended favorite included,
                    // before sorting, because the comparator reads them.
                    restaurantStatusList.UpdateRestaurantStatusList(localDatabase.GetRestaurantList());

                    // sort the restaurants
                    localDatabase.SortRestaurants();

                    // send broadcast
                    intent = new Intent();
                    // Sent after sorting, so receivers read the list in its final order.
                    intent.setAction("com.brivolio.clientapp.GET_RESTAURANTS_LOADED");
                    mContext.sendBroadcast(intent);

                    // start downloading images
                    Intent intent_start = new Intent(mContext, DownloadCategoryPicService.class);
                    mContext.startService(intent_start);

                } else {
                    // send broadcast
                    Intent intent = new Intent();
                    // Reached for a non-200 code or when the wait above failed.
                    intent.setAction("com.brivolio.clientapp.GET_RESTAURANTS_CONNECTION_ERROR");
                    mContext.sendBroadcast(intent);
                }
            }
        });

        thread.start();
    }

    /**
     * Blocks on the calling thread, here the worker thread. It returns true only on a 200 reply,
     * whose body WLRestaurantMng saves, and sends the app's package name as bundle_id.
     */
    public Boolean GetWLRestaurantData() {

        Boolean mWLInitSuccess = false;

        String urlStr = Utils.getApiRadix() + "white_label/init?bundle_id=" + mContext.getPackageName();

        RestClient restClient = new RestClient(mContext);
        restClient.SetUrl(urlStr);
        try {
            restClient.Execute(RequestMethod.GET);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (restClient.getResponseCode() == 200) {
            WLRestaurantMng wlRestaurantMng = WLRestaurantMng.getInstance(mContext);
            wlRestaurantMng.SaveWLRestaurantsData(restClient.getResponse());
            mWLInitSuccess = true;
        }


        return mWLInitSuccess;
    }
}
