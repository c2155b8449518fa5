/*
 * Runs a local HTTP proxy bound to 127.0.0.1. A daemon accept thread hands each client socket to a
 * bounded worker pool. Each worker reads the request line and headers, then either tunnels raw
 * bytes for CONNECT or rewrites and forwards a plain HTTP request. Every outbound socket goes to
 * the configured upstream proxy when one is set, and otherwise straight to the target. All state
 * is static: start and stop serialize on LOCK, and the shared CONNECTIONS set tracks client and
 * remote sockets so that stopping closes every live connection. Each client connection carries one
 * request or one tunnel, because every exchange is forced to Connection: close.
 */
package com.zaldetec.pro.vpn;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本地 HTTP 代理（127.0.0.1）。
 * 代理将请求经「上游代理」（或直连）转发到目标服务器。
 */
public final class HttpProxy {

    /** 用于让出站 Socket 绕过 VPN 的 protect 回调。 */
    public interface Protector {
        /**
         * Called on every outbound socket before it connects; openConnection ignores the returned
         * value.
         */
        boolean protect(Socket socket);
    }

    private static final String TAG = "[HttpProxy]";

    private static final String LOOPBACK = "127.0.0.1";
    /**
     * Caps a single line read by readLine and also the summed size of the request headers in
     * handle.
     */
    private static final int MAX_HEADER_BYTES = 32 * 1024;
    /**
     * Read timeout while waiting for request and response heads.
     */
    private static final int HEADER_TIMEOUT_MS = 30_000;
    /**
     * Read timeout on the remote socket once the request has been sent, covering the response head
     * and body.
     */
    private static final int BODY_TIMEOUT_MS = 120_000;
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    /**
     * Compared against CONNECTIONS, which also holds remote sockets, so one proxied request in
     * progress counts twice toward this cap.
     */
    private static final int MAX_CONNECTIONS = 96;
    private static final String CRLF = "\r\n";

    /**
     * Guards start and stop; serverSocket and workers are only written while it is held.
     */
    private static final Object LOCK = new Object();
    /**
     * A concurrent set, because the accept thread, the workers and stopLocked add to it, remove
     * from it and iterate it at the same time.
     */
    private static final Set<Socket> CONNECTIONS = ConcurrentHashMap.newKeySet();

    private static volatile Protector protector;
    private static volatile boolean running;
    private static ServerSocket serverSocket;
    private static ThreadPoolExecutor workers;
    /**
     * Null selects direct mode; read by workers without the lock, hence volatile.
     */
    private static volatile String upstreamHost;
    private static volatile int upstreamPort;

    private HttpProxy() {}

    /**
     * Can be set before or after start, because openConnection reads it again for each outbound
     * socket.
     */
    public static void setProtector(Protector p) {
        protector = p;
    }

