// Stand-in for Espressif's ESPTouch EsptouchTask, acting as a device stand-in: no Wi-Fi smart-config
// broadcast can be sent here, so executeForResult() answers that the feeder was found at the address
// named by the JVM system property "feeder.device" (127.0.0.1, this machine, when unset or empty).
// An unresolvable name gives a failed result; interrupt() before or during the call gives a cancelled one.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class EsptouchTask implements IEsptouchTask {

    private volatile boolean interrupted;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        // SSID, BSSID and password would be broadcast to the device; nothing to send here.
    }

    @Override
    public IEsptouchResult executeForResult() {
        if (interrupted) {
            return new Result(false, true, null);
        }
        String host = System.getProperty("feeder.device");
        if (host == null || host.trim().isEmpty()) {
            host = "127.0.0.1";
        }
        InetAddress address;
        try {
            address = InetAddress.getByName(host.trim());
        } catch (UnknownHostException | SecurityException e) {
            address = null;
        }
        if (interrupted) {
            return new Result(false, true, null);
        }
        return new Result(address != null, false, address);
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    private static final class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;
        private final InetAddress address;

        Result(boolean suc, boolean cancelled, InetAddress address) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.address = address;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
