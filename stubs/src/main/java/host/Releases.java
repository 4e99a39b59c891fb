// Host example: stands in for the releases API that ModUpdate.check() asks (CF_API); it lists the file names of a folder.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class Releases {
    private static final String PATH = "/minecraft/mc-mods/no-more-visuals";

    private Releases() {
    }

    /** Serves {"files":[{"name":…},…]} from the names in the folder, read anew on each request, on 127.0.0.1:port
     *  (0 = a free port); returns the URL to give as nmv.updateApi. */
    public static String start(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            JsonArray files = new JsonArray();
            try (Stream<Path> list = Files.list(folder)) {
                list.forEach(p -> {
                    JsonObject file = new JsonObject();
                    file.addProperty("name", p.getFileName().toString());
                    files.add(file);
                });
            }
            JsonObject body = new JsonObject();
            body.add("files", files);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Arguments: FOLDER [PORT]; runs until stopped and prints its URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }
}
