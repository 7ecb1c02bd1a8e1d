/*
 * Shows the user's favorite restaurant on a Google map, with a sliding-up details panel that lists
 * address, cuisines, contact data and grouped opening hours; when no favorite is stored it shows a
 * prompt to pick one. onCreate fills the static labels, requests the map asynchronously and wires
 * up the panel listener and the scroll view's overscroll delegate. onMapReady then stores the map
 * and calls InitScreenState, which reads the favorite from the local database and rebuilds the map
 * pin and info rows. Drag handling passes between the panel and the inner scroll view: expanding
 * hands scrolling to the scroll view when its content overflows, and repeated overscrolls at the
 * top hand it back and collapse the panel. The panel listener and the click handlers share
 * mDetailsOpened, so the bottom bar swaps between its button and its actions view once per open or
 * close.
 */
package com.brivolio.clientapp.Screens;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.Dialogs.ChooseFavoriteDialog;
import com.brivolio.clientapp.Dialogs.RemoveFavoriteDialog;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.OpenHours;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Restaurant.OpenHourDB;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Utils;
import com.brivolio.clientapp.Views.LockableScrollView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * Registered as its own map callback in onCreate; all map-dependent work starts from onMapReady.
 */
public class FavoriteActivity extends BaseActivity implements OnMapReadyCallback {
    //Resources and String Manager
    private ResourceMng mResMng;

    //Google map object
    private GoogleMap mMap = null;
    /**
     * True while the bottom actions bar is shown instead of the bottom button. The panel listener
     * checks it so that ShowDetails and HideDetails run once per open or close rather than on
     * every slide step.
     */
    private Boolean mDetailsOpened;
    /**
     * Number of back-to-back overscroll events at the top of the info scroll view. Any other
     * scroll event resets it, and so does the collapse it triggers.
     */
    private int mOverscrollCount = 0;

    //Activity creation and restoration methods
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Get Strings From Resource manager
        setContentView(R.layout.activity_favorite);
        // Must be set before SetInitialStrings and before any addOpenHourLayout call, since both
        // read their labels through it.
        mResMng = ResourceMng.getInstance(FavoriteActivity.this);

        //Set initial strings
        SetInitialStrings();

