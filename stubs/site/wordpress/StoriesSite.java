// Stand-in for the stories site's WordPress REST API (the real site can't be had here). See README.
// An HTTPS server on 127.0.0.1:443 for www.tale-hub.example and www.narrative-hub.example, which
// the hosts file beside it points at this machine; trust.p12 holds its self-signed certificate.
// Every answer is computed from posts.json: posts by category or tag with paging, one post by id,
// a search of titles and content, and a PNG for each featured image address that it hands out.
package wordpress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesSite {
    private static final String DIR = "stubs/site/";
    private static HttpsServer server;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final JSONObject authors = new JSONObject();
    private final List<JSONObject> posts = new ArrayList<>();

    /** Starts the server once for this JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        final StoriesSite site = new StoriesSite(new String(Files.readAllBytes(Paths.get(DIR + "wordpress/posts.json")), StandardCharsets.UTF_8));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(DIR + "server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stories-site");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", site::handle);
        server.start();
    }

    /** Paths and queries of the requests answered so far, oldest first. */
    public static List<String> requests() {
        return new ArrayList<>(requests);
    }

    StoriesSite(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        JSONArray authorList = json.getJSONArray("authors");
        for (int i = 0; i < authorList.length(); i++) {
            authors.put(String.valueOf(authorList.getJSONObject(i).getInt("id")), authorList.getJSONObject(i));
        }
        JSONArray postList = json.getJSONArray("posts");
        for (int i = 0; i < postList.length(); i++) posts.add(postList.getJSONObject(i));
        posts.sort((a, b) -> Integer.compare(a.optInt("hours_ago"), b.optInt("hours_ago")));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = parse(query);
        String host = exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.equals("/wp-json/wp/v2/posts")) {
                listPosts(exchange, params, host);
            } else if (path.matches("/wp-json/wp/v2/posts/\\d+")) {
                JSONObject post = find(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
                if (post == null) error(exchange, 404, "rest_post_invalid_id", "Invalid post ID.");
                else json(exchange, 200, render(post, params.containsKey("_embed"), host).toString());
            } else if (path.equals("/wp-json/wp/v2/search")) {
                search(exchange, params, host);
            } else {
                error(exchange, 404, "rest_no_route", "No route was found matching the URL and request method.");
            }
        } catch (JSONException | NumberFormatException e) {
            error(exchange, 400, "rest_invalid_param", e.getMessage());
        }
    }

    private void listPosts(HttpExchange exchange, Map<String, String> params, String host) throws IOException, JSONException {
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        // WordPress rejects a per_page outside 1 to 100 with a 400 error; this code checks no such
        // bound.
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "10"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : posts) {
            // Categories and tags each match one id compared as text, whereas WordPress also
            // accepts a comma-separated list of ids and returns posts in any of them.
            if (params.containsKey("categories") && !has(post.getJSONArray("categories"), params.get("categories"))) continue;
            if (params.containsKey("tags") && !has(post.getJSONArray("tags"), params.get("tags"))) continue;
            found.add(post);
        }
        int pages = (found.size() + perPage - 1) / perPage;
        if (page < 1 || (page > pages && page > 1)) {
            error(exchange, 400, "rest_post_invalid_page_number", "The page number requested is larger than the number of pages available.");
            return;
        }
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            answer.put(render(found.get(i), params.containsKey("_embed"), host));
        }
        // WordPress sends X-WP-Total and X-WP-TotalPages headers on post lists; none are set here,
        // so paging shows only through the invalid-page error.
        json(exchange, 200, answer.toString());
    }

    private void search(HttpExchange exchange, Map<String, String> params, String host) throws IOException, JSONException {
        String words = params.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "10"));
        JSONArray answer = new JSONArray();
        for (JSONObject post : posts) {
            if (answer.length() == perPage) break;
            String text = (post.getString("title") + " " + post.getString("content")).toLowerCase(Locale.ROOT);
            // The search text is matched as one lowercase substring of title and content, while
            // WordPress splits the terms into words and requires each.
            if (!text.contains(words)) continue;
            answer.put(new JSONObject()
                    .put("id", post.getInt("id"))
                    .put("title", post.getString("title"))
                    .put("url", "https://" + host + "/?p=" + post.getInt("id"))
                    .put("type", "post")
                    .put("subtype", "post"));
        }
        json(exchange, 200, answer.toString());
    }

    private JSONObject render(JSONObject post, boolean embed, String host) throws JSONException {
        int id = post.getInt("id");
        int media = post.getBoolean("image") ? 1000 + id : 0;
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = gmt.format(new Date(System.currentTimeMillis() - post.getLong("hours_ago") * 3600000L));
        JSONObject answer = new JSONObject()
                .put("id", id)
                .put("date_gmt", date)
                .put("title", new JSONObject().put("rendered", post.getString("title")))
                .put("content", new JSONObject().put("rendered", post.getString("content")))
                .put("excerpt", new JSONObject().put("rendered", post.getString("content")))
                .put("author", post.getInt("author"))
                .put("featured_media", media)
                .put("categories", post.getJSONArray("categories"))
                .put("tags", post.getJSONArray("tags"));
        if (embed) {
            JSONObject embedded = new JSONObject().put("author", new JSONArray().put(authors.getJSONObject(String.valueOf(post.getInt("author")))));
            if (media != 0) {
                String url = "https://" + host + "/images/" + id;
                JSONObject sizes = new JSONObject()
                        .put("thumbnail", new JSONObject().put("source_url", url + "-thumbnail.png"))
                        .put("full", new JSONObject().put("source_url", url + "-full.png"));
                embedded.put("wp:featuredmedia", new JSONArray().put(new JSONObject()
                        .put("id", media)
                        .put("media_details", new JSONObject().put("sizes", sizes))));
            }
            answer.put("_embedded", embedded);
        }
        return answer;
    }

    /** A solid image whose colour follows the post id: 150 px square for a thumbnail, else 600x400. */
    private static byte[] png(String path) throws IOException {
        String name = path.substring("/images/".length(), path.length() - ".png".length());
        int id = Integer.parseInt(name.substring(0, name.indexOf('-')));
        boolean thumbnail = name.endsWith("-thumbnail");
        BufferedImage image = new BufferedImage(thumbnail ? 150 : 600, thumbnail ? 150 : 400, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id * 37 % 360) / 360f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JSONObject find(int id) throws JSONException {
        for (JSONObject post : posts) {
            if (post.getInt("id") == id) return post;
        }
        return null;
    }

    private static boolean has(JSONArray ids, String id) throws JSONException {
        for (int i = 0; i < ids.length(); i++) {
            if (String.valueOf(ids.getInt(i)).equals(id)) return true;
        }
        return false;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            params.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        try {
            json(exchange, status, new JSONObject().put("code", code).put("message", message)
                    .put("data", new JSONObject().put("status", status)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void json(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
