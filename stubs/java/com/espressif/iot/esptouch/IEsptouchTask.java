// Stand-in for Espressif's ESPTouch IEsptouchTask: a smart-config run that finds one device.
package com.espressif.iot.esptouch;

public interface IEsptouchTask {

    IEsptouchResult executeForResult();

    void interrupt();
}
