/*
 * Builds one list row per Bluetooth device, showing its name, its address and an icon that tells
 * whether it is the device of the heart-rate or cadence GATT connection held by the shared
 * BluetoothService. getView looks up those two connections for every row it renders and compares
 * them by address, so an icon changes only when a row is drawn again. A battery icon and a
 * percentage appear only for a connected device that reports a positive level. Rows are read from
 * a private copy of the list taken at construction, so the passed list can change without changing
 * what is shown.
 */
package com.mirator.fona.ui.settings.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirator.fona.FonaApplication;
import com.mirator.fona.model.bluetooth.BluetoothService;

import de.unitednavigation.fona.R;

import java.util.ArrayList;
import java.util.UUID;

public class SettingsBluetoothListAdapter extends ArrayAdapter<BluetoothDevice> {
    private ArrayList<BluetoothDevice> mBTDevices;
    private Context mContext;
    private BluetoothService mBTService;
    private SettingsBluetoothFragment.CallbackBluetooth mCallback;

    /**
     * The passed list goes to ArrayAdapter, but a separate copy is kept for getView, and the
     * service is fetched once from the application model.
     */
    public SettingsBluetoothListAdapter(Context context, int resourceId, ArrayList<BluetoothDevice> btDevices, SettingsBluetoothFragment.CallbackBluetooth callback) {
        super(context, resourceId, btDevices);
        mContext = context;
        mBTService = FonaApplication.get(context).getFonaModel().getBluetoothService();
        mCallback = callback;
        mBTDevices = new ArrayList<>();
        mBTDevices.addAll(btDevices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated without a parent, and its child views are cached in a ViewHolder
        // stored as the view's tag, so recycled rows skip findViewById.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_bluetooth_device, null);

            holder = new ViewHolder();
            holder.device = (ImageView)convertView.findViewById(R.id.ivBluetoothDevice);
            holder.name = (TextView)convertView.findViewById(R.id.tvBluetoothName);
            holder.battery = (ImageView)convertView.findViewById(R.id.ivBattery);
            holder.charge = (TextView)convertView.findViewById(R.id.tvCharge);
            holder.address = (TextView)convertView.findViewById(R.id.tvAddress);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        BluetoothDevice deviceListItem = mBTDevices.get(position);

        BluetoothDevice deviceConnectedHRM = null;
        BluetoothDevice deviceConnectedSC = null;

        // Below API 18 both connected devices stay null, so every row falls to the disconnected
        // icon and shows no battery.
        if(Build.VERSION.SDK_INT>=18) {

            if (mBTService.getGattHRM() != null)
                deviceConnectedHRM = mBTService.getGattHRM().getDevice();

            if (mBTService.getGattSC() != null)
                deviceConnectedSC = mBTService.getGattSC().getDevice();
        }

        // The value -1 marks "no reading", and only the two connected devices below replace it.
        int charge = -1;

        // The heart-rate match is tested first, so if one address matched both connections the
        // heart-rate icon and battery would win.
        if (deviceConnectedHRM != null && deviceConnectedHRM.getAddress().equals(deviceListItem.getAddress())) {
            holder.device.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bluetooth_heart_rate));
            charge = mBTService.getBatteryLevel(deviceConnectedHRM);
        } else if (deviceConnectedSC != null && deviceConnectedSC.getAddress().equals(deviceListItem.getAddress())) {
            holder.device.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bluetooth_cadence));
            charge = mBTService.getBatteryLevel(deviceConnectedSC);
        }else{
            holder.device.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bluetooth_disconnected));
        }

        holder.device.setVisibility(View.VISIBLE);
        holder.address.setText("(" + deviceListItem.getAddress() + ")");
        // The device object is kept on the address view, so code holding that view can get back
        // the device.
        holder.address.setTag(deviceListItem);

        // Names are cut to 14 characters: a 20-character name shows its first 14, while a
        // 5-character or empty name is shown whole.
        int maxLength = 14;
        // the device name is null while it is still unknown
        String deviceName = deviceListItem.getName() != null ? deviceListItem.getName() : "";
        int length = deviceName.length();
        holder.name.setText(deviceName.substring(0, length>maxLength?maxLength:length));

        // Zero and -1 both hide the battery views, so a reported level of 0 looks the same as no
        // reading.
        if(charge > 0){
            holder.battery.setVisibility(View.VISIBLE);
            holder.charge.setVisibility(View.VISIBLE);

            // The bands are 66 to 100 full, 33 to 65 half and 1 to 32 empty, so 65 shows the half
            // icon and 33 still shows half.
            if(charge > 65){
                holder.battery.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_battery_full));
            }else if(charge > 32){
                holder.battery.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_battery_half));
            }else {
                holder.battery.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_battery_empty));
            }

            holder.charge.setText(charge + " %");
        }else{
            holder.battery.setVisibility(View.GONE);
            holder.charge.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Keeps bits 32 to 47 of the high 64 bits: for a high half of 0x00001234_00001000 the mask
     * leaves 0x00001234_00000000, and the shift gives 0x1234.
     */
    private int getGATTNumber(UUID uuid){
        return (int) ((uuid.getMostSignificantBits() & 0x0000FFFF00000000L) >> 32);
    }

    /**
     * Holds a row's child views so a recycled row can be filled without finding them again.
     */
    private class ViewHolder {
        private ImageView device;
        private TextView name;
        private ImageView battery;
        private TextView charge;
        private TextView address;
    }
}
