/*
 * Runs a screen workflow as a state machine on a shared EventBus. States are added in order,
 * setUpTransitions and getStartState define the path, and nextState unregisters, leaves, registers
 * and enters states, so each flow's current state is the one it listens through. A flow can nest
 * one sub flow one level deeper on the same bus; the sub flow's states get a higher priority and
 * ids with one more ":" per level. saveState and restoreState write the config, state data, state
 * indices and the sub flow recursively into a Bundle. After a restore, restart rather than start
 * must run so the restored state is registered again.
 */
package com.mirator.common.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.FonaException;
import com.mirator.fona.integration.util.GsonHelper;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import timber.log.Timber;

public abstract class Flow<C> {

	private static final String ID_DELIMITER = ":";

	private static final boolean USE_FLOW_TRACING = false;

	private static final String KEY_FLOW_CONFIG_TYPE = "keyFlowConfigType";

	private static final String KEY_FLOW_CONFIG = "keyFlowConfig";

	private static final String KEY_SUB_FLOW_STATE = "subFlowState";

	private static final String KEY_SUB_FLOW_CLASS = "subFlowClass";

	private static final String KEY_STATE_ID_PREFIX = "keyStateId_";

	private static final String KEY_STATE_DATA_PREFIX = "keyStateData_";

	private static final String KEY_CUR_STATE_INDEX = "curStateIndex";

	private static final String KEY_NEXT_STATE_INDEX = "keyNextStateIndex";

	public static final int PRIO_PER_STATE = 100;

	public static final int PRIO_PER_FLOW = 1000;

	/**
	 * Kept in insertion order; a state's index is both its id suffix and its key in saved state,
	 * so a subclass must add the same states in the same order before restoreState runs.
	 */
	private ArrayList<State> mStates = new ArrayList<State>();

	private IFlowHost mFlowHost;

	private int mDepth = 0;

	private Flow<?> mSubFlow = null;

	private State mCurState = null;

	private C mConfig = null;

	private State mNextState = null;

	private EventBus mEventBus;

	private int mEventBusPrio;

	private String mIdPrefix = "";

	public static class CanceledEvent implements IFlowEvent {
	}

	public static class CompletedEvent implements IFlowEvent {
	}

	public Flow(IFlowHost flowHost, EventBus parentEventBus, int depth) {
		trace("ctor eventBus: " + parentEventBus.toString());
		mEventBus = parentEventBus;
		mDepth = depth;
		mFlowHost = flowHost;
		// Depth 0 gives 1000 and its states 1100, while depth 1 gives 2000 and its states 2100, so
		// a sub flow's states outrank the parent's on the shared bus, where higher priorities are
		// served first.
		mEventBusPrio = (depth + 1) * PRIO_PER_FLOW;
		// Depth 2 yields the prefix "::", so that flow's third state gets the id "::2".
		for (int i = 0; i < depth; i++) {
			mIdPrefix += ID_DELIMITER;
		}
		trace("ctor idPrefix: " + mIdPrefix);
	}

	public void saveState(Bundle outInstanceState) {
		Gson gson = GsonHelper.gsonInstance();
		// The subclass hook runs first, so any key it writes with the same name as the keys below
		// is overwritten.
		onSaveState(outInstanceState, gson);

		if (mConfig != null) {
			// The class name is stored beside the JSON because restoreState needs it to load the
			// concrete config type.
			outInstanceState.putString(KEY_FLOW_CONFIG_TYPE, mConfig.getClass()
					.getName());
			outInstanceState.putString(KEY_FLOW_CONFIG, gson.toJson(mConfig));
		}

		// With no current state indexOf returns -1, which restoreState reads as having no current
		// state.
		outInstanceState.putInt(KEY_CUR_STATE_INDEX, mStates.indexOf(mCurState));

		int numStates = mStates.size();
		for (int i = 0; i < numStates; i++) {
			State state = mStates.get(i);
			BaseScreen<?> screen = state.getScreen();
			// Only states with a screen are saved; a missing id key tells restoreState to skip
			// that index.
			if (screen != null) {
				Bundle stateData = new Bundle();
				state.saveState(stateData);
				outInstanceState.putString(KEY_STATE_ID_PREFIX + i,
						screen.getId());
				outInstanceState.putBundle(KEY_STATE_DATA_PREFIX + i, stateData);
			}
		}

		if (mSubFlow != null) {
			Bundle subFlowState = new Bundle();
			// The sub flow saves into its own nested bundle, and its class name lets restoreState
			// rebuild it by reflection.
			mSubFlow.saveState(subFlowState);
			outInstanceState.putString(KEY_SUB_FLOW_CLASS, mSubFlow.getClass()
					.getName());
			outInstanceState.putBundle(KEY_SUB_FLOW_STATE, subFlowState);
		}

		if (mCurState != null) {
			outInstanceState
					.putInt(KEY_CUR_STATE_INDEX, mStates.indexOf(mCurState));
		}

		if (mNextState != null) {
			outInstanceState.putInt(KEY_NEXT_STATE_INDEX,
					mStates.indexOf(mNextState));
		}

	}

