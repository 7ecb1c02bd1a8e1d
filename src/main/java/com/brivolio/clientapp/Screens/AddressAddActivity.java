/*
 * Collects city, street, zip and extra details for an address, or pre-fills them from a stored
 * address when the intent carries an address name. Intent extras set flags that the save path
 * reads later: hiding the back button for a first location, marking the saved address as current,
 * and waiting for the map screen's result before closing. Saving checks the fields on the UI
 * thread, then looks up coordinates and writes through AddressMng on a new thread before opening
 * AddressMapActivity with the saved name. While the screen is resumed, a broadcast receiver
 * listens for connection errors and offers a retry dialog that runs the save again.
 */
package com.brivolio.clientapp.Screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.AddressMng;
import com.brivolio.clientapp.Dialogs.MyDialog;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Utils;
import com.brivolio.clientapp.Views.HintEditText;
import com.google.android.gms.maps.model.LatLng;

public class AddressAddActivity extends BaseActivity {

	private Boolean mIsEditScreen = false;
	private Boolean mIsFirstTimeLocation = false;
	private Boolean mSetAsCurrent = false;
	/**
	 * The address being edited; it stays null for a new address until the save thread creates one.
	 */
	private Address mEditAddress = null;
	private Boolean mFinishAfterCreateAddress = false;
	/**
	 * Fetched when the activity object is constructed, before onCreate has run.
	 */
	private ResourceMng mResMng = ResourceMng.getInstance(this);
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_add_address);

		// Runs before the edit-mode block below, so that block's edit title replaces the
		// new-location title set here.
		SetInitialStrings();
		SetEditTextHints();

		// The keyboard starts hidden, so the form is shown without it covering the fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        if(getIntent().hasExtra("address_name")) {

        	mIsEditScreen = true;
        	
        	String addressName = getIntent().getExtras().getString("address_name");

			AddressMng addressMng = AddressMng.getInstance(this);
            
            // The name must match a stored address, because the fields below are filled from the
            // result without a null check.
            mEditAddress = addressMng.GetAddress(addressName);
            
            TextView textViewScreenTitle = (TextView)findViewById(R.id.text_view_add_address_screen_title); 
            
            HintEditText cityEditText = (HintEditText)findViewById(R.id.hint_edit_city); 
            HintEditText streetEditText = (HintEditText)findViewById(R.id.hint_edit_street); 
            HintEditText zipEditText = (HintEditText)findViewById(R.id.hint_edit_zip); 
            HintEditText infoEditText = (HintEditText)findViewById(R.id.hint_edit_info);
            
            textViewScreenTitle.setText(ResourceMng.getInstance(this).GetString(R.string.screen_add_address_title_edit_location, "screen_add_address_title_edit_location"));
            cityEditText.SetText(mEditAddress.GetCity());
            streetEditText.SetText(mEditAddress.GetAddress());
            zipEditText.SetText(mEditAddress.GetZip());
            infoEditText.SetText(mEditAddress.GetSpecialInstructions());
        }

        // With the on-screen back button hidden and onBackPressed ignored, a first-time user can
        // leave this screen only by saving.
        if(getIntent().hasExtra("first_time_location")) {
        	
        	mIsFirstTimeLocation = true;
			
			LinearLayout layoutButtonAddressBack = (LinearLayout)findViewById(R.id.button_add_address_back); 
			layoutButtonAddressBack.setVisibility(View.GONE);
			
        }

        if(getIntent().hasExtra("set_as_current_address")) {
        	
        	mSetAsCurrent = true;
        	
        }

        // Makes the save path start the map screen for a result, so this screen can close once
        // that screen returns RESULT_OK.
        if(getIntent().hasExtra("finish_after_create_address")) {
        	
        	mFinishAfterCreateAddress = true;
        	
        }
        
    }

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Registered here and unregistered in onPause, so connection-error broadcasts reach this
		// screen only while it is resumed; the two calls must stay paired, because unregistering a
		// receiver that is not registered throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brivolio.clientapp.GET_ADDRESS_CONNECTION_ERROR");
		registerReceiver(mReceiverConnectionErrorAddressFetch, filter);
		
		((TextView)findViewById(R.id.text_view_add_address_save)).setEnabled(true);
		
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		unregisterReceiver(mReceiverConnectionErrorAddressFetch);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 1 is the one used by the save path when mFinishAfterCreateAddress is set;
		// RESULT_OK from the map screen closes this screen as well.
		if(requestCode == 1) {

            if (resultCode == RESULT_OK) {
            	
            	AddressAddActivity.this.finish();
            	overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
            	
            }
            
		}
		
	}

	@Override
	public void onBackPressed() {
		// The system back key is ignored; only button_back_onClick leaves the screen.
		return;
	}

    public void button_back_onClick(View v) {
    	
		AddressMng addressMng = AddressMng.getInstance(this);
		
		// The caller gets RESULT_CANCELED when no address is stored at all, and RESULT_OK
		// otherwise.
		if(addressMng.GetAddressList().size() == 0) {
			AddressAddActivity.this.setResult(RESULT_CANCELED);
		}
		else {
			AddressAddActivity.this.setResult(RESULT_OK);
		}
    	
        AddressAddActivity.this.finish();
        overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
        
    }

    public void button_save_onClick(View view) {
    	final TextView saveButton = (TextView)findViewById(R.id.text_view_add_address_save);
		// Disabled so repeated taps cannot start several saves; ShowMessage, the connection-error
		// receiver and onResume enable it again.
		saveButton.setEnabled(false);
		
    	HintEditText cityEditText = (HintEditText)findViewById(R.id.hint_edit_city); 
        HintEditText streetEditText = (HintEditText)findViewById(R.id.hint_edit_street); 
        HintEditText zipEditText = (HintEditText)findViewById(R.id.hint_edit_zip); 
        HintEditText infoEditText = (HintEditText)findViewById(R.id.hint_edit_info);
        
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 

        inputManager.hideSoftInputFromWindow(cityEditText.getWindowToken(), 0);
        
        final String cityStr = cityEditText.GetText().toString();
        final String streetStr = streetEditText.GetText().toString();
        final String zipStr = zipEditText.GetText().toString();
        final String infoStr = infoEditText.GetText().toString();
        
		String message = null;

		final AddressMng addressMng = AddressMng.getInstance(this);
		
		//validate address
		if(cityStr.trim().isEmpty()) {
			// Only the first empty field is reported and focused, city before street; zip and
			// extra info may be empty.
			message = mResMng.GetString(R.string.screen_add_address_fill_city, "screen_add_address_fill_city");
			cityEditText.requestFocus();
		}
		else if(streetStr.trim().isEmpty()) {
			message = mResMng.GetString(R.string.screen_add_address_fill_street, "screen_add_address_fill_street");
			streetEditText.requestFocus();
		}
		
		if(message != null) {
			ShowMessage(message);
		}
		else {
			// The coordinate lookup and the save run on a new thread, and UI changes from it go
			// through runOnUiThread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {

					if(mEditAddress == null) {
						mEditAddress = new Address();
					}

					// Only a change to the trimmed city or street counts; for example, editing
					// "Main St" to " Main St " or changing only the zip keeps the stored point
					// without a new lookup.
					Boolean addressChanged = false;

                	if(mIsEditScreen) {
                		if(!cityStr.trim().contentEquals(mEditAddress.GetCity().trim()) || !streetStr.trim().contentEquals(mEditAddress.GetAddress().trim())) {
                			addressChanged = true;
                		}
                	}

					// Looked up as "city, street" within the address manager's country.
					// An edit that keeps city and street keeps the point (and pin) already stored.
					LatLng nLatLng = (mIsEditScreen && !addressChanged) ? new LatLng(mEditAddress.GetLatitude(), mEditAddress.GetLongitude())
							: Utils.getLatLong(Utils.getLocationInfo(AddressAddActivity.this, cityStr + ", " + streetStr, addressMng.GetCountry()));


					// A null point means the lookup found no location; nothing is saved, and the
					// street prompt is shown, which also re-enables the save button.
					if(nLatLng != null) {

						mEditAddress.SetLatitude(nLatLng.latitude);
						mEditAddress.SetLongitude(nLatLng.longitude);
						mEditAddress.SetCity(cityStr);
						mEditAddress.SetAddress(streetStr);
						mEditAddress.SetZip(zipStr);
						mEditAddress.SetSpecialInstructions(infoStr);

						String addrName;

						// Both calls return the address name that is then used for the
						// current-address setting and for the map screen.
						if(mIsEditScreen) {
							addrName = addressMng.UpdateAddress(mEditAddress);
						}
						else {
							addrName = addressMng.SaveAddress(mEditAddress);
						}

						if(mSetAsCurrent) {

							addressMng.SaveCurrentAddressName(addrName);

						}

						Intent intent = new Intent(AddressAddActivity.this, AddressMapActivity.class);

						intent.putExtra("address_name", addrName);

						// On the first-location path, the saved point is also stored as the
						// current location.
						if(mIsFirstTimeLocation) {

							intent.putExtra("first_time_location", true);

							LatLng currentLoc = new LatLng(mEditAddress.GetLatitude(), mEditAddress.GetLongitude());

							addressMng.SaveCurrentLocation(currentLoc);

						}

						AddressAddActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								saveButton.setEnabled(false);
							}
						});

						// Without the flag, this screen stays open under the map screen.
						if(mFinishAfterCreateAddress) {

							intent.putExtra("finish_after_create_address", true);

							AddressAddActivity.this.startActivityForResult(intent, 1);

						}
						else {

							AddressAddActivity.this.startActivity(intent);

						}

						overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left);


					}
					else {
						String errMessage = mResMng.GetString(R.string.screen_add_address_fill_street, "screen_add_address_fill_street");
						ShowMessage(errMessage);
					}
					
				}
			}).start();
		}


    }
    
    /**
     * Can be called from any thread, because all of its work is posted to the UI thread; it also
     * re-enables the save button.
     */
    public void ShowMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				final TextView saveButton = (TextView)findViewById(R.id.text_view_add_address_save);
				saveButton.setEnabled(true);
				
				final LinearLayout messageLayout = (LinearLayout)findViewById(R.id.layout_add_address_message); 
				TextView messageTextView = (TextView)findViewById(R.id.text_view_add_address_message);
				
				messageTextView.setText(message);
				
		    	// Slides in over 500 ms and then repeats once in reverse; the repeat hook sets a
		    	// 2000 ms start offset on the reverse pass, and the end hook hides the banner
		    	// again.
		    	final Animation inAnimation = AnimationUtils.loadAnimation(AddressAddActivity.this, R.anim.in_from_above);
		    	inAnimation.setRepeatMode(Animation.REVERSE);
		    	inAnimation.setDuration(500);
		    	inAnimation.setRepeatCount(1);
		    	inAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						inAnimation.setStartOffset(2000);
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						messageLayout.setVisibility(View.GONE);
					}
				});
		    	messageLayout.startAnimation(inAnimation);
				messageLayout.setVisibility(View.VISIBLE);
				
			}
		});
    }
	
	private void SetEditTextHints() {

		HintEditText cityHintEdit = (HintEditText)findViewById(R.id.hint_edit_city); 
		HintEditText zipHintEdit = (HintEditText)findViewById(R.id.hint_edit_zip); 
		HintEditText streetHintEdit = (HintEditText)findViewById(R.id.hint_edit_street);
		HintEditText infoHintEdit = (HintEditText)findViewById(R.id.hint_edit_info);
		
		ResourceMng resMng = ResourceMng.getInstance(this);
		
		cityHintEdit.SetHint(resMng.GetString(R.string.screen_add_address_hint_city, "screen_add_address_hint_city"));
		zipHintEdit.SetHint(resMng.GetString(R.string.screen_add_address_hint_zipcode, "screen_add_address_hint_zipcode"));
		streetHintEdit.SetHint(resMng.GetString(R.string.screen_add_address_hint_street, "screen_add_address_hint_street"));
		infoHintEdit.SetHint(resMng.GetString(R.string.screen_add_address_custom_more_address,"$widget$address_custom_more_address"));
		
	}
	
	/**
	 * Triggered by the GET_ADDRESS_CONNECTION_ERROR broadcast. It re-enables saving and offers a
	 * retry whose action calls button_save_onClick with a null view, which that method never
	 * reads.
	 */
	private BroadcastReceiver mReceiverConnectionErrorAddressFetch = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyDelegate delegateRetry = new MyDelegate() {
				@Override
				public void Execute(Object... param) {
					
					button_save_onClick(null);
					
				}
			};
			
			((TextView)findViewById(R.id.text_view_add_address_save)).setEnabled(true);
			
			showDialog(mResMng.GetString(R.string.dialog_connection_title, "dialog_connection_title"), mResMng.GetString(R.string.dialog_connection_no_internet, "dialog_connection_no_internet"), delegateRetry);
		}
	};
	
	/**
	 * Posts the dialog to the UI thread; its OK button is labelled with the retry text and runs
	 * the given delegate.
	 */
	public void showDialog(final String title, final String content, final MyDelegate delegateRetry){
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final MyDialog dialog = new MyDialog(AddressAddActivity.this, false);
				
				dialog.SetTitleText(title);
				dialog.SetContentText(content);
				dialog.SetButtonOkText(mResMng.GetString(R.string.dialog_retry, "dialog_retry"));
				
				dialog.SetOkDelegate(delegateRetry);
				 
				dialog.show();
				
			}
		});
		
	}
	
	/**
	 * Sets the new-location title, the no-connection banner text and the save label; in edit mode
	 * onCreate replaces the title afterwards.
	 */
	private void SetInitialStrings() {

		TextView screenTitleTextView = (TextView)findViewById(R.id.text_view_add_address_screen_title);
		TextView internetIssuesTextView = (TextView)findViewById(R.id.text_view_add_address_message);
		TextView saveTextView = (TextView)findViewById(R.id.text_view_add_address_save);

		ResourceMng resMng = ResourceMng.getInstance(this);

		screenTitleTextView.setText(resMng.GetString(R.string.screen_add_address_title_new_location, "screen_add_address_title_new_location"));
		internetIssuesTextView.setText(resMng.GetString(R.string.internet_issue_no_connection, "internet_issue_no_connection"));
		saveTextView.setText(resMng.GetString(R.string.screen_add_address_button_next, "screen_add_address_button_next"));

	}
	
}
