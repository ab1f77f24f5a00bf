// Stand-in for Espressif's ESPTouch IEsptouchResult: outcome of a smart-config run.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {

    boolean isSuc();

    boolean isCancelled();

    InetAddress getInetAddress();
}
