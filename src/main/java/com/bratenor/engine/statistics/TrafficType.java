package com.bratenor.engine.statistics;

/**
 * The direction of a traffic counter; the value is its index in the native interface table.
 */
enum TrafficType {
    RX(0),
    TX(1);

    private final int m_value;

    private TrafficType(int value) {
        m_value = value;
    }

    int value() {
        return m_value;
    }
}
