// Stand-in for the content storage server that the app downloads its lists, models, previews and
// topic images from. It serves the files of a data folder at <base>/models%2F<name>?alt=media
// (404 for a file it lacks), on 127.0.0.1 only. A test or launcher puts the base URL that start
// returns into SubscriptionConfig.currentSku.
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class ContentServer {

    /** The sample data beside this file, relative to the project folder. */
    public static final File DEFAULT_DATA_DIR = new File("stubs/contentserver/data");

    private static HttpServer server;

    /**
     * Serves dataDir (null: DEFAULT_DATA_DIR) on port (0: a free one) and returns the base URL,
     * e.g. "http://127.0.0.1:8080". A server started before is stopped first.
     */
    public static synchronized String start(int port, File dataDir) throws IOException {
        stop();
        final File dir = dataDir != null ? dataDir : DEFAULT_DATA_DIR;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // getPath() is decoded, so "/models%2Fa.json" and "/models/a.json" both arrive as the latter.
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith("/models/") ? path.substring("/models/".length()) : "";
            File file = new File(dir, name);
            if (name.isEmpty() || !name.equals(new File(name).getName()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type",
                    name.endsWith(".json") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Usage: ContentServer [port [dataDir]]; prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(start(port, args.length > 1 ? new File(args[1]) : null));
    }
}
