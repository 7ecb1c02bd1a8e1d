/*
 * Models one opening-hours entry: the service it covers, an open flag for each weekday, and
 * opening and closing minute values. CreateOpenHoursFromOHDB builds an entry from an OpenHourDB
 * record by unpacking its days-of-week bitmap and mapping its type string. The getters expose the
 * stored values, and GetDaysOpen lists the day flags with Monday first.
 */
package com.brivolio.clientapp;

import com.brivolio.clientapp.Restaurant.OpenHourDB;

import java.util.ArrayList;

public class OpenHours
{
    public enum OpenHoursType
    {
        RESTAURANT,
        PICKUP,
        DELIVERY
    }

    /**
     * All fields are set only in the constructor and no setter exists, so an entry does not change
     * after it is built.
     */
    private OpenHoursType mOpenHoursType;
    private Boolean mMonday;
    private Boolean mTuesday;
    private Boolean mWednesday;
    private Boolean mThursday;
    private Boolean mFriday;
    private Boolean mSaturday;
    private Boolean mSunday;
    private int mOpeningMinute;
    private int mClosingMinute;

    public OpenHours(OpenHoursType type,
                     Boolean monday,
                     Boolean tuesday,
                     Boolean wednesday,
                     Boolean thursday,
                     Boolean friday,
                     Boolean saturday,
                     Boolean sunday,
                     int opening,
                     int closing)
    {
        this.mMonday = monday;
        this.mTuesday = tuesday;
        this.mWednesday = wednesday;
        this.mThursday = thursday;
        this.mFriday = friday;
        this.mSaturday = saturday;
        this.mSunday = sunday;
        this.mOpeningMinute = opening;
        this.mClosingMinute = closing;
        this.mOpenHoursType = type;
    }

    public static OpenHours CreateOpenHoursFromOHDB(OpenHourDB openHourDB)
    {
        OpenHours openHours = null;
        Boolean monday;
        Boolean tuesday;
        Boolean wednesday;
        Boolean thursday;
        Boolean friday;
        Boolean saturday;
        Boolean sunday;
        int openingMin;
        int closingMin;

        // Stays RESTAURANT when the record's type matches none of the three known strings.
        OpenHoursType openHoursType = OpenHoursType.RESTAURANT;
        // Bit 0 is Monday and bit 6 is Sunday. For example, 5 (binary 101) reverses to "101", pads
        // to "1010000", and marks Monday and Wednesday open. Bits above the seventh are ignored
        // because only seven characters are read.
        int daysBitmap = openHourDB.GetDaysOfWeek();

        //Convert int to reversed binary string (lowest bit first)
        String binaryStr = new StringBuilder(Integer.toBinaryString(daysBitmap)).reverse().toString();

        //Pad right with zeros until string is the same size as days in week
        int daysInWeek = 7;
        // The length is fixed before the loop because the loop appends to binaryStr, and a bound
        // read live would stop padding early.
        int binaryStrLen = binaryStr.length();
        for (int i = 0; i < daysInWeek - binaryStrLen; i++)
        {
            binaryStr += "0";
        }

        //Convert days open to boolean
        monday = binaryStr.substring(0, 1).contentEquals("1");
        tuesday = binaryStr.substring(1, 2).contentEquals("1");
        wednesday = binaryStr.substring(2, 3).contentEquals("1");
        thursday = binaryStr.substring(3, 4).contentEquals("1");
        friday = binaryStr.substring(4, 5).contentEquals("1");
        saturday = binaryStr.substring(5, 6).contentEquals("1");
        sunday = binaryStr.substring(6, 7).contentEquals("1");

        //Get minutes open
        openingMin = openHourDB.GetBeginMinute();
        closingMin = openHourDB.GetEndMinute();

        //Get type
        String receivedType = openHourDB.GetType();
        // Matches are exact and case-sensitive, with "opening" meaning the restaurant itself; a
        // null type string would throw here.
        if (receivedType.contentEquals("opening"))
        {
            openHoursType = OpenHoursType.RESTAURANT;
        }
        else if (receivedType.contentEquals("pickup"))
        {
            openHoursType = OpenHoursType.PICKUP;
        }
        else if (receivedType.contentEquals("delivery"))
        {
            openHoursType = OpenHoursType.DELIVERY;
        }

        //Create openhours object
        if (monday != null)
        {
            openHours = new OpenHours(openHoursType,
                    monday,
                    tuesday,
                    wednesday,
                    thursday,
                    friday,
                    saturday,
                    sunday,
                    openingMin,
                    closingMin);
        }

        return openHours;
    }

    /**
     * Builds a fresh seven-element list on each call, from index 0 for Monday to index 6 for
     * Sunday, in the same order as the bitmap bits.
     */
    public ArrayList<Boolean> GetDaysOpen()
    {
        ArrayList<Boolean> daysOpen = new ArrayList<Boolean>(7);

        daysOpen.add(0, this.mMonday);
        daysOpen.add(1, this.mTuesday);
        daysOpen.add(2, this.mWednesday);
        daysOpen.add(3, this.mThursday);
        daysOpen.add(4, this.mFriday);
        daysOpen.add(5, this.mSaturday);
        daysOpen.add(6, this.mSunday);

        return daysOpen;
    }

    public int GetOpeningMinute()
    {
        return mOpeningMinute;
    }

    public int GetClosingMinute()
    {
        return mClosingMinute;
    }

    public OpenHoursType GetType()
    {
        return mOpenHoursType;
    }
}
