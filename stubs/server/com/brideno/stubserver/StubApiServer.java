// Stand-in for the VHX API and the YouTube Data API, which can't be reached here. It serves the
// endpoints the app calls on 127.0.0.1 from its own data file (stubs/server/stub-data.json),
// checks the VHX Basic auth key and the YouTube key, pages products three and collections two at a
// time, and keeps the customers it is told about. Tests and LaunchApp start it in-process on a free port.
package com.brideno.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubApiServer {

    private static final int COLLECTIONS_PER_PAGE = 2;
    private static final int PRODUCTS_PER_PAGE = 3;

    private final HttpServer server;
    private final JSONObject data;

    public StubApiServer(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "{\"message\": \"" + e.getClass().getSimpleName() + "\"}");
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts the server on its own data file, relative to the project's root. */
    public static StubApiServer start() throws Exception {
        return new StubApiServer("stubs/server/stub-data.json");
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String[] parts = path.substring(1).split("/");

        // Ignores the part parameter, always returning snippet and contentDetails and answering
        // requests without part. The YouTube Data API requires part and returns only the parts it
        // names.
        if (path.equals("/youtube/v3/videos")) {
            if (!data.getString("youtubeKey").equals(query.get("key"))) {
                send(exchange, 400, "{\"error\": {\"code\": 400, \"message\": \"API key not valid.\"}}");
                return;
            }
            JSONArray items = new JSONArray();
            for (String id : query.getOrDefault("id", "").split(",")) {
                JSONObject video = data.getJSONObject("youtube").optJSONObject(id);
                if (video != null) {
                    items.put(new JSONObject().put("id", id)
                            .put("snippet", new JSONObject().put("title", video.getString("title")))
                            .put("contentDetails", new JSONObject().put("duration", video.getString("duration"))));
                }
            }
            send(exchange, 200, new JSONObject().put("items", items).toString());
            return;
        }

        String expectedAuth = "Basic " + Base64.getEncoder().encodeToString((data.getString("vhxKey") + ":").getBytes(StandardCharsets.UTF_8));
        if (!expectedAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{\"message\": \"Unauthorized\"}");
            return;
        }

        if (path.equals("/products")) {
            JSONArray products = new JSONArray();
            List<JSONObject> allProducts = objects(data.getJSONArray("products"));
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            for (JSONObject product : allProducts.subList(Math.min((page - 1) * PRODUCTS_PER_PAGE, allProducts.size()),
                    Math.min(page * PRODUCTS_PER_PAGE, allProducts.size()))) {
                products.put(new JSONObject().put("id", Long.parseLong(product.getString("id")))
                        .put("name", product.getString("name"))
                        .put("description", product.getString("description"))
                        .put("is_active", product.getBoolean("is_active"))
                        .put("price", product.getJSONObject("price"))
                        .put("items_count", product.getJSONArray("videos").length())
                        .put("thumbnail", thumbnail("products", product.getString("id"))));
            }
            send(exchange, 200, embedded("products", products).put("total", allProducts.size()).toString());
        } else if (path.equals("/collections")) {
            String productId = lastSegment(query.get("product"));
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            JSONArray productCollections = new JSONArray();
            for (JSONObject collection : objects(data.getJSONArray("collections"))) {
                if (collection.getString("product").equals(productId)) {
                    productCollections.put(new JSONObject().put("id", Long.parseLong(collection.getString("id")))
                            .put("name", collection.getString("name"))
                            .put("description", collection.getString("description"))
                            .put("items_count", collection.getJSONArray("items").length())
                            .put("thumbnail", thumbnail("collections", collection.getString("id"))));
                }
            }
            JSONArray pageCollections = new JSONArray();
            for (int i = (page - 1) * COLLECTIONS_PER_PAGE; i < Math.min(page * COLLECTIONS_PER_PAGE, productCollections.length()); i++) {
                pageCollections.put(productCollections.get(i));
            }
            Object nextLink = page * COLLECTIONS_PER_PAGE < productCollections.length()
                    ? "https://api.vhx.tv/collections?product=" + query.get("product") + "&page=" + (page + 1) : JSONObject.NULL;
            send(exchange, 200, embedded("collections", pageCollections).put("total", productCollections.length())
                    .put("_links", new JSONObject().put("next", new JSONObject().put("href", nextLink))).toString());
        } else if (parts.length == 3 && parts[0].equals("collections") && parts[2].equals("items")) {
            JSONArray items = new JSONArray();
            for (JSONObject item : objects(find(data.getJSONArray("collections"), parts[1]).getJSONArray("items"))) {
                items.put(item.getString("type").equals("video") ? video(item.getString("id"))
                        : new JSONObject(data.getJSONObject("playlists").getJSONObject(item.getString("id")).toString())
                        .put("type", "playlist").put("id", Long.parseLong(item.getString("id")))
                        .put("thumbnail", thumbnail("playlists", item.getString("id"))));
            }
            send(exchange, 200, embedded("items", items).toString());
        } else if (path.equals("/videos")) {
            JSONArray videos = new JSONArray();
            JSONArray videoIds = find(data.getJSONArray("products"), lastSegment(query.get("product"))).getJSONArray("videos");
            for (int i = 0; i < videoIds.length(); i++) {
                videos.put(video(videoIds.getString(i)));
            }
            send(exchange, 200, embedded("videos", videos).toString());
        } else if (parts.length == 3 && parts[0].equals("videos") && parts[2].equals("files")) {
            JSONObject video = data.getJSONObject("videos").getJSONObject(parts[1]);
            send(exchange, 200, new JSONArray().put(new JSONObject().put("quality", "sd")
                    .put("_links", new JSONObject().put("source", new JSONObject().put("href", video.getString("source"))))).toString());
        } else if (path.equals("/customers") && exchange.getRequestMethod().equals("POST")) {
            String productId = lastSegment(query.get("product"));
            if (objects(data.getJSONArray("products")).stream().noneMatch(product -> product.optString("id").equals(productId))) {
                send(exchange, 404, "{\"message\": \"Not found\"}");
                return;
            }
            JSONObject customer = findCustomer(query.get("email"));
            if (customer == null) {
                customer = new JSONObject().put("id", String.valueOf(8001 + data.getJSONArray("customers").length()))
                        .put("email", query.get("email")).put("name", query.get("name")).put("products", new JSONArray());
                data.getJSONArray("customers").put(customer);
            }
            customer.getJSONArray("products").put(productId);
            send(exchange, 201, customerJson(customer).toString());
        } else if (path.equals("/customers")) {
            JSONObject customer = findCustomer(query.get("email"));
            JSONArray customers = new JSONArray();
            if (customer != null) {
                customers.put(customerJson(customer));
            }
            send(exchange, 200, embedded("customers", customers).toString());
        } else if (parts.length == 2 && parts[0].equals("customers")) {
            JSONObject customer = find(data.getJSONArray("customers"), parts[1]);
            JSONArray products = new JSONArray();
            JSONArray productIds = customer.getJSONArray("products");
            for (int i = 0; i < productIds.length(); i++) {
                products.put(new JSONObject().put("id", Long.parseLong(productIds.getString(i))));
            }
            send(exchange, 200, customerJson(customer).put("_embedded", new JSONObject().put("products", products)).toString());
        } else {
            send(exchange, 404, "{\"message\": \"Not found\"}");
        }
    }

    private JSONObject video(String id) throws Exception {
        JSONObject video = data.getJSONObject("videos").getJSONObject(id);
        return new JSONObject().put("type", "video").put("id", Long.parseLong(id))
                .put("title", video.getString("title"))
                .put("description", video.getString("description"))
                .put("duration", new JSONObject().put("seconds", video.getInt("seconds")))
                .put("is_free", video.getBoolean("is_free"))
                .put("thumbnail", thumbnail("videos", id));
    }

    private static JSONObject thumbnail(String kind, String id) throws Exception {
        JSONObject thumbnail = new JSONObject();
        for (String size : new String[]{"small", "medium", "large"}) {
            thumbnail.put(size, "https://cdn.vhx.example/" + kind + "/" + id + "/" + size + ".jpg");
        }
        return thumbnail;
    }

    private static JSONObject embedded(String name, JSONArray array) throws Exception {
        return new JSONObject().put("total", array.length()).put("_embedded", new JSONObject().put(name, array));
    }

    private static JSONObject customerJson(JSONObject customer) throws Exception {
        return new JSONObject().put("id", customer.getString("id")).put("email", customer.getString("email"))
                .put("name", customer.optString("name"));
    }

    private JSONObject findCustomer(String email) throws Exception {
        for (JSONObject customer : objects(data.getJSONArray("customers"))) {
            if (customer.getString("email").equalsIgnoreCase(email)) {
                return customer;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray array, String id) throws Exception {
        for (JSONObject object : objects(array)) {
            if (object.getString("id").equals(id)) {
                return object;
            }
        }
        throw new IllegalArgumentException("No such id: " + id);
    }

    private static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static String lastSegment(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
