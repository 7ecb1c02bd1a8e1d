/*
 * Holds the single "envKey" string that Gson reads from the restaurant's "spreedly" object.
 */
package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SpreedlyDB
{
    @SerializedName("envKey")
    private String mEnvironmentKey;

    public String GetEnvironmentKey() { return mEnvironmentKey; }
}
