/*
 * Shows one selectable language row with its name and a check mark if it is the current language.
 * Tapping the row starts a spinner and downloads that language's strings from its URL on a
 * background thread. The code, name, id, version and URL are held only so they can be handed to
 * ResourceMng when the download returns 200.
 */
package com.brivolio.clientapp.Views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.Dialogs.MyDialog;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.RequestMethod;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.RestClient;

public class LanguageView extends LinearLayout{
    private Context mContext = null;
    /**
     * Held from the constructor for the save on success; mCode also keys the stored strings.
     */
    private String mCode;
    String mName;
    int mId;
    String mVersion;
    String mLangUrl;

    public LanguageView(final Context context, final String code, String name, int id, String version, final String langUrl, Boolean selected) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.language_view, this);
        mContext = context;
        mCode = code;
        mName = name;
        mId = id;
        mVersion = version;
        mLangUrl = langUrl;

        TextView textViewName = (TextView)findViewById(R.id.text_view_name);
        textViewName.setText(name);

        final ImageView progressImageView = (ImageView)findViewById(R.id.image_view_progress);
        final ImageView checkedImageView = (ImageView)findViewById(R.id.image_view_checked);

        // The progress image stays hidden until a tap, and the check mark follows the selected
        // argument.
        progressImageView.setVisibility(GONE);
        if(selected)
            checkedImageView.setVisibility(VISIBLE);
        else
            checkedImageView.setVisibility(GONE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner repeats until one of the UI-thread callbacks clears it, and the
                // check mark stays hidden while the download runs.
                Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.progress_indeterminate_anim);
                rotation.setRepeatCount(Animation.INFINITE);
                progressImageView.startAnimation(rotation);

                progressImageView.setVisibility(VISIBLE);
                checkedImageView.setVisibility(GONE);

                new Thread(new Runnable() {
                    public void run() {
                        // Download the language strings and store them as the selected language
                        RestClient restClient = new RestClient(mContext);
                        restClient.SetUrl(mLangUrl);
                        // A failed Execute is only logged, so the branch below depends on
                        // getResponseCode alone.
                        try{
                            restClient.Execute(RequestMethod.GET);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                        // Saves the selection and the strings only on HTTP 200, then closes the
                        // hosting Activity. On any other code nothing is saved, the activity
                        // stays open, the row shows its earlier state again and the connection
                        // dialog tells of the failure. The context must be an Activity.
                        if(restClient.getResponseCode()==200) {
                            // The selection record is written before the downloaded strings, and
                            // both use the same code.
                            ResourceMng resMng = ResourceMng.getInstance(mContext);
                            resMng.SaveSelectedLanguage(mCode, mName, mId, mVersion, mLangUrl);
                            resMng.SaveLanguage(mCode, restClient.getResponse());

                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the spinner is stopped here; the row is not reset
                                    // because the activity is closed right after.
                                    progressImageView.clearAnimation();
                                }
                            });

                            ((Activity)mContext).finish();
                        } else {
                            ((Activity)mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressImageView.clearAnimation();
                                    progressImageView.setVisibility(GONE);
                                    // Restores the check mark from the selected value given at
                                    // construction.
                                    checkedImageView.setVisibility(selected ? VISIBLE : GONE);

                                    ResourceMng resMng = ResourceMng.getInstance(mContext);
                                    // Any non-200 result gets the same connection title and
                                    // no-internet text, even when the server did answer with an
                                    // error code.
                                    MyDialog dialog = new MyDialog(mContext, false);
                                    dialog.SetTitleText(resMng.GetString(R.string.dialog_connection_title, "dialog_connection_title"));
                                    dialog.SetContentText(resMng.GetString(R.string.dialog_connection_no_internet, "dialog_connection_no_internet"));
                                    dialog.show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    public String GetName(){
        return mName;
    }
}
