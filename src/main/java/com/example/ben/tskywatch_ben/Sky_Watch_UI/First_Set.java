/*
 * Entry screen that gets location permission, then either sends a stored user to MainActivity or
 * shows a BLE scan list for binding a watch. onCreate requests any missing permission. start runs
 * either directly from onCreate or from onRequestPermissionsResult after the user answers. On the
 * scan page, ScanCallback fills device_list and DeviceAdapter draws it. A tap on a row writes the
 * user and device to the database and to the static cla_user and cla_BLE_Device fields, then
 * leaves. The first row from Select_User_Table is taken as the current user.
 */
package com.example.ben.tskywatch_ben.Sky_Watch_UI;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ben.tskywatch_ben.Adapter.ListData.BLE_Device_List;
import com.example.ben.tskywatch_ben.BaseActivity;
import com.example.ben.tskywatch_ben.BaseActivityProxy;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.DBHelper;
import com.example.ben.tskywatch_ben.DB_SQLite_TSKY_SkyWatch.SQL_Table_Function;
import com.example.ben.tskywatch_ben.MainActivity;
import com.example.ben.tskywatch_ben.R;
import com.example.ben.tskywatch_ben.unity_class.User_Table;
import com.example.ben.tskywatch_ben.unity_class.cla_BLE_Device;
import com.example.ben.tskywatch_ben.unity_class.cla_user;

import java.util.ArrayList;

/**
 * Launcher. Asks for the location permissions BLE scanning needs, then either goes straight to the
 * menu (a user is already bound and the menu did not send us here) or scans for watches and binds
 * the one the user taps. The "from" extra is "menu_page" or "first_set" when MainActivity starts it.
 */
public class First_Set extends AppCompatActivity {

    /**
     * Request code checked in onRequestPermissionsResult, where any other code is ignored after
     * super.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    private static final String[] SCAN_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * The "from" extra. It is null when the launcher starts this screen, and null behaves like any
     * value other than "menu_page".
     */
    private String _fromPage;
    private DBHelper helper;
    private SQL_Table_Function sql_table_function;
    /**
     * Loaded in start and reloaded after a new user is added, so onDevicePicked can read the row
     * it just inserted.
     */
    private ArrayList<User_Table> user_list;

    private EditText edit_name;
    private ArrayList<BLE_Device_List> device_list = new ArrayList<BLE_Device_List>();
    private DeviceAdapter device_adapter;
    /**
     * Stays null when there is no adapter or the adapter returns no scanner. stopScan uses it only
     * when scanning is true, and that flag is set only after a scan has started.
     */
    private BluetoothLeScanner scanner = null;
    private boolean scanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _fromPage = getIntent().getStringExtra("from");
        helper = new DBHelper(this, BaseActivity.DB_NAME);
        sql_table_function = new SQL_Table_Function();

