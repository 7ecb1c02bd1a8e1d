package com.brivolio.clientapp;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push registration token off the UI thread and keeps it with Utils.SavePushToken. A
 * failure is only printed; the token stays as it was.
 */
public class RegisterGCMTask extends AsyncTask<Void, Void, Void>
{
    private Context mContext;

    public RegisterGCMTask(Context context)
    {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            InstanceID instanceID = InstanceID.getInstance(mContext);
            String token = instanceID.getToken(mContext.getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            if (token != null)
            {
                Utils.SavePushToken(mContext, token);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
