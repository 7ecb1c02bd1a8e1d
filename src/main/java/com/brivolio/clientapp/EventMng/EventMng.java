/*
 * Keeps one shared registry of named events held through weak references. Callers register with
 * AddEvent, and FireEvent notifies each still-reachable event whose name matches exactly.
 */
package com.brivolio.clientapp.EventMng;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Event manager
 */
public class EventMng {

    private static EventMng mInstance= null;
    private ArrayList<WeakReference<MyEvent>> mEventList;
    private Context mContext;

    /**
     * Only the context from the first call is stored; later arguments are ignored.
     */
    public static EventMng getInstance(Context context){
        if (mInstance == null){
            mInstance = new EventMng(context);
        }
        return mInstance;
    }

    private EventMng(Context context){
        mContext = context;
        mEventList = new ArrayList<>();
    }

    /**
     * Add event to list
     * @param newEvent New event
     */
    public synchronized void AddEvent(MyEvent newEvent){
        // Only a weak reference is kept, so the caller must hold its own reference or the event
        // may be collected and skipped.
        mEventList.add(new WeakReference<MyEvent>(newEvent));
    }

    /**
     * Fire event
     * @param eventName Event name
     */
    public synchronized void FireEvent(String eventName){
        for(WeakReference<MyEvent> weakMyEvent: mEventList){
            MyEvent myEvent = weakMyEvent.get();
            // get returns null once the event has been collected.
            if(myEvent != null) {
                // Every registered event with a matching name is notified, duplicates included.
                if (myEvent.GetName().contentEquals(eventName)) {
                    myEvent.Notify();
                }
            }
        }
    }
}
