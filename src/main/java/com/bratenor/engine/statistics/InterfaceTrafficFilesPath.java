/*
 * Names the sysfs folder and the receive and transmit counter suffixes of one network interface,
 * whose name goes to TrafficFilesPath through the constructor.
 */
package com.bratenor.engine.statistics;

/**
 * The kernel's byte counters of a network interface, e.g. /sys/class/net/wlan0/statistics/rx_bytes.
 */
class InterfaceTrafficFilesPath extends TrafficFilesPath {

    InterfaceTrafficFilesPath(String ifaceName) {
        super(ifaceName);
    }

    @Override
    String getBaseLocation() {
        return "/sys/class/net/";
    }

    @Override
    String getRxBytesPath() {
        return "/statistics/rx_bytes";
    }

    @Override
    String getTxBytesPath() {
        return "/statistics/tx_bytes";
    }
}
