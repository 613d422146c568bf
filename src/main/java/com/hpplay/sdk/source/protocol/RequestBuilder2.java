/*
 * Builds raw HTTP/1.1 request text for two messages: a GET of server info carrying device headers,
 * and a POST asking to upgrade the connection to PTTH for events. Each builder joins the static
 * request-line and header-name constants into a format template, then fills its %s slots from the
 * varargs.
 */
package com.hpplay.sdk.source.protocol;

public class RequestBuilder2 {

    private static String URI_SERVER_INFO = "GET /server-info HTTP/1.1\r\n";
    private static String HEADER_DEVICE_ID = "X-LeLink-Device-ID: ";
    private static String HEADER_CHANNEL = "Mobile-Devices-Channel: ";
    /**
     * Same text as HEADER_CHANNEL, so the server-info request carries this header twice, with the
     * second and third arguments.
     */
    private static String HEADER_CHANNEL_2 = "Mobile-Devices-Channel: ";
    private static String HEADER_VERSION = "Mobile-Devices-Version: ";
    private static String HEADER_DEVICE_TYPE = "DeviceType: ";
    private static String HEADER_CONTENT_LENGTH = "Content-Length: ";
    private static String HEADER_USER_AGENT = "User-Agent: ";
    private static String HEADER_SESSION_ID = "X-LeLink-Session-ID: ";
    private static String URI_REVERSE = "POST /reverse HTTP/1.1\r\n";
    private static String HEADER_UPGRADE = "Upgrade: ";
    private static String HEADER_CONNECTION = "Connection: ";
    private static String HEADER_X_APPLE_PURPOSE = "X-Apple-Purpose: ";
    private static String HEADER_X_APPLE_SESSION_ID = "X-Apple-Session-ID: ";
    private static String HEADER_USER_AGENT_VALUE = "MediaControl/1.0\r\n";

    /**
     * Needs at least five arguments, in the order device ID, channel, second channel, version,
     * session ID; fewer throw ArrayIndexOutOfBoundsException and extra ones are ignored.
     */
    public static String buildServerInfoRequest(String... convertArg) {
        String msg;
        msg = URI_SERVER_INFO +
            HEADER_DEVICE_ID + "%s\r\n" +
            HEADER_CHANNEL + "%s\r\n" +
            HEADER_CHANNEL_2 + "%s\r\n" +
            HEADER_VERSION + "%s\r\n" +
            HEADER_DEVICE_TYPE + "\r\n" +
            HEADER_CONTENT_LENGTH + "0\r\n" +
            HEADER_USER_AGENT + "HappyCast3,1\r\n" +
            HEADER_SESSION_ID + "%s\r\n\r\n";
        return String.format(msg, convertArg[0], convertArg[1], convertArg[2], convertArg[3],
                convertArg[4]);
    }

    /**
     * Only the first argument is used, as the session ID; an empty call throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String buildReverseRequest(String... convertArg) {
        String msg;
        msg = URI_REVERSE +
            HEADER_UPGRADE + "PTTH/1.0\r\n" +
            HEADER_CONNECTION + "Upgrade\r\n" +
            HEADER_X_APPLE_PURPOSE + "event\r\n" +
            HEADER_CONTENT_LENGTH + "0\r\n" +
            HEADER_USER_AGENT + HEADER_USER_AGENT_VALUE +
            HEADER_X_APPLE_SESSION_ID + "%s\r\n\r\n";

        // The template ends in a blank line and declares Content-Length 0, so the result is a
        // complete request with no body.
        return String.format(msg, convertArg[0]);
    }
}
