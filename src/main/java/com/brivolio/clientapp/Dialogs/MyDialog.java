/*
 * A general confirm dialog whose title, text, button labels and callbacks are set through the
 * setters. onCreate copies the texts into the layout once, on first show. OK always dismisses and
 * then runs its delegate. A Cancel button that behaves the same way appears only when the
 * constructor flag is true.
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

public class MyDialog extends Dialog 
{
	// Methods
	public MyDialog(Context context, Boolean hasCancel) 
	{
		super(context);
		mHasCancel = hasCancel;
	}

	@Override  
	protected void onCreate(Bundle savedInstanceState)   
	{ 
		final MyDialog aDialog = this;
		
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		aDialog.setContentView(R.layout.custom_dialog);
		
		TextView titleTextView = (TextView)aDialog.findViewById(R.id.text_view_dialog_title);
		TextView contentTextView = (TextView)aDialog.findViewById(R.id.text_view_dialog_content);
		Button buttonOk = (Button)aDialog.findViewById(R.id.button_dialog_ok);
		Button buttonCancel = (Button)aDialog.findViewById(R.id.button_dialog_cancel);

		// onCreate runs once, on first show, so text setters called later do not change these
		// views.
		titleTextView.setText(mTitle);
		contentTextView.setText(mContent);
		
		// An empty label leaves the button with the text its layout gives it.
		if (!mButtonOkText.isEmpty())
		{
			buttonOk.setText(mButtonOkText);
		}
		
		if (!mButtonCancelText.isEmpty())
		{
			buttonCancel.setText(mButtonCancelText);
		}
		
		buttonOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The dialog is dismissed even when no delegate is set. Delegates, being read at
				// tap time, can be set at any point before the tap.
				aDialog.dismiss();
				
				if (mOkDelegate != null)
				{
					mOkDelegate.Execute();
				}
			}
		});
		
		// Without the flag, the separator and cancel button keep their layout visibility and get
		// no listener, so mCancelDelegate is never called.
		if (mHasCancel)
		{
			View separatorButtonsView = aDialog.findViewById(R.id.view_dialog_buttons_separator);
			separatorButtonsView.setVisibility(View.VISIBLE);
			
			buttonCancel.setVisibility(View.VISIBLE);
			buttonCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					aDialog.dismiss();
					
					if (mCancelDelegate != null)
					{
						mCancelDelegate.Execute();
					}
				}
			});
		}
	}

	public void SetOkDelegate(MyDelegate okDelegate)
	{
		mOkDelegate = okDelegate;
	}
	
	public void SetCancelDelegate(MyDelegate cancelDelegate)
	{
		mCancelDelegate = cancelDelegate;
	}
	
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
	
	public void SetButtonCancelText(String buttonCancelText)
	{
		mButtonCancelText = buttonCancelText;
	}

	// Fields
	private MyDelegate mOkDelegate = null;
	private MyDelegate mCancelDelegate = null;
	private String mTitle = "";
	private String mContent = "";
	private Boolean mHasCancel = false;
	private String mButtonOkText = "";
	private String mButtonCancelText = "";
}
