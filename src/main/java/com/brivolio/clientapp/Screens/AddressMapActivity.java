/*
 * Shows a map for placing either the first-time location or a named saved address, and stores the
 * coordinates at the center of the screen when the user confirms. onCreate reads the launch extras
 * into mode fields, onMapReady positions the camera and sets up the controls for the mode, and
 * button_address_map_done_onClick writes the result to AddressMng and chooses the next screen. In
 * the first-time mode, confirming starts GetRestaurantsTask, whose completion or connection error
 * arrives through broadcast receivers registered only while the screen is resumed. For a saved
 * address, the save button stays hidden until the user first moves the map after it has loaded.
 */
package com.brivolio.clientapp.Screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.AddressMng;
import com.brivolio.clientapp.Dialogs.MyDialog;
import com.brivolio.clientapp.GetRestaurantsTask;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class AddressMapActivity extends BaseActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_map);

        // Runs before the extras are read, so the mode-specific title and button texts set below
        // replace the defaults it writes. The map is then requested asynchronously, so mMap stays
        // null until onMapReady runs.
        SetInitialStrings();

        (((MapFragment) getFragmentManager().findFragmentById(R.id.address_map_info)))
                .getMapAsync(this);

        TextView titleTextView = (TextView)findViewById(R.id.text_view_location_map_title);
        TextView saveTextView = (TextView)findViewById(R.id.text_view_address_map_save);
        LinearLayout backLayout = (LinearLayout)findViewById(R.id.button_address_map_back);
        TextView skipTextView = (TextView)findViewById(R.id.text_view_address_map_skip);

        Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonts/HelveticaNeueBold.ttf");
        skipTextView.setTypeface(typeFace);

        ResourceMng resMng = ResourceMng.getInstance(this);

        // address_name picks the saved address to show and update; without it mAddressName stays
        // null, which the first-time paths of onMapReady and the done handler never look up.
        if (getIntent().hasExtra("address_name")) {
            titleTextView.setText(resMng.GetString(R.string.screen_map_confirm_location, "screen_map_confirm_location"));
            mAddressName = getIntent().getExtras().getString("address_name");
        }

        // The first-time mode replaces the title, renames save to next and removes the back
        // button; with onBackPressed also empty, the user can only go forward.
        if (getIntent().hasExtra("first_time_location")) {
            mFirstTimeLocation = true;
            titleTextView.setText(resMng.GetString(R.string.screen_map_choose_location, "screen_map_choose_location"));
            saveTextView.setText(resMng.GetString(R.string.screen_map_button_next, "screen_map_button_next"));
            backLayout.setVisibility(View.GONE);
        }

        if (getIntent().hasExtra("finish_after_create_address")) {
            mFinishAfterCreateAddress = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only between onResume and onPause, so a result broadcast while the screen is
        // paused is not seen here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivolio.clientapp.GET_RESTAURANTS_LOADED");
        this.registerReceiver(mReceiverRestaurantsLoaded, intentFilter);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivolio.clientapp.GET_RESTAURANTS_CONNECTION_ERROR");
        this.registerReceiver(mReceiverConnectionError, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume: each receiver is registered once per resume and removed once per
        // pause.
        unregisterReceiver(mReceiverRestaurantsLoaded);
        unregisterReceiver(mReceiverConnectionError);
    }

    private BroadcastReceiver mReceiverRestaurantsLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RestaurantsLoadingEndUI();
        }
    };

    private BroadcastReceiver mReceiverConnectionError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShowDialogConnection();
        }
    };

    /**
     * Centres the camera on the stored point: the current location in first-time mode, otherwise
     * the named address.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        final AddressMng addressMng = AddressMng.getInstance(this);
        LatLng currentLoc;
        if (mFirstTimeLocation) {
            currentLoc = addressMng.GetCurrentLocation();
        } else {
            Address address = addressMng.GetAddress(mAddressName);
            currentLoc = new LatLng(address.GetLatitude(), address.GetLongitude());
        }

        // Zoom 17 is used for a real point. A missing location, or one with either coordinate
        // exactly 0, falls back to zoom 0: (0, 12.5) shows the whole world around that point, and
        // null becomes (0, 0).
        int zoomLevel = 17;

        if (currentLoc != null) {
            if (currentLoc.latitude == 0 || currentLoc.longitude == 0) {
                zoomLevel = 0;
            }
        } else {
            zoomLevel = 0;
            currentLoc = new LatLng(0, 0);
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                currentLoc,
                zoomLevel
        ));

        // mMapLoaded gates the camera listener, so camera changes reported before the map has
        // finished loading do not reveal the save controls.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mMapLoaded = true;
            }
        });

        final LinearLayout pinSkipLayout = (LinearLayout) findViewById(R.id.layout_pin_skip);
        final TextView saveTextView = (TextView) findViewById(R.id.text_view_address_map_save);
        final LinearLayout mapsSatelliteLayout = (LinearLayout) findViewById(R.id.layout_map_satellite);

        if (!mFirstTimeLocation) {
            // The first camera move after loading, while save is still hidden, counts as the user
            // placing the pin. The address is marked as not skipped, the skip option is hidden,
            // save and the bottom shadow slide in, the map type switch appears, and the map gets
            // one action bar height of padding at top and bottom. Once save is visible this block
            // does not run again on this screen.
            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (mMapLoaded) {
                        if (saveTextView.getVisibility() != View.VISIBLE) {
                            Address address = addressMng.GetAddress(mAddressName);
                            address.SetPinSkipped(false);
                            addressMng.UpdateAddress(address);

                            pinSkipLayout.setVisibility(View.INVISIBLE);
                            View bottomShaddow = findViewById(R.id.view_shadow_bottom);
                            Animation inAnimation = AnimationUtils.loadAnimation(AddressMapActivity.this, R.anim.in_from_below);
                            saveTextView.startAnimation(inAnimation);
                            bottomShaddow.startAnimation(inAnimation);
                            saveTextView.setVisibility(View.VISIBLE);

                            LinearLayout mapSatelliteLayout = (LinearLayout)findViewById(R.id.layout_map_satellite);
                            mapSatelliteLayout.setVisibility(View.VISIBLE);

                            int actionbarHeight = (int)getResources().getDimension(R.dimen.actionbar_height);
                            mMap.setPadding(0, actionbarHeight, 0, actionbarHeight);
                        }
                    }
                }
            });

            // Until then a saved address shows only the skip option.
            pinSkipLayout.setVisibility(View.VISIBLE);
            saveTextView.setVisibility(View.GONE);
            mapsSatelliteLayout.setVisibility(View.GONE);
        } else {
            // First-time mode has no skip step: save and the map type switch show at once, with
            // the same padding.
            pinSkipLayout.setVisibility(View.INVISIBLE);
            saveTextView.setVisibility(View.VISIBLE);
            mapsSatelliteLayout.setVisibility(View.VISIBLE);

            int actionbarHeight = (int)getResources().getDimension(R.dimen.actionbar_height);
            mMap.setPadding(0, actionbarHeight, 0, actionbarHeight);
        }
    }

    /**
     * The hardware back key does nothing here; leaving goes through the on-screen buttons.
     */
    @Override
    public void onBackPressed() {
    }

    public void button_back_onClick(View view) {
        finish();
        overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
    }

    /**
     * Disabling the tapped view blocks a second save. The coordinates taken are those under the
     * center of the main layout: a 1080 by 1920 layout gives screen point (540, 960), which the
     * map projection converts to latitude and longitude.
     */
    public void button_address_map_done_onClick(View view) {
        view.setEnabled(false);

        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layout_address_map);
        int x = (layoutMain.getRight() - layoutMain.getLeft()) / 2;
        int y = (layoutMain.getBottom() - layoutMain.getTop()) / 2;
        Projection projection = mMap.getProjection();
        LatLng latLng = projection.fromScreenLocation(new Point(x, y));

        AddressMng addressMng = AddressMng.getInstance(this);
        // First-time mode stores a bare location; otherwise the named address gets the new
        // coordinates and is written back.
        if (mFirstTimeLocation) {
            addressMng.SaveCurrentLocation(latLng);
        } else {
            Address address = addressMng.GetAddress(mAddressName);
            address.SetLatitude(latLng.latitude);
            address.SetLongitude(latLng.longitude);
            addressMng.UpdateAddress(address);
        }

        syncDeviceStorageToWeb(null);

        // Return mode also makes this address current and syncs again to include that, then
        // reports RESULT_OK to the caller. First-time mode loads restaurants. Editing a saved
        // address goes back to AddressChooseActivity, with CLEAR_TOP closing the screens above an
        // existing instance.
        if (mFinishAfterCreateAddress) {
            addressMng.SaveCurrentAddressName(mAddressName);
            syncDeviceStorageToWeb(null);

            setResult(RESULT_OK);

            finish();
            overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
        } else if (mFirstTimeLocation) {
            RestaurantsLoadingStartUI();
        } else {
            Intent intent = new Intent(this, AddressChooseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();
            overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
        }
    }

    /**
     * Shows the loading overlay with an endless rotation and starts GetRestaurantsTask; its result
     * arrives through the receivers registered in onResume.
     */
    public void RestaurantsLoadingStartUI() {
        ImageView progressCircleImageView = (ImageView)findViewById(R.id.image_view_restaurant_list_progress_circle);
        LinearLayout findRestaurantsLayout = (LinearLayout)findViewById(R.id.layout_loading_restaurants);
        findRestaurantsLayout.setVisibility(View.VISIBLE);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.progress_indeterminate_anim);
        rotation.setRepeatCount(Animation.INFINITE);
        progressCircleImageView.startAnimation(rotation);

        // Load restaurants.
        GetRestaurantsTask getRestaurantsTask = new GetRestaurantsTask(this);
        getRestaurantsTask.Execute();
    }

    /**
     * CLEAR_TOP closes any screens above an existing RestaurantListActivity, and finish() removes
     * this screen in case none exists.
     */
    public void RestaurantsLoadingEndUI() {
        Intent intent = new Intent(this, RestaurantListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left);
        finish();
    }

    /**
     * Retry sits in the dialog's cancel slot and reruns GetRestaurantsTask with the overlay still
     * up; the OK slot is labelled cancel and moves on to the restaurant list regardless.
     */
    public void ShowDialogConnection() {
        // Get resources.
        ResourceMng resMng = ResourceMng.getInstance(this);

        MyDialog dialog = new MyDialog(this, true);
        dialog.SetTitleText(resMng.GetString(R.string.dialog_connection_title, "dialog_connection_title"));
        dialog.SetContentText(resMng.GetString(R.string.dialog_connection_no_internet, "dialog_connection_no_internet"));

        MyDelegate delegateRetry = new MyDelegate() {
            @Override
            public void Execute(Object... param) {
                GetRestaurantsTask getRestaurantsTask = new GetRestaurantsTask(AddressMapActivity.this);
                getRestaurantsTask.Execute();
            }
        };

        MyDelegate delegateCancel = new MyDelegate() {
            @Override
            public void Execute(Object... param) {
                RestaurantsLoadingEndUI();
            }
        };

        dialog.SetButtonOkText(resMng.GetString(R.string.dialog_cancel, "dialog_cancel"));
        dialog.SetButtonCancelText(resMng.GetString(R.string.dialog_retry, "dialog_retry"));
        dialog.SetCancelDelegate(delegateRetry);
        dialog.SetOkDelegate(delegateCancel);
        dialog.show();
    }

    /**
     * Skipping reuses the save path with the save view as its argument, so the current map center
     * is stored as if confirmed and the save view is the one disabled.
     */
    public void layout_pin_skip_onClick(View view) {
        TextView saveTextView = (TextView)findViewById(R.id.text_view_address_map_save);
        button_address_map_done_onClick(saveTextView);
    }

    /**
     * Bold marks the active map type, and map_onClick is its mirror; both rely on mMap having been
     * set in onMapReady.
     */
    public void satellite_onClick(View view) {
        TextView satelliteTextView = (TextView)findViewById(R.id.text_view_satellite);
        TextView mapTextView = (TextView)findViewById(R.id.text_view_map);

        satelliteTextView.setTypeface(null, Typeface.BOLD);
        mapTextView.setTypeface(null, Typeface.NORMAL);

        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    public void map_onClick(View view) {
        TextView satelliteTextView = (TextView)findViewById(R.id.text_view_satellite);
        TextView mapTextView = (TextView)findViewById(R.id.text_view_map);

        satelliteTextView.setTypeface(null, Typeface.NORMAL);
        mapTextView.setTypeface(null, Typeface.BOLD);

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Writes the default texts, including the confirm-location title and save label that onCreate
     * replaces in first-time mode.
     */
    private void SetInitialStrings() {
        TextView screenTitleTextView = (TextView) findViewById(R.id.text_view_location_map_title);
        TextView findRestaurantsTextView = (TextView)findViewById(R.id.text_view_find_restaurants);
        TextView skipMapTextView = (TextView)findViewById(R.id.text_view_address_map_skip);
        TextView useTraditionalTextView = (TextView)findViewById(R.id.text_view_address_map_use_traditional);
        TextView saveTextView = (TextView)findViewById(R.id.text_view_address_map_save);

        // Get resources.
        ResourceMng resMng = ResourceMng.getInstance(this);

        // Set string values to UI controls.
        screenTitleTextView.setText(resMng.GetString(R.string.screen_map_confirm_location, "screen_map_confirm_location"));
        findRestaurantsTextView.setText(resMng.GetString(R.string.screen_restaurant_list_finding_restaurants, "screen_restaurant_list_finding_restaurants"));
        skipMapTextView.setText(resMng.GetString(R.string.screen_map_skip, "screen_map_skip"));
        useTraditionalTextView.setText(resMng.GetString(R.string.screen_map_use_traditional, "screen_map_use_traditional"));
        saveTextView.setText(resMng.GetString(R.string.screen_map_button_save, "screen_map_button_save"));

        TextView satelliteTextView = (TextView)findViewById(R.id.text_view_satellite);
        TextView mapTextView = (TextView)findViewById(R.id.text_view_map);
        satelliteTextView.setText(resMng.GetString(R.string.screen_map_satellite, "screen_map_satellite"));
        mapTextView.setText(resMng.GetString(R.string.screen_map_map, "screen_map_map"));
    }

    /**
     * Null until onMapReady runs.
     */
    GoogleMap mMap = null;
    /**
     * Name of the saved address being placed; null unless the address_name extra is present.
     */
    String mAddressName = null;
    /**
     * Set from the presence of first_time_location; chooses between the stored current location
     * and a saved address in onMapReady and the done handler.
     */
    Boolean mFirstTimeLocation = false;
    /**
     * Becomes true in the map's loaded callback and gates the camera listener.
     */
    Boolean mMapLoaded = false;
    /**
     * Set from the presence of finish_after_create_address; makes the done handler save the
     * current address name and return RESULT_OK to the caller.
     */
    private Boolean mFinishAfterCreateAddress = false;
}
