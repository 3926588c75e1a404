// The replacement server (for runs and tests only): it answers what the publisher's *.example
// hosts answer, from its own data files under stubs/server/data. https.Handler sends those hosts
// here. Each request is routed by "/<host>/<path>".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    public final File data;
    private final HttpServer http;

    /** What a test makes a path answer instead of the data files. */
    public final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();

    /** The paths asked for, oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    /** The news version get_ver.php answers as current, from news.properties. */
    public String newsVersion;

    /** Starts on a free loopback port and points the https handler at it. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        System.setProperty("stubserver.port", String.valueOf(server.port()));
        return server;
    }

    public StubServer(File data) throws IOException {
        this.data = data;
        newsVersion = properties("news.properties").getProperty("version");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        try {
            body = replies.containsKey(path) ? replies.get(path) : answer(path, query);
        } catch (IOException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The reply for a path, or null for 404. */
    protected byte[] answer(String path, Map<String, String> q) throws IOException {
        if (path.equals("/www.publisher.example/ad/get_ver.php")) {
            return text(getVer(q.get("v"), q.get("la")));
        }
        if (path.startsWith("/www.publisher.example/ad/")) {
            return file("news/" + path.substring("/www.publisher.example/ad/".length()));
        }
        if (path.startsWith("/ads.example/ad/")) {
            // get_ad.php answers the list of the asked language; the lists name their images here
            String file = "ad/" + path.substring("/ads.example/ad/".length());
            return file(file.endsWith("/get_ad.php") ? file.replace("get_ad.php", q.get("lang") + ".json") : file);
        }
        return null;
    }

    /** "UPDATE,<ver>,<height>,<page>" while the client's version is not the current one. */
    String getVer(String clientVersion, String la) throws IOException {
        if (newsVersion.equals(clientVersion)) {
            return "OK";
        }
        Properties news = properties("news.properties");
        String page = news.getProperty("page." + la, news.getProperty("page.en"));
        return "UPDATE," + newsVersion + "," + news.getProperty("height") + "," + page;
    }

    protected Properties properties(String name) throws IOException {
        Properties p = new Properties();
        p.load(new java.io.StringReader(new String(file(name), StandardCharsets.UTF_8)));
        return p;
    }

    protected byte[] file(String name) throws IOException {
        File f = new File(data, name);
        if (name.contains("..") || !f.isFile()) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    protected static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** Runs the server until the process ends; prints its port. */
    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("replacement server on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
