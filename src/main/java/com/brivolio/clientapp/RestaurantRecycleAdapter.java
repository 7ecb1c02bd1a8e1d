/*
 * Feeds a RecyclerView with restaurants from ClientLocalDatabaseMng after passing the list through
 * FilterDialog.Filter. Both the count and each bind run the filter again on the current list.
 * Count and rows therefore agree only while the list and the filter settings stay the same between
 * those calls. Holders are created empty and get their restaurant only in onBindViewHolder.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.brivolio.clientapp.Dialogs.FilterDialog;
import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Views.RestaurantBigView;
import com.brivolio.clientapp.Views.RestaurantBigViewHolder;

/**
 * RecyclerView adapter over the same list, as FilterDialog filters it. Every holder wraps a RestaurantBigView.
 */
public class RestaurantRecycleAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private final ClientLocalDatabaseMng mLocalDatabaseMng;
    private ResourceMng mResMng = null;

    public RestaurantRecycleAdapter(Context context, ClientLocalDatabaseMng localdatabase) {
        this.mContext = context;
        this.mLocalDatabaseMng = localdatabase;

        mResMng = ResourceMng.getInstance(mContext);
    }

    @Override
    public int getItemCount() {
        // The count is that of the filtered list, so a position passed to onBindViewHolder indexes
        // that filtered list.
        return FilterDialog.Filter(mLocalDatabaseMng.GetRestaurantList()).size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a single view type, any holder can be rebound to any position.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids change whenever the filtered list changes, so they do not follow a
        // restaurant across updates.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {

        RestaurantBigView theView = new RestaurantBigView(mContext);

        RestaurantBigViewHolder vh = new RestaurantBigViewHolder(theView);
        Log.e("RECYCLER ADAPTER", "new VIEW_HOLDER");
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Filtering again here means a change in the list or in the filter since getItemCount can
        // shift which restaurant a position maps to.
        RestaurantDB restaurant = FilterDialog.Filter(mLocalDatabaseMng.GetRestaurantList()).get(position);

        ((RestaurantBigView)holder.itemView).SetRestaurant(restaurant);
        // A recycled view keeps its old size, so it is measured again after the new restaurant is
        // set.
        holder.itemView.requestLayout();
    }
}
