/*
 * Stand-in for a dongle's Bluetooth LE side (a device can't be had), inside Robolectric: the
 * dongle advertises its name, and a GATT connection to it serves the pairing service from its own
 * state. The dongle answers from background threads, as a phone's Bluetooth stack delivers
 * notifications off the main thread.
 *  - f000aa25 "get": notifies its AP info "#<apSsid>&<apPassword>" then "&<displayName>$";
 *  - f000aa26 "get": notifies the Wi-Fi networks it sees, 0xEB + "ssid|secure|rate,…" then
 *    the rest + 0xED;
 *  - f000aa24 (new name), f000aa21 (password), f000aa22 (SSID): written in chunks, concatenated;
 *  - f000aa23 "<security>;<hotel>": the last write; the dongle then joins: notifies
 *    "2;<ip>;<detect timeout>" when it knows the network and the password fits, "3" for a wrong
 *    password, "5" for a network it does not see, "6;<ip>" in hotel mode (it opens its own AP).
 * Start it with start(), stop() stops the advertising.
 */
package com.youku.motou.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DongleBleStandin {
    public static final UUID SERVICE = UUID.fromString("00006287-3c17-d293-8e48-14fe2e4da212");
    public static final UUID SECRET = chr("aa21");
    public static final UUID SSID = chr("aa22");
    public static final UUID RESULT = chr("aa23");
    public static final UUID RENAME = chr("aa24");
    public static final UUID AP_INFO = chr("aa25");
    public static final UUID WIFI_LIST = chr("aa26");

    public volatile String name = "motou(1234)";
    public volatile String displayName = "客厅魔投";
    public volatile String apPassword = "12345678";
    /** Where its LAN side answers once it joined a network. */
    public volatile String ip = "127.0.0.1";
    public volatile int detectTimeout = 65;
    /** The networks it sees: SSID → password ("" for an open one). */
    public final Map<String, String> networks = new LinkedHashMap<>();
    /** What the phone wrote last, per characteristic. */
    public final Map<UUID, String> received = new HashMap<>();
    /** Runs when it joined a network, before it tells the phone: its LAN side comes up. */
    public volatile Runnable onJoined;

    private final BluetoothDevice mDevice;
    private volatile boolean mAdvertising;

    private static UUID chr(String id) {
        return UUID.fromString("f000" + id + "-0451-4000-b000-000000000000");
    }

    public DongleBleStandin(String mac) {
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    public DongleBleStandin start() {
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setGattConnectionInterceptor(this::onConnect);
        mAdvertising = true;
        Thread beacon = new Thread(() -> {
            while (mAdvertising) {
                List<BluetoothAdapter.LeScanCallback> scanners;
                try {
                    scanners = new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
                } catch (RuntimeException e) {
                    scanners = new ArrayList<>();
                }
                for (BluetoothAdapter.LeScanCallback cb : scanners) {
                    // Every scan sees the same fixed signal strength of -50 and this
                    // advertisement, repeated every 100 ms.
                    cb.onLeScan(mDevice, -50, advertisement());
                }
                pause(100);
            }
        }, "dongle-ble-beacon");
        beacon.setDaemon(true);
        beacon.start();
        return this;
    }

    public void stop() {
        mAdvertising = false;
    }

    /** Flags, the 16-bit service UUID b81d and the complete local name. */
    private byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        out.write(3); out.write(0x03); out.write(0x1d); out.write(0xb8);
        out.write(n.length + 1); out.write(0x09); out.write(n, 0, n.length);
        return out.toByteArray();
    }

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = rw | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int perm = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        // the order the phone writes in: the result characteristic (aa23) last of the credentials
        for (UUID id : new UUID[]{RENAME, SECRET, SSID, RESULT, AP_INFO, WIFI_LIST}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(id,
                    id == RESULT || id == AP_INFO || id == WIFI_LIST ? notify : rw, perm);
            service.addCharacteristic(ch);
            if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                shadow.allowCharacteristicNotification(ch);
            }
        }
        shadow.addDiscoverableService(service);
        // Only connection, discovery and write events reach the phone's callback. Reads,
        // descriptor writes, MTU changes and the rest fall to BluetoothGattCallback's empty
        // defaults, so the phone never hears of them.
        shadow.setGattCallback(new Link(gatt, shadow.getGattCallback()));
        later(() -> shadow.notifyConnection(mDevice.getAddress()));
    }

    /** One connection: sees what the phone writes and passes the link's events on to it. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt mGatt;
        private final BluetoothGattCallback mPhone;
        private final Map<UUID, ByteArrayOutputStream> mWrites = new HashMap<>();

        Link(BluetoothGatt gatt, BluetoothGattCallback phone) {
            mGatt = gatt;
            mPhone = phone;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mPhone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mPhone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            UUID id = ch.getUuid();
            ByteArrayOutputStream buf = mWrites.computeIfAbsent(id, k -> new ByteArrayOutputStream());
            byte[] chunk = ch.getValue() == null ? new byte[0] : ch.getValue();
            buf.write(chunk, 0, chunk.length);
            String value = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            received.put(id, value);
            mPhone.onCharacteristicWrite(gatt, ch, status);
            if ((id.equals(AP_INFO) || id.equals(WIFI_LIST)) && value.equals("get")) {
                buf.reset();
                if (id.equals(AP_INFO)) {
                    later(() -> notify(ch, "#" + name + "&" + apPassword, "&" + displayName + "$"));
                } else {
                    later(() -> notifyWifiList(ch));
                }
            } else if (id.equals(RESULT)) {
                mWrites.clear();
                later(() -> notify(ch, join()));
            }
        }

        private String join() {
            String ssid = received.getOrDefault(SSID, "");
            String secret = received.getOrDefault(SECRET, "");
            String rename = received.get(RENAME);
            if (rename != null && !rename.isEmpty()) {
                displayName = rename;
            }
            boolean hotel = received.getOrDefault(RESULT, "").endsWith(";1");
            String result;
            if (hotel) {
                result = "6;" + ip;
            } else if (!networks.containsKey(ssid)) {
                result = "5";
            } else if (!networks.get(ssid).equals(secret)) {
                result = "3";
            } else {
                result = "2;" + ip + ";" + detectTimeout;
            }
            if (result.length() > 1 && null != onJoined) {
                onJoined.run();
            }
            return result;
        }

        private void notifyWifiList(BluetoothGattCharacteristic ch) {
            StringBuilder list = new StringBuilder();
            int rate = 3;
            for (Map.Entry<String, String> n : networks.entrySet()) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(n.getKey()).append('|').append(n.getValue().isEmpty() ? 0 : 1).append('|').append(rate);
                rate = Math.max(1, rate - 1);
            }
            byte[] all = list.toString().getBytes(StandardCharsets.UTF_8);
            int half = all.length / 2;
            byte[] first = new byte[half + 1];
            first[0] = (byte) 0xEB;
            System.arraycopy(all, 0, first, 1, half);
            byte[] last = new byte[all.length - half + 1];
            System.arraycopy(all, half, last, 0, all.length - half);
            last[last.length - 1] = (byte) 0xED;
            send(ch, first);
            send(ch, last);
        }

        private void notify(BluetoothGattCharacteristic ch, String... parts) {
            for (String p : parts) {
                send(ch, p.getBytes(StandardCharsets.UTF_8));
            }
        }

        @SuppressWarnings("deprecation")
        private void send(BluetoothGattCharacteristic ch, byte[] value) {
            ch.setValue(value);
            // The notification goes out whether or not the phone enabled notifications on this
            // characteristic. On Android, a notification only arrives after
            // setCharacteristicNotification.
            mPhone.onCharacteristicChanged(mGatt, ch);
            pause(20);
        }
    }

    /** The dongle's own time: off the phone's main thread, a moment later. */
    private static void later(Runnable r) {
        Thread t = new Thread(() -> {
            pause(50);
            r.run();
        }, "dongle-ble");
        t.setDaemon(true);
        t.start();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
