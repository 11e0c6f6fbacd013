package com.mirator.common.ui.flow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mirator.FonaException;

import de.greenrobot.event.EventBus;

import java.lang.reflect.GenericDeclaration;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import timber.log.Timber;

/**
 * One node of a Flow. It holds the transitions leaving it, at most one per event type, and the
 * screen shown while it is active. The constructor adds the state to its flow.
 */
public abstract class State {
    private static final String KEY_ADDED = "added";
    private static final String KEY_SCREEN_STATE = "screen";
    private static final String KEY_SCREEN_CLASS = "screenClass";
    private static final String KEY_ID = "keyId";
    private static final String KEY_NAME = "keyName";

    private String mId;

    private BaseScreen<?> mScreen;
    private Flow<?> mFlow;
    private Set<Transition<?>> mTransitions;
    private String mName;
    boolean registered;
    private boolean mOnEnterHandled;

    public State(Flow<?> flow, String name) {
        mId = "";
        // Transitions are kept unique per event type
        mTransitions = new TreeSet<>(new Comparator<Transition<?>>() {
            @Override
            public int compare(Transition<?> lhs, Transition<?> rhs) {
                // TreeSet uses only this comparison for identity. Returning 0 makes two
                // transitions count as one entry, which gives the per-event-type uniqueness.
                int lh = lhs.getEventType().hashCode();
                int rh = rhs.getEventType().hashCode();
                if (lh < rh) {
                    return -1;
                }
                if (lh == rh) {
                    return 0;
                }
                return 1;
            }
        });
        registered = false;

        mFlow = flow;
        // mName is still null while addState runs.
        mFlow.addState(this);
        mName = name;
    }

    public void leave() {
        onLeave(mScreen);
    }

    /**
     * Adds the transition to the state, replacing any transition for the
     * same event type.
     *
     * @param transition the transition to add to the state
     */
    public final <T extends IFlowEvent> State addTransition(Transition<T> transition) {
        // contains() and remove() go through the comparator, so this drops the transition for the
        // same event type. TreeSet.add alone would keep the old entry and ignore the new one.
        if (mTransitions.contains(transition)) {
            mTransitions.remove(transition);
        }
        mTransitions.add(transition);
        // Transitions use the flow in onReceiveEvent and formatError, so they must be added here
        // before events arrive.
        transition.setFlow(mFlow);

        return this;
    }

    /**
     * Adds multiple transitions to the state.
     *
     * @param transitions the transitions to add to the state
     */
    public final <T extends IFlowEvent> State addTransitions(Transition<?>... transitions) {

        for (Transition<?> transition : transitions) {
            addTransition(transition);
        }

        return this;
    }

    /**
     * Sets the screen associated with this state
     *
     * @param screen the {@link BaseScreen} to use
     */
    protected final void setScreen(BaseScreen<?> screen) {
        trace("setScreen: " + screen.getClass().getSimpleName());

        // The screen takes the current id, so an id set later does not reach this screen.
        screen.setId(mId);

        // Re-entry is detected by identity, as when enter() passes the existing screen back in.
        boolean reentered = screen == mScreen;
        // Marks onEnter as handled, so enter() does not set the screen a second time.
        mOnEnterHandled = true;
        mScreen = screen;

        // getFragment may return null. Any non-null fragment must implement IFlowFragment and
        // extend the support Fragment.
        IFlowFragment frag = (IFlowFragment) screen.getFragment();

        screen.setContext(mFlow.getFlowHost().getContext());

        if (frag != null) {
            trace("setScreen: fragement was NOT null");
            frag.setScreen(screen);
        }
        mFlow.getFlowHost().setScreen(screen);

        // The host gets the same screen again. A fragment still attached to an activity is resumed
        // here; a detached one is added anew and resumes by itself once its view exists.
        if (reentered) {
            trace("setScreen: re-entering");
            Fragment fragment = (Fragment) frag;
            if (frag != null) {
                if (fragment.getActivity() != null) {
                    fragment.onResume();
                }
            }
        }
    }

    /**
     * @return the screen for this state
     */
    protected final BaseScreen<?> getScreen() {
        return mScreen;
    }

    /**
     * Start a new sub-flow.
     * 
     * @param factory
     *            the flow factory to use when creating the sub-flow
     * @return the flow instance created by the flow factory
     */
    protected final Flow<?> startSubFlow(FlowFactory<? extends Flow<?>, ?> factory) {
        trace("startSubFlow: " + factory.getClass().getSimpleName());
        // Starting a sub-flow counts as handling onEnter, so enter() does not re-show the old
        // screen.
        mOnEnterHandled = true;
        return mFlow.startSubFlow(factory);
    }

    protected <F extends ArgFlowFactory<?, ?, ?>, A> ArgFlow<A, ?> startSubFlow(F factory, A data) {
        trace("startSubFlow: " + factory.getClass().getSimpleName());
        mOnEnterHandled = true;
        return mFlow.startSubFlow(factory, data);
    }

