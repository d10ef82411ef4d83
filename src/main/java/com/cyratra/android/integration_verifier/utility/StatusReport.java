/*
 * Builds a multi-line text report that always starts with a header line. Each appended line ends
 * with the system line separator, and reset throws away everything except a fresh header.
 */
package com.cyratra.android.integration_verifier.utility;

import android.text.TextUtils;

public class StatusReport
{
    private StringBuilder report;

    public StatusReport()
    {
        initReport();
    }

    private void initReport()
    {
        report = new StringBuilder();
        report.append("Integration Status Report:");
        report.append(System.getProperty("line.separator"));
    }

    public void appendLine(String line)
    {
        // Null or empty lines are rejected with an exception that also logs its message.
        if(TextUtils.isEmpty(line))
        {
            throw new IVLoggedException("StatusReport | appendStatus | appendLine is empty or null!");
        }
        report.append(line);
        report.append(System.getProperty("line.separator"));
    }

    public void reset()
    {
        initReport();
    }

}
