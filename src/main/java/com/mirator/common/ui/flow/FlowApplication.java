package com.mirator.common.ui.flow;

import android.app.Application;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one bus per host class, so a recreated activity of the same class gets the same bus.
 */
public class FlowApplication extends Application {

	/* Contains the Event Bus for every Host Activity class */
	Map<Class<?>, EventBus> mBusMap;
    {
		mBusMap = new HashMap<>();
	}

	/**
	 * Finds the corresponding EventBus for this Host's class.
	 * 
	 * @param host
	 * 
	 * @return EventBus tied to this Host
	 */
	public EventBus getEventBus(IFlowHost host) {
		Class<?> busKey = host.getClass();
		
		// Add EventBus to map, if doesn't exist.
		if (!mBusMap.containsKey(busKey)) {
			mBusMap.put(busKey, new EventBus());
		}
		
		return mBusMap.get(busKey);
	}
}
