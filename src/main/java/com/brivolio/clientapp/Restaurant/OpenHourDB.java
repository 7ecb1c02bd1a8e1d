package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

/**
 * One opening-hours entry of a restaurant ("opening_hours").
 */
public class OpenHourDB {
    @SerializedName("days_of_week")
    private int mDaysOfWeek;
    @SerializedName("begin_minute")
    private int mBeginMinute;
    @SerializedName("end_minute")
    private int mEndMinute;
    @SerializedName("type")
    private String mType;

    /**
     * Get the days bitmap
     * @return Days, bit 0 = Monday to bit 6 = Sunday
     */
    public int GetDaysOfWeek(){
        return mDaysOfWeek;
    }

    /**
     * Get opening minute
     * @return Minute of the day it opens
     */
    public int GetBeginMinute(){
        return mBeginMinute;
    }

    /**
     * Get closing minute
     * @return Minute of the day it closes
     */
    public int GetEndMinute(){
        return mEndMinute;
    }

    /**
     * Get the kind of hours
     * @return "opening", "delivery" or "pickup"
     */
    public String GetType(){
        return mType;
    }
}
