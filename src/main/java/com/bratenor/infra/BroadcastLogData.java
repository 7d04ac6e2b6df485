package com.bratenor.infra;

/**
 * Extra data of a broadcast that carries nothing but its log line.
 */
public class BroadcastLogData extends BroadcastExtraData {

    public BroadcastLogData(String logInfo) {
        super(logInfo, false);
    }
}
