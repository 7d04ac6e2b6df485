package com.bratenor.infra.ers;

/**
 * A stored error report; its text (toString) is what is sent to the crash-report server.
 */
public interface IErrorReport {

    String toString();
}
