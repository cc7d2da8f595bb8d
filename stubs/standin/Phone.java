// Stand-in for the parts of the phone that Robolectric does not play by itself; used by tests and the
// start command; not part of the app.
package standin;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    /**
     * Runs BluetoothLeService so that the app's bindService reaches it (Robolectric would hand a
     * null binder), and grants the permissions a user grants on the app's first start.
     */
    public static BluetoothLeService start() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS);
        return service;
    }
}
