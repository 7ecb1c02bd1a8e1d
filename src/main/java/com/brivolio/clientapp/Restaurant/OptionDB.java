package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

/**
 * Option from DB
 */
public class OptionDB {
    /**
     * The boxed default flag is null when "default" is absent, so unboxing GetDefault can throw.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("option_group_id")
    private long mOptionGroupId;
    @SerializedName("name")
    private String mName;
    @SerializedName("price")
    private float mPrice;
    @SerializedName("default")
    private Boolean mDefault;

    /**
     * Get option id
     * @return Option id
     */
    public long GetId(){
        return mId;
    }

    /**
     * Get id of group containing option
     * @return Option containing group id
     */
    public long GetOptionGroupId(){
        return mOptionGroupId;
    }

    /**
     * Get name of option
     * @return Option name
     */
    public String GetName(){
        return mName;
    }

    /**
     * Get option price
     * @return Option price
     */
    public float GetPrice(){
        return mPrice;
    }

    /**
     * Get default flag
     * @return Default flag
     */
    public Boolean GetDefault(){
        return mDefault;
    }

    /**
     * The setters let an option be built in code instead of parsed. Both id setters take an int
     * widened to long, so ids beyond int range cannot be set this way.
     */
    public void SetId(int id){
        mId = id;
    }

    public void SetOptionGroupId(int optionGroupId){
        mOptionGroupId = optionGroupId;
    }

    public void SetName(String name){
        mName = name;
    }

    public void SetPrice(float price){
        mPrice = price;
    }

    public void SetDefault(Boolean isDefault){
        mDefault = isDefault;
    }



}
