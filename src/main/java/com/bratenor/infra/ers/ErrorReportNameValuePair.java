package com.bratenor.infra.ers;

import org.apache.http.NameValuePair;

/**
 * A form field whose value is the text of an error report, read when the form is encoded.
 */
public class ErrorReportNameValuePair implements NameValuePair {

    private final String m_name;
    private final IErrorReport m_report;

    public ErrorReportNameValuePair(String name, IErrorReport report) {
        m_name = name;
        m_report = report;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public String getValue() {
        return (m_report == null) ? null : m_report.toString();
    }
}
