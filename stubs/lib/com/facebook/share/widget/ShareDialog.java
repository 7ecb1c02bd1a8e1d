// Stand-in for the Facebook SDK (com.facebook.share.widget.ShareDialog): the share happens on the
// service's side, so the stand-in only records and logs the link it was asked to share.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private static volatile Uri sLastSharedLink = null;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void show(ShareLinkContent content, Mode mode) {
        sLastSharedLink = content.getContentUrl();
        Log.i("ShareDialog", mActivity.getClass().getSimpleName() + " shares " + sLastSharedLink + " (" + mode + ")");
    }

    /** Stand-in accessor: the link of the last share asked for, or null. */
    public static Uri getLastSharedLink() {
        return sLastSharedLink;
    }
}
