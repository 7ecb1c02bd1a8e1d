/*
 * Asks the user to confirm clearing the favorite restaurant. Back only dismisses. Remove clears
 * the favorite in the local database, tells the host FavoriteActivity to rebuild its screen state,
 * and then dismisses. The host context must be a FavoriteActivity, because the remove handler
 * casts it.
 */
package com.brivolio.clientapp.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Screens.FavoriteActivity;

public class RemoveFavoriteDialog extends Dialog 
{
	// Methods
	public RemoveFavoriteDialog(Context context)
	{
		super(context);
		mContext = context;
	}
	
	@Override  
	protected void onCreate(Bundle savedInstanceState)   
	{ 
		final RemoveFavoriteDialog aDialog = this;
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		aDialog.setContentView(R.layout.remove_favorite_dialog);
		
        // Must be set before SetInitialStrings, which reads every label through it.
        mResMng = ResourceMng.getInstance(mContext);
        
        SetInitialStrings();
        
        TextView backTextView = (TextView)aDialog.findViewById(R.id.text_view_dialog_back);
        TextView removeTextView = (TextView)aDialog.findViewById(R.id.text_view_dialog_remove);
        
        backTextView.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				aDialog.dismiss();
			}
		});
        
        removeTextView.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				ClientLocalDatabaseMng localDB = ClientLocalDatabaseMng.getInstance(mContext, false);
				// Passing null clears the favorite. The host screen refresh that follows runs
				// after this write.
				localDB.SetFavoriteRestaurant(null);
				
				((FavoriteActivity)mContext).InitScreenState();
				
				// Dismissed last, after the host screen has been reset.
				aDialog.dismiss();
			}
		});
	}

	// Private methods
	private void SetInitialStrings()
	{
		// All four labels are looked up through ResourceMng by resource id together with that
		// resource's name, replacing whatever text the layout held.
		TextView titleTextView = (TextView)this.findViewById(R.id.text_view_dialog_title);
		TextView contentTextView = (TextView)this.findViewById(R.id.text_view_dialog_content);
		TextView backTextView = (TextView)this.findViewById(R.id.text_view_dialog_back);
		TextView removeTextView = (TextView)this.findViewById(R.id.text_view_dialog_remove);

		titleTextView.setText(mResMng.GetString(R.string.screen_favorite_confirm_removal, "screen_favorite_confirm_removal"));
		contentTextView.setText(mResMng.GetString(R.string.screen_favorite_removal_details, "screen_favorite_removal_details"));
		backTextView.setText(mResMng.GetString(R.string.screen_favorite_back_button, "screen_favorite_back_button"));
		removeTextView.setText(mResMng.GetString(R.string.screen_favorite_remove_button, "screen_favorite_remove_button"));
	}
	
	// Fields
	private Context mContext = null;
	ResourceMng mResMng = null;
}
