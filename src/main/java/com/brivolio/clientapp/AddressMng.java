/*
 * Keeps the user's addresses in an in-memory map keyed by address name. A few location settings go
 * into a private SharedPreferences file: the last coordinates, whether the reference location is
 * an address, the current address name and the country. Addresses stored under the address_list_db
 * key are read back as JSON through DecodeAddresses and removed with ClearOldAddressList.
 * getInstance returns one shared manager built from the first context passed in.
 */
package com.brivolio.clientapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class AddressMng {

    public final String mDataFileName = "address_list_file_name";
    private static final String CURRENT_ADDRESS_NAME = "current_address_name";
    private SharedPreferences mDataSharedPrefs = null;
    private Context mContext = null;
    /**
     * Keyed by each address's name. SetAddressList, SaveAddress and UpdateAddress write here and
     * GetAddressList reads it, and none of them touches the preferences file.
     */
    private HashMap<String, Address> mAddressHash;
    private static AddressMng mInstance = null;

    public AddressMng(Context context) {
        mContext = context;
        mDataSharedPrefs = mContext.getSharedPreferences(mDataFileName, Context.MODE_PRIVATE);
        mAddressHash = new HashMap();
    }

    public static AddressMng getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AddressMng(context);
        }
        return mInstance;
    }

    public ArrayList<Address> GetOldAddressList() {
        return DecodeAddresses();
    }

    public void ClearOldAddressList() {
        mDataSharedPrefs.edit().remove("address_list_db").commit();
    }

    /**
     * Returns an empty list when the key is absent or the JSON fails to parse, because the parse
     * exception is swallowed. Otherwise it returns the list Gson built.
     */
    public ArrayList<Address> DecodeAddresses() {
        ArrayList<Address> addressList = new ArrayList<Address>();
        if ( mDataSharedPrefs.contains("address_list_db") ) {
            AddressListDB addresses = null;
            String jsonStr = null;
            jsonStr = mDataSharedPrefs.getString("address_list_db", null);
            if ( jsonStr != null ) {
                Gson gson = new Gson();
                try {
                    addresses = gson.fromJson(jsonStr, AddressListDB.class);
                }
                catch(Exception ex) {
                }

                if ( null != addresses ) {
                    addressList = addresses.GetAddressList();
                }
            }
        }

        return addressList;
    }

    public ArrayList<Address> GetAddressList() {
        Comparator<Address> addressComparatror = new Comparator<Address>() {
            @Override
            public int compare(Address lhs, Address rhs) {
                // Each name must parse as an int, which generated names do. Descending order puts
                // the larger name first: comparing 200 with 100 gives 100 - 200 = -100, so 200
                // sorts ahead.
                int lhsId = Integer.parseInt(lhs.GetName());
                int rhsId = Integer.parseInt(rhs.GetName());

                return rhsId - lhsId;
            }
        };

        ArrayList<Address> addressList = new ArrayList();
        for (String key : mAddressHash.keySet()) {
            addressList.add(mAddressHash.get(key));
        }

        Collections.sort(addressList, addressComparatror);

        return addressList;
    }

    /**
     * Adds or replaces entries by name, so a later address with a duplicate name overwrites the
     * earlier one. Entries not in the given list stay.
     */
    public void SetAddressList(ArrayList<Address> addressList) {
        for (Address address : addressList) {
            mAddressHash.put(address.GetName(), address);
        }
    }

    public String SaveAddress(Address address) {
        String name = address.GetName();
        if (name.isEmpty()) {
            // An empty name gets the current time in whole seconds, written back into the address
            // so the address and its map key match.
            name = "" + (new Date().getTime()) / 1000;
            address.SetName(name);
        }
        mAddressHash.put(name, address);
        return  name;
    }

    public String UpdateAddress(Address address) {
        mAddressHash.put(address.GetName(), address);
        return  address.GetName();
    }

    public Address GetAddress(String name) {
        return mAddressHash.get(name);
    }

    public void RemoveAddress(String name) {
        mAddressHash.remove(name);
    }

    public void SaveCurrentLocation(LatLng location) {
        // Stored as floats, which keep about seven significant digits, so GetCurrentLocation
        // returns values close to, but not exactly, the saved doubles.
        mDataSharedPrefs.edit().putFloat("current_location_latitude", (float)location.latitude).commit();
        mDataSharedPrefs.edit().putFloat("current_location_longitude", (float) location.longitude).commit();
    }

    public LatLng GetCurrentLocation() {
        LatLng currentLocation = null;

        Double latitude = Double.valueOf(0);
        Double longitude = Double.valueOf(0);

        latitude = (double)mDataSharedPrefs.getFloat("current_location_latitude", 0);
        longitude = (double)mDataSharedPrefs.getFloat("current_location_longitude", 0);
        // 0,0 doubles as the not-set marker, matching the getFloat defaults, so a saved 0,0
        // location also reads back as null.
        if (!(latitude.doubleValue() == 0 && longitude.doubleValue() == 0)) {
            currentLocation = new LatLng(latitude, longitude);
        }

        return currentLocation;
    }

    public void SetReferenceLocationIsAddress(Boolean isAddress) {
        mDataSharedPrefs.edit().putBoolean("reference_location_is_address", isAddress).commit();
    }

    public Boolean GetReferenceLocationIsAddress() {
        return mDataSharedPrefs.getBoolean("reference_location_is_address", false);
    }

    public String GetCurrentAddressName() {
        return mDataSharedPrefs.getString(CURRENT_ADDRESS_NAME, "");
    }

    public void SaveCurrentAddressName(String addressName) {
        mDataSharedPrefs.edit().putString(CURRENT_ADDRESS_NAME, addressName).commit();
    }

    public void SaveCountry(String countryName) {
        mDataSharedPrefs.edit().putString("country", countryName).commit();
    }

    public String GetCountry() {
        return mDataSharedPrefs.getString("country", "");
    }

}
