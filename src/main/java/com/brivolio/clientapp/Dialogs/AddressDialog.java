/*
 * Lets the user choose where to look for restaurants. When saved addresses exist, it lists them
 * and the OK button opens the add-address screen; otherwise it shows a text box and OK geocodes
 * the typed text. onCreate picks the branch and stores the matching action in mOkDelegate, which
 * the single OK click listener runs at click time. Choosing a saved address writes it through
 * AddressMng as the current location, starts a sync and a restaurant fetch, then dismisses. Both
 * screen changes finish the host context, which must be an Activity.
 */
package com.brivolio.clientapp.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.AddressMng;
import com.brivolio.clientapp.GetRestaurantsTask;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Screens.AddressAddActivity;
import com.brivolio.clientapp.Screens.AddressMapActivity;
import com.brivolio.clientapp.Screens.BaseActivity;
import com.brivolio.clientapp.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

public class AddressDialog extends Dialog
{
	// Methods
	public AddressDialog(Context context, Location loc)
	{
		super(context);
		mContext = context;
		mLocation = loc;
		// Read once here, so every location lookup made by this dialog uses this country.
		mCountry = AddressMng.getInstance(mContext).GetCountry();
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState)   
	{ 
		final AddressDialog addressDialog = this;
		
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		addressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		addressDialog.setContentView(R.layout.address_dialog);
		
        mResMng = ResourceMng.getInstance(mContext);
	
		// Sets a generic OK label that both branches below replace, so the button never keeps it.
		SetInitialStrings();
		
		// Back presses cannot close the dialog. It closes only when an address is chosen or an OK
		// action dismisses it.
		addressDialog.setCancelable(false);
		
		Button buttonOk = (Button)addressDialog.findViewById(R.id.button_dialog_ok);
		LinearLayout layoutContent = (LinearLayout)addressDialog.findViewById(R.id.layout_dialog_content);
		final AddressMng addressMng = AddressMng.getInstance(mContext);
		
		final EditText mFirstAddEditText = (EditText)this.findViewById(R.id.edit_text_address_dialog_address);
     	
		// Saved addresses take priority: with one or more of them, the text box is hidden and no
		// typing is offered.
		if (addressMng.GetAddressList().size() > 0)
		{
			mFirstAddEditText.setVisibility(View.GONE);
			buttonOk.setText(mResMng.GetString(R.string.screen_scan_dialog_add_location, "screen_scan_dialog_add_location"));
			
			for (final Address address : addressMng.GetAddressList())
			{
				final AddressDialogItem addressItem = new AddressDialogItem(mContext, address);
				
				addressItem.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// The name, the coordinates and the address-as-reference flag are all
						// saved before the sync and the restaurant fetch are started.
						addressMng.SaveCurrentAddressName(addressItem.GetAddress().GetName());
						
						LatLng addressLatLng = new LatLng(addressItem.GetAddress().GetLatitude(), addressItem.GetAddress().GetLongitude());
						
						addressMng.SaveCurrentLocation(addressLatLng);
						// The sync call that follows casts the host context, so it must be a
						// BaseActivity.
						addressMng.SetReferenceLocationIsAddress(true);
						
						((BaseActivity)mContext).syncDeviceStorageToWeb(null);
						
						GetRestaurantsTask getRestaurantsTask = new GetRestaurantsTask(mContext);
						getRestaurantsTask.Execute();
						
						addressDialog.dismiss();
					}
				});
				
