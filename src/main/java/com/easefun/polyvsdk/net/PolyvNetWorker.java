/*
 * Runs a single HTTP GET or POST and turns the way it ended into a PolyvNetRequestResult type,
 * putting the body in the result only on SUCCESS. Both request methods take the same path: an
 * optional network check, then opening and setting up the connection, sending, checking for status
 * 200, copying the body into memory through NIO channels, and closing every stream in finally. The
 * exception and log lists belong to the caller and are appended to in place, and passing null
 * skips them. Apart from the log tag the class keeps no state, so separate calls do not depend on
 * each other.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.util.PolyvUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Stateless helpers that run one HTTP GET or POST and report the outcome as a result type: SUCCESS
 * body read, NETWORK_DENIED no network, CLIENT_ERROR exception, SERVER_ERROR request refused or
 * non-200 status.
 */
public class PolyvNetWorker {
    private static final String TAG = "PolyvNetWorker";

    //请求通用方法
    public static PolyvNetRequestResult getUrl2String(Context context, PolyvNetUrlVO netUrlVO, List<String> exceptionList, List<String> logList) {
        String userAgent = PolyvUtils.getUserAgent();
        return getUrl2String(context, netUrlVO, userAgent, exceptionList, logList);
    }

    //请求通用方法
    public static PolyvNetRequestResult getUrl2String(Context context, PolyvNetUrlVO netUrlVO, String userAgent, List<String> exceptionList, List<String> logList) {
        PolyvNetRequestResult retResult = new PolyvNetRequestResult();
        // A null context skips the network check entirely, so the request still goes ahead and a
        // missing network then shows up as an exception, which becomes CLIENT_ERROR.
        if (context != null && !PolyvSDKUtil.isOpenNetwork(context)) {
            retResult.setResultType(PolyvNetRequestResult.NETWORK_DENIED);
            return retResult;
        }
        String request = netUrlVO.getUrl();
        // On success the log list receives, in order, the VO text, the URL, the response headers
        // and the body length; the failure paths add the status message or the strategy value
        // instead.
        if (logList != null) {
            logList.add(netUrlVO.toString());
            logList.add(request);
        }
        PolyvCommonLog.d(TAG, "get request " + request);
        InputStream inputStream = null;
        ReadableByteChannel src = null;
        ByteArrayOutputStream baops = null;
        WritableByteChannel dest = null;
        try {
            URL url = new URL(request);
            HttpURLConnection httpConnection;
            // For HTTPS a fresh TLS context is created, and because its key and trust managers are
            // null, JSSE falls back to its default ones.
            if ("https".equals(url.getProtocol())) {
                httpConnection = (HttpsURLConnection) url.openConnection();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            } else {
                httpConnection = (HttpURLConnection) url.openConnection();
                // On plain HTTP, when the URL host is an IP address the Host header is set to the
                // VO's host name, so the server still sees the domain; when the host is not an IP
                // address and the strategy is 2 or 3, the request is refused before connecting and
                // reported as SERVER_ERROR rather than CLIENT_ERROR.
                if (PolyvSDKUtil.isIpHost(request)) {
                    httpConnection.setRequestProperty("Host", netUrlVO.getUrlHost());
                } else if (PolyvSDKClient.getInstance().getSDKStrategy() == 3 || PolyvSDKClient.getInstance().getSDKStrategy() == 2) {
                    if (logList != null) {
                        logList.add(String.valueOf(PolyvSDKClient.getInstance().getSDKStrategy()));
                    }
                    retResult.setResultType(PolyvNetRequestResult.SERVER_ERROR);
                    return retResult;
                }
            }
            // Connect and read each get 10 seconds; a timeout throws, and the catch below reports
            // it as CLIENT_ERROR.
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(10000);
            httpConnection.setRequestMethod("GET");
            httpConnection.setDoInput(true);

            // A null or empty user agent means no User-Agent header is added by this code.
            if (!TextUtils.isEmpty(userAgent)) {
                httpConnection.addRequestProperty("User-Agent", userAgent);
            }
            httpConnection.connect();

            if (logList != null) {
                logList.add("header:" + getHttpResponseHeader(httpConnection));
            }
            int status = httpConnection.getResponseCode();
            // Only exactly 200 counts as success; any other code, even another 2xx such as 204,
            // returns SERVER_ERROR with no body.
            if (status != HttpURLConnection.HTTP_OK) {
                String message = "response code " + status;
                PolyvCommonLog.e(TAG, message);
                if (logList != null) {
                    logList.add(message);
                }
                retResult.setResultType(PolyvNetRequestResult.SERVER_ERROR);
                return retResult;
            }
            inputStream = httpConnection.getInputStream();
            src = Channels.newChannel(inputStream);
            baops = new ByteArrayOutputStream();
            dest = Channels.newChannel(baops);
            // The 10240-byte buffer is filled, flipped so that only the bytes just read are
            // written, then cleared for the next read; for example a 25000-byte body needs at
            // least three reads (10240 + 10240 + 4520).
            ByteBuffer byteBuffer = ByteBuffer.allocate(10240);
            while (src.read(byteBuffer) != -1) {
                byteBuffer.flip();
                dest.write(byteBuffer);
                byteBuffer.clear();
            }
            byteBuffer.clear();
            if (logList != null) {
                // The logged length counts the characters of the decoded string, not bytes, so a
                // body containing multi-byte characters logs a smaller number than its byte size.
                logList.add("length=" + baops.toString().length());
            }
            retResult.setResultType(PolyvNetRequestResult.SUCCESS);
            // ByteArrayOutputStream.toString() decodes with the platform default charset, whereas
            // the POST method below encodes its request body explicitly as UTF-8.
            retResult.setBody(baops.toString());
            return retResult;
        } catch (Exception e) {
            String exception = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            if (exceptionList != null) {
                exceptionList.add(exception);
            }
            PolyvCommonLog.exception(e);
            retResult.setResultType(PolyvNetRequestResult.CLIENT_ERROR);
            return retResult;
        } finally {
            // This runs on every exit, the early returns included, where the streams are still
            // null and are skipped; each close has its own try, so one failing close does not stop
            // the others.
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
            if (baops != null) {
                try {
                    baops.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
        }
    }

    //请求通用方法
    public static PolyvNetRequestResult postUrl2String(Context context, PolyvNetUrlVO netUrlVO, String postParam, ArrayList<String> exceptionList, ArrayList<String> logList) {
        PolyvNetRequestResult retResult = new PolyvNetRequestResult();
        if (context != null && !PolyvSDKUtil.isOpenNetwork(context)) {
            retResult.setResultType(PolyvNetRequestResult.NETWORK_DENIED);
            return retResult;
        }
        String request = netUrlVO.getUrl();
        if (logList != null) {
            logList.add(netUrlVO.toString());
            logList.add(request);
        }
        PolyvCommonLog.d(TAG, "post request " + request);
        OutputStreamWriter out = null;
        InputStream inputStream = null;
        ReadableByteChannel src = null;
        ByteArrayOutputStream baops = null;
        WritableByteChannel dest = null;
        try {
            URL url = new URL(request);
            HttpURLConnection httpConnection;
            if ("https".equals(url.getProtocol())) {
                httpConnection = (HttpsURLConnection) url.openConnection();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslContext.getSocketFactory());
            } else {
                httpConnection = (HttpURLConnection) url.openConnection();
                if (PolyvSDKUtil.isIpHost(request)) {
                    httpConnection.setRequestProperty("Host", netUrlVO.getUrlHost());
                } else if (PolyvSDKClient.getInstance().getSDKStrategy() == 3 || PolyvSDKClient.getInstance().getSDKStrategy() == 2) {
                    if (logList != null) {
                        logList.add(String.valueOf(PolyvSDKClient.getInstance().getSDKStrategy()));
                    }
                    retResult.setResultType(PolyvNetRequestResult.SERVER_ERROR);
                    return retResult;
                }
            }
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(10000);
            httpConnection.setRequestMethod("POST");

            // Output must be enabled before getOutputStream is called, otherwise that call throws
            // and the request ends as CLIENT_ERROR.
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConnection.addRequestProperty("User-Agent", PolyvUtils.getUserAgent());
            httpConnection.connect();

            out = new OutputStreamWriter(httpConnection.getOutputStream(), "UTF-8");
            // A null or empty postParam still flushes, which sends an empty form body.
            if (!TextUtils.isEmpty(postParam)) {
                out.write(postParam);
            }
            // Flushing before reading the headers and the response code makes sure the written
            // form data has reached the connection before the response is requested; the writer
            // itself is closed only in finally.
            out.flush();

            if (logList != null) {
                logList.add("header:" + getHttpResponseHeader(httpConnection));
            }
            int status = httpConnection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                String message = "response code error " + status;
                PolyvCommonLog.e(TAG, message);
                if (logList != null) {
                    logList.add(message);
                }
                retResult.setResultType(PolyvNetRequestResult.SERVER_ERROR);
                return retResult;
            }
            inputStream = httpConnection.getInputStream();
            src = Channels.newChannel(inputStream);
            baops = new ByteArrayOutputStream();
            dest = Channels.newChannel(baops);
            ByteBuffer byteBuffer = ByteBuffer.allocate(10240);
            while (src.read(byteBuffer) != -1) {
                byteBuffer.flip();
                dest.write(byteBuffer);
                byteBuffer.clear();
            }
            byteBuffer.clear();
            if (logList != null) {
                logList.add("length=" + baops.toString().length());
            }
            retResult.setResultType(PolyvNetRequestResult.SUCCESS);
            retResult.setBody(baops.toString());
            return retResult;
        } catch (Exception e) {
            String exception = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            if (exceptionList != null) {
                exceptionList.add(exception);
            }
            PolyvCommonLog.exception(e);
            retResult.setResultType(PolyvNetRequestResult.CLIENT_ERROR);
            return retResult;
        } finally {
            // The request writer is closed first, followed by the response channels and streams in
            // the reverse order of their opening.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
            if (baops != null) {
                try {
                    baops.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
                }
            }
        }
    }

    /**
     * Builds one log string by appending each header entry's toString() with no separator between
     * entries, and returns an empty string for a null connection or an empty header map.
     */
    private static String getHttpResponseHeader(HttpURLConnection http) {
        if (http == null) {
            return "";
        }
        Map<String, String> header = PolyvSDKUtil.getHttpResponseHeader(http);
        if (header.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.append(entry);
        }
        return builder.toString();
    }

}