        //Get google map object
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_favorite);
        // The map arrives later through onMapReady. InitScreenState is not run from here because
        // it needs mMap.
        mapFragment.getMapAsync(this);

        //Screen initially hides details
        mDetailsOpened = false;

        //Initialize locks on the sliding panel
        final LockableScrollView scrollView = (LockableScrollView)findViewById(R.id.scroll_view_info);
        // The inner scroll view starts locked so that vertical drags move the sliding panel
        // instead. onPanelExpanded and the overscroll delegate switch this back and forth.
        scrollView.setScrollingEnabled(false);
        final SlidingUpPanelLayout slideUpPanel = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        slideUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Slide events fire repeatedly while dragging. The flag makes the first one swap
                // in the actions bar and ignores the rest until a collapse.
                if (mDetailsOpened == false)
                {
                    mDetailsOpened = true;
                    ShowDetails();
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                if(mDetailsOpened == true)
                {
                    mDetailsOpened = false;
                    HideDetails();
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                // The panel stops reacting to drags and gives them to the scroll view only when
                // the info content is taller than the scroll view. If everything fits, the panel
                // stays draggable and the scroll view stays locked.
                if (isScrollViewScrollable())
                {
                    slideUpPanel.setEnabled(false);
                    scrollView.setScrollingEnabled(true);
                    Log.i("PANEL EXPANDED", "PANEL EXPANDED");
                }
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });

        //Initialize the overscroll delegate for the scroll view
        MyDelegate overscrollDelegate = new MyDelegate() {
            @Override
            public void Execute(Object... param) {
                // The delegate receives the scroll position and two overscroll flags in this
                // order: l, t, overscrollX, overscrollY. Only t and overscrollY are used below.
                int l = (int) param[0];
                int t = (int) param[1];
                boolean overscrollX = (boolean) param[2];
                boolean overscrollY = (boolean) param[3];
                //Count consecutive overscrolls at the top; after enough of them the panel collapses
                if (t == 0 && overscrollY)
                {
                    // Pulling past the top gives drags back to the panel and relocks the scroll
                    // view, which reverses the handoff made in onPanelExpanded.
                    slideUpPanel.setEnabled(true);
                    scrollView.setScrollingEnabled(false);
                    mOverscrollCount++;
                }
                else
                {
                    mOverscrollCount = 0;
                }

                // The test is strictly more than 7, so the eighth consecutive top overscroll
                // collapses the panel. For example, seven overscrolls followed by a normal scroll
                // reset the count to 0 and nothing collapses.
                if (mOverscrollCount > 7)
                {
                    slideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    mOverscrollCount = 0;
                }
            }
        };
        scrollView.SetOverscrollDelegate(overscrollDelegate);
    }

    //Map initialization
    @Override
    public void onMapReady(GoogleMap map) {
        this.mMap = map;
        // InitScreenState dereferences mMap when a favorite exists, so it runs only once the map
        // object is stored.
        InitScreenState();
    }

    //This method will be used to determine if a scroll view is scrollable or not.
    private Boolean isScrollViewScrollable()
    {
        // Returns true when the child layout plus the scroll view's vertical padding exceeds the
        // scroll view's height. For example, a 600 px view with 30 px top and bottom padding and a
        // 550 px child gives 610 > 600, so the content can scroll.
        ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view_info);
        LinearLayout scrollChildView = (LinearLayout)findViewById(R.id.layout_restaurant_info);
        if (scrollView.getHeight() < (scrollChildView.getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom()))
        {
            return true;
        }
        return false;
    }

    //This method will show the restaurant details
    public void arrow_button_onClick(View v)
    {
        // The flag is set before ShowDetails and before expanding. The onPanelSlide callback
        // triggered by the expansion then finds it already true and does not run ShowDetails a
        // second time.
        mDetailsOpened = true;

        ShowDetails();

        SlidingUpPanelLayout slideUpPanel = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);

        Handler myHandler = new Handler();
        final SlidingUpPanelLayout finalSlideUpPanel = slideUpPanel;
        // The expansion is posted to the UI thread's message queue, so it runs after this click
        // handler returns rather than inside it.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                finalSlideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
    }

    //This method should be used to set the internal state of the activity so that the layout is recreated regarding the current favorite restaurant.
    public void InitScreenState()
    {
        //Get selected restaurant and show it on the map
        ClientLocalDatabaseMng clientDB = ClientLocalDatabaseMng.getInstance(this, false);
        // A null result selects the empty layout below; otherwise the favorite's data fills the
        // panel.
        RestaurantDB favoriteRestaurant = clientDB.GetFavoriteRestaurant();

        LinearLayout emptyLayout = (LinearLayout)findViewById(R.id.layout_empty);
        TextView addRestaurantTextView = (TextView)findViewById(R.id.text_view_add_restaurant);

        LockableScrollView scrollView = (LockableScrollView)findViewById(R.id.scroll_view_info);
        SlidingUpPanelLayout slideUpPanel = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);

        //If there is no favorite restaurant, display empty layout and button to add
        //Favorite restaurant.
        if (favoriteRestaurant == null)
        {
            // The empty branch leaves the map untouched; only the favorite branch uses mMap.
            mDetailsOpened = false;
            emptyLayout.setVisibility(View.VISIBLE);
            addRestaurantTextView.setVisibility(View.VISIBLE);
        }
        //Else the restaurant is found, so we should zoom to it, and place the correct data
        else
        {
            emptyLayout.setVisibility(View.GONE);
            addRestaurantTextView.setVisibility(View.GONE);

            // Coordinates come back from the database record as strings and are parsed before the
            // LatLng is built.
            double latitude = Double.parseDouble(favoriteRestaurant.GetLatitude());
            double longitude = Double.parseDouble(favoriteRestaurant.GetLongitude());

            //Move the camera to the restaurant location
            LatLng currentLoc = new LatLng(latitude, longitude);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            // The camera jumps without animation to zoom level 13, centered on the restaurant.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLoc, 13));
            // Clearing first leaves exactly one pin when this method runs again after the favorite
            // changes.
            mMap.clear();
            final Marker marker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_green_48)).position(currentLoc).title(favoriteRestaurant.GetName()));
            // Opens the marker's title bubble with the restaurant name without waiting for a tap.
            marker.showInfoWindow();

            //Place the data from the database.
            TextView restaurantAddressTextView = (TextView)findViewById(R.id.text_view_restaurant_address);
            TextView cuisineTextView = (TextView)findViewById(R.id.text_view_cuisine);

            ImageView deliveryImageView = (ImageView)this.findViewById(R.id.image_view_delivery);
            ImageView pickupImageView = (ImageView)this.findViewById(R.id.image_view_pickup);

            TextView websiteTextView = (TextView)findViewById(R.id.text_view_restaurant_website);
            TextView phoneTextView = (TextView)findViewById(R.id.text_view_restaurant_phone);

            LinearLayout pickupLayout = (LinearLayout)findViewById(R.id.layout_info_pickup);
            LinearLayout deliveryLayout = (LinearLayout)findViewById(R.id.layout_info_delivery);
            LinearLayout layoutOpen = (LinearLayout)findViewById(R.id.layout_info_open_hours);
            LinearLayout layoutDeliveryOpen = (LinearLayout)findViewById(R.id.layout_info_open_hours_delivery);
            LinearLayout layoutPickupOpen = (LinearLayout)findViewById(R.id.layout_info_open_hours_pickup);

            restaurantAddressTextView.setText(favoriteRestaurant.GetAddress());
            cuisineTextView.setText(favoriteRestaurant.GetCuisines());
            // The three hour containers are emptied first because rows are appended below and this
            // method can run again, for example after a new favorite is chosen.
            layoutOpen.removeAllViews();
            layoutDeliveryOpen.removeAllViews();
            layoutPickupOpen.removeAllViews();

            //Set proper delivery and pickup options values
            deliveryImageView.setVisibility(favoriteRestaurant.GetHasDelivery() ? View.VISIBLE : View.GONE);
            pickupImageView.setVisibility(favoriteRestaurant.GetHasPickup() ? View.VISIBLE : View.GONE);

            //Set website and phone
            websiteTextView.setText(favoriteRestaurant.GetWebsite());
            phoneTextView.setText(favoriteRestaurant.GetPhone());

            //Iterate through the list of opening hours and set each one to the appropriate UI
            ArrayList<OpenHours> openHours = new ArrayList<OpenHours>();
            ArrayList<OpenHours> openHoursDelivery = new ArrayList<OpenHours>();
            ArrayList<OpenHours> openHoursPickup = new ArrayList<OpenHours>();

            // Sorts each stored entry into the regular, delivery or pickup list by its type. An
            // entry of any other type is not shown.
            int i = 0;
            for (i = 0; i < favoriteRestaurant.GetOpeningHours().size(); i++)
            {
                OpenHourDB openHoursDB = favoriteRestaurant.GetOpeningHours().get(i);
                OpenHours openHour = OpenHours.CreateOpenHoursFromOHDB(openHoursDB);

                if(openHour.GetType()== OpenHours.OpenHoursType.RESTAURANT)
                {
                    openHours.add(openHour);
                }
                else if(openHour.GetType() == OpenHours.OpenHoursType.DELIVERY)
                {
                    openHoursDelivery.add(openHour);
                }
                else if(openHour.GetType() == OpenHours.OpenHoursType.PICKUP)
                {
                    openHoursPickup.add(openHour);
                }
            }

            //Regular opening hours
            for (i = 0; i < openHours.size(); i++)
            {
                // The regular hours section has no visibility toggle, so an empty list just leaves
                // its container empty.
                OpenHours openHour = openHours.get(i);
                addOpenHourLayout(layoutOpen, openHour);
            }

            //Delivery opening hours
            if (favoriteRestaurant.GetHasDelivery() && openHoursDelivery.size() > 0)
            {
                // The delivery section appears only when the restaurant offers delivery and has at
                // least one delivery entry. If either is missing, the else branch hides it.
                deliveryLayout.setVisibility(View.VISIBLE);
                for (i = 0; i < openHoursDelivery.size(); i++)
                {
                    OpenHours openHourDelivery = openHoursDelivery.get(i);
                    addOpenHourLayout(layoutDeliveryOpen, openHourDelivery);
                }
            }
            else deliveryLayout.setVisibility(View.GONE);

            //Pickup opening hours
            if (favoriteRestaurant.GetHasPickup() && openHoursPickup.size() > 0)
            {
                // Same rule as for delivery: shown only with the pickup flag set and at least one
                // pickup entry.
                pickupLayout.setVisibility(View.VISIBLE);
                for (i = 0; i < openHoursPickup.size(); i++)
                {
                    OpenHours openHourPickup = openHoursPickup.get(i);
                    addOpenHourLayout(layoutPickupOpen, openHourPickup);
                }
            }
            else pickupLayout.setVisibility(View.GONE);
        }

        //Collapse and lock the sliding panel
        HideDetails();
        // Together with HideDetails above, this resets both branches to the starting state: scroll
        // view locked and panel draggable.
        scrollView.setScrollingEnabled(false);
        slideUpPanel.setEnabled(true);

        //We have to hide and lock the sliding panel
        Handler myHandler = new Handler();
        final SlidingUpPanelLayout finalSlideUpPanel = slideUpPanel;
        // Posted to the UI thread queue, like the expansion in arrow_button_onClick, so the
        // collapse runs after this method returns.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                finalSlideUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    //These methods are used internally in this class
    private void ShowDetails()
    {
        // Swaps the collapsed bar (button and separator) for the actions bar. The actions bar's
        // height animates from 60% to full size over 100 ms, with the pivot on its bottom edge, so
        // it grows upward.
        LinearLayout bottomButtomLayout = (LinearLayout)findViewById(R.id.view_bottom_button);
        View bottomSeparator = findViewById(R.id.view_bottom_separator_holder);
        LinearLayout bottomActionsLayout = (LinearLayout)findViewById(R.id.view_bottom_actions);
        bottomSeparator.setVisibility(ImageView.GONE);
        bottomButtomLayout.setVisibility(View.GONE);

        ScaleAnimation animation = new ScaleAnimation(1f,1f,.6f,1f,Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF,  1.0f);
        animation.setDuration(100);
        bottomActionsLayout.startAnimation(animation);

        bottomActionsLayout.setVisibility(View.VISIBLE);
    }

    private void HideDetails()
    {
        // Reverse swap: the bottom button starts vertically stretched by 1/0.6, about 1.67 times,
        // and shrinks to normal size around its center in 100 ms while the actions bar is hidden.
        LinearLayout bottomButtomLayout = (LinearLayout)findViewById(R.id.view_bottom_button);
        View bottomSeparator = findViewById(R.id.view_bottom_separator_holder);
        LinearLayout bottomActionsLayout = (LinearLayout)findViewById(R.id.view_bottom_actions);
        final ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view_info);

        ScaleAnimation animation = new ScaleAnimation(1f,1f,1.0f/0.6f,1f,Animation.RELATIVE_TO_SELF,  0.5f, Animation.RELATIVE_TO_SELF,  0.5f);
        animation.setDuration(100);
        bottomButtomLayout.startAnimation(animation);

        bottomButtomLayout.setVisibility(View.VISIBLE);
        bottomSeparator.setVisibility(View.VISIBLE);
        bottomActionsLayout.setVisibility(View.GONE);

        Handler myHandler = new Handler();
        // The scroll reset is posted so that the info list starts from the top the next time the
        // panel opens.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Appends one row to layout: the left text lists the open days and the right text shows the
     * hours from Utils.GetOpenHoursReadable. Indices 0 to 6 of GetDaysOpen map to Monday through
     * Sunday. Each open day adds " - " when it starts a run of consecutive days, ", " when it ends
     * a run or stands alone, or nothing when both neighbours are open. For example, Monday to
     * Friday adds "Monday - " then "Friday, ", which is trimmed to "Monday - Friday"; Monday plus
     * Wednesday gives "Monday, Wednesday".
     */
    private void addOpenHourLayout(LinearLayout layout, OpenHours openHours)
    {
        //0.Prepare a list of days
        String days = "";
        // Monday has no left neighbour, so it starts a range whenever Tuesday is open and
        // otherwise stands alone.
        if (openHours.GetDaysOpen().get(0))
        {
            if (openHours.GetDaysOpen().get(1))
            {
                days += mResMng.GetString(R.string.day_monday, "day_monday") + " - ";
            }
            else
            {
                days += mResMng.GetString(R.string.day_monday, "day_monday")+ ", ";
            }
        }
        if (openHours.GetDaysOpen().get(1))
        {
            if (openHours.GetDaysOpen().get(0) || openHours.GetDaysOpen().get(2))
            {
                // A middle day with both neighbours open matches neither inner branch and adds
                // nothing, since it lies inside a range.
                if (openHours.GetDaysOpen().get(0) && !openHours.GetDaysOpen().get(2))
                {
                    days += mResMng.GetString(R.string.day_tuesday, "day_tuesday") + ", ";
                }
                else if (!openHours.GetDaysOpen().get(0) && openHours.GetDaysOpen().get(2))
                {
                    days += mResMng.GetString(R.string.day_tuesday, "day_tuesday") + " - ";
                }
            }
            else
            {
                days += mResMng.GetString(R.string.day_tuesday, "day_tuesday") + ", ";
            }
        }
        if (openHours.GetDaysOpen().get(2))
        {
            if (openHours.GetDaysOpen().get(1) || openHours.GetDaysOpen().get(3))
            {
                if (openHours.GetDaysOpen().get(1) && !openHours.GetDaysOpen().get(3))
                {
                    days += mResMng.GetString(R.string.day_wednesday, "day_wednesday") + ", ";
                }
                else if (!openHours.GetDaysOpen().get(1) && openHours.GetDaysOpen().get(3))
                {
                    days += mResMng.GetString(R.string.day_wednesday, "day_wednesday") + " - ";
                }
            }
            else
            {
                days += mResMng.GetString(R.string.day_wednesday, "day_wednesday") + ", ";
            }
        }
        if (openHours.GetDaysOpen().get(3))
        {
            if (openHours.GetDaysOpen().get(2) || openHours.GetDaysOpen().get(4))
            {
                if (openHours.GetDaysOpen().get(2) && !openHours.GetDaysOpen().get(4))
                {
                    days += mResMng.GetString(R.string.day_thursday, "day_thursday") + ", ";
                }
                else if (!openHours.GetDaysOpen().get(2) && openHours.GetDaysOpen().get(4))
                {
                    days += mResMng.GetString(R.string.day_thursday, "day_thursday") + " - ";
                }
            }
            else
            {
                days += mResMng.GetString(R.string.day_thursday, "day_thursday") + ", ";
            }
        }
        if (openHours.GetDaysOpen().get(4))
        {
            if (openHours.GetDaysOpen().get(3) || openHours.GetDaysOpen().get(5))
            {
                if (openHours.GetDaysOpen().get(3) && !openHours.GetDaysOpen().get(5))
                {
                    days += mResMng.GetString(R.string.day_friday, "day_friday") + ", ";
                }
                else if (!openHours.GetDaysOpen().get(3) && openHours.GetDaysOpen().get(5))
                {
                    days += mResMng.GetString(R.string.day_friday, "day_friday") + " - ";
                }
            }
            else
            {
                days += mResMng.GetString(R.string.day_friday, "day_friday") + ", ";
            }
        }
        if (openHours.GetDaysOpen().get(5))
        {
            if (openHours.GetDaysOpen().get(4) || openHours.GetDaysOpen().get(6))
            {
                if (openHours.GetDaysOpen().get(4) && !openHours.GetDaysOpen().get(6))
                {
                    days += mResMng.GetString(R.string.day_saturday, "day_saturday") + ", ";
                }
                else if (!openHours.GetDaysOpen().get(4) && openHours.GetDaysOpen().get(6))
                {
                    days += mResMng.GetString(R.string.day_saturday, "day_saturday") + " - ";
                }
            }
            else
            {
                days += mResMng.GetString(R.string.day_saturday, "day_saturday") + ", ";
            }
        }
        if (openHours.GetDaysOpen().get(6))
        {
            // Sunday has no right neighbour and never wraps to Monday, so it always ends with a
            // comma. With Saturday and Sunday open the result is "Saturday - Sunday".
            days += mResMng.GetString(R.string.day_sunday, "day_sunday") + ", ";
        }
        //Trim the last comma
        days = days.substring(0, days.length() - 2);

        //1.Prepare a string of open hours
        String hours = Utils.GetOpenHoursReadable(openHours);

        //2.Create layout (LinearLayout) with TextViews for the days and the hours strings.
        LinearLayout daysHoursLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        daysHoursLayout.setLayoutParams(lp);
        daysHoursLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Width 0 with weight 1 makes the days text take all the width the hours text leaves over.
        // The hours text keeps its natural width, so the hours line up on the right.
        LinearLayout.LayoutParams textLayoutLp = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
        );

        TextView dayTextView = new TextView(this);
        dayTextView.setLayoutParams(textLayoutLp);
        dayTextView.setTextColor(getResources().getColor(R.color.screen_favorite_hours));
        // setTextSize(float) takes scaled pixels, so the text follows the user's font size
        // setting. Both texts share the same colour and a black shadow with radius 1.5 offset by 3
        // in each direction.
        dayTextView.setTextSize(12.0f);
        dayTextView.setShadowLayer(1.5f, 3.0f, 3.0f, getResources().getColor(android.R.color.black));

        TextView hourTextView = new TextView(this);
        hourTextView.setTextColor(getResources().getColor(R.color.screen_favorite_hours));
        hourTextView.setTextSize(12.0f);
        hourTextView.setShadowLayer(1.5f, 3.0f, 3.0f, getResources().getColor(android.R.color.black));

        dayTextView.setText(days);
        hourTextView.setText(hours);

        daysHoursLayout.addView(dayTextView);
        daysHoursLayout.addView(hourTextView);

        //3.Add the layout to the provided LinearLayout
        layout.addView(daysHoursLayout);
    }

    //Toolbar items click handlers

    //Button back clicked
    @Override
    public void onBackPressed()
    {
        finish();
        // Uses the same slide-out transition as the toolbar back button, applied right after
        // finish.
        overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
    }

    public void button_back_onClick(View v)
    {
        //Go back
        finish();
        overridePendingTransition(R.anim.screen_next_to_right, R.anim.screen_current_to_right);
    }

    public void button_add_restaurant_onClick(View v)
    {
        // Receives the chosen restaurant in param[0]. It is stored as the favorite even when null,
        // but the screen is rebuilt only for a non-null choice.
        MyDelegate chooseDelegate = new MyDelegate()
        {
            @Override
            public void Execute(Object... param) {
                RestaurantDB restaurant = (RestaurantDB)param[0];
                ClientLocalDatabaseMng localDB = ClientLocalDatabaseMng.getInstance(FavoriteActivity.this, false);

                //Set favorite restaurant
                localDB.SetFavoriteRestaurant(restaurant);
                if (restaurant != null) InitScreenState();
            }
        };

        ChooseFavoriteDialog chooseDialog = new ChooseFavoriteDialog(this, false);
        chooseDialog.SetChooseDelegate(chooseDelegate);
        chooseDialog.show();
    }

    //This method will be invoked when remove from favorites button is clicked.
    public void remove_favorite_onClick(View v)
    {
        // This method only shows the dialog and does not refresh the screen itself.
        RemoveFavoriteDialog removeDialog = new RemoveFavoriteDialog(this);
        removeDialog.show();
    }

    //This method will set the favorite restaurant as the selected restaurant, and finish this activity.
    public void view_favorite_onClick(View v)
    {
        ClientLocalDatabaseMng localDB = ClientLocalDatabaseMng.getInstance(this, false);
        // Copies the favorite into the selected-restaurant slot and returns a result code defined
        // by RestaurantListActivity. The caller can tell this exit apart from a back press, which
        // sets no result.
        localDB.SetSelectedRestaurant(localDB.GetFavoriteRestaurant());
        this.setResult(RestaurantListActivity.FAVORITE_ACTIVITY_RESULT_GO_TO_RESTAURANT);
        finish();
    }

    //This method will be used to set all the initial strings on the screen.
    private void SetInitialStrings()
    {
        //Set static UI elements on the screen
        TextView screenTitleTextView = (TextView)findViewById(R.id.text_view_favorite_title);
        // Every label is looked up in the inflated layout, so this needs setContentView to have
        // run and mResMng to be set.
        TextView addRestaurantTextView = (TextView)findViewById(R.id.text_view_add_restaurant);
        TextView openHoursTextView = (TextView)findViewById(R.id.text_view_info_open);
        TextView openDeliveryTextView = (TextView)findViewById(R.id.text_view_info_delivery);
        TextView openPickupTextView = (TextView)findViewById(R.id.text_view_info_pickup);
        TextView viewRestaurantTextView = (TextView)findViewById(R.id.text_view_view_restaurant);

        screenTitleTextView.setText(mResMng.GetString(R.string.screen_favorite_title, "screen_favorite_title"));
        addRestaurantTextView.setText(mResMng.GetString(R.string.screen_favorite_add_restaurant,"screen_favorite_add_restaurant"));
        openHoursTextView.setText(mResMng.GetString(R.string.screen_favorite_open, "screen_favorite_open"));
        openDeliveryTextView.setText(mResMng.GetString(R.string.screen_favorite_open_delivery, "screen_favorite_open_delivery"));
        openPickupTextView.setText(mResMng.GetString(R.string.screen_favorite_open_pickup, "screen_favorite_open_pickup"));
        viewRestaurantTextView.setText(mResMng.GetString(R.string.screen_favorite_view_restaurant, "screen_favorite_view_restaurant"));
    }
}
