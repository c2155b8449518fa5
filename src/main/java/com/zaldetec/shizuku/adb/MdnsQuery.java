/*
 * Finds the ports advertised for a DNS-SD service type on the local link by sending an mDNS PTR
 * question and reading the port field of every SRV record in the replies. queryPorts first asks
 * for unicast replies from an ephemeral socket, bound to the Wi-Fi network when one exists. Only
 * if that yields nothing does it take a multicast lock, join the mDNS group on port 5353 and ask
 * again with an ordinary multicast question. Both paths share receive, which keeps only replies
 * sent from this device's own addresses and parses them into one deduplicated port list. All
 * failures are logged and swallowed, so callers only ever see an empty list or -1.
 */
package com.zaldetec.shizuku.adb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 内部 mDNS（RFC 6762）服务发现，解析 *._tcp.local 的端口。
 * <p>
 * 两段式：先 unicast-response(QU) 探测，拿不到结果再用 multicast(QM)+组播锁 兜底。
 */
public final class MdnsQuery {

    private static final String TAG = "YjwMdnsQuery";
    /**
     * Well-known mDNS group and port; queries are always sent here, even on the unicast-response
     * path.
     */
    private static final String MDNS_ADDR = "224.0.0.251";
    private static final int MDNS_PORT = 5353;
    private static final int TYPE_PTR = 12; // PTR，用于查服务
    private static final int TYPE_SRV = 33; // SRV，取端口

    private MdnsQuery() {
    }

    /** 单次查服务，返回第一个端口；超时/无结果返回 -1。 */
    public static int queryPort(Context context, String serviceType, int timeoutMs) {
        // Ports keep the order in which SRV records were first parsed, so this is the first SRV
        // port of the earliest accepted reply.
        List<Integer> ports = queryPorts(context, serviceType, timeoutMs);
        return ports.isEmpty() ? -1 : ports.get(0);
    }

    /** 查服务，返回全部端口。 */
    public static List<Integer> queryPorts(Context context, String serviceType, int timeoutMs) {
        // Both phases fill this list in place. With timeoutMs 1000 the unicast phase waits at most
        // 500 ms, and with 400 it still waits 300 ms. The multicast fallback then gets the full
        // timeoutMs, so the worst case is about one and a half timeouts plus setup.
        List<Integer> ports = new ArrayList<>();
        // Computed once and passed to both phases, so the same source-address filter applies to
        // unicast and multicast replies.
        Set<String> local = collectLocalAddrs();
        // 1) 单播 QU 探测，用一半超时（至少 300ms）
        queryUnicast(context, serviceType, Math.max(300, timeoutMs / 2), ports, local);
        // 2) 单播无结果时用组播 QM + 组播锁兜底
        if (ports.isEmpty()) {
            // Runs only when the unicast phase produced no port at all.
            queryMulticast(context, serviceType, timeoutMs, ports, local);
        }
        return ports;
    }

