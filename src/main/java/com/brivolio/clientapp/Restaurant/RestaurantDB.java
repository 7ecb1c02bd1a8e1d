/*
 * Holds one restaurant record that Gson fills from JSON, with each field bound to the key named in
 * its SerializedName annotation. Getters mostly return the stored value unchanged. Nested objects
 * such as the menu, settings, company and Spreedly data map into their own types, while opening
 * status, the order-later schedule and pictures stay as raw JsonObject values. GetPicturesUrlHash
 * joins two of these: it walks the menu's categories and items and looks each one up in the
 * pictures object to build a key-to-URL map. ShowInBrivolio and IsInReview both read the same
 * "brivolio" status string.
 */
package com.brivolio.clientapp.Restaurant;

import android.content.Context;

import com.brivolio.clientapp.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unused")
public class RestaurantDB
{
    @SerializedName("id")
    private long mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("address")
    private String mAddress;
    @SerializedName("phone")
    private String mPhone;
    /**
     * Read as a status string. "NO" hides the restaurant and "REVIEW" marks it as in review; see
     * ShowInBrivolio and IsInReview.
     */
    @SerializedName("brivolio")
    private String mShowsInBrivolio;
    @SerializedName("cuisines")
    private String mCuisines;
    /**
     * Kept as the raw JSON object and handed out unparsed by GetOpeningStatus.
     */
    @SerializedName("opening_status")
    private JsonObject mOpeningStatus;
    /**
     * Boolean wrapper fields like this one stay null when their key is missing from the JSON, so
     * the getters can return null, and unboxing that null to a boolean throws a
     * NullPointerException.
     */
    @SerializedName("open")
    private Boolean mOpen;
    /**
     * Primitive numeric fields like this one default to 0 when their key is absent, so a missing
     * value reads the same as an explicit zero.
     */
    @SerializedName("opening_in")
    private long mOpeningIn;
    @SerializedName("closing_in")
    private long mClosingIn;
    @SerializedName("heartbeat_failed")
    private Boolean mHeartbeatFailed;
    /**
     * Coordinates are kept as the strings sent in the JSON, and callers must parse them to get
     * numbers.
     */
    @SerializedName("latitude")
    private String mLatitude;
    @SerializedName("longitude")
    private String mLongitude;
    @SerializedName("timezone")
    private String mTimezone;
    @SerializedName("country")
    private String mCountry;
    @SerializedName("state")
    private String mState;
    @SerializedName("zipcode")
    private String mZipCode;
    @SerializedName("city")
    private String mCity;
    @SerializedName("street")
    private String mStreet;
    @SerializedName("minimum_order")
    private float mMinOrder;
    @SerializedName("sales_tax")
    private float mSalesTax;
    @SerializedName("sales_tax_type")
    private String mSalesTaxType;
    @SerializedName("sales_tax_label")
    private String mSalesTaxLabel;
    @SerializedName("sales_tax_delivery")
    private float mSalesTaxDelivery;
    @SerializedName("order_later")
    private Boolean mOrderLater;
    @SerializedName("order_later_delay_pickup")
    private int mOrderLaterDelayPickup;
    @SerializedName("order_later_delay_delivery")
    private int mOrderLaterDelayDelivery;
    @SerializedName("has_delivery")
    private Boolean mHasDelivery;
    @SerializedName("has_pickup")
    private Boolean mHasPickup;
    @SerializedName("order_later_schedule")
    private JsonObject mOrderLaterSchedule;
    @SerializedName("tip_delivery")
    private float mTipDelivery;
    @SerializedName("tip_pickup")
    private float mTipPickup;
    @SerializedName("tip_enabled")
    private Boolean mTipEnabled;
    @SerializedName("local_unixtime")
    private long mLocalUnixTime;
    @SerializedName("distance")
    private float mDistance;
    @SerializedName("cdn_base_path")
    private String mCdn;
    /**
     * The payment lists hold the strings exactly as sent, and each is null rather than empty when
     * its key is missing.
     */
    @SerializedName("pickup_payment")
    private ArrayList<String> mPickupPayments;
    @SerializedName("delivery_payment")
    private ArrayList<String> mDeliveryPayments;
    /**
     * Gson builds one OpenHourDB or DeliveryZoneDB per array element, and the getters return these
     * same list objects.
     */
    @SerializedName("opening_hours")
    private ArrayList<OpenHourDB> mOpeningHours;
    @SerializedName("delivery_zones")
    private ArrayList<DeliveryZoneDB> mDeliveryZones;
    @SerializedName("contact_website")
    private String mWebsite;
    @SerializedName("ordering_url")
    private String mWidgetUrl;
    @SerializedName("uid")
    private String mUID;
    @SerializedName("special_message")
    private String mSpecialMessage;

    /**
     * Each entry read by GetPicturesUrlHash is expected to hold an object with at least
     * a "filename" field, which is the actual URL for the picture, and a "density" field.
     */
    @SerializedName("pictures")
    private JsonObject mPicturesUrlElement;

    /**
     * Spreedly definition
     */
    @SerializedName("spreedly")
    private SpreedlyDB mSpreedly;

