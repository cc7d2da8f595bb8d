/*
 * Checks what reaches the watch from the phone's calls and app notifications, and when the app
 * asks for notification access. Each notice test first stores a known user, installs contacts and
 * opens the menu linked to the watch. It then feeds events in directly: call states go through the
 * shadow TelephonyManager once MyService is set up, and posted notifications go straight to a
 * created MyNotificationListenerService. awaitNotice must come between events, because the link
 * takes one notice at a time. The permission test calls onRequestPermissionsResult itself and
 * reads the latest dialog.
 */
package com.example.ben.tskywatch_ben;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;
import com.example.ben.tskywatch_ben.System_Listener.MyNotificationListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.util.Arrays;
import java.util.List;

import standin.Contacts;
import standin.Watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls and app notifications shown on the watch, and the notification-access prompt. */
public class NoticesTest extends AppTest {

    /**
     * The message test makes this the default SMS package before the menu opens, so its
     * notifications are the ones treated as SMS.
     */
    private static final String SMS_APP = "org.example.messages";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A bound user whose phone knows Bob; the menu is open and linked to the watch. */
    private MainActivity connect() {
        storeKnownUser("Ann");
        // The first contact has two numbers and the ringing test expects its name for a call from
        // the second one; the other row has a name only.
        Contacts.install(new String[][]{{"Bob Stone", "0911222333", "0912345678"}, {"Carol"}});
        return openMenu();
    }

    /**
     * Both conditions are needed: the count alone could be met while the link is still busy with
     * that notice and would refuse the next event.
     */
    private void awaitNotice(final int count, final MainActivity main) {
        // MainActivity takes the next notice only after the app's own "ok" for the last one.
        await(20, "notice " + count, () -> watch.notices().size() == count
                && main.getBluetoothOperationOP() == SampleGattAttributes.Bluetooth_Operation_Type.NONE);
    }

    /**
     * Joins all three fields so that a failed assert shows the whole notice at once.
     */
    private static String shown(Watch.Notice notice) {
        return notice.appId + " / " + notice.title + " / " + notice.msg;
    }

    @Test
    public void aRingingPhoneShowsTheCallersNameOrNumber() {
        MainActivity main = connect();
        // The service is set up before any call state changes, since the calls below are expected
        // to reach the watch through it.
        Robolectric.setupService(MyService.class);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);

        // A call from a known number: the notice should carry the contact's name, not the number.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0912345678");
        awaitNotice(1, main);
        // Going back to idle between calls makes each RINGING a new transition, not a repeat of
        // the last state.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // A number that no contact holds: the notice should carry the number itself.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0955000111");
        awaitNotice(2, main);
        // A call taken at once: its end frees the link before the notice's own 3 s "ok".
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "0911222333");
        // Only the link's state is awaited here, with a short limit; this third notice's text is
        // not asserted below.
        await(2, "the call on its way", () -> main.getBluetoothOperationOP() == SampleGattAttributes.Bluetooth_Operation_Type.PHONE);
        // Off-hook answers the call, and its end must free the link within two seconds.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        await(2, "the call's end", () -> main.getBluetoothOperationOP() == SampleGattAttributes.Bluetooth_Operation_Type.NONE);
        // Waits longer than the notice's 3 s "ok", so that reply lands within this test.
        pass(3500);   // that notice's own "ok" still comes; it may not reach the next test

        List<Watch.Notice> notices = watch.notices();
        // The name comes from the contact's second number, "0912345678".
        assertEquals("PHONE / PHONE / Bob Stone", shown(notices.get(0)));
        assertEquals("PHONE / PHONE / 0955000111", shown(notices.get(1)));
    }

    /**
     * Builds a real StatusBarNotification for the package, with id 1, the sender as title and the
     * text as content, under this process's uid and user, posted now.
     */
    private static StatusBarNotification posted(String pkg, String from, String text) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "messages")
                .setContentTitle(from).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void aMessageShowsItsSenderAndShortTextAndAnUnmappedAppNothing() {
        // Must come before connect(), while nothing has yet read the default SMS package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        MainActivity main = connect();
        // The listener is only created, never bound by the system; each post below is a direct
        // method call.
        MyNotificationListenerService listener =
                Robolectric.buildService(MyNotificationListenerService.class).create().get();

        // Had the unmapped one gone out, the link would still be busy and refuse the SMS.
        listener.onNotificationPosted(posted("org.example.notes", "List", "Milk and eggs"));
        // The 29-character text is expected to reach the watch as "Meet me...", while the
        // 9-character "On my way" later arrives whole.
        listener.onNotificationPosted(posted(SMS_APP, "Bob Stone", "Meet me at the station at six"));
        awaitNotice(1, main);
        // A second, mapped messaging app; the last assert expects its app id to differ from the
        // SMS one.
        listener.onNotificationPosted(posted("com.whatsapp", "Dave", "On my way"));
        awaitNotice(2, main);

        List<Watch.Notice> notices = watch.notices();
        assertEquals("Bob Stone / Meet me...", notices.get(0).title + " / " + notices.get(0).msg);
        assertEquals("Dave / On my way", notices.get(1).title + " / " + notices.get(1).msg);
        assertFalse(notices.get(0).appId.equals(notices.get(1).appId));
    }

    @Test
    public void grantingPhoneAccessPromptsForNotificationAccessUnlessSet() {
        storeKnownUser("Ann");
        // With both denied, launching the menu makes the app request them, and that request is
        // captured below.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        // Follows the launcher's start intent through to the menu activity.
        MainActivity main = follow(launch(), MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        // Two grant codes, one per permission denied above.
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Grants them in the shadow as well, so any later permission check by the app sees them
        // held.
        shadowOf(app).grantPermissions(request.requestedPermissions);

        // Hands the answer to the activity as if the system dialog had returned it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's title is read from its alertTitle view and must be the notification-access
        // text.
        assertEquals(main.getString(R.string.Callaway_waring5),
                ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        // Cancelled so that its isShowing() is false for the final check.
        prompt.cancel();

        // With the listener allowed, the answer to the next request brings no prompt.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyNotificationListenerService.class).flattenToString());
        // Same answer again, now with the listener listed in the secure setting.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // The latest dialog is still the cancelled prompt, so this answer created no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() == prompt && !prompt.isShowing());
    }
}
