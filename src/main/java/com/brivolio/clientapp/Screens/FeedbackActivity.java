/*
 * Shows a feedback screen whose button opens an email app with a prefilled message. onCreate sets
 * the labels and keeps the soft keyboard hidden. feedback_onClick builds the subject from a
 * localized template and a body headed by app and device details, then passes both to an
 * ACTION_SEND intent.
 */
package com.brivolio.clientapp.Screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivolio.clientapp.R;

public class FeedbackActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // The labels come from the resource manager, so this runs after the layout is inflated.
        SetInitialStrings();

        //Keep the soft keyboard hidden
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void button_back_onClick(View v)
    {
        finish();
        overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
    }

    /**
     * If the package lookup fails, the body stays empty and the intent is still launched with only
     * the recipient and subject.
     */
    public void feedback_onClick(View v)
    {
        //Prepare the text for the email
        String emailText = "";

        //Email recipient
        String emailAddress = "contact@mail.example";
        //Email title
        String emailTitle = mResMng.GetString(R.string.screen_feedback_email_title, "screen_feedback_email_title");

        //Replace the place holders for the correct text
        emailTitle = emailTitle.replace("{{_platform_}}", "Android");

        //Get app version and Android version
        PackageInfo pInfo = null;
        try
        {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // versionCode is the integer build number, not the version name string.
            int versionCode = pInfo.versionCode;

            emailText += "App version: ";
            emailText += String.valueOf(versionCode) + "\n";
            emailText += "Android version: ";
            emailText += Build.VERSION.RELEASE;
            emailText += " SDK: " + String.valueOf(Build.VERSION.SDK_INT) + "\n";
            emailText += "Device info: " + Build.MANUFACTURER + " ; " + Build.PRODUCT + " ; " + Build.MODEL + "\n\n";
            emailText += mResMng.GetString(R.string.screen_feedback_your_message, "screen_feedback_your_message") + "\n";
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits matching apps to ones that handle email messages.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL , new String[]{emailAddress});
        i.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
        i.putExtra(Intent.EXTRA_TEXT   , emailText);
        try
        {
            startActivity(i);
        }
        catch (ActivityNotFoundException ex)
        {
            // ActivityNotFoundException means no installed app accepts the intent, so a short
            // toast is shown instead.
            Toast.makeText(FeedbackActivity.this, mResMng.GetString(R.string.screen_feedback_no_email_clients, "screen_feedback_no_email_clients"), Toast.LENGTH_SHORT).show();
        }
    }

    private void SetInitialStrings()
    {
        TextView screenTitleTextView = (TextView)findViewById(R.id.text_view_screen_title);
        TextView feedbackTextView = (TextView)findViewById(R.id.text_view_feedback_text);
        Button feedbackButton = (Button)findViewById(R.id.button_feedback);

        screenTitleTextView.setText(mResMng.GetString(R.string.screen_feedback_title,"screen_feedback_title"));
        feedbackTextView.setText(mResMng.GetString(R.string.screen_feedback_text,"screen_feedback_text"));
        feedbackButton.setText(mResMng.GetString(R.string.screen_feedback_screen_button, "screen_feedback_screen_button"));
    }
}
