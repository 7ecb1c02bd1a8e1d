package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Menu item parsed by Gson from the keys named below. An absent key leaves 0 for the numbers, null
 * for the boxed Boolean, and null for the nested groups and sizes lists.
 */
public class ItemDB {
    @SerializedName("id")
    private long mId;
    @SerializedName("menu_category_id")
    private long mMenuCategoryId;
    @SerializedName("name")
    private String mName;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("price")
    private float mPrice;
    @SerializedName("active")
    private Boolean mActive;
    @SerializedName("active_begin")
    private int mActiveBegin;
    @SerializedName("active_end")
    private int mActiveEnd;
    @SerializedName("active_days")
    private int mActiveDays;
    @SerializedName("sort")
    private int mSort;
    /**
     * Each item carries its own groups, separate from the category's groups list.
     */
    @SerializedName("groups")
    private ArrayList<GroupDB> mGroups;
    @SerializedName("sizes")
    private ArrayList<SizeDB> mSizes;

    /**
     * Get id of item
     * @return  Item id
     */
    public long GetId(){
        return mId;
    }

    /**
     * Get category by id of item
     * @return Category id
     */
    public long GetMenuCategoryId(){
        return mMenuCategoryId;
    }

    /**
     * Get item name
     * @return Item Name
     */
    public String GetName(){
        return mName;
    }

    /**
     * Get item description
     * @return Item description
     */
    public String GetDescription(){
        return mDescription;
    }

    /**
     * Get item price
     * @return Item price
     */
    public float GetPrice(){
        return mPrice;
    }

    /**
     * Get is active status
     * @return Item active status
     */
    public Boolean GetActive(){
        return mActive;
    }

    /**
     * Get active begin time
     * @return Active begin time
     */
    public int GetActiveBegin(){
        return mActiveBegin;
    }

    /**
     * Get active end time
     * @return Active end time
     */
    public int GetActiveEnd(){
        return mActiveEnd;
    }

    /**
     * Get active days
     * @return Item active days
     */
    public int GetActiveDays(){
        return mActiveDays;
    }

    /**
     * Get sort number
     * @return Sort number
     */
    public int GetSort(){
        return mSort;
    }

    /**
     * Get groups list
     * @return Groups list
     */
    public ArrayList<GroupDB> GetGroups(){
        return mGroups;
    }

    /**
     * Get sizes list
     * @return Sizes list
     */
    public ArrayList<SizeDB> GetSizes(){
        return mSizes;
    }

}
