/*
 * Shows the terms screen: after inflating the layout it sets the title text, and its back button
 * closes the screen with a slide-to-right transition.
 */
package com.brivolio.clientapp.Screens;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivolio.clientapp.R;

public class TermsActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Content View setup
		setContentView(R.layout.activity_terms);
		SetInitialStrings();

		//Keep keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public void button_back_onClick(View view)
	{
		finish();
		// Placed after finish() so that closing uses these animations instead of the default exit.
		overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
	}

	private void SetInitialStrings()
	{
		TextView mTextViewScreenTitle = (TextView)findViewById(R.id.text_view_screen_title);
		mTextViewScreenTitle.setText( mResMng.GetString(R.string.screen_terms_title, "screen_terms_title"));
	}
}
