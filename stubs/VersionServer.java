// Stand-in for the app's server, which can't be had here: it answers the version check alone.
// It listens on 127.0.0.1 at the port given and answers GET /api/1.1/appVersion.asp?platform=NAME
// with the file stubs/NAME.json, read again at each request, so that editing the file publishes a
// new version. An unknown platform gets 404. Run it from the project's root:
//     java stubs/VersionServer.java 8123

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class VersionServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/1.1/appVersion.asp", VersionServer::answer);
        server.start();
        System.out.println("Version server on 127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String platform = "";
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith("platform="))
                platform = pair.substring("platform=".length());
        Path file = Path.of("stubs", platform + ".json");
        boolean known = platform.matches("\\w+") && Files.isRegularFile(file);
        byte[] body = known ? Files.readAllBytes(file) : ("Unknown platform: " + platform).getBytes();
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (known ? 200 : 404));
        exchange.getResponseHeaders().set("Content-Type", known ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(known ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
