/*
 * Shows the outcome of an order that a restaurant rejected or did not answer, with likely causes
 * and an option to call the restaurant. onCreate inflates the layout, fills placeholder texts and
 * copies the restaurant name, phone, URL and status from the launching intent's extras. It also
 * reads the last order's payment kind from PersonalData. onResume then picks the rejected or
 * missed wording from the status and may replace the no-answer line with a card notice. Tapping
 * the call row checks the CALL_PHONE permission, requesting it when needed, and callNow dials the
 * on-screen number only when the SIM is ready; back always restarts ScanActivity in a fresh task.
 */
package com.brivolio.clientapp.Screens;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.clientapp.PersonalData;
import com.brivolio.clientapp.R;

public class OrderRejectedMissedActivity extends BaseActivity
{
	/**
	 * Request code handed to requestPermissions; onRequestPermissionsResult only acts on results
	 * carrying this value and passes any other code to the superclass.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;	
    Boolean mIsRejected = true;
    String mRestaurantName = "";
    String mRestaurantPhone = "";
    String mRestaurantUrl = "";
    String mOrderStatus = "";
    Boolean mPayOnline = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Content View setup
		setContentView(R.layout.activity_order_rejected_missed);
		// Must run after setContentView because it looks views up in the inflated layout; the
		// missed-order texts it sets are overwritten by onResume in both status branches.
		SetInitialStrings();
		
		//Keep keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//Get data parameters
		mRestaurantName = getIntent().getExtras().getString("restaurant_name");
		// getExtras() has to be non-null here, so the activity must be started with extras, and
		// onResume calls contains() on the status, so the status key is needed too.
		mRestaurantPhone = getIntent().getExtras().getString("restaurant_phone");
		mRestaurantUrl = getIntent().getExtras().getString("restaurant_url");
		mOrderStatus = getIntent().getExtras().getString("status");

		//STATE
  		PersonalData extState = PersonalData.getInstance(this);
  		// Set only when the stored last payment equals "ONLINE" exactly, since contentEquals is
  		// case-sensitive; "online" leaves it false.
  		mPayOnline = false;
  		if (extState.GetLastOrderPayment().contentEquals("ONLINE"))
  		{
  			mPayOnline = true;
  		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		TextView mTextViewTitle = (TextView)findViewById(R.id.text_view_order_rejected_missed_title);
		TextView mTextViewNoAnswer = (TextView)findViewById(R.id.text_view_order_rejected_missed_no_answer);
		TextView mTextViewCauseTitle = (TextView)findViewById(R.id.text_view_order_rejected_missed_cause_title);
		TextView mTextViewCause_1 = (TextView)findViewById(R.id.text_view_order_rejected_missed_cause_1);
		TextView mTextViewCause_2 = (TextView)findViewById(R.id.text_view_order_rejected_missed_cause_2);
		TextView mTextViewCause_3 = (TextView)findViewById(R.id.text_view_order_rejected_missed_cause_3);
		TextView mTextViewCallTitle = (TextView)findViewById(R.id.text_view_order_rejected_missed_call_title);
		TextView mTextViewCallNumber = (TextView)findViewById(R.id.text_view_order_rejected_missed_call);

		Typeface tfHelveticaBold = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf"); 
		
		mTextViewTitle.setTypeface(tfHelveticaBold);
		mTextViewCauseTitle.setTypeface(tfHelveticaBold);
		mTextViewCallTitle.setTypeface(tfHelveticaBold);
		mTextViewCallNumber.setTypeface(tfHelveticaBold);

		// Show / Hide elements based on the Status
		if (mOrderStatus.contains("rejected"))
		{
			// Any status containing the substring "rejected" takes this branch; every other value,
			// an empty string included, gets the missed wording.
			mTextViewTitle.setText( mResMng.GetString(R.string.screen_order_rejected_title, "screen_order_rejected_title"));
			// Hidden for rejections, but the online-payment block below can make this view visible
			// again.
			mTextViewNoAnswer.setVisibility(View.GONE);
			mTextViewCauseTitle.setText( mResMng.GetString(R.string.screen_order_rejected_generaly, "screen_order_rejected_generaly"));
			mTextViewCause_1.setText( mResMng.GetString(R.string.screen_order_rejected_cause_1, "screen_order_rejected_cause_1"));
			mTextViewCause_2.setText( mResMng.GetString(R.string.screen_order_rejected_cause_2, "screen_order_rejected_cause_2"));
			mTextViewCause_3.setText( mResMng.GetString(R.string.screen_order_rejected_cause_3, "screen_order_rejected_cause_3"));
			// Both branches use the missed-order suggestion template and swap its {{_restaurant_}}
			// placeholder for the name, e.g. "Call {{_restaurant_}}" with name "Corner Cafe"
			// becomes "Call Corner Cafe".
			String suggestStr = mResMng.GetString(R.string.screen_order_missed_we_suggest, "screen_order_missed_we_suggest");
			suggestStr = suggestStr.replace("{{_restaurant_}}", mRestaurantName);
			mTextViewCallTitle.setText(suggestStr);
			mTextViewCallNumber.setText(mRestaurantPhone);
		}
		else
		{
			mTextViewTitle.setText( mResMng.GetString(R.string.screen_order_missed_title, "screen_order_missed_title"));
			String noAnswer = mResMng.GetString(R.string.screen_order_missed_no_answer, "screen_order_missed_no_answer");
			noAnswer = noAnswer.replace("{{_restaurant_}}", mRestaurantName);
			mTextViewNoAnswer.setText(noAnswer);
			// Set visible explicitly so this branch does not depend on the view's visibility as
			// declared in the layout.
			mTextViewNoAnswer.setVisibility(View.VISIBLE);
			mTextViewCauseTitle.setText( mResMng.GetString(R.string.screen_order_missed_this_unlikely, "screen_order_missed_this_unlikely"));
			mTextViewCause_1.setText( mResMng.GetString(R.string.screen_order_missed_cause_1, "screen_order_missed_cause_1"));
			mTextViewCause_2.setText( mResMng.GetString(R.string.screen_order_missed_cause_2, "screen_order_missed_cause_2"));
			mTextViewCause_3.setText( mResMng.GetString(R.string.screen_order_missed_cause_3, "screen_order_missed_cause_3"));
			String suggestStr = mResMng.GetString(R.string.screen_order_missed_we_suggest, "screen_order_missed_we_suggest");
			suggestStr = suggestStr.replace("{{_restaurant_}}", mRestaurantName);
			mTextViewCallTitle.setText(suggestStr);
			mTextViewCallNumber.setText(mRestaurantPhone);	
		}
		
		if (mPayOnline)
		{
			// Runs after either branch, so for an online payment the card-not-charged text
			// replaces whatever this line held and is shown even for a rejected order, where it
			// had just been hidden.
			mTextViewNoAnswer.setVisibility(View.VISIBLE);
			mTextViewNoAnswer.setText( mResMng.GetString(R.string.screen_order_rejected_card_not_charged, "screen_order_rejected_card_not_charged"));
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	//System button pressed
	@Override
    public void onBackPressed()
    {
    	// The superclass handler is not called; goBack takes the place of the default back
    	// behaviour.
    	goBack();
     	return;
    }

    public void layout_order_rejected_missed_call_onClick(View view)
    {
    	// Starts as granted because before API 23 (M) permissions are granted at install and there
    	// is no runtime check. Only on M and later is the permission queried, so
    	// requestCallPermission is reached only on M or newer, matching its @TargetApi.
    	int result = PackageManager.PERMISSION_GRANTED;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    	{
    		result = checkSelfPermission(Manifest.permission.CALL_PHONE);
    	}
    	if (result == PackageManager.PERMISSION_GRANTED)
		{
			callNow();
		}
		else
		{
			requestCallPermission();
		}
		return;
    }
    @TargetApi(Build.VERSION_CODES.M)
    public void requestCallPermission()
    {
		// The user's answer arrives later in onRequestPermissionsResult with
		// REQUEST_CODE_ASK_PERMISSIONS.
		requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_ASK_PERMISSIONS);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
       switch (requestCode)
       {
          case REQUEST_CODE_ASK_PERMISSIONS:
          {
              // An empty grantResults array, as when the request is interrupted, or a denial does
              // nothing, so the user has to tap the call row again.
              if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
              {
                  //All Permissions Granted 
            		callNow();
              }
              break;
          }
          default:
          {
        	  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
          }
       }
    }
    
    private void callNow()
    {
		// The number is read back from the view that onResume filled with mRestaurantPhone, so
		// whatever that view shows is what gets dialled.
		TextView mTextViewCallNumber = (TextView)findViewById(R.id.text_view_order_rejected_missed_call);
		
        TelephonyManager telMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) 
        {
    	    // Only a ready SIM leads to a call, and every other SIM state shows the
    	    // device-not-phone toast; ACTION_CALL places the call directly, which is why
    	    // CALL_PHONE is checked first.
    	    case TelephonyManager.SIM_STATE_READY:
    	    {
    	    	//Call the restaurant
    		    Intent call = new Intent(Intent.ACTION_CALL);
    		    call.setData(Uri.parse("tel:" + mTextViewCallNumber.getText()));
    		    startActivity(call);
    	    }
            break;
    	    default:
            	Toast.makeText(this, mResMng.GetString(R.string.device_not_phone, "device_not_phone"), Toast.LENGTH_SHORT).show();
        }    	
    }
	
	private void goBack()
	{
		Intent intent = new Intent(this, ScanActivity.class);
		// NEW_TASK with CLEAR_TASK discards the current task, so ScanActivity becomes the only
		// activity and back from it cannot return here; finish() closes this instance as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Fills the cause and call-title views with missed-order texts straight after inflation. The
	 * call title keeps its raw {{_restaurant_}} placeholder here, since the name is only
	 * substituted in onResume.
	 */
	private void SetInitialStrings()
	{
		TextView mTextViewCauseTitle = (TextView)findViewById(R.id.text_view_order_rejected_missed_cause_title);
		TextView mTextViewCause_1 = (TextView)findViewById(R.id.text_view_order_rejected_missed_cause_1);
		TextView mTextViewCause_2 = (TextView)findViewById(R.id.text_view_order_rejected_missed_cause_2);
		TextView mTextViewCause_3 = (TextView)findViewById(R.id.text_view_order_rejected_missed_cause_3);
		TextView mTextViewCallTitle = (TextView)findViewById(R.id.text_view_order_rejected_missed_call_title);
		
		mTextViewCauseTitle.setText( mResMng.GetString(R.string.screen_order_missed_this_unlikely, "screen_order_missed_this_unlikely"));
		mTextViewCause_1.setText( mResMng.GetString(R.string.screen_order_missed_cause_1, "screen_order_missed_cause_1"));
		mTextViewCause_2.setText( mResMng.GetString(R.string.screen_order_missed_cause_2, "screen_order_missed_cause_2"));
		mTextViewCause_3.setText( mResMng.GetString(R.string.screen_order_missed_cause_3, "screen_order_missed_cause_3"));
		mTextViewCallTitle.setText( mResMng.GetString(R.string.screen_order_missed_we_suggest, "screen_order_missed_we_suggest"));
	}	
}
