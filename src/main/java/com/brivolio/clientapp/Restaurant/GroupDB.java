package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Group from DB
 */
public class GroupDB {
    /**
     * Gson fills these from the named keys. The boxed Booleans stay null when their keys are
     * absent, so unboxing what GetRequired or GetAllowQuantity returns can throw.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("menu_id")
    private long mMenuId;
    @SerializedName("name")
    private String mName;
    @SerializedName("required")
    private Boolean mRequired;
    @SerializedName("force_min")
    private int mForceMin;
    @SerializedName("force_max")
    private int mForceMax;
    @SerializedName("allow_quantity")
    private Boolean mAllowQuantity;
    @SerializedName("sort")
    private int mSort;
    @SerializedName("options")
    private ArrayList<OptionDB> mOptions;

    /**
     * Get group id
     * @return Group id
     */
    public long GetId(){
        return mId;
    }

    /**
     * Get menu id of group
     * @return Menu id
     */
    public long GetMenuId(){
        return mMenuId;
    }

    /**
     * Get group name
     * @return Group name
     */
    public String GetName(){
        return mName;
    }

    /**
     * Get required flag
     * @return Required flag
     */
    public Boolean GetRequired(){
        return mRequired;
    }

    /**
     * Get Force min
     * @return Force min
     */
    public int GetForceMin(){
        return mForceMin;
    }

    /**
     * Get force max
     * @return Force max
     */
    public int GetForceMax(){
        return mForceMax;
    }

    /**
     * Get allow quantity flag
     * @return Allow quantity
     */
    public Boolean GetAllowQuantity(){
        return mAllowQuantity;
    }

    /**
     * Get options list
     * @return Options list
     */
    public ArrayList<OptionDB> GetOptions(){
        return mOptions;
    }


    /**
     * The setters let a group be built in code instead of parsed. SetId takes an int widened to
     * long, so ids beyond int range cannot be set here. Menu id and sort have no setters and stay
     * 0.
     */
    public void SetId(int id){
        mId = id;
    }

    public void SetName(String name){
        mName = name;
    }

    public void SetRequired(Boolean required){
        mRequired = required;
    }

    public void SetForceMin(int forceMin){
        mForceMin = forceMin;
    }

    public void SetForceMax(int forceMax){
        mForceMax = forceMax;
    }

    public void SetAllowQuantity(Boolean allowQuantity){
        mAllowQuantity = allowQuantity;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through GetOptions.
     */
    public void SetOptions(ArrayList<OptionDB> options){
        mOptions = options;
    }

}
