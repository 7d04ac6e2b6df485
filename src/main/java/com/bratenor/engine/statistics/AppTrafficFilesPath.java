package com.bratenor.engine.statistics;

/**
 * The kernel's TCP byte counters of an application's uid, e.g. /proc/uid_stat/10001/tcp_rcv.
 */
class AppTrafficFilesPath extends TrafficFilesPath {

    AppTrafficFilesPath(String uid) {
        super(uid);
    }

    @Override
    String getBaseLocation() {
        return "/proc/uid_stat/";
    }

    @Override
    String getRxBytesPath() {
        return "/tcp_rcv";
    }

    @Override
    String getTxBytesPath() {
        return "/tcp_snd";
    }
}
