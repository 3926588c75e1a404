// Part of the replacement server (stubs/server, for runs and tests only). With
// -Djava.protocol.handler.pkgs=stubserver this handler takes the https URLs of the JVM: an
// https://<host>.example/... URL, one of the publisher's hosts, goes to the replacement server at
// http://127.0.0.1:<stubserver.port>/<host>/...; no other host is reachable here.
package stubserver.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String port = System.getProperty("stubserver.port");
        if (port == null || !url.getHost().endsWith(".example")) {
            throw new UnknownHostException(url.getHost());
        }
        return new URL("http", "127.0.0.1", Integer.parseInt(port), "/" + url.getHost() + url.getFile()).openConnection();
    }
}
