/*
 * Checks Bluetooth transfers from the phone's side. Each test stores a user with known device
 * info, so the menu opens without the first-login sync, and waits for the link. It then asks for a
 * file and checks what the app made of it. Beforehand the watch is set to hold, lack, spoil or
 * ignore the request. Results are read from the service's temp file, bt_file_error, toasts, alert
 * dialogs and the count of reconnect broadcasts sent.
 */
package com.example.ben.tskywatch_ben;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.BluetoothLeService;
import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;
import com.example.ben.tskywatch_ben.Sky_Watch_UI.SyncPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The link to the watch: connect, fetch a file whole, and the empty, spoilt and silent branches. */
public class LinkTest extends AppTest {

    /**
     * Reads back the whole temp file for the current activity type: bleFileSize gives the length,
     * and an array of that size is filled from offset 0.
     */
    private byte[] tempFile() {
        String name = SampleGattAttributes.getTempFileName(BaseActivity.ActivityType);
        byte[] data = new byte[service.bleFileSize(name)];
        service.bleReadWritetempfile(name, data, data.length, 0, false);
        return data;
    }

    @Test
    public void aFileTheWatchHoldsArrivesWholeInTheTempFile() {
        storeKnownUser("Ann");
        // A description this long cannot fit in one packet, so the file must be put back together
        // from several pieces.
        watch.putDeviceInfo("Sport watch with a description long enough for several packets", "1.0.7", "2026/11/30");
        MainActivity main = openMenu();
        // A notification set on a characteristic without a descriptor write gets no callback; it
        // may not hold up the queue (no reconnect is needed), nor may the watch's later write
        // confirmations.
        service.setCharacteristicNotification(BaseActivity.mWriteCharacteristic, true);

        main.sendBluetoothRequest(SampleGattAttributes.Bluetooth_Operation_Type.GET_DEVICE_INFO, "", null, false);

        byte[] expected = watch.readFile(SampleGattAttributes.DeviceXMLPath);
        // Polls until the temp file equals the watch's own copy byte for byte.
        await(20, "the device info file", () -> Arrays.equals(expected, tempFile()));
        assertEquals(SampleGattAttributes.BT_FILE_ERROR.BT_FILE_OK, BaseActivity.bt_file_error);
        // No reconnect broadcast may have been sent during the whole transfer.
        assertEquals(0, reconnects());
    }

    /**
     * Builds SyncPage straight from an intent carrying the page extra, without going through the
     * menu, and waits for that page's own link.
     */
    private SyncPage openPage(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncPage.class).putExtra("page", page);
        SyncPage syncPage = Robolectric.buildActivity(SyncPage.class, intent).setup().get();
        awaitLink(syncPage);
        return syncPage;
    }

    @Test
    public void aFileTheWatchDoesNotHoldReachesFileEmpty() {
        storeKnownUser("Ann");
        openMenu();
        SyncPage steps = openPage("Steps");

        steps.onSyncData();

        String noData = steps.getString(R.string.no_data);
        await(20, "the no-data message", () -> noData.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSpoiltChecksumKeepsTheFileFromThePhone() {
        int user = storeKnownUser("Ann");
        watch.putSettings(new byte[]{0x04, 3, 1, 1, 1});
        openMenu();
        SyncPage menu = openPage("SetMenu");
        watch.spoilNextChecksum();

        menu.onSyncData();

        // A dropped transfer leaves the page's operation type at NONE, which ends the wait.
        await(20, "the transfer to be dropped",
                () -> menu.getBluetoothOperationOP() == SampleGattAttributes.Bluetooth_Operation_Type.NONE);
        assertEquals(SampleGattAttributes.BT_FILE_ERROR.BT_FILE_ERROR_CHECKSUM, BaseActivity.bt_file_error);
        // Setting column 5 keeps its default "0", so nothing from the spoilt file reached the
        // database.
        assertEquals("0", sql.Select_Device_Setting(helper, String.valueOf(user))[5]);
    }

    @Test
    public void aSilentWatchIsAskedAgainThenReportedAsLost() {
        storeKnownUser("Ann");
        openMenu();
        SyncPage menu = openPage("SetMenu");
        watch.setSilent(true);

        menu.onSyncData();

        // The one-second timer runs on the main looper: move its clock on a second at a time.
        for (int i = 0; i < 120 && !errorShown(menu); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        long reconnects = reconnects();
        // The app must have tried at least six reconnects before giving up.
        assertTrue("reconnects: " + reconnects, reconnects >= 6);
        assertTrue(errorShown(menu));
    }

    private static long reconnects() {
        // Counts the ACTION_GATT_RECONNECTED broadcasts Robolectric recorded from the application
        // during this test.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> BluetoothLeService.ACTION_GATT_RECONNECTED.equals(intent.getAction())).count();
    }

    private static boolean errorShown(SyncPage page) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Matches on the message text, so some other alert that is showing does not count.
        return dialog != null && dialog.isShowing()
                && page.getString(R.string.ble_service_error_alert_con).equals(String.valueOf(shadowOf(dialog).getMessage()));
    }
}
