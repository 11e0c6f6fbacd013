/*
 * Builds flows by reflection through their public (IFlowHost, EventBus, int) constructor and gives
 * each the config passed to the factory; Flow.startSubFlow uses it to create sub flows.
 */
package com.mirator.common.ui.flow;

import com.mirator.FonaException;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class FlowFactory<F extends Flow<C>, C> {
	private Class<F> mFlowType;
	private C mConfig;

	public FlowFactory(Class<F> flowType, C config) {
		mConfig = config;
		mFlowType = flowType;
	}

	public F createFlow(IFlowHost flowHost, EventBus parentEventBus, int depth) {
		try {
			Constructor<F> ctor = mFlowType.getConstructor(IFlowHost.class,
					EventBus.class, int.class);
			F newFlow = ctor.newInstance(flowHost, parentEventBus, depth);
			// Every flow this factory creates gets the same config object, and any reflection
			// failure becomes a FonaException.
			newFlow.setConfig(mConfig);
			return newFlow;
		} catch (InstantiationException | IllegalAccessException
				| NoSuchMethodException | IllegalArgumentException
				| InvocationTargetException e) {
			throw new FonaException(e);
		}
	}

	public Class<F> getFlowType() {
		return mFlowType;
	}

}