    /**
     * Saves the state to a bundle, including the class and state of the
     * current screen if there is one.
     * 
     * @param bundle
     *            the bundle for saving the state
     */
    public void saveState(Bundle bundle) {

        // Without a screen no class key is written, and restoreState then skips recreating a
        // screen.
        if (mScreen != null) {
            bundle.putString(KEY_SCREEN_CLASS, mScreen.getClass().getName());
            Bundle screenBundle = new Bundle();
            mScreen.saveState(screenBundle);
            bundle.putBundle(KEY_SCREEN_STATE, screenBundle);
        }

        bundle.putString(KEY_ID, mId);
        bundle.putString(KEY_NAME, mName);
    }

    /**
     * Restore state from {@link Bundle}
     * 
     * @param parent
     *            the context passed to the restored screen
     * @param bundle
     *            the {@link Bundle} object to restore state from
     */
    public void restoreState(Context parent, Bundle bundle) {
        String cls = bundle.getString(KEY_SCREEN_CLASS);

        // getString returns null for an absent key, so a bundle without these keys leaves id and
        // name null rather than the empty default.
        mId = bundle.getString(KEY_ID);
        mName = bundle.getString(KEY_NAME);

        // A null class name leaves mScreen unchanged.
        if (cls != null) {
            Bundle screenBundle = bundle.getBundle(KEY_SCREEN_STATE);
            try {
                ClassLoader loader = getClass().getClassLoader();
                Class<?> clazz = loader.loadClass(cls);
                // The screen is recreated by reflection, so its class needs an accessible
                // no-argument constructor. Any failure, including an unknown class, is rethrown as
                // FonaException.
                mScreen = (BaseScreen<?>) clazz.newInstance();

                // The context is set before the screen restores its saved bundle.
                mScreen.setContext(mFlow.getFlowHost().getContext());
                mScreen.restoreState(screenBundle, parent);
            } catch (Exception e) {
                throw new FonaException("error restoring state " + cls, e);
            }
        }
    }

    protected void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Registers the state for all known events.
     * 
     * @param eventBus
     *            the event bus to register the transitions with
     * @param priority
     *            the priority to register the transitions at
     */
    protected void register(EventBus eventBus, int priority) {
        Timber.d("register " + mName + " " + this);
        // A second register throws. unregister clears the flag first, so calling it on an
        // unregistered state does not throw.
        if (registered) {
            throw new IllegalStateException("already registered");
        }

        // Every transition is registered at the same priority.
        for (Transition<?> trans : mTransitions) {
            trans.register(eventBus, priority);
        }

        registered = true;
    }

    /**
     * Unregisters the state for all known events.
     * 
     * @param eventBus
     *            the event bus to unregister the transitions from
     */
    protected void unregister(EventBus eventBus) {
        Timber.d("unregister " + Thread.currentThread().getId() + " " + mName + " " + this);
        registered = false;

        for (Transition<?> trans : mTransitions) {
            trans.unregister(eventBus);
        }
    }

    /**
     * Calls {@link State#onEnter()} on enter and re-attaches the existing
     * screen if onEnter neither sets a screen nor starts a sub-flow.
     */
    public void enter() {
        // Reset so that setScreen or startSubFlow inside onEnter can mark the entry as handled.
        mOnEnterHandled = false;
        boolean hasScreen = false;
        if (mScreen != null) {
            trace("onEnter: " + mScreen.getClass().getSimpleName());
            hasScreen = true;
        }
        else {
            trace("onEnter: screen==null");
        }
        onEnter();
        // A screen that existed before onEnter, left from a previous visit or restored, is shown
        // again when onEnter neither sets one nor starts a sub-flow.
        if (!mOnEnterHandled && hasScreen) {
            setScreen(mScreen);
        }
    }

    /**
     * This method will be called when the state becomes active. Override to
     * perform behavior on entry.
     */
    public abstract void onEnter();

    /**
     * This method will be called when the state is left. Override to perform
     * behavior upon exit.
     */
    public void onLeave(BaseScreen<?> screen) {

    }

    /**
     * Debug helper that prints each public onEvent* method with its parameter types and, for type
     * variables, their bounds and declaration.
     */
    public static void dumpTransitionSignature(Transition<?> transition) {
        Method[] methods = transition.getClass().getMethods();
        for (Method m : methods) {
            if (!m.getName().startsWith("onEvent")) {
                continue;
            }
            System.out.println("method: " + m.getName());
            Type[] gtypes = m.getGenericParameterTypes();
            Class<?>[] ptypes = m.getParameterTypes();
            for (Class<?> p : ptypes) {
                System.out.println(" --> param type: " + p);
            }

            for (Type gt : gtypes) {
                System.out.println(" -> generic type: " + gt);
                if (gt instanceof TypeVariable) {
                    TypeVariable<?> tv = (TypeVariable<?>) gt;
                    for (Type b : tv.getBounds()) {
                        System.out.println(" --> bound: " + (Class<?>) b);
                    }
                    GenericDeclaration d = tv.getGenericDeclaration();
                    System.out.println(" ---> declaration: " + (Class<?>) d);
                }
            }
        }
    }

    protected void trace(String msg) {
        String sh = toString();
        // Keeps the last three characters of toString() to tell instances apart. With Object's
        // default toString, such as MyState@4f2a7c, the tag becomes MyState:a7c.
        sh = sh.substring(sh.length() - 3, sh.length());
        sh = getClass().getSimpleName() + ":" + sh;
        msg = String.format("[%s]: %s", sh, msg);
        Timber.d(msg);
    }
}
