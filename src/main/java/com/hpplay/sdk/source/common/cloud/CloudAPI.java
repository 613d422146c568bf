package com.hpplay.sdk.source.common.cloud;

/**
 * The screen-cast cloud's addresses. None is built in: the app sets them before it looks up a PIN
 * code, reports or uses the device list; a request to an unset address fails.
 */
public class CloudAPI {
    public static String sPinUrl;
    public static String sReportUrl;
    public static String sDeviceListUrl;
    public static String sDeviceAddUrl;
    public static String sDeviceDeleteUrl;
}