        ArrayList<String> needed = new ArrayList<String>();
        for (String perm : SCAN_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                needed.add(perm);
            }
        }

        // No request is sent when both permissions are already held. The flag is set and start
        // runs at once.
        if (needed.size() > 0) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), PERMISSIONS_REQUEST);
        } else {
            BaseActivityProxy.hasBluetoothPermission = true;
            start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST) {
            return;
        }

        // Every permission asked for must be granted; a cancelled request gives empty arrays.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        if (granted) {
            BaseActivityProxy.hasBluetoothPermission = true;
        } else {
            Toast.makeText(this, getString(R.string.grant_permission_tip), Toast.LENGTH_LONG).show();
        }
        // start runs even when permission is denied. The user still reaches the menu or the scan
        // page, and startScan then returns early because the flag is unset.
        start();
    }

    /** A bound user goes to the menu; otherwise (or from the menu) the scan screen is shown. */
    private void start() {
        user_list = sql_table_function.Select_User_Table(helper);

        // Coming from the menu forces the scan page even for a bound user, so that user's watch
        // can be rebound.
        if (user_list.size() > 0 && !"menu_page".equals(_fromPage)) {
            cla_user.User_Name = user_list.get(0).get_User_Name();
            cla_user.User_Index = user_list.get(0).get_User_Index();
            cla_user.User_BLE_Mac_Address = user_list.get(0).get_User_Address();

            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.putExtra("page", "menu_page");
            startActivity(intent);
            // Finishing removes this screen, so Back from the menu does not return here.
            finish();
            return;
        }

        initScanPage();
    }

    private void initScanPage() {
        // The layout is set only on this path; the menu path never inflates it.
        setContentView(R.layout.first_set_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.first_set_toolbar);
        toolbar.setTitle(getString(R.string.first_set_title));
        setSupportActionBar(toolbar);

        edit_name = (EditText) findViewById(R.id.first_set_edit_name);
        // The user table has no rename, so a bound user keeps the stored name.
        if (user_list.size() > 0) {
            edit_name.setText(user_list.get(0).get_User_Name());
            edit_name.setEnabled(false);
        }

        ListView lv_device = (ListView) findViewById(R.id.first_set_list_device);
        device_adapter = new DeviceAdapter();
        lv_device.setAdapter(device_adapter);
        lv_device.setOnItemClickListener(onDevicePicked);

        // Scanning starts as soon as the list is ready, and results arrive through scanCallback
        // while the screen is up.
        startScan();
    }

    private void startScan() {
        if (!BaseActivityProxy.hasBluetoothPermission) {
            return;
        }

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            scanner = adapter.getBluetoothLeScanner();
        }
        // scanner also stays null when there is no adapter, so both cases show the same message.
        if (scanner == null) {
            Toast.makeText(this, getString(R.string.first_set_no_bluetooth), Toast.LENGTH_LONG).show();
            return;
        }

        scanner.startScan(scanCallback);
        // Set only after startScan succeeds, so stopScan never stops a scan that was not started.
        scanning = true;
    }

    private void stopScan() {
        if (scanning) {
            scanning = false;
            scanner.stopScan(scanCallback);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String mac = device.getAddress();

            // Linear check by MAC: each device is listed once with the name and RSSI of its first
            // result, and later results for it are dropped.
            for (BLE_Device_List listed : device_list) {
                if (listed.get_mac().equals(mac)) {
                    return;
                }
            }

            // The name may come only in the advertisement.
            String name = device.getName();
            if (name == null && result.getScanRecord() != null) {
                name = result.getScanRecord().getDeviceName();
            }

            BLE_Device_List item = new BLE_Device_List();
            // A device with no name from either source is listed with an empty name instead of
            // null.
            item.set_name(name == null ? "" : name);
            item.set_mac(mac);
            item.set_rssi(String.valueOf(result.getRssi()));
            device_list.add(item);
            device_adapter.notifyDataSetChanged();
        }
    };

    private final AdapterView.OnItemClickListener onDevicePicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Checked before a device is read, so a tap with an empty name stores nothing and
            // leaves scanning running. For a bound user the disabled field holds the stored name.
            String name = edit_name.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(First_Set.this, getString(R.string.first_set_name_empty), Toast.LENGTH_SHORT).show();
                return;
            }

            BLE_Device_List device = device_list.get(position);
            // Scanning stops before any database write, so no more rows arrive while the screen is
            // leaving.
            stopScan();

            int user_index;
            if (user_list.size() == 0) {
                // New user and the default rows the settings screens update later.
                sql_table_function.Add_User_Table(helper, name, device.get_mac());
                // The new user's index is read from the last row of the reloaded table.
                user_list = sql_table_function.Select_User_Table(helper);
                user_index = user_list.get(user_list.size() - 1).get_User_Index();

                String index = String.valueOf(user_index);
                // The five default rows are all keyed by that index as text.
                sql_table_function.Add_User_Info_Table(helper, index);
                sql_table_function.Add_User_Bick_Info1(helper, index);
                sql_table_function.Add_User_Bick_Info2(helper, index);
                sql_table_function.Add_User_Device_Info(helper, index);
                sql_table_function.Add_User_Device_Setting(helper, index);
            } else {
                user_index = user_list.get(0).get_User_Index();
                // A bound user keeps the stored name and only the MAC is updated, matching the
                // disabled name field.
                name = user_list.get(0).get_User_Name();
                sql_table_function.updata_user_mac_address(helper, device.get_mac(), String.valueOf(user_index));
            }

            cla_user.User_Name = name;
            cla_user.User_Index = user_index;
            cla_user.User_BLE_Mac_Address = device.get_mac();

            // The device name may be "" when the scan gave none.
            cla_BLE_Device.BLE_Device_Name = device.get_name();
            cla_BLE_Device.BLE_Device_Mac_Address = device.get_mac();
            cla_BLE_Device.BLE_Device_SSI = device.get_rssi();

            if ("menu_page".equals(_fromPage)) {
                // MainActivity is singleTask and still under this one.
                finish();
            } else {
                // A first binding goes to the sync screen with the "Sync" page extra, and this
                // screen finishes so Back does not return to the scanner.
                Intent intent = new Intent();
                intent.setClass(First_Set.this, SyncPage.class);
                intent.putExtra("page", "Sync");
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops an active scan so no more results are added after the screen is destroyed. This
        // does nothing when no scan was started.
        stopScan();
        super.onDestroy();
    }

    /** Rows of found watches: name, mac and rssi. */
    private class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return device_list.size();
        }

        @Override
        public Object getItem(int position) {
            return device_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows are only ever appended to device_list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a null convertView is inflated. All three texts are set on every call, so a
            // reused row never shows an earlier device.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.first_set_item_device, parent, false);
            }
            BLE_Device_List item = device_list.get(position);
            ((TextView) convertView.findViewById(R.id.first_set_item_name)).setText(item.get_name());
            ((TextView) convertView.findViewById(R.id.first_set_item_mac)).setText(item.get_mac());
            ((TextView) convertView.findViewById(R.id.first_set_item_rssi)).setText(item.get_rssi());
            return convertView;
        }
    }
}