				layoutContent.addView(addressItem);
			}
			
			// onCreate runs on first show, so this replaces any delegate set through SetOkDelegate
			// before then. The other branch does the same.
			mOkDelegate = new MyDelegate()
			{
				@Override
				public void Execute(Object... param)
				{
					addressDialog.dismiss();
					
					// Both extras go to the add-address screen as true. The host activity is
					// finished right after the start, so returning from that screen does not land
					// on it.
					Intent intent = new Intent(mContext, AddressAddActivity.class);
					intent.putExtra("first_time_location", true);
					intent.putExtra("set_as_current_address", true);
					mContext.startActivity(intent);
					
					((Activity)mContext).finish();
				}
			};
		}
		else
		{
			mFirstAddEditText.setVisibility(View.VISIBLE);
			
			// This check changes only the button label. The geocoding flow is the same either way.
			if (Utils.isWLA(mContext))
			{
				buttonOk.setText(mResMng.GetString(R.string.screen_scan_wla_find_restaurants, "screen_scan_wla_find_restaurants"));
			}
			else
			{
				buttonOk.setText(mResMng.GetString(R.string.screen_scan_find_restaurants, "screen_scan_find_restaurants"));
			}
			
			mOkDelegate = new MyDelegate()
			{
				@Override
				public void Execute(Object... param)
				{
					// With empty text nothing happens: the dialog stays open and, being
					// non-cancelable, waits for input.
					if (!mFirstAddEditText.getText().toString().isEmpty())
					{
						// The keyboard is hidden while the text box still has its window token,
						// before dismiss takes the window down.
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						
						imm.hideSoftInputFromWindow(mFirstAddEditText.getWindowToken(),
								   0);
						
						addressDialog.dismiss();
						
						// Geocode the typed address off the UI thread
						Thread thread = new Thread(new Runnable()
						{
							public void run()
							{
								// Runs off the UI thread. When the lookup answers with no coordinates,
								// the dialog comes back; a failed request is left to the connection-error dialog.
								JsonObject locationInfo = Utils.getLocationInfo(mContext, mFirstAddEditText.getText().toString(), mCountry);
								LatLng latLng = Utils.getLatLong(locationInfo);
								
								if (latLng != null)
								{
									// The save happens on the worker thread. Only the screen
									// switch is posted to the UI thread.
									addressMng.SaveCurrentLocation(latLng);
									
									((Activity)mContext).runOnUiThread(new Runnable ()
									{
										@Override
										public void run()
										{
											Intent intent = new Intent(mContext, AddressMapActivity.class);
											intent.putExtra("first_time_location", true);
											mContext.startActivity(intent);
											
											((Activity)mContext).finish();
										}
									});
								}
								else if (locationInfo != null)
								{
									((Activity)mContext).runOnUiThread(new Runnable ()
									{
										@Override
										public void run()
										{
											// Showing the same instance again does not rerun
											// onCreate, so the typed text and this delegate stay
											// as they were and the user can edit and retry.
											addressDialog.show();
										}
									});
								}
							}
						});

						thread.start();
					}
				}
			};
		}
		
		// The delegate is read at tap time, so a SetOkDelegate call made after onCreate takes
		// effect on the next tap.
		buttonOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (mOkDelegate != null)
				{
					mOkDelegate.Execute();
				}
			}
		});
	}

	/**
	 * Before first show, the value set here is overwritten by onCreate. After that, it replaces
	 * the branch's action.
	 */
	public void SetOkDelegate(MyDelegate okDelegate)
	{
		mOkDelegate = okDelegate;
	}
	
	/**
	 * Fills the address box with a test string resource. Call it after the dialog has been created
	 * so the box exists; it has an effect only in the branch where the box is visible.
	 */
	public void SetWLABitriseMockAddress()
	{
		EditText addressText = (EditText)findViewById(R.id.edit_text_address_dialog_address);
		String mockAddress = mContext.getString(R.string.ui_test_default_address);
		addressText.setText(mockAddress);
	}
	
	// Private methods
	private void SetInitialStrings()
	{
		Button okButton = (Button)this.findViewById(R.id.button_dialog_ok);
		TextView titleTextView = (TextView)this.findViewById(R.id.text_view_dialog_title);
		
		okButton.setText(mResMng.GetString(R.string.dialog_ok, "dialog_ok"));
		titleTextView.setText(mResMng.GetString(R.string.screen_scan_dialog_location_title, "screen_scan_dialog_location_title"));
	}
	
	// Fields
	private MyDelegate mOkDelegate = null;
	private Context mContext = null;
	public Location mLocation = null;
	/**
	 * Taken from AddressMng in the constructor and passed to each location lookup.
	 */
	public String mCountry = "";
	ResourceMng mResMng = null;
}
