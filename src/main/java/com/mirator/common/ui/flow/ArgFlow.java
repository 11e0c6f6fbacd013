/*
 * Extends a flow with one typed argument object that is set when the flow starts and survives
 * state saving. start stores the arguments and then starts the base flow. saveState and
 * restoreState first run the base flow's own state handling, then offer subclasses the saveArgs
 * and restoreArgs hooks. When the hooks decline, the argument's class name and its Gson JSON go
 * into the bundle and are read back from it.
 */
package com.mirator.common.ui.flow;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.mirator.FonaException;
import com.mirator.fona.integration.util.GsonHelper;

import de.greenrobot.event.EventBus;

/**
 * An {@link Flow} that takes arguments
 *
 * @param <A> The type of the arguments to the Flow
 * @param <C> The context type for this flow
 */

public abstract class ArgFlow<A, C> extends Flow<C> {
    private static final String KEY_FLOW_ARGS = "keyFlowArgs";
    private static final String KEY_FLOW_ARGS_TYPE = "keyFlowArgsType";

    private A mArgs;

    public ArgFlow(IFlowHost flowHost, EventBus bus, int eventBusPrio) {
        super(flowHost, bus, eventBusPrio);
    }

    public void start(A flowArgs) {
        // Set before the base start runs, so anything that start triggers can already read
        // getArgs().
        mArgs = flowArgs;
        super.start();
    }

    public A getArgs() {
        return mArgs;
    }

    @Override
    public void saveState(Bundle args) {
        super.saveState(args);

        Gson gson = GsonHelper.gsonInstance();

        A flowArgs = getArgs();

        // A true return means the subclass wrote the arguments itself, and the class-name and JSON
        // fallback is skipped.
        if (!saveArgs(flowArgs, args)) {
            args.putString(KEY_FLOW_ARGS_TYPE, flowArgs.getClass().getName());
            args.putString(KEY_FLOW_ARGS, gson.toJson(flowArgs));
        }
    }

    @Override
    public void restoreState(Context applicationContext, Bundle args) {
        super.restoreState(applicationContext, args);

        mArgs = restoreArgs(applicationContext, args);
        // A null from the hook, which is the default, selects the JSON fallback written by
        // saveState.
        if (mArgs == null) {
            Gson gson = GsonHelper.gsonInstance();
            String classNameOfArgs = args.getString(KEY_FLOW_ARGS_TYPE);

            try {
                // The class is resolved through this flow's class loader, so the argument type
                // must be loadable from it; a ClassNotFoundException is rethrown as a
                // FonaException.
                Class<?> classOfArgs = getClass().getClassLoader().loadClass(classNameOfArgs);
                mArgs = (A) gson.fromJson(args.getString(KEY_FLOW_ARGS), classOfArgs);
            }
            catch (ClassNotFoundException e) {
                throw new FonaException(e);
            }
        }
    }

    protected A restoreArgs(Context applicationContext, Bundle args) {
        return null;
    }

    protected boolean saveArgs(A args, Bundle outState) {
        return false;
    }

}
