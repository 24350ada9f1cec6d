// Stand-in for the app's backend: the HTTP API server (plain HTTP/1.1 on 127.0.0.1) with its embedded MQTT broker.
package com.pelvonor.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the paths ApiUtils builds. Paths may arrive as "//user/info" or "/user/info"; both are
 * served. Parameters come from the query and from form or multipart bodies alike. A path with a
 * file extension is a file: one uploaded earlier through upload/file, else a placeholder picture
 * for an image path, else 404.
 *
 * A small HTTP/1.1 loop over a ServerSocket: the app's OkHttp sends "infos=a|b|c" with a raw "|",
 * which com.sun.net.httpserver refuses (400, URISyntaxException) before any handler runs.
 *
 * Start: {@code java com.pelvonor.stubserver.StubServer [httpPort [mqttPort]]} (0 = any free port),
 * or {@link #startInProcess()} from tests. Point the app at {@link #getBaseUrl()} through the domain
 * it stores (PreferenceManager.setDomain / HttpDns.DOMAIN).
 */
public class StubServer {
    private final int wantedPort;
    private final int wantedMqttPort;
    private ServerSocket socket;
    private ExecutorService pool;
    private final StubBroker broker = new StubBroker();
    private volatile StubApi api;
    /** The pictures served for image paths that hold no uploaded file, by path: one light square each, its hue worked out from the path. */
    private static final Map<String, byte[]> PLACEHOLDERS = new java.util.concurrent.ConcurrentHashMap<>();

    public StubServer(int port, int mqttPort) {
        this.wantedPort = port;
        this.wantedMqttPort = mqttPort;
    }

    public static StubServer startInProcess() throws IOException {
        StubServer server = new StubServer(0, 0);
        server.start();
        return server;
    }

    public void start() throws IOException {
        broker.start(wantedMqttPort);
        socket = new ServerSocket(wantedPort, 50, InetAddress.getByName("127.0.0.1"));
        api = new StubApi(new StubStore(), broker, getBaseUrl());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        });
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Back to the seed's state, as a new server would start (tests call it so that none sees another's changes). */
    public void reset() {
        api.stop();
        api = new StubApi(new StubStore(), broker, getBaseUrl());
    }

    public void stop() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        if (pool != null) pool.shutdownNow();
        if (api != null) api.stop();
        broker.stop();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public int getMqttPort() {
        return broker.getPort();
    }

    /** The domain the app stores, with its trailing "/": http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public StubApi getApi() {
        return api;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("StubServer port " + server.getPort() + " mqtt " + server.getMqttPort());
        System.out.println("StubServer base URL " + server.getBaseUrl());
        new CountDownLatch(1).await();
    }

    /** A light solid square in a colour of its own for the path, so that pictures next to each other differ. */
    static byte[] placeholder(String path) {
        return PLACEHOLDERS.computeIfAbsent(path, p -> {
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(p.getBytes(StandardCharsets.UTF_8));
            return png(java.awt.Color.HSBtoRGB(crc.getValue() / (float) (1L << 32), 0.4f, 0.9f) & 0xFFFFFF);
        });
    }

    /** A PNG of one colour (RGB), 96x96. */
    static byte[] png(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** One connection: requests in turn until the client closes it or asks to. */
    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int colon = h.indexOf(':');
                    if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                byte[] body = readBody(in, headers);
                handle(out, request[0], request.length > 1 ? request[1] : "/", headers.get("content-type"), body);
                if ("close".equalsIgnoreCase(headers.get("connection"))) return;
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void handle(OutputStream out, String method, String target, String type, byte[] body) throws IOException {
        try {
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/").replaceAll("^/|/$", "");
            if (path.contains(".") && "GET".equals(method)) {
                byte[] file = api.file(path);
                if (file == null && path.matches(".*\\.(png|jpe?g|gif|webp)")) file = placeholder(path); // an image the seed or the server names: no art of its own
                send(out, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (q >= 0) parseForm(target.substring(q + 1), params);
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer = api.handle(path, params, files);
            if (answer instanceof String) {
                send(out, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(out, 200, "application/json; charset=utf-8", JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            JSONObject err = StubApi.err("server_error", String.valueOf(e));
            send(out, 200, "application/json; charset=utf-8", err.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(OutputStream out, int code, String type, byte[] bytes) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(readExactly(in, size));
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readExactly(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readExactly(InputStream in, int size) throws IOException {
        byte[] buf = new byte[size];
        for (int off = 0, n; off < size; off += n) {
            if ((n = in.read(buf, off, size - off)) < 0) throw new IOException("body cut short");
        }
        return buf;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a bare "%" or "+" in text the app did not encode
        }
    }

    /** Splits a multipart body into fields and file parts; bytes are kept as they came. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name == null) continue;
            if (filename != null) {
                files.put(name + "|" + filename, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
