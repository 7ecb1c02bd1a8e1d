/*
 * Shows a compact restaurant row with name, pickup and delivery icons, distance, cuisines and a
 * grey status badge. SetRestaurant fills it from the given restaurant, the shared open-status list
 * and the local database's favorite, and can be called again to rebind the row to another
 * restaurant.
 */
package com.brivolio.clientapp.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Restaurant.OpenStatusDB;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.RestaurantStatusList;

public class RestaurantView extends LinearLayout {

    private Context mContext = null;
    private RestaurantDB mRestaurant = null;
    private ResourceMng mResMng;

    public RestaurantView(Context context) {
        super(context);
        this.mContext = context;
        Initialize();
    }

    public RestaurantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        Initialize();
    }

    private void Initialize() {
        LayoutInflater.from(mContext).inflate(R.layout.restaurant_layout, this);
        mResMng =  ResourceMng.getInstance(mContext);
    }

    /**
     * restaurant must not be null; its getters are called without a check.
     */
    public void SetRestaurant(RestaurantDB restaurant)
    {
        this.mRestaurant = restaurant;

        TextView nameTextView = (TextView)findViewById(R.id.text_view_restaurant_name);
        nameTextView.setText(mRestaurant.GetName());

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

        TextView distanceText = (TextView)findViewById(R.id.text_view_distance);
        // Meters become kilometres with one decimal, e.g. 12345 shows as 12.3 km.
        distanceText.setText(String.format("%.1f", mRestaurant.GetDistance()/1000.0) + " km");

        TextView cuisineText = (TextView)findViewById(R.id.text_view_cuisine);
        cuisineText.setText(mRestaurant.GetCuisines());

        //restaurant status
        TextView offlineTextView = (TextView)findViewById(R.id.text_view_restaurant_offline);

        OpenStatusDB restOpenStatus = RestaurantStatusList.getInstance(mContext).GetRestaurantStatus(restaurant.GetId());
        Boolean open = restOpenStatus.IsOpen(restaurant.GetHasDelivery(), restaurant.GetHasPickup());

        View rightStatusSeparator = findViewById(R.id.view_status_right_separator);
        ImageView favImageView = (ImageView) findViewById(R.id.image_view_favorite_icon);
        LinearLayout statusLayout = (LinearLayout)findViewById(R.id.layout_restaurant_status);

        // The favorite icon is hidden and the separator shown unless the favorite check below
        // flips them.
        favImageView.setVisibility(View.GONE);
        rightStatusSeparator.setVisibility(View.VISIBLE);

        ClientLocalDatabaseMng localDB = ClientLocalDatabaseMng.getInstance(mContext, false);
        RestaurantDB favoriteRestaurant = localDB.GetFavoriteRestaurant();

        // Default badge is visible with the grey shape; the steps below override it in order, so
        // later checks win.
        statusLayout.setVisibility(VISIBLE);
        statusLayout.setBackgroundResource(R.drawable.status_shape_grey);
        // An open restaurant shows no badge unless a later check makes it visible again; otherwise
        // the text is pre-order or closed.
        if(open)
        {
            statusLayout.setVisibility(INVISIBLE);
        } else {

            Boolean isPreOrder = false;
            if(mRestaurant.GetOrderLater())
                isPreOrder = true;
            if(isPreOrder) {
                offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_preorder, "screen_restaurant_page_preorder"));
            }
            else
            {
                offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_closed, "screen_restaurant_page_closed"));
            }
        }

        // Favorite overrides the open or closed result: the badge becomes visible with the grey
        // favorite shape and the favorite text.
        if(favoriteRestaurant != null && favoriteRestaurant.GetUID().contentEquals(mRestaurant.GetUID())) {
            //status_favorite
            favImageView.setVisibility(View.VISIBLE);
            rightStatusSeparator.setVisibility(View.GONE);
            statusLayout.setBackgroundResource(R.drawable.status_shape_favorite_grey);
            statusLayout.setVisibility(VISIBLE);

            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_favorite, "screen_restaurant_page_favorite"));
        }
        // In review has the last word on text and visibility but keeps the background chosen
        // above; e.g. an open, reviewed, non-favorite restaurant shows the review text on the
        // plain grey shape.
        if(mRestaurant.IsInReview()) {
            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_review, "screen_restaurant_page_review"));
            statusLayout.setVisibility(VISIBLE);
        }
    }

    public RestaurantDB GetRestaurant()
    {
        return mRestaurant;
    }
}
