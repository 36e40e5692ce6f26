// Stand-in for the shop's API server: a local HTTP server answering the app's qcgy.example URLs (reached as a proxy).
package example.shop;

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
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopServer {
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("(?i)[;\\s]filename=\"?([^\";\\r\\n]*)");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9-]+(\\.[A-Za-z0-9]{1,10})?");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path uploads;

    private ShopServer(int port) throws IOException {
        uploads = Files.createTempDirectory("shop-uploads");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] files = uploads.toFile().listFiles();
        if (files != null) for (File f : files) f.delete();
        uploads.toFile().delete();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && "/api/home/public/advert".equals(path)) {
                send(ex, 200, "application/json; charset=utf-8", resource("advert.json"));
            } else if ("GET".equals(method) && "/api/home/public/advert.png".equals(path)) {
                send(ex, 200, "image/png", resource("advert.png"));
            } else if ("POST".equals(method) && "/api/home/public/upload".equals(path)) {
                upload(ex);
            } else if ("GET".equals(method) && path != null && path.startsWith("/uploads/")) {
                String name = path.substring("/uploads/".length());
                Path file = uploads.resolve(SAFE_NAME.matcher(name).matches() ? name : "-");
                send(ex, 200, "application/octet-stream", Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
            } else {
                send(ex, 404, null, null);
            }
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = BOUNDARY.matcher(type == null ? "" : type);
        boolean multipart = type != null && type.toLowerCase().startsWith("multipart/form-data") && b.find();
        byte[] content = null;
        String filename = null;
        if (multipart) {
            byte[] delim = ("--" + b.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
            byte[] end = ("\r\n--" + b.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0 && content == null) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
                int next = indexOf(body, end, start);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headersEnd >= 0 && headersEnd < next) {
                    Matcher f = FILENAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
                    if (f.find() && !f.group(1).isEmpty()) {
                        filename = f.group(1);
                        content = Arrays.copyOfRange(body, headersEnd + 4, next);
                    }
                }
                pos = next + 2;
            }
        }
        if (content == null) {
            send(ex, 200, "application/json; charset=utf-8", "{\"code\":0,\"msg\":\"no file\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        String ext = base.lastIndexOf('.') >= 0 ? base.substring(base.lastIndexOf('.')) : "";
        String stored = UUID.randomUUID() + (ext.matches("\\.[A-Za-z0-9]{1,10}") ? ext : "");
        Files.write(uploads.resolve(stored), content);
        String json = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"url\":\"http://qcgy.example/uploads/" + stored + "\"}}";
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream(name)) {
            return in == null ? null : readAll(in);
        }
    }

    // A null body answers 404.
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            status = 404;
            type = "text/plain";
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