    /**
     * Company definition
     */
    @SerializedName("company")
    private CompanyDB mCompany;

    /**
     * GetPicturesUrlHash reads this menu and needs it non-null, together with its category list
     * and each category's item list.
     */
    @SerializedName("menu")
    private MenuDB mMenu;

    @SerializedName("settings")
    private SettingsDB mSettings;

    public long GetId()
    {
        return mId;
    }
    public String GetUID()
    {
        return mUID;
    }
    public String GetName()
    {
        return mName;
    }
    public float GetMinOrder()
    {
        return mMinOrder;
    }
    public String GetPhone()
    {
        return mPhone;
    }
    public String GetLatitude()
    {
        return mLatitude;
    }
    public String GetLongitude()
    {
        return mLongitude;
    }
    public Boolean GetHasPickup()
    {
        return mHasPickup;
    }
    public Boolean GetHasDelivery()
    {
        return mHasDelivery;
    }
    public String GetTimezone()
    {
        return mTimezone;
    }
    public String GetCountry()
    {
        return mCountry;
    }
    public String GetState()
    {
        return mState;
    }
    public String GetCity()
    {
        return mCity;
    }
    public String GetZipCode()
    {
        return mZipCode;
    }
    public String GetStreet()
    {
        return mStreet;
    }
    public String GetWebsite()
    {
        return mWebsite;
    }
    public float GetSalesTax()
    {
        return mSalesTax;
    }
    public String GetSalesTaxType()
    {
        // A missing or null "sales_tax_type" is reported as "GROSS"; any value that is present is
        // returned as sent.
        if (mSalesTaxType == null)
        {
            return "GROSS";
        }
        return mSalesTaxType;
    }
    public String GetSalesTaxLabel()
    {
        return mSalesTaxLabel;
    }
    public float GetSalesTaxDelivery()
    {
        return mSalesTaxDelivery;
    }
    public Boolean GetOrderLater()
    {
        return mOrderLater;
    }
    public int GetOrderLaterDelayPickup()
    {
        return mOrderLaterDelayPickup;
    }
    public int GetOrderLaterDelayDelivery()
    {
        return mOrderLaterDelayDelivery;
    }
    public float GetTipDelivery()
    {
        return mTipDelivery;
    }
    public float GetTipPickup()
    {
        return mTipPickup;
    }
    public Boolean GetTipEnabled()
    {
        return mTipEnabled;
    }
    public String GetAddress()
    {
        return mAddress;
    }
    public Boolean GetOpen()
    {
        return mOpen;
    }
    public long GetOpeningIn()
    {
        return mOpeningIn;
    }
    public long GetClosingIn()
    {
        return mClosingIn;
    }
    public Boolean GetHeartbeatFailed()
    {
        return mHeartbeatFailed;
    }
    public String GetCuisines()
    {
        return mCuisines;
    }
    public long GetLocalUnixTime()
    {
        return mLocalUnixTime;
    }
    public String GetCdn()
    {
        return mCdn;
    }
    public ArrayList<String> GetPickupPayments()
    {
        return mPickupPayments;
    }
    public ArrayList<String> GetDeliveryPayments()
    {
        return mDeliveryPayments;
    }
    public ArrayList<OpenHourDB> GetOpeningHours()
    {
        return mOpeningHours;
    }
    public MenuDB GetMenu()
    {
        return mMenu;
    }
    /**
     * Exposes the same pictures object that GetPicturesUrlHash reads, returned under the wider
     * JsonElement type.
     */
    public JsonElement GetPicturesUrlElement()
    {
        return mPicturesUrlElement;
    }
    public SpreedlyDB GetSpreedly()
    {
        return mSpreedly;
    }

