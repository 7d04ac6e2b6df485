package com.bratenor.infra.log;

/**
 * The external logger that Logger writes its formatted lines to.
 */
public abstract class BasicLogger {

    protected abstract boolean init();

    public abstract boolean initSucceeded();

    public abstract void logLine(int priority, String line);

    public abstract void setFileLogger(boolean useFileLogger);
}
