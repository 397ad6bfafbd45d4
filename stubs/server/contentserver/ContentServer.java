/*
 * Stand-in for MiniPhoto's content server, which cannot be reached here. JDK only; run from the project root:
 *
 *     java stubs/server/contentserver/ContentServer.java PORT [DATA_DIR]
 *
 * It answers the POST paths that UrlConstants decodes to (home, hot, by type) with the body
 * {"currentPage":"N","type":"T","pkg":"..."}, and the ad configuration that RemoteConfig asks for, each as
 * {"data": "<payload>"} where the payload is the JSON encrypted as PayloadCodec decrypts it (DES, hex). The lists
 * come from DATA_DIR/items.txt, a page at a time; the items' URL fields point back at this server's /files/,
 * without "http://". Files it does not have are a 404. While the system property contentserver.down is true it
 * answers every request with a 503, as a server that is down.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {
    static final String HOME = "/v3/Wpyc/Getycwphome";
    static final String HOT = "/v3/Wpyc/Getycwphot";
    static final String BY_TYPE = "/v3/Wpyc/Getycwpcg";
    static final String CONFIG = "/v3/Wpyc/Getadconfig";
    static final int PAGE_SIZE = 6;
    static final String KEY = "mnphoto1";

    private final File dataDir;

    private ContentServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dataDir);
        System.out.println("content server on http://127.0.0.1:" + port + "/ serving " + dataDir);
    }

    /** Starts the server on the loopback address; it runs until the process ends. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ContentServer content = new ContentServer(dataDir);
        server.createContext("/", exchange -> {
            try {
                content.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws Exception {
        if (Boolean.getBoolean("contentserver.down")) {
            reply(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/files/")) {
            File file = new File(new File(dataDir, "files"), path.substring("/files/".length()));
            if (path.contains("..") || !file.isFile()) {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            }
            return;
        }
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String payload;
        if (path.equals(CONFIG)) {
            payload = new String(Files.readAllBytes(new File(dataDir, "config.json").toPath()), StandardCharsets.UTF_8);
        } else if (path.equals(HOME) || path.equals(HOT) || path.equals(BY_TYPE)) {
            int page = Integer.parseInt(field(body, "currentPage", "1"));
            String type = field(body, "type", "");
            payload = list(path, page, type, host);
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String answer = "{\"data\":\"" + encrypt(payload) + "\"}";
        reply(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One page of a list. items.txt: one item a line, "id|type|name|lists" where lists names the lists that show
     * it (h home, t hot); the by-type list takes every item of the asked type.
     */
    private String list(String path, int page, String type, String host) throws IOException {
        List<String[]> matching = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, "items.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] item = line.split("\\|", -1);
            boolean in = path.equals(HOME) ? item[3].contains("h")
                    : path.equals(HOT) ? item[3].contains("t")
                    : item[1].equals(type);
            if (in) {
                matching.add(item);
            }
        }
        StringBuilder info = new StringBuilder();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < matching.size() && i < page * PAGE_SIZE; i++) {
            String[] item = matching.get(i);
            String files = host + "/files/" + item[0];
            info.append(info.length() == 0 ? "" : ",")
                    .append("{\"id\":\"").append(item[0]).append("\",\"type\":\"").append(item[1])
                    .append("\",\"srcName\":\"").append(item[2])
                    .append("\",\"srcThumUrlHome\":\"").append(files).append("_home.png")
                    .append("\",\"srcThumUrlShop\":\"").append(files).append("_shop.png")
                    .append("\",\"bigSrcThumUrl\":\"").append(files).append("_big.png")
                    .append("\",\"smallSrcThumUrl\":\"").append(files).append("_small.png")
                    .append("\",\"useImage\":\"").append(item[1].equals("1") ? files + "_frame.png" : "")
                    .append("\"}");
        }
        return "{\"info\":[" + info + "]}";
    }

    private static String field(String json, String name, String defValue) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : defValue;
    }

    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