	public void restoreState(Context context, Bundle savedInstanceState) {
		Gson gson = GsonHelper.gsonInstance();
		// The subclass hook runs before anything is restored, so it sees the flow in its
		// pre-restore state.
		onRestoreState(context, savedInstanceState, gson);

		String flowConfigTypeName = savedInstanceState
				.getString(KEY_FLOW_CONFIG_TYPE);
		if (flowConfigTypeName != null) {
			try {
				// The type is loaded through this flow's class loader, and an unknown name becomes
				// a FonaException.
				Class<C> flowConfigClass = (Class<C>) getClass()
						.getClassLoader().loadClass(flowConfigTypeName);
				String flowConfigJson = savedInstanceState
						.getString(KEY_FLOW_CONFIG);
				mConfig = gson.fromJson(flowConfigJson, flowConfigClass);
			} catch (ClassNotFoundException e) {
				throw new FonaException(e);
			}
		} else {
			// A bundle without a config key clears any config set before.
			mConfig = null;
		}

		int numStates = mStates.size();
		for (int i = 0; i < numStates; i++) {
			String stateId = savedInstanceState.getString(KEY_STATE_ID_PREFIX
					+ i);
			if (stateId != null) {
				Bundle stateData = savedInstanceState
						.getBundle(KEY_STATE_DATA_PREFIX + i);
				State state = mStates.get(i);
				// restoreState adds no states, so the state at index i must already exist in
				// mStates.
				state.restoreState(context, stateData);
			}
		}

		int curStateIndex = savedInstanceState.getInt(KEY_CUR_STATE_INDEX, -1);
		if (curStateIndex >= 0) {
			// The current state is only assigned here, not registered or entered; restart
			// registers it later.
			mCurState = mStates.get(curStateIndex);
		}
		int nextStateIndex = savedInstanceState.getInt(KEY_NEXT_STATE_INDEX,
				-1);
		if (nextStateIndex >= 0) {
			mNextState = mStates.get(nextStateIndex);
		}

		String subFlowClassName = savedInstanceState
				.getString(KEY_SUB_FLOW_CLASS);
		if (subFlowClassName != null) {
			Bundle subFlowState = savedInstanceState
					.getBundle(KEY_SUB_FLOW_STATE);
			try {
				Class<Flow<?>> subFlowClass = (Class<Flow<?>>) getClass()
						.getClassLoader().loadClass(subFlowClassName);
				Constructor<Flow<?>> ctor = subFlowClass.getConstructor(
						IFlowHost.class, EventBus.class, int.class);
				// The sub flow is rebuilt through the public (IFlowHost, EventBus, int)
				// constructor on the same bus, one level deeper, and then restores its own state;
				// any reflection failure is wrapped in FonaException.
				mSubFlow = ctor.newInstance(mFlowHost, mEventBus, mDepth + 1);
				mSubFlow.restoreState(context, subFlowState);
			} catch (ClassNotFoundException | InstantiationException
					| IllegalAccessException | NoSuchMethodException
					| IllegalArgumentException | InvocationTargetException e) {
				throw new FonaException(e);
			}
		}
	}

	public void start() {
		trace("start");
		// Only a fresh flow starts; once restoreState has set a current state, start does nothing
		// and restart handles registration.
		if (mCurState == null) {
			onStart();
			onResume();
			setUpTransitions();
			// The hooks run before the start state is entered through nextState, which also
			// registers it on the bus.
			mNextState = getStartState();
			nextState();
		}
	}

	public void pause() {
		trace("pause eventbus: " + mEventBus.toString());
		if (mCurState != null) {
			// The current state is unregistered so a paused flow gets no events, and the sub flow
			// is paused recursively; restart undoes this.
			mCurState.unregister(mEventBus);
		}
		if (mSubFlow != null) {
			mSubFlow.pause();
		}
	}

	/**
	 * Transitions are rebuilt on every restart. A pending mNextState, e.g. the return state from
	 * startActivity, is entered and registered through nextState().
	 */
	public void restart() {
		trace("restart");
		setUpTransitions();
		if (mSubFlow != null) {
			mSubFlow.restart();
			// With a sub flow, both the sub flow's states and this flow's current state are
			// registered again, the sub flow's at the higher priority.
			registerCurState();
		} else if (mNextState != null) {
			// startActivity has already left and unregistered the current state.
			mCurState = null;
			nextState();
		} else {
			registerCurState();
		}
		onResume();
		trace("restart done");
	}

	private void registerCurState() {
		if (mCurState != null) {
			mCurState.register(getEventBus(), getEventBusPrio() + PRIO_PER_STATE);
		} else {
			// This happens, for example, when restart runs on a flow that was never started and
			// has no pending next state.
			Timber.wtf("Failed to register current state, because current state is null");
		}
	}

	public BaseScreen<?> getCurrentScreen() {
		BaseScreen<?> result = null;
		// The deepest active sub flow's screen wins over this flow's own current state.
		if (mSubFlow != null) {
			result = mSubFlow.getCurrentScreen();
		} else if (mCurState != null) {
			result = mCurState.getScreen();
		}
		return result;
	}

