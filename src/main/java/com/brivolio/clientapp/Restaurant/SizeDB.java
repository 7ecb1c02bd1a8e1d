/*
 * Holds one size entry that Gson fills from JSON, with getters returning the stored fields,
 * including its nested GroupDB list read from "groups".
 */
package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SizeDB
{
    @SerializedName("id")
    private long mId;
    @SerializedName("menu_item_id")
    private long mMenuItemId;
    @SerializedName("name")
    private String mName;
    @SerializedName("price")
    private float mPrice;
    /**
     * Null when "default" is missing from the JSON, because the field is a Boolean wrapper.
     */
    @SerializedName("default")
    private Boolean mDefault;
    @SerializedName("groups")
    private ArrayList<GroupDB> mGroups;

    public long GetId()
    {
        return mId;
    }
    public long GetMenuItemId()
    {
        return mMenuItemId;
    }
    public String GetName()
    {
        return mName;
    }
    public float GetPrice()
    {
        return mPrice;
    }
    public Boolean GetDefault()
    {
        return mDefault;
    }
    public ArrayList<GroupDB> GetGroups()
    {
        return mGroups;
    }
}
