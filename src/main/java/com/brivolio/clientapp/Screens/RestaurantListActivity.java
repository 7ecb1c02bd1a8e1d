/*
 * Runs the restaurant list screen with a Google map, a restaurant list, a left settings drawer and
 * a WebView for one restaurant's content. onCreate picks the selected restaurant (the favorite if
 * there is one, else the first in the local list). It then builds either a horizontal carousel or,
 * when Utils.isWLA is true and more than one restaurant exists, a vertical list sorted by
 * distance. When the map is ready, and when the "RESTAURANT_SELECTED_EVENT" registered here is
 * fired, locationChanged redraws every pin and refits the camera. GoToNextScreen loads the
 * selected restaurant's widget URL behind a spinner, and ShowWebView and HideWebView swap the
 * WebView in and out. A broadcast receiver registered from onResume to onPause refreshes the list
 * when status updates arrive.
 */
package com.brivolio.clientapp.Screens;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.AddressMng;
import com.brivolio.clientapp.CarouselSlideLayoutListener;
import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.Dialogs.FilterDialog;
import com.brivolio.clientapp.EventMng.EventMng;
import com.brivolio.clientapp.EventMng.MyEvent;
import com.brivolio.clientapp.MarkerTitleAdapter;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.RestaurantRecycleAdapter;
import com.brivolio.clientapp.RestaurantWebViewInterface;
import com.brivolio.clientapp.Utils;
import com.brivolio.clientapp.Views.RestaurantRecyclerView;
import com.brivolio.clientapp.Views.WLChainRestaurantView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class RestaurantListActivity extends BaseActivity implements OnMapReadyCallback{
    /**
     * Request code for FavoriteActivity. onActivityResult opens the selected restaurant only when
     * both this code and FAVORITE_ACTIVITY_RESULT_GO_TO_RESTAURANT come back.
     */
    public static final int FAVORITE_ACTIVITY_REQUEST = 10;
    public static final int FAVORITE_ACTIVITY_RESULT_GO_TO_RESTAURANT = 11;

    /**
     * Set in configureDrawer. The drawer row clicks and onActivityResult use these to open or
     * close the left drawer.
     */
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerLeft;
    /**
     * Fetched in onCreate. Holds the restaurant list, the favorite and the selected restaurant
     * that the other methods read.
     */
    ClientLocalDatabaseMng mLocalDatabaseMng;
    WebView mContentWebView;
    /**
     * Last widget URL built by GoToNextScreen, including its language, client and version query
     * parameters.
     */
    String mContentUrl;
    RestaurantWebViewInterface mRestaurantWebInterface;
    /**
     * Registered with mEventMng in onCreate under "RESTAURANT_SELECTED_EVENT". Its delegate calls
     * locationChanged, so firing that event redraws the map pins.
     */
    private MyEvent mRestaurantSelectedChangedEvent;
    /**
     * Only this code is handled in onRequestPermissionsResult. There a granted first result
     * triggers mRestaurantWebInterface.callNow, and any other code goes to the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Listens for the "UPDATE_RESTAURANT_ONLINE_STATUS" action. It is registered in onResume and
     * unregistered in onPause, so updates reach RefreshRestaurants only while the screen is in the
     * foreground.
     */
    private BroadcastReceiver mReceiverUpdateStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RefreshRestaurants();
        }
    };

    /**
     * Left offset of the main layout while the drawer slides. It is kept in a field so the
     * layout-change listener can put it back after each layout pass, which would otherwise reset
     * the main layout's left edge.
     */
    int mDrawerLayoutMain_Left = 0;
    /**
     * Stays null in the chain-list branch of onCreate, and RefreshRestaurants checks for that
     * before notifying.
     */
    RestaurantRecycleAdapter mRecycleAdapter = null;
    /**
     * Null until onMapReady runs. The carousel's scrolling delegate checks it before stopping
     * camera animations.
     */
    GoogleMap mMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restaurant_list);
        // Both helpers look up views, so they must run after setContentView has inflated the
        // layout.
        configureDrawer();
        setOnClickListeners();

        mLocalDatabaseMng = ClientLocalDatabaseMng.getInstance(this, false);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_restaurant_list_info);
        // The map arrives later through onMapReady, so no code in onCreate may touch mMap.
        mapFragment.getMapAsync(this);

        Button reccomendButton = (Button)this.findViewById(R.id.button_favorite_restaurant);
        TextView reccomendTextView = (TextView)this.findViewById(R.id.text_view_favorite_restaurant);
        // Each label is fetched from mResMng with both its resource id and its key name, the same
        // pattern used for every screen text here.
        reccomendTextView.setText(mResMng.GetString(R.string.screen_restaurant_list_no_restaurants, "screen_restaurant_list_no_restaurants"));
        reccomendButton.setText(mResMng.GetString(R.string.screen_restaurant_list_reccomend_restaurant, "screen_restaurant_list_reccomend_restaurant"));
        //Custom font
        Typeface typeFace= Typeface.createFromAsset(this.getAssets(), "fonts/SegoePrint.ttf");
        reccomendTextView.setTypeface(typeFace);
        // Opens an email composer with a fixed recipient, subject and opening text. The
        // "message/rfc822" type limits the choice to email apps, and if none is installed,
        // startActivity throws ActivityNotFoundException and a toast is shown instead.
        reccomendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String message = "";
                String email = "contact@mail.example";
                String subject = "Please add this restaurant";
                message += "Dear Example team, \n \n";
                message += "Can you please add this restaurant: " + '\n';

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, message);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(RestaurantListActivity.this, mResMng.GetString(R.string.screen_feedback_no_email_clients, "screen_feedback_no_email_clients"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        RelativeLayout MapInfoLayout = (RelativeLayout)this.findViewById(R.id.layout_restaurant_list_map);
        RestaurantDB selectedRestaurant = null;
        RestaurantDB favoriteRestaurantDB = null;
        // The first restaurant in the local list is the default choice. For example, with list [A,
        // B] and no favorite, A is selected.
        if (mLocalDatabaseMng.GetRestaurantList().size() > 0){
            RestaurantDB firstRestaurantDB = mLocalDatabaseMng.GetRestaurantList().get(0);
            if (firstRestaurantDB != null){
                selectedRestaurant = firstRestaurantDB;
            }
        }

        favoriteRestaurantDB = mLocalDatabaseMng.GetFavoriteRestaurant();
        // A favorite overrides the first entry. With list [A, B] and favorite C, C becomes the
        // selected restaurant.
        if(favoriteRestaurantDB != null){
            selectedRestaurant = favoriteRestaurantDB;
        }

        // If the list is empty and there is no favorite, nothing is stored. locationChanged then
        // draws only the user's pin and leaves the camera alone.
        if(selectedRestaurant!=null) {
            mLocalDatabaseMng.SetSelectedRestaurant(selectedRestaurant);
        }

        //event callback for location change
        MyDelegate restaurantSelectedDelegate = new MyDelegate() {
            public void Execute(Object...param)
            {
                locationChanged();
            }
        };

        // The delegate ignores the event's parameters and simply redraws the map from the
        // database's current selection.
        mRestaurantSelectedChangedEvent = new MyEvent("RESTAURANT_SELECTED_EVENT", restaurantSelectedDelegate);
        mEventMng.AddEvent(mRestaurantSelectedChangedEvent);

        RestaurantRecyclerView recyclerView = (RestaurantRecyclerView) findViewById(R.id.recycler_view);

        LinearLayout wlRestaurantChainLayoutMaster = (LinearLayout)findViewById(R.id.layout_wl_chain_master);
        // This test (isWLA and more than one restaurant) is repeated in RefreshRestaurants and in
        // locationChanged's pin colour, so the three must be changed together. In this branch the
        // carousel is hidden and mRecycleAdapter stays null.
        if (Utils.isWLA(this) && mLocalDatabaseMng.GetRestaurantList().size() > 1) {
            // Restaurant chain logic
            recyclerView.setVisibility(View.GONE);
            wlRestaurantChainLayoutMaster.setVisibility(View.VISIBLE);

            // overscroll handling
            ScrollView wlScrollView = (ScrollView)findViewById(R.id.scroll_view_wl_chain);
            // Adds elastic over-scroll behaviour to the chain ScrollView, whose height
            // reloadWLChainRestaurants later sets.
            OverScrollDecoratorHelper
                    .setUpOverScroll(wlScrollView);
        } else {
            // Carousel branch: the horizontal layout manager, its slide listener and an adapter
            // that reads straight from mLocalDatabaseMng.
            final CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
            layoutManager.setPostLayoutListener(new CarouselSlideLayoutListener());
            mRecycleAdapter = new RestaurantRecycleAdapter(this, mLocalDatabaseMng);

            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setHasFixedSize(true);

            recyclerView.setAdapter(mRecycleAdapter);
            // CenterScrollListener brings the nearest item to the centre when a scroll settles.
            recyclerView.addOnScrollListener(new CenterScrollListener());
            // Lets the pool keep up to 20 recycled views of view type 0, so carousel scrolling can
            // reuse more item views instead of inflating new ones.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(0,20);

            // Stops any running map camera animation while the user scrolls the carousel. The null
            // check covers scrolls made before onMapReady.
            MyDelegate scrollingDelegate = new MyDelegate() {
                public void Execute(Object...param) {
                    if (mMap != null) {
                        mMap.stopAnimation();
                    }
                }
            };
            recyclerView.SetScrollingDelegate(scrollingDelegate);
        }

        // The recommend panel appears only when there are no restaurants, no favorite and
        // Utils.isWLA is false.
        if (mLocalDatabaseMng.GetRestaurantList().size() == 0 &&
            favoriteRestaurantDB == null &&
           !Utils.isWLA(this)) {
            RelativeLayout noRestaurantsLayout = (RelativeLayout)findViewById(R.id.layout_recommend_restaurant);
            noRestaurantsLayout.setVisibility(View.VISIBLE);
        }

        mContentWebView = (WebView)findViewById(R.id.web_view_content);
        WebSettings webSettings = mContentWebView.getSettings();
        // JavaScript and DOM storage are enabled for the widget page, along with content and file
        // access.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        mRestaurantWebInterface = new RestaurantWebViewInterface(this);
        // Exposes RestaurantWebViewInterface to page JavaScript as "restaurantNativeInterface", so
        // the loaded widget can call back into native code.
        mContentWebView.addJavascriptInterface(mRestaurantWebInterface, "restaurantNativeInterface");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stores the map, hides the zoom controls and map toolbar, and uses MarkerTitleAdapter to
        // render marker info windows.
        mMap = map;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setInfoWindowAdapter(new MarkerTitleAdapter(getLayoutInflater()));

        // Zoom map to user's location
        AddressMng addressMng = AddressMng.getInstance(this);
        String markerTitle = mResMng.GetString(R.string.screen_restaurant_list_you_are_here, "screen_restaurant_list_you_are_here");
        LatLng userLocation;
        // The reference point is either a saved address, whose text becomes the marker title, or
        // the device's current location from AddressMng.
        if(addressMng.GetReferenceLocationIsAddress()){
            Address currentAddress = addressMng.GetAddress(addressMng.GetCurrentAddressName());
            userLocation = new LatLng(currentAddress.GetLatitude(), currentAddress.GetLongitude());
            markerTitle = currentAddress.GetAddress();
        }
        else{
            userLocation = addressMng.GetCurrentLocation();
        }
        // Centres the camera on the user at zoom 13 right away. The locationChanged call below may
        // then animate to a view that fits both the user and the selected restaurant.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(userLocation, 13);
        mMap.moveCamera(cameraUpdate);

        locationChanged();
    }

    @Override
    protected void onResume() {
        // Drawer and heading texts are reapplied on every resume, so they reflect mResMng's
        // current strings after the user returns from another screen.
        SetInitialStrings();

        IntentFilter filterUpdateStatus = new IntentFilter();
        filterUpdateStatus.addAction("com.brivolio.clientapp.UPDATE_RESTAURANT_ONLINE_STATUS");
        // Paired with unregisterReceiver in onPause. Registering twice without unregistering in
        // between would leave two registrations for the same receiver.
        registerReceiver(mReceiverUpdateStatus, filterUpdateStatus);

        super.onResume();

        // Refreshes on resume because status broadcasts sent while the screen was paused were
        // never received.
        RefreshRestaurants();
    }

    public void RefreshRestaurants() {
        // In chain mode the list views are rebuilt from scratch. Otherwise the carousel adapter is
        // told its data changed, and nothing happens if no adapter was created.
        if (Utils.isWLA(this) && mLocalDatabaseMng.GetRestaurantList().size() > 1) {
            reloadWLChainRestaurants();
        } else if (mRecycleAdapter != null) {
            mRecycleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        // Must stay balanced with registerReceiver in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(mReceiverUpdateStatus);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The back key first hides a visible WebView. INVISIBLE, as set at the end of HideWebView,
        // counts as not visible, so the next back press falls through to the default.
        if(mContentWebView.getVisibility() == View.VISIBLE){
            HideWebView();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == FAVORITE_ACTIVITY_REQUEST) {
            // FavoriteActivity asked to open a restaurant. The drawer is closed, and
            // GoToNextScreen loads whatever restaurant mLocalDatabaseMng currently holds as
            // selected.
            if (resultCode == FAVORITE_ACTIVITY_RESULT_GO_TO_RESTAURANT) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
                GoToNextScreen();
            }
        }
    }

    /**
     * Builds the chain list: restaurants pass through FilterDialog.Filter, are sorted by ascending
     * GetDistance and are added as one WLChainRestaurantView each. For example, distances 3.2, 0.5
     * and 1.1 come out in the order 0.5, 1.1, 3.2, and Float.compare places NaN distances last.
     */
    private void reloadWLChainRestaurants() {
        //sort the dataset by distance
        Comparator<RestaurantDB> restaurantComparator = new Comparator<RestaurantDB>() {
            public int compare(RestaurantDB r1, RestaurantDB r2) {
                return Float.compare(r1.GetDistance(), r2.GetDistance());
            }
        };

        ArrayList<RestaurantDB> restaurantList = FilterDialog.Filter(mLocalDatabaseMng.GetRestaurantList());
        Collections.sort(restaurantList, restaurantComparator);

        final LinearLayout wlRestaurantChainLayout = (LinearLayout)findViewById(R.id.layout_wl_chain);
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        wlRestaurantChainLayout.removeAllViews();

        for (final RestaurantDB restaurant : restaurantList) {
            WLChainRestaurantView restaurantView = new WLChainRestaurantView(this, restaurant);
            wlRestaurantChainLayout.addView(restaurantView);
        }

        // Resize the scroll view after 1 second, once the views have been laid out
        final Timer resizeTimer = new Timer();
        // One-shot task run 1000 ms later, when the new rows should have real heights. Cancelling
        // the Timer inside run ends its background thread after this single run.
        resizeTimer.schedule(
            new TimerTask() {
                @Override
                public void run() {
                    resizeTimer.cancel();
                    // Timer tasks run on the Timer's own thread, so the view measurements and the
                    // layout change are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View shadowView = findViewById(R.id.view_wl_shadow);
                            TextView locByDistTextView = (TextView)findViewById(R.id.text_view_locations_by_distance);
                            View separatorView = findViewById(R.id.view_wl_separator);

                            // get HEIGHTS
                            View content = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
                            // Heights of the content area and of the views stacked above the list,
                            // all measured in pixels.
                            int screenHeight = content.getHeight();
                            int shadowH = shadowView.getHeight();
                            int locationH = locByDistTextView.getHeight();
                            int separatorH = separatorView.getHeight();
                            int restaurantListH = wlRestaurantChainLayout.getHeight();

                            // Scroll view size
                            ScrollView wlScrollView = (ScrollView)findViewById(R.id.scroll_view_wl_chain);
                            // should stay max half screen
                            int scrollMaxH = screenHeight/2 - shadowH - locationH - separatorH;
                            // but can be smaller if not enough restaurants
                            int scrollH = (restaurantListH < scrollMaxH)?restaurantListH:scrollMaxH;
                            // The scroll area gets at most half the content height minus the
                            // shadow, label and separator heights, and shrinks to fit a shorter
                            // list. For example, content 1800, shadow 20, label 60 and separator 2
                            // give a cap of 900 - 82 = 818. A 500 px list then gets 500, and a
                            // 1200 px list gets 818.
                            wlScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollH));
                        }
                    });
                }
            },
            1000
        );
    }

    /**
     * Rebuilds every map marker from the current state. It posts to the UI thread because the
     * selection event may be fired off it. Without a selected restaurant, only the user's red pin
     * is drawn and the camera is not moved.
     */
    private void locationChanged()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes all earlier markers, so repeated calls never accumulate pins.
                mMap.clear();
                AddressMng addressMng = AddressMng.getInstance(RestaurantListActivity.this);
                String markerTitle = mResMng.GetString(R.string.screen_restaurant_list_you_are_here, "screen_restaurant_list_you_are_here");
                LatLng userLocation;
                // The same reference-location choice as in onMapReady: a saved address and its
                // text, or the current device location.
                if (addressMng.GetReferenceLocationIsAddress()) {
                    Address currentAddress = addressMng.GetAddress(addressMng.GetCurrentAddressName());
                    userLocation = new LatLng(currentAddress.GetLatitude(), currentAddress.GetLongitude());
                    markerTitle = currentAddress.GetAddress();
                } else {
                    userLocation = addressMng.GetCurrentLocation();
                }

                Marker markerYourLocation = mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_red_48))
                    .position(userLocation)
                    .title(markerTitle)
                    .visible(true));


                ClientLocalDatabaseMng localDbMng = ClientLocalDatabaseMng.getInstance(RestaurantListActivity.this, false);

                RestaurantDB selectedRestaurantDB = localDbMng.GetSelectedRestaurant();
                if(selectedRestaurantDB!=null) {
                    // Coordinates are stored as strings. Double.parseDouble throws
                    // NumberFormatException for text that is not a number and NullPointerException
                    // for null.
                    double latitude = Double.parseDouble(selectedRestaurantDB.GetLatitude());
                    double longitude = Double.parseDouble(selectedRestaurantDB.GetLongitude());

                    // Create a LatLng object for the location
                    LatLng selectedRestaurantLatLng = new LatLng(latitude, longitude);

                    Marker markerSelectedRestaurant = mMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_green_48))
                            .position(selectedRestaurantLatLng)
                            .title(selectedRestaurantDB.GetName())
                            .visible(true));

                    // The Maps API shows one info window at a time, so the second call leaves the
                    // restaurant's window open.
                    markerYourLocation.showInfoWindow();
                    markerSelectedRestaurant.showInfoWindow();

                    //Fit pins to screen
                    ArrayList<Marker> markersList = new ArrayList<Marker>();
                    markersList.add(markerYourLocation);
                    markersList.add(markerSelectedRestaurant);

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : markersList) {
                        builder.include(marker.getPosition());
                    }
                    // Bounds built from the user's pin and the selected restaurant's pin, so the
                    // camera can frame both.
                    LatLngBounds bounds = builder.build();

                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    int height = size.y;
                    // The side and top padding are width / 2.5, for example 432 px on a 1080 px
                    // screen, which leaves a 216 px wide strip. The bottom padding is half the
                    // height, for example 960 px of 1920, which puts the framed area in the upper
                    // part of the map.
                    int padding = (int) (width/2.5); // offset from the edges of the map
                    // Zero padding here because the map padding set below already insets the area
                    // that newLatLngBounds fits.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);

                    mMap.setPadding(padding,padding,padding, height/2);
                    // The padding is set before the 300 ms animation starts, so the animation
                    // targets the padded area.
                    mMap.animateCamera(cu, 300, null);

                    // Adds one marker for every other restaurant in the database list: grey
                    // normally, green in chain mode.
                    for(int i = 0; i < ClientLocalDatabaseMng.getInstance(RestaurantListActivity.this, false).GetRestaurantList().size(); i ++) {
                        RestaurantDB restaurantDB = localDbMng.GetRestaurantList().get(i);

                        double restaurantLatitude = Double.parseDouble(restaurantDB.GetLatitude());
                        double restaurantLongitude = Double.parseDouble(restaurantDB.GetLongitude());

                        // Create a LatLng object for the location
                        LatLng restaurantLatLng = new LatLng(restaurantLatitude, restaurantLongitude);

                        // UIDs are compared so the selected restaurant does not get a second, grey
                        // pin on top of its green one.
                        if(!selectedRestaurantDB.GetUID().contentEquals(restaurantDB.GetUID())) {
                            BitmapDescriptor restaurantPinIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_grey_48);
                            //WLA chain check
                            if(Utils.isWLA(RestaurantListActivity.this) && mLocalDatabaseMng.GetRestaurantList().size() > 1) {
                                restaurantPinIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_green_48);
                            }
                            mMap.addMarker(new MarkerOptions()
                                    .icon(restaurantPinIcon)
                                    .position(restaurantLatLng)
                                    .title(restaurantDB.GetName()));
                        }
                    }
                }
            }
        });
    }

    private void configureDrawer(){
        // Sets up the drawer fields and the slide effect that moves the main content along with
        // the drawer.
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout_restaurant_list);
        mDrawerLeft = (RelativeLayout)findViewById(R.id.left_drawer_restaurant_list);

        final RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.layout_main_restaurant_list);
        final LinearLayout leftDrawerLayoutContent = (LinearLayout)findViewById(R.id.left_drawer_content_restaurant_list);

        // The main layout discards touches that arrive while another visible window covers it.
        mainLayout.setFilterTouchesWhenObscured(true);

        View.OnLayoutChangeListener mChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A layout pass would reset the main layout's left edge, so the last slide offset
                // is applied again after each change.
                mainLayout.setLeft(mDrawerLayoutMain_Left);

            }
        };
        mDrawerLayout.addOnLayoutChangeListener(mChangeListener);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Only slides of the left drawer move the layouts. Other drawer views are ignored.
                if(drawerView == mDrawerLeft){
                    // The main layout moves right by the drawer width times the slide offset. The
                    // drawer's content starts at 75% of the drawer width and moves to 0. For
                    // example, with an 800 px drawer at offset 0.5, the main layout's left is 400
                    // and the content's left is 600 × 0.5 = 300. At offset 1 they are 800 and 0.
                    float moveFactor = (mDrawerLeft.getWidth() * slideOffset);
                    int startPositionDrawerContent = (int)(mDrawerLeft.getWidth()*0.75); //0.75 is the desired factor

                    mDrawerLayoutMain_Left = (int)moveFactor;
                    mainLayout.setLeft(mDrawerLayoutMain_Left);
                    leftDrawerLayoutContent.setLeft((int)(startPositionDrawerContent*(1-slideOffset)));
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    public void button_settings_onClick(View v){
        // Opens the left drawer. Its movement is driven by the slide listener set in
        // configureDrawer.
        mDrawerLayout.openDrawer(mDrawerLeft);
    }

    public void button_filter_onClick(View v){
        // Shows the filter dialog. FilterDialog.Filter is the same filter reloadWLChainRestaurants
        // applies to the chain list.
        FilterDialog fd = new FilterDialog(this);
        fd.show();
    }

    public void setOnClickListeners(){
        // Wires each drawer row. Home only closes the drawer, and the other rows start their
        // activities. In isWLA builds the favorite and feedback rows are hidden and get no click
        // listener.
        LinearLayout homeLayout = (LinearLayout)findViewById(R.id.layout_settings_home);
        LinearLayout profileLayout = (LinearLayout)findViewById(R.id.layout_settings_profile);
        LinearLayout addressLayout = (LinearLayout)findViewById(R.id.layout_settings_address);
        LinearLayout favoriteLayout = (LinearLayout)findViewById(R.id.layout_settings_favorite);
        LinearLayout LanguagesLayout = (LinearLayout)findViewById(R.id.layout_settings_languages);
        LinearLayout feedbackLayout = (LinearLayout)findViewById(R.id.layout_settings_feedback);
        LinearLayout termsLayout = (LinearLayout)findViewById(R.id.layout_settings_terms);
        LinearLayout aboutLayout = (LinearLayout)findViewById(R.id.layout_settings_about);

        homeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
        });

        //go to profile activity on settings click
        profileLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantListActivity.this, ProfileActivity.class);
                startActivity(i);
            }
        });

        //go to address activity on settings click
        addressLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantListActivity.this, AddressChooseActivity.class);
                startActivity(i);
            }
        });

        if(Utils.isWLA(this)) {
            favoriteLayout.setVisibility(View.GONE);
        }
        else {
            favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(RestaurantListActivity.this, FavoriteActivity.class);
                    // Started for a result so that onActivityResult can react to
                    // FAVORITE_ACTIVITY_RESULT_GO_TO_RESTAURANT.
                    startActivityForResult(i, FAVORITE_ACTIVITY_REQUEST);
                }
            });
        }

        LanguagesLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantListActivity.this, LanguagesActivity.class);
                startActivity(i);
            }
        });

        if(Utils.isWLA(this)) {
            feedbackLayout.setVisibility(View.GONE);
        }
        else {
            feedbackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(RestaurantListActivity.this, FeedbackActivity.class);
                    startActivity(i);
                }
            });
        }

        termsLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantListActivity.this, TermsActivity.class);
                startActivity(i);
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RestaurantListActivity.this, AboutActivity.class);
                startActivity(i);
            }
        });

        //OnTouchListeners to highlight the menu icons
        homeLayout.setOnTouchListener(new View.OnTouchListener() {
            // Per-row highlight: ACTION_DOWN swaps in the white icon, and ACTION_UP or
            // ACTION_CANCEL restores the normal one only if a down was seen first. ACTION_OUTSIDE
            // changes nothing.
            Boolean mHasBeenDown = false;
            ImageView homeImageView = (ImageView) findViewById(R.id.image_view_settigs_home);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        homeImageView.setBackgroundResource(R.drawable.s_home_white);
                        mHasBeenDown = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHasBeenDown) {
                            homeImageView.setBackgroundResource(R.drawable.s_home);
                        }
                        mHasBeenDown = false;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the row's click listener still
                // receives the tap.
                return false;
            }
        });

        // Same press-highlight pattern as the home row, using the profile icon pair.
        profileLayout.setOnTouchListener(new View.OnTouchListener() {
            Boolean mHasBeenDown = false;
            ImageView profileImageView = (ImageView) findViewById(R.id.image_view_settigs_profile);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        profileImageView.setBackgroundResource(R.drawable.s_profile_white);
                        mHasBeenDown = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHasBeenDown) {
                            profileImageView.setBackgroundResource(R.drawable.s_profile);
                        }
                        mHasBeenDown = false;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Same press-highlight pattern, using the location icon pair.
        addressLayout.setOnTouchListener(new View.OnTouchListener() {
            Boolean mHasBeenDown = false;
            ImageView addressImageView = (ImageView) findViewById(R.id.image_view_settigs_address);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        addressImageView.setBackgroundResource(R.drawable.s_location_white);
                        mHasBeenDown = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHasBeenDown) {
                            addressImageView.setBackgroundResource(R.drawable.s_location);
                        }
                        mHasBeenDown = false;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Same press-highlight pattern. When the row is GONE in isWLA builds, it receives no
        // touches, so the listener never runs.
        favoriteLayout.setOnTouchListener(new View.OnTouchListener() {
            Boolean mHasBeenDown = false;
            ImageView favoriteImageView = (ImageView) findViewById(R.id.image_view_settigs_favorite);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        favoriteImageView.setBackgroundResource(R.drawable.s_favorite_white);
                        mHasBeenDown = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHasBeenDown) {
                            favoriteImageView.setBackgroundResource(R.drawable.s_favorite);
                        }
                        mHasBeenDown = false;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Same press-highlight pattern, using the languages icon pair.
        LanguagesLayout.setOnTouchListener(new View.OnTouchListener() {
            Boolean mHasBeenDown = false;
            ImageView languagesImageView = (ImageView) findViewById(R.id.image_view_settigs_languages);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        languagesImageView.setBackgroundResource(R.drawable.s_languages_white);
                        mHasBeenDown = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHasBeenDown) {
                            languagesImageView.setBackgroundResource(R.drawable.s_languages);
                        }
                        mHasBeenDown = false;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Same press-highlight pattern. The row is hidden in isWLA builds.
        feedbackLayout.setOnTouchListener(new View.OnTouchListener() {
            Boolean mHasBeenDown = false;
            ImageView feedbackImageView = (ImageView) findViewById(R.id.image_view_settigs_feedback);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        feedbackImageView.setBackgroundResource(R.drawable.s_feedback_white);
                        mHasBeenDown = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHasBeenDown) {
                            feedbackImageView.setBackgroundResource(R.drawable.s_feedback);
                        }
                        mHasBeenDown = false;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Same press-highlight pattern, using the terms icon pair.
        termsLayout.setOnTouchListener(new View.OnTouchListener() {
            Boolean mHasBeenDown = false;
            ImageView termsImageView = (ImageView) findViewById(R.id.image_view_settigs_terms);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        termsImageView.setBackgroundResource(R.drawable.s_terms_white);
                        mHasBeenDown = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHasBeenDown) {
                            termsImageView.setBackgroundResource(R.drawable.s_terms);
                        }
                        mHasBeenDown = false;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Same press-highlight pattern, using the about icon pair.
        aboutLayout.setOnTouchListener(new View.OnTouchListener() {
            Boolean mHasBeenDown = false;
            ImageView aboutImageView = (ImageView) findViewById(R.id.image_view_settigs_about);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        aboutImageView.setBackgroundResource(R.drawable.s_about_white);
                        mHasBeenDown = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (mHasBeenDown) {
                            aboutImageView.setBackgroundResource(R.drawable.s_about);
                        }
                        mHasBeenDown = false;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public void GoToNextScreen(){
        // The source is "android" by default and "android_branded" when isWLA is true.
        String source = "android";
        Boolean isWla= Utils.isWLA(this);

        if (isWla)
            source = "android_branded";

        String languageCode = mResMng.GetSelectedLanguageCode();
        // The parameters are appended starting with "&", so GetWidgetUrl must already contain a
        // query string. A selected restaurant must exist, or GetSelectedRestaurant's result is
        // dereferenced as null. Example: with isWLA false the tail reads
        // "...&source=android&branded=false&client_version=...".
        mContentUrl =  mLocalDatabaseMng.GetSelectedRestaurant().GetWidgetUrl() + "&language_code=" + languageCode + "&client=brivolio&client_platform=android&source="+source+"&branded="+isWla+ "&client_version=" + Utils.GetAppVersion(this);
        mContentWebView.loadUrl(mContentUrl);

        ImageView progressCircleImage = (ImageView)findViewById(R.id.progress_circle);
        Animation rotationAnim = AnimationUtils.loadAnimation(this, R.anim.progress_indeterminate_anim);
        // The spinner repeats without end until ShowWebView clears its animation.
        rotationAnim.setRepeatCount(RotateAnimation.INFINITE);
        progressCircleImage.startAnimation(rotationAnim);

        RelativeLayout layoutWebLoader = (RelativeLayout)findViewById(R.id.layout_web_loader);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.screen_next_to_left);
        layoutWebLoader.startAnimation(animation);
        // The loader overlay slides in and stays visible until ShowWebView hides it.
        layoutWebLoader.setVisibility(View.VISIBLE);
    }

    /////////strings/////////
    private void SetInitialStrings(){
        // Fills the drawer labels and the chain list's heading from mResMng. onResume calls this
        // each time the screen is resumed.
        TextView homeTextView = (TextView)findViewById(R.id.text_view_settings_home);
        TextView profileTextView = (TextView)findViewById(R.id.text_view_settings_profile);
        TextView addressTextView = (TextView)findViewById(R.id.text_view_settings_address);
        TextView favoriteTextView = (TextView)findViewById(R.id.text_view_settings_favorite);
        TextView otherTextView = (TextView)findViewById(R.id.text_view_settings_other);
        TextView languagesTextView = (TextView)findViewById(R.id.text_view_settings_languages);
        TextView feedbackTextView = (TextView)findViewById(R.id.text_view_settings_feedback);
        TextView termsTextView = (TextView)findViewById(R.id.text_view_settings_terms);
        TextView aboutTextView = (TextView)findViewById(R.id.text_view_settings_about);
        TextView locationsByDistanceTextView = (TextView)findViewById(R.id.text_view_locations_by_distance);

        homeTextView.setText(mResMng.GetString(R.string.left_drawer_menu_home, "left_drawer_menu_home"));
        profileTextView.setText(mResMng.GetString(R.string.left_drawer_menu_profile, "left_drawer_menu_profile"));
        addressTextView.setText(mResMng.GetString(R.string.left_drawer_menu_address, "left_drawer_menu_address"));
        favoriteTextView.setText(mResMng.GetString(R.string.left_drawer_menu_favorite, "left_drawer_menu_favorite"));
        otherTextView.setText(mResMng.GetString(R.string.left_drawer_menu_other, "left_drawer_menu_other"));
        languagesTextView.setText(mResMng.GetString(R.string.left_drawer_menu_languages, "left_drawer_menu_languages"));
        feedbackTextView.setText(mResMng.GetString(R.string.left_drawer_menu_feedback, "left_drawer_menu_feedback"));
        termsTextView.setText(mResMng.GetString(R.string.left_drawer_menu_terms, "left_drawer_menu_terms"));
        aboutTextView.setText(mResMng.GetString(R.string.left_drawer_menu_about, "left_drawer_menu_about"));
        locationsByDistanceTextView.setText(mResMng.GetString(R.string.screen_restaurant_list_locations_by_distance, "screen_restaurant_list_locations_by_distance"));
    }

    ////////Methods/////////////////
    public void ShowWebView(){
        // Posted to the UI thread, so it can be called from a non-UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fires "NAVIGATE_TO_RESTAURANT_VIEW" through the EventMng singleton before the
                // views change.
                EventMng.getInstance(RestaurantListActivity.this).FireEvent("NAVIGATE_TO_RESTAURANT_VIEW");

                RelativeLayout layoutWebLoader = (RelativeLayout)findViewById(R.id.layout_web_loader);
                ImageView progressImageView = (ImageView) findViewById(R.id.progress_circle);
                // Stops the spinner started in GoToNextScreen, hides the loader and reveals the
                // WebView.
                progressImageView.clearAnimation();
                layoutWebLoader.setVisibility(View.GONE);
                mContentWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void HideWebView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Slides the WebView out. Visibility changes to INVISIBLE only when the animation
                // ends, so the view stays on screen while it moves.
                Animation animation = AnimationUtils.loadAnimation(RestaurantListActivity.this, R.anim.screen_current_to_right);
                mContentWebView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mContentWebView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // Called right away rather than after the animation ends.
                syncWebStorageToDevice();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // grantResults can be empty when the permission request is interrupted, so the
                // length is checked before reading the first result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mRestaurantWebInterface.callNow();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
