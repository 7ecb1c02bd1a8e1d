// Stand-in for the Branch SDK (io.branch.referral.Branch): a session answers the parameters of the
// link that opened the app. The link is resolved on the service's side, so a run or test hands its
// parameters in with setReferringParams, as the user's click would; they are answered to the next
// session only. With none, a session answers an empty object.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch sInstance = null;
    private static JSONObject sPendingReferringParams = null;

    public static synchronized Branch getInstance() {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    /** Stand-in hook: the parameters of the link the user clicked, e.g. {"$deeplink_path": "..."}. */
    public static synchronized void setReferringParams(JSONObject params) {
        sPendingReferringParams = params;
    }

    private static synchronized JSONObject TakeReferringParams() {
        JSONObject params = sPendingReferringParams;
        sPendingReferringParams = null;
        return params != null ? params : new JSONObject();
    }

    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        final JSONObject params = TakeReferringParams();
        Log.i("Branch", "initSession (" + data + "): " + params);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(params, null);
                }
            });
        }
        return true;
    }
}
