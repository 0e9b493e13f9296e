/*
 * Stand-in for the two servers the app reads: the weather service's citypage XML feed and its
 * radar site. It listens on 127.0.0.1 and serves a data folder (site/ beside this file) the way
 * the app reads it: files by their path, and the radar page /radar/index_e.html?id={site},
 * written here with an <img id="animation-image"> naming the newest frame that the folder holds
 * under data/radar/temp_image/{SITE}/. Anything it does not hold answers 404.
 *
 * Run: java stubs/weather-server/java/weatherstub/WeatherServer.java [folder] [port]
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

public final class WeatherServer {

    private final Path root;

    private WeatherServer(Path root) {
        this.root = root.toAbsolutePath().normalize();
    }

    /** Starts serving the folder on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(Path folder, int port) throws IOException {
        WeatherServer server = new WeatherServer(folder);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::handle);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/weather-server/site");
        HttpServer http = start(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + folder + " at http://127.0.0.1:" + http.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            if (path.equals("/radar/index_e.html")) {
                String site = query != null && query.startsWith("id=") ? query.substring(3) : "";
                Optional<String> frame = newestFrame(site.toUpperCase(Locale.ROOT));
                if (frame.isPresent()) {
                    // Only a bare page around the image tag, whereas the real radar page carries a
                    // full site layout around it.
                    String page = "<html><body>\n<h1>Radar</h1>\n<img id=\"animation-image\" src=\""
                            + frame.get() + "\" alt=\"Radar\"/>\n</body></html>\n";
                    send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else {
                Path file = root.resolve(path.substring(1)).normalize();
                if (file.startsWith(root) && Files.isRegularFile(file)) {
                    send(exchange, 200, contentType(file), Files.readAllBytes(file));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The path of the newest frame of a radar site; frame names end in a sortable time stamp. */
    private Optional<String> newestFrame(String site) throws IOException {
        Path frames = root.resolve("data/radar/temp_image").resolve(site).normalize();
        if (site.isEmpty() || !frames.startsWith(root) || !Files.isDirectory(frames)) {
            return Optional.empty();
        }
        try (Stream<Path> files = Files.list(frames)) {
            return files.map(f -> f.getFileName().toString())
                    .filter(name -> name.endsWith(".GIF"))
                    .max(Comparator.naturalOrder())
                    .map(name -> "/data/radar/temp_image/" + site + "/" + name);
        }
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".xml")) {
            return "text/xml; charset=UTF-8";
        }
        return name.endsWith(".gif") ? "image/gif" : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
