// Stand-in for the app's house-ads and frame server: serves the files under a folder (stubs/server)
// on this machine's loopback. "{base}" in a .json file becomes the server's own base URL, so the
// JSON can name images on this server. A later start with another folder serves that folder.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StubServer {
    private static HttpServer server;
    private static volatile Path root;

    /** Serves the folder at the base URL (such as http://127.0.0.1:8642/), starting the server once. */
    public static synchronized void start(String baseUrl, String dir) throws IOException {
        root = Paths.get(dir).toAbsolutePath().normalize();
        if (server != null) return;
        URI base = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body;
            int status = 200;
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                if (file.toString().endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : "http://127.0.0.1:8642/", args.length > 1 ? args[1] : "stubs/server");
        System.out.println("stub server on " + (args.length > 0 ? args[0] : "http://127.0.0.1:8642/"));
    }
}
