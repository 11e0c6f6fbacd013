/*
 * Start-up activity that hosts the WelcomeFlow, makes sure the required runtime permissions are
 * granted, and relays download events into the flow. onCreate either shows an info dialog whose OK
 * button leads to checkPermissions, or calls checkPermissions at once. Both paths end in
 * onRequestPermissionsResult, which finishes the activity if a permission was denied. While
 * resumed, the activity is the download service's callback and has a handler registered: finished
 * download lists go to the flow bus, and completed-download updates refresh map categories and
 * request a restart dialog from the screen.
 */
package com.mirator.fona.ui.init;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.Toast;

import com.mirator.common.ui.flow.BackPressedEvent;
import com.mirator.common.ui.flow.Flow;
import com.mirator.common.ui.flow.FlowActivity;
import com.mirator.fona.FonaApplication;
import com.mirator.fona.service.download.DownloadList;
import com.mirator.fona.service.download.DownloadService;
import com.mirator.fona.ui.common.DownloadListCompleteEvent;
import com.mirator.fona.ui.mymaps.events.StartRestartDialogEvent;
import com.mirator.fona.ui.welcome.WelcomeFlow;

import de.greenrobot.event.EventBus;
import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class InitActivity extends FlowActivity implements DownloadService.DownloadCompleteCallback {

    /**
     * Held in a field so that the very same instance is passed to registerHandler in onResume and
     * to unregisterHandler in onPause.
     */
    private DownloadService.DownloadCompleteUpdateHandler mDownloadCompleteHandler = new DownloadService.DownloadCompleteUpdateHandler() {

        @Override
        public void onUpdate(DownloadService.DownloadCompleteUpdateEvent e) {

            // refresh the map categories and offer a restart
            FonaApplication.get(InitActivity.this)
                    .getFonaServices()
                    .getMyMapsService()
                    .updateMapCategories(true, getContext(), -1);
            getScreen().post(new StartRestartDialogEvent());
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_init_layout);

        //hide the actionbar
        ActionBar ab = getActionBar();
        ab.hide();

        // Becomes true when at least one required permission is not yet granted; in that case the
        // info dialog comes first, otherwise checkPermissions runs directly and takes its
        // all-granted path.
        boolean hasPermission = false;

        for (String perm : FONA_REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(InitActivity.this, perm) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            }
        }
        if (hasPermission)
            showInfo();
        else
            checkPermissions();

    }

    /**
     * Calls the inherited onBackPressed rather than the inherited propagateBackPress;
     * activityBackPress below does the reverse.
     */
    @Override
    public void propagateBackPress() {
        super.onBackPressed();
    }

    /**
     * Unregisters first so each onResume starts from an unregistered handler before adding it
     * again.
     */
    private void registerDownloadFinishedHandler() {
        unregisterDownloadFinishedHandler();
        FonaApplication.get(this)
                .getFonaServices()
                .getDownloadService()
                .registerHandler(mDownloadCompleteHandler);
    }

    private void unregisterDownloadFinishedHandler() {
        FonaApplication.get(this)
                .getFonaServices()
                .getDownloadService()
                .unregisterHandler(mDownloadCompleteHandler);
    }

    /**
     * Hands out the application context rather than the activity, e.g. to updateMapCategories and
     * to shutdown.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Shuts the services down if they are still running, then registers for download callbacks.
     */
    @Override
    protected void onResume() {

        // Shutdown happens only when the Unav service reports it has started; the download
        // callback and handler are set afterwards either way.
        if (FonaApplication.get(this).getUnavService().isStarted()) {
            FonaApplication.get(getContext()).shutdown();
        }

        FonaApplication.get(this).getFonaServices().getDownloadService().setCallback(InitActivity.this);
        registerDownloadFinishedHandler();
        super.onResume();
    }

    @Override
    public void setSelectedNavigationItem(int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar home button becomes a BackPressedEvent on the screen so the flow treats
        // it as a back press; other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                getScreen().post(new BackPressedEvent());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (!FonaApplication.get(this).getFonaServices().getBillingService().getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Timber.d("onActivityResult handled by IABUtil.");
        }

    }

    @Override
    protected void onPause() {
        unregisterDownloadFinishedHandler();
        super.onPause();
    }

    @Override
    protected int getContentFrameId() {
        return R.id.content_frame;
    }

    @Override
    protected Flow<?> createMainFlow(EventBus bus) {
        return new WelcomeFlow(this, bus, this);
    }

    public void activityBackPress() {
        super.propagateBackPress();
    }

    /**
     * Posts the completed download list to the flow event bus as a sticky event.
     */
    @Override
    public void downloadComplete(DownloadList dlList) {
        // Sticky posting keeps the latest DownloadListCompleteEvent in the bus, so a subscriber
        // that registers for sticky events later still receives it.
        mBus.postSticky(new DownloadListCompleteEvent(dlList));
    }

    /**
     * Used both for the real permission request and for the direct call with mocked results, and
     * matched in onRequestPermissionsResult.
     */
    public static final int FONA_REQUEST_CODE_ASK_PERMISSIONS = 1;
    public static final String[] FONA_REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.VIBRATE,
            Manifest.permission.INTERNET,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE
    };

    /**
     * Requests only the permissions not yet granted, so if just location is missing, only that one
     * is asked for. When none is missing, it builds one PERMISSION_GRANTED entry per required
     * permission and calls onRequestPermissionsResult itself, so both cases finish in the same
     * method.
     */
    protected void checkPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String perm : FONA_REQUIRED_PERMISSIONS) {

            if (ContextCompat.checkSelfPermission(InitActivity.this, perm) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(perm);
            }
        }

        if (!missingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), FONA_REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            //mock grant results here, just to have one code path
            int[] grantResults = new int[FONA_REQUIRED_PERMISSIONS.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(FONA_REQUEST_CODE_ASK_PERMISSIONS, FONA_REQUIRED_PERMISSIONS, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case FONA_REQUEST_CODE_ASK_PERMISSIONS: {

                for (int i = permissions.length - 1; i >= 0; i--) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(InitActivity.this, "Required permission '" + permissions[i] + "' not granted, exiting", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }

            }
        }
    }

    /**
     * Runs on the UI thread and skips the dialog if the activity is already finishing. The dialog
     * cannot be cancelled, so the only way forward is OK, which runs checkPermissions.
     */
    protected void showInfo() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!InitActivity.this.isFinishing()) {

                    new AlertDialog.Builder(InitActivity.this)
                            .setTitle(R.string.show_info_title)
                            .setMessage(R.string.show_info_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPermissions();
                                }
                            })
                            .show();

                }

            }
        });

    }

}
