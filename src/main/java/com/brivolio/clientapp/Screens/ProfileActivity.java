/*
 * Lets the user view and edit the first name, last name, email and phone held in the PersonalData
 * singleton. onCreate inflates the layout and sets static labels. It gives the save button a
 * pressed look through a touch listener, then configureProfileData fills the four HintEditText
 * fields with hints and stored values. Saving hides the keyboard, checks only the email, and then
 * either slides in an error banner or writes all four values back before calling
 * syncDeviceStorageToWeb and closing. Back hides the keyboard and finishes without saving
 * anything.
 */
package com.brivolio.clientapp.Screens;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivolio.clientapp.PersonalData;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.Views.HintEditText;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Content View setup
		setContentView(R.layout.activity_profile);
		// Must follow setContentView because it looks views up in the inflated layout; the message
		// text it sets is replaced when a save fails validation.
		SetInitialStrings();

		//Keep keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Save Button change style on Touch
		final LinearLayout saveLayout = (LinearLayout)findViewById(R.id.layout_profile_save);
		TextView saveTextView = (TextView)findViewById(R.id.text_view_profile_save);
		// Swaps the background of the enclosing save layout: the pressed shape on ACTION_DOWN and
		// the normal shape on ACTION_UP or ACTION_CANCEL, so a cancelled gesture also restores it.
		saveTextView.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent event)
		    {
		        switch (event.getAction())
		        {
		            case MotionEvent.ACTION_DOWN:
		            {
		            	saveLayout.setBackgroundResource(R.drawable.button_shape_green_pressed);
		                break;
		            }
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		            {
		            	saveLayout.setBackgroundResource(R.drawable.button_shape_checkout);
		                break;
		            }
		        }
		        // Returning false leaves the event unconsumed, so the view's normal click handling
		        // still runs after the style change.
		        return false;
		    }
		});

		configureProfileData();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	public void button_back_onClick(View view)
	{
		HintEditText mTextViewProfileName = (HintEditText)findViewById(R.id.edit_text_profile_first_name);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// hideSoftInputFromWindow needs a window token, and any view in this window supplies the
		// same one; flag 0 adds no extra conditions.
		imm.hideSoftInputFromWindow(mTextViewProfileName.GetEditTextView().getWindowToken(), 0);
		finish();
		return;
	}

	public void button_save_onClick(View view)
	{
		HintEditText mTextViewProfileName = (HintEditText)findViewById(R.id.edit_text_profile_first_name);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before validation so it does not stay up over the error banner or
		// after the screen finishes.
		imm.hideSoftInputFromWindow(mTextViewProfileName.GetEditTextView().getWindowToken(), 0);

		HintEditText firstNameTextView = (HintEditText)findViewById(R.id.edit_text_profile_first_name);
		HintEditText lastNameTextView = (HintEditText)findViewById(R.id.edit_text_profile_last_name);
		HintEditText emailTextView = (HintEditText)findViewById(R.id.edit_text_profile_email);
		HintEditText phoneTextView = (HintEditText)findViewById(R.id.edit_text_profile_phone);

		String firstName = firstNameTextView.GetText().toString();
		String lastName = lastNameTextView.GetText().toString();
		String email = emailTextView.GetText().toString();
		String phone = phoneTextView.GetText().toString();

		String errorMessage = null;
		if (!email.isEmpty() && (!email.contains("@") || !email.contains(".")))
		{
			errorMessage = mResMng.GetString(R.string.screen_profile_invalid_email, "screen_profile_invalid_email");
			// Moves focus to the email field so the user lands on the rejected value.
			emailTextView.requestFocus();
		}

		if (errorMessage != null)
		{
		 	//Set error message
			final LinearLayout messageLayout = (LinearLayout) findViewById(R.id.layout_profile_message);
			TextView messageTExtView = (TextView) findViewById(R.id.text_view_profile_message);
			messageTExtView.setText(errorMessage);

			//Animate error message
			final android.view.animation.Animation inAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.in_from_above);
			// The slide-in plays for 500 ms, then REVERSE with one repeat plays it backwards once;
			// at the repeat a 2000 ms start offset is set, and when the reverse pass ends the
			// banner is set back to GONE.
			inAnimation.setRepeatMode(Animation.REVERSE);
			inAnimation.setDuration(500);
			inAnimation.setRepeatCount(1);
			inAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
					inAnimation.setStartOffset(2000);
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					messageLayout.setVisibility(View.GONE);
				}
			});
			messageLayout.startAnimation(inAnimation);
			// Made visible right after starting the animation so the banner is drawn while it
			// runs; onAnimationEnd hides it again.
			messageLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Set Personal Data
			PersonalData lPersonalDataState = PersonalData.getInstance(this);
			// The values are written straight onto the shared singleton's fields, empty strings
			// included, replacing the previous ones.
			lPersonalDataState.mFirstName = firstName;
			lPersonalDataState.mLastName = lastName;
			lPersonalDataState.mEmail = email;
			lPersonalDataState.mPhone = phone;

			// Sync data
			syncDeviceStorageToWeb(null);

			//Return
			finish();
	    	// Called right after finish() so the closing uses the slide-to-right animations
	    	// instead of the default ones.
	    	overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
		}
	}

	// Configure Profile data from the stored personal data, falling back to device data (currently empty).
	private void configureProfileData()
	{
		HintEditText firstNameEditText = (HintEditText)findViewById(R.id.edit_text_profile_first_name);
		HintEditText lastNameEditText = (HintEditText)findViewById(R.id.edit_text_profile_last_name);
		HintEditText emailEditText = (HintEditText)findViewById(R.id.edit_text_profile_email);
		HintEditText phoneEditText = (HintEditText)findViewById(R.id.edit_text_profile_phone);

		firstNameEditText.SetHint(mResMng.GetString(R.string.screen_profile_first_name, "screen_profile_first_name"));
		lastNameEditText.SetHint(mResMng.GetString(R.string.screen_profile_last_name, "screen_profile_last_name"));
		emailEditText.SetHint(mResMng.GetString(R.string.screen_profile_email, "screen_profile_email"));
		phoneEditText.SetHint(mResMng.GetString(R.string.screen_profile_phone, "screen_profile_phone"));

		//Set HintView parent ScrollView so it will scroll correctly the view when touched
		ScrollView mainScrollView = (ScrollView)findViewById(R.id.scroll_view_main);
		firstNameEditText.SetScrollViewParent(mainScrollView);
		lastNameEditText.SetScrollViewParent(mainScrollView);
		emailEditText.SetScrollViewParent(mainScrollView);
		phoneEditText.SetScrollViewParent(mainScrollView);
		// Only the phone field switches its inner EditText to a phone keypad; the other three keep
		// the layout's input type.
		phoneEditText.GetEditTextView().setInputType(InputType.TYPE_CLASS_PHONE);

		// Get user personal data
		PersonalData lPersonalDataState = PersonalData.getInstance(this);

		// These are tested with isEmpty() below, so PersonalData must hold non-null strings here.
		String firstName = lPersonalDataState.mFirstName;
		String lastName = lPersonalDataState.mLastName;
		String email = lPersonalDataState.mEmail;
		String phone = lPersonalDataState.mPhone;
		// Fallback slots by index: 0 first name, 1 last name, 2 email, 3 phone. Each field shows
		// its stored value when that is non-empty and otherwise its slot, so an empty stored value
		// gives an empty field either way.
		ArrayList<String> deviceClientData = new ArrayList<String>(4);
		deviceClientData.add(0, "");
		deviceClientData.add(1, "");
		deviceClientData.add(2, "");
		deviceClientData.add(3, "");
		if (!firstName.isEmpty())
		{
			firstNameEditText.SetText(firstName);
		}
		else
		{
			firstNameEditText.SetText(deviceClientData.get(0));
		}
		if (!lastName.isEmpty())
		{
			lastNameEditText.SetText(lastName);
		}
		else
		{
			lastNameEditText.SetText(deviceClientData.get(1));
		}
		if (!email.isEmpty())
		{
			emailEditText.SetText(email);
		}
		else
		{
			emailEditText.SetText(deviceClientData.get(2));
		}
		if (!phone.isEmpty())
		{
			phoneEditText.SetText(phone);
		}
		else
		{
			phoneEditText.SetText(deviceClientData.get(3));
		}
	}

	private void SetInitialStrings()
	{
		TextView mTextViewScreenTitle = (TextView)findViewById(R.id.text_view_screen_title);
		TextView mTextViewMyProfile = (TextView)findViewById(R.id.text_view_my_profile);
		TextView mTextViewUniqueId = (TextView)findViewById(R.id.text_view_unique_id);
		TextView mTextViewSubmitMessage = (TextView)findViewById(R.id.text_view_profile_message);
		TextView mTextViewSave = (TextView)findViewById(R.id.text_view_profile_save);

		mTextViewScreenTitle.setText( mResMng.GetString(R.string.screen_profile_my_contact_info, "screen_profile_my_contact_info"));
		mTextViewMyProfile.setText( mResMng.GetString(R.string.screen_profile_my_profile, "screen_profile_my_profile"));
		mTextViewUniqueId.setText( mResMng.GetString(R.string.screen_profile_unique_id, "screen_profile_unique_id"));
		// The message view starts with the no-connection text; button_save_onClick overwrites it
		// with the invalid-email text before showing the banner.
		mTextViewSubmitMessage.setText( mResMng.GetString(R.string.internet_issue_no_connection, "internet_issue_no_connection"));
		mTextViewSave.setText( mResMng.GetString(R.string.screen_profile_button_save, "screen_profile_button_save"));
	}
}
