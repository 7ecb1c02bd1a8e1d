/*
 * Shows one saved address as a card sized to the display width, with the aggregated address text,
 * optional special instructions and a static map thumbnail fetched on a background thread. A
 * hidden contextual panel with select, edit and delete actions slides in when its trigger is
 * tapped and slides out when the panel itself is tapped. Select, edit and delete taps are passed
 * to caller-supplied MyDelegate objects and do nothing while the matching delegate is unset. The
 * Context must be an Activity, because the map result is posted back with runOnUiThread.
 */
package com.brivolio.clientapp.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolio.clientapp.Address;
import com.brivolio.clientapp.MyDelegate;
import com.brivolio.clientapp.R;
import com.brivolio.clientapp.ResourceMng;
import com.brivolio.clientapp.Utils;

public class AddressView extends LinearLayout {
    private Context mContext = null;
    private Address mAddress = null;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Card height as a fraction of its width: on a 1080-pixel-wide display the card is 1080 x 561,
     * because the int cast truncates 561.6.
     */
    public final float HEIGHT_RATIO = 0.52f;
    /**
     * Callbacks set by the owner; each may stay null, and every click handler checks for null
     * before calling Execute.
     */
    private MyDelegate mSelectAddressDelegate = null;
    private MyDelegate mDeleteAddressDelegate = null;
    private MyDelegate mEditAddressDelegate = null;
    private MyDelegate mActionsAreShownDelegate = null;
    private ResourceMng mResMng;

