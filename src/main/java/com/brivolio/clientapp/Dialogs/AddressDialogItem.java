/*
 * Builds one row of the saved-address list. It inflates its layout into itself, then fills a name
 * line and an optional details line from the given Address. GetAddress returns that same Address
 * to the click handler.
 */
package com.brivolio.clientapp.Dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.R;

public class AddressDialogItem extends LinearLayout
{
	// Methods
	public AddressDialogItem(Context context, Address address) 
	{
		super(context);
        LayoutInflater.from(context).inflate(R.layout.address_dialog_item, this);
		
		mContext = context;
		mAddress = address;
	
		populateViews();
	}
	
	public Address GetAddress()
	{
		return mAddress;
	}

	// Private methods
	private void populateViews()
	{
		TextView nameTextView = (TextView)findViewById(R.id.text_view_address_name);
		TextView detailsTextView = (TextView)findViewById(R.id.text_view_address_details);

		// City and address text are joined with "; ", so city A and address B show as "A; B".
		nameTextView.setText(mAddress.GetCity() + "; " + mAddress.GetAddress());
		
		// Instructions made only of spaces count as blank and hide the details line.
		if (mAddress.GetSpecialInstructions().trim().isEmpty())
    	{
    		detailsTextView.setVisibility(View.GONE);
    	}
    	else
    	{
    		detailsTextView.setVisibility(View.VISIBLE);
    		detailsTextView.setText(mAddress.GetSpecialInstructions());
    	}
	}
	
	// Fields
	private Context mContext = null;
	private Address mAddress = null;
}
