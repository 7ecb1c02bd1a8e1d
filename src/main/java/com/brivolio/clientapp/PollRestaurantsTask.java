package com.brivolio.clientapp;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Async task which retrieves the list of restaurants registered in the server. 
 * <p>
 * Latitude and longitude are sent to the service as part of the query string, they are taken from the current address 
 * or from the current location. On white label apps the ids of the subscribed restaurants are sent as well.</p>
 */
public class PollRestaurantsTask extends AsyncTask<Object, String, RestResponse>
{
	/**
	 * Application context.
	 */
	private Context mContext;
	
	/**
	 * Class used to hold server service http response. 
	 */
	private RestResponse mResponse;

	/**
	 * Constructor of Poll Restaurants Service Async Task. 
	 * 
	 * @param context Object with the application context, used to retrieve the reference address or location and to build the request.
	 */
	public PollRestaurantsTask(Context context)
	{
		this.mContext = context;
		mResponse     = new RestResponse();
	}

	/**
	 * Calls the service in a background thread.
	 * 
	 * @param params not used.
	 * @return Object which holds the response code and the response, both are only set if response code is 200. 
	 */
	@Override
	protected RestResponse doInBackground(Object... params)
	{
		// Get the reference position, either the current address or the current location
   		AddressMng addressMng = AddressMng.getInstance(mContext);
   		double latitude;
   		double longitude;
   		// The reference position is either the chosen address or the device location, depending on
   		// this flag.
   		if (addressMng.GetReferenceLocationIsAddress())
   		{
   			Address address = addressMng.GetAddress(addressMng.GetCurrentAddressName());
   		   	latitude        = address.GetLatitude();
   		   	longitude       = address.GetLongitude();
   		}
   		else
   		{
   			// Uses the current location when no address is the reference.
   			latitude  = addressMng.GetCurrentLocation().latitude;
   			longitude = addressMng.GetCurrentLocation().longitude;
   		}
   		
		
		//The service is called with GET restaurant/
		String url = Utils.getApiRadix() + "restaurant/?lat=" + latitude + "&lng=" + longitude;
		RestClient restClient = new RestClient(mContext);				
		// White label apps send the ids of the subscribed restaurants
		if (Utils.isWLA(mContext))
		{
			String restIds = "[";
			WLRestaurantData wlRestaurantData = WLRestaurantMng.getInstance(mContext).GetWLRestaurantsData();
			if (wlRestaurantData != null)
			{
				for (WLRestaurant wlrestaurant : wlRestaurantData.GetWLRestaurants())
				{
					if (wlrestaurant.GetSubscription())
					{
						// A comma is added only after the first id, so ids 3 and 5 give "[3,5]".
						if (restIds.length() > 1)
							restIds = restIds + ",";
						restIds = restIds + wlrestaurant.GetRestaurantId();
					}
				}
			}
			// When there is no data or no subscription, "[]" is still sent as the ids parameter.
			restIds = restIds + "]";
			url = url + "&ids=" + restIds;
		}
		
		restClient.SetUrl(url);

		// Request failures are only logged. The response code check below decides what is
		// returned.
		try {
			restClient.Execute(RequestMethod.GET);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		// Let's assign the code and the response into the task return object.
		if (restClient.getResponseCode() == 200)
		{
			// Code and body are copied only on 200. Any other outcome returns the response object
			// as it was constructed.
			mResponse.mCode     = restClient.getResponseCode();
			mResponse.mResponse = restClient.getResponse();
		}
				
		return mResponse;
	}
	
}