    public AddressView(Context context, Address address) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.address_view, this);
        mContext = context;
        mAddress = address;

        // The resource manager must be fetched before SetInitialStrings, which reads the action
        // labels through it.
        mResMng = ResourceMng.getInstance(mContext);

        SetInitialStrings();

        TextView addressUnderMap = (TextView)findViewById(R.id.text_view_address_special_instr);
        Typeface font = Typeface.createFromAsset( context.getAssets(), "fonts/HelveticaNeueItalic.ttf");
        addressUnderMap.setTypeface(font);
        // Width comes from the default display, not from the parent, and the same width and height
        // are later passed to the thumbnail request, so the map image matches the card size.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
        mHeight = (int)((float)mWidth*HEIGHT_RATIO);
        LayoutParams params = new LayoutParams(mWidth, mHeight);
        setLayoutParams(params);


        LinearLayout actions = (LinearLayout) findViewById(R.id.layout_address_view_actions);
        LinearLayout select = (LinearLayout) findViewById(R.id.layout_select);
        LinearLayout edit = (LinearLayout) findViewById(R.id.layout_edit);
        LinearLayout delete = (LinearLayout) findViewById(R.id.layout_delete);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_contextual_actions);
        final RelativeLayout parentContextualLayout = (RelativeLayout) findViewById(R.id.layout_contextual_actions_parent);
        RelativeLayout showActions = (RelativeLayout)findViewById(R.id.layout_address_edit_actions);

        // The panel starts hidden, and the show and hide methods only act when the panel is in the
        // opposite state, so this starting value decides which of them can act first.
        parentContextualLayout.setVisibility(View.INVISIBLE);

        showActions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContextualActions();
            }
        });

        parentContextualLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                HideContextualActions();
            }
        });

        // Tapping the actions area does the same as tapping Select.
        actions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectAddressDelegate != null)
                    mSelectAddressDelegate.Execute(null);
            }
        });

        select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectAddressDelegate != null)
                    mSelectAddressDelegate.Execute(null);
            }
        });

        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEditAddressDelegate != null)
                    mEditAddressDelegate.Execute(null);
            }
        });

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteAddressDelegate != null)
                    mDeleteAddressDelegate.Execute(null);
            }
        });

        // Runs last because loadMap reads mWidth and mHeight, which are set above.
        populateViews();
    }

    /**
     * Public so the owner can close the panel from outside; a call while the panel is already
     * invisible has no effect.
     */
    public void HideContextualActions(){
        RelativeLayout parentContextualLayout = (RelativeLayout) findViewById(R.id.layout_contextual_actions_parent);
        if(parentContextualLayout.getVisibility() == VISIBLE) {
            parentContextualLayout.setVisibility(INVISIBLE);

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.out_to_below);
            // Setting 200 ms here overrides any duration declared in the animation resource.
            animation.setDuration(200L);
            parentContextualLayout.startAnimation(animation);
        }
    }

    private void showContextualActions(){
        RelativeLayout parentContextualLayout = (RelativeLayout) findViewById(R.id.layout_contextual_actions_parent);
        if(parentContextualLayout.getVisibility() == View.INVISIBLE) {
            parentContextualLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_below);
            animation.setDuration(200L);
            parentContextualLayout.startAnimation(animation);

            // The delegate receives this card, so the owner can tell which one opened its panel;
            // it fires only on a real hidden-to-shown change.
            if(mActionsAreShownDelegate != null)
                mActionsAreShownDelegate.Execute(this);
        }
    }

    private void populateViews(){
        TextView addressTextView = (TextView) findViewById(R.id.text_view_address_details);
        TextView specialInstructionsTextView = (TextView) findViewById(R.id.text_view_address_special_instr);

        addressTextView.setText(mAddress.GetAggregatedAddress());

        // Instructions that are empty or only whitespace hide the line with GONE, so it takes no
        // space; GetSpecialInstructions must not return null, because trim is called on it.
        if(mAddress.GetSpecialInstructions().trim().isEmpty())
            specialInstructionsTextView.setVisibility(View.GONE);
        else {
            specialInstructionsTextView.setText(mAddress.GetSpecialInstructions());
            specialInstructionsTextView.setVisibility(View.VISIBLE);
        }

        loadMap();
    }

    /**
     * Can be called again to reload: each call hides the map and marker, shows a spinning progress
     * circle, then starts a new thread that fetches a thumbnail at the card's pixel size.
     */
    public void loadMap()
    {
        final ImageView mapLayout = (ImageView)findViewById(R.id.image_view_map_address);
        final ImageView mapMarker = (ImageView)findViewById(R.id.image_view_map_marker);
        final ImageView circleProgress = (ImageView)findViewById(R.id.image_view_address_progress_circle);
        mapLayout.setVisibility(View.INVISIBLE);
        mapMarker.setVisibility(View.INVISIBLE);
        circleProgress.setVisibility(View.VISIBLE);

        Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.progress_indeterminate_anim);
        // INFINITE repeat keeps the circle spinning until the UI-thread callback clears its
        // animation.
        rotation.setRepeatCount(Animation.INFINITE);
        circleProgress.startAnimation(rotation);

        new Thread(new Runnable() {
            public void run() {
                // The network fetch runs off the UI thread, so the views may only be touched
                // inside the runOnUiThread block below.
                Bitmap bmp = Utils.getGoogleMapThumbnail(mContext, mAddress.GetLatitude(), mAddress.GetLongitude(), mWidth, mHeight);

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // display the image
                        circleProgress.clearAnimation();
                        // The progress circle is stopped and hidden before the map and its marker
                        // are made visible together.
                        circleProgress.setVisibility(View.INVISIBLE);
                        mapLayout.setImageBitmap(bmp);
                        mapLayout.setVisibility(View.VISIBLE);
                        mapMarker.setVisibility(View.VISIBLE);
                    }
                });

            }
        }).start();
    }

    public Address GetAddress(){
        return mAddress;
    }

    public void SetSelectAddressDelegate(MyDelegate delegate){
        mSelectAddressDelegate = delegate;
    }

    public void SetDeleteAddressDelegate(MyDelegate delegate){
        mDeleteAddressDelegate = delegate;
    }

    public void SetEditAddressDelegate(MyDelegate delegate){
        mEditAddressDelegate = delegate;
    }

    public void SetActionsAreShownDelegate(MyDelegate delegate){
        mActionsAreShownDelegate = delegate;
    }

    /**
     * Each action label is resolved through ResourceMng from a resource id plus its matching key
     * name, not set straight from the resource.
     */
    private void SetInitialStrings(){
        TextView textView = (TextView)findViewById(R.id.text_view_select);
        textView.setText(mResMng.GetString(R.string.screen_choose_address_select, "screen_choose_address_select"));

        textView = (TextView)findViewById(R.id.text_view_edit);
        textView.setText(mResMng.GetString(R.string.screen_choose_address_edit, "screen_choose_address_edit"));

        textView = (TextView)findViewById(R.id.text_view_delete);
        textView.setText(mResMng.GetString(R.string.screen_choose_address_delete, "screen_choose_address_delete"));
    }
}
