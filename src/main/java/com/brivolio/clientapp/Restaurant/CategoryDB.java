package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Category from DB
 */
public class CategoryDB {
    /**
     * Gson fills these fields from the keys named in SerializedName. An absent key leaves 0, or
     * null for the boxed Boolean and the lists.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("menu_id")
    private long mMenuId;
    @SerializedName("name")
    private String mName;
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
     * This is null when "items" is absent, and GetItem then throws.
     */
    @SerializedName("items")
    private ArrayList<ItemDB> mItems;

    @SerializedName("groups")
    private ArrayList<GroupDB> mGroups;

    /**
     * Get category id
     * @return Category id
     */
    public long GetId(){
        return mId;
    }

    /**
     * Get menu id
     * @return Menu id
     */
    public long GetMenuId(){
        return mMenuId;
    }

    /**
     * Get category name
     * @return Category name
     */
    public String GetName(){
        return mName;
    }

    /**
     * Is category active
     * @return Category active status
     */
    public Boolean GetActive(){
        return mActive;
    }

    /**
     * Get active begin
     * @return Active begin
     */
    public int GetActiveBegin(){
        return mActiveBegin;
    }

    /**
     * Get active end
     * @return Active end
     */
    public int GetActiveEnd(){
        return mActiveEnd;
    }

    /**
     * Get active days
     * @return Active days
     */
    public int GetActiveDays(){
        return mActiveDays;
    }

    /**
     * Get items list
     * @return Items list
     */
    public ArrayList<ItemDB> GetItems(){
        return mItems;
    }

    /**
     * Get groups list
     * @return Groups list
     */
    public ArrayList<GroupDB> GetGroups(){
        return mGroups;
    }

    /**
     * Get item by id
     * @param itemId Item id
     * @return Item
     */
    public ItemDB GetItem(long itemId){
        // The scan has no early exit, so if ids repeat the last match wins. It returns null when
        // no item has the id.
        ItemDB theItem = null;
        for (ItemDB item: mItems){
            if(item.GetId() == itemId) {
                theItem = item;
            }
        }
        return theItem;
    }
}
