/*
 * A single-button notice whose title, text and optional OK label are set through the setters
 * before first show. onCreate fills the views once. The OK button dismisses and then runs the
 * optional delegate.
 */
package com.brivolio.clientapp.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;

public class UpdateDialog extends Dialog 
{
	// Methods
	public UpdateDialog(Context context)
	{
		super(context);
		mContext = context;
		
		mResMng = ResourceMng.getInstance(mContext);
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState)   
	{ 
		final UpdateDialog aDialog = this;
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		aDialog.setContentView(R.layout.update_dialog);

		TextView titleTextView = (TextView)aDialog.findViewById(R.id.text_view_dialog_title);
		TextView contentTextView = (TextView)aDialog.findViewById(R.id.text_view_dialog_content);
		Button buttonOk = (Button)aDialog.findViewById(R.id.button_dialog_ok);

		titleTextView.setText(mTitle);
		contentTextView.setText(mContent);
		// Sets the localized default OK label. A non-empty custom label, checked next, overrides
		// it; with an empty custom label the default stays.
		SetInitialStrings();
		
		if (!mButtonOkText.isEmpty())
		{
			buttonOk.setText(mButtonOkText);
		}

		buttonOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				aDialog.dismiss();
				
				// The delegate is read at tap time, so SetOkDelegate works even after the dialog
				// is shown.
				if (mOkDelegate != null)
				{
					mOkDelegate.Execute();
				}
			}
		});
	}

	public void SetOkDelegate(MyDelegate okDelegate)
	{
		mOkDelegate = okDelegate;
	}
	
	/**
	 * Read only in onCreate, so changes after first show do not reach the view. The same holds for
	 * the content and button text setters.
	 */
	public void SetTitleText(String title)
	{
		mTitle = title;
	}

	public void SetContentText(String content)
	{
		mContent = content;
	}
	
	public void SetButtonOkText(String buttonOkText)
	{
		mButtonOkText = buttonOkText;
	}
	
	// Private methods
	private void SetInitialStrings()
	{
		Button dialogOkButton = (Button)this.findViewById(R.id.button_dialog_ok);
		
		dialogOkButton.setText(ResourceMng.getInstance(mContext).GetString(R.string.dialog_ok, "dialog_ok"));
	}
	
	// Fields
	private MyDelegate mOkDelegate = null;
	private String mTitle = "";
	private String mContent = "";
	private String mButtonOkText = "";
	private ResourceMng mResMng = null;
	private Context mContext;
}
