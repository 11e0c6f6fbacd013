/*
 * Lists Bluetooth devices and lets the user tap one to connect it as the HRM or SC sensor, or
 * long-press a saved sensor to release it. The shared BluetoothService holds the device list, scan
 * state and GATT links; this fragment gets it once the adapter is on (at view creation, after the
 * enable prompt, on rescan, or lazily in a handler) and registers two handlers with it. The list
 * adapter is rebuilt whenever the service reports devices, a toast is shown or a sensor is
 * released. Saved sensor choices live in BluetoothPreferences, which each click reloads. A rescan
 * runs a ScanTask that keeps the service scanning for about twelve seconds behind a progress
 * dialog, and scanning is stopped again when the task ends, is cancelled, or the fragment is
 * destroyed.
 */
package com.mirator.fona.ui.settings.bluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.FonaFragment;
import com.mirator.fona.model.bluetooth.BluetoothPreferences;
import com.mirator.fona.model.bluetooth.BluetoothService;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.UUID;

import timber.log.Timber;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SettingsBluetoothFragment extends FonaFragment {


    /**
     * Request code that ties the system enable-Bluetooth prompt, started from onCreateView and
     * from the switch, to its answer in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Replaced by each populateBluetoothDevicesForDisplay call; the click listeners read devices
     * from whichever adapter is current.
     */
    private SettingsBluetoothListAdapter mDataAdapter = null;

    /**
     * This is assigned when the adapter is already on at view creation, or later once the prompt
     * reports it on or a rescan finds it on. Until then it stays null.
     */
    BluetoothService mBTService;
    /**
     * Last text passed to showToast; the posted runnable reads this field when it runs, not a copy
     * taken at the call.
     */
    private String mText;
    private Switch mSwBTActive = null;


    /**
     * Connecting dialog shown after an item tap; mBluetoothDeviceConnectedHandler dismisses it
     * once the service reports a connection.
     */
    private ProgressDialog mProgressDlg;

    /**
     * Callbacks that get invoked when the user interacts with this fragment.
     */
    public interface CallbackBluetooth {
        void onSelectionChanged();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_bluetooth, container, false);

        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);

        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

        // A null adapter means the device has no Bluetooth at all; the switch is then disabled
        // further down.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // mBTService stays null on this path; the prompt's answer arrives in
                // onActivityResult, which fetches the service and registers the handlers.
                Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
            } else {
                mBTService = FonaApplication.get(getContext()).getFonaModel().getBluetoothService();
            }
        }

        mSwBTActive = (Switch) v.findViewById(R.id.swBluetooth);
        if(!mSwBTActive.hasOnClickListeners()) {

            mSwBTActive.setOnClickListener(new View.OnClickListener() {

                // Acts on the real adapter state rather than the switch position: when off, it
                // asks the system to enable Bluetooth; when on, it disables it and empties the
                // shown list.
                public void onClick(View view) {
                    BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

                    if (!bluetoothAdapter.isEnabled()) {
                        Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BT);
                        showToast("Bluetooth turned on");

                    } else {
                        bluetoothAdapter.disable();
                        // Clearing the service's list as well as detaching the adapter keeps a
                        // later populate call from showing devices found before Bluetooth was
                        // turned off.
                        if (mBTService != null)
                            mBTService.getBTDevices().clear();
                        ListView listView = (ListView) getView().findViewById(R.id.lvBluetoothDevices);
                        listView.setAdapter(null);
                    }
                }

            });

            if (bluetoothAdapter == null) {
                mSwBTActive.setEnabled(false);
                // With no adapter the switch stays unusable; the extra toast appears only when the
                // BLE feature is also absent.
                if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    showToast("BLE Not Supported");
                }
            } else {

                if (bluetoothAdapter.isEnabled()) {
                    mSwBTActive.setChecked(true);

                    // The isHandlerRegistered checks keep the same handler from being registered
                    // twice when the view is created again; onDestroyView removes both.
                    if (!mBTService.isHandlerRegistered(mFoundBluetoothDeviceHandler))
                        mBTService.registerHandler(mFoundBluetoothDeviceHandler);
                    if (!mBTService.isHandlerRegistered(mBluetoothDeviceConnectedHandler))
                        mBTService.registerHandler(mBluetoothDeviceConnectedHandler);
                    // A scan still running is stopped, so the list shows the devices the service
                    // already knows; new scans start only from the rescan menu item.
                    if (mBTService.isScanning())
                        mBTService.stopScanDevices();


                    populateBluetoothDevicesForDisplay(v);

                } else {
                    mSwBTActive.setChecked(false);
                    // Emptying the service's list keeps devices from before Bluetooth was switched
                    // off from reappearing; populate returns at once while the service is still
                    // null.
                    if (mBTService != null) {
                        mBTService.getBTDevices().clear();
                    }
                    populateBluetoothDevicesForDisplay(v);
                }
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handlers registered with the view are released with it.
        if (mBTService != null) {
            mBTService.unregisterHandler(mFoundBluetoothDeviceHandler);
            mBTService.unregisterHandler(mBluetoothDeviceConnectedHandler);
        }
    }

    /**
     * Returns without touching the list when there is no view (for example once it is destroyed)
     * or no service yet. getScreen() must implement CallbackBluetooth, since the cast fails
     * otherwise.
     */
    private void populateBluetoothDevicesForDisplay(View v) {
        if (v == null || mBTService == null)
            return;
        ListView listView = (ListView) v.findViewById(R.id.lvBluetoothDevices);



        mDataAdapter = new SettingsBluetoothListAdapter(
                v.getContext(),
                R.layout.listitem_bluetooth_device,
                mBTService.getBTDevices(),
                (CallbackBluetooth) getScreen());


        listView.setAdapter(mDataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = (BluetoothDevice) mDataAdapter.getItem(position);


                // Preferences are reloaded on every tap, so roles saved or cleared by
                // disconnectDevice are seen at once.
                BluetoothPreferences pref = BluetoothPreferences.load();

                // only devices that are not yet set as HRM or SC sensor can be connected
                if (!(pref.getHRTSensor() != null && device.getAddress().equals(pref.getHRTSensor().getAddress())
                        || pref.getSCSensor() != null && device.getAddress().equals(pref.getSCSensor().getAddress()))) {

                    View currentView = mDataAdapter.getView(position, view, parent);
                    currentView.setSelected(true);

                    // A device offering the HRM number is handled as a heart-rate sensor even if
                    // it also offers the SC one. Example: HRM sensor A is saved and the user taps
                    // B with the HRM number; B is not A, so the toast asks to disconnect the saved
                    // sensor first and nothing connects.
                    if (findCharacteristicOfDevice(device, 0x2A37)) // HRM
                    {
                        if (pref.getHRTSensor() == null || device.getAddress().equals(pref.getHRTSensor().getAddress())) {
                            mBTService.setHRMSensor(device);
                        } else {
                            showToast(getView().getResources().getString(R.string.settings_disconnect_device_hrm));
                            return;
                        }
                    } else if (findCharacteristicOfDevice(device, 0x2A5B)) // SC
                    {
                        // Same rule for SC: the device is set only when no SC sensor is saved;
                        // otherwise a toast asks to disconnect the saved one and the tap ends.
                        if (pref.getSCSensor() == null || device.getAddress().equals(pref.getSCSensor().getAddress()))
                            mBTService.setSCSensor(device);
                        else {
                            showToast(getView().getResources().getString(R.string.settings_disconnect_device_sc));
                            return;
                        }
                    }



                    // A device matching neither number also reaches this point and is connected
                    // without being set as a sensor.
                    mProgressDlg = new ProgressDialog(getContext());
                    mProgressDlg.setMessage(getView().getResources().getString(R.string.settings_connecting));
                    mProgressDlg.setIndeterminate(true);
                    mProgressDlg.setCancelable(true);
                    mProgressDlg.show();

                    mBTService.connectToDevice(device, true);

                }
                else {
                    if(getView() != null) {
                        showToast(getView().getResources().getString(R.string.settings_already_set));
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = (BluetoothDevice) mDataAdapter.getItem(position);

                BluetoothPreferences pref = BluetoothPreferences.load();

                // This toasts and returns false when the device matches no saved sensor.
                if (!(pref.getHRTSensor() != null && device.getAddress().equals(pref.getHRTSensor().getAddress()))
                        && !(pref.getSCSensor() != null && device.getAddress().equals(pref.getSCSensor().getAddress()))) {
                    // Long press only acts on saved sensors; for any other device it toasts and
                    // returns false, leaving the event unconsumed.
                    String text = getView().getResources().getString(R.string.settings_not_set);
                    showToast(text);
                    return false;
                }

                // Deselects the row's view before the release; disconnectDevice then rebuilds the
                // list.
                View currentView = mDataAdapter.getView(position, view, parent);
                currentView.setSelected(false);

                disconnectDevice(device);
                return true;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The rescan item is always shown but only enabled while the adapter is on; a missing
        // adapter counts as off.
        menu.findItem(R.id.action_bluetooth_rescan).setVisible(true);
        menu.findItem(R.id.action_bluetooth_rescan).setEnabled(bluetoothAdapter != null && bluetoothAdapter.isEnabled());

        super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        switch (item.getItemId()) {

            case R.id.action_bluetooth_rescan:
                // When the adapter is off nothing happens, but the item is still reported as
                // handled.
                if (bluetoothAdapter.isEnabled()) {
                    // Bluetooth may have been switched on outside the app since the view was made.
                    if (mBTService == null) {
                        mBTService = FonaApplication.get(getContext()).getFonaModel().getBluetoothService();
                        mBTService.registerHandler(mFoundBluetoothDeviceHandler);
                        mBTService.registerHandler(mBluetoothDeviceConnectedHandler);
                    }
                    new ScanTask().execute();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Both stopScanDevices and scanDevices(false) are called, the same cleanup ScanTask uses,
        // so a scan started by a rescan does not outlive the fragment.
        super.onDestroy();
        if (mBTService != null) {
            if (mBTService.isScanning())
                mBTService.stopScanDevices();
            mBTService.scanDevices(false);
        }
    }




    /**
     * onPreExecute restarts scanning and shows the dialog on the UI thread, doInBackground only
     * waits and advances the dialog, and onPostExecute or onCancelled stop scanning again.
     * mBTService must be set before execute, which the rescan path ensures.
     */
    private class ScanTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog mPd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mBTService.isScanning())
                mBTService.stopScanDevices();
            mBTService.scanDevices(true);
            mPd = new ProgressDialog(getContext());
            mPd.setMessage(getView().getResources().getString(R.string.settings_bluetooth_wait_scan));
            mPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPd.setCancelable(true);
            mPd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Each round sleeps one second and the loop stops after the round in which i*delay
            // first exceeds uptime: i runs 0 to 11, so twelve sleeps of about a second and
            // progress values 0, 10, and so on up to 110.
            int delay = 1000; // delay in milliseconds

            int uptime = 10000;

            int i = 0;
            while (true) {
                try {
                    Thread.sleep(delay);
                    mPd.setProgress((int) (i*10));
                    if (i * delay > uptime)
                        break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the wait early; the method still returns normally, so
                    // onPostExecute runs and stops the scan.
                    return null;
                }
                i++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mBTService.isScanning())
                mBTService.stopScanDevices();
            mBTService.scanDevices(false);

            if (mPd != null)
                mPd.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mBTService.isScanning())
                mBTService.stopScanDevices();
            mBTService.scanDevices(false);
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            Timber.d("Bluetooth: onConnectionStateChange Status: " + status);

            switch (newState) {
                case BluetoothGatt.STATE_CONNECTED:
                    Timber.d("Bluetooth: gattCallback STATE_CONNECTED " + gatt.getDevice().getAddress());

                    gatt.discoverServices();
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                    Timber.d("Bluetooth: gattCallback STATE_DISCONNECTED " + gatt.getDevice().getAddress());
                    BluetoothPreferences pref = BluetoothPreferences.load();
                    String text = "";
                    if(gatt == mBTService.getGattHRM()) {
                        gatt.disconnect();
                        gatt.close();
                        mBTService.setGattHRM(null);
                        text = String.format(getView().getResources().getString(R.string.settings_bluetooth_hr_sensor_disconnected), gatt.getDevice().getName() + "(" + gatt.getDevice().getAddress() + ")");
                    }
                    else
                    if(gatt == mBTService.getGattSC()) {
                        gatt.disconnect();
                        gatt.close();
                        mBTService.setGattSC(null);
                        text = String.format(getView().getResources().getString(R.string.settings_bluetooth_sc_sensor_disconnected), gatt.getDevice().getName() + "(" + gatt.getDevice().getAddress() + ")");
                    }

                    if (mProgressDlg.isShowing())
                        mProgressDlg.dismiss();
                    showToast(text);
                    break;
                default:
                    Timber.d("Bluetooth: gattCallback STATE_OTHER");
                    if (mProgressDlg.isShowing())
                        mProgressDlg.dismiss();
                    break;
            }
        }
    };


    /**
     * Clears every saved role the device holds: HRM, SC, or both if the same address is saved for
     * each. The live GATT link, sensor and battery level (-1) in the service are reset only when a
     * link exists, but the preference entry is always cleared and saved, and the list is then
     * rebuilt.
     */
    public void disconnectDevice(BluetoothDevice device) {

        BluetoothPreferences  pref = BluetoothPreferences.load();
        if(pref.getHRTSensor() != null && device.getAddress().equals(pref.getHRTSensor().getAddress())) {
            if(mBTService.getGattHRM() != null) {
                mBTService.getGattHRM().disconnect();
                mBTService.setGattHRM(null);
                mBTService.setHRMSensor(null);
                mBTService.setHRTSensorBatteryLevel(-1);
            }
            pref.setHRTSensor(null);
            pref.save();
            Timber.d("Bluetooth disconnectDevice HRM");
            populateBluetoothDevicesForDisplay(getView());
        }

        if(pref.getSCSensor() != null && device.getAddress().equals(pref.getSCSensor().getAddress())) {
            if(mBTService.getGattSC() != null) {
                mBTService.getGattSC().disconnect();
                mBTService.setGattSC(null);
                mBTService.setSCSensor(null);
                mBTService.setSCSensorBatteryLevel(-1);
            }
            pref.setSCSensor(null);
            pref.save();
            Timber.d("Bluetooth disconnectDevice SC");
            populateBluetoothDevicesForDisplay(getView());
        }

    }

    private int getGATTNumber(UUID uuid) {
        // Takes bits 32 to 47 of the UUID's high half, where the standard Bluetooth base UUID form
        // keeps the 16-bit number. Example: 00001234-0000-1000-8000-00805f9b34fb has high bits
        // 0x0000123400001000; the mask keeps 0x0000123400000000 and the shift gives 0x1234. The
        // top 16 bits are dropped, so abcd1234-... also gives 0x1234.
        return (int) ((uuid.getMostSignificantBits() & 0x0000FFFF00000000L) >> 32);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == REQUEST_ENABLE_BT) {
            // Only the enable prompt's answer is handled, and it is judged by the adapter's actual
            // state rather than by resultCode.
            BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if(bluetoothAdapter.isEnabled()) {
                // This is where a service first obtained after the prompt gets its handlers; the
                // checks avoid registering them twice if they are already in place.
                mBTService = FonaApplication.get(getContext()).getFonaModel().getBluetoothService();
                if (!mBTService.isHandlerRegistered(mFoundBluetoothDeviceHandler))
                    mBTService.registerHandler(mFoundBluetoothDeviceHandler);
                if (!mBTService.isHandlerRegistered(mBluetoothDeviceConnectedHandler))
                    mBTService.registerHandler(mBluetoothDeviceConnectedHandler);
                showToast("Status: BT Enabled");
            } else {
                showToast("Status: BT Disabled");
            }
        }
    }

    private void showToast(String toast) {
        mText = toast;

        // The Thread is only used as a Runnable and is never started, so run executes on the UI
        // thread; callers on other threads can therefore show toasts. Each toast also rebuilds the
        // device list.
        getActivity().runOnUiThread(new Thread(new Runnable() {
            public void run() {
                Toast t =  Toast.makeText(getActivity(), mText, Toast.LENGTH_LONG);
                t.show();
                populateBluetoothDevicesForDisplay(getView());
            }
        }));
    }


    private final BluetoothService.FoundBluetoothDeviceHandler mFoundBluetoothDeviceHandler = new BluetoothService.FoundBluetoothDeviceHandler() {
        @Override
        public void onUpdate(BluetoothService.UpdateBluetoothDeviceListEvent evt) {
            // The service can report devices before mBTService is set here, for instance while the
            // enable prompt is open; it is then fetched lazily, or the update is dropped if the
            // application or its model is not available.
            if (mBTService == null) {

                if (FonaApplication.get(getContext()) == null || FonaApplication.get(getContext()).getFonaModel() == null)
                    return;
                mBTService = FonaApplication.get(getContext()).getFonaModel().getBluetoothService();
            }
            // Rebuilds the whole adapter from the service's current device list on every update.
            populateBluetoothDevicesForDisplay(getView());
        }
    };

    private final BluetoothService.BluetoothDeviceConnectedHandler mBluetoothDeviceConnectedHandler = new BluetoothService.BluetoothDeviceConnectedHandler() {
        @Override
        public void onUpdate(BluetoothService.BluetoothDeviceConnectedEvent evt) {

            Timber.d("Bluetooth: device connected");

            if (mBTService == null) {

                if (FonaApplication.get(getContext()) == null || FonaApplication.get(getContext()).getFonaModel() == null)
                    return;
                mBTService = FonaApplication.get(getContext()).getFonaModel().getBluetoothService();
            }

            // Dismisses the connecting dialog from an item tap, if one was ever created and is
            // still showing.
            if (mProgressDlg != null) {
                if (mProgressDlg.isShowing())
                    mProgressDlg.dismiss();
            }
        }
    };

    public boolean findCharacteristicOfDevice(BluetoothDevice bluetoothDevice, int gattNumber) {

        // Looks through the service's discovered characteristics for one from the same device
        // address whose 16-bit number, from getGATTNumber, matches; a null list counts as no
        // match.
        ArrayList<BluetoothService.MyCharacteristic> chars = mBTService.getPossibleDeviceCharacteristics();
        if (chars == null)
            return false;

        for (BluetoothService.MyCharacteristic myChars : chars) {
            if (myChars.bluetoothDevice != null)
                if (myChars.bluetoothDevice.getAddress().equals(bluetoothDevice.getAddress()))
                    if (getGATTNumber(myChars.uuid) == gattNumber)
                        return true;
        }
        return false;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.settings_bluetooth_menu;
    }



}
