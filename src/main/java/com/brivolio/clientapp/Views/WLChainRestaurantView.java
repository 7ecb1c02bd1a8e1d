/*
 * Builds one restaurant row with name, city and street, distance, pickup and delivery icons and a
 * coloured open, pre-order or closed badge, all set once in the constructor. Tapping the row
 * covers it with an overlay and a spinning progress icon, stores the restaurant as selected, asks
 * the hosting RestaurantListActivity for the next screen and starts DownloadCategoryPicService.
 * The NAVIGATE_TO_RESTAURANT_VIEW event registered with EventMng later removes the overlay and
 * spinner.
 */
package com.brivolio.clientapp.Views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.EventMng.EventMng;
import com.brivolio.clientapp.EventMng.MyEvent;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Restaurant.OpenStatusDB;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.RestaurantStatusList;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Services.DownloadCategoryPicService;

public class WLChainRestaurantView extends LinearLayout {

    Context mContext;
    RestaurantDB mRestaurant;
    ResourceMng mResMng;

    /**
     * The row stays bound to restaurant for its lifetime, since nothing replaces mRestaurant;
     * context must be a RestaurantListActivity for the click handler's cast.
     */
    public WLChainRestaurantView(Context context, RestaurantDB restaurant) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        layoutInflater.inflate(R.layout.wl_chain_restaurant_view, this);

        mResMng = ResourceMng.getInstance(context);
        mContext = context;
        mRestaurant = restaurant;

        TextView nameTextView = (TextView)findViewById(R.id.text_view_name);
        TextView addressTextView = (TextView)findViewById(R.id.text_view_address);
        TextView distanceTextView = (TextView)findViewById(R.id.text_view_distance);
        TextView offlineTextView = (TextView)findViewById(R.id.text_view_restaurant_offline);

        nameTextView.setText(mRestaurant.GetName());

        // Shown as city, then street, separated by a comma.
        addressTextView.setText(mRestaurant.GetCity() + ", " + mRestaurant.GetStreet());
        // Meters become kilometres with one decimal in the default locale, e.g. 12345 shows as
        // 12.3 km.
        distanceTextView.setText(String.format("%.1f", mRestaurant.GetDistance()/1000.0) + " km");

        ImageView pickupImageView = (ImageView)findViewById(R.id.image_view_pickup);
        if(mRestaurant.GetHasPickup())
        {
            pickupImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            pickupImageView.setVisibility(View.GONE);
        }

        ImageView deliveryImageView = (ImageView)findViewById(R.id.image_view_delivery);
        if(mRestaurant.GetHasDelivery())
        {
            deliveryImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            deliveryImageView.setVisibility(View.GONE);
        }

        OpenStatusDB restOpenStatus = RestaurantStatusList.getInstance(mContext).GetRestaurantStatus(mRestaurant.GetId());
        Boolean open = restOpenStatus.IsOpen(mRestaurant.GetHasDelivery(), mRestaurant.GetHasPickup());

        // Open wins over order later; a restaurant that is neither shows the red closed badge. The
        // badge drawable is set on the text view itself.
        if(open) {
            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_open, "screen_restaurant_page_open"));
            offlineTextView.setBackgroundResource(R.drawable.status_shape_green);
        }
        else if (mRestaurant.GetOrderLater())
        {
            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_preorder, "screen_restaurant_page_preorder"));
            offlineTextView.setBackgroundResource(R.drawable.status_shape_yellow);
        }
        else
        {
            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_closed, "screen_restaurant_page_closed"));
            offlineTextView.setBackgroundResource(R.drawable.button_shape_red);
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // NAVIGATE_TO_RESTAURANT_VIEW hides the overlay and stops the spinner again.
                View overlayView = findViewById(R.id.view_overlay);
                overlayView.setVisibility(VISIBLE);
                // The overlay is sized to the row's current width and height so it covers the
                // whole row.
                overlayView.setLayoutParams(new RelativeLayout.LayoutParams(WLChainRestaurantView.this.getWidth(), WLChainRestaurantView.this.getHeight()));

                ImageView progressImageView = (ImageView)findViewById(R.id.image_view_see_menu_progress);
                Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.progress_indeterminate_anim);
                rotation.setRepeatCount(Animation.INFINITE);
                progressImageView.startAnimation(rotation);
                progressImageView.setVisibility(VISIBLE);

                // The restaurant is written as selected synchronously, on the UI thread, before
                // GoToNextScreen is called.
                ClientLocalDatabaseMng.getInstance(mContext, false).SetSelectedRestaurant(mRestaurant);
                ((RestaurantListActivity)mContext).GoToNextScreen();

                Intent downloadCategoryPicIntent = new Intent(mContext, DownloadCategoryPicService.class);
                mContext.startService(downloadCategoryPicIntent);
            }
        });

        //uncover the row once the restaurant view has been navigated to
        mNavigateToRestaurantView = new MyEvent("NAVIGATE_TO_RESTAURANT_VIEW", new MyDelegate() {
            @Override
            public void Execute(Object... param) {
                // post runs the reset on the UI thread through this view's message queue, since
                // the event may be fired from another thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.view_overlay).setVisibility(GONE);
                        ImageView progressImageView = (ImageView)findViewById(R.id.image_view_see_menu_progress);
                        progressImageView.clearAnimation();
                        progressImageView.setVisibility(GONE);
                    }
                });
            }
        });
        // Each row registers its own event in its constructor, so every row built this way
        // receives the navigation event and clears its own overlay.
        EventMng.getInstance(mContext).AddEvent(mNavigateToRestaurantView);
    }

    /**
     * This row's registration with EventMng, assigned in the constructor.
     */
    MyEvent mNavigateToRestaurantView;
}
