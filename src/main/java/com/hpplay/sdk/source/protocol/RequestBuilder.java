package com.hpplay.sdk.source.protocol;

/**
 * Builds the text of a request that asks a receiver for its server info (its properties, such as
 * the mirror version "vv"): the request line, then the headers in the order they are set.
 */
public class RequestBuilder {
    private static final String URI_SERVER_INFO = "GET /server-info HTTP/1.1\r\n";
    private final StringBuilder request = new StringBuilder();

    /**
     * Clears what an earlier request left.
     */
    public RequestBuilder init() {
        request.setLength(0);
        return this;
    }

    /**
     * Starts a request with its request line.
     */
    public RequestBuilder newRequest() {
        init();
        request.append(URI_SERVER_INFO);
        return this;
    }

    public RequestBuilder setUserAgent(String userAgent) {
        return header("User-Agent", userAgent);
    }

    public RequestBuilder setDeviceId(String deviceId) {
        return header("X-LeLink-Device-ID", deviceId);
    }

    public RequestBuilder setSessionId(String sessionId) {
        return header("X-LeLink-Session-ID", sessionId);
    }

    public RequestBuilder setContentType(String contentType) {
        return header("Content-Type", contentType);
    }

    public RequestBuilder setContentLength(String contentLength) {
        return header("Content-Length", contentLength);
    }

    /**
     * The request text; with end, the blank line that closes the headers follows them, so the
     * request can be sent as it is (or its body appended).
     */
    public String build(boolean end) {
        return end ? request + "\r\n" : request.toString();
    }

    private RequestBuilder header(String name, String value) {
        request.append(name).append(": ").append(value).append("\r\n");
        return this;
    }
}
