/*
 * A screen owns a lazily created fragment, a context, an event bus and an id, and runs subclass
 * hooks from final template methods. enter wraps onEnter while a flag is set; fragmentReady binds
 * the fragment the framework hands back, calls onFragmentReady unless entering, then onResume.
 * saveState and restoreState persist the drawer flag and the id before calling the subclass hooks
 * with the same bundle. post and postSticky move delivery onto the main looper before handing the
 * event to the bus.
 */
package com.mirator.common.ui.flow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.mirator.FonaException;
import com.mirator.fona.model.util.ArgUtils;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public abstract class BaseScreen<T extends Fragment> {
    public static final int ACTIONBAR_DEFAULT_MENU = 0;
    public static final int ACTIONBAR_NO_MENU = -1;
    private static final String KEY_BASE_SCREEN_SHOW_DRAWER = "keyBaseScreenShowDrawer";

    private static final String KEY_ID = "keyId";

    /**
     * Set by the constructor and replaced by restoreState.
     */
    private boolean mShowDrawer = false;
    /**
     * Created on first getFragment call, and replaced by whatever fragment fragmentReady receives.
     */
    private T mFragment = null;
    private Context mContext;
    /**
     * True only while onEnter runs inside enter.
     */
    private boolean mEntering = false;
    private EventBus mBus;
    /**
     * Set through setId from within the package, and saved and restored with the screen.
     */
    private String mId;

    protected BaseScreen(boolean showDrawer) {
        trace("ctor");
        mShowDrawer = showDrawer;
    }

    public boolean isShowDrawer() {
        return mShowDrawer;
    }

    public final void saveState(Bundle outState) {
        trace("saveState");
        // The base keys are written before onSaveState, so subclasses share this bundle and must
        // not reuse these two keys.
        outState.putBoolean(KEY_BASE_SCREEN_SHOW_DRAWER, mShowDrawer);
        outState.putString(KEY_ID, mId);
        onSaveState(outState);
    }

    public final void restoreState(Bundle inState, Context applicationContext) {
        trace("restoreState");
        // The context is assigned directly here, so onContextAvailable is not called, unlike in
        // setContext.
        mContext = applicationContext;
        // A missing entry restores the flag as false and the id as null.
        mShowDrawer = inState.getBoolean(KEY_BASE_SCREEN_SHOW_DRAWER);
        mId = inState.getString(KEY_ID);
        onRestoreState(inState);
    }

    @SuppressWarnings("unchecked")
    public T getFragment() {
        // The fragment is created once; later calls return the same instance until fragmentReady
        // replaces it.
        if (mFragment == null) {
            trace("getFragment: creating");
            mFragment = (T)createFragment();
        }

        return mFragment;
    }

    public final Context getContext() {
        return mContext;
    }

    // This section contains getters/setters for the ActionBar.
    // Derived classes must return the proper values in order to manipulate them.
    public int getTitleId() {
        return ACTIONBAR_NO_MENU;
    }

    @SuppressWarnings("unchecked")
    public final void fragmentReady(Fragment fragment) {
        // Checked before the logging and the cast below, which would otherwise dereference a null
        // fragment.
        ArgUtils.checkArgNotNull(fragment, "fragment was null");
        trace("fragmentReady " + fragment.getClass().getSimpleName());

        mFragment = (T)fragment;
        // while entering, onFragmentReady is skipped
        if (!mEntering) {
            // mEntering is true only while onEnter runs, so the skip applies only when
            // fragmentReady is reached from inside onEnter; onResume still runs in both cases.
            onFragmentReady(mFragment);
        }
        onResume();
        mEntering = false;
    }

    public final boolean enter(Context context) {
        trace("enter");
        mEntering = true;
        // The hook's result is returned unchanged; the default onEnter returns true.
        boolean entered = onEnter(context);
        mEntering = false;
        return entered;
    }

    public final void leave(Context context) {
        trace("leave");
        onLeave(context);
    }

    public void setEventBus(EventBus eventBus) {
        trace("setEventBus");
        mBus = eventBus;
    }

    public void post(final Object event) {
        trace("post: " + event.getClass().getSimpleName());
        // The runnable runs later on the main thread, so the bus it reads is the one set at that
        // time; a null bus throws FonaException there, not in the caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mBus == null) {
                    throw new FonaException("Event bus is NULL!");
                } else {
                    mBus.post(event);
                }
            }
        });
    }

    public void postSticky(final Object event) {
        trace("postSticky: " + event.getClass().getSimpleName());
        // Uses the same main-thread hop as post, but posts sticky, so EventBus keeps the event for
        // subscribers that register later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mBus.postSticky(event);
            }
        });
    }


    /* package */ void setId(String id) {
        mId = id;
    }

    protected String getId() {
        return mId;
    }

    protected abstract T createFragment();

    protected boolean onEnter(Context context) { return true; }

    protected void onLeave(Context context) {}

    protected void onResume() {}

    public void setContext(Context context) {
        // Stored first, so onContextAvailable can already read getContext().
        mContext = context;
        onContextAvailable(context);
    }

    protected void onContextAvailable(Context context) {}

    protected void onFragmentReady(T fragment)  {}

    protected void onSaveState(Bundle outState) {}

    protected void onRestoreState(Bundle inState) {}

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    private void trace(String msg) {
        // print only the last 3 characters of the hash. This will suffice to
        // match fragments properly while making the log easier to read.
        String hash = toString();
        // trace("enter") logs "[SimpleClassName:xyz]enter", where xyz stands for the last three
        // characters of toString(); unlike the fragments, no colon or space follows the bracket.
        String s = getClass().getSimpleName()
                + ":" + hash.substring(hash.length() - 3, hash.length());

        s = String.format("[%s]%s", s, msg);
        Timber.d(s);
    }
}
