/*
 * Supplies list rows from the restaurant list held by ClientLocalDatabaseMng and builds a
 * RestaurantBigView for each position. The count and each row are read from the manager on every
 * call, so the rows shown follow the list's current contents. getItem returns null and item ids
 * are just positions.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivolio.clientapp.Restaurant.RestaurantDB;
import com.brivolio.clientapp.Views.RestaurantBigView;

public class RestaurantAdapter extends BaseAdapter {

    private final Context mContext;

    private final ClientLocalDatabaseMng mLocalDatabaseMng;

    private ResourceMng mResMng = null;


    public RestaurantAdapter(Context context, ClientLocalDatabaseMng localdatabase) {
        this.mContext = context;
        this.mLocalDatabaseMng = localdatabase;

        mResMng = ResourceMng.getInstance(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        RestaurantDB restaurant = mLocalDatabaseMng.GetRestaurantList().get(position);
        // The selected restaurant is matched to this row by id, not by object identity.
        RestaurantDB selectedRest = mLocalDatabaseMng.GetSelectedRestaurant();

        Boolean selected = false;
        if (selectedRest != null) {
            selected = (selectedRest.GetId() == restaurant.GetId());
        }
        // A new view is always created; convertView is not reused
        convertView = new RestaurantBigView(mContext);

        ((RestaurantBigView)convertView).SetRestaurant(restaurant);
        // The returned view is always a fresh RestaurantBigView, so any state set on an earlier
        // row view is not carried over.
        return convertView;
    }

    @Override
    public int getCount() {
        // The count comes from the unfiltered restaurant list, while RestaurantRecycleAdapter
        // counts the list after FilterDialog.Filter.
        return mLocalDatabaseMng.GetRestaurantList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so an id names a slot in the list rather than a restaurant and
        // changes when the list order changes.
        return position;
    }

}
