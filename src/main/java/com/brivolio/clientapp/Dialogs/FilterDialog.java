package com.brivolio.clientapp.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Screens.RestaurantListActivity;

import java.util.ArrayList;

/**
 * Lets the user show all restaurants, only those that deliver or only those that offer pickup. The
 * choice is kept for the process in a static field that the home carousel and chain list read through
 * Filter. Tapping a choice stores it, refreshes the home screen (carousel or chain list) and closes.
 */
public class FilterDialog extends Dialog
{
	public static final int FILTER_ALL = 0;
	public static final int FILTER_DELIVERY = 1;
	public static final int FILTER_PICKUP = 2;

	private static int mFilter = FILTER_ALL;

	// Methods
	public FilterDialog(Context context)
	{
		super(context);
		mContext = context;
	}

	/**
	 * The restaurants the current filter lets through, in their order. With no filter it is the
	 * list itself.
	 */
	public static ArrayList<RestaurantDB> Filter(ArrayList<RestaurantDB> restaurants)
	{
		if (mFilter == FILTER_ALL)
		{
			return restaurants;
		}
		ArrayList<RestaurantDB> filtered = new ArrayList<RestaurantDB>();
		for (RestaurantDB restaurant : restaurants)
		{
			Boolean offers = (mFilter == FILTER_DELIVERY) ? restaurant.GetHasDelivery() : restaurant.GetHasPickup();
			if (Boolean.TRUE.equals(offers))
			{
				filtered.add(restaurant);
			}
		}
		return filtered;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		final FilterDialog aDialog = this;

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		aDialog.setContentView(R.layout.filter_dialog);

		mResMng = ResourceMng.getInstance(mContext);
		SetInitialStrings();

		final int[] buttonIds = {R.id.radio_button_filter_all, R.id.radio_button_filter_delivery, R.id.radio_button_filter_pickup};
		RadioGroup filterGroup = (RadioGroup)aDialog.findViewById(R.id.radio_group_filter);
		filterGroup.check(buttonIds[mFilter]);

		// Set after the initial check, so only a tap applies a choice.
		filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				for (int filter = 0; filter < buttonIds.length; filter++)
				{
					if (buttonIds[filter] == checkedId)
					{
						mFilter = filter;
					}
				}

				// The carousel's adapter and the chain list read the filter when the home screen refreshes.
				((RestaurantListActivity)mContext).RefreshRestaurants();

				aDialog.dismiss();
			}
		});
	}

	// Private methods
	private void SetInitialStrings()
	{
		TextView titleTextView = (TextView)this.findViewById(R.id.text_view_dialog_title);
		RadioButton allButton = (RadioButton)this.findViewById(R.id.radio_button_filter_all);
		RadioButton deliveryButton = (RadioButton)this.findViewById(R.id.radio_button_filter_delivery);
		RadioButton pickupButton = (RadioButton)this.findViewById(R.id.radio_button_filter_pickup);

		titleTextView.setText(mResMng.GetString(R.string.screen_filter_dialog_title, "screen_filter_dialog_title"));
		allButton.setText(mResMng.GetString(R.string.screen_filter_all, "screen_filter_all"));
		deliveryButton.setText(mResMng.GetString(R.string.screen_filter_delivery, "screen_filter_delivery"));
		pickupButton.setText(mResMng.GetString(R.string.screen_filter_pickup, "screen_filter_pickup"));
	}

	// Fields
	private Context mContext = null;
	ResourceMng mResMng = null;
}
