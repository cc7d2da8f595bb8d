// Stand-in for the sports watch, used by tests and the start command; not part of the app.
// It holds files (path -> bytes) and answers the app's commands from them over the shadowed GATT link.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.example.ben.tskywatch_ben.BlueTooth_LE_Function.SampleGattAttributes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Watch {

    /** A GPX file goes out in slices of this many bytes (one GTX transfer each). */
    public static final int GPX_PART_SIZE = 512;

    private static final long STEP_MS = 50;

    private static final UUID SERVICE = UUID.fromString(SampleGattAttributes.TRANSFER_SERVICE);
    private static final UUID WRITE = UUID.fromString(SampleGattAttributes.TRANSFER_CHARACTERISTIC_WRITE);
    private static final UUID NOTIFY = UUID.fromString(SampleGattAttributes.TRANSFER_CHARACTERISTIC_NOTIFY);
    private static final UUID CONFIG = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);

    /** A notice the watch showed (INF command). */
    public static class Notice {
        public final String appId, title, msg;

        Notice(String appId, String title, String msg) {
            this.appId = appId;
            this.title = title;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return appId + " / " + title + " / " + msg;
        }
    }

    /** One GATT connection the app opened to the watch. */
    private static class Link {
        final BluetoothGatt gatt;
        final BluetoothGattCallback callback;
        final BluetoothGattCharacteristic notify;

        Link(BluetoothGatt gatt, BluetoothGattCallback callback, BluetoothGattCharacteristic notify) {
            this.gatt = gatt;
            this.callback = callback;
            this.notify = notify;
        }
    }

    private static Watch current;

    private final String mac;
    private final Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<BluetoothGatt, Link> links = new HashMap<>();
    private BluetoothDevice device;
    private BluetoothLeScanner scanner;
    private ScanResult scanResult;
    private volatile boolean silent;
    private boolean spoilChecksum;

    // Command being reassembled from the writes, and a PUT waiting for its bytes.
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private ByteArrayOutputStream putData;
    private String putName;
    private int putLength;
    private String putSum;

    private Watch(String mac) {
        this.mac = mac;
        this.app = RuntimeEnvironment.getApplication();
    }

    /**
     * Puts a watch in range: Bluetooth on, getRemoteDevice(mac) gives a device with this name, a BLE
     * scan finds it and connectGatt reaches this watch. A watch installed before is removed first.
     */
    public static Watch install(String name, String mac) {
        reset();
        final Watch watch = new Watch(mac);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        watch.device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(watch.device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                watch.connected(gatt);
            }
        });

        // Advertisement: flags, then the complete local name.
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[3 + 2 + nameBytes.length];
        adv[0] = 2;
        adv[1] = ScanRecord.DATA_TYPE_FLAGS;
        adv[2] = 0x06;
        adv[3] = (byte) (nameBytes.length + 1);
        adv[4] = ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE;
        System.arraycopy(nameBytes, 0, adv, 5, nameBytes.length);
        final ScanResult result = new ScanResult(watch.device, ScanRecord.parseFromBytes(adv), -55,
                SystemClock.elapsedRealtimeNanos());
        watch.scanResult = result;
        watch.scanner = adapter.getBluetoothLeScanner();
        if (watch.scanner != null) {
            ShadowBluetoothLeScanner shadowScanner = shadowOf(watch.scanner);
            shadowScanner.addScanResult(result);
            // Scans already running see the watch come into range.
            for (final ScanCallback callback : shadowScanner.getScanCallbacks()) {
                watch.main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                });
            }
        }
        current = watch;
        return watch;
    }

    /** The watch installed in this test, or null. */
    public static Watch current() {
        Watch watch = current;
        // A watch from an earlier test (another application instance) does not count.
        if (watch != null && watch.app != RuntimeEnvironment.getApplication()) {
            current = null;
            return null;
        }
        return watch;
    }

    /** Removes the installed watch, if any (call between tests). */
    public static void reset() {
        Watch watch = current;
        current = null;
        if (watch != null) {
            watch.uninstall();
        }
    }

    /** Takes this watch out of range: connections no longer reach it and it answers nothing. */
    public synchronized void uninstall() {
        if (current == this) {
            current = null;
        }
        silent = true;
        links.clear();
        if (app == RuntimeEnvironment.getApplication()) {
            if (device != null) {
                shadowOf(device).setGattConnectionInterceptor(null);
            }
            // Later scans no longer find it (the shadow scanner has no remove call).
            if (scanner != null) {
                Set<ScanResult> results = ReflectionHelpers.getField(shadowOf(scanner), "scanResults");
                results.remove(scanResult);
            }
        }
    }

    // ---- driver API ----

    /**
     * Waits in real time until done says so (true) or millis pass (then done's last answer). The app
     * mixes real threads (its executors) with main-looper delays, so each 50 ms step also runs the
     * main looper and moves its clock on by the same 50 ms. Call it on the test (main) thread.
     */
    public static boolean waitFor(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
        }
    }

    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data == null ? new byte[0] : data.clone());
    }

    public void putText(String path, String text) {
        putFile(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A copy of the file, or null when the watch does not hold it. */
    public synchronized byte[] readFile(String path) {
        byte[] data = files.get(path);
        return data == null ? null : data.clone();
    }

    public synchronized boolean hasFile(String path) {
        return files.containsKey(path);
    }

    /** Notices shown so far, oldest first. */
    public synchronized List<Notice> notices() {
        return new ArrayList<>(notices);
    }

    /** The notice shown last, or null. */
    public synchronized Notice lastNotice() {
        return notices.isEmpty() ? null : notices.get(notices.size() - 1);
    }

    /** A silent watch ignores every write, answers nothing (queued answers included) and accepts no connection. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The next file transfer (GET or GTX part) ends with a wrong sum. */
    public synchronized void spoilNextChecksum() {
        spoilChecksum = true;
    }

    /** Appends an activity record to its sport's list and stores its GPX text (see activityRecord). */
    public synchronized void addActivity(String fileName, int type, int year, int month, int day, int hour,
                                         int minute, int tzMinutes, long seconds, float metres, float kcal,
                                         String gpxText) {
        SampleGattAttributes.ACTIVITY_TYPE sport = SampleGattAttributes.ACTIVITY_TYPE.values()[type];
        String list = SampleGattAttributes.getFileCache(sport);
        files.put(list, concat(files.get(list),
                activityRecord(fileName, type, year, month, day, hour, minute, tzMinutes, seconds, metres, kcal)));
        files.put(SampleGattAttributes.getGPXFolder(sport) + fileName, gpxText.getBytes(StandardCharsets.UTF_8));
    }

    /** Replaces the daily activity file with these hour records (see hourRecord). */
    public void putHours(byte[]... records) {
        byte[] all = new byte[0];
        for (byte[] record : records) {
            all = concat(all, record);
        }
        putFile(SampleGattAttributes.DailyActivityPath, all);
    }

    /** Stores a golf round under GolfFolder + watchName and lists it in the golf list. */
    public synchronized void addGolfRound(String watchName, int year, int month, int day, int hour, int minute,
                                          String course, int[] strokes) {
        files.put(SampleGattAttributes.GolfFolder + watchName,
                golfRound(year, month, day, hour, minute, course, strokes));
        files.put(SampleGattAttributes.GolfListPath,
                concat(files.get(SampleGattAttributes.GolfListPath), golfListEntry(year, month, day, watchName)));
    }

    public void putDeviceInfo(String description, String version, String date) {
        putText(SampleGattAttributes.DeviceXMLPath, "<device><description>" + description + "</description><version>"
                + version + "</version><date>" + date + "</date></device>");
    }

    public void putSettings(byte[] settings) {
        putFile(SampleGattAttributes.SettingsPath, settings);
    }

    // ---- record encoders (layouts in the shared contract; little-endian) ----

    /**
     * Activity record, 128 bytes. Start date and time are UTC; tzMinutes is the zone (signed),
     * seconds the total time, metres the distance, kcal the calories.
     */
    public static byte[] activityRecord(String fileName, int type, int year, int month, int day, int hour,
                                        int minute, int tzMinutes, long seconds, float metres, float kcal) {
        byte[] r = new byte[128];
        ascii(r, 0, 32, fileName);
        r[32] = (byte) type;
        u16(r, 34, year);
        r[36] = (byte) month;
        r[37] = (byte) day;
        r[38] = (byte) hour;
        r[39] = (byte) minute;
        u16(r, 40, tzMinutes & 0xFFFF);
        u32(r, 44, seconds);
        u32(r, 48, Float.floatToIntBits(metres) & 0xFFFFFFFFL);
        u32(r, 52, Float.floatToIntBits(kcal) & 0xFFFFFFFFL);
        return r;
    }

    /** Daily (hourly) record, 16 bytes. */
    public static byte[] hourRecord(int year, int month, int day, int hour, int steps, float kcal, float metres) {
        byte[] r = new byte[16];
        u16(r, 0, year);
        r[2] = (byte) month;
        r[3] = (byte) day;
        r[4] = (byte) hour;
        u16(r, 6, steps);
        u32(r, 8, Float.floatToIntBits(kcal) & 0xFFFFFFFFL);
        u32(r, 12, Float.floatToIntBits(metres) & 0xFFFFFFFFL);
        return r;
    }

    /** Golf list entry, 18 bytes. */
    public static byte[] golfListEntry(int year, int month, int day, String watchName) {
        byte[] r = new byte[18];
        u16(r, 0, year);
        r[2] = (byte) month;
        r[3] = (byte) day;
        ascii(r, 4, 14, watchName);
        return r;
    }

    /** Golf round, 200 bytes; strokes holds up to 18 holes. */
    public static byte[] golfRound(int year, int month, int day, int hour, int minute, String course, int[] strokes) {
        byte[] r = new byte[200];
        u16(r, 0, year);
        r[2] = (byte) month;
        r[3] = (byte) day;
        r[4] = (byte) hour;
        r[5] = (byte) minute;
        ascii(r, 6, 32, course);
        for (int i = 0; i < strokes.length && i < 18; i++) {
            r[38 + i] = (byte) strokes[i];
        }
        return r;
    }

    /** GPX text with one track point per {lat, lon}, a minute apart from startIsoTime (yyyy-MM-ddTHH:mm:ssZ, UTC). */
    public static String gpx(double[][] latLon, String startIsoTime) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start;
        try {
            start = iso.parse(startIsoTime).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(startIsoTime, e);
        }
        StringBuilder text = new StringBuilder();
        text.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\"><trk><trkseg>\n");
        for (int i = 0; i < latLon.length; i++) {
            text.append("<trkpt lat=\"").append(latLon[i][0]).append("\" lon=\"").append(latLon[i][1])
                    .append("\"><time>").append(iso.format(new Date(start + i * 60000L))).append("</time></trkpt>\n");
        }
        text.append("</trkseg></trk></gpx>\n");
        return text.toString();
    }

    // ---- the link ----

    /** connectGatt reached the watch: offer the transfer service and report the connection. */
    private synchronized void connected(BluetoothGatt gatt) {
        if (silent) {
            return;
        }
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        links.put(gatt, new Link(gatt, shadow.getGattCallback(), notify));
        command.reset();
        putData = null;
        // connectGatt returns first; the connection is reported on the main looper.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!silent) {
                    shadow.notifyConnection(mac);
                }
            }
        });
    }

    /** Called by ShadowWatchGatt for every characteristic write the app makes. */
    static void written(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        Watch watch = current();
        if (watch != null && characteristic != null && WRITE.equals(characteristic.getUuid())) {
            watch.receive(gatt, value);
        }
    }

    private synchronized void receive(BluetoothGatt gatt, byte[] value) {
        Link link = links.get(gatt);
        if (silent || link == null || value == null || value.length == 0) {
            return;
        }
        if (putData != null) {
            int take = Math.min(value.length, putLength - putData.size());
            putData.write(value, 0, take);
            if (putData.size() == putLength) {
                finishPut(link);
            }
            return;
        }
        if (command.size() == 0 && value[0] != '$') {
            return;
        }
        command.write(value, 0, value.length);
        byte[] b = command.toByteArray();
        int n = b.length;
        // A command ends with '*' and two hex digits: the XOR of the bytes between '$' and '*'.
        if (n < 4 || b[n - 3] != '*' || hex(b[n - 2]) < 0 || hex(b[n - 1]) < 0) {
            return;
        }
        int want = hex(b[n - 2]) * 16 + hex(b[n - 1]);
        for (int start = 0; start < n - 3; start++) {
            if (b[start] != '$') {
                continue;
            }
            int sum = 0;
            for (int i = start + 1; i < n - 3; i++) {
                sum ^= b[i] & 0xFF;
            }
            if (sum == want) {
                command.reset();
                handle(link, new String(b, start + 1, n - 4 - start, StandardCharsets.UTF_8));
                return;
            }
        }
        // Wrong checksum: a short (last) write ends the command and it is dropped.
        if (value.length < 20) {
            command.reset();
        }
    }

    private void handle(Link link, String text) {
        if (text.startsWith("GET,")) {
            sendFile(link, files.get(afterComma(text, 2)));
        } else if (text.startsWith("GTH,")) {
            byte[] gpx = files.get(afterComma(text, 2));
            int parts = gpx == null ? 0 : (gpx.length + GPX_PART_SIZE - 1) / GPX_PART_SIZE;
            byte[] p = new byte[9];
            u32(p, 5, parts);
            send(link, p);
        } else if (text.startsWith("GTX,")) {
            String pathAndPart = afterComma(text, 2);
            byte[] slice = null;
            if (pathAndPart.length() > 3) {
                String path = pathAndPart.substring(0, pathAndPart.length() - 3);
                byte[] gpx = files.get(path);
                int part = Integer.parseInt(pathAndPart.substring(pathAndPart.length() - 3));
                if (gpx != null && part * GPX_PART_SIZE < gpx.length) {
                    slice = Arrays.copyOfRange(gpx, part * GPX_PART_SIZE,
                            Math.min(gpx.length, (part + 1) * GPX_PART_SIZE));
                }
            }
            sendFile(link, slice);
        } else if (text.startsWith("DEL,")) {
            String path = text.substring(4);
            boolean found = files.remove(path) != null;
            dropListEntry(path);
            send(link, new byte[]{0, 0, 0, 0, (byte) (found ? 0 : 1)});
        } else if (text.startsWith("PUT,")) {
            String[] f = text.split(",", 4);
            if (f.length < 4) {
                return;
            }
            putLength = Integer.parseInt(f[1]);
            putSum = f[2];
            putName = f[3];
            putData = new ByteArrayOutputStream();
            if (putLength == 0) {
                finishPut(link);
            }
        } else if (text.startsWith("INF,")) {
            int a = text.indexOf("/APPID:");
            int t = text.indexOf("/TITLE:", a + 1);
            int m = text.indexOf("/MSG:", t + 1);
            if (a >= 0 && t > a && m > t) {
                notices.add(new Notice(text.substring(a + 7, t), text.substring(t + 7, m), text.substring(m + 5)));
            }
        }
    }

    /** A deleted activity GPX file or golf round also leaves its list. */
    private void dropListEntry(String path) {
        for (SampleGattAttributes.ACTIVITY_TYPE sport : SampleGattAttributes.ACTIVITY_TYPE.values()) {
            String folder = SampleGattAttributes.getGPXFolder(sport);
            if (path.startsWith(folder)) {
                dropRecords(SampleGattAttributes.getFileCache(sport), 128, 0, 32, path.substring(folder.length()));
                return;
            }
        }
        if (path.startsWith(SampleGattAttributes.GolfFolder) && !path.equals(SampleGattAttributes.GolfListPath)) {
            dropRecords(SampleGattAttributes.GolfListPath, 18, 4, 14,
                    path.substring(SampleGattAttributes.GolfFolder.length()));
        }
    }

    private void dropRecords(String listPath, int size, int nameAt, int nameLength, String name) {
        byte[] list = files.get(listPath);
        if (list == null) {
            return;
        }
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        for (int i = 0; i + size <= list.length; i += size) {
            if (!readAscii(list, i + nameAt, nameLength).equals(name)) {
                kept.write(list, i, size);
            }
        }
        files.put(listPath, kept.toByteArray());
    }

    private void finishPut(Link link) {
        byte[] data = putData.toByteArray();
        putData = null;
        boolean ok = Integer.toHexString(sum(data, 0, data.length)).equals(putSum.toLowerCase(Locale.US));
        if (ok) {
            files.put(putName, data);
        }
        send(link, new byte[]{0, 0, 0, 0, (byte) (ok ? 0 : 1)});
    }

    /** One transfer: header, 16-byte data packets, then the sum; a missing or empty file is status 1. */
    private void sendFile(Link link, byte[] data) {
        if (data == null || data.length == 0) {
            byte[] header = new byte[13];
            header[4] = 1;
            send(link, header);
            return;
        }
        int dataPackets = (data.length + 15) / 16;
        int count = dataPackets + 2;
        byte[] header = new byte[13];
        u32(header, 5, count);
        u32(header, 9, data.length);
        send(link, header);
        for (int i = 0; i < dataPackets; i++) {
            int from = i * 16;
            int len = Math.min(16, data.length - from);
            byte[] p = new byte[4 + len];
            u32(p, 0, i + 1);
            System.arraycopy(data, from, p, 4, len);
            send(link, p);
        }
        int sum = sum(data, 0, data.length);
        if (spoilChecksum) {
            spoilChecksum = false;
            sum = (sum + 1) & 0x7FFF;
        }
        byte[] last = new byte[6];
        u32(last, 0, count - 1);
        u16(last, 4, sum);
        send(link, last);
    }

    /** Delivers one notification packet on the main looper. */
    private void send(final Link link, final byte[] packet) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (silent) {
                    return;
                }
                link.notify.setValue(packet);
                link.callback.onCharacteristicChanged(link.gatt, link.notify);
            }
        });
    }

    // ---- helpers ----

    private static String afterComma(String text, int commas) {
        int at = -1;
        for (int i = 0; i < commas; i++) {
            at = text.indexOf(',', at + 1);
            if (at < 0) {
                return "";
            }
        }
        return text.substring(at + 1);
    }

    private static int sum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum = (sum + (data[i] & 0xFF)) & 0x7FFF;
        }
        return sum;
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        if (a == null) {
            return b.clone();
        }
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static void u16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void u32(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static void ascii(byte[] b, int at, int size, String s) {
        byte[] chars = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(chars, 0, b, at, Math.min(size, chars.length));
    }

    private static String readAscii(byte[] b, int at, int size) {
        int end = at;
        while (end < at + size && b[end] != 0) {
            end++;
        }
        return new String(b, at, end - at, StandardCharsets.US_ASCII);
    }
}
