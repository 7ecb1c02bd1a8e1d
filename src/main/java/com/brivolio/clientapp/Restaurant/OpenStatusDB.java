package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

/**
 * The open status from the DB
 */
public class OpenStatusDB {
    /**
     * Every method below delegates to this object. If "opening_status" is absent it stays null and
     * each call throws NullPointerException.
     */
    @SerializedName("opening_status")
    private OpeningDB mOpeningStatus;


    /**
     * Get pickup opening status
     * @return Pickup open status
     */
    public OpenStatusItemDB GetPickupOpen(){
        return mOpeningStatus.GetPickupOpen();
    }

    /**
     * Get delivery opening status
     * @return Delivery open status
     */
    public OpenStatusItemDB GetDeliveryOpen(){
        return mOpeningStatus.GetDeliveryOpen();
    }

    /**
     * Get general opening status
     * @return General open status
     */
    public OpenStatusItemDB GetGeneralOpen(){
        return mOpeningStatus.GetGeneralOpen();
    }

    /**
     * Get is open status for delivery
     * @return IS open for delivery
     */
    public Boolean IsDeliveryOpen(){
        return  mOpeningStatus.IsDeliveryOpen();
    }

    /**
     * Get is pickup open status
     * @return Is pickup open status
     */
    public Boolean IsPickupOpen(){
        return  mOpeningStatus.IsPickupOpen();
    }

    /**
     * Check if is open for order type
     * @param isForDelivery Order Type for delivery
     * @param isForPickup Order Type for pickup
     * @return Is restaurant open for spesific order type
     */
    public Boolean IsOpen(Boolean isForDelivery, Boolean isForPickup){
        return  mOpeningStatus.IsOpen(isForDelivery, isForPickup);
    }

    /**
     * Get the number of minutes to open opening for spesific order type
     * @return Minutes to open
     */
    public int GetOpenIn(){
        return mOpeningStatus.GetOpenIn();
    }
}
