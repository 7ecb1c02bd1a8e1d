/*
 * Shows the confirmation screen after an order is accepted and lets the user share the order.
 * onCreate reads the order details from the Intent extras, loads the background picture and the
 * thank-you text, keeps three random share messages, and fills in the arrival text in
 * populateScreen. A one-shot timer slides in the top bar after one second. The arrow handlers move
 * mShareTextIndex over the three kept messages, and facebook_share_onClick posts the message at
 * that index before opening the share dialog. onPause puts the share button back from its spinner
 * state. Both the back key and the close button clear the task and restart at ScanActivity.
 */
package com.brivolio.clientapp.Screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.brivolio.clientapp.PersonalData;
import com.brivolio.clientapp.PictureMng;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.RequestMethod;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.RestClient;
import com.brivolio.clientapp.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class OrderAcceptedActivity extends BaseActivity {

	/**
	 * Holds a one-shot timer for the delayed top-bar animation; it is cancelled inside its own
	 * task.
	 */
	Timer mTimer = null;

	private Boolean mIsDelivery = false;
	String mRestaurantName = "";
	String mRestaurantPhone = "";
	String mRestaurantUrl = "";
	String mOrderTracker;
	String mDeliveryTime = "";
	int mPostpone = 0;
	String mFulfillTime = "";
	String mTimezone = "";
	/**
	 * After onCreate the list holds exactly three messages, and mShareTextIndex stays in 0..2 as
	 * bounded by the arrow handlers.
	 */
	List<String> mShareTextList;
	TextView mShareTextView;
	int mShareTextIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order_accepted);
		
		SetInitialStrings();
		
		// getExtras() must be non-null, so this screen has to be started with an Intent that
		// carries extras.
		mDeliveryTime = getIntent().getExtras().getString("delivery_time");
		mRestaurantName = getIntent().getExtras().getString("restaurant_name");
		mRestaurantPhone = getIntent().getExtras().getString("restaurant_phone");
		mRestaurantUrl = getIntent().getExtras().getString("restaurant_url");
		mIsDelivery = getIntent().getExtras().getBoolean("is_delivery");
		// A missing "postpone" extra reads as 0, which selects the "in N min" wording in
		// populateScreen, and a missing "is_delivery" reads as false, which selects pickup.
		mPostpone = getIntent().getExtras().getInt("postpone");
		mFulfillTime = getIntent().getExtras().getString("fulfill_time");
		mTimezone = getIntent().getExtras().getString("timezone");
		
		String restaurantUID = getIntent().getExtras().getString("restaurant_uid");
		
		mOrderTracker = getIntent().getExtras().getString("order_tracker");
		
		ImageView backgroundImageView = (ImageView)findViewById(R.id.image_view_order_accepted_background);
		
		Bitmap bmp = PictureMng.GetOrderAcceptedPicture(this, restaurantUID);
		
		backgroundImageView.setImageBitmap(bmp);
		
		TextView thankYouTextView = (TextView)findViewById(R.id.text_view_order_accepted_thank_you);
		thankYouTextView.setText(mResMng.GetString(R.string.screen_order_accepted_thank_you, "screen_order_accepted_thank_you"));
		
		// The font is loaded from the app's assets folder, and a missing file makes
		// createFromAsset throw.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/Satisfy-Regular.ttf");
		thankYouTextView.setTypeface(typeFace);
		
		mShareTextList = new ArrayList<String>();
		mShareTextList.add(mResMng.GetString(R.string.generic_share_message_addicted, "generic_share_message_addicted"));
		mShareTextList.add(mResMng.GetString(R.string.generic_share_message_enjoy, "generic_share_message_enjoy"));
		mShareTextList.add(mResMng.GetString(R.string.generic_share_message_here, "generic_share_message_here"));
		mShareTextList.add(mResMng.GetString(R.string.generic_share_message_magic, "generic_share_message_magic"));
		mShareTextList.add(mResMng.GetString(R.string.generic_share_message_oops, "generic_share_message_oops"));
		mShareTextList.add(mResMng.GetString(R.string.generic_share_message_wish, "generic_share_message_wish"));
		
		// Keep three randomly chosen share messages
		Random random = new Random();
		// Each bound matches the list's current size, so every removal index is valid: for
		// example, 2 removes the third of six, then nextInt(5) picks from the remaining five, and
		// so on. The three survivors keep their original relative order.
		int i = random.nextInt(6);
		mShareTextList.remove(i);
		i = random.nextInt(5);
		mShareTextList.remove(i);
		i = random.nextInt(4);
		mShareTextList.remove(i);
		
		mShareTextView = (TextView)findViewById(R.id.text_view_share_text);
		// The first kept message is shown, matching the starting index of 0.
		mShareTextView.setText(mShareTextList.get(0));
		
		populateScreen();
		
		
		final LinearLayout topBarLayout = (LinearLayout)findViewById(R.id.layout_order_placed_success);
		
		mTimer = new Timer();
		// TimerTask runs on the timer's own thread, so the animation is posted to the UI thread.
		mTimer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	        	// Cancelling inside the task ends the timer's thread after this single run.
	        	mTimer.cancel();
	        	runOnUiThread(new Runnable() {
	    	        public void run() {
	                	
	    	        	final Animation animation;
	    	        	animation = AnimationUtils.loadAnimation(OrderAcceptedActivity.this, 
	    	        									  R.anim.in_from_above);
	    	        	
	    	        	animation.setRepeatMode(Animation.REVERSE);
	    	        	animation.setDuration(500);
	    	        	topBarLayout.startAnimation(animation);
	    	        	topBarLayout.setVisibility(View.VISIBLE);
	    	        	
	                }
	            });
	        }
	    }, 1000);
		
		// When Utils.isWLA is true, the share-message row and the Facebook share row are hidden.
		if (Utils.isWLA(OrderAcceptedActivity.this)) {
			LinearLayout shareTextLayout = (LinearLayout)findViewById(R.id.layout_share_text);
			LinearLayout shareFacebookLayout = (LinearLayout)findViewById(R.id.layout_order_placed_share_facebook);
			shareTextLayout.setVisibility(View.GONE);
			shareFacebookLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Puts the share button back to its icon-and-label state and stops the spinner that
	 * facebook_share_onClick started, so the screen is not left spinning after the share dialog
	 * takes the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		final ImageView facebookImageView = (ImageView)findViewById(R.id.image_view_facebook);
		final TextView shareTextView = (TextView)findViewById(R.id.text_view_share);
		final ImageView progressImageView = (ImageView)findViewById(R.id.image_view_progress);
		
		facebookImageView.setVisibility(View.VISIBLE);
		shareTextView.setVisibility(View.VISIBLE);
		progressImageView.setVisibility(View.GONE);
		
		progressImageView.clearAnimation();
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private void populateScreen() {
		
		final TextView yourTimeTextView = (TextView)findViewById(R.id.text_view_order_placed_your_time);
		final TextView orderArriveTime = (TextView)findViewById(R.id.text_view_order_placed_time);
		
		// getInstance is called before the static PersonalData.mFirstName is read below.
		PersonalData.getInstance(this);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        
        int padding = getResources().getDimensionPixelSize(R.dimen.order_placed_accept_padding);
        width -= padding * 2;
        
        int scaledWidth = (int)(width * .925);
        
        String mainText = mResMng.GetString(R.string.screen_order_placed_accepted, "screen_order_placed_accepted");
        mainText = mainText.replace("{{_name_}}", PersonalData.mFirstName);
        mainText.replace("{{_restaurant_}}", mRestaurantName);
        
        String placeholder;
        if (mIsDelivery)
        	placeholder = mResMng.GetString(R.string.screen_order_accepted_delivery, "screen_order_accepted_delivery");
        else
        	placeholder = mResMng.GetString(R.string.screen_order_accepted_pickup, "screen_order_accepted_pickup");
        
        String yourTime = mResMng.GetString(R.string.screen_order_placed_your_time, "screen_order_placed_your_time");
        yourTime = yourTime.replace("{{_delivery_pickup_}}", placeholder);
        
        // A postpone of 0 shows a duration built from delivery_time, such as "25 min" with the
        // "in" wording. Any other value shows a weekday and clock time with the "for" wording.
        if (mPostpone == 0) {
        	
        	orderArriveTime.setText(mDeliveryTime + " " + mResMng.GetString(R.string.screen_order_accepted_min, "screen_order_accepted_min"));
        		    	
        	yourTime = yourTime.replace("{{_for_in_}}", mResMng.GetString(R.string.screen_order_accepted_in, "screen_order_accepted_in"));
        }
        else {
        	
        	yourTime = yourTime.replace("{{_for_in_}}", mResMng.GetString(R.string.screen_order_accepted_for, "screen_order_accepted_for"));
        	
        	// fulfill_time is parsed as UTC in ISO-8601 form up to the seconds; milliseconds and the Z
        	// after them, if any, are left unread.
        	SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        	utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date fulfillDate = null;
            
			try {
				fulfillDate = utcFormat.parse(mFulfillTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
            
            // An unrecognised zone ID makes TimeZone.getTimeZone return GMT, so the time is then
            // shown in GMT.
            TimeZone restaurantTz = TimeZone.getTimeZone(mTimezone);
            
            // The pattern gives the day of the month, a 12-hour clock and the AM/PM marker.
            SimpleDateFormat sdf = new SimpleDateFormat("d hh:mm a");
            sdf.setTimeZone(restaurantTz);
            String timeStr = fulfillDate == null ? mFulfillTime : sdf.format(fulfillDate);
            // The weekday is taken in the restaurant's zone too; its string name is the translation key.
            Calendar fulfillDay = Calendar.getInstance(restaurantTz);
            if (fulfillDate != null) fulfillDay.setTime(fulfillDate);
            int[] dayResIds = {R.string.day_sunday, R.string.day_monday, R.string.day_tuesday, R.string.day_wednesday,
                    R.string.day_thursday, R.string.day_friday, R.string.day_saturday};
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY gives a
            // 0-based index: Monday is 2 - 1 = 1, which picks R.string.day_monday.
            int dayResId = dayResIds[fulfillDay.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
            
            ResourceMng resMng = ResourceMng.getInstance(this);
            
            // The resource entry name, for example "day_monday", is passed as the key that goes
            // with the id.
            String dayNameTranslated = resMng.GetString(dayResId, getResources().getResourceEntryName(dayResId));
            
            // A fulfill time that does not parse is shown as sent, without a weekday.
            String friendlyDayName = fulfillDate == null ? timeStr : dayNameTranslated + " " + timeStr;
            
            orderArriveTime.setText(friendlyDayName);
            orderArriveTime.setTextSize(14);
        }
        
        yourTimeTextView.setText(yourTime);
	}
	
	/**
	 * Swaps the share icon and label for a spinner, then in a background thread posts the
	 * currently shown message and opens the share dialog only after a 204 reply.
	 */
	public void facebook_share_onClick(final View v) {
		final ImageView facebookImageView = (ImageView)findViewById(R.id.image_view_facebook);
		final TextView shareTextView = (TextView)findViewById(R.id.text_view_share);
		final ImageView progressImageView = (ImageView)findViewById(R.id.image_view_progress);
		
		facebookImageView.setVisibility(View.GONE);
		shareTextView.setVisibility(View.GONE);
		progressImageView.setVisibility(View.VISIBLE);
		
		Animation rotation = AnimationUtils.loadAnimation(this, R.anim.progress_indeterminate_anim);
        rotation.setRepeatCount(Animation.INFINITE);  
        progressImageView.startAnimation(rotation);
		
		new Thread(new Runnable() {
            public void run() {
            	            
            	// Dashes are stripped from the order tracker to form the path segment, and the
            	// same segment is used in the shared link below.
            	String url = "https://app.food-order.example/api/share/" + mOrderTracker.replace("-", "");
            	RestClient restClient = new RestClient(OrderAcceptedActivity.this);
            	
            	// Sends the message the user picked with the arrows, so the text shared is the one
            	// on screen.
            	restClient.AddParam("share_text", mShareTextList.get(mShareTextIndex));
            	
        		restClient.SetUrl(url);
        		
        		try {
        			restClient.Execute(RequestMethod.POST);
        		}
        		catch (Exception e) {
        			e.printStackTrace();
        		}
        		
        		// Only a 204 No Content reply opens the dialog; any other code, or a failed
        		// request, opens nothing.
        		if (restClient.getResponseCode() == 204) {
                	ShareLinkContent content = new ShareLinkContent.Builder()
            				.setContentUrl(Uri.parse("https://www.food-order.example/api/share/" + mOrderTracker.replace("-", "")))
            				.build();
            		
            		ShareDialog shareDialog = new ShareDialog(OrderAcceptedActivity.this);
            		// AUTOMATIC lets the Facebook SDK choose between the native app and the web
            		// dialog.
            		shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        		}
            	
            }
        }).start();
		
	}
	
	private void SetInitialStrings() {
    }
	
	public void button_order_accepted_close_onClick(View v) {
		goBack();
		
	}
	
	/**
	 * NEW_TASK together with CLEAR_TASK removes every activity in the task, so ScanActivity
	 * becomes the only screen and back from there cannot return here.
	 */
	private void goBack() {
		Intent intent = new Intent(this, ScanActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		           Intent.FLAG_ACTIVITY_CLEAR_TOP |
		           Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
    	finish();
	}
	
	public void shareTextLeft_onClick(View v) {
		// The index is decremented before the animations start, so the text changed at the end of
		// the out-animation is the new message. Reaching 0 hides the left arrow, and the right
		// arrow is always shown again.
		if (mShareTextIndex > 0) {
			ImageView imageViewRight = (ImageView)findViewById(R.id.image_view_right);
			imageViewRight.setVisibility(View.VISIBLE);
			mShareTextIndex--;
			final Animation outAnimation = AnimationUtils.loadAnimation(OrderAcceptedActivity.this, 
                    R.anim.screen_current_to_left);
			
			outAnimation.setDuration(300);
			outAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override public void onAnimationEnd(Animation animation) { 
                	
                	final Animation inAnimation = AnimationUtils.loadAnimation(OrderAcceptedActivity.this, 
                            R.anim.screen_next_to_left);
                	inAnimation.setDuration(300);
                    
        			// The index is read when the animation ends, so taps made during the animation
        			// decide which message appears.
        			mShareTextView.setText(mShareTextList.get(mShareTextIndex));
        			mShareTextView.startAnimation(inAnimation); 
        			
                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationStart(Animation animation) {}

            });
			mShareTextView.startAnimation(outAnimation);
			
			if (mShareTextIndex == 0)
				v.setVisibility(View.INVISIBLE);
		}
	}
	
	public void shareTextRight_onClick(View v) {
		// The bound 2 is the last index of the three kept messages, and reaching it hides the
		// right arrow.
		if (mShareTextIndex < 2) {
			ImageView imageViewLeft = (ImageView)findViewById(R.id.image_view_left);
			imageViewLeft.setVisibility(View.VISIBLE);
			mShareTextIndex++;
			
			final Animation outAnimation = AnimationUtils.loadAnimation(OrderAcceptedActivity.this, 
                    R.anim.screen_current_to_right);
			
			outAnimation.setDuration(300);
			outAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override public void onAnimationEnd(Animation animation) { 
                	
                	final Animation inAnimation = AnimationUtils.loadAnimation(OrderAcceptedActivity.this, 
                            R.anim.screen_next_to_right);
                	inAnimation.setDuration(300);
                    
        			mShareTextView.setText(mShareTextList.get(mShareTextIndex));
        			mShareTextView.startAnimation(inAnimation); 
        			
                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationStart(Animation animation) {}

            });
			mShareTextView.startAnimation(outAnimation);

			if (mShareTextIndex == 2)
				v.setVisibility(View.INVISIBLE);
		}
	}
	
}