    /** 收集本机所有已启用接口的地址，用来只接受本机发出的 mDNS 应答。 */
    private static Set<String> collectLocalAddrs() {
        // Addresses are stored as strings without any IPv6 scope suffix, so they compare equal to
        // packet sources normalized the same way.
        Set<String> local = new HashSet<>();
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // Interfaces that are down are skipped; a null enumeration, meaning no interfaces,
                // simply ends the loop.
                if (ni == null || !ni.isUp()) continue;
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    local.add(normalize(addrs.nextElement()));
                }
            }
        } catch (Throwable e) {
            // Whatever was gathered before the exception stays in the set.
            Log.w(TAG, "collect local addresses failed", e);
        }
        // Loopback is always added, so the set is never empty and isLocalResponse's accept-all
        // branch is not reached from queryPorts.
        local.add("127.0.0.1");
        return local;
    }

    /**
     * Strips the '%scope' part, so fe80::1%wlan0 becomes fe80::1; a null address yields an empty
     * string.
     */
    private static String normalize(InetAddress addr) {
        if (addr == null) return "";
        String host = addr.getHostAddress();
        int scope = host.indexOf('%');
        return scope > 0 ? host.substring(0, scope) : host;
    }

    /** 只接受来自本机地址的 mDNS 应答，其他设备的应答忽略；没有本机地址时全部接受。 */
    private static boolean isLocalResponse(DatagramPacket packet, Set<String> localAddrs) {
        if (localAddrs == null || localAddrs.isEmpty()) return true;
        String from = normalize(packet.getAddress());
        if (localAddrs.contains(from)) return true;
        Log.d(TAG, "ignore mdns answer from " + from);
        return false;
    }

    // ---- 定位 Wi-Fi 网络 ----

    /** 找 Wi-Fi 网络（有则 socket 绑定 Wi-Fi）。 */
    private static Network findWifiNetwork(Context context) {
        // Returns the first network, in getAllNetworks order, whose capabilities include the Wi-Fi
        // transport. Returns null when there is none or the lookup throws.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return null;
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return network;
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "find wifi network failed", e);
        }
        return null;
    }

    /**
     * Resolves the Wi-Fi network to a NetworkInterface through the interface name in its link
     * properties. Returns null if anything is missing, and callers then let the system choose the
     * interface.
     */
    private static NetworkInterface wifiInterface(Context context, Network wifi) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null || wifi == null) return null;
            LinkProperties lp = cm.getLinkProperties(wifi);
            if (lp != null && lp.getInterfaceName() != null) {
                return NetworkInterface.getByName(lp.getInterfaceName());
            }
        } catch (Throwable e) {
            Log.w(TAG, "wifi interface failed", e);
        }
        return null;
    }

    // ---- unicast QU ----

    /**
     * 不带组播锁的单播 DatagramSocket：首选路径。
     * 有 Wi-Fi 网络时把 socket 绑到 Wi-Fi，不依赖 WifiManager。
     */
    private static void queryUnicast(Context context, String serviceType, int timeoutMs,
                                     List<Integer> out, Set<String> localAddrs) {
        DatagramSocket sock = null;
        try {
            // Ephemeral source port: replies requested with the QU bit come back unicast to this
            // port, so no group join or multicast lock is needed.
            sock = new DatagramSocket();
            Network wifi = findWifiNetwork(context);
            if (wifi != null) {
                // 绑 Socket 到 Wi-Fi 网络：蜂窝开着时也能走 Wi-Fi 出去（同 sock 收包也回 Wi-Fi）
                wifi.bindSocket(sock);
            }
            InetAddress group = InetAddress.getByName(MDNS_ADDR);
            // true sets the unicast-response bit in QCLASS.
            byte[] q = buildQuery(serviceType, true);
            sock.send(new DatagramPacket(q, q.length, group, MDNS_PORT));
            // Any exception here or earlier, including a failed bind or send, is logged and leaves
            // out unchanged.
            receive(sock, timeoutMs, out, localAddrs);
        } catch (Throwable e) {
            Log.w(TAG, "unicast query failed", e);
        } finally {
            if (sock != null) {
                try {
                    sock.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    // ---- multicast QM + multicast lock ----

    /** 组播锁 + 组播 QM，单播拿不到结果时才走这里。 */
    private static void queryMulticast(Context context, String serviceType, int timeoutMs,
                                       List<Integer> out, Set<String> localAddrs) {
        // Taking the lock is best effort; if it fails, the multicast query still runs without it.
        WifiManager.MulticastLock lock = null;
        MulticastSocket sock = null;
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                lock = wm.createMulticastLock("yjw-mdns");
                // Not reference-counted, so the single release in finally drops it completely.
                lock.setReferenceCounted(false);
                lock.acquire();
            }
        } catch (Throwable e) {
            Log.w(TAG, "multicast lock failed", e);
        }
        try {
            // Created unbound so SO_REUSEADDR can be set before binding 5353, letting the bind
            // share that port with other sockets already on it.
            sock = new MulticastSocket((java.net.SocketAddress) null);
            sock.setReuseAddress(true);
            sock.bind(new InetSocketAddress(MDNS_PORT));
            InetAddress group = InetAddress.getByName(MDNS_ADDR);
            Network wifi = findWifiNetwork(context);
            if (wifi != null) {
                wifi.bindSocket(sock);
            }
            // With a Wi-Fi interface, both outgoing multicast and the group join are pinned to it;
            // otherwise joinGroup uses the default interface.
            NetworkInterface wifiIf = wifiInterface(context, wifi);
            if (wifiIf != null) {
                sock.setNetworkInterface(wifiIf);
                sock.joinGroup(new InetSocketAddress(group, MDNS_PORT), wifiIf);
            } else {
                sock.joinGroup(group);
            }
            // false leaves the QU bit clear, so responders answer to the group, which this socket
            // hears because it is bound to 5353 and has joined.
            byte[] q = buildQuery(serviceType, false);
            sock.send(new DatagramPacket(q, q.length, group, MDNS_PORT));
            receive(sock, timeoutMs, out, localAddrs);
            try {
                // Errors here are ignored because the socket is closed right after in any case.
                sock.leaveGroup(group);
            } catch (Throwable ignored) {
            }
        } catch (Throwable e) {
            Log.w(TAG, "multicast query failed", e);
        } finally {
            if (sock != null) {
                try {
                    sock.close();
                } catch (Throwable ignored) {
                }
            }
            // Released after the socket is closed, on every path including exceptions.
            if (lock != null) {
                try {
                    lock.release();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Collects SRV ports until the hard deadline, or until 200 ms after the first reply that added
     * a new port, whichever is earlier. For example, with timeoutMs 1500 and a first new port at
     * 300 ms, the cutoff moves to 500 ms. Later replies can still add ports until then, but they
     * do not push the cutoff further.
     */
    private static void receive(DatagramSocket sock, int timeoutMs, List<Integer> out,
                                Set<String> localAddrs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        long quietDeadline = 0;
        // One buffer is reused for every packet; parsing reads only p.getLength() bytes of it.
        byte[] buf = new byte[4096];
        while (true) {
            // 首次拿到新端口后再等 200ms 收其余应答，不等到硬超时。
            long limit = quietDeadline > 0 ? Math.min(deadline, quietDeadline) : deadline;
            long remaining = limit - System.currentTimeMillis();
            if (remaining <= 0) break;
            int before = out.size();
            try {
                // The socket timeout follows the remaining time, so a blocked receive cannot
                // outlive the cutoff. Math.max keeps it at least 1 because 0 would mean wait
                // forever.
                sock.setSoTimeout((int) Math.max(1, remaining));
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                sock.receive(p);
                // continue recomputes the remaining time, so ignored packets do not lengthen the
                // wait.
                if (!isLocalResponse(p, localAddrs)) continue;
                parseSrvPorts(buf, p.getLength(), out);
                // before is taken per packet, so a reply carrying only already-known ports does
                // not start the quiet window; only the first growth sets it.
                if (out.size() > before && quietDeadline == 0) {
                    quietDeadline = System.currentTimeMillis() + 200;
                }
            } catch (SocketTimeoutException e) {
                // The current cutoff passed with no packet, which ends collection.
                break;
            }
        }
    }

    // ---- DNS query build ----

    private static byte[] buildQuery(String serviceType, boolean unicastResponse) {
        // Builds a one-question query with zero ID and flags, the name as length-prefixed labels,
        // and type PTR. A missing '.local' suffix is appended, so '_foo._tcp' becomes
        // '_foo._tcp.local' and is encoded as 4 _foo 4 _tcp 5 local 0.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String qname = serviceType.endsWith(".local") ? serviceType : serviceType + ".local";
        try {
            writeShort(baos, 0); // ID
            writeShort(baos, 0); // Flags
            writeShort(baos, 1); // Questions
            writeShort(baos, 0); // Answer RRs
            writeShort(baos, 0); // Authority RRs
            writeShort(baos, 0); // Additional RRs
            for (String label : qname.split("\\.")) {
                byte[] bytes = label.getBytes("US-ASCII");
                baos.write(bytes.length);
                baos.write(bytes);
            }
            baos.write(0);                  // name end
            writeShort(baos, TYPE_PTR);     // QTYPE
            // QCLASS=IN；QU 时置最高位 0x8000，请求单播应答
            writeShort(baos, unicastResponse ? 0x8001 : 0x0001); // QCLASS
        } catch (Throwable e) {
            // The bytes written before the failure are still returned.
            Log.w(TAG, "build query failed", e);
        }
        return baos.toByteArray();
    }

    // ---- DNS response parse ----

    /** 只取 SRV 记录（rdata=priority/weight/port/target），不关心 target 地址。 */
    private static void parseSrvPorts(byte[] d, int len, List<Integer> out) {
        // A DNS header is 12 bytes; anything shorter is ignored.
        if (len < 12) return;
        try {
            int qd = readShort(d, 4);
            int ancount = readShort(d, 6);
            int nscount = readShort(d, 8);
            int arcount = readShort(d, 10);
            // Answer, authority and additional records are walked as one sequence, so an SRV
            // record is found whichever section it sits in.
            int total = ancount + nscount + arcount;
            int pos = 12;
            // Questions echoed in the reply are skipped: their name, then 2-byte type and 2-byte
            // class.
            for (int i = 0; i < qd && pos < len; i++) {
                pos = skipName(d, pos);
                pos += 4; // qtype + qclass
            }
            for (int i = 0; i < total && pos < len; i++) {
                pos = skipName(d, pos);
                // After the name, each record header is type(2) class(2) TTL(4) rdlength(2), 10
                // bytes in all; a truncated header stops parsing.
                if (pos + 10 > len) break;
                int type = readShort(d, pos);
                int rdlen = readShort(d, pos + 8);
                pos += 10;
                if (type == TYPE_SRV && rdlen >= 6 && pos + 6 <= len) {
                    // Example: SRV rdata 00 00 00 00 15 B3 gives port 0x15B3 = 5555.
                    int port = readShort(d, pos + 4); // priority(2)+weight(2)+port(2)
                    // Port 0 is skipped, and so are ports already in out, which dedupes across all
                    // packets in a phase.
                    if (port > 0 && !out.contains(port)) {
                        out.add(port);
                    }
                }
                // Advancing by rdlen for every type skips records of other types whole.
                pos += rdlen;
            }
        } catch (Throwable e) {
            // Reading past the buffer end throws and lands here; ports found before that are kept.
            Log.w(TAG, "parse response failed", e);
        }
    }

    /**
     * Returns the offset just past a name. A zero byte ends the name, and a byte with both top
     * bits set starts a two-byte compression pointer that also ends it, since the name it points
     * to is not followed.
     */
    private static int skipName(byte[] d, int pos) {
        while (pos < d.length) {
            int len = d[pos] & 0xFF;
            if (len == 0) return pos + 1;
            if ((len & 0xC0) == 0xC0) return pos + 2; // compression pointer
            pos += 1 + len;
        }
        return pos;
    }

    /**
     * Big-endian unsigned 16-bit read, giving 0 to 65535.
     */
    private static int readShort(byte[] d, int pos) {
        return ((d[pos] & 0xFF) << 8) | (d[pos + 1] & 0xFF);
    }

    /**
     * Writes the low 16 bits big-endian, so 0x8001 becomes 80 01.
     */
    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write((v >> 8) & 0xFF);
        out.write(v & 0xFF);
    }
}
