package com.brivolio.clientapp.Restaurant;

import com.google.gson.annotations.SerializedName;

/**
 * Opening status DB
 */
public class OpeningDB {
    /**
     * Delivery and pickup entries may be absent. The open checks then fall back to the general
     * "opening" entry, which must be present.
     */
    @SerializedName("delivery")
    private OpenStatusItemDB mDeliveryOpen;
    @SerializedName("pickup")
    private OpenStatusItemDB mPickupOpen;
    @SerializedName("opening")
    private OpenStatusItemDB mGeneralOpen;

    /**
     * Get pickup open status
     * @return Pickup open status
     */
    public OpenStatusItemDB GetPickupOpen(){
        return mPickupOpen;
    }

    /**
     * Get delivery opening status
     * @return Delivery open status
     */
    public OpenStatusItemDB GetDeliveryOpen(){
        return mDeliveryOpen;
    }

    /**
     * Get general opening status
     * @return General open status
     */
    public OpenStatusItemDB GetGeneralOpen(){
        return mGeneralOpen;
    }

    /**
     * Get is open status for delivery
     * @return IS open for delivery
     */
    public Boolean IsDeliveryOpen(){
        Boolean returnValue = false;
        // Uses the delivery entry when there is one, otherwise the general entry.
        if (mDeliveryOpen != null){
            returnValue = mDeliveryOpen.GetOpen();
        } else {
            returnValue = mGeneralOpen.GetOpen();
        }
        return returnValue;
    }

    /**
     * Get is pickup open status
     * @return Is pickup open status
     */
    public Boolean IsPickupOpen(){
        Boolean returnValue = false;
        if (mPickupOpen != null){
            returnValue = mPickupOpen.GetOpen();
        } else {
            returnValue = mGeneralOpen.GetOpen();
        }
        return returnValue;
    }

    /**
     * Check if is open for order type
     * @param isForDelivery Order Type for delivery
     * @param isForPickup Order Type for pickup
     * @return Is restaurant open for spesific order type
     */
    public Boolean IsOpen(Boolean isForDelivery, Boolean isForPickup){
        // Gives true if any requested order type is open, and false when both flags are false.
        // Short-circuiting skips a lookup whose flag is false. Null flags throw on unboxing.
        return (isForDelivery&&IsDeliveryOpen())||(isForPickup&&IsPickupOpen());
    }

    /**
     * Get the number of minutes to open opening for spesific order type
     * @return Minutes to open
     */
    public int GetOpenIn(){
        // Entries are checked in the order delivery, pickup, general. Once one reports open, later
        // ones are not consulted, and if delivery is open the result is 0. For example, delivery
        // closed for 30, pickup closed for 10 and general closed for 20 gives 10. The general
        // entry must be non-null.
        int minTime = 0;
        Boolean isOpen = false;
        if (mDeliveryOpen != null){
            isOpen = isOpen || mDeliveryOpen.GetOpen();
            if(!isOpen){
                minTime = mDeliveryOpen.GetOpenIn();
            }
        }
        if (mPickupOpen != null){
            isOpen = isOpen || mPickupOpen.GetOpen();
            if(!isOpen){
                if(minTime > mPickupOpen.GetOpenIn()||minTime==0) {
                    minTime = mPickupOpen.GetOpenIn();
                }
            }
        }
        isOpen = isOpen || mGeneralOpen.GetOpen();
        if(!isOpen){
            if(minTime > mGeneralOpen.GetOpenIn()||minTime==0) {
                minTime = mGeneralOpen.GetOpenIn();
            }
        }

        return minTime;
    }
}
