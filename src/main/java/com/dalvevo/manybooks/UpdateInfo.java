/*
 * Holds the two values Gson reads by field name from the update JSON.
 */
package com.dalvevo.manybooks;

public class UpdateInfo {
    /**
     * Stays 0 if the JSON omits this key, so no update is ever reported.
     */
    private int latestVersionCode;

    private String apkDownloadUrl;

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }
}