    /**
     * Builds a map from picture keys to URLs covering categories, menu items and their small
     * variants, three fixed keys, and every key starting with "promotion". Keys that are absent
     * from the pictures object are left out of the map. Both mPicturesUrlElement and mMenu must be
     * non-null. Each entry that is found must hold "filename" and "density"; otherwise the chained
     * get calls throw.
     */
    public HashMap<String, String> GetPicturesUrlHash(Context context)
    {
        HashMap<String, String> picturesUrlHash = new HashMap<>();

        // Tablets use the "_d2" high-density variant of pictures where available
        Boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

        // For a category with id 7, the key looked up and stored is "category-7". The category
        // list is fetched from the menu again on every loop pass.
        for (int catIndex = 0; catIndex < mMenu.GetCategories().size(); catIndex++)
        {
            CategoryDB category = mMenu.GetCategories().get(catIndex);

            if (mPicturesUrlElement.has("category-" + category.GetId()))
            {
                String url = mPicturesUrlElement.get("category-" + category.GetId()).getAsJsonObject().get("filename").getAsString();
                // Example: filename "a/b.jpg" with density 2 on a tablet becomes "a/b_d2.jpg",
                // while with density 1, or on a phone, the filename is kept as is. String.replace
                // swaps every ".jpg" occurrence, and a name without ".jpg" is left unchanged.
                if (mPicturesUrlElement.get("category-" + category.GetId()).getAsJsonObject().get("density").getAsInt() >= 2 && isTablet)
                    url = url.replace(".jpg", "_d2.jpg");

                picturesUrlHash.put("category-" + category.GetId(), url);
            }
            // Each item is checked under two independent keys, "menu_item-<id>" and
            // "menu_item_small-<id>", so an item adds zero, one or two URLs.
            for (int itemIndex = 0; itemIndex < category.GetItems().size(); itemIndex++)
            {
                ItemDB item = category.GetItems().get(itemIndex);

                if (mPicturesUrlElement.has("menu_item-" + item.GetId()))
                {
                    String url = mPicturesUrlElement.get("menu_item-" + item.GetId()).getAsJsonObject().get("filename").getAsString();
                    if (mPicturesUrlElement.get("menu_item-" + item.GetId()).getAsJsonObject().get("density").getAsInt() >= 2 && isTablet)
                        url = url.replace(".jpg", "_d2.jpg");

                    picturesUrlHash.put("menu_item-" + item.GetId(), url);
                }
                if (mPicturesUrlElement.has("menu_item_small-" + item.GetId()))
                {
                    String url = mPicturesUrlElement.get("menu_item_small-" + item.GetId()).getAsJsonObject().get("filename").getAsString();
                    if (mPicturesUrlElement.get("menu_item_small-" + item.GetId()).getAsJsonObject().get("density").getAsInt() >= 2 && isTablet)
                        url = url.replace(".jpg", "_d2.jpg");

                    picturesUrlHash.put("menu_item_small-" + item.GetId(), url);
                }
            }
        }

        // These three keys are fixed names outside the menu, and each is added only when present.
        if (mPicturesUrlElement.has("native_theme"))
        {
            String url = mPicturesUrlElement.get("native_theme").getAsJsonObject().get("filename").getAsString();
            if (mPicturesUrlElement.get("native_theme").getAsJsonObject().get("density").getAsInt() >= 2 && isTablet)
                url = url.replace(".jpg", "_d2.jpg");

            picturesUrlHash.put("native_theme", url);
        }

        if (mPicturesUrlElement.has("native_teaser"))
        {
            String url = mPicturesUrlElement.get("native_teaser").getAsJsonObject().get("filename").getAsString();
            if (mPicturesUrlElement.get("native_teaser").getAsJsonObject().get("density").getAsInt() >= 2 && isTablet)
                url = url.replace(".jpg", "_d2.jpg");

            picturesUrlHash.put("native_teaser", url);
        }

        if (mPicturesUrlElement.has("order_accepted_mobile"))
        {
            String url = mPicturesUrlElement.get("order_accepted_mobile").getAsJsonObject().get("filename").getAsString();
            if (mPicturesUrlElement.get("order_accepted_mobile").getAsJsonObject().get("density").getAsInt() >= 2 && isTablet)
                url = url.replace(".jpg", "_d2.jpg");

            picturesUrlHash.put("order_accepted_mobile", url);
        }

        // Unlike the keys above, promotion pictures are found by scanning every entry, so any
        // number of keys with the "promotion" prefix are included under their own names.
        Set<Map.Entry<String, JsonElement>> allObjSet = mPicturesUrlElement.entrySet();
        if (allObjSet != null)
        {
            for (Map.Entry<String, JsonElement> picEntry : allObjSet)
            {
                // startsWith is case-sensitive and accepts any suffix, so both "promotion-3" and
                // "promotions" match.
                if (picEntry.getKey().startsWith("promotion"))
                {
                    String url = picEntry.getValue().getAsJsonObject().get("filename").getAsString();
                    if (picEntry.getValue().getAsJsonObject().get("density").getAsInt() >= 2 && isTablet)
                        url = url.replace(".jpg", "_d2.jpg");

                    picturesUrlHash.put(picEntry.getKey(), url);
                }
            }
        }

        return picturesUrlHash;
    }


    public float GetDistance()
    {
        return mDistance;
    }
    public JsonObject GetOpeningStatus()
    {
        return mOpeningStatus;
    }
    public ArrayList<DeliveryZoneDB> GetDeliveryZones()
    {
        return mDeliveryZones;
    }
    /**
     * Any value other than "NO" counts as shown, including "REVIEW". The "brivolio" field must
     * be present, since contentEquals is called on it directly.
     */
    public Boolean ShowInBrivolio()
    {
        // contentEquals compares exact characters, so a lower-case "no" still counts as shown.
        return !mShowsInBrivolio.contentEquals("NO");
    }
    /**
     * Same precondition as ShowInBrivolio: "brivolio" must be non-null.
     */
    public Boolean IsInReview()
    {
        // Only the exact, case-sensitive "REVIEW" returns true here.
        return mShowsInBrivolio.contentEquals("REVIEW");
    }
    public String GetSpecialMessage()
    {
        return mSpecialMessage;
    }

    public SettingsDB GetSettings()
    {
        return mSettings;
    }
    public CompanyDB GetCompany()
    {
        return mCompany;
    }

    /**
     * Backed by the "ordering_url" JSON key.
     */
    public String GetWidgetUrl() {return mWidgetUrl;}
}
