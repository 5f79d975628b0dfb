/* Local stand-in for the live-matches feed at synd.cricbuzz.com, which cannot be reached from here: serves an XML file over HTTP. */
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Serves a feed file at the path the app polls, re-reading the file on every request. */
public final class FeedServer {

    static final String FEED_PATH = "/j2me/1.0/livematches.xml";

    /** Binds 127.0.0.1:port and serves feedFile as text/xml for GET FEED_PATH, 404 otherwise. */
    public static void start(int port, final Path feedFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                byte[] body = "Not Found".getBytes(StandardCharsets.UTF_8);
                int status = 404;
                if ("GET".equals(exchange.getRequestMethod()) && FEED_PATH.equals(exchange.getRequestURI().getPath())) {
                    body = Files.readAllBytes(feedFile);
                    status = 200;
                    exchange.getResponseHeaders().set("Content-Type", "text/xml");
                }
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
    }
}
