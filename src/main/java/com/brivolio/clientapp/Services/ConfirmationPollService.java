/*
 * Sticky started service that polls the server for the status of the most recently placed order
 * and reports the final result to the user. Every 10 seconds it reads the order tracker from
 * PersonalData and GETs order_tracker/<tracker>. It stops once the status is accepted, rejected or
 * timed_out, or once 4 minutes have passed since the stored order time. On a final status,
 * treatResponse reads the order fields, loads and plays a success or fail sound, and 0.7 s after
 * loading calls sendNotification. sendNotification builds the text and posts a notification that
 * opens the accepted or rejected/missed screen, with every field passed as an extra.
 */
package com.brivolio.clientapp.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brivolio.clientapp.PersonalData;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.RequestMethod;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.RestClient;
import com.brivolio.clientapp.RestResponse;
import com.brivolio.clientapp.RestTask;
import com.brivolio.clientapp.Screens.OrderAcceptedActivity;
import com.brivolio.clientapp.Screens.OrderRejectedMissedActivity;
import com.brivolio.clientapp.Utils;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationPollService extends Service {

	/**
	 * Set to the service itself in onCreate. The sound callback and sendNotification use it for
	 * system services and resources.
	 */
	Context mContext;
	/**
	 * Resolves localized strings, each looked up by resource id together with its key name.
	 */
	ResourceMng mResMng;
	private SoundPool mSoundPool = null;
	/**
	 * Stays -1 until SoundPool.load returns the sample id that the load callback plays.
	 */
	private int mSoundID = -1;
	/**
	 * Set to true in the load-complete callback.
	 */
	boolean mSoundLoaded=false;

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = this;
		mResMng = ResourceMng.getInstance(mContext);
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		// A new Timer is created on every start command, and each timer cancels only itself.
		Timer myTimer = new Timer();
		// The first tick runs 10000 ms after the start, then every 10000 ms. Ticks run one after
		// another on this timer's single thread.
		myTimer.schedule(new TimerTask() {
		    @Override
		    public void run() {
		        // The placement time and tracker are read again on every tick, so a newly placed
		        // order is picked up on the next tick.
		        final PersonalData mPerDat = PersonalData.getInstance(ConfirmationPollService.this);
		        long orderTime = mPerDat.GetOrderPlacedTime();
		        long now = new Date().getTime();
		        
		        // 240000 ms is 4 minutes after the stored order time; cancel() stops later ticks,
		        // stopSelf() ends the service and this tick polls no more.
		        if (now-orderTime > 240000L){
		        	myTimer.cancel();
		        	stopSelf();
		        	return;
		        }
		    
		    	// Set to true by any of the three exceptions from get(). That skips the rest of
		    	// this tick, and polling continues on the next one.
		    	Boolean timeout = false;
		    	RestResponse myResponse = null;
				String apiToUse = "order_tracker";
				String orderTracker = mPerDat.GetOrderPlacedTracker();
				String query = apiToUse + "/"+orderTracker;
				final String url = Utils.getApiRadix() + query;
		    	RestClient mRestClient = new RestClient(ConfirmationPollService.this);
		    	mRestClient.SetUrl(url);
				RestTask mNewTask = new RestTask(ConfirmationPollService.this);
				Object[] params = {mRestClient, RequestMethod.GET};
				mNewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		    	try {
					// Waits at most 8000 ms, which is less than the 10000 ms period.
					myResponse = mNewTask.get(8000L, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
					timeout = true;
				} catch (ExecutionException e) {
					e.printStackTrace();
					timeout = true;
				} catch (TimeoutException e) {
					e.printStackTrace();
					timeout = true;
				}
		    		
				if (!timeout) {
					if (myResponse != null){
						if (myResponse.mCode == HttpURLConnection.HTTP_OK){
							
					    	// Stays "" if the body is not JSON or has no status. That matches no
					    	// final value, so polling goes on.
					    	String status ="";
							try {
								JSONObject order = new JSONObject(myResponse.mResponse);
								status = order.getString("status");
							} catch (JSONException e) {
								e.printStackTrace();
							}
					    	
							//final status reached - stop polling
							if (status.contentEquals("accepted") || status.contentEquals("rejected")
								|| status.contentEquals("timed_out")){
								// The body is passed on unparsed and read again in treatResponse.
								// cancel and stopSelf follow, so no later tick polls.
								treatResponse (myResponse.mResponse, orderTracker);
								myTimer.cancel();
					        	stopSelf();
							}
			    		}
					}
				}
		              
		    }
		}, 10000L, 10000L);
        
		return START_STICKY;
	}
	
	/**
	 * Reads the final order JSON into local values and copies them into finals that the listener
	 * and TimerTask can capture, then starts loading the sound. The notification is sent only from
	 * the load-complete callback, so nothing is shown unless the sample loads. A body that is not
	 * JSON leaves myJSON null and nothing happens.
	 */
	public void treatResponse (String response, String orderTracker){
    	
		JSONObject myJSON = null;	
		try {
			myJSON = new JSONObject(response);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
    	
		if (myJSON != null){
			
			
	   	    //ORDER status notification data
	   	   	long order_id= -1;
			String status = null;
	   	   	String delivery_time="";
	   	    String restaurant_name="";
	   	    String restaurant_phone="";
	   	    String restaurant_url="";
	   	    int postpone =0;
	   	    String fulfill_time = "";
	   	    Boolean isDelivery = false;
	   	    String timezone = "";
	   	    long restaurant_id = -1;
	   	    String restaurant_uid = "";
			
			// A missing required field throws and skips every later read, so the fields after it
			// keep their defaults set above.
			try {
			
				// Two body formats are accepted: one with order_id and one with id. If neither key
				// is present, getLong throws.
				order_id = myJSON.optLong("order_id", -1);
				if (order_id == -1){
					//another response format
					order_id = myJSON.getLong("id");
		    	}
				
		    	status = myJSON.getString("status");
		    	// delivery_time is read only for accepted orders that include it; otherwise it
		    	// stays "".
		    	if (status.contentEquals("accepted")){
		    		if (myJSON.has("delivery_time"))
		    			 delivery_time = myJSON.getString("delivery_time");
		    	}
		    	restaurant_name=myJSON.getString("restaurant_name");
		    	restaurant_phone = myJSON.getString("restaurant_phone");
		    	restaurant_url = myJSON.optString("restaurant_website", "");
		    	String order_type = myJSON.getString("order_type");
		    	// Any order_type containing "delivery" counts as delivery, and every other type
		    	// counts as pickup.
		    	if (order_type.contains("delivery"))
		    		isDelivery = true;
		    	else
		    		isDelivery = false;
		    	// Uses the integer postpone when it is present. Otherwise it is derived from
		    	// "later": "yes" gives 1 and any other value gives 0.
		    	if (myJSON.has("postpone"))
		    		postpone = myJSON.getInt("postpone");
		    	else{
		    		String later = myJSON.getString("later");
		    		if (later.contentEquals("yes"))
		    			postpone = 1;
		    		else
		    			postpone = 0;
		    	}
		    	// fulfill_time and order_fulfill_time belong to the two body formats.
		    	if (myJSON.has("fulfill_time"))
		    		fulfill_time = myJSON.getString("fulfill_time");
		    	else
		    		fulfill_time = myJSON.getString("order_fulfill_time");
		    	
		    	timezone = myJSON.getString("restaurant_timezone");
		    	
		    	// Optional fields, defaulting to -1 and "".
		    	restaurant_id = myJSON.optLong("restaurant_id", -1);
		    	restaurant_uid = myJSON.optString("restaurant_uid", "");
		    
		    } catch (JSONException e) {
				e.printStackTrace();
			}

			//SOUND CODE
			Log.i("Order Confirmation", "" +myJSON);
		   	
		    //copy final variables
		    final long order_idFinal = order_id;
	   	 	// These finals exist because the anonymous load listener and the delayed TimerTask
	   	 	// capture them.
	   	 	final String statusFinal = status;
	   	 	final String delivery_timeFinal = delivery_time;
	   	 	final String restaurant_nameFinal = restaurant_name;
	   	 	final String restaurant_phoneFinal = restaurant_phone;
	   	 	final String restaurant_urlFinal = restaurant_url;
	   	 	final Boolean isDeliveryFinal = isDelivery;
	   	 	final int postponeFinal = postpone;
	   	 	final String fulfill_timeFinal = fulfill_time;
	   	 	final String timezoneFinal = timezone;
	   	 	final long restaurant_idFinal = restaurant_id;
	   	 	final String restaurant_uidFinal = restaurant_uid;
			
	   	 	if (order_idFinal != -1){
			
				// A new SoundPool is created on each call, with up to 10 streams on the music
				// stream.
				mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				    @Override
				    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			        	mSoundLoaded=true;
	                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	                    // The music stream volume is set to index 20 unless a call is in progress.
	                    if(audioManager.getMode() != AudioManager.MODE_IN_CALL) {
	                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
	                        }
	                    // Plays the sample at full left and right volume, priority 1, with no loop
	                    // (0) and normal rate (1).
	                    mSoundPool.play(mSoundID, 1, 1, 1, 0, 1);
				    	
	                    //create notification after 0.7 secs
	                    Timer sendNotificationTimer = new Timer();
	                    // Runs sendNotification once, 700 ms after the sound starts, on a separate
	                    // Timer thread.
	                    sendNotificationTimer.schedule(new TimerTask() {
							    @Override
							    public void run() {
							    	sendNotification(order_idFinal, statusFinal, delivery_timeFinal, restaurant_nameFinal, restaurant_phoneFinal, 
							    			restaurant_urlFinal, isDeliveryFinal, postponeFinal, fulfill_timeFinal,
							    			timezoneFinal, restaurant_idFinal, restaurant_uidFinal, orderTracker);
							    }
							}, 700L);
                    }
				});
		        // Accepted orders load the success sound; rejected and timed_out orders load the
		        // fail sound. load() triggers the listener above.
		        if (status.contentEquals("accepted"))
		        	mSoundID = mSoundPool.load(mContext, R.raw.success_sound, 1);
		        else
		        	mSoundID = mSoundPool.load(mContext, R.raw.fail_sound, 1);
			}
		}
		
		
	}


	/**
	 * Builds the notification text, picks the screen to open from the status, attaches every order
	 * field as an extra and posts the notification under the order id. The ticker built first is
	 * shown only for accepted orders; rejected and timed_out orders use fixed strings.
	 */
	public void sendNotification(long order_id, String status, String delivery_time, String restaurant_name, String restaurant_phone, 
    		String restaurant_url, Boolean isDelivery, int postpone, String fulfill_time, String restaurant_timezone, long restaurant_id, String restaurant_uid, String orderTracker) {
    	
    	String ticker;
    	
    	NotificationManager notificationManager =
        	(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    			
    	NotificationCompat.Builder mBuilder = null;
    	Intent notificationIntent = null;

		// For a postpone of 0, the delivery or pickup template is used, with {{_delivery_time_}}
		// replaced by delivery_time, which may be "".
		if (postpone == 0){
			//confirmed for immediate pickup or delivery
			if (isDelivery)
	    		ticker = mResMng.GetString(R.string.screen_order_notification_delivery, "screen_order_notification_delivery");
	    	else	
	    		ticker = mResMng.GetString(R.string.screen_order_notification_pickup, "screen_order_notification_pickup");
			ticker = ticker.replace("{{_delivery_time_}}", delivery_time);
		}
		else{
			//fulfill time is given in UTC, shown in the restaurant's timezone
    		SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    		// The pattern has no zone, so setting UTC makes the parsed text count as UTC.
    		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    		Date timeInUTC = null;
			try {
				// The input is read up to the seconds, for example "yyyy-MM-ddTHH:mm:ss.SSSZ" with or
				// without the milliseconds; on a parse error timeInUTC stays null and the fulfill time
				// is shown as sent.
				timeInUTC = utcFormat.parse(fulfill_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// TimeZone.getTimeZone returns GMT for an unknown id.
			TimeZone InRestaurantTimezone = TimeZone.getTimeZone(restaurant_timezone);
    		// Shows the weekday, day of month and 12-hour time. For example, 18:30 UTC in a zone
    		// at UTC-4 shows as 02:30 PM.
    		SimpleDateFormat restaurantLocalTimeFormat = new SimpleDateFormat("EEEE d hh:mm a");
    		restaurantLocalTimeFormat.setTimeZone(InRestaurantTimezone);;
    		String dateInRestaurantTZ = timeInUTC == null ? fulfill_time : restaurantLocalTimeFormat.format(timeInUTC);
			if (isDelivery){
				ticker = mResMng.GetString(R.string.screen_order_notification_delivery_later, "screen_order_notification_delivery_later");
        		ticker = ticker.replace("{{_date_}}", dateInRestaurantTZ);
			}
	    	else{	
		    	ticker = mResMng.GetString(R.string.screen_order_notification_pickup_later, "screen_order_notification_pickup_later");
        		ticker = ticker.replace("{{_date_}}", dateInRestaurantTZ);
	    	}
		}
		
		Log.i("ORDER", status);
		// Matching uses contains, in the order accepted, rejected, timed_out, and the first match
		// wins.
		if (status.contains("accepted")){

			notificationIntent = new Intent (mContext, OrderAcceptedActivity.class);

			mBuilder =
		    	        new NotificationCompat.Builder(mContext)
		    	        .setSmallIcon(R.drawable.app_icon)
		    	        .setContentTitle(mContext.getResources().getString(R.string.app_name))
		    	        .setContentText(ticker);
	    	        		
		}
    	
		else if (status.contains("rejected")){
    		
			notificationIntent = new Intent (mContext, OrderRejectedMissedActivity.class);

			String text = mResMng.GetString(R.string.screen_order_notification_rejected, "screen_order_notification_rejected");

			mBuilder =
     	        new NotificationCompat.Builder(mContext)
     	        .setSmallIcon(R.drawable.app_icon)
     	        .setContentTitle(mContext.getResources().getString(R.string.app_name))

     	        .setContentText(text);
     	       		
		}

    	else if (status.contains("timed_out")){
    		
			notificationIntent = new Intent (mContext, OrderRejectedMissedActivity.class);

			String text = mResMng.GetString(R.string.screen_order_notification_missed, "screen_order_notification_missed");

			mBuilder =
     	        new NotificationCompat.Builder(mContext)
     	        .setSmallIcon(R.drawable.app_icon)
     	        .setContentTitle(mContext.getResources().getString(R.string.app_name))

     	        .setContentText(text);
     	       		
		}  	
		
		// The extras repeat every parsed field, so the opened screen needs no further request.
		notificationIntent.putExtra("order_id", order_id);
		notificationIntent.putExtra("status", status);
		notificationIntent.putExtra("delivery_time", delivery_time);
		notificationIntent.putExtra("restaurant_name", restaurant_name);
		notificationIntent.putExtra("restaurant_phone", restaurant_phone);
		notificationIntent.putExtra("restaurant_url", restaurant_url);
		notificationIntent.putExtra("is_delivery", isDelivery);
		notificationIntent.putExtra("postpone", postpone);
		notificationIntent.putExtra("fulfill_time", fulfill_time);
		notificationIntent.putExtra("timezone", restaurant_timezone);
		notificationIntent.putExtra("restaurant_id", restaurant_id);
		notificationIntent.putExtra("restaurant_uid", restaurant_uid);
		notificationIntent.putExtra("order_tracker", orderTracker);
		    	    	
		// Set the response as the onclick handler for the notification
		PendingIntent notifyIntent =
		        PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Auto-cancel removes the notification when it is tapped.
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(notifyIntent);
		
		
		Notification notification = mBuilder.build();
		
		// The notification id is the order id cast to int, so a second notification for the same
		// order replaces the first.
		notificationManager.notify((int)order_id, notification);    	
    }
}
