/*
 * Holds a status string and a detail string, both starting as "NotSet"; only the status has a
 * setter.
 */
package com.cyratra.android.integration_verifier.utility;

public class VerificationStatus
{
    private String status = "NotSet";
    private String detail = "NotSet";

    public  void setStatus(String status)
    {
        this.status = status;
    }

    public String getDetail() {
        return detail;
    }

    public String getStatus() {
        return status;
    }
}
