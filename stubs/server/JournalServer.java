/*
 * Stand-in for the app's content server, which can't be had here: a small HTTP server on the
 * JDK's com.sun.net.httpserver that computes each answer from the files under its data folder.
 *
 *   java stubs/server/JournalServer.java [port, 8765] [data folder, stubs/server/data]
 *
 *   GET /journals                                   the catalogue as JSON
 *   GET /journals/{id}/thumbnail?width=W&height=H   the journal's cover scaled to W x H, as PNG
 *   GET /journals/{id}/archive                      the journal's zip
 *
 * data/server.properties holds the server's flags and the pause between the archive's parts,
 * which stands for a network's speed; data/journals/{id}/ holds a journal: journal.properties
 * (its catalogue fields; androidSubscriptions lists its Android store's subscriptions),
 * cover.png and archive.zip. The catalogue lists the journals newest, that is highest id, first.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public class JournalServer {

    private static final int ARCHIVE_PARTS = 16;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/journals", exchange -> {
            try {
                handle(data, exchange);
            } catch (IOException | InterruptedException e) {
                System.out.println(exchange.getRequestURI() + ": " + e);
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Journal server on http://localhost:" + port + "/ serving " + data.toAbsolutePath());
    }

    private static void handle(Path data, HttpExchange exchange) throws IOException, InterruptedException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 2) {
            send(exchange, 200, "application/json", catalogue(data).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path journal = data.resolve("journals").resolve(path.length == 4 && path[2].matches("\\d+") ? path[2] : "none");
        String file = path.length == 4 ? path[3] : "";
        if ("thumbnail".equals(file) && Files.isRegularFile(journal.resolve("cover.png"))) {
            TreeMap<String, Integer> query = new TreeMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                query.put(pair.substring(0, pair.indexOf('=')), Integer.parseInt(pair.substring(pair.indexOf('=') + 1)));
            }
            send(exchange, 200, "image/png", scale(journal.resolve("cover.png"), query.get("width"), query.get("height")));
        } else if ("archive".equals(file) && Files.isRegularFile(journal.resolve("archive.zip"))) {
            byte[] archive = Files.readAllBytes(journal.resolve("archive.zip"));
            long pause = Long.parseLong(load(data.resolve("server.properties")).getProperty("archivePartPauseMillis", "0"));
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(200, archive.length);
            OutputStream body = exchange.getResponseBody();
            int part = (archive.length + ARCHIVE_PARTS - 1) / ARCHIVE_PARTS;
            for (int offset = 0; offset < archive.length; offset += part) {
                body.write(archive, offset, Math.min(part, archive.length - offset));
                body.flush();
                Thread.sleep(pause);
            }
        } else {
            send(exchange, 404, "text/plain", "no such journal or file".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String catalogue(Path data) throws IOException {
        Properties server = load(data.resolve("server.properties"));
        StringBuilder json = new StringBuilder("{\"showNewLabel\":" + Boolean.parseBoolean(server.getProperty("showNewLabel"))
                + ",\"useGridViewForLandscape\":" + Boolean.parseBoolean(server.getProperty("useGridViewForLandscape"))
                + ",\"journals\":[");
        List<Path> journals;
        try (Stream<Path> folders = Files.list(data.resolve("journals"))) {
            journals = folders.sorted(Comparator.comparing((Path folder) -> Long.parseLong(folder.getFileName().toString())).reversed())
                    .collect(Collectors.toList());
        }
        List<String> entries = new ArrayList<>();
        for (Path journal : journals) {
            Properties fields = load(journal.resolve("journal.properties"));
            Path archive = journal.resolve("archive.zip");
            StringBuilder entry = new StringBuilder("{\"id\":" + journal.getFileName()
                    + ",\"archiveSize\":" + (Files.exists(archive) ? Files.size(archive) : 0));
            for (String name : new TreeSet<>(fields.stringPropertyNames())) {
                String value = fields.getProperty(name);
                if (name.equals("androidSubscriptions")) {
                    List<String> subscriptions = new ArrayList<>();
                    for (String subscription : value.split(",")) {
                        subscriptions.add(quote(subscription.trim()));
                    }
                    entry.append(",\"stores\":[{\"platform\":\"android\",\"subscriptions\":[")
                            .append(String.join(",", subscriptions)).append("]}]");
                } else {
                    entry.append(',').append(quote(name)).append(':')
                            .append(value.equals("true") || value.equals("false") ? value : quote(value));
                }
            }
            entries.add(entry.append('}').toString());
        }
        json.append(String.join(",", entries));
        return json.append("]}").toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < ' ') {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static byte[] scale(Path cover, int width, int height) throws IOException {
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(ImageIO.read(cover.toFile()), 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", png);
        return png.toByteArray();
    }

    private static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
