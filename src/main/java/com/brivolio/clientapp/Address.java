/*
 * Holds one address as mutable fields with plain getters and setters: a name, street, city, zip,
 * special instructions, coordinates, a pin-skipped flag and four optional building details (bloc,
 * intercom, floor, apartment). GetAggregatedAddress joins the text fields into one comma-separated
 * line. The enum lists eight of these field kinds.
 */
package com.brivolio.clientapp;

public class Address {

    public static enum AddressFieldType {
        CITY,
        STREET,
        INSTRUCTIONS,
        ZIP,
        BLOC,
        INTERCOM,
        FLOOR,
        APARTMENT,
    };

    private String mName;
    private String mAddress;
    private String mSpecialInstructions;
    private double mLatitude;
    private double mLongitude;
    private String mCity;
    private String mZip;
    private Boolean mPinSkipped;
    private String mBloc;
    private String mIntercom;
    private String mFloor;
    private String mApartment;

    /**
     * New addresses start with empty strings for name, street, instructions and zip, a null city
     * and null building details, coordinates 0,0 and the pin marked as skipped. An empty name is
     * the case AddressMng.SaveAddress replaces with a generated one.
     */
    public Address() {
        mName = "";
        mAddress = "";
        mSpecialInstructions = "";
        mLatitude = 0;
        mLongitude = 0;
        mCity = null;
        mZip = "";
        mPinSkipped = true;
        mBloc = null;
        mIntercom = null;
        mFloor = null;
        mApartment = null;
    }

    public void SetName(String name) {
        mName = name;
    }

    public String GetName() {
        return  mName;
    }

    public void SetAddress(String address) {
        mAddress = address;
    }

    public String GetAddress() {
        return mAddress;
    }

    public void SetSpecialInstructions(String specialInstructions) {
        mSpecialInstructions = specialInstructions;
    }

    public String GetSpecialInstructions() {
        return  mSpecialInstructions;
    }

    public void SetLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double GetLatitude() {
        return mLatitude;
    }

    public void SetLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double GetLongitude() {
        return mLongitude;
    }

    public String GetCity() {
        return mCity;
    }

    public void SetCity(String city) {
        mCity = city;
    }

    public String GetZip() {
        return  mZip;
    }

    public void SetZip(String zip) {
        mZip = zip;
    }

    public void SetPinSkipped(Boolean pinSkipped) {
        mPinSkipped = pinSkipped;
    }

    public Boolean GetPinSkipped() {
        return mPinSkipped;
    }

    public String GetBloc() {
        return  mBloc;
    }

    public void SetBloc(String bloc) {
        mBloc = bloc;
    }

    public String GetIntercom() {
        return mIntercom;
    }

    public void SetIntercom(String intercom) {
        mIntercom = intercom;
    }

    public String GetFloor() {
        return mFloor;
    }

    public void SetFloor(String floor) {
        mFloor = floor;
    }

    public String GetApartment() {
        return  mApartment;
    }

    public void SetApartment(String apartment) {
        mApartment = apartment;
    }

    /**
     * City, street and zip are always joined. Each building detail is then appended only when
     * non-null, in the order bloc, intercom, floor, apartment. An empty string is non-null and
     * still adds a separator. Example: city A, street B, zip 1 and floor 2 give "A, B, 1, 2".
     */
    public String GetAggregatedAddress() {
        String aggregatedAddress = mCity + ", " + mAddress + ", " +mZip;
        if (null != mBloc ) {
            aggregatedAddress += ", " + mBloc;
        }
        if (null != mIntercom) {
            aggregatedAddress += ", " + mIntercom;
        }
        if (null != mFloor) {
            aggregatedAddress += ", " + mFloor;
        }
        if (null != mApartment) {
            aggregatedAddress += ", " + mApartment;
        }
        return  aggregatedAddress;
    }
}
