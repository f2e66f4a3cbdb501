package com.dalvevo.manybooks.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the books API, a PHP CMS that can't be had here. It answers books.php, categories.php
 * and authors.php under /cms_project/src/api/ as ApiService calls them, from data held in memory and
 * seeded from stubs/data/books.json: lists filtered by category_id, author_id and search, sorted by
 * sort, paged by offset and limit; one record for id; POST creates, PUT with id updates, DELETE with
 * id removes. It also serves update_info.json and the files under stubs/data (covers, author and
 * category images, the books' PDF, an APK). It listens on 127.0.0.1 only.
 */
public class BooksApiServer {

    public static final String API_PATH = "/cms_project/src/api/";
    private static final Path DATA = Path.of("stubs", "data");

    private final HttpServer server;
    private final JsonObject db;

    private BooksApiServer(HttpServer server) throws IOException {
        this.server = server;
        String seed = Files.readString(DATA.resolve("books.json")).replace("{base}", baseUrl());
        this.db = JsonParser.parseString(seed).getAsJsonObject();
        server.createContext(API_PATH, this::api);
        server.createContext("/update_info.json", exchange -> send(exchange, 200, db.get("update")));
        server.createContext("/", this::file);
    }

    /** Starts on 127.0.0.1 at the given port; 0 takes a free one. */
    public static BooksApiServer start(int port) throws IOException {
        BooksApiServer stub = new BooksApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's root, where Constants.BASE_URL points: files and update_info.json. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Where ApiClient's base URL points. */
    public String apiUrl() {
        return baseUrl() + API_PATH.substring(1);
    }

    /** The data as held now: "books", "categories", "authors" and "update". */
    public JsonObject data() {
        return db;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(API_PATH.length());
        String table = name.endsWith(".php") ? name.substring(0, name.length() - 4) : name;
        if (!db.has(table) || !db.get(table).isJsonArray()) {
            send(exchange, 404, error("Unknown endpoint " + name));
            return;
        }
        JsonArray rows = db.getAsJsonArray(table);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String id = query.get("id");
        JsonObject row = id == null ? null : find(rows, id);
        if (id != null && row == null && !exchange.getRequestMethod().equals("POST")) {
            send(exchange, 404, error("No record with id " + id));
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "GET":
                send(exchange, 200, success(id != null ? view(table, row) : list(table, rows, query)));
                break;
            case "POST": {
                JsonObject created = body(exchange);
                int next = 1;
                for (JsonElement e : rows) next = Math.max(next, e.getAsJsonObject().get("id").getAsInt() + 1);
                created.addProperty("id", next);
                rows.add(created);
                JsonObject answer = success(null);
                answer.addProperty("id", next);
                send(exchange, 201, answer);
                break;
            }
            case "PUT":
            case "DELETE":
                if (id == null) {
                    send(exchange, 400, error("id is required"));
                } else if (exchange.getRequestMethod().equals("PUT")) {
                    body(exchange).entrySet().stream().filter(e -> !e.getKey().equals("id"))
                            .forEach(e -> row.add(e.getKey(), e.getValue()));
                    send(exchange, 200, success(null));
                } else {
                    rows.remove(row);
                    send(exchange, 200, success(null));
                }
                break;
            default:
                send(exchange, 405, error("Method not allowed"));
        }
    }

    private JsonObject list(String table, JsonArray rows, Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        String search = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        for (JsonElement e : rows) {
            JsonObject row = view(table, e.getAsJsonObject());
            if (!matches(row, "category_id", query.get("category_id"))
                    || !matches(row, "author_id", query.get("author_id"))) {
                continue;
            }
            String text = (str(row, "title") + "\n" + str(row, "name") + "\n" + str(row, "author_name")).toLowerCase(Locale.ROOT);
            if (text.contains(search)) {
                found.add(row);
            }
        }
        String sort = query.get("sort");
        if (sort != null) {
            found.sort(Comparator.comparingDouble((JsonObject o) -> o.has(sort) && o.get(sort).getAsJsonPrimitive().isNumber()
                    ? o.get(sort).getAsDouble() : Double.MAX_VALUE).thenComparing(o -> str(o, sort)));
        }
        int offset = Math.min(found.size(), Integer.parseInt(query.getOrDefault("offset", "0")));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(found.size())));
        JsonArray page = new JsonArray();
        found.subList(offset, Math.min(found.size(), offset + limit)).forEach(page::add);
        JsonObject data = new JsonObject();
        data.add(table, page);
        data.addProperty("total", found.size());
        return data;
    }

    /** A book is answered with its author's name, as the CMS joins it in. */
    private JsonObject view(String table, JsonObject row) {
        if (!table.equals("books")) {
            return row;
        }
        JsonObject book = row.deepCopy();
        JsonObject author = row.has("author_id") ? find(db.getAsJsonArray("authors"), row.get("author_id").getAsString()) : null;
        if (author != null) {
            book.add("author_name", author.get("name"));
        }
        return book;
    }

    private void file(HttpExchange exchange) throws IOException {
        Path root = DATA.toAbsolutePath().normalize();
        Path path = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!path.startsWith(root) || !Files.isRegularFile(path)) {
            send(exchange, 404, error("Not found"));
            return;
        }
        String name = path.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, 200, Files.readAllBytes(path));
    }

    private static JsonObject find(JsonArray rows, String id) {
        for (JsonElement e : rows) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean matches(JsonObject row, String field, String wanted) {
        return wanted == null || str(row, field).equals(wanted);
    }

    private static String str(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject success(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("message", message);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