    /**
     * 启动代理。
     * @param port          本地监听端口，传 0 由系统分配
     * @param upstreamHost  上游代理主机；为 null 或空时直连
     * @param upstreamPort  上游代理端口
     * @return 是否成功启动
     */
    public static boolean start(int port, String upstreamHost, int upstreamPort) {
        // stopLocked runs first, so a call always tears down any previous listener and
        // connections, even when the new arguments are then rejected.
        synchronized (LOCK) {
            stopLocked();
            // Port 0 is accepted and lets the system pick a free port, which getPort then reports.
            if (port < 0 || port > 65535) {
                log("端口非法: " + port);
                return false;
            }
            // A null or blank upstream host selects direct mode, and the upstreamPort argument is
            // ignored.
            if (upstreamHost == null || upstreamHost.trim().isEmpty()) {
                HttpProxy.upstreamHost = null;
                HttpProxy.upstreamPort = 0;
            } else {
                if (upstreamPort <= 0 || upstreamPort > 65535) {
                    log("上游代理端口非法: " + upstreamPort);
                    return false;
                }
                HttpProxy.upstreamHost = upstreamHost.trim();
                HttpProxy.upstreamPort = upstreamPort;
            }

            try {
                final ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                // Listening only on the loopback address with a backlog of 64 keeps the proxy
                // unreachable from other hosts.
                ss.bind(new InetSocketAddress(InetAddress.getByName(LOOPBACK), port), 64);
                HttpProxy.serverSocket = ss;
                // With 2 core threads, at most 32 threads and a SynchronousQueue, no task ever
                // waits in a queue. When all 32 threads are busy, execute throws
                // RejectedExecutionException, and acceptLoop turns that into a 503.
                workers = new ThreadPoolExecutor(
                        2,
                        32,
                        60L, TimeUnit.SECONDS,
                        new SynchronousQueue<>(),
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable r) {
                                Thread t = new Thread(r, "http-proxy-worker");
                                t.setDaemon(true);
                                return t;
                            }
                        }
                );
                // Must be set before the accept thread starts, or acceptLoop's while condition
                // would end the loop at once.
                running = true;

                Thread accept = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the local listener rather than the field, so the loop keeps
                        // working on its own socket after stopLocked nulls serverSocket.
                        acceptLoop(ss);
                    }
                }, "http-proxy-accept");
                accept.setDaemon(true);
                accept.start();

                log("代理已启动 " + LOOPBACK + ":" + ss.getLocalPort()
                        + (HttpProxy.upstreamHost == null ? "（直连）" : "（上游 " + HttpProxy.upstreamHost + ":" + HttpProxy.upstreamPort + "）"));
                return true;
            } catch (Throwable t) {
                log("启动失败: " + t);
                // Undoes a partly built state, such as a bound listener without a worker pool.
                stopLocked();
                return false;
            }
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            stopLocked();
        }
    }

    private static void stopLocked() {
        // Clearing running stops acceptLoop, and closing the listener then breaks its pending
        // accept call.
        running = false;
        ServerSocket ss = serverSocket;
        if (ss != null) {
            closeQuietly(ss);
            serverSocket = null;
        }
        // Closing the sockets makes blocked reads in workers and tunnel threads fail, so those
        // threads finish.
        for (Socket s : CONNECTIONS) {
            closeQuietly(s);
        }
        CONNECTIONS.clear();
        ThreadPoolExecutor w = workers;
        if (w != null) {
            // shutdownNow interrupts the workers, but the socket closes above are what free them
            // from blocking reads.
            w.shutdownNow();
            workers = null;
        }
    }

    public static boolean isRunning() {
        return running;
    }

    public static int getPort() {
        ServerSocket ss = serverSocket;
        // Returns -1 when stopped, and the actual bound port when running, including one chosen by
        // the system.
        return ss == null ? -1 : ss.getLocalPort();
    }

    private static void acceptLoop(final ServerSocket ss) {
        // Loops until running turns false or accept throws because the listener was closed.
        while (running) {
            final Socket socket;
            try {
                socket = ss.accept();
            } catch (Throwable e) {
                // listener 被关闭 / 异常，退出循环
                return;
            }
            // When over the cap, the 503 is written on the accept thread and the socket is closed
            // without being registered.
            if (CONNECTIONS.size() >= MAX_CONNECTIONS) {
                sendError(socket, 503, "Too Many Connections");
                closeQuietly(socket);
                continue;
            }
            try {
                socket.setTcpNoDelay(true);
                // This header timeout stays on the client socket until handleConnect clears it for
                // a tunnel.
                socket.setSoTimeout(HEADER_TIMEOUT_MS);
                // Registered before execute so that stopLocked can close it before the handler
                // starts; every failure path below removes it again.
                CONNECTIONS.add(socket);
                workers.execute(new Handler(socket));
            } catch (RejectedExecutionException e) {
                CONNECTIONS.remove(socket);
                sendError(socket, 503, "Proxy Busy");
                closeQuietly(socket);
            } catch (Throwable e) {
                CONNECTIONS.remove(socket);
                closeQuietly(socket);
            }
        }
    }

    /* ----------------- 请求处理 ----------------- */

    private static final class Handler implements Runnable {
        private final Socket client;

        Handler(Socket client) {
            // The Handler owns the client socket from here on; run always deregisters and closes
            // it.
            this.client = client;
        }

        @Override
        public void run() {
            try {
                // Exceptions, including readLine's oversize-line IOException, are only logged, and
                // the client gets no error response.
                handle(client);
            } catch (Throwable t) {
                log("处理连接异常: " + t);
            } finally {
                CONNECTIONS.remove(client);
                closeQuietly(client);
            }
        }
    }

    private static void handle(final Socket client) throws IOException {
        // The same buffered stream is passed on to the forwarding code, so body bytes already
        // buffered past the headers are not lost.
        InputStream clientIn = new BufferedInputStream(client.getInputStream(), 8192);
        String requestLine = readLine(clientIn, MAX_HEADER_BYTES);
        // Immediate EOF or an empty first line ends the connection silently.
        if (requestLine == null || requestLine.isEmpty()) return;
        // Splits on runs of spaces, so "GET /a HTTP/1.1" gives three parts; with only method and
        // target, the version defaults to HTTP/1.1.
        String[] first = requestLine.split(" +");
        if (first.length < 2) {
            sendError(client, 400, "Bad Request Line");
            return;
        }
        String method = first[0];
        String target = first[1];
        String version = first.length > 2 ? first[2] : "HTTP/1.1";

        List<String> headers = new ArrayList<String>();
        int headerBytes = 0;
        while (true) {
            String line = readLine(clientIn, MAX_HEADER_BYTES);
            if (line == null) return;
            if (line.isEmpty()) break;
            // Adds 2 per line for the CRLF; for example, 400 lines of 80 characters sum to 32,800
            // bytes, which exceeds 32,768 and gets a 431.
            headerBytes += line.length() + 2;
            if (headerBytes > MAX_HEADER_BYTES) {
                sendError(client, 431, "Request Header Fields Too Large");
                return;
            }
            headers.add(line);
        }

        if ("CONNECT".equalsIgnoreCase(method)) {
            handleConnect(client, clientIn, target, headers);
        } else {
            handleHttp(client, clientIn, method, target, version, headers);
        }
    }

    private static void handleHttp(
            final Socket client,
            final InputStream clientIn,
            String method,
            String target,
            String version,
            List<String> headers
    ) throws IOException {

        URI uri = null;
        try {
            // A target that is not a valid URI leaves uri null, and the Host header then supplies
            // the destination.
            uri = new URI(target);
        } catch (URISyntaxException ignored) {}

        boolean absoluteForm = false;
        String host;
        int port;
        String path;

        String hostHeader = findHeader(headers, "Host");
        if (uri != null && uri.getScheme() != null) {
            String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
            if (!"http".equals(scheme)) {
                // https 应使用 CONNECT
                sendError(client, 400, "Use CONNECT for https, or request http:// absolute URI");
                return;
            }
            absoluteForm = true;
            host = stripBrackets(uri.getHost());
            if (host == null || host.isEmpty()) {
                sendError(client, 400, "Bad Absolute URI");
                return;
            }
            // getPort is -1 when the URI gives no port, so the default 80 applies.
            port = uri.getPort() > 0 ? uri.getPort() : 80;
            path = uri.getRawPath();
            if (path == null || path.isEmpty()) path = "/";
            if (uri.getRawQuery() != null) path += "?" + uri.getRawQuery();
        } else {
            if (hostHeader == null || hostHeader.isEmpty()) {
                sendError(client, 400, "Missing Host Header");
                return;
            }
            String h = hostHeader;
            // For example, "example.com:8080" gives port 8080, and "[::1]:8080" gives host ::1;
            // "[::1]" ends with ']', so the whole value is the host and port 80 is used. A
            // non-numeric port falls back to 80.
            int c = h.lastIndexOf(':');
            // 注意 IPv6 字面量用 [::1]:port，需剔除方括号
            if (c > 0 && !h.endsWith("]")) {
                host = stripBrackets(h.substring(0, c));
                port = parseInt(h.substring(c + 1), 80);
            } else {
                host = stripBrackets(h);
                port = 80;
            }
            // The origin-form target becomes the path; a slash is prepended when it is missing,
            // except for the asterisk form.
            path = target == null || target.isEmpty() ? "/" : target;
            if (!path.startsWith("/") && !"*".equals(target)) path = "/" + path;
        }

        // 解析请求体相关的头
        long contentLength = -1L;
        boolean chunkedBody = false;
        boolean expectContinue = false;
        for (String h : headers) {
            String name = headerName(h);
            if ("Content-Length".equalsIgnoreCase(name)) {
                // When Content-Length repeats, the last one wins; a malformed value yields -1, so
                // no body is forwarded unless the body is chunked.
                contentLength = parseLong(headerValue(h), -1L);
            } else if ("Transfer-Encoding".equalsIgnoreCase(name)) {
                if (headerValue(h).toLowerCase(Locale.ROOT).contains("chunked")) chunkedBody = true;
            } else if ("Expect".equalsIgnoreCase(name)) {
                if (headerValue(h).toLowerCase(Locale.ROOT).contains("100-continue")) expectContinue = true;
            }
        }

        // Read once here, and used below to choose between absolute and relative request-target
        // form.
        String upstream = upstreamHost;
        // In upstream mode this connects to the upstream proxy, not to host:port; null means the
        // connect failed and was logged.
        final Socket remote = openConnection(host, port);
        if (remote == null) {
            sendError(client, 502, "Cannot Connect To " + host + ":" + port);
            return;
        }
        // Registered so that stopLocked can close it; the finally block always removes and closes
        // it.
        CONNECTIONS.add(remote);
        try {
            remote.setSoTimeout(HEADER_TIMEOUT_MS);
            InputStream remoteIn = new BufferedInputStream(remote.getInputStream(), 8192);
            OutputStream remoteOut = remote.getOutputStream();

            // 通过上游代理时使用绝对 URI 形式；直连使用相对路径
            String requestTarget;
            if (upstream != null) {
                requestTarget = absoluteForm ? target : ("http://" + hostForUri(host, port) + path);
            } else {
                requestTarget = path;
            }

            StringBuilder head = new StringBuilder(256);
            head.append(method).append(' ').append(requestTarget).append(' ').append(version).append(CRLF);
            for (String h : headers) {
                String name = headerName(h);
                // 过滤逐跳头
                if ("Proxy-Connection".equalsIgnoreCase(name)) continue;
                if ("Connection".equalsIgnoreCase(name)) continue;
                if ("Proxy-Authorization".equalsIgnoreCase(name)) continue;
                // Expect is dropped because the proxy sends its own 100 Continue below instead of
                // relaying the remote's reply.
                if ("Expect".equalsIgnoreCase(name)) continue;  // 我们自己处理 100-continue
                head.append(h).append(CRLF);
            }
            // Forcing close means a response with no length ends at remote EOF, which
            // relayResponse relies on when it falls back to copyAll.
            head.append("Connection: close").append(CRLF).append(CRLF);
            // ISO-8859-1 turns each character back into the byte readLine read, so the header
            // bytes pass through unchanged.
            remoteOut.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            remoteOut.flush();

            // 若客户端发来 Expect: 100-continue，先回一个 100 让其继续发 body
            if (expectContinue) {
                // The 100 Continue goes out as soon as the request head is sent, without waiting
                // for any reply from the remote.
                OutputStream clientOut = client.getOutputStream();
                clientOut.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                clientOut.flush();
            }

            // 转发请求 body
            if (chunkedBody) {
                // Chunked takes precedence over Content-Length; with neither, or with length 0, no
                // body is read from the client.
                copyChunked(clientIn, remoteOut);
            } else if (contentLength > 0) {
                copyExactly(clientIn, remoteOut, contentLength);
            }
            remoteOut.flush();

            // 转发响应（改成 Connection: close）
            remote.setSoTimeout(BODY_TIMEOUT_MS);
            OutputStream clientOut = client.getOutputStream();
            // The method is passed on so that HEAD responses are relayed without reading a body.
            relayResponse(remoteIn, clientOut, method, clientIn, remoteOut, client, remote);
            clientOut.flush();
        } finally {
            CONNECTIONS.remove(remote);
            closeQuietly(remote);
        }
    }

    private static void handleConnect(
            final Socket client,
            final InputStream clientIn,
            String target,
            List<String> headers
    ) throws IOException {
        String host;
        int port;
        // For example, "example.com:8443" gives port 8443, and a bare "example.com" gives 443. In
        // "[::1]:443" the ']' comes before the last colon, so the host becomes ::1. A non-numeric
        // port falls back to 443.
        String t = target == null ? "" : target.trim();
        int idx = t.lastIndexOf(':');
        // 支持 IPv6
        if (idx > 0 && t.indexOf(']') < idx) {
            host = stripBrackets(t.substring(0, idx));
            port = parseInt(t.substring(idx + 1), 443);
        } else {
            host = stripBrackets(t);
            port = 443;
        }
        // Rejects an empty host and a port outside 1 to 65535, such as "host:0".
        if (host == null || host.isEmpty() || port <= 0 || port > 65535) {
            sendError(client, 400, "Bad CONNECT Target");
            return;
        }

        final Socket remote = openConnection(host, port);
        if (remote == null) {
            sendError(client, 502, "Cannot Connect To " + host + ":" + port);
            return;
        }
        CONNECTIONS.add(remote);
        try {
            remote.setSoTimeout(HEADER_TIMEOUT_MS);
            InputStream remoteIn = new BufferedInputStream(remote.getInputStream(), 8192);
            OutputStream remoteOut = remote.getOutputStream();
            OutputStream clientOut = client.getOutputStream();

            // In upstream mode the remote socket reaches the upstream proxy, so a CONNECT for the
            // same authority goes there first, and only a 2xx status continues.
            if (upstreamHost != null) {
                // 向上游发 CONNECT，等 2xx 才算建立成功
                String authority = hostPort(host, port);
                // hostPort always includes the port, so ::1 on port 443 becomes "[::1]:443".
                String req = "CONNECT " + authority + " HTTP/1.1\r\nHost: " + authority + "\r\n\r\n";
                remoteOut.write(req.getBytes(StandardCharsets.ISO_8859_1));
                remoteOut.flush();

                String status = readLine(remoteIn, MAX_HEADER_BYTES);
                if (status == null) {
                    sendError(client, 502, "Upstream Closed");
                    return;
                }
                // A non-2xx status line and its headers are copied to the client, ending with a
                // blank line; any upstream body is not relayed.
                if (!isSuccessStatus(status)) {
                    // 透传上游错误
                    writeLine(clientOut, status);
                    String line;
                    while ((line = readLine(remoteIn, MAX_HEADER_BYTES)) != null && !line.isEmpty()) {
                        writeLine(clientOut, line);
                    }
                    clientOut.write(CRLF.getBytes(StandardCharsets.ISO_8859_1));
                    clientOut.flush();
                    return;
                }
                // 消耗上游响应头
                String line;
                // Reads the 2xx reply's headers up to the blank line, so the tunnel starts exactly
                // at the first tunneled byte.
                while ((line = readLine(remoteIn, MAX_HEADER_BYTES)) != null && !line.isEmpty()) {
                    // 丢弃
                }
            }

            // 告诉客户端隧道已建立
            clientOut.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            clientOut.flush();

            // Timeouts are cleared because an idle tunnel is normal; it then ends only on EOF, an
            // error, or stopLocked closing the sockets.
            client.setSoTimeout(0);
            remote.setSoTimeout(0);

            tunnel(clientIn, clientOut, remoteIn, remoteOut, client, remote);
        } finally {
            CONNECTIONS.remove(remote);
            closeQuietly(remote);
        }
    }

    /**
     * 转发响应：
     * - 保留状态行与头（过滤逐跳头），强制 Connection: close
     * - HEAD / 204 / 304 不转发 body；1xx 原样转发后继续读取
     */
    private static void relayResponse(InputStream remoteIn, OutputStream clientOut, String method,
            InputStream clientIn, OutputStream remoteOut, Socket client, Socket remote) throws IOException {
        // EOF before a status line returns without writing anything to the client, and the Handler
        // then closes the connection.
        String status = readLine(remoteIn, MAX_HEADER_BYTES);
        if (status == null) return;

        List<String> headers = new ArrayList<String>();
        String line;
        while (true) {
            line = readLine(remoteIn, MAX_HEADER_BYTES);
            if (line == null) return;
            if (line.isEmpty()) break;
            headers.add(line);
        }

        // parseStatus returns 0 for an unreadable status line, which falls through to the normal
        // relay path.
        int code = parseStatus(status);
        // 1xx 之类的信息响应：逐行回传，继续读下一条
        if (code == 101) {
            // 升级响应，直接透明转发
            writeLine(clientOut, status);
            for (String h : headers) writeLine(clientOut, h);
            clientOut.write(CRLF.getBytes(StandardCharsets.ISO_8859_1));
            tunnel(clientIn, clientOut, remoteIn, remoteOut, client, remote);
            return;
        } else if (code >= 100 && code < 200) {
            // Each interim response is forwarded, then the recursive call reads the next one;
            // every interim response adds one stack frame.
            writeLine(clientOut, status);
            for (String h : headers) writeLine(clientOut, h);
            clientOut.write(CRLF.getBytes(StandardCharsets.ISO_8859_1));
            // 再读一次状态
            relayResponse(remoteIn, clientOut, method, clientIn, remoteOut, client, remote);
            return;
        }

        // 重写状态行与头：去掉逐跳头，强制 Connection: close
        writeLine(clientOut, status);
        for (String h : headers) {
            String name = headerName(h);
            if ("Connection".equalsIgnoreCase(name)) continue;
            if ("Proxy-Connection".equalsIgnoreCase(name)) continue;
            writeLine(clientOut, h);
        }
        writeLine(clientOut, "Connection: close");
        clientOut.write(CRLF.getBytes(StandardCharsets.ISO_8859_1));

        // HEAD、204、304 无 body
        if ("HEAD".equalsIgnoreCase(method) || code == 204 || code == 304) {
            return;
        }

        long length = -1L;
        boolean chunked = false;
        for (String h : headers) {
            String name = headerName(h);
            if ("Content-Length".equalsIgnoreCase(name)) {
                length = parseLong(headerValue(h), -1L);
            } else if ("Transfer-Encoding".equalsIgnoreCase(name)) {
                if (headerValue(h).toLowerCase(Locale.ROOT).contains("chunked")) chunked = true;
            }
        }
        // Chunked takes precedence over Content-Length; with neither, the body runs until the
        // remote closes, which the forced Connection: close allows.
        if (chunked) {
            copyChunked(remoteIn, clientOut);
        } else if (length >= 0) {
            copyExactly(remoteIn, clientOut, length);
        } else {
            copyAll(remoteIn, clientOut);
        }
    }

    /* ----------------- IO 工具 ----------------- */

    private static Socket openConnection(String host, int port) {
        // Returns a connected socket or null, and callers answer null with a 502. host and port
        // are only dialled in direct mode, and are otherwise just logged.
        Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            Protector p = protector;
            // protect must run before connect so that the socket is set up before any traffic
            // leaves.
            if (p != null) p.protect(socket);
            String up = upstreamHost;
            if (up != null) {
                socket.connect(new InetSocketAddress(up, upstreamPort), CONNECT_TIMEOUT_MS);
            } else {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            }
            return socket;
        } catch (IOException | IllegalArgumentException e) {
            log("连接失败 " + host + ":" + port + " - " + e.getMessage());
            closeQuietly(socket);
            return null;
        }
    }

    private static void tunnel(
            final InputStream clientIn,
            final OutputStream clientOut,
            final InputStream remoteIn,
            final OutputStream remoteOut,
            final Socket client,
            final Socket remote
    ) {
        // One thread copies client to remote while the caller copies remote to client. When either
        // direction ends, pipe half-closes the other side's output.
        Thread up = new Thread(new Runnable() {
            @Override
            public void run() {
                pipe(clientIn, remoteOut, remote);
            }
        }, "http-proxy-tunnel-up");
        up.setDaemon(true);
        up.start();
        pipe(remoteIn, clientOut, client);
        try {
            // Waits at most 1 s for the upload direction; the callers' finally blocks then close
            // both sockets, which also ends that thread.
            up.join(1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void pipe(InputStream in, OutputStream out, Socket outputSide) {
        byte[] buffer = new byte[8192];
        int n;
        try {
            // Flushes after each read so interactive tunnel traffic is not delayed; read returns
            // -1 at EOF, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // 对端断开
        } finally {
            try {
                // A half-close tells the peer that this direction has ended while the opposite
                // direction keeps flowing.
                outputSide.shutdownOutput();
            } catch (IOException ignored) {
            }
        }
    }

    /** 读取以 CRLF 结尾的一行（不含 CRLF）。到达 EOF 返回 null；超过 maxBytes 抛异常。 */
    private static String readLine(InputStream in, int maxBytes) throws IOException {
        // Reads one byte per call, which is why callers wrap streams in BufferedInputStream. A
        // bare LF also ends a line, and only one trailing CR is removed. Content up to maxBytes
        // bytes, counting any CR, is accepted; the next byte throws. A partial line at EOF is
        // discarded and null is returned.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(96);
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                byte[] raw = buffer.toByteArray();
                int len = raw.length;
                if (len > 0 && raw[len - 1] == '\r') len--;
                // ISO-8859-1 maps every byte to exactly one character, so the line can be written
                // back byte for byte.
                return new String(raw, 0, len, StandardCharsets.ISO_8859_1);
            }
            if (buffer.size() >= maxBytes) {
                throw new IOException("header line too large");
            }
            buffer.write(b);
        }
        return null;
    }

    private static void writeLine(OutputStream out, String line) throws IOException {
        out.write((line + CRLF).getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copyAll(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies until EOF and flushes each block, so streamed responses reach the client as they
        // arrive.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    private static void copyExactly(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        long left = length;
        while (left > 0) {
            // For example, a length of 20000 reads at most 8192, 8192 and then 3616 bytes; early
            // EOF throws rather than returning short.
            int want = (int) Math.min(buffer.length, left);
            int n = in.read(buffer, 0, want);
            if (n <= 0) throw new IOException("unexpected end of body");
            out.write(buffer, 0, n);
            out.flush();
            left -= n;
        }
    }

    /** 转发 chunked 编码的消息体（含末尾 trailers）。 */
    private static void copyChunked(InputStream in, OutputStream out) throws IOException {
        // Re-emits each size line as read, extensions included; "1a;ext=x" parses as hex 1a, and
        // then 26 data bytes are copied. Used for both request and response bodies.
        while (true) {
            String sizeLine = readLine(in, 1024);
            if (sizeLine == null) throw new IOException("unexpected end of chunked body");
            writeLine(out, sizeLine);

            // 解析 size（可能带 chunk extensions）
            int semi = sizeLine.indexOf(';');
            String hex = semi >= 0 ? sizeLine.substring(0, semi) : sizeLine;
            long size;
            try {
                size = Long.parseLong(hex.trim(), 16);
            } catch (NumberFormatException e) {
                throw new IOException("bad chunk size: " + sizeLine);
            }

            if (size == 0) {
                // 终止块后面跟 trailers 直到空行
                String trailer;
                // Copies trailer lines through to and including the blank line; if EOF comes
                // first, it returns without writing that blank line.
                while ((trailer = readLine(in, MAX_HEADER_BYTES)) != null) {
                    writeLine(out, trailer);
                    if (trailer.isEmpty()) break;
                }
                out.flush();
                return;
            }
            copyExactly(in, out, size);
            // 每个 chunk 后面有一个 CRLF
            String end = readLine(in, 16);
            if (end == null) throw new IOException("unexpected end of chunk data");
            // 再写回一个空行（我们刚读掉了）——直接写 CRLF
            out.write(CRLF.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    /* ----------------- 头解析 ----------------- */

    private static String findHeader(List<String> headers, String name) {
        for (String h : headers) {
            // The first header whose name matches, ignoring case, wins, and its value is returned
            // trimmed.
            if (name.equalsIgnoreCase(headerName(h))) {
                return headerValue(h);
            }
        }
        return null;
    }

    private static String headerName(String line) {
        int i = line.indexOf(':');
        // A line with no colon, or one that starts with a colon, yields "", which matches no
        // header name.
        return i > 0 ? line.substring(0, i).trim() : "";
    }

    private static String headerValue(String line) {
        int i = line.indexOf(':');
        // Returns everything after the first colon, so values that contain colons, such as "Host:
        // a:80", stay whole.
        return i >= 0 ? line.substring(i + 1).trim() : "";
    }

    private static int parseStatus(String statusLine) {
        String[] parts = statusLine.split(" +");
        // "HTTP/1.1 204 No Content" gives 204; a missing or non-numeric code gives 0.
        return parts.length >= 2 ? parseInt(parts[1], 0) : 0;
    }

    private static boolean isSuccessStatus(String statusLine) {
        int code = parseStatus(statusLine);
        return code >= 200 && code < 300;
    }

    private static int parseInt(String s, int def) {
        try {
            // Catching Throwable also turns a null input into the default value.
            return Integer.parseInt(s.trim());
        } catch (Throwable ignored) {
            return def;
        }
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Throwable ignored) {
            return def;
        }
    }

    private static String stripBrackets(String host) {
        if (host == null) return null;
        // Strips only when both brackets are present, so "[::1" stays unchanged.
        if (host.startsWith("[") && host.endsWith("]")) {
            return host.substring(1, host.length() - 1);
        }
        return host;
    }

    /** IPv6 字面量需用 [addr] 形式放入 URI/HTTP 行。 */
    private static String hostForUri(String host, int port) {
        // Any host containing a colon is treated as an IPv6 literal; for example, ("::1", 8080)
        // gives "[::1]:8080", and ("example.com", 80) gives "example.com".
        String h = host.indexOf(':') >= 0 ? "[" + host + "]" : host;
        return port == 80 ? h : h + ":" + port;
    }

    private static String hostPort(String host, int port) {
        String h = host.indexOf(':') >= 0 ? "[" + host + "]" : host;
        // Unlike hostForUri, this always appends the port, as the CONNECT request line requires.
        return h + ":" + port;
    }

    /* ----------------- 错误响应 ----------------- */

    private static void sendError(Socket client, int code, String message) {
        try {
            OutputStream out = client.getOutputStream();
            // Write failures are ignored because the client may already be gone; callers close the
            // socket afterwards.
            sendError(out, code, message);
        } catch (Throwable ignored) {
        }
    }

    private static void sendError(OutputStream out, int code, String message) throws IOException {
        // Content-Length counts UTF-8 bytes, so "Proxy Busy" plus a newline gives 11.
        byte[] body = (message + "\n").getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + " " + reason(code) + CRLF
                + "Content-Type: text/plain; charset=utf-8" + CRLF
                + "Content-Length: " + body.length + CRLF
                + "Connection: close" + CRLF + CRLF;
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 400: return "Bad Request";
            case 431: return "Request Header Fields Too Large";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            // Codes without a case here, including 504, get the generic reason "Error".
            default:  return "Error";
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            // Close errors are swallowed so that cleanup loops, such as the one in stopLocked,
            // continue past a failing socket.
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    private static void log(String message) {
        // Writes to standard output with the TAG prefix.
        System.out.println(TAG + " " + message);
    }
}
