/*
 * Runs the launch screen: it finds the device's position, decides once whether to load restaurants
 * for that position or ask the user for an address, and then moves on to the restaurant list.
 * Google Play services location calls back into onConnected, onLocationChanged and onResult, and a
 * timer adds a fallback; all of them funnel into GetRestaurantsOrShowDialog, which a one-shot flag
 * guards. Restaurant loading, connection errors and update demands come back as broadcasts, whose
 * receivers are registered in onResume and unregistered in onPause. Background threads fetch the
 * country, the language pack and, for a deep link, the linked order's client details.
 */
package com.brivolio.clientapp.Screens;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.AddressMng;
import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.Dialogs.AddressDialog;
import com.brivolio.clientapp.Dialogs.ChooseFavoriteDialog;
import com.brivolio.clientapp.Dialogs.MyDialog;
import com.brivolio.clientapp.Dialogs.UpdateDialog;
import com.brivolio.clientapp.GetRestaurantsTask;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.PersonalData;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.RegisterGCMTask;
import com.brivolio.clientapp.RequestMethod;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.RestClient;
import com.brivolio.clientapp.RestResponse;
import com.brivolio.clientapp.RestTask;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Services.CheckRestaurantsStatusService;
import com.brivolio.clientapp.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult> {

    /**
     * Request code for the location-settings resolution dialog started in onResult;
     * onActivityResult matches on it.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private GoogleApiClient mGoogleApiClient;
    protected LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Handles the broadcast sent when restaurant loading finishes, and goes on to the list or the
     * favorite chooser.
     */
    private BroadcastReceiver mReceiverRestaurantsLoaded = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ClientLocalDatabaseMng.getInstance(context, false);

            GoToRestaurantList();
        }
    };
    /**
     * Set when the update broadcast first arrives and not cleared in this class, so from then on
     * both the update receiver and the connection-error receiver return at once.
     */
    private UpdateDialog mUpdateDialog = null;
    /**
     * Handles a failed restaurant load by offering Exit or Retry; Retry starts a new load
     * directly, because the one-shot decision flag is already set.
     */
    private BroadcastReceiver mReceiverConnectionError = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An app that needs an update keeps only its update prompt, since each request is refused
            if (mUpdateDialog != null)
                return;
            MyDelegate delegateRetry = new MyDelegate() {

                @Override
                public void Execute(Object... param) {
                    getRestaurants();
                }
            };
            showDialog(mResMng.GetString(R.string.dialog_connection_title, "dialog_connection_title"),
                    mResMng.GetString(R.string.dialog_connection_no_internet, "dialog_connection_no_internet"),
                    delegateRetry);
        }
    };

    /**
     * Handles a failed address lookup; Retry reopens the address dialog rather than loading
     * restaurants.
     */
    private BroadcastReceiver mReceiverConnectionErrorAddressFetch = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyDelegate delegateRetry = new MyDelegate() {

                @Override
                public void Execute(Object... param) {
                    showAddressChooseDialog();
                }
            };
            showDialog(mResMng.GetString(R.string.dialog_connection_title, "dialog_connection_title"),
                    mResMng.GetString(R.string.dialog_connection_no_internet, "dialog_connection_no_internet"),
                    delegateRetry);
        }
    };

    /**
     * Shows a single update prompt whose button opens the app's store page.
     */
    private BroadcastReceiver mReceiverAppNeedsUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mUpdateDialog != null)
                return;
            UpdateDialog dialog = mUpdateDialog = new UpdateDialog(context);
            dialog.SetTitleText(mResMng.GetString(R.string.screen_scan_app_update, "screen_scan_app_update"));
            dialog.SetContentText(mResMng.GetString(R.string.screen_scan_app_update_content, "screen_scan_app_update_content"));

            MyDelegate delegateUpdate = new MyDelegate() {

                @Override
                public void Execute(Object... param) {
                    try {
                        // The market: scheme opens the store app; when no activity handles it,
                        // ActivityNotFoundException sends the user to the web page for the same
                        // package instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            };
            // This label is a literal, unlike the other dialog texts, which come from mResMng.
            dialog.SetButtonOkText("Update");
            dialog.SetOkDelegate(delegateUpdate);
            dialog.show();
        }
    };

    /**
     * Starts null and stays null until getLastLocation or onLocationChanged supplies a fix; the
     * decision step reads this to choose between loading restaurants and showing the address
     * dialog.
     */
    Location mCurrentLocation = null;
    Location mLocationGeoIp = null;
    LocationRequest mLocationRequest = null;
    /**
     * False when both the GPS and network providers are off; while false, neither the timer nor
     * onConnected makes the decision, and onResult or onActivityResult does.
     */
    Boolean mLocationEnabled = true;
    final ArrayList<LatLng> locList = new ArrayList<LatLng>();
    /**
     * Set true just before the settings resolution dialog opens, so that onConnected does not
     * decide while the user is still answering it.
     */
    private Boolean mUserEnablesLocationSettings = false;
    /**
     * One-shot guard: once set it is never reset, so later location fixes and timer ticks do
     * nothing.
     */
    private Boolean mGetRestaurantsOrShowDialogDone = false;
    /**
     * Request code for the runtime location permission, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is initialised before any other work so that failures later in onCreate
        // are captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_scan);
        SetInitialStrings();
        DownloadSelectedLanguage();
        PersonalData perData = PersonalData.getInstance(this);
        AddressMng addressMng = AddressMng.getInstance(this);
        // Resets the saved reference state so each launch starts from the device position rather
        // than a previously chosen address.
        addressMng.SetReferenceLocationIsAddress(false);
        perData.SaveCloseAllActivities(false);
        //clear the selected address name
        addressMng.SaveCurrentAddressName("");

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Scanning and push registration start only when Play services is usable; a resolvable
        // error shows Google's dialog, and any other error starts neither, which leaves the screen
        // on its animation.
        if(result == ConnectionResult.SUCCESS){
            // From Android M on, location needs a runtime grant; if it is missing, scanning waits
            // for onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    startScanning();
                } else {
                    requestLocationPermission();
                }
            } else {
                startScanning();
            }
        }
        else if(googleAPI.isUserResolvableError(result)){
            googleAPI.getErrorDialog(this, result, 9000).show();
        }

        // The status service starts whatever the Play services result was.
        startService(new Intent(this, CheckRestaurantsStatusService.class));
    }

    /**
     * Starts location first, then gives it 2 seconds before the fallback decision, then registers
     * for push messages in the background.
     */
    private void startScanning(){
        configureAndStartLocation();
        StartTimeoutToDecision(2000);
        RegisterGCMTask regTask = new RegisterGCMTask(this);
        regTask.execute();
    }
    /**
     * Replacing the stored intent lets the next onStart pass the new link data to Branch instead
     * of the data from the launch intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Branch branch = Branch.getInstance();
        // Branch resolves the link carried by the current intent's data and calls back on the UI
        // thread with its parameters.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked -> was re-directed to this app
                    try {
                        String infoStr = referringParams.getString("$deeplink_path");
                        // Example: the path "a/42/b/T7" splits into ["a","42","b","T7"], so the
                        // restaurant id is 42 and the tracker is "T7"; with fewer than four
                        // segments the link is ignored.
                        String [] infoArray = infoStr.split("/"); // infoArray[1] is restaurant ID and inforArray[3] is order tracker ID
                        if (infoArray.length < 4) {
                            return;
                        }

                        String restIdStr = infoArray[1];
                        String orderTracker = infoArray[3];
                        // The second segment must parse as a long; the parsed restaurant becomes
                        // the favorite, so GoToRestaurantList skips the chooser later.
                        long restId = Long.parseLong(restIdStr);
                        ClientLocalDatabaseMng	localDB	= ClientLocalDatabaseMng.getInstance(ScanActivity.this, false);

                        localDB.SetFavoriteRestaurant(restId);
                        Utils.SetUserChoseFavorite(ScanActivity.this);

                        // The order's details are fetched off the UI thread, which runs this callback
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                RestTask _task = null;
                                Boolean restTaskTimeout = false;
                                RestResponse response = null;

                                String url = Utils.getApiRadix() + "order_tracker/"+Uri.encode(orderTracker);
                                RestClient client = new RestClient(ScanActivity.this);
                                client.SetUrl(url);

                                Object[] params = new Object[ 2 ];
                                params[ 0 ] = client;
                                params[ 1 ] = RequestMethod.GET;
                                _task = new RestTask(ScanActivity.this);
                                // The task runs on the shared pool, and this worker thread blocks
                                // on it for at most 8 seconds.
                                _task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, params );
                                try {
                                    response = _task.get(8000, TimeUnit.MILLISECONDS);
                                }
                                catch (Exception exc){
                                    exc.printStackTrace();
                                    restTaskTimeout = true;
                                }

                                if(!restTaskTimeout && response != null) {
                                    if (response.mCode == 200) {
                                        try {
                                            JsonParser parser = new JsonParser();
                                            JsonObject responseJson = parser.parse(response.mResponse).getAsJsonObject();
                                            // A missing client field makes get return null and the
                                            // chained call throw; the outer catch absorbs that, so
                                            // none of the later fields, the address or the sync
                                            // are applied.
                                            String firstName = responseJson.get("client_first_name").getAsString();
                                            String lastName = responseJson.get("client_last_name").getAsString();
                                            String email = responseJson.get("client_email").getAsString();
                                            String phone = responseJson.get("client_phone").getAsString();

                                            // The singleton is obtained before its static fields
                                            // are written; the returned value is not used.
                                            PersonalData.getInstance(ScanActivity.this);

                                            // Only non-empty values overwrite the stored personal
                                            // data, so an empty field from the server keeps what
                                            // the device already had.
                                            if (!firstName.isEmpty())
                                                PersonalData.mFirstName = firstName;
                                            if (!lastName.isEmpty())
                                                PersonalData.mLastName = lastName;
                                            if (!email.isEmpty())
                                                PersonalData.mEmail = email;
                                            if (!phone.isEmpty())
                                                PersonalData.mPhone = phone;

                                            // The address block is used only when it is a JSON
                                            // object; any other form skips the address and still
                                            // reaches the sync below.
                                            JsonObject clientAddress = responseJson.has("client_address_parts") && responseJson.get("client_address_parts").isJsonObject()
                                                    ? responseJson.getAsJsonObject("client_address_parts") : null;
                                            if(clientAddress != null) {
                                                Address address = new Address();
                                                // Each address part is copied only when its key is
                                                // present, and parts that are absent stay at the
                                                // Address defaults.
                                                if (clientAddress.has("city")) {
                                                    String city = clientAddress.get("city").getAsString();
                                                    address.SetCity(city);
                                                }
                                                if (clientAddress.has("street")) {
                                                    String street = clientAddress.get("street").getAsString();
                                                    address.SetAddress(street);
                                                }
                                                if (clientAddress.has("zipcode")) {
                                                    String zip = clientAddress.get("zipcode").getAsString();
                                                    address.SetZip(zip);
                                                }
                                                if (clientAddress.has("more_address")) {
                                                    String specialInstr = clientAddress.get("more_address").getAsString();
                                                    address.SetSpecialInstructions(specialInstr);
                                                }

                                                if (clientAddress.has("bloc")) {
                                                    String bloc = clientAddress.get("bloc").getAsString();
                                                    address.SetBloc(bloc);
                                                }
                                                if (clientAddress.has("intercom")) {
                                                    String intercom = clientAddress.get("intercom").getAsString();
                                                    address.SetIntercom(intercom);
                                                }
                                                if (clientAddress.has("floor")) {
                                                    String floor = clientAddress.get("floor").getAsString();
                                                    address.SetFloor(floor);
                                                }
                                                if (clientAddress.has("apartment")) {
                                                    String apartment = clientAddress.get("apartment").getAsString();
                                                    address.SetApartment(apartment);
                                                }
                                                AddressMng addressMng = AddressMng.getInstance(ScanActivity.this);
                                                addressMng.SaveAddress(address);
                                            }
                                            // Runs after the personal data and any address have
                                            // been stored, whether or not an address part was
                                            // present.
                                            syncDeviceStorageToWeb(null);
                                        }
                                        catch (Exception exc){
                                            exc.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                        thread.start();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, getIntent().getData(), this);
    }

    @Override
    protected void onStop() {
        // The location client is released and the activity finished, so leaving this screen always
        // ends it and a later launch starts over.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
        finish();
    }

    @Override
    protected void onResume() {
        //We register the receivers on resume
        IntentFilter filter = new IntentFilter();
        // Each action has its own filter and receiver; the matching broadcasts come from the
        // restaurant and address tasks.
        filter.addAction("com.brivolio.clientapp.GET_RESTAURANTS_LOADED");
        registerReceiver(mReceiverRestaurantsLoaded, filter);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.brivolio.clientapp.GET_RESTAURANTS_CONNECTION_ERROR");
        registerReceiver(mReceiverConnectionError, filter2);
        IntentFilter filter22 = new IntentFilter();
        filter22.addAction("com.brivolio.clientapp.GET_ADDRESS_CONNECTION_ERROR");
        registerReceiver(mReceiverConnectionErrorAddressFetch, filter22);
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("com.brivolio.clientapp.APP_NEEDS_UPDATE");
        registerReceiver(mReceiverAppNeedsUpdate, filter3);
        super.onResume();
    }

    @Override
    protected void onPause() {
        //we unregister the receivers on onPause
        try {
            unregisterReceiver(mReceiverConnectionError);
            unregisterReceiver(mReceiverAppNeedsUpdate);
            unregisterReceiver(mReceiverRestaurantsLoaded);
            unregisterReceiver(mReceiverConnectionErrorAddressFetch);
        }catch(Exception exc) {

        }
        // The client is disconnected here and onResume does not reconnect it, which is why
        // onActivityResult reconnects after the settings dialog.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onPause();
    }

    /**
     * Schedules a single fallback decision after timeoutMls, 2000 at start or 5000 after the user
     * turns location on; if a fix or an earlier call has already decided, the guard makes it a
     * no-op.
     */
    public void StartTimeoutToDecision(long timeoutMls){
        final Timer timerToDecision = new Timer();
        timerToDecision.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the Timer's thread once its single run is over.
                timerToDecision.cancel();
                // The decision touches views and dialogs, so it is posted from the timer thread to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocationEnabled)
                            GetRestaurantsOrShowDialog();
                    }
                });
            }
        }, timeoutMls);
    }

    /**
     * Records whether any location provider is on, starts the spinner and the country lookup, then
     * connects the fused location client; when both providers are off it also asks Play services
     * to check the settings, whose answer arrives in onResult.
     */
    private void configureAndStartLocation(){
        LocationManager locationManager = (LocationManager )this.getSystemService(Context.LOCATION_SERVICE);
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationEnabled = false;
        }
        else
            mLocationEnabled = true;
        ImageView progressCircleImage = (ImageView) findViewById(R.id.image_view_scan_progress_circle);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.progress_indeterminate_anim);
        // The spinner rotates forever; this screen is finished rather than returned to, so nothing
        // stops it.
        rotation.setRepeatCount(Animation.INFINITE);
        progressCircleImage.startAnimation(rotation);

        //fetch and save the device's country
        getLocationGeoIp();

        // Requests high-accuracy fixes every second, which onConnected subscribes to once the
        // client connects.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        if(mGoogleApiClient != null){
            mGoogleApiClient.connect();
        }

        if(mGoogleApiClient != null && !mLocationEnabled) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(this);
        }
    }

    /**
     * Decides exactly once: with a known position it saves it and loads restaurants, and without
     * one it asks for an address; every location and timer path calls this, and only the first
     * call has any effect.
     */
    public void GetRestaurantsOrShowDialog(){

        if (mGetRestaurantsOrShowDialogDone == false) {
            mGetRestaurantsOrShowDialogDone = true;
            if (mCurrentLocation != null) {
                SaveCurrentLocation();
                getRestaurants();
            } else
                showAddressChooseDialog();
        }
    }

    /**
     * The outcome arrives later through the loaded or connection-error broadcasts registered in
     * onResume.
     */
    public void getRestaurants(){
        GetRestaurantsTask getRestaurantsTask = new GetRestaurantsTask(this);
        getRestaurantsTask.Execute();
    }

    public void showAddressChooseDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is already finishing, because a dialog cannot
                // attach to a closing window.
                if (!isFinishing()) {
                    AddressDialog addressDialog = new AddressDialog(ScanActivity.this, mLocationGeoIp);
                    addressDialog.show();
                }
            }
        });
    }

    /**
     * The OK button is labelled Exit and closes the screen, and the cancel button is labelled
     * Retry and runs delegateRetry.
     */
    public void showDialog(final String title, final String content, final MyDelegate delegateRetry){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyDialog clientDialog = new MyDialog(ScanActivity.this, true);
                clientDialog.SetTitleText(title);
                clientDialog.SetContentText(content);
                MyDelegate delegateExit = new MyDelegate() {

                    @Override
                    public void Execute(Object... param) {
                        finish();
                    }
                };
                clientDialog.SetButtonOkText(mResMng.GetString(R.string.dialog_exit, "dialog_exit"));
                clientDialog.SetButtonCancelText(mResMng.GetString(R.string.dialog_retry, "dialog_retry"));
                clientDialog.SetCancelDelegate(delegateRetry);
                clientDialog.SetOkDelegate(delegateExit);
                clientDialog.show();
            }
        });
    }

    /**
     * Looks up the device's country from the server on a background thread and stores it in
     * AddressMng.
     */
    private void getLocationGeoIp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Utils.getApiRadix() + "device_location";
                RestClient _client = new RestClient(ScanActivity.this);
                _client.SetUrl(url);
                try {
                    _client.Execute(RequestMethod.GET);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing is saved unless the request returns 200; a 200 whose body lacks
                // "country" or is not valid JSON saves an empty string.
                if (_client.getResponseCode() == 200) {
                    String country = "";
                    try {
                        JSONObject restResponseJson = new JSONObject(_client.getResponse());
                        if (restResponseJson != null)
                            country = restResponseJson.getString("country");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AddressMng addressMng = AddressMng.getInstance(ScanActivity.this);
                    addressMng.SaveCountry(country);
                }
            }
        }).start();
    }

    /**
     * Fixes keep arriving every second, but after the first decision they only refresh
     * mCurrentLocation; unlike the timer and onConnected, this path does not check
     * mLocationEnabled.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        GetRestaurantsOrShowDialog();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Below Android M the permission is granted at install time, so it is treated as held.
        int hasLocationPermission = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (mGoogleApiClient != null && hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
            // The cached fix may be null; if it is, and location is on and the settings dialog is
            // not open, the decision below shows the address dialog straight away instead of
            // waiting for the timer.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
        if (mLocationEnabled && !mUserEnablesLocationSettings)
            GetRestaurantsOrShowDialog();
    }

    /**
     * Nothing is done; when location is on, the decision timer still ends the wait.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int statusCode) {

    }

    /**
     * Only called on Android M and above; the answer comes to onRequestPermissionsResult with code
     * 123.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestLocationPermission() {
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Both outcomes start scanning; without the grant onConnected requests no
                // location, so the decision ends in the address dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    startScanning();
                }else {
                    // Permission Denied
                    startScanning();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                // Set for either result so that the timer's check passes;
                // mUserEnablesLocationSettings stays true, so onConnected will not decide, and the
                // timer or a location fix does.
                mLocationEnabled = true;
                switch (resultCode) {
                    case RESULT_OK:
                        // After location is turned on, the client may have been disconnected by
                        // onPause while the dialog was open, so it is reconnected unless it is
                        // already connecting or connected.
                        StartTimeoutToDecision(5000);
                        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                            mGoogleApiClient.connect();
                        }
                        break;
                    default:
                        // If the user declined, the decision is made now, and without a fix it
                        // shows the address dialog.
                        GetRestaurantsOrShowDialog();
                        break;
                }
        }
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            // Only a resolvable status opens the settings dialog; success or an unfixable status
            // leads straight to the decision.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    mUserEnablesLocationSettings = true;
                    status.startResolutionForResult(ScanActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {

                }
                break;
            default:
                GetRestaurantsOrShowDialog();
                break;
        }
    }

    /**
     * Goes straight to the list when a favorite has already been chosen, when no restaurants are
     * stored or when isWLA holds; otherwise the user must pick a favorite in a dialog that cannot
     * be dismissed.
     */
    public void GoToRestaurantList(){
        final ClientLocalDatabaseMng	localDB	= ClientLocalDatabaseMng.getInstance(ScanActivity.this, false);

        if(Utils.GetUserChoseFavorite(this) || localDB.GetRestaurantList().size() == 0 || Utils.isWLA(ScanActivity.this)) {
            Intent intent = new Intent(ScanActivity.this, RestaurantListActivity.class);

            startActivity(intent);
            overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left);
            finish();
        }
        else{
            MyDelegate chooseDelegate = new MyDelegate() {
                @Override
                public void Execute(Object... param) {
                    RestaurantDB rest = null;
                    // The chooser passes the picked restaurant as the first parameter; a null
                    // array gives a null favorite, which is still recorded as chosen.
                    if(param != null){
                        rest = (RestaurantDB)param[0];
                    }
                    localDB.SetFavoriteRestaurant(rest);
                    Utils.SetUserChoseFavorite(ScanActivity.this);
                    Intent intent = new Intent(ScanActivity.this, RestaurantListActivity.class);

                    startActivity(intent);
                    overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left);
                    // Finishing here keeps Back from returning to the scan screen.
                    finish();
                }
            };
            ChooseFavoriteDialog chooseDialog = new ChooseFavoriteDialog(ScanActivity.this, true);
            chooseDialog.setCancelable(false);
            chooseDialog.SetChooseDelegate(chooseDelegate);
            chooseDialog.show();
        }
    }

    public void SaveCurrentLocation(){
        AddressMng addressMng = AddressMng.getInstance(this);
        // Without a fix the saved position is (0, 0); the decision path calls this only when a fix
        // exists.
        double latitude = 0, longitude = 0;
        if(mCurrentLocation != null) {
            latitude = mCurrentLocation.getLatitude();
            longitude = mCurrentLocation.getLongitude();
        }
        LatLng latLng = new LatLng(latitude, longitude);
        addressMng.SaveCurrentLocation(latLng);
    }

    private void SetInitialStrings(){
        TextView enjoyTextView = (TextView)findViewById(R.id.text_view_enjoy);
        TextView restYouLoveTextView = (TextView)findViewById(R.id.text_view_rest_you_love);

        // When isWLA holds, the slogan comes from the bundled resources and the second line is
        // hidden; otherwise both lines come from the downloaded translations through mResMng.
        if(Utils.isWLA(this)) {
            enjoyTextView.setText(getResources().getString(R.string.launch_screen_first_slogan).toUpperCase());
            restYouLoveTextView.setVisibility(View.GONE);
        }
        else {
            enjoyTextView.setText(mResMng.GetString(R.string.launch_screen_first_line, "launch_screen_first_line").toUpperCase());
            restYouLoveTextView.setText(mResMng.GetString(R.string.launch_screen_second_line, "launch_screen_second_line"));
        }
        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "fonts/museosans-700-webfont.ttf");
        enjoyTextView.setTypeface(typeFace);
        restYouLoveTextView.setTypeface(typeFace);
    }

    private void DownloadSelectedLanguage(){

        // Builds the device language tag: only pt-BR, zh-TW and es-MX keep their country, so
        // Locale pt_BR gives "pt-br" and pt_PT gives "pt".
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase();
        String country = locale.getCountry().toLowerCase();
        String languageTag = language;
        if((language.contentEquals("pt") && country.contentEquals("br")) || (language.contentEquals("zh") && country.contentEquals("tw")) ||
                (language.contentEquals("es") && country.contentEquals("mx")))
        {
            languageTag = language + "-" + country;
        }
        final String deviceLanguage = languageTag;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String _appVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Fetches the list of available language packs for this app, then downloads only
                // the pack whose code matches the selected language.
                String url = Utils.getApiRadix() + "translation/language_pack/";
                RestClient _client = new RestClient(ScanActivity.this);
                _client.AddParam("app", "brivolio_android");
                _client.SetUrl(url);
                try {
                    _client.Execute(RequestMethod.GET);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (_client.getResponseCode() == 200) {
                    ResourceMng resMng = ResourceMng.getInstance(ScanActivity.this);
                    Gson gson = new Gson();
                    String languageInfo = _client.getResponse();
                    JsonArray languagesArray = gson.fromJson(languageInfo, JsonArray.class);
                    String selectedLanguage = resMng.GetSelectedLanguageCode();
                    // "NO_L" marks that the user has not chosen a language, and the device tag is
                    // used instead.
                    if(selectedLanguage.contentEquals("NO_L")){ //If no language has been selected yet, use the device language
                        selectedLanguage = deviceLanguage;
                    }

                    for (int i = 0; i < languagesArray.size(); i++) {
                        JsonObject langElement = languagesArray.get(i).getAsJsonObject();
                        String lang_code = langElement.get("language_code").getAsString();
                        String lang_name = langElement.get("name").getAsString();
                        int lang_id = langElement.get("id").getAsInt();
                        String lang_version = langElement.get("app_version").getAsString();
                        String lang_url = langElement.get("url").getAsString();

                        // The first code that matches ends the loop whether or not its download
                        // succeeds; the language info and the pack are saved only on a 200
                        // response.
                        if(lang_code.contentEquals(selectedLanguage)) {
                            RestClient _client1 = new RestClient(ScanActivity.this);
                            _client1.SetUrl(lang_url);
                            try {
                                _client1.Execute(RequestMethod.GET);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (_client1.getResponseCode() == 200) {
                                resMng.SaveSelectedLanguage(lang_code, lang_name, lang_id, lang_version, lang_url); //Save the newly downloaded language info
                                resMng.SaveLanguage(lang_code, _client1.getResponse()); //Save the newly downloaded language
                            }
                            break;
                        }

                    }
                }
            }
        }).start();
    }
}
