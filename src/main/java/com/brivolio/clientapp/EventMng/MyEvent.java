package com.brivolio.clientapp.EventMng;

import com.brivolio.clientapp.MyDelegate;

/**
 * Event
 */
public class MyEvent {

    private String mEventName;
    private MyDelegate mDelegate;

    /**
     * C'tor
     * @param eventName Event name
     * @param delegate Event delegate
     */
    public MyEvent(String eventName, MyDelegate delegate){
        mEventName = eventName;
        mDelegate = delegate;
    }


    /**
     * Get event name
     * @return Event name
     */
    public String GetName(){
        return mEventName;
    }

    /**
     * Fire event delegate
     */
    public void Notify(){
        // Each call starts a new thread, so Notify returns at once and delegates run off the
        // caller's thread in no set order. A null delegate does nothing.
        if(mDelegate!= null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mDelegate.Execute();
                }
            }).start();
        }
    }
}
