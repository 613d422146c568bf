package com.hpplay.sdk.source.browse.adapter;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.browse.listener.ServiceListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Finds receivers: sends an SSDP-style search datagram to the discovery address and waits
 * {@link #SEARCH_WINDOW} ms for answers. A receiver answers "HTTP/1.1 200 OK" and its properties as
 * "key: value" lines; one that gives no "lelinkport" can't be reached this way and is skipped.
 * On a LAN the discovery address is the multicast group receivers listen on.
 */
public class BrowserAdapter {
    private static final String TAG = "BrowserAdapter";
    public static String sSearchHost = "239.255.255.250";
    public static int sSearchPort = 1900;
    static final int SEARCH_WINDOW = 2000;
    private volatile ServiceListener listener;
    private volatile DatagramSocket socket;

    public void setServiceListener(ServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Searches the network; each receiver that answers is added.
     */
    public void browse() {
        search(sSearchHost, false);
    }

    /**
     * Asks a known receiver directly; its answers tell it is still there.
     */
    public void addService(BrowserInfo info) {
        search(info.getIp(), true);
    }

    private void search(String host, boolean alive) {
        try (DatagramSocket searchSocket = new DatagramSocket()) {
            socket = searchSocket;
            String text = "M-SEARCH * HTTP/1.1\r\nHOST: " + sSearchHost + ":" + sSearchPort + "\r\nMAN: \"ssdp:discover\"\r\n"
                    + "MX: 1\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n";
            byte[] search = text.getBytes(StandardCharsets.UTF_8);
            searchSocket.send(new DatagramPacket(search, search.length, InetAddress.getByName(host), sSearchPort));
            long end = System.currentTimeMillis() + SEARCH_WINDOW;
            byte[] buffer = new byte[4096];
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                searchSocket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                searchSocket.receive(packet);
                BrowserInfo info = parse(packet);
                ServiceListener current = listener;
                if (info != null && current != null) {
                    if (alive) {
                        current.serviceAlive(info);
                    } else {
                        current.serviceAdded(info);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            LeLog.d(TAG, "search ended");
        } catch (SocketException e) {
            LeLog.d(TAG, "search stopped");
        } catch (IOException e) {
            LeLog.w(TAG, e);
        } finally {
            socket = null;
        }
    }

    private static BrowserInfo parse(DatagramPacket packet) {
        String[] lines = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\r\n");
        if (!lines[0].startsWith("HTTP/1.1 200")) {
            return null;
        }
        BrowserInfo info = new BrowserInfo();
        for (int i = 1; i < lines.length; i++) {
            info.putExtraLine(lines[i]);
        }
        if (info.getPort() <= 0) {
            return null;
        }
        String ip = packet.getAddress().getHostAddress();
        info.setIp(ip);
        info.getExtras().put("ip", ip);
        info.setBrowserType(BrowserInfo.TYPE_LELINK);
        info.setOnline(true);
        return info;
    }

    /**
     * Ends the search under way now.
     */
    public void stopBrowse() {
        stopWaiting();
    }

    /**
     * Wakes a search that waits for answers, from any thread.
     */
    public void stopWaiting() {
        DatagramSocket current = socket;
        if (current != null) {
            current.close();
        }
    }

    public void destroy() {
        listener = null;
        stopWaiting();
    }

    public void release() {
        destroy();
    }
}
