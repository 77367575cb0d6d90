/*
 * Stand-in for the content servers the app names (recipes.example, content.example, images.example),
 * which can't be reached here. Started in the test JVM; stubs/hosts points those names at 127.0.0.1
 * and the build makes the certificate it serves (see pom.xml, test-tls).
 * Answers are computed from the request and the data files in stubs/data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("test.tls.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            // another sandbox of this JVM serves already
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ContentServer::handle);
        server.start();
    }

    /** Takes the servers down, as when they can't be reached. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            byte[] body;
            String type = "application/json";
            if (host.equals("recipes.example") && path.equals("/RIA/keto.php")) {
                body = keto(query).getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("content.example") && path.equals("/otherapps/videoFeeds/article_json.php")) {
                body = articles(query).getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("images.example")) {
                body = image(path);
                type = "image/png";
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> parse(String rawQuery) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    query.put(pair, "");
                }
            }
        }
        return query;
    }

    static String data(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs", "data", name)), StandardCharsets.UTF_8);
    }

    // {"plans":{"all":[...]}} with the plans for gender g and food preference f
    static String keto(Map<String, String> query) throws Exception {
        JSONObject data = new JSONObject(data("keto.json"));
        JSONArray plans = data.optJSONObject(query.getOrDefault("g", "")) == null ? new JSONArray()
                : data.getJSONObject(query.get("g")).optJSONArray(query.getOrDefault("f", ""));
        return new JSONObject().put("plans", new JSONObject().put("all", plans == null ? new JSONArray() : plans)).toString();
    }

    // the feed of the language; the requested article moved last; page/num slicing
    static String articles(Map<String, String> query) throws Exception {
        JSONObject data = new JSONObject(data("articles.json"));
        JSONArray feed = data.optJSONArray(query.getOrDefault("lang", "en"));
        if (feed == null) {
            feed = data.getJSONArray("en");
        }
        JSONArray ordered = new JSONArray();
        JSONObject requested = null;
        for (int i = 0; i < feed.length(); i++) {
            if (feed.getJSONObject(i).optString("id").equals(query.get("id"))) {
                requested = feed.getJSONObject(i);
            } else {
                ordered.put(feed.getJSONObject(i));
            }
        }
        if (requested != null) {
            ordered.put(requested);
        }
        int num = query.containsKey("num") ? Integer.parseInt(query.get("num")) : ordered.length();
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * num; i < Math.min(ordered.length(), page * num); i++) {
            answer.put(ordered.get(i));
        }
        return answer.toString();
    }

    // a plain picture, its colour taken from the path
    static byte[] image(String path) throws Exception {
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
