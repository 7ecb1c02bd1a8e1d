package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

/**
 * Open status of one service (delivery, pickup or the general opening).
 */
public class OpenStatusItemDB {
    /**
     * Unboxed by the open checks, so "open" must be present.
     */
    @SerializedName("open")
    private Boolean mOpen;
    @SerializedName("open_in")
    private int mOpenIn;

    /**
     * Get is open
     * @return Is open
     */
    public Boolean GetOpen(){
        return mOpen;
    }

    /**
     * Get minutes to open
     * @return Minutes until it opens
     */
    public int GetOpenIn(){
        return mOpenIn;
    }
}
