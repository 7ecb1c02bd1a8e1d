/*
 * Builds one opening-hours row from a days label, a bold hours label and an optional marker at the
 * side, with both labels in the given text color. The marker is removed with GONE when hasCircle
 * is false; otherwise it shows an arrow when circleColor is white, or a circle tinted with
 * circleColor for any other color.
 */
package com.brivolio.clientapp.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolio.clientapp.R;

public class OpenHourView extends RelativeLayout {
    private Context mContext = null;
    private Boolean mHasCircle = false;
    private int mCircleColor = 0;
    private String mDays = null;
    private String mHours = null;

    public OpenHourView(Context context, String days, String hours, Boolean hasCircle, int circleColor, int colorsText) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.open_hour_view, this);
        mContext = context;
        mDays = days;
        mHours = hours;
        mHasCircle = hasCircle;
        mCircleColor = circleColor;

        // The bold font is loaded from assets each time a row is built, and only the hours text
        // uses it.
        Typeface boldFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/HelveticaNeueBold.ttf");
        View circleView = findViewById(R.id.view_circle);
        TextView daysTextView = (TextView) findViewById(R.id.text_view_days);
        TextView hoursTextView = (TextView) findViewById(R.id.text_view_hours);

        daysTextView.setTextColor(colorsText);
        hoursTextView.setTextColor(colorsText);
        hoursTextView.setTypeface(boldFont);

        daysTextView.setText(mDays);
        hoursTextView.setText(mHours);

        if(mHasCircle){
            circleView.setVisibility(View.VISIBLE);
            // White stands for an arrow instead of a colored circle
            if(circleColor == Color.WHITE){
                circleView.setBackgroundResource(R.drawable.arrow_right);
            }
            else{
                Drawable drawable = context.getResources().getDrawable(R.drawable.shape_circle);
                // MULTIPLY multiplies the circle shape's own colors by circleColor instead of
                // replacing them.
                drawable.setColorFilter(new PorterDuffColorFilter(circleColor, PorterDuff.Mode.MULTIPLY));
                circleView.setBackground(drawable);
            }
        }
        else
            circleView.setVisibility(View.GONE);
    }
}
