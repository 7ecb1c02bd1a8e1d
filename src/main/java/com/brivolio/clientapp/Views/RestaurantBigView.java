/*
 * Shows one restaurant as a large card with name, pickup and delivery icons, distance, cuisines, a
 * status badge and a tease picture as background, plus a see-menu bar that slides in from below
 * over a blurred copy of the card's bottom strip. SetRestaurant fills the card and cancels any
 * pending reveal. ShowMenuButton schedules the reveal 500 ms later on a Timer thread, which stores
 * the restaurant as selected and hands the UI work to the activity's UI thread. HideMenuButton
 * cancels it and hides the bar. EventMng events restore the see-menu label after navigation and
 * reload the background when a theme image arrives.
 */
package com.brivolio.clientapp.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolio.clientapp.BlurBuilder;
import com.brivolio.clientapp.ClientLocalDatabaseMng;
import com.brivolio.clientapp.EventMng.EventMng;
import com.brivolio.clientapp.EventMng.MyEvent;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.PictureMng;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Restaurant.OpenStatusDB;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.RestaurantStatusList;
import com.brivolio.clientapp.Screens.RestaurantListActivity;
import com.brivolio.clientapp.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class RestaurantBigView extends LinearLayout {

    /**
     * Held as an Activity because the view calls runOnUiThread on it and casts it to
     * RestaurantListActivity; the constructors throw ClassCastException for any other Context.
     */
    private Activity mContext = null;
    private RestaurantDB mRestaurant = null;
    ImageView mBlurredImageView;
    RelativeLayout mBottomLayout;
    RelativeLayout mLayoutSeeMenu;
    TextView mSeeMenuTextView;
    /**
     * Blurred crop of the card's bottom strip, reused by later ShowMenuButton calls; null means it
     * still has to be built, and SetRestaurant resets it so a new restaurant gets a fresh crop.
     */
    private Bitmap mBlurredImage = null;
    private ResourceMng mResMng;
    /**
     * Non-null while a reveal is scheduled; ShowMenuButton only schedules when it is null, so
     * repeated calls before the delay ends start a single reveal.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    ImageView mProgressImageView;
    MyEvent mNavigateToRestaurantView, mThemeImageLoadedEvent;
    MyDelegate mThemeImageLoadedDelegate;

    public RestaurantBigView(Context context) {
        super(context);
        this.mContext = (Activity)context;
        Initialize();
    }

    public RestaurantBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = (Activity)context;
        Initialize();
    }

    /**
     * Inflates the card into this view, loads the initial strings, caches child views and
     * registers the navigation event; mResMng must be set before SetInitialStrings, which reads
     * its strings through it.
     */
    private void Initialize() {
        LayoutInflater.from(mContext).inflate(R.layout.restaurant_big_layout, this);
        this.mResMng =  ResourceMng.getInstance(mContext);
        SetInitialStrings();
        mBlurredImageView = (ImageView)findViewById(R.id.image_view_blurred);
        mSeeMenuTextView = (TextView)findViewById(R.id.text_view_see_menu);
        mProgressImageView = (ImageView)findViewById(R.id.image_view_see_menu_progress);
        mBottomLayout = (RelativeLayout)findViewById(R.id.layout_bottom_action);
        // Starts in the idle state, with the label shown and the spinner hidden.
        mProgressImageView.setVisibility(View.INVISIBLE);
        mSeeMenuTextView.setVisibility(View.VISIBLE);

        //when clicking the btn, start the animation
        mLayoutSeeMenu = (RelativeLayout)findViewById(R.id.layout_see_menu);
        mLayoutSeeMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled so repeated taps cannot start navigation twice; the
                // NAVIGATE_TO_RESTAURANT_VIEW delegate enables it again.
                mLayoutSeeMenu.setEnabled(false);
                ((RestaurantListActivity)mContext).GoToNextScreen();

                mProgressImageView.setVisibility(View.VISIBLE);
                mSeeMenuTextView.setVisibility(View.INVISIBLE);

                Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.progress_indeterminate_anim);
                rotation.setRepeatCount(Animation.INFINITE);
                mProgressImageView.startAnimation(rotation);
            }
        });

        //stop the animation once the restaurant view has been navigated to
        MyDelegate navigateToRestaurantViewDelegate = new MyDelegate() {
            @Override
            public void Execute(Object... param) {
                // The event may be fired off the UI thread, so the view changes are posted to it.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressImageView.clearAnimation();
                        mProgressImageView.setVisibility(View.INVISIBLE);
                        mSeeMenuTextView.setVisibility(View.VISIBLE);
                        mLayoutSeeMenu.setEnabled(true);
                    }
                });
            }
        };
        // Registered once per instance, from whichever constructor ran.
        mNavigateToRestaurantView = new MyEvent("NAVIGATE_TO_RESTAURANT_VIEW", navigateToRestaurantViewDelegate);
        EventMng.getInstance(mContext).AddEvent(mNavigateToRestaurantView);
    }

    /**
     * Cancels a reveal that has not run yet, so the bar cannot slide in after the card was hidden,
     * then hides the bar if it is showing.
     */
    public void HideMenuButton()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        if(mBottomLayout.getVisibility() == View.VISIBLE)
            mBottomLayout.setVisibility(View.INVISIBLE);
    }

    public void ShowMenuButton()
    {
        // A new task is built on every call, but it is only scheduled below when no timer is
        // pending.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, before the UI work is posted.
                ClientLocalDatabaseMng.getInstance(mContext, false).SetSelectedRestaurant(mRestaurant);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the bar is already showing, resets it from a possible spinner back
                        // to the enabled label.
                        if(mBottomLayout.getVisibility() == View.VISIBLE)
                        {
                            mSeeMenuTextView.setVisibility(View.VISIBLE);
                            mProgressImageView.setVisibility(View.GONE);
                            mLayoutSeeMenu.setEnabled(true);
                        }

                        if(mBlurredImage == null) {
                            Bitmap screenshot = BlurBuilder.getScreenshot(RestaurantBigView.this);
                            if (screenshot != null) {

                                // Takes the bottom strip of the screenshot matching the blurred
                                // view's size: for a 1200 px high screenshot and a 1080 x 200 view
                                // it crops from x 0, y 1000, 1080 wide and 200 high. The view must
                                // not be wider or taller than the screenshot, or createBitmap
                                // throws.
                                Bitmap croppedBmp = Bitmap.createBitmap(screenshot, 0, screenshot.getHeight() - mBlurredImageView.getHeight(), mBlurredImageView.getWidth(), mBlurredImageView.getHeight());
                                mBlurredImage = BlurBuilder.blur(mContext, croppedBmp);
                                mBlurredImageView.setBackground(new BitmapDrawable(mContext.getResources(), mBlurredImage));
                            }
                        }
                        // If no screenshot could be taken, the bar stays hidden and
                        // RESTAURANT_SELECTED_EVENT is not fired; a later ShowMenuButton call
                        // retries the blur.
                        if(mBlurredImage != null) {
                            Animation animationIn = AnimationUtils.loadAnimation(RestaurantBigView.this.mContext, R.anim.in_from_below);
                            animationIn.setDuration(250L);
                            RestaurantBigView.this.mBottomLayout.startAnimation(animationIn);
                            RestaurantBigView.this.mBottomLayout.setVisibility(View.VISIBLE);
                            EventMng.getInstance(mContext).FireEvent("RESTAURANT_SELECTED_EVENT");
                        }
                    }
                });
            }
        };
        if(mTimer == null)
        {
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 500L);
        }
    }

    /**
     * Fills the card for restaurant and makes it the view's current restaurant; restaurant must
     * not be null, since its getters are called without a check.
     */
    public void SetRestaurant(RestaurantDB restaurant)
    {
        this.mRestaurant = restaurant;

        // The cached blur and any pending reveal belong to the previous restaurant, so both are
        // dropped before the new one is shown.
        mBlurredImage = null;
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }

        setBackgroundImage();

        //theme image loaded
        if(mThemeImageLoadedEvent == null) {
            // Registered lazily on the first SetRestaurant and only once per view; the delegate
            // reads mRestaurant when it runs, so it redraws whichever restaurant is current at
            // that moment.
            mThemeImageLoadedDelegate = new MyDelegate() {
                @Override
                public void Execute(Object... param) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBackgroundImage();
                        }
                    });
                }
            };
            mThemeImageLoadedEvent = new MyEvent("RESTAURANT_THEME_IMAGE_LOADED", mThemeImageLoadedDelegate);
            EventMng.getInstance(mContext).AddEvent(mThemeImageLoadedEvent);
        }

        TextView nameTextView = (TextView)findViewById(R.id.text_view_restaurant_name);
        nameTextView.setText(mRestaurant.GetName().trim());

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
        // Distance is divided by 1000 and shown with one decimal in the default locale, e.g. 12345
        // becomes 12.3 km.
        distanceText.setText(String.format("%.1f", mRestaurant.GetDistance()/1000.0) + " km");

        TextView cuisineText = (TextView)findViewById(R.id.text_view_cuisine);
        cuisineText.setText(mRestaurant.GetCuisines());

        //restaurant status
        TextView offlineTextView = (TextView)findViewById(R.id.text_view_restaurant_offline);

        // Open status is looked up by id and evaluated against the services this restaurant
        // offers.
        OpenStatusDB restOpenStatus = RestaurantStatusList.getInstance(mContext).GetRestaurantStatus(restaurant.GetId());
        Boolean open = restOpenStatus.IsOpen(restaurant.GetHasDelivery(), restaurant.GetHasPickup());

        View rightStatusSeparator = findViewById(R.id.view_status_right_separator);
        ImageView favImageView = (ImageView) findViewById(R.id.image_view_favorite_icon);
        LinearLayout statusLayout = (LinearLayout) findViewById(R.id.layout_restaurant_status);

        favImageView.setVisibility(View.GONE);
        rightStatusSeparator.setVisibility(View.VISIBLE);

        ClientLocalDatabaseMng localDB = ClientLocalDatabaseMng.getInstance(mContext, false);
        RestaurantDB favoriteRestaurant = localDB.GetFavoriteRestaurant();

        Boolean isFavoriteRestaurant = false;
        // The favorite is matched by UID string, not by object identity.
        if(favoriteRestaurant != null && favoriteRestaurant.GetUID().contentEquals(mRestaurant.GetUID()))
            isFavoriteRestaurant = true;

        rightStatusSeparator.setVisibility(View.VISIBLE);
        favImageView.setVisibility(View.GONE);
        // Text colour is reset to white because only the in-review branch changes it and the same
        // view is rebound to other restaurants.
        offlineTextView.setTextColor(Color.parseColor("#ffffff"));

        // Badge priority is favorite, then in review (only when Utils.isWLA is false), then open,
        // then order later, then closed; an open favorite therefore shows the favorite badge.
        if (isFavoriteRestaurant) {
            //status_favorite
            rightStatusSeparator.setVisibility(View.GONE);
            favImageView.setVisibility(View.VISIBLE);

            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_favorite, "screen_restaurant_page_favorite"));
            statusLayout.setBackgroundResource(R.drawable.status_shape_favorite);
        } else if (mRestaurant.IsInReview() && !Utils.isWLA(mContext)) { //in review
            statusLayout.setBackgroundResource(R.drawable.status_shape_review_red);
            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_review, "screen_restaurant_page_review"));
            offlineTextView.setTextColor(getResources().getColor(R.color.status_red));
        }
        else if(open) {
            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_open, "screen_restaurant_page_open"));
            statusLayout.setBackgroundResource(R.drawable.status_shape_green);
        }
        else if (mRestaurant.GetOrderLater()) {
            statusLayout.setBackgroundResource(R.drawable.status_shape_yellow);
            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_preorder, "screen_restaurant_page_preorder"));
        }
        else {
            statusLayout.setBackgroundResource(R.drawable.button_shape_red);
            offlineTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_closed, "screen_restaurant_page_closed"));
        }

        //in review text view
        TextView inReviewTextView = (TextView)findViewById(R.id.text_view_in_review);
        // Uses the same in-review condition as the badge, and INVISIBLE rather than GONE so the
        // text keeps its space.
        if (mRestaurant.IsInReview() && !Utils.isWLA(mContext))
            inReviewTextView.setVisibility(VISIBLE);
        else
            inReviewTextView.setVisibility(INVISIBLE);

        // The badge's text and background may have changed, so its size is measured again.
        statusLayout.requestLayout();
    }

    public RestaurantDB GetRestaurant()
    {
        return mRestaurant;
    }

    /**
     * Uses the stored tease picture for the restaurant's UID when PictureMng has one, else the
     * bundled default; on API levels below Jelly Bean the background is left unchanged.
     * mRestaurant must already be set.
     */
    private void setBackgroundImage() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.tease_default);
        if (PictureMng.HasTeasePicture(mContext, mRestaurant.GetUID()))
            bmp = PictureMng.GetTeasePicture(mContext, mRestaurant.GetUID());

        RelativeLayout layoutMain = (RelativeLayout)findViewById(R.id.layout_big_main);
        BitmapDrawable bmpD = new BitmapDrawable(getResources(), bmp);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            layoutMain.setBackground(bmpD);
    }

    /**
     * alpha goes straight to View.setAlpha, where 0 is fully transparent and 1 fully opaque.
     */
    public void SetOverlayAlpha(float alpha)
    {
        View overlayAlpha = findViewById(R.id.layout_alpha_overlay);
        overlayAlpha.setAlpha(alpha);
    }

    private void SetInitialStrings () {
        TextView inReviewTextView = (TextView)findViewById(R.id.text_view_in_review);
        TextView seeMenuTextView = (TextView)findViewById(R.id.text_view_see_menu);

        inReviewTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_review, "screen_restaurant_page_review"));
        seeMenuTextView.setText(mResMng.GetString(R.string.screen_restaurant_page_see_menu, "screen_restaurant_page_see_menu"));
     }
}
