package com.bratenor.infra.log;

/**
 * Logs the main steps of the application's flow (start, stop, init) under the APP_FLOW section.
 */
public class FlowLogger {

    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.APP_FLOW);

    public static void i(Object... params) {
        LOG.i(params);
    }

    public static void w(Object... params) {
        LOG.w(params);
    }

    public static void e(Object... params) {
        LOG.e(params);
    }
}
