/*
 * A dialog fragment that hands its screen binding and its attach, activity-created, resume,
 * save-state and resumeOnAttach steps to a FlowFragmentDelegate. onCreateDialog wraps whatever
 * createDialog returns: the dialog is made non-cancelable, a back key release is routed to the
 * activity's onBackPressed, and alert dialog buttons are tinted red once shown. A cancel posts a
 * Flow.CanceledEvent through the bound screen. Lifecycle callbacks are logged through trace.
 */
package com.mirator.common.ui.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.Button;

import com.mirator.controls.R;
import com.mirator.utils.DialogHelper;

import timber.log.Timber;

/**
 * A dialog fragment that is flow-aware (has an associated screen and provides lifetime callbacks)
 *
 */
public class BaseDialogFragment extends DialogFragment implements IFlowFragment {
    /**
     * Each fragment owns its own delegate, built with this fragment; the screen getters and
     * setters and the lifecycle steps below all go through it.
     */
    private FlowFragmentDelegate mDelegate = new FlowFragmentDelegate(this);

    public BaseScreen<?> getScreen() {
        return mDelegate.getScreen();
    }

    @Override
    public void setScreen(BaseScreen<?> screen) {
        mDelegate.setScreen(screen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        trace("onActivityCreated savedInstanceState!=null: " + (savedInstanceState != null));

        super.onActivityCreated(savedInstanceState);
        // Runs after the superclass step, passing the hosting activity and the saved state, which
        // is null on a first creation.
        mDelegate.onActivityCreated(getActivity(), savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Subclasses override this hook; the default returns DialogFragment's own dialog. A null
        // result skips all setup below and is only logged.
        Dialog dlg = createDialog(savedInstanceState);

        if (dlg != null) {
            // Back presses and outside touches therefore do not cancel the dialog on their own;
            // back is handled by the key listener below instead.
            dlg.setCancelable(false);
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only ACTION_UP is acted on, so one press, which delivers both a down and an
                    // up event, calls onBackPressed once. The activity check covers a fragment
                    // that is no longer attached.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
                            && (getActivity() != null)) {
                        getActivity().onBackPressed();
                    }
                    // Returns true for every key, so the dialog consumes all key events, not only
                    // back.
                    return true;
                }
            });

            if (dlg instanceof AlertDialog) {
                // The tint is applied in the show listener because the alert dialog's buttons are
                // only available once it is shown.
                dlg.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        if (dialogInterface instanceof AlertDialog) {
                            AlertDialog alertDialog = (AlertDialog) dialogInterface;
                            Button alertButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            // getButton gives null for a button the dialog does not have, so each
                            // of the three buttons is tinted only when present.
                            if (alertButton != null) {
                                alertButton.setTextColor(getResources().getColor(R.color.default_red));
                            }

                            alertButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            if (alertButton != null) {
                                alertButton.setTextColor(getResources().getColor(R.color.default_red));
                            }

                            alertButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            if (alertButton != null) {
                                alertButton.setTextColor(getResources().getColor(R.color.default_red));
                            }
                        }
                    }
                });
            }
        } else {
            Timber.i("Dialog was null");
        }
        return dlg;
    }

    protected Dialog createDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The event goes through the bound screen, so a screen must be set; with
        // setCancelable(false) this runs only when the dialog is cancelled explicitly.
        getScreen().post(new Flow.CanceledEvent());
        super.onCancel(dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Here the delegate runs after the superclass, unlike BaseFragment, which calls it first.
        mDelegate.onAttach(activity);
    }

    @Override
    public void onStop() {
        trace("onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        trace("onResume");
        super.onResume();
        mDelegate.onResume();
        // Styling is reapplied on every resume, after the delegate's resume step.
        DialogHelper.styleDialog(getResources(), getDialog());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        trace("onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The delegate writes into the same bundle after the superclass has saved its own state.
        mDelegate.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        trace("onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        trace("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        trace("onDetach");
        super.onDetach();
    }
    
    private void trace(String msg) {
        // print only the last 3 characters of the hash. This will suffice to
        // match fragments properly while making the log easier to read.
        String hash = toString();
        // A call such as trace("onPause") logs "[SimpleClassName:xyz]: onPause", where xyz stands
        // for the last three characters of toString().
        String s = String.format("[%s]: %s",
                getClass().getSimpleName() + ":" + hash.substring(hash.length() - 3, hash.length()), msg);

        Timber.d(s);
    }

    @Override
    public void resumeOnAttach() {
        // Delegated unchanged; the delegate holds the state this step uses.
        mDelegate.resumeOnAttach();
    }

    public String getTitle() {
        // Null by default; subclasses may override to supply a title.
        return null;
    }
}
