// Stand-in for the maker's app catalogue server (can't be had here): serves the files of a data
// folder over HTTP on loopback. The app's catalogue_url setting points at its apps.json.
// Start: java stubs/catalogue/java/catalogue/CatalogueServer.java [port [folder]]   (defaults 8765, stubs/catalogue/data)
package catalogue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class CatalogueServer {
    private CatalogueServer() {
    }

    /** Starts serving folder on 127.0.0.1 at port (0: any free port); returns the server. */
    public static HttpServer start(int port, File folder) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            String name = file.getName();
            exchange.getResponseHeaders().set("Content-Type",
                    name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/catalogue/data");
        HttpServer server = start(port, folder);
        System.out.println("Catalogue on http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json");
    }
}
