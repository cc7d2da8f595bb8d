// Stand-in for the sports watch, used by tests and the start command; not part of the app.
// The GATT shadow (named in robolectric.properties) that hands every characteristic write to the Watch.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowWatchGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    /** As with descriptors, the watch confirms a write later on the main looper, never inside the call. */
    @Override
    @Implementation(minSdk = 26)
    protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        final BluetoothGattCallback callback = getGattCallback();
        // Robolectric's own write confirms inside the call; a silent callback takes that confirmation.
        setGattCallback(new BluetoothGattCallback() { });
        boolean ok = super.writeCharacteristic(characteristic);
        setGattCallback(callback);
        if (ok) {
            Watch.written(gatt, characteristic, value);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
        return ok;
    }

    @Override
    @Implementation(minSdk = 33)
    protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        int status = super.writeCharacteristic(characteristic, value, writeType);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Watch.written(gatt, characteristic, value);
        }
        return status;
    }

    /** A device confirms a descriptor write later, never inside the call, so the answer is posted. */
    @Override
    @Implementation
    protected boolean writeDescriptor(final BluetoothGattDescriptor descriptor) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ShadowWatchGatt.super.writeDescriptor(descriptor);
            }
        });
        return true;
    }
}
