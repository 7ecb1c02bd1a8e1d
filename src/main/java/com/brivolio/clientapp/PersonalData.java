/*
 * Stores the user's contact details and the state of the last order in one private
 * SharedPreferences file, reached through a lazily created shared instance. Each Save or Set
 * method writes one key and commits it, and the matching Get method reads that key back, returning
 * a fixed default when nothing was saved. deleteInstance clears the cached instance, so the next
 * getInstance opens the file again with the context it is given.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PersonalData {
    private Context mContext = null;
    private String mDatabaseFileName = "PersonalDataFile";
    private String mAdressIndexFileName = "AddressIndexFile";
    private String mAdressDataFileName = "AddressDataFile";
    private SharedPreferences mDataSharedPrefs = null;
    private SharedPreferences mAddressDataPrefs = null;
    private SharedPreferences mAddressIndexSharedPrefs = null;
    private ArrayList<String> mAddressIndexList = null;

    //Personal data
    public static String mFirstName = "";
    public static String mLastName = "";
    public static String mEmail = "";
    public static String mPhone = "";

    //Singleton pattern
    private static PersonalData mInstance = null;
    /**
     * Every getter and setter below reads or writes this one private file.
     */
    private PersonalData(Context context)
    {
        super();
        mContext = context;
        mDataSharedPrefs = mContext.getSharedPreferences(mDatabaseFileName, Context.MODE_PRIVATE);
    }

    /**
     * Only the context passed on the first call, or on the first call after deleteInstance, is
     * kept; later calls return the existing instance and ignore their argument.
     */
    public static PersonalData getInstance(Context context)
    {
       if (mInstance == null)
        {
            mInstance = new PersonalData(context);
        }
        return mInstance;
    }

    public static void deleteInstance()
    {
        // Existing references to the old instance keep working, since each still holds its own
        // preferences object.
        mInstance = null;
    }

    public void SaveFirstName(String savedText)
    {
        // commit writes to disk before returning, unlike apply; the boolean it returns to report
        // success is discarded here and in every other setter.
        mDataSharedPrefs.edit().putString("first_name", savedText).commit();
    }

    public String GetFirstName()
    {
        // Returns an empty string when no first name has been saved, as do the other string
        // getters for their keys.
        return mDataSharedPrefs.getString("first_name", "");
    }

    public void SaveLastName(String savedText)
    {
        mDataSharedPrefs.edit().putString("last_name", savedText).commit();
    }

    public String GetLastName()
    {
        return mDataSharedPrefs.getString("last_name", "");
    }

    public void SaveEmail(String savedText)
    {
        mDataSharedPrefs.edit().putString("email", savedText).commit();
    }

    public String GetEmail()
    {
        return mDataSharedPrefs.getString("email", "");
    }

    public void SavePhone(String savedText)
    {
        mDataSharedPrefs.edit().putString("phone", savedText).commit();
    }

    public String GetPhone()
    {
        return mDataSharedPrefs.getString("phone", "");
    }

    public void SaveSpecialInstr(String savedText)
    {
        mDataSharedPrefs.edit().putString("special_instr", savedText).commit();
    }

    public String GetSpecialInstr()
    {
        return mDataSharedPrefs.getString("special_instr", "");
    }

    public void SetAppIsStarted(Boolean started)
    {
        mDataSharedPrefs.edit().putBoolean("app_started", started).commit();
    }

    public Boolean GetAppIsStarted()
    {
        // Defaults to true, so the app counts as started before SetAppIsStarted has ever been
        // called.
        return mDataSharedPrefs.getBoolean("app_started", true);
    }

    public void SaveOrderPlaceTime(long milliseconds)
    {
        mDataSharedPrefs.edit().putLong("order_placed_time", milliseconds).commit();
    }

    public long GetOrderPlacedTime()
    {
        // Returns 0 when no order time has been saved.
        return mDataSharedPrefs.getLong("order_placed_time", 0);
    }

    public void SaveOrderPlacedTracker(String tracker)
    {
        mDataSharedPrefs.edit().putString("order_placed_tracker", tracker).commit();
    }

    public String GetOrderPlacedTracker()
    {
        return mDataSharedPrefs.getString("order_placed_tracker", "");
    }

    public void SaveLastOrderPayment(String payment)
    {
        mDataSharedPrefs.edit().putString("last_order_payment", payment).commit();
    }

    public String GetLastOrderPayment()
    {
        return mDataSharedPrefs.getString("last_order_payment", "");
    }

    public void SaveLastOrderRestaurantUID(String restaurantUID)
    {
        mDataSharedPrefs.edit().putString("order_restaurant_uid", restaurantUID).commit();
    }

    public String GetLastOrderRestaurantUID()
    {
        return mDataSharedPrefs.getString("order_restaurant_uid", "");
    }

    public void SaveLastOrderRestaurantId(long id)
    {
        mDataSharedPrefs.edit().putLong("order_restaurant_id", id).commit();
    }

    public long GetLastOrderRestaurantId()
    {
        // Returns -1 when no restaurant id has been saved.
        return mDataSharedPrefs.getLong("order_restaurant_id", -1);
    }

    public void SaveLastOrderConfirmed(Boolean confirmed)
    {
        mDataSharedPrefs.edit().putBoolean("order_confirmed", confirmed).commit();
    }

    public Boolean GetLastOrderConfirmed()
    {
        // The boxed false is unboxed for getBoolean, which returns it only when the key is
        // missing.
        Boolean defaultReturnVal = false;

        return mDataSharedPrefs.getBoolean("order_confirmed", defaultReturnVal);
    }

    public void SaveCloseAllActivities(Boolean close)
    {
        // The flag lives in the preferences file, so it survives process restarts until it is
        // saved again.
        mDataSharedPrefs.edit().putBoolean("close_all_activities", close).commit();
    }

    public Boolean GetCloseAllActivities()
    {
        Boolean defaultReturnVal = false;

        return mDataSharedPrefs.getBoolean("close_all_activities", defaultReturnVal);
    }
}
