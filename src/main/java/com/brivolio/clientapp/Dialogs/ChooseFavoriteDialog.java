/*
 * Lists every restaurant in the local database as a tappable row and reports the choice through
 * mChooseRestaurantDelegate before dismissing. A separate "other" action passes null to the same
 * delegate, so the delegate must handle a null restaurant. When showActions is false, that action
 * is hidden and the title uses the select wording instead of the choose wording.
 */
package com.brivolio.clientapp.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Restaurant.RestaurantDB;

public class ChooseFavoriteDialog extends Dialog 
{
	// Methods
	public ChooseFavoriteDialog(Context context, Boolean showActions)
	{
		super(context);
		mContext = context;
		
		// Read only in onCreate and SetInitialStrings, so it has to come in through the
		// constructor.
		mShowActions = showActions;
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState)   
	{ 
		final ChooseFavoriteDialog aDialog = this;
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		aDialog.setContentView(R.layout.choose_favorite_dialog);
		
        mResMng = ResourceMng.getInstance(mContext);
	
        // Hidden before its listener is attached below. A GONE layout receives no taps, so the
        // other action cannot be reached in this mode.
        if (!mShowActions)
        {
        	LinearLayout actionsLayout = (LinearLayout)aDialog.findViewById(R.id.layout_dialog_actions);
        	actionsLayout.setVisibility(View.GONE);
        }
        
		SetInitialStrings();
		
		ClientLocalDatabaseMng localDB = ClientLocalDatabaseMng.getInstance(mContext, false);
		LinearLayout contentLayout = (LinearLayout)aDialog.findViewById(R.id.layout_dialog_content);
		
		// An empty list produces no rows, leaving only the other action if it is shown.
		for (RestaurantDB restaurant : localDB.GetRestaurantList())
		{
			ChooseFavoriteItem restaurantItem = new ChooseFavoriteItem(mContext, restaurant);
			
			// On click listener
			restaurantItem.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The restaurant is taken from the tapped row itself; this local variable
					// shadows the loop variable.
					RestaurantDB restaurant = ((ChooseFavoriteItem)v).GetRestaurant();
					
					// The delegate is checked at tap time, so SetChooseDelegate may be called
					// after the dialog is shown. The dialog dismisses even when no delegate is
					// set.
					if (mChooseRestaurantDelegate != null)
					{
						mChooseRestaurantDelegate.Execute(restaurant);
					}
					
					aDialog.dismiss();
				}
			});
			
			// Add the item
			contentLayout.addView(restaurantItem);
		}
		
		LinearLayout otherButton = (LinearLayout)aDialog.findViewById(R.id.layout_dialog_actions);
		otherButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (mChooseRestaurantDelegate != null)
				{
					// The cast makes the null a single varargs element, so the delegate receives
					// an array holding one null rather than a null array.
					mChooseRestaurantDelegate.Execute((RestaurantDB)null);
				}
				
				aDialog.dismiss();
			}
		});
	}

	public void SetChooseDelegate(MyDelegate chooseDelegate)
	{
		mChooseRestaurantDelegate = chooseDelegate;
	}

	// Private methods
	private void SetInitialStrings()
	{
		TextView titleTextView = (TextView)this.findViewById(R.id.text_view_dialog_title);
		TextView otherTextView = (TextView)this.findViewById(R.id.text_view_other);

		if (mShowActions)
		{
			titleTextView.setText(mResMng.GetString(R.string.screen_favorite_choose_dialog_title, "screen_favorite_choose_dialog_title"));
		}
		else
		{
			titleTextView.setText(mResMng.GetString(R.string.screen_favorite_select_dialog_title, "screen_favorite_select_dialog_title"));
		}
		
		otherTextView.setText(mResMng.GetString(R.string.screen_favorite_other_button, "screen_favorite_other_button"));
	}
	
	// Fields
	private Context mContext = null;
	ResourceMng mResMng = null;
	MyDelegate mChooseRestaurantDelegate = null;
	Boolean mShowActions = true;
}
