package com.brivolio.clientapp.Restaurant;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Delivery zone DB
 */
public class DeliveryZoneDB {

    @SerializedName("id")
    private long mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("type")
    private String mType;
    @SerializedName("minimum_order")
    private float mMinOrder;
    @SerializedName("delivery_fee")
    private float mDeliveryFee;
    @SerializedName("color")
    private String mColor;
    /**
     * Has no SerializedName because the shape arrives as a JSON string under "shape_json".
     * DecodeMapShape sets this field from that string.
     */
    private MapShapeDB mMapShape;
    @SerializedName("shape_json")
    String mMapShapeString;

    /**
     * Get delivery zone id
     * @return Delivery zone id
     */
    public long GetId(){
        return mId;
    }

    /**
     * Get delivery zone name
     * @return Delivery zone name
     */
    public String GetName(){
        return mName;
    }

    /**
     * Get delivery zone type
     * @return Delivery zone type
     */
    public String GetType(){
        return mType;
    }

    /**
     * Get minimum order
     * @return Minimum order
     */
    public float GetMinOrder(){
        return mMinOrder;
    }

    /**
     * Get delivery fee
     * @return Delivery fee
     */
    public float GetDeliveryFee(){
        return mDeliveryFee;
    }

    /**
     * Get delivery zone color
     * @return Delivery zone color
     */
    public String GetColor(){
        return mColor;
    }

    /**
     * Convert JSON string to map shape object
     */
    public void DecodeMapShape(){
        Gson gson = new Gson();
        try{
        mMapShape = gson.fromJson(mMapShapeString, MapShapeDB.class);
        } catch (Exception e){
            Log.e("REST PARSE", e.getMessage());
        }
    }

    /**
     * Get Polygon Point
     * @return Polygon point
     */
    public ArrayList<MapPointDB> GetPolygonPoints(){
        return mMapShape.GetMapPointList();
    }

    /**
     * Get circle center
     * @return Circle center
     */
    public MapPointDB GetCircleCenter(){
        return mMapShape.GetCenter();
    }

    /**
     * Get circle radius
     * @return Circle radius
     */
    public float GetCircleRadius(){
        return mMapShape.GetRadius();
    }
}
