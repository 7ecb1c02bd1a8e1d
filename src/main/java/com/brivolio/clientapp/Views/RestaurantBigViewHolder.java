package com.brivolio.clientapp.Views;

import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView holder of one restaurant card; the adapter reaches the card through itemView.
 */
public class RestaurantBigViewHolder extends RecyclerView.ViewHolder {

    public RestaurantBigViewHolder(RestaurantBigView view) {
        super(view);
    }
}
