package com.bratenor.infra;

/**
 * What a WeFiGestureTracker answers to the view's touch dispatch: TRUE consumes the touch events.
 */
public enum OnTouchResults {
    TRUE(true),
    FALSE(false);

    private final boolean m_value;

    private OnTouchResults(boolean value) {
        m_value = value;
    }

    public boolean value() {
        return m_value;
    }
}
