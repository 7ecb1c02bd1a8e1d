/*
 * Receives JSON messages from page script in a WebView and turns each "action" into work for
 * RestaurantListActivity. The actions show or hide the web view, dial a phone number, share on
 * Facebook, or record a placed order and start ConfirmationPollService. Dialing goes through the
 * CALL_PHONE check in call_onClick before callNow opens the dialer with the number stored in
 * mPhoneNb. Sharing first posts the share text to the server on a background thread and opens the
 * Facebook share dialog only when the server answers 204.
 */
package com.brivolio.clientapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Services.ConfirmationPollService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class RestaurantWebViewInterface {

    RestaurantListActivity mRestaurantListActivity;
    ResourceMng mResMng;

    /**
     * This request code goes with the CALL_PHONE request, so the activity's result callback can
     * tell this request apart from others.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Shared between onNativeCalled and callNow: the "call" action stores the number here before
     * dialing, and it stays set afterwards.
     */
    String mPhoneNb = "";

    public RestaurantWebViewInterface(RestaurantListActivity restaurantListActivity)
    {
        mRestaurantListActivity = restaurantListActivity;
        mResMng = ResourceMng.getInstance(mRestaurantListActivity);
    }

    @JavascriptInterface
    public void onNativeCalled(final String payload)
    {
        JsonParser parser = new JsonParser();
        JsonObject actionJson = null;
        try {
             // The payload is expected to be a JSON object such as {"action":"goBack"}; malformed
             // JSON is logged and the message is dropped.
             actionJson = parser.parse(payload).getAsJsonObject();
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }

        if (actionJson == null) {
            return;
        }

        // toString gives the JSON text with its quotes, so removing them turns "\"goBack\"" into
        // goBack.
        String action = actionJson.get("action").toString().replace("\"","");

        // An action not listed here matches no case and does nothing.
        switch (action)
        {
            case "loadFinished":
                mRestaurantListActivity.ShowWebView();
                break;
            case "call":
                mPhoneNb = actionJson.get("phoneUrl").getAsString();
                call_onClick();
                break;
            case "goBack":
                mRestaurantListActivity.HideWebView();
                break;
            case "shareOnFacebook":
                String shareText = actionJson.get("shareText").getAsString();
                String sharingTracker = actionJson.get("sharingTracker").getAsString();

                shareOnFacebook(sharingTracker, shareText);
                break;
            case "orderPlaced":
                // The placed order's time, tracker and payment are what the confirmation polling reads.
                PersonalData personalData = PersonalData.getInstance(mRestaurantListActivity);
                // The place time comes from the device clock at the moment this message arrives.
                personalData.SaveOrderPlaceTime(System.currentTimeMillis());
                personalData.SaveOrderPlacedTracker(actionJson.get("orderTracker").getAsString());
                // "payment" is optional; when it is absent, an empty string is saved.
                personalData.SaveLastOrderPayment(actionJson.has("payment") ? actionJson.get("payment").getAsString() : "");
                // The service starts only after the time, tracker and payment have been saved.
                mRestaurantListActivity.startService(new Intent(mRestaurantListActivity, ConfirmationPollService.class));
                break;
        }
    }



    public void shareOnFacebook(final String tracker, final String shareText)
    {
        // The request runs on its own thread, off the thread that delivered the message.
        new Thread(new Runnable() {
            public void run() {
                String url = "https://app.menuorders.example/api/share/";
                // Hyphens are stripped from the tracker, so "ab-12-cd" becomes "ab12cd" at the end
                // of the URL.
                url = url + tracker.replace("-","");

                RestClient restClient = new RestClient(mRestaurantListActivity);

                restClient.AddParam("share_text",shareText);

                restClient.SetUrl(url);

                try {
                    restClient.Execute(RequestMethod.POST);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If Execute threw, this is whatever code the client holds, and only an exact 204
                // leads on to the share dialog.
                int responseCode = restClient.getResponseCode();

                if ( responseCode == 204) {

                    // The shared link uses the same stripped tracker, on a different host from the
                    // POST.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://www.menuorders.example/api/share/" + tracker.replace("-","")))
                            .build();

                    ShareDialog shareDialog = new ShareDialog(mRestaurantListActivity);

                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }
            }
        }).start();
    }

    public void call_onClick(){
        int hasCallPermission = PackageManager.PERMISSION_GRANTED;
        // Below API 23 the value stays PERMISSION_GRANTED, since permissions are
        // granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Initially we're getting result as granted.
            hasCallPermission = mRestaurantListActivity.checkSelfPermission(Manifest.permission.CALL_PHONE);
        }
        // When the permission has to be requested, this method does not dial, and the number stays
        // in mPhoneNb.
        if(hasCallPermission == PackageManager.PERMISSION_GRANTED ) {
            callNow();
        } else {
            //Permission is notgranted so requesting for cal phone permission
            requestCallPermission();
        }

    }

    /**
     * This is reached only from call_onClick's denied branch, which happens only on API 23 or
     * later, because below that the value stays granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestCallPermission(){
        mRestaurantListActivity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                REQUEST_CODE_ASK_PERMISSIONS);

    }

    public void callNow(){

        TelephonyManager telMgr = (TelephonyManager) mRestaurantListActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // The dialer opens only for a ready SIM; any other SIM state shows the device_not_phone
        // message instead.
        int simState = telMgr.getSimState();

        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                // ACTION_DIAL opens the dialer with the number filled in, so the user still
                // confirms the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+mPhoneNb));
                mRestaurantListActivity.startActivity(intent);
                break;
            default:
                Toast.makeText(mRestaurantListActivity, mResMng.GetString(R.string.device_not_phone, "device_not_phone"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
