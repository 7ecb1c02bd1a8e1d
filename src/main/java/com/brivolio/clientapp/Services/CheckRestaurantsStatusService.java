/*
 * Sticky started service that, 5 minutes after each start and then every minute, sends the IDs of
 * all restaurants in the local database to the restaurant_status endpoint in one GET request. On
 * HTTP 200 it passes the JSON to RestaurantStatusList, re-sorts the local restaurant list and
 * broadcasts UPDATE_RESTAURANT_ONLINE_STATUS. The poll runs on the Timer thread and blocks there
 * for up to 30 seconds while the REST task runs on the shared thread pool.
 */
package com.brivolio.clientapp.Services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.RequestMethod;
import com.brivolio.clientapp.RestClient;
import com.brivolio.clientapp.RestResponse;
import com.brivolio.clientapp.RestTask;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.RestaurantStatusList;
import com.brivolio.clientapp.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class CheckRestaurantsStatusService extends Service {

/**
 * Owns the polling schedule. A start command replaces it and onDestroy cancels it.
 */
Timer mTimer = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The old timer is cancelled before a new one is made, so repeated start commands never
		// stack several polling schedules.
		if (mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		mTimer = new Timer();
		
		 TimerTask updateTask = new TimerTask() {	
    	    @Override
    	    public void run() {
    	    	
    	    	// Holds the restaurant IDs as a comma list. IDs 4 and 9 give "4,9," and the code
    	    	// below trims it to "4,9".
    	    	String ids = "";
    	    	
    	    	ArrayList <RestaurantDB> restList = new ArrayList <RestaurantDB>();
    	    	
    	    	ClientLocalDatabaseMng mClientDB = ClientLocalDatabaseMng.getInstance(CheckRestaurantsStatusService.this, false);
    	    	// When the local list is empty, this tick makes no request and sends no broadcast.
    	    	if (mClientDB.GetRestaurantList().size() > 0){
    	    		for (int i = 0; i < mClientDB.GetRestaurantList().size(); i++){
    				RestaurantDB theRest = mClientDB.GetRestaurantList().get(i);
    				long restId = theRest.GetId();
    				ids += String.valueOf(restId) + ",";
    				restList.add(theRest);
    	    		}
    	    	
    	    		// drop the trailing comma
    	    		if (!ids.isEmpty())
    	    			ids = ids.substring(0, (ids.length() - 1));
    	    	

    	    		String server = Utils.getApiRadix() + "restaurant_status/?ids=" + ids;
    	    	    // Making a request to url and getting response

    	    		RestClient mRestClient = new RestClient(CheckRestaurantsStatusService.this);
    	    		mRestClient.SetUrl(server);
    	    		RestResponse mResponse = null;
    	    		RestTask mGetRestaurantTask = new RestTask(CheckRestaurantsStatusService.this);
    	    		mGetRestaurantTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mRestClient, RequestMethod.GET);

    	    		try{
    	    			// Waits up to 30000 ms on the timer thread. A timeout or failure is only
    	    			// logged and leaves mResponse null, so the tick ends with no update.
    	    			mResponse = mGetRestaurantTask.get(30000, TimeUnit.MILLISECONDS);
     	    			}
    	    		catch (Exception e) {
    	    			e.printStackTrace();
    	    					}
    	    		
    	    		if (mResponse != null){
    	    					
    	    			if (mResponse.mCode == HttpURLConnection.HTTP_OK){
    	    				
    	    				String strJson = mResponse.mResponse;
    	    				RestaurantStatusList RestStatusList = RestaurantStatusList.getInstance(CheckRestaurantsStatusService.this);
    	    				RestStatusList.UpdateRestaurantStatusList(strJson);
    	    				// The local list is re-sorted only after the status list has taken the
    	    				// new JSON, and the broadcast goes out after both steps.
    	    				mClientDB.SortRestaurants();
    	    				Intent iMyIntent = new Intent();
    	    				iMyIntent.setAction("com.brivolio.clientapp.UPDATE_RESTAURANT_ONLINE_STATUS");
    	    				CheckRestaurantsStatusService.this.sendBroadcast(iMyIntent);
 
    	        			}
    	    				
    	    			}
    	    	}
    	    }
    		};
    		
    		// The first run is 300000 ms (5 minutes) after the start, then the task repeats every
    		// 60000 ms (1 minute).
    		mTimer.schedule(updateTask, 300000L, 60000L);

		// START_STICKY lets the system recreate the service after it is killed. onStartCommand
		// then runs again and builds a fresh timer.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		// mTimer is still null if no start command has run.
		if (mTimer != null)
			mTimer.cancel();
		super.onDestroy();
	}
	
}
