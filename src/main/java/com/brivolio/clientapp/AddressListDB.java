/*
 * Wraps an address list so Gson maps it to and from a JSON object whose one key is address_list.
 */
package com.brivolio.clientapp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AddressListDB {

    @SerializedName("address_list")
    private ArrayList<Address> mAddressList;

    public AddressListDB(ArrayList<Address> addressList) {
        this.mAddressList = addressList;
    }

    public ArrayList<Address> GetAddressList() {
        return mAddressList;
    }
}
