// Stand-in for the app's server (domain list, version info) and the WeChat sign-in service (auth code to
// profile): an HTTP server on 127.0.0.1 that answers GET path?query with the file root/path/query
// (root/path without a query) as UTF-8 JSON, and 404 where there is none. Its data files are in stubs/data.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public final class StubServer {
    private final HttpServer server;

    public StubServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                File file = new File(root, uri.getPath() + (uri.getRawQuery() == null ? "" : "/" + uri.getRawQuery()));
                boolean found = file.isFile();
                byte[] body = found ? Files.readAllBytes(file.toPath()) : "{}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** The address to give the app as its server (the system property zjy.server). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
