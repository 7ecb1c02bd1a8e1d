package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Delivery zone shape, decoded from the zone's "shape_json" text: a polygon or a circle.
 */
public class MapShapeDB {
    @SerializedName("points")
    private ArrayList<MapPointDB> mMapPointList;
    @SerializedName("center")
    private MapPointDB mCenter;
    @SerializedName("radius")
    private float mRadius;

    /**
     * Get polygon points
     * @return Polygon points, null for a circle
     */
    public ArrayList<MapPointDB> GetMapPointList(){
        return mMapPointList;
    }

    /**
     * Get circle center
     * @return Circle center, null for a polygon
     */
    public MapPointDB GetCenter(){
        return mCenter;
    }

    /**
     * Get circle radius
     * @return Circle radius
     */
    public float GetRadius(){
        return mRadius;
    }
}
