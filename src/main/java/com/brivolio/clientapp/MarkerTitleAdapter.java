/*
 * Supplies marker info-window content for a Google map: getInfoWindow returns null so the map
 * draws its default frame, and getInfoContents fills a layout with the marker's title in a bold
 * font from the app's assets.
 */
package com.brivolio.clientapp;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerTitleAdapter implements GoogleMap.InfoWindowAdapter
{
    private View popup=null;
    private LayoutInflater inflater=null;

    public MarkerTitleAdapter(LayoutInflater inflater) {
        this.inflater=inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return(null);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker)
    {
        // One popup view is inflated on first use and reused for every marker, so each call
        // overwrites the previous title.
        if (popup == null) {
            popup=inflater.inflate(R.layout.marker_title, null);
        }
        TextView tv=(TextView)popup.findViewById(R.id.title);

        Typeface typeFace = Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/HelveticaNeueBold.ttf");
        tv.setTypeface(typeFace);
        tv.setText(marker.getTitle());

        return(popup);
    }
}
