/* Local stand-in for the live-matches feed at synd.cricbuzz.com, which cannot be reached: serves an XML file over HTTP. */
package feed;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Serves a feed file at the path the app polls, re-reading the file on every request. */
public final class FeedServer {

    static final String FEED_PATH = "/j2me/1.0/livematches.xml";

    private final HttpServer server;

    private FeedServer(HttpServer server) {
        this.server = server;
    }

    /** Binds 127.0.0.1:port and serves feedFile as text/xml for GET FEED_PATH, 404 otherwise. */
    public static FeedServer start(int port, final Path feedFile) throws IOException {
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
        return new FeedServer(server);
    }

    /** Stops serving at once. */
    public void stop() {
        server.stop(0);
    }

    /** Serves the file args[0] on port 80 until the process is killed. */
    public static void main(String[] args) throws IOException {
        start(80, Paths.get(args[0]));
    }
}
