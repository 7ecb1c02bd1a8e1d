// Stand-in for Google Play services instance ids (com.google.android.gms.iid.InstanceID): the push
// registration token is a random one made once per install and kept in the stand-in's own
// preferences, so it is the same on every later call.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFS_NAME = "instance_id_stand_in";
    private static final String KEY_TOKEN = "token";

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] bytes = new byte[32];
                new SecureRandom().nextBytes(bytes);
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    builder.append(String.format("%02x", b & 0xff));
                }
                token = builder.toString();
                if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                    throw new IOException("token not stored");
                }
                Log.i("InstanceID", "new token for " + authorizedEntity + " (" + scope + ")");
            }
            return token;
        }
    }
}
