/*
 * Builds one restaurant row for the favorite chooser. It inflates its layout into itself, shows
 * the restaurant's name and cuisines, and hides the delivery and pickup icons for options the
 * restaurant lacks. GetRestaurant returns that same object to the click handler.
 */
package com.brivolio.clientapp.Dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.R;
import com.brivolio.clientapp.Restaurant.RestaurantDB;

public class ChooseFavoriteItem extends LinearLayout
{
	// Methods
	public ChooseFavoriteItem(Context context, RestaurantDB restaurant) 
	{
		super(context);
        LayoutInflater.from(context).inflate(R.layout.choose_favorite_item_layout, this);
		
		mContext = context;
		mRestaurant = restaurant;
	
		populateViews();
	}
	
	public RestaurantDB GetRestaurant()
	{
		return mRestaurant;
	}

	// Private methods
	private void populateViews()
	{
		TextView restaurantNametextView = (TextView)findViewById(R.id.text_view_restaurant_name);
		TextView cuisineTextView = (TextView)findViewById(R.id.text_view_cuisine);
		ImageView deliveryImageView = (ImageView)findViewById(R.id.image_view_delivery);
		ImageView pickupImageView = (ImageView)findViewById(R.id.image_view_pickup);

		restaurantNametextView.setText(mRestaurant.GetName());
		cuisineTextView.setText(mRestaurant.GetCuisines());
		
		// Icons are only ever hidden here, never made visible, so their shown state comes from the
		// layout. A restaurant with neither option shows no icon.
		if (!mRestaurant.GetHasDelivery())
		{
			deliveryImageView.setVisibility(View.GONE);
		}
		
		if (!mRestaurant.GetHasPickup())
		{
			pickupImageView.setVisibility(View.GONE);
		}
	}
	
	// Fields
	private Context mContext = null;
	private RestaurantDB mRestaurant = null;
}
