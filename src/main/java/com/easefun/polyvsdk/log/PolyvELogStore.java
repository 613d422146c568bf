/*
 * Sends diagnostic log text for a video id or a live channel to a server as a signed, form-encoded
 * POST, using the small HttpURLConnection wrapper nested below. Each public entry point builds a
 * signature and a body, then hands both to sendLog, which runs the request on a worker when called
 * from the main thread and inline otherwise. HttpExecutor keeps one mutable HttpResult per request
 * that each step overwrites, so the last fillResult call decides what the caller sees. Connect and
 * read failures share one retry counter bounded by RequestConfig.maxRetries, and cancel() stops a
 * transfer through the cancelled flag and by interrupting the worker pool.
 */
package com.easefun.polyvsdk.log;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ReadableByteChannel;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * @Description SDK服务器端日志统计
 */
public class PolyvELogStore extends LogStoreBase {
    private static final String TAG = "PolyvELogStore";

    /**
     * Package-private entry for video logs. An empty or null vid drops the call silently, while a
     * missing version or log becomes an empty string so the header and body are still sent.
     */
    void sendVodLog(String vid, String sdkVersion, String log) {
        if (TextUtils.isEmpty(vid))
            return;
        if (TextUtils.isEmpty(sdkVersion))
            sdkVersion = "";
        if (TextUtils.isEmpty(log))
            log = "";

        PolyvNetUrlVO urlVO = PolyvNetHelper.createVodElogRequestUrl(vid);

        // The same millisecond value goes into both the signature and the body, so the server can
        // recompute the sign from the posted fields.
        long ptime = System.currentTimeMillis();

        StringBuilder sb = new StringBuilder();
        sb.append("log=");
        sb.append(log);
        sb.append("&ltype=");
        sb.append(2);
        sb.append("&ptime=");
        sb.append(ptime);
        // The signature covers the raw log, while the body carries the URL-encoded form. For log
        // "a" and ptime 1000, the signed string is "log=a&ltype=2&ptime=1000".
        String signString = sb.toString();
        // For a child account the signed string is rebuilt without separators and without the log
        // text. With child app id "c" and ptime 1000 it becomes "appIdcltype2ptime1000".
        if (PolyvSDKClient.getInstance().isChildAccount()) {
            sb.delete(0, sb.length());
            sb.append("appId");
            sb.append(PolyvSDKClient.getInstance().getChildAppId());
            sb.append("ltype");
            sb.append(2);
            sb.append("ptime");
            sb.append(ptime);
            signString = sb.toString();
        }
        String sign = PolyvSDKClient.getInstance().getSignForAccount(signString);

        // The builder is reused for the body, and the field order here differs from the signed
        // order. The one-argument URLEncoder.encode uses the platform default charset.
        sb.delete(0, sb.length());
        sb.append("ptime=");
        sb.append(ptime);
        sb.append("&sign=");
        sb.append(sign);
        sb.append("&log=");
        sb.append(URLEncoder.encode(log));
        sb.append("&ltype=");
        sb.append(2);
        if (PolyvSDKClient.getInstance().isChildAccount()) {
            sb.append("&appId=");
            sb.append(PolyvSDKClient.getInstance().getChildAppId());
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Sdk-Version", sdkVersion);

        // Looper.myLooper() is null on threads without a looper, so only the main thread takes the
        // asynchronous path.
        boolean runInMainThread = Looper.getMainLooper() == Looper.myLooper();
        sendLog(urlVO.getUrl(), headers, sb.toString(), runInMainThread);
    }

    /**
     * Package-private entry for live-channel logs, using log type 52 instead of 2. Any empty
     * channel id, app id or secret drops the call without sending anything.
     */
    void sendLiveLog(String channelId, String appId, String appSecret, String sdkVersion, String log) {
        if (TextUtils.isEmpty(channelId))
            return;
        if (TextUtils.isEmpty(appId))
            return;
        if (TextUtils.isEmpty(appSecret))
            return;
        if (TextUtils.isEmpty(sdkVersion))
            sdkVersion = "";
        if (TextUtils.isEmpty(log))
            log = "";

        PolyvNetUrlVO urlVO = PolyvNetHelper.createLiveElogRequestUrl(channelId);

        long timestamp = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        // The secret wraps the parameters on both sides before hashing. For app id "a" and
        // timestamp 1000 the hashed text is secret + "appIdaltype52timestamp1000" + secret, and
        // the uppercase MD5 hex of that becomes the sign.
        sb.append(appSecret);// 身份校验码

        // 参数追加
        sb.append("appId");
        sb.append(appId);
        sb.append("ltype");
        sb.append(52);
        sb.append("timestamp");
        sb.append(timestamp);

        //md5加密后转大写
        sb.append(appSecret);
        String sign = PolyvSDKUtil.MD5(sb.toString()).toUpperCase();

        // The body carries the same timestamp, app id and ltype that were signed, with the log
        // URL-encoded.
        sb.delete(0, sb.length());
        sb.append("timestamp=").append(timestamp).append("&")
                .append("sign=").append(sign).append("&")
                .append("log=").append(URLEncoder.encode(log)).append("&")
                .append("ltype=").append(52).append("&")
                .append("appId=").append(appId);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Sdk-Version", sdkVersion);

        boolean runInMainThread = Looper.getMainLooper() == Looper.myLooper();
        sendLog(urlVO.getUrl(), headers, sb.toString(), runInMainThread);
    }

    /**
     * Builds a POST with no retries and 5-second connect and read timeouts, so one failed attempt
     * ends the send.
     */
    private void sendLog(String url, Map<String, String> headers, String postData, boolean runInMainThread) {
        HttpExecutor.HttpRequest request = HttpExecutor.HttpRequest.create(url, "POST").setHeaders(headers).setConfig(HttpExecutor.RequestConfig.defaults().setMaxRetries(0).setTimeouts(5000, 5000)).setPostData(postData);

        // On the main thread the request goes through the inherited init and getData helpers, and
        // the runnable runs the inherited netUtils executor and then calls shutdown(true).
        if (runInMainThread) {// 主线程中才修改成子线程调用
            init(request);
            getData(new Runnable() {
                @Override
                public void run() {
                    HttpExecutor.HttpResult result = netUtils.execute();
                    Log.d(TAG, result.toString());

                    // 完成提前销毁资源(可选方案)
                    shutdown(true);
                }
            });
        } else {
            // Off the main thread the executor is stored in the inherited netUtils field and run
            // inline, so the caller blocks for up to both timeouts.
            netUtils = HttpExecutor.create(request);
            HttpExecutor.HttpResult result = netUtils.execute();
            Log.d(TAG, result.toString());
        }
    }

    /**
     * 返回log信息
     */
    @Deprecated
    public static String generateLogMsg(String vid, int bit, String event) {
        // Builds a multi-line report of the event, local time, SDK version, vid, bit rate, storage
        // paths and device fields.
        StringBuilder sb = new StringBuilder();
        String downloadPath = "";
        if (PolyvSDKClient.getInstance().getDownloadDir() != null) {
            downloadPath = PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath();
        }
        String subPath = "";
        List<File> subDirs = PolyvSDKClient.getInstance().getSubDirList();
        if (subDirs != null) {
            // Sub-directories are joined with a full-width comma and null entries are skipped. The
            // separator depends only on the index, so for the list [a, null] the result is "a，".
            for (int i = 0; i < subDirs.size(); i++) {
                if (subDirs.get(i) == null)
                    continue;

                if (i != subDirs.size() - 1)
                    subPath += (subDirs.get(i)).getAbsolutePath() + "，";
                else
                    subPath += (subDirs.get(i)).getAbsolutePath();
            }
        }

        sb.append("event：" + event);
        sb.append("\n");
        // The "kk" pattern prints hours as 1 to 24 in the default time zone.
        sb.append("time：" + new SimpleDateFormat("yyyy年MM月dd日kk时mm分ss秒").format(new Date()));
        sb.append("\n");
        sb.append("version：" + PolyvSDKClient.getSdkNameVersion());
        sb.append("\n");
        sb.append("vid：" + vid);
        sb.append("\n");
        sb.append("bit：" + bit);
        sb.append("\n");
        sb.append("downloadPath：" + downloadPath);
        sb.append("\n");
        sb.append("subPath：" + subPath);
        sb.append("\n");
        sb.append("device：" + Build.DEVICE);
        sb.append("\n");
        sb.append("model：" + Build.MODEL);
        sb.append("\n");
        sb.append("manufacturer：" + Build.MANUFACTURER);
        sb.append("\n");
        sb.append("brand：" + Build.BRAND);
        sb.append("\n");
        sb.append("release：" + Build.VERSION.RELEASE);
        sb.append("\n");
        sb.append("serial：" + Build.SERIAL);
        sb.append("\n");

        return sb.toString();
    }

    /**
     * One-shot HTTP client. Build an HttpRequest, pass it to create, and call execute, which
     * connects, writes any body, checks the status and reads the response into a shared
     * HttpResult.
     */
    public static class HttpExecutor {
        // 无效参数
        public static final String MSG_INVALID_PARAM = "无效参数";
        /**
         * The failure codes from 1199 upward sit outside the HTTP status range, so a caller can
         * tell local failures from server status codes in HttpResult.responseCode.
         */
        public static final int CODE_INVALID_PARAM = 1199;

        // 数据解析异常
        public static final String MSG_PARSE_ERROR = "数据解析异常";
        public static final int CODE_PARSE_ERROR = 1200;

        // 响应状态成功
        public static final String MSG_RESPONSE_OK = "响应状态成功";

        // 响应状态失败
        public static final String MSG_RESPONSE_FAIL = "响应状态失败";
        public static final int CODE_RESPONSE_FAIL = 1299;

        // 打开连接失败
        public static final String MSG_CONNECT_FAIL = "打开连接失败";
        public static final int CODE_CONNECT_FAIL = 1201;

        // 网络异常
        public static final String MSG_NETWORK_ERROR = "网络异常";
        public static final int CODE_NETWORK_ERROR = 1202;

        // 请求超时
        public static final String MSG_TIMEOUT = "请求超时";
        public static final int CODE_TIMEOUT = 1203;

        // 请求中断
        public static final String MSG_INTERRUPTED = "请求中断";
        public static final int CODE_INTERRUPTED = 1204;

        // 无效数据
        public static final String MSG_INVALID_DATA = "无效数据";
        public static final int CODE_INVALID_DATA = 1205;
        private static final String LOG_TAG = HttpExecutor.class.getSimpleName();

        private HttpRequest request;
        /**
         * This single HttpResult is mutated by every fillResult call and returned from each of
         * them, so later calls overwrite earlier outcomes.
         */
        private HttpResult result;
        /**
         * Counts retries across both the connect and the read phase, so a retry spent on
         * connecting is not available for reading.
         */
        private long retryCount;
        /**
         * Set by openConnection and cleared by disconnect. After a 200 response it stays open so
         * readResponse can read the body.
         */
        private HttpURLConnection connection;
        /**
         * Set only by cancel and checked between read chunks and before each phase.
         */
        private boolean cancelled;

        public HttpResult fillResult(String data, int code, Throwable t) {
            return fillResult(data, code, t, false);
        }

        public HttpResult fillResult(String data, int code, Throwable t, boolean canParseData) {
            return fillResult(data, code, t, canParseData, 0);
        }

        /**
         * Overwrites all five outcome fields at once, so calling the shorter overloads resets
         * canParse to false and contentLength to 0.
         */
        public HttpResult fillResult(String data, int code, Throwable t, boolean canParseData, long contentLength) {
            HttpResult result = this.result;
            result.data = data;
            result.responseCode = code;
            result.throwable = t;
            result.canParse = canParseData;
            result.contentLength = contentLength;
            return result;
        }

        /**
         * Reports the new retry count just before a retry attempt, so the first notification
         * carries 1.
         */
        private void notifyRetry() {
            if (request.config.progressListener != null) {
                request.config.progressListener.onProgress(retryCount);
            }
        }

        private HttpExecutor(HttpRequest request) {
            this.request = request;
            result = new HttpResult();
            // The enabled flag is copied once here, so changing the config afterwards has no
            // effect on this executor's result.
            result.callInterrupted = request.config.enabled;
        }

        public static HttpExecutor create(HttpRequest request) {
            return new HttpExecutor(request);
        }

        /**
         * connectAndRespond fills the result with status information; readResponse then either
         * returns it untouched (no open connection) or replaces it with the body or an error.
         */
        public HttpResult execute() {
            connectAndRespond();
            return readResponse();
        }

        // 中断自身持有的线程池
        public void cancel(final ExecutorService thread) {
            cancel(thread, false);
        }

        // 中断自身持有的线程池，direct为true时在当前线程中执行
        public void cancel(final ExecutorService thread, boolean direct) {
            request.config.progressListener = null;
            cancelled = true;
            if (thread != null) {
                if (!direct) {
                    // The background thread locks this executor, the same monitor the read loops
                    // hold for each chunk, so shutdownNow waits until the chunk in progress is
                    // written. The direct path takes no lock.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (HttpExecutor.this) {
                                thread.shutdownNow();
                            }
                        }
                    }).start();
                } else {
                    thread.shutdownNow();
                }
            }
        }

        private void disconnect() {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }

        private HttpResult readResponse() {
            // A null connection means openConnection failed or connectAndRespond already
            // disconnected after a non-200 or failed response, and the result already holds that
            // outcome.
            if (connection == null) {
                return result;
            }

            if (cancelled) {
                disconnect();
                return fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
            }

            HttpResult output;
            ReadableByteChannel inputChannel = null;
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                inputChannel = Channels.newChannel(connection.getInputStream());
                byteArrayOutputStream = new ByteArrayOutputStream();

                // The buffer is reused for each chunk: read fills it, flip prepares it, the bytes
                // are copied from the backing array by count, and clear resets it.
                ByteBuffer byteBuff = ByteBuffer.allocate(request.config.bufferSize);
                for (int size; !cancelled; ) {
                    // 中断正在读取的字节流时，会判断线程已中断，下次取字节流的时候会抛错，不会阻塞
                    synchronized (this) {
                        if ((size = inputChannel.read(byteBuff)) == -1) {
                            break;
                        }
                        byteBuff.flip();
                        byteArrayOutputStream.write(byteBuff.array(), 0, size);
                        byteBuff.clear();
                    }
                }
                if (cancelled) {
                    output = fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
                } else {
                    // The complete body is copied to the caller's stream only after a read that
                    // finished without cancellation. That stream is closed in the finally block,
                    // so the executor takes ownership of it.
                    if (request.outputStream != null)
                        byteArrayOutputStream.writeTo(request.outputStream);
                    // The body is decoded with the platform default charset.
                    result.data = byteArrayOutputStream.toString();

                    String lengthStr = connection.getHeaderField("Content-Length");
                    // A missing Content-Length header is reported as -1, so contentLength is -1
                    // for chunked responses.
                    lengthStr = TextUtils.isEmpty(lengthStr) ? "-1" : lengthStr;
                    long contentLength = Long.parseLong(lengthStr);

                    output = fillResult(result.data, HttpURLConnection.HTTP_OK, null, false, contentLength);
                }
            } catch (ClosedByInterruptException e1) {
                output = fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
            } catch (IOException e2) {
                // The network error is stored first, so the give-up branch can return it unchanged
                // unless the failure was a timeout.
                fillResult(MSG_NETWORK_ERROR, CODE_NETWORK_ERROR, e2);
                if (cancelled) {
                    output = fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
                } else if (retryCount + 1 > request.config.maxRetries) {
                    Log.d(LOG_TAG, "readInputStreamData1:" + stackTraceToString(e2));
                    if (e2 instanceof SocketTimeoutException)
                        return fillResult(MSG_TIMEOUT, CODE_TIMEOUT, e2);
                    else
                        return result;
                } else {// 等待后重试
                    try {
                        Thread.sleep(request.config.retryDelay);
                        retryCount++;
                        if (retryCount > request.config.maxRetries) {
                            Log.d(LOG_TAG, "readInputStreamData2:" + stackTraceToString(e2));
                            if (e2 instanceof SocketTimeoutException)
                                return fillResult(MSG_TIMEOUT, CODE_TIMEOUT, e2);
                            else
                                return result;
                        } else {
                            notifyRetry();
                            // A retry reconnects from scratch, which resends the POST body, and
                            // reads recursively. The finally block here still runs after the
                            // nested call returns.
                            connectAndRespond();
                            return readResponse();
                        }
                    } catch (InterruptedException e) {
                        output = fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
                    }
                }
            } finally {
                // The connection and all streams are released on every path, including after a
                // recursive retry.
                disconnect();
                if (inputChannel != null)
                    closeQuietly(inputChannel);
                if (request.outputStream != null)
                    closeQuietly(request.outputStream);
                if (byteArrayOutputStream != null)
                    closeQuietly(byteArrayOutputStream);
            }
            return output;
        }

        /**
         * Outcomes are written into the shared result instead of being returned, and only a 200
         * response leaves the connection open.
         */
        private void connectAndRespond() {
            openConnection();
            if (connection == null) {
                return;
            }
            PrintWriter writer = null;
            try {
                // A cancel that arrives after the connection object is created stops before any
                // body is written.
                if (cancelled) {
                    disconnect();
                    fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
                    return;
                }
                if (!TextUtils.isEmpty(request.postData)) {
                    // The body is written through a PrintWriter with the default charset before
                    // the response code is requested, because getResponseCode sends the request.
                    writer = new PrintWriter(connection.getOutputStream());
                    // 调用断开接口之后会响应中断
                    writer.print(request.postData);
                    writer.flush();
                }
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String lengthStr = connection.getHeaderField("Content-Length");
                    lengthStr = TextUtils.isEmpty(lengthStr) ? "-1" : lengthStr;
                    long contentLength = Long.parseLong(lengthStr);
                    // The status message stands in as the data until readResponse replaces it with
                    // the body.
                    fillResult(MSG_RESPONSE_OK, responseCode, null, false, contentLength);
                } else {
                    ReadableByteChannel inputChannel = null;
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    try {
                        // The error body is kept only if it parses as JSON; then canParse is set,
                        // and isSuccess reports true for that non-200 response.
                        inputChannel = Channels.newChannel(connection.getErrorStream());
                        byteArrayOutputStream = new ByteArrayOutputStream();

                        ByteBuffer byteBuff = ByteBuffer.allocate(request.config.bufferSize);
                        for (int size; !cancelled; ) {
                            synchronized (this) {
                                // 调用断开接口之后会响应中断
                                if ((size = inputChannel.read(byteBuff)) == -1) {
                                    break;
                                }
                                byteBuff.flip();
                                byteArrayOutputStream.write(byteBuff.array(), 0, size);
                                byteBuff.clear();
                            }
                        }
                        if (cancelled) {
                            disconnect();
                            fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
                            return;
                        } else {
                            String errorData = byteArrayOutputStream.toString();
                            new JSONObject(errorData);// 检测是否是JSON格式字符串
                            disconnect();
                            fillResult(errorData, responseCode, null, true);
                            return;
                        }
                    } catch (ClosedByInterruptException e) {
                        disconnect();
                        fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
                        return;
                    } catch (Exception e) {
                        // responseCode不为200时获取错误流可能出现异常
                    } finally {
                        if (inputChannel != null)
                            closeQuietly(inputChannel);
                        // The caller's output stream is closed on the error path too, even though
                        // nothing was written to it.
                        if (request.outputStream != null)
                            closeQuietly(request.outputStream);
                        if (byteArrayOutputStream != null)
                            closeQuietly(byteArrayOutputStream);
                    }
                    disconnect();
                    fillResult(MSG_RESPONSE_FAIL, responseCode, null);
                    return;
                }
            } catch (SecurityException e) {
                Log.d(LOG_TAG, "connectAndResponse1:" + stackTraceToString(e));
                disconnect();
                fillResult(MSG_NETWORK_ERROR, CODE_NETWORK_ERROR, e);
            } catch (IOException e2) {
                disconnect();
                fillResult(MSG_NETWORK_ERROR, CODE_NETWORK_ERROR, e2);
                if (cancelled) {
                    fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
                    return;
                } else if (retryCount + 1 > request.config.maxRetries) {
                    Log.d(LOG_TAG, "connectAndResponse2:" + stackTraceToString(e2));
                    if (e2 instanceof SocketTimeoutException)
                        fillResult(MSG_TIMEOUT, CODE_TIMEOUT, e2);
                    return;
                } else {// 等待后重试
                    try {
                        Thread.sleep(request.config.retryDelay);
                        retryCount++;
                        if (retryCount > request.config.maxRetries) {
                            Log.d(LOG_TAG, "connectAndResponse3:" + stackTraceToString(e2));
                            if (e2 instanceof SocketTimeoutException)
                                fillResult(MSG_TIMEOUT, CODE_TIMEOUT, e2);
                            return;
                        } else {
                            notifyRetry();
                            // The recursive attempt writes its own outcome into the result;
                            // execute then goes on to readResponse either way.
                            connectAndRespond();
                            return;
                        }
                    } catch (InterruptedException e) {
                        fillResult(MSG_INTERRUPTED, CODE_INTERRUPTED, null);
                        return;
                    }
                }
            } finally {
                if (writer != null)
                    closeQuietly(writer);
            }
        }

        /**
         * Creates the connection object and applies proxy, TLS, method, timeouts and headers. No
         * network traffic happens until the body is written or the response code is requested.
         */
        private void openConnection() {
            try {
                // 代理设置
                Proxy proxy = null;
                // A proxy is used only when both host and port were set; -1 is the unset port.
                if (request.proxyHost != null && request.proxyPort != -1) {
                    String[] ipList = request.proxyHost.split("\\.");
                    byte[] ips = new byte[ipList.length];
                    for (int i = 0, len = ipList.length; i < len; i++) {
                        ips[i] = (byte) Integer.parseInt(ipList[i], 10);
                    }
                    InetSocketAddress addr = new InetSocketAddress(InetAddress.getByAddress(ips), request.proxyPort);
                    proxy = new Proxy(Proxy.Type.HTTP, addr);
                }

                // 打开连接
                if (request.url.toLowerCase().startsWith("https")) {
                    try {
                        HttpsURLConnection conn = (HttpsURLConnection) (proxy == null ? new URL(request.url).openConnection() : new URL(request.url).openConnection(proxy));
                        // A TLS context built with null key and trust managers uses the platform
                        // defaults. If setting it up throws, the connection is reopened without a
                        // custom socket factory.
                        SSLContext sslcontext = SSLContext.getInstance("TLS");
                        sslcontext.init(null, null, new SecureRandom());
                        conn.setSSLSocketFactory(sslcontext.getSocketFactory());
                        connection = conn;
                    } catch (Exception e) {
                        Log.d(LOG_TAG, "openConnection1:" + stackTraceToString(e));
                        connection = (HttpURLConnection) (proxy == null ? new URL(request.url).openConnection() : new URL(request.url).openConnection(proxy));
                    }
                } else {
                    connection = (HttpURLConnection) (proxy == null ? new URL(request.url).openConnection() : new URL(request.url).openConnection(proxy));
                }

                // 请求方式设置
                if (request.method.toUpperCase(Locale.getDefault()).equals(HttpRequest.METHOD_POST)) {
                    connection.setRequestMethod(HttpRequest.METHOD_POST);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    if (request.jsonBody) {
                        connection.addRequestProperty("Content-Type", "application/json");
                    }
                } else {// 默认GET方式
                    connection.setRequestMethod(HttpRequest.METHOD_GET);
                }

                connection.setConnectTimeout(request.config.connectTimeout);
                connection.setReadTimeout(request.config.readTimeout);

                // HTTP请求头
                if (request.headers != null) {
                    Iterator<String> it = request.headers.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = request.headers.get(key);
                        connection.addRequestProperty(key, value);
                    }
                }
            } catch (IOException e) {
                // IOException无法判断URL还是打开连接失败
                Log.d(LOG_TAG, "openConnection2:" + stackTraceToString(e));
                // Failures here leave connection null only if they happened before it was
                // assigned; the message marks the result as a connect failure either way.
                fillResult(MSG_CONNECT_FAIL, CODE_CONNECT_FAIL, e);
            }
        }

        private void closeQuietly(Closeable closeable) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException ioe) {
                // ignore
            }
        }

        /**
         * Captures the full stack trace as text for debug logging.
         */
        private String stackTraceToString(Throwable throwable) {
            PrintWriter printWriter = null;
            try {
                StringWriter writer = new StringWriter();
                printWriter = new PrintWriter(writer);
                throwable.printStackTrace(printWriter);
                return writer.toString();
            } finally {
                if (printWriter != null) {
                    printWriter.close();
                }
            }
        }

        /**
         * Plain holder that HttpExecutor fills in place. Callers read the public fields after
         * execute returns.
         */
        public static class HttpResult {
            public String data;
            public Throwable throwable;
            public long contentLength;
            public int responseCode;
            public boolean canParse;
            public boolean callInterrupted;

            public boolean isSuccess() {
                // A non-200 response also counts as success when its error body parsed as JSON.
                return responseCode == HttpURLConnection.HTTP_OK || canParse;
            }

            public String toDebugString() {
                return "Data{" +
                        "data='" + data + '\'' +
                        ", throwable=" + throwable +
                        ", contentLength=" + contentLength +
                        ", responseCode=" + responseCode +
                        ", canParse=" + canParse +
                        ", isCallRequestInterrupt=" + callInterrupted +
                        '}';
            }

            @Override
            public String toString() {
                // Returns only the data field, which is null if no step filled it, so callers
                // logging the result see just the payload or status message.
                return data;
            }
        }

        /**
         * Builder for one request. Fields are read directly by HttpExecutor, and headers and
         * output stream are stored by reference.
         */
        public static class HttpRequest {
            private static final String METHOD_POST = "POST";
            private static final String METHOD_GET = "GET";
            private String url;
            private String method = METHOD_GET;// 默认GET方式
            private String proxyHost;
            private int proxyPort = -1;
            private String postData;
            private boolean jsonBody;
            private RequestConfig config;
            private Map<String, String> headers;
            private OutputStream outputStream;

            private HttpRequest(String url, String method) {
                this.url = url;
                // A null method keeps the GET default.
                if (method != null) {
                    this.method = method;
                }
                config = RequestConfig.defaults();
            }

            public static HttpRequest create(String url, String method) {
                return new HttpRequest(url, method);
            }

            public HttpRequest setJsonBody(boolean jsonBody) {
                this.jsonBody = jsonBody;
                return this;
            }

            public HttpRequest setProxy(String proxyHost, int proxyPort) {
                this.proxyHost = proxyHost;
                this.proxyPort = proxyPort;
                return this;
            }

            public HttpRequest setPostData(String postData) {
                this.postData = postData;
                return this;
            }

            public HttpRequest setConfig(RequestConfig config) {
                // A null config is ignored, so the defaults from the constructor stay in place.
                if (config != null) {
                    this.config = config;
                }
                return this;
            }

            public HttpRequest setOutputStream(OutputStream outputStream) {
                this.outputStream = outputStream;
                return this;
            }

            public HttpRequest setHeaders(Map<String, String> headers) {
                this.headers = headers;
                return this;
            }
        }

        /**
         * Per-request tuning read by HttpExecutor. Timeouts go to HttpURLConnection, where 0 would
         * mean no limit.
         */
        public static class RequestConfig {
            public int connectTimeout = 5000;// 连接超时时间，单位为毫秒，有效值为正整数
            public int readTimeout = 5000; // 读数据超时时间，单位为毫秒，有效值为正整数
            /**
             * This 1500 initializer is always overwritten by the private constructor, so the
             * factory methods decide the delay.
             */
            public int retryDelay = 1500;// 重试间隔时间，单位为毫秒
            public int bufferSize = 1024;// 读数据缓冲区大小，单位为字节，有效值为正整数
            /**
             * Counts extra attempts after the first, shared between connect and read failures.
             */
            public int maxRetries = 1;// 重试次数，有效值为非负整数，0表示不重试
            public ProgressListener progressListener;
            public boolean enabled;

            private RequestConfig(int retryDelay, int maxRetries) {
                this.retryDelay = retryDelay;
                this.maxRetries = maxRetries;
            }

            public static RequestConfig defaults() {
                // Defaults are a 3000 ms retry delay and one retry.
                return withMaxRetries(1);
            }

            public static RequestConfig withMaxRetries(int maxRetries) {
                return create(3000, maxRetries);
            }

            public static RequestConfig create(int retryDelay, int maxRetries) {
                return new RequestConfig(retryDelay, maxRetries);
            }

            public RequestConfig setRetryDelay(int retryDelay) {
                this.retryDelay = retryDelay;
                return this;
            }

            public RequestConfig setMaxRetries(int maxRetries) {
                this.maxRetries = maxRetries;
                return this;
            }

            public RequestConfig setTimeouts(int connectTimeout, int readTimeout) {
                this.connectTimeout = connectTimeout;
                this.readTimeout = readTimeout;
                return this;
            }

            public RequestConfig setBufferSize(int bufferSize) {
                this.bufferSize = bufferSize;
                return this;
            }

            public RequestConfig setProgressListener(ProgressListener progressListener) {
                this.progressListener = progressListener;
                return this;
            }

            public RequestConfig setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }
        }

        /**
         * Called before each retry with the updated retry count.
         */
        public interface ProgressListener {
            void onProgress(long retryCount);
        }
    }

    public interface Callback {
        void call();
    }
}