	public BaseScreen<?> findScreen(String id) {
		trace("findScreen id: " + id);
		// An id "::2" at depth 0 goes to the sub flow as ":2", then to its sub flow as "2", and is
		// parsed there as index 2.
		if (id.startsWith(ID_DELIMITER) && mSubFlow != null) {
			String subFlowId = id.substring(1);
			return mSubFlow.findScreen(subFlowId);
		}
		int index = Integer.valueOf(id);
		return mStates.get(index).getScreen();
	}

	public abstract State getStartState();
	protected abstract void setUpTransitions();

	protected void onSaveState(Bundle outInstanceState, Gson gson) {
	}

	protected void onRestoreState(Context context, Bundle savedInstanceState,
			Gson gson) {
	}

	protected void onStart() {
	}

	protected void onResume() {
	}

	protected void onTerminate() {
	}

	protected void trace(String message) {
		if (USE_FLOW_TRACING) {
			Timber.d("Flow[depth=" + mDepth + "]: " + message);
		}
	}

	public State getCurState() {
		return mCurState;
	}

	protected IFlowHost getFlowHost() {
		return mFlowHost;
	}

	protected Flow<?> startSubFlow(FlowFactory<? extends Flow<?>, ?> factory) {
		trace("startSubFlow: " + factory.getFlowType().getSimpleName());
		Flow<?> subFlow = factory.createFlow(mFlowHost, getEventBus(),
				mDepth + 1);
		// The sub flow is stored before start() so that code reacting to events it posts while
		// starting already sees it as the active sub flow; this flow's current state stays
		// registered at its lower priority.
		mSubFlow = subFlow;
		subFlow.start();
		return subFlow;
	}

	protected <F extends ArgFlowFactory<?, ?, ?>, A> ArgFlow<A, ?> startSubFlow(
			F factory, A arg) {
		trace("startSubFlow(withArgs): " + factory.getFlowType().getSimpleName());
		ArgFlow subFlow = factory.createFlow(getFlowHost(),
				getEventBus(), mDepth + 1);
		mSubFlow = subFlow;
		// An ArgFlow is started with its argument rather than through start().
		subFlow.start(arg);
		return subFlow;
	}

	protected void terminate(IFlowEvent event) {
		trace("terminate");
		// Own states are unregistered and the sub flow completed before posting, so the event
		// reaches only listeners still on the bus, such as the parent flow's current state.
		completeFlow();
		onTerminate();
		getEventBus().post(event);
	}

	protected void checkSubFlowComplete() {
		if (mSubFlow != null) {
			trace("subFlowComplete");
			mSubFlow.completeFlow();
			mSubFlow = null;
		}
	}

	protected void completeFlow() {
		trace("completeFlow");
		if (mCurState != null) {
			mCurState.unregister(getEventBus());
			mCurState = null;
		}
		if (mSubFlow != null) {
			mSubFlow.completeFlow();
			mSubFlow = null;
		}
	}

	private void nextState() {
		trace("nextState");
		if (mCurState != null) {
			// When the same state is entered again, it keeps its bus registration but still gets
			// leave() followed by enter().
			if (mCurState != mNextState) {
				mCurState.unregister(getEventBus());
			}
			mCurState.leave();
		}

		// mNextState must be non-null here, since it is registered and entered without a check.
		if (mCurState != mNextState) {
			mCurState = mNextState;
			mCurState.register(getEventBus(), getEventBusPrio() + PRIO_PER_STATE);
		}
		// Cleared before enter(), so a transition requested from inside enter() sets its own
		// pending state and is not wiped afterwards.
		mNextState = null;
		mCurState.enter();
	}

	public void nextState(State nextState) {
		mNextState = nextState;
		nextState();
	}

	void startActivity(Intent intent, State returnState) {
		trace("startActivity returnState: " + returnState.getName());
		if (mCurState != null) {
			// The left state stays in mCurState, so saveState still records its index while the
			// other activity runs; restart later enters returnState.
			mCurState.unregister(getEventBus());
			mCurState.leave();
		}
		mNextState = returnState;
		getFlowHost().getContext().startActivity(intent);
	}

	private int getEventBusPrio() {
		return mEventBusPrio;
	}

	protected EventBus getEventBus() {
		return mEventBus;
	}

	protected C getConfig() {
		return mConfig;
	}

	protected void setConfig(C config) {
		mConfig = config;
	}

	public Context getContext() {
		return mFlowHost.getContext();
	}

	protected void addState(State state) {
		mStates.add(state);
		// If the same State object was added earlier, indexOf returns the earlier index, so both
		// entries share that id.
		state.setId(mIdPrefix + mStates.indexOf(state));
	}

	public interface StateVisitor {
		void takeState(State state);
	}

	public void eachState(StateVisitor visitor) {
		// Visits every added state in insertion order, including states never entered.
		for (State curState : mStates) {
			visitor.takeState(curState);
		}
	}
}
