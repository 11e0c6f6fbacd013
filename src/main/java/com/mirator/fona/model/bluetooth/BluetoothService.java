/*
 * Finds, connects to and reads up to two saved Bluetooth LE sensors, one heart-rate and one
 * speed/cadence, and passes their values on as sticky update events. Init loads the saved sensors
 * and starts a scan. Scan results go to connectToDevice, which opens a GATT connection through the
 * shared gattCallback. On connection, services are discovered, and EnableCharacteristics runs a
 * background thread that turns on notifications and reads battery levels one request at a time.
 * The mBusy flag is set before each request and cleared by onDescriptorWrite or
 * onCharacteristicRead. Incoming values are decoded in the read and change callbacks, and a
 * disconnect resets that sensor's state and posts zero values.
 */
package com.mirator.fona.model.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mirator.fona.integration.IUnavService;
import com.mirator.fona.model.FonaService;
import com.mirator.fona.model.IFonaConfig;
import com.mirator.fona.model.IModelController;
import com.mirator.fona.model.util.IUpdateEvent;
import com.mirator.fona.model.util.UpdateHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * The API-21 target only covers the newer scanner calls for lint; the code still checks SDK_INT at
 * runtime and falls back to the older LeScanCallback below Lollipop.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BluetoothService extends FonaService implements IModelController {
    private IUnavService mUnavService;
    private IFonaConfig mFonaConfig;
    /**
     * Set by the pre-Lollipop scan callback to whichever saved sensor's name matches the
     * advertised device, or null when neither matches.
     */
    BluetoothDevice mActualSensor;

    /**
     * True only while the Lollipop-and-later scanner has been started, so a second start is
     * skipped. It is cleared by a stop or by onScanFailed. The pre-Lollipop path never touches it.
     */
    private Boolean mScanning = false;

    /**
     * Every device reported by a scan or connected over GATT, each added once. Writers lock on the
     * list itself.
     */
    private ArrayList<BluetoothDevice> mBTDevices;
    /**
     * One entry per device and measurement-characteristic UUID pair found during service
     * discovery, for heart-rate or speed/cadence measurements.
     */
    private ArrayList<MyCharacteristic> mPossibleDeviceCharacteristics;

    /**
     * -1 means no level has been read yet; a disconnect resets it to -1.
     */
    int mHRTSensorBatteryLevel = -1;
    int mSCSensorBatteryLevel = -1;

    /**
     * Connections to the saved heart-rate and speed/cadence sensors, null while none is open.
     * mGatt holds a connection to a clicked device that is not yet a saved sensor.
     */
    private BluetoothGatt mGattHRM = null;
    private BluetoothGatt mGattSC = null;
    private BluetoothGatt mGatt = null;

    private BluetoothGattCharacteristic mCharacteristicHRM;
    private BluetoothGattCharacteristic mCharacteristicSC;
    private BluetoothGattCharacteristic mBatteryLevelCharacteristicHRM;
    private BluetoothGattCharacteristic mBatteryLevelCharacteristicSC;

    /**
     * Property bits of the last speed/cadence characteristic handled by onCharacteristicRead.
     */
    private int mFlag;


    /**
     * A device the user clicked that is not a saved sensor. The first heart-rate or speed/cadence
     * measurement found during discovery consumes it and makes it that sensor.
     */
    private BluetoothDevice mTemporaryClickedDevice = null;

    // Make operations synchronous
    private boolean mBusy = false;
    /**
     * Held for the whole of each setup thread, so discoveries on two devices enable their
     * characteristics one after the other, not interleaved.
     */
    private final Object mSetupLock = new Object();
    /**
     * Milliseconds slept so far in the current WaitBusy, capped at 10000.
     */
    private int mWaitTotal = 0;

    /**
     * 16-bit Bluetooth SIG assigned numbers for services and characteristics, compared against the
     * value that getGATTNumber extracts from a full UUID.
     */
    public static final int GATT_SERVICE_HEART_RATE = 0x180D;
    public static final int GATT_CHARACTERISTIC_HEART_RATE_MEASUREMENT = 0x2A37;
    public static final int GATT_SERVICE_BATTERY_SERVICE = 0x180F;
    public static final int GATT_CHARACTERISTIC_BATTERY_LEVEL_MEASUREMENT = 0x2A19;
    public static final int GATT_SERVICE_RUNNING_SPEED_CADENCE = 0x1814;
    public static final int GATT_CHARACTERISTIC_RUNNING_SPEED_CADENCE_MEASUREMENT = 0x2A53;
    public static final int GATT_SERVICE_SPEED_CADENCE = 0x1816;
    public static final int GATT_CHARACTERISTIC_SPEED_CADENCE_MEASUREMENT = 0x2A5B;
    /**
     * Saved sensors, loaded from BluetoothPreferences in Init and matched against other devices by
     * address.
     */
    BluetoothDevice mHRTSensor;
    BluetoothDevice mSCSensor;

    BluetoothAdapter mBluetoothAdapter;

    private BluetoothLeScanner mLEScanner;
    private ScanSettings mSettings;
    /**
     * Left empty, so the scanner reports every advertising device and connectToDevice picks out
     * the saved sensors.
     */
    private List<ScanFilter> mScanFilters;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    /**
     * Each callback is created once and kept, so a stop passes the same instance that started the
     * scan.
     */
    private ScanCallback mScanCallback = null;

    /**
     * The lists are created before Init, because Init may start a scan whose results reach
     * connectToDevice and add to mBTDevices.
     */
    public BluetoothService(IUnavService unavService, IFonaConfig fonaConfig) {
        mUnavService = unavService;
        mFonaConfig = fonaConfig;
        mBTDevices = new ArrayList<BluetoothDevice>();
        mPossibleDeviceCharacteristics = new ArrayList<>();

        Init();
    }

    /**
     * Returns without scanning when no sensor is saved or there is no adapter. If the adapter is
     * off, it launches the system enable request instead of scanning, and this call then starts no
     * scan.
     */
    public  void Init()
    {
        BluetoothPreferences preferences = BluetoothPreferences.load();
        mHRTSensor = preferences.getHRTSensor();
        mSCSensor = preferences.getSCSensor();

        // getSystemService can return null; mBluetoothAdapter then stays null and the early return
        // below applies.
        BluetoothManager manager = (BluetoothManager) mUnavService.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }

        if ((mHRTSensor != null) || (mSCSensor != null))
        {
            // Checks if Bluetooth is supported on the device.
            boolean bluetoothSupported = false;
            if (mBluetoothAdapter == null) {
                return;
            }
            else
            {
                // The LE scan APIs used here start at API 18, so below that the device is treated
                // as unsupported.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    bluetoothSupported = true;
                }
            }

            if (mUnavService.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && bluetoothSupported)
            {
                if (!mBluetoothAdapter.isEnabled()) {

                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The context comes from mUnavService and is not necessarily an Activity, and
                    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from such a
                    // context.
                    enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mUnavService.getContext().startActivity(enableBtIntent);
                } else {
                    // false picks scan mode 0, which is ScanSettings.SCAN_MODE_LOW_POWER.
                    scanDevices(false);
                }
            }
        }
    }

    /**
     * Sends a read only when gatt belongs to a saved sensor by address and is that sensor's stored
     * connection. It keeps the characteristic so that RequestBatteryLevelHRM or
     * RequestBatteryLevelSC can read it again later. The value arrives in onCharacteristicRead,
     * which stores it and clears mBusy.
     */
    public void RequestBatteryLevel(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        if (mHRTSensor != null && gatt.getDevice().getAddress().equals(mHRTSensor.getAddress())) {
            if (mGattHRM != null && gatt.equals(mGattHRM))
            {
                Timber.d("Bluetooth: Request battery level HRM");
                mBatteryLevelCharacteristicHRM = characteristic;

                if (!mGattHRM.readCharacteristic(mBatteryLevelCharacteristicHRM)) {
                    Timber.e("Bluetooth request battery HRT erroneous!");
                }
            }
        }
        else if (mSCSensor != null && gatt.getDevice().getAddress().equals(mSCSensor.getAddress())) {
            if (mGattSC != null && gatt.equals(mGattSC)) {

                Timber.d("Bluetooth: Request battery level SC");
                mBatteryLevelCharacteristicSC = characteristic;
                if (!mGattSC.readCharacteristic(mBatteryLevelCharacteristicSC)) {
                    Timber.e("Bluetooth request battery SC erroneous!");
                }
            }
        }
    }
    /**
     * Does nothing until RequestBatteryLevel has stored the heart-rate sensor's battery
     * characteristic and a connection is open.
     */
    public void RequestBatteryLevelHRM()
    {
        if (mBatteryLevelCharacteristicHRM != null && mGattHRM!= null) {
            if (!mGattHRM.readCharacteristic(mBatteryLevelCharacteristicHRM)) {
                Timber.e("Bluetooth request battery HRT erroneous!");
            }
        }
    }
    /**
     * Same as RequestBatteryLevelHRM, using the speed/cadence sensor's stored characteristic and
     * connection.
     */
    public void RequestBatteryLevelSC()
    {
        if (mBatteryLevelCharacteristicSC != null && mGattSC != null) {
            if (!mGattSC.readCharacteristic(mBatteryLevelCharacteristicSC)) {
                Timber.e("Bluetooth request battery SC erroneous!");
            }
        }
    }
    /**
     * Returns true only when no LE scanner is available, for example while Bluetooth is off.
     * Otherwise it starts scanning and returns false. The settings are rebuilt on every call, but
     * scanLeDevice skips the start while mScanning is true, so a new mode applies only after a
     * stop.
     */
    public boolean scanDevices(boolean lowlatency) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Needs mBluetoothAdapter to be non-null; Init returns early without reaching here
            // when there is no adapter.
            mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mLEScanner == null)
                return true;
            int mode = 0;
            if (lowlatency)
                mode = ScanSettings.SCAN_MODE_LOW_LATENCY;
            mSettings = new ScanSettings.Builder()
                    .setScanMode(mode)
                    .build();
            mScanFilters = new ArrayList<ScanFilter>();
        }
        scanLeDevice(true);

        return false;
    }

    public void stopScanDevices() {
        scanLeDevice(false);
    }

    /**
     * Starting on API 21+ relies on mLEScanner and mSettings having been set by scanDevices.
     * Stopping fetches the scanner itself, and on API 21+ stops only while the adapter is enabled.
     */
    private void scanLeDevice(final boolean enable) {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return;

        if (enable) {
            // The pre-Lollipop start does not check or set mScanning, so every call starts the
            // legacy scan again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (mLeScanCallback == null) {

                    InitOldScanCallback();
                }

                Timber.d("Bluetooth: start scan");
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                return;
            }

            if (mScanning)
                return;

            if (mScanCallback == null) {

                InitNewerScanCallback();
            }

            Timber.d("Bluetooth: start scan %s", mSettings.getScanMode() == ScanSettings.SCAN_MODE_LOW_LATENCY ? "LOW_LATENCY" : "LOW_POWER");
            mLEScanner.startScan(mScanFilters, mSettings, mScanCallback);
            mScanning = true;

        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (mLeScanCallback == null) {

                    InitOldScanCallback();
                }

                Timber.d("Bluetooth: stop scan");
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }

            else if (mBluetoothAdapter.isEnabled()) {
                // A stop can come before any start, so the scanner may not have been fetched yet.
                if (mLEScanner == null) {
                    mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }

                if (mScanCallback == null) {
                    InitNewerScanCallback();
                }
                if (mLEScanner != null) {
                    Timber.d("Bluetooth: stop scan");
                    mLEScanner.stopScan(mScanCallback);
                }
                mScanning = false;

            }
        }
    }

    /**
     * Matches scanned devices to the saved sensors by advertised name rather than address. If both
     * names match, the speed/cadence sensor wins because it is checked second. Only a match
     * reaches connectToDevice, so unmatched devices never enter mBTDevices on this path.
     */
    private void InitOldScanCallback()
    {
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                    mActualSensor = null;

                    if (mHRTSensor != null && mHRTSensor.getName() != null && mHRTSensor.getName().equals(device.getName()))
                        mActualSensor = mHRTSensor;
                    if (mSCSensor != null && mSCSensor.getName() != null && mSCSensor.getName().equals(device.getName()))
                        mActualSensor = mSCSensor;

                    if (mActualSensor != null)
                        connectToDevice(mActualSensor, false);
            }
        };
    }

    /**
     * Every device with a non-empty name is passed to connectToDevice, which lists it but
     * auto-connects only the saved sensors because fromClick is false.
     */
    private void InitNewerScanCallback()
    {
        mScanCallback = new ScanCallback() {

            @Override
            public void onScanResult(int callbackType, final ScanResult result) {

                // Results can still arrive after Bluetooth is switched off; these are ignored.
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
                    return;

                BluetoothDevice device = result.getDevice();
                if (device.getName() != null && !device.getName().isEmpty()) {
                    Timber.d("Bluetooth: scanresult " + device.getName());

                    connectToDevice(device, false);
                }

            }

            @Override
            public void onScanFailed(int errorCode) {
                // Only the already-started error is logged; every failure resets mScanning so the
                // next scanDevices call can start again.
                if (errorCode == SCAN_FAILED_ALREADY_STARTED) {
                    Timber.e("Bluetooth: Scan Failed Error Code: " + errorCode);
                }

                mScanning = false;


            }
        };
    }

    /**
     * Ignored entirely while mBusy is set, including the list update, so results that arrive
     * during a setup step are dropped. A saved sensor gets a connection when it has none or its
     * stored one is not among the connected GATT devices. A clicked unknown device connects only
     * while at least one sensor slot is free. autoConnect=true lets the stack connect whenever the
     * device becomes reachable.
     */
    public void connectToDevice(BluetoothDevice device, Boolean fromClick) {
        if (mBusy) return;
        BluetoothManager mBluetoothManager = (BluetoothManager)mUnavService.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        List<BluetoothDevice> gattDevices = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

        if (mHRTSensor != null && ((mGattHRM == null) || (mGattHRM != null && !gattDevices.contains(mGattHRM.getDevice()))) && device.getAddress().equals(mHRTSensor.getAddress())) {
            Timber.d("Bluetooth: connect HRM: " + device.getName());
            mGattHRM = device.connectGatt(mUnavService.getContext(), true, gattCallback);
        } else if (mSCSensor != null && ((mGattSC == null) || (mGattSC != null && !gattDevices.contains(mGattSC.getDevice()))) && device.getAddress().equals(mSCSensor.getAddress())) {
            Timber.d("Bluetooth: connect SC: " + device.getName());
            mGattSC = device.connectGatt(mUnavService.getContext(), true, gattCallback);
        } else if (fromClick && (mGattHRM == null || mGattSC == null)) {
            Timber.d("Bluetooth: connect Unknown: " + device.getName());
            // Remembered so that EnableCharacteristics can promote this device to a sensor once
            // its services show what it measures.
            mTemporaryClickedDevice = device;
            mGatt = device.connectGatt(mUnavService.getContext(), true, gattCallback);
        }

        // UpdateBluetoothDeviceListEvent is posted only when the device is new to the list;
        // repeated scan results post nothing.
        synchronized (mBTDevices) {
            if (!mBTDevices.contains(device)) {
                mBTDevices.add(device);
                postSticky(new UpdateBluetoothDeviceListEvent());
            }
        }
    }


    /**
     * Linear search comparing device address and characteristic UUID, so separate BluetoothDevice
     * objects for the same address count as one device.
     */
    private boolean hasPossibleDeviceCharacteristic(BluetoothDevice device, UUID uuid) {
        for (MyCharacteristic m : mPossibleDeviceCharacteristics) {
            if (m.bluetoothDevice.getAddress().equals(device.getAddress()) && m.uuid.equals(uuid))
                return true;
        }
        return false;
    }

    /**
     * Takes bits 32 to 47 of the UUID's high half, where the 16-bit short number sits in Bluetooth
     * base UUIDs. Example: 0000180d-0000-1000-8000-00805f9b34fb has high bits 0x0000180d00001000;
     * masking gives 0x0000180d00000000, and the shift gives 0x180D, which is
     * GATT_SERVICE_HEART_RATE.
     */
    private int getGATTNumber(UUID uuid) {
        int n = (int) ((uuid.getMostSignificantBits() & 0x0000FFFF00000000L) >> 32);
        return n;
    }
    /**
     * Gives -1 for a device that is neither saved sensor, and also before a sensor's first battery
     * read.
     */
    public int getBatteryLevel(BluetoothDevice device) {

        if (mHRTSensor != null && device.getAddress().equals(mHRTSensor.getAddress())) {
            return mHRTSensorBatteryLevel;
        } else if (mSCSensor != null && device.getAddress().equals(mSCSensor.getAddress())) {
            return mSCSensorBatteryLevel;
        }
        return -1;
    }
    public BluetoothGatt getGattHRM() {
        return mGattHRM;
    }
    public void setGattHRM(BluetoothGatt GattHRM) {
        this.mGattHRM = GattHRM;
    }
    public BluetoothGatt getGattSC() {
        return mGattSC;
    }
    public void setGattSC(BluetoothGatt GattSC) {
        this.mGattSC = GattSC;
    }
    public BluetoothGattCharacteristic getCharacteristicHRM() {
        return mCharacteristicHRM;
    }
    public BluetoothGattCharacteristic getCharacteristicSC() {
        return mCharacteristicSC;
    }
    /**
     * Returns the live list, which connectToDevice and the GATT callback change while holding its
     * monitor.
     */
    public ArrayList<BluetoothDevice> getBTDevices() {
        return mBTDevices;
    }
    public boolean isScanning() {
        return mScanning;
    }
    public boolean isBusy() { return mBusy; }
    /**
     * Setting true makes connectToDevice ignore calls and makes WaitBusy wait, for up to 10
     * seconds.
     */
    public void setBusy(boolean busy) { this.mBusy = busy; }
    public ArrayList<MyCharacteristic> getPossibleDeviceCharacteristics() {
        return mPossibleDeviceCharacteristics;
    }
    /**
     * Changes only the in-memory sensor; EnableCharacteristics saves the sensor to preferences
     * once its characteristic is found.
     */
    public void setHRMSensor(BluetoothDevice hrtSensor) {
        this.mHRTSensor = hrtSensor;
    }
    public void setSCSensor(BluetoothDevice scSensor) {
        this.mSCSensor = scSensor;
    }
    public void setHRTSensorBatteryLevel(int HRTSensorBatteryLevel) {
        this.mHRTSensorBatteryLevel = HRTSensorBatteryLevel;
    }
    public void setSCSensorBatteryLevel(int SCSensorBatteryLevel) {
        this.mSCSensorBatteryLevel = SCSensorBatteryLevel;
    }

    public IUnavService getUnavService() {
        return mUnavService;
    }

    //
    // Handlers
    //

    public abstract static class BluetoothDeviceConnectedHandler extends UpdateHandler<BluetoothDeviceConnectedEvent> {
        /**
         * Binds the handler to BluetoothDeviceConnectedEvent, which onConnectionStateChange posts
         * on every connection.
         */
        public BluetoothDeviceConnectedHandler() {
            super(BluetoothDeviceConnectedEvent.class);
        }
    }

    //
    // Events
    //
    public static class BluetoothDeviceConnectedEvent implements IUpdateEvent {

    }


    /**
     * Receives the list-changed event posted when a device is added, a sensor is set up, a battery
     * level arrives or a sensor disconnects.
     */
    public abstract static class FoundBluetoothDeviceHandler extends UpdateHandler<UpdateBluetoothDeviceListEvent> {
        public FoundBluetoothDeviceHandler() {
            super(UpdateBluetoothDeviceListEvent.class);
        }
    }

    //
    // Events
    public static class UpdateBluetoothDeviceListEvent implements IUpdateEvent {

    }


    public abstract static class BatteryLevelDeviceSCUpdateHandler extends UpdateHandler<BatteryLevelDeviceSCUpdateEvent> {
        public BatteryLevelDeviceSCUpdateHandler() {
            super(BatteryLevelDeviceSCUpdateEvent.class);
        }
    }

    public abstract static class BatteryLevelDeviceHRMUpdateHandler extends UpdateHandler<BatteryLevelDeviceHRMUpdateEvent> {
        public BatteryLevelDeviceHRMUpdateHandler() {
            super(BatteryLevelDeviceHRMUpdateEvent.class);
        }
    }

    /**
     * Carries the battery percentage read from the heart-rate sensor, or 0 after a disconnect,
     * while mHRTSensorBatteryLevel itself goes to -1.
     */
    public static class BatteryLevelDeviceHRMUpdateEvent implements IUpdateEvent {
        private int mBatteryLevelDeviceHRM;

        public BatteryLevelDeviceHRMUpdateEvent(int batterylevel) {
            mBatteryLevelDeviceHRM = batterylevel;
        }
        public int getBatteryLevelDeviceHRM() {
            return mBatteryLevelDeviceHRM;
        }
        public void setBatteryLevelDeviceHRM(int batterylevel) {
            mBatteryLevelDeviceHRM = batterylevel;
        }
    }
    /**
     * Same as the heart-rate battery event, for the speed/cadence sensor.
     */
    public static class BatteryLevelDeviceSCUpdateEvent implements IUpdateEvent {
        private int mBatteryLevelDeviceSC;

        public BatteryLevelDeviceSCUpdateEvent(int batterylevel) {
            mBatteryLevelDeviceSC = batterylevel;
        }
        public int getBatteryLevelDeviceSC() {
            return mBatteryLevelDeviceSC;
        }
        public void setBatteryLevelDeviceSC(int batterylevel) {
            mBatteryLevelDeviceSC = batterylevel;
        }
    }

    public abstract static class SpeedCadenceUpdateHandler extends UpdateHandler<SpeedCadenceUpdateEvent> {
        public SpeedCadenceUpdateHandler() {
            super(SpeedCadenceUpdateEvent.class);
        }
    }

    /**
     * Raw cumulative revolution counts and last-event times as decoded from the measurement. All
     * four are 0 after a disconnect, and fields absent from a packet are 0.
     */
    public static class SpeedCadenceUpdateEvent implements IUpdateEvent {
        private int mWheelRevCumulated;
        private int mLastWheelEventTime;
        private int mCrankRevCumulated;
        private int mLastCrankEventTime;

        public SpeedCadenceUpdateEvent(int wheelrevcumulated, int lastwheeleventtime, int crankrevcumulated, int lastcrankeventtime) {
            mWheelRevCumulated = wheelrevcumulated;
            mLastWheelEventTime = lastwheeleventtime;
            mCrankRevCumulated = crankrevcumulated;
            mLastCrankEventTime = lastcrankeventtime;
        }
        public int getWheelRevCumulated() {
            return mWheelRevCumulated;
        }
        public void setWheelRevCumulated(int wheelrevcumulated) {
            mWheelRevCumulated = wheelrevcumulated;
        }
        public int getLastWheelEventTime() {
            return mLastWheelEventTime;
        }
        public void setLastWheelEventTime(int lastwheeleventtime) {
            mLastWheelEventTime = lastwheeleventtime;
        }
        public int getCrankRevCumulated() {
            return mCrankRevCumulated;
        }
        public void setCrankRevCumulated(int crankrevcumulated) {
            mCrankRevCumulated = crankrevcumulated;
        }
        public int getLastCrankEventTime() {
            return mLastCrankEventTime;
        }
        public void setLastCrankEventTime(int lastcrankeventtime) {
            mLastCrankEventTime = lastcrankeventtime;
        }
    }

    public abstract static class HeartRateUpdateHandler extends UpdateHandler<HeartRateUpdateEvent> {
        public HeartRateUpdateHandler() {
            super(HeartRateUpdateEvent.class);
        }
    }

    /**
     * Beats per minute decoded from the measurement, or 0 after the heart-rate sensor disconnects.
     */
    public static class HeartRateUpdateEvent implements IUpdateEvent {
        private int mHeartRate;

        public HeartRateUpdateEvent(int heartrate) {
            mHeartRate = heartrate;
        }
        public int getHeartRate() {
            return mHeartRate;
        }
        public void setHeartRate(int hr) {
            mHeartRate = hr;
        }
    }

    /**
     * Implements callback methods for GATT events that the app cares about.  For example,
     * connection change and services discovered.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // A connection starts service discovery, lists the device and posts
        // BluetoothDeviceConnectedEvent. A disconnect of a listed device clears the matching
        // sensor's connection field so connectToDevice can open a new one, posts zeroed values,
        // and closes the GATT object to release it. That includes a clicked device held in mGatt.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Timber.d("Bluetooth: onConnectionStateChange STATE_CONNECTED " + gatt.getDevice().getAddress());
                    // Discovery completes later in onServicesDiscovered, which starts enabling
                    // characteristics.
                    gatt.discoverServices();
                    synchronized (mBTDevices) {
                        if (!mBTDevices.contains(gatt.getDevice())) {
                            mBTDevices.add(gatt.getDevice());
                        }
                    }
                    postSticky(new BluetoothDeviceConnectedEvent());
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    Timber.d("Bluetooth: onConnectionStateChange STATE_CONNECTING");
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Timber.d("Bluetooth: onConnectionStateChange STATE_DISCONNECTED " + gatt.getDevice().getAddress());

                    if (mBTDevices.contains(gatt.getDevice())) {
                        if (mHRTSensor != null && gatt.getDevice().getAddress().equals(mHRTSensor.getAddress())) {
                            mGattHRM = null;
                            mHRTSensorBatteryLevel = -1;
                            postSticky(new UpdateBluetoothDeviceListEvent());
                            postSticky(new HeartRateUpdateEvent(0));
                            postSticky(new BatteryLevelDeviceHRMUpdateEvent(0));
                        }
                        if (mSCSensor != null && gatt.getDevice().getAddress().equals(mSCSensor.getAddress())) {
                            mGattSC = null;
                            mSCSensorBatteryLevel = -1;
                            postSticky(new UpdateBluetoothDeviceListEvent());
                            postSticky(new SpeedCadenceUpdateEvent(0, 0, 0, 0));
                            postSticky(new BatteryLevelDeviceSCUpdateEvent(0));
                        }
                        gatt.close();
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    Timber.d("Bluetooth: onConnectionStateChange STATE_DISCONNECTING");
                    break;
                default:
                    Timber.d("Bluetooth: onConnectionStateChange STATE_OTHER");
                    break;
            }
        }

        // Does its work on a new thread so the sleeps in WaitBusy stay off the callback thread,
        // letting onDescriptorWrite and onCharacteristicRead run and clear mBusy. It makes three
        // passes over the services: heart-rate notifications, then speed/cadence notifications,
        // then battery reads. Each pass waits before every service, so only one GATT request is
        // outstanding at a time.
        void EnableCharacteristics(BluetoothGatt gatt, int status, final List<BluetoothGattService> services) {

            // Runs in a separate thread, waiting for each pending GATT operation in turn
            class OneShotThread implements Runnable {
                public OneShotThread() {
                }
                public void run() {
                    synchronized (mSetupLock) {
                    // After a failed discovery nothing is enabled, and the sensor sends no data on
                    // this connection.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Timber.d("Bluetooth: onServicesDiscovered - not successful");
                        return;
                    }
                    // Loaded once per setup and saved whenever a sensor's characteristic is found,
                    // so the sensor is remembered for the next Init.
                    BluetoothPreferences bluetoothPreferences = BluetoothPreferences.load();

                    for (int i = 0; i < services.size(); i++) {
                        WaitBusy();

                        BluetoothGattService service = services.get(i);
                        Timber.d("Bluetooth: service " + i + ": " + String.format("%x",getGATTNumber(service.getUuid())));

                        if (getGATTNumber(service.getUuid()) == GATT_SERVICE_HEART_RATE) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            for (int j = 0; j < characteristics.size(); j++) {
                                BluetoothGattCharacteristic c = characteristics.get(j);
                                Timber.d("Bluetooth: characteristic: " + getGATTNumber(c.getUuid()));

                                if (getGATTNumber(c.getUuid()) == GATT_CHARACTERISTIC_HEART_RATE_MEASUREMENT) {

                                    // Add to possible devices
                                    if (gatt.getDevice() != null && !hasPossibleDeviceCharacteristic(gatt.getDevice(), c.getUuid())) {
                                        MyCharacteristic myCharacteristic = new MyCharacteristic();
                                        myCharacteristic.bluetoothDevice = gatt.getDevice();
                                        myCharacteristic.uuid = c.getUuid();
                                        // An entry is added once per device and characteristic,
                                        // so a device that reconnects is not listed again.
                                        mPossibleDeviceCharacteristics.add(myCharacteristic);
                                    }

                                    // Connected by clicking in preferences?
                                    if (mTemporaryClickedDevice != null) {
                                        mHRTSensor = mTemporaryClickedDevice;
                                        mTemporaryClickedDevice = null;
                                    }

                                    if (mHRTSensor != null && gatt.getDevice() != null && gatt.getDevice().getAddress().equals(mHRTSensor.getAddress())) {
                                        mCharacteristicHRM = c;

                                        // A clicked device was connected through mGatt, so its
                                        // connection is adopted here and later battery reads and
                                        // disconnect handling apply to it.
                                        if (mGattHRM == null)
                                            mGattHRM = gatt;

                                        bluetoothPreferences.setHRTSensor(mGattHRM.getDevice());
                                        bluetoothPreferences.save();

                                        // Enables delivery on the phone side. Writing the first
                                        // descriptor then asks the sensor to send notifications.
                                        // mBusy is set before the write, so the next WaitBusy
                                        // holds until onDescriptorWrite.
                                        gatt.setCharacteristicNotification(mCharacteristicHRM, true);

                                        List<BluetoothGattDescriptor> descriptors = mCharacteristicHRM.getDescriptors();
                                        descriptors.get(0).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        mBusy = true;
                                        if (gatt.writeDescriptor(descriptors.get(0))) {
                                            Timber.d("Bluetooth: ENABLE_NOTIFICATION_VALUE heart rate");
                                        } else {
                                            Timber.e("Bluetooth: ENABLE_NOTIFICATION_VALUE heart rate failed!");
                                        }

                                        postSticky(new UpdateBluetoothDeviceListEvent());
                                    }
                                }
                            }
                        }

                    }
                    for (int i = 0; i < services.size(); i++) {
                        WaitBusy();

                        BluetoothGattService service = services.get(i);
                        if (getGATTNumber(service.getUuid()) == GATT_SERVICE_SPEED_CADENCE) {

                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            Timber.d("Bluetooth: characteristics: " + characteristics.toString());
                            for (int j = 0; j < characteristics.size(); j++) {
                                BluetoothGattCharacteristic c = characteristics.get(j);

                                // Skipped on the heart-rate sensor's own connection, so one device
                                // is not taken as both sensors.
                                if (getGATTNumber(c.getUuid()) == GATT_CHARACTERISTIC_SPEED_CADENCE_MEASUREMENT
                                        && (mGattHRM == null || !gatt.equals(mGattHRM))) {

                                    // Add to possible devices
                                    if (gatt.getDevice() != null && !hasPossibleDeviceCharacteristic(gatt.getDevice(), c.getUuid())) {
                                        MyCharacteristic myCharacteristic = new MyCharacteristic();
                                        myCharacteristic.bluetoothDevice = gatt.getDevice();
                                        myCharacteristic.uuid = c.getUuid();
                                        mPossibleDeviceCharacteristics.add(myCharacteristic);
                                    }

                                    // Connected by clicking in preferences?
                                    if (mTemporaryClickedDevice != null) {
                                        mSCSensor = mTemporaryClickedDevice;
                                        mTemporaryClickedDevice = null;
                                    }

                                    if (mSCSensor != null && gatt.getDevice() != null && gatt.getDevice().getAddress().equals(mSCSensor.getAddress())) {
                                        mCharacteristicSC = c;
                                        gatt.setCharacteristicNotification(mCharacteristicSC, true);
                                        List<BluetoothGattDescriptor> descriptors = mCharacteristicSC.getDescriptors();
                                        descriptors.get(0).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        if (mGattSC == null)
                                            mGattSC = gatt;

                                        bluetoothPreferences.setSCSensor(mGattSC.getDevice());
                                        bluetoothPreferences.save();

                                        mBusy = true;
                                        if (gatt.writeDescriptor(descriptors.get(0))) {
                                            Timber.d("Bluetooth: ENABLE_NOTIFICATION_VALUE speed cadence");
                                        } else {
                                            Timber.d("Bluetooth: ENABLE_NOTIFICATION_VALUE speed cadence failed");
                                        }

                                        postSticky(new UpdateBluetoothDeviceListEvent());
                                    }
                                }
                            }
                        }
                    }

                    for (int i = 0; i < services.size(); i++) {
                        WaitBusy();

                        BluetoothGattService service = services.get(i);

                        if (getGATTNumber(service.getUuid()) == GATT_SERVICE_BATTERY_SERVICE) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

                            for (int j = 0; j < characteristics.size(); j++) {
                                BluetoothGattCharacteristic c = characteristics.get(j);
                                // Battery is read only on the connections of the saved sensors.
                                // mBusy makes the next WaitBusy wait for onCharacteristicRead.
                                // After the last read nothing waits here, and connectToDevice
                                // keeps ignoring calls until the read completes.
                                if (getGATTNumber(c.getUuid()) == GATT_CHARACTERISTIC_BATTERY_LEVEL_MEASUREMENT
                                        && ((mGattHRM != null && gatt.getDevice() != null && gatt.getDevice().getAddress().equals(mGattHRM.getDevice().getAddress())) ||
                                        (mGattSC != null && gatt.getDevice() != null && gatt.getDevice().getAddress().equals(mGattSC.getDevice().getAddress())))) {

                                    mBusy = true;
                                    RequestBatteryLevel(gatt, c);
                                }
                            }
                        }
                    }
                    }
                }
                /**
                 * Polls every 500 ms for up to 10000 ms, so at most 20 sleeps. It then clears
                 * mBusy in any case so a lost callback cannot stall setup. Example: if
                 * onDescriptorWrite arrives after 1.2 s, the loop sleeps three times (1500 ms) and
                 * returns. An interrupt is logged and the loop continues.
                 */
                private void WaitBusy() {

                    mWaitTotal = 0;

                    // onCharacteristicRead and onDescriptorWrite clear mBusy when their request
                    // completes.
                    while (mBusy && mWaitTotal < 10000) {
                        try {
                            Thread.sleep(500);
                            mWaitTotal += 500;

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mBusy= false;
                }
            }
            Runnable r = new OneShotThread();
            new Thread(r).start();
        }

        // Passes the status on, so EnableCharacteristics can decide on the setup thread whether to
        // proceed.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> services = gatt.getServices();
            Timber.d("Bluetooth: onServicesDiscovered Device: " + gatt.getDevice().getName());

            EnableCharacteristics(gatt, status, services);
        }

        // Clears mBusy whatever the status, so a failed write still releases WaitBusy.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            mBusy = false;
        }

        // Decodes heart-rate, speed/cadence and battery values by characteristic number, then
        // clears mBusy whatever was read. Heart rate: bit 0 of the first byte picks the width of
        // the value at offset 1. Example: bytes 0x00 0x48 give uint8 72, and 0x01 0x48 0x00 give
        // little-endian uint16 72.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            Timber.d("Bluetooth: onCharacteristicRead " + characteristic.toString());
            if (getGATTNumber(characteristic.getUuid()) == GATT_CHARACTERISTIC_HEART_RATE_MEASUREMENT) {
                int flag;
                if ((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 0x01) != 0) {
                    Timber.d("Bluetooth: Heart rate format UINT16.");
                    flag = BluetoothGattCharacteristic.FORMAT_UINT16;
                } else {
                    Timber.d("Bluetooth: Heart rate format UINT8.");
                    flag = BluetoothGattCharacteristic.FORMAT_UINT8;
                }
                final int hr = characteristic.getIntValue(flag, 1);
                Timber.d("Bluetooth: Received heart rate: " + hr);
                postSticky(new HeartRateUpdateEvent(hr));
            }
            if (getGATTNumber(characteristic.getUuid()) == GATT_CHARACTERISTIC_SPEED_CADENCE_MEASUREMENT) {

                // Here the wheel and crank bits are tested on the property bits from
                // getProperties, while onCharacteristicChanged tests the first byte of the value.
                mFlag = characteristic.getProperties();

                int wheelrevcumulated = 0;
                int lastwheeltime = 0;
                int crankrevcumulated = 0;
                int lastcranktime = 0;
                int offset = 1;
                // Offset 0 is the flags byte. Wheel data is 4 bytes of revolutions and 2 bytes of
                // time; crank data follows with 2 and 2. Example: with both bits set, wheel
                // revolutions are at 1 to 4, wheel time at 5 to 6, crank revolutions at 7 to 8 and
                // crank time at 9 to 10.
                if ((mFlag & 0x01) != 0)
                {
                    long wheelrevcumulated1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
                    offset += 4;
                    int lastwheeltime1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2;
                    wheelrevcumulated = (int) wheelrevcumulated1;
                    lastwheeltime = lastwheeltime1;
                }
                if ((mFlag & 0x02) != 0)
                {
                    int crankrevcumulated1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2;
                    int lastcranktime1 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2;
                    crankrevcumulated = crankrevcumulated1;
                    lastcranktime = lastcranktime1;
                }

                Timber.d("Bluetooth: Received speed/cadence data: wheel rescum: %d" + wheelrevcumulated + " lastwheelevtime: %d"+lastwheeltime+" crankResCumulated: %d "+crankrevcumulated+
                        "lastCrankEvtTime: %d"+lastcranktime);

                postSticky(new SpeedCadenceUpdateEvent(wheelrevcumulated, lastwheeltime, crankrevcumulated, lastcranktime));

            }
            // The first byte is the percentage; it is credited by address to the heart-rate sensor
            // first, then to the speed/cadence sensor.
            if (getGATTNumber(characteristic.getUuid()) == GATT_CHARACTERISTIC_BATTERY_LEVEL_MEASUREMENT) {

                int batterylevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                if (mHRTSensor != null && gatt.getDevice().getAddress().equals(mHRTSensor.getAddress()))
                {
                    mHRTSensorBatteryLevel = batterylevel;
                    postSticky(new BatteryLevelDeviceHRMUpdateEvent(batterylevel));
                    postSticky(new UpdateBluetoothDeviceListEvent());
                }
                else if (mSCSensor != null && gatt.getDevice().getAddress().equals(mSCSensor.getAddress()))
                {
                    mSCSensorBatteryLevel = batterylevel;
                    postSticky(new BatteryLevelDeviceSCUpdateEvent(batterylevel));
                    postSticky(new UpdateBluetoothDeviceListEvent());
                }
            }

            // Release the wait in WaitBusy
            mBusy = false;
        }

        // Handles notifications enabled in EnableCharacteristics; it does not touch mBusy, because
        // no request is waiting on it.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            super.onCharacteristicChanged(gatt, characteristic);
            if (getGATTNumber(characteristic.getUuid()) == GATT_CHARACTERISTIC_HEART_RATE_MEASUREMENT) {

                final int format = ((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 0x01) != 0) ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
                final int hr = characteristic.getIntValue(format, 1);
                Timber.d("Bluetooth: Received heart rate: " + hr);
                postSticky(new HeartRateUpdateEvent(hr));
            }
            if (getGATTNumber(characteristic.getUuid()) == GATT_CHARACTERISTIC_SPEED_CADENCE_MEASUREMENT) {

                // Bit 0 of the first value byte marks wheel data present and bit 1 marks crank
                // data present. The offsets advance only past the fields that are present.
                int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                int wheelrevcumulated=0;
                int lastwheeltime=0;
                int crankrevcumulated=0;
                int lastcranktime=0;
                int offset=1;
                if((flag & 0x01  )!=0){

                    wheelrevcumulated =characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
                    offset += 4;
                    lastwheeltime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset +=2;

                } if((flag & 0x02  )!=0){

                    crankrevcumulated = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset += 2;
                    lastcranktime = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
                    offset +=2;
                }

                // Only post when some data is present
                if (((flag & 0x01) != 0 || (flag & 0x02) != 0)
                        && (wheelrevcumulated != 0 || lastwheeltime != 0 || crankrevcumulated != 0 || lastcranktime != 0)) {
                    postSticky(new SpeedCadenceUpdateEvent(wheelrevcumulated,lastwheeltime,crankrevcumulated,lastcranktime));
                }
            }
            // Same decoding and attribution as the read path, for battery notifications.
            if (getGATTNumber(characteristic.getUuid()) == GATT_CHARACTERISTIC_BATTERY_LEVEL_MEASUREMENT) {

                int batterylevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

                if (mHRTSensor != null && gatt.getDevice().getAddress().equals(mHRTSensor.getAddress()))
                {
                    mHRTSensorBatteryLevel = batterylevel;
                    postSticky(new BatteryLevelDeviceHRMUpdateEvent(batterylevel));
                    postSticky(new UpdateBluetoothDeviceListEvent());
                }
                else if (mSCSensor != null && gatt.getDevice().getAddress().equals(mSCSensor.getAddress()))
                {
                    mSCSensorBatteryLevel = batterylevel;
                    postSticky(new BatteryLevelDeviceSCUpdateEvent(batterylevel));
                    postSticky(new UpdateBluetoothDeviceListEvent());
                }
            }

        }
    };


    /**
     * Pairs a device with a measurement-characteristic UUID. equals is not overridden, so
     * duplicates are found field by field through hasPossibleDeviceCharacteristic.
     */
    public class MyCharacteristic {
        public BluetoothDevice bluetoothDevice;
        public UUID uuid;

    }
}
