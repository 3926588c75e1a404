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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    private final File data;
    private final HttpServer http;

    /** What a test makes a path answer instead of the data files. */
    public final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();

    /** The paths asked for, oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    /** The news version get_ver.php answers as current, from news.properties. */
    public String newsVersion;

    /** The current consent and privacy-policy versions, "<ver>_<locale>,...", from eula/versions.properties. */
    public String consentVersions;
    public String ppVersions;

    /** The shop's payment ledger: per "<package>/<user id>", points paid and not yet reported, and the point-0 items owned. */
    private final Map<String, int[]> unreportedPoints = new ConcurrentHashMap<String, int[]>();
    private final Map<String, List<String>> ownedItems = new ConcurrentHashMap<String, List<String>>();

    /** Starts on a free loopback port and points the https handler at it. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer(new File(System.getProperty("stubserver.data", "stubs/server/data")));
        System.setProperty("stubserver.port", String.valueOf(server.port()));
        return server;
    }

    public StubServer(File data) throws IOException {
        this.data = data;
        newsVersion = properties("news.properties").getProperty("version");
        Properties eula = properties("eula/versions.properties");
        consentVersions = eula.getProperty("consent");
        ppVersions = eula.getProperty("pp");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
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
        if (path.equals("/www.publisher.example/eula/consent.php")) {
            return text(eulaPage("page_ver=", "eula_agreement_confirmation_", consentVersions, q.get("ver"), "eula/consent_"));
        }
        if (path.equals("/www.publisher.example/eula/privacypolicy.php")) {
            return text(eulaPage("eula_ver=", "eula_", ppVersions, q.get("ver"), "eula/pp_"));
        }
        if (path.startsWith("/shop.example/app/")) {
            return shop(path.substring("/shop.example/app/".length()), q);
        }
        if (path.startsWith("/ads.example/ad/")) {
            // get_ad.php answers the list of the asked language; the lists name their images here
            String file = "ad/" + path.substring("/ads.example/ad/".length());
            return file(file.endsWith("/get_ad.php") ? file.replace("get_ad.php", q.get("lang") + ".json") : file);
        }
        return null;
    }

    /** The point shop: payment check, store page (opening it pays), age check and ASCT page. */
    synchronized byte[] shop(String page, Map<String, String> q) throws IOException {
        Properties items = properties("shop/items.properties");
        boolean sold = Arrays.asList(items.getProperty("packages").split(",")).contains(q.get("pname"));
        String account = q.get("pname") + "/" + q.get("u_id");
        int[] points = unreportedPoints.computeIfAbsent(account, a -> new int[1]);
        List<String> owned = ownedItems.computeIfAbsent(account, a -> new CopyOnWriteArrayList<String>());
        if (page.equals("item/paymentcheck.php")) {
            if (!sold) {
                return text("ERR1");
            }
            // "<points paid and not yet reported>[:DATAOK1,<owned point-0 items>]"
            String reply = points[0] + (owned.isEmpty() ? "" : ":DATAOK1," + String.join(",", owned));
            points[0] = 0;
            return text(reply);
        }
        if (page.equals("item/store.php")) {
            String point = items.getProperty("item." + q.get("item_code"));
            if (!sold || point == null) {
                return null;
            }
            if (Integer.parseInt(point) > 0) {
                points[0] += Integer.parseInt(point);
            } else if (!owned.contains(q.get("item_code"))) {
                owned.add(q.get("item_code"));
            }
            return text("<html><body><p>Thank you. " + q.get("item_code") + " is paid; please go back to the game.</p></body></html>");
        }
        if (page.equals("item/agecheck.php")) {
            byte[] json = file("shop/agecheck_" + q.get("lang") + ".json");
            return json != null ? json : file("shop/agecheck_en.json");
        }
        return page.equals("asct.php") ? file("shop/asct.html") : null;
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

    /**
     * "<head>99999999" when the client holds every current version; else "<head><versions>" and,
     * per locale, its page between "<!--<marker><locale>.html-->" and "<!--end-->".
     */
    String eulaPage(String head, String marker, String current, String clientVersions, String pages) throws IOException {
        List<String> held = Arrays.asList(String.valueOf(clientVersions).split(","));
        if (held.containsAll(Arrays.asList(current.split(",")))) {
            return head + "99999999\n";
        }
        StringBuilder page = new StringBuilder(head + current + "\n");
        for (String version : current.split(",")) {
            String locale = version.substring(version.indexOf('_') + 1);
            page.append("<!--" + marker + locale + ".html-->\n")
                    .append(new String(file(pages + locale + ".html"), StandardCharsets.UTF_8))
                    .append("<!--end-->\n");
        }
        return page.toString();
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
