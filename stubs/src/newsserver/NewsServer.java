// Small working replacement for the app's news server (which cannot be had here). It serves a data
// folder over HTTP on this machine:
//   config.json             the config document (data of /config.php)
//   feeds/<name>.json       a channel's or dir's feed, a list of blocks (/feed.php?channel=<name>)
//   push_history.json       the push history, a list of blocks
//   articles/<id>.html      article pages (/article.php?id=<id>)
//   pages/<name>.html       web channels, custom blocks, banners, the SSO page (/page/<name>)
//   img/<file>              pictures (/img/<file>)
//   remote_config.json      the remote config values (/remote-config.php)
// It does the work that the requests ask for: paging, search, bookmarks by ids, the newsfeed merge,
// single articles, hint uploads stored under uploads/, and the SSO nonce issued on the login
// redirect and exchanged once for a cookie.
package newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every request goes through handle on the single root context. The shared state is the nonce map
 * and the request log, both concurrent collections. Responses are built per request from files
 * read fresh each time, so edits to the data folder show up on the next request without a restart.
 */
public class NewsServer {
    private static final Gson gson = new Gson();
    private final File data;
    private final HttpServer server;
    /**
     * Holds the SSO nonces issued by /sso/idp.php until /sso/m2m.php removes one. Only the key's
     * presence matters; the Boolean value is never read.
     */
    private final Map<String, Boolean> nonces = new ConcurrentHashMap<>();
    /** The requests served, oldest first, as "METHOD path?query". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public NewsServer(File data, int port) throws IOException {
        this.data = data;
        // The server binds to the loopback address only, so other machines cannot reach it. A
        // backlog of 0 lets the system pick its default queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        // With no argument it serves the stubs/data folder relative to the working directory, on
        // the fixed port 8642.
        new NewsServer(new File(args.length > 0 ? args[0] : "stubs/data"), 8642).start();
    }

    public NewsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // The raw URI is logged before routing, so unknown paths and requests that fail are
        // recorded too, with their query still percent-encoded.
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            if (path.equals("/config.php")) {
                json(exchange, envelope(read("config.json"), null, null));
            } else if (path.equals("/feed.php")) {
                json(exchange, feed(query));
            } else if (path.equals("/article.php")) {
                // A missing id looks for articles/null.html, which normally answers 404.
                file(exchange, "articles/" + query.get("id") + ".html", "text/html");
            } else if (path.startsWith("/page/")) {
                // substring(6) strips "/page/", so /page/sso is served from pages/sso.html.
                file(exchange, "pages/" + path.substring(6) + ".html", "text/html");
            } else if (path.startsWith("/img/")) {
                // Every picture is labelled image/png, whatever its file extension.
                file(exchange, "img/" + path.substring(5), "image/png");
            } else if (path.equals("/remote-config.php")) {
                file(exchange, "remote_config.json", "application/json");
            } else if (path.equals("/banner.php")) {
                file(exchange, "pages/banner.html", "text/html");
            } else if (path.equals("/adfree.php")) {
                exchange.getResponseHeaders().add("Set-Cookie", "adfree=1; Path=/");
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/hint.php") && exchange.getRequestMethod().equals("POST")) {
                hint(exchange);
            } else if (path.startsWith("/sso/")) {
                sso(exchange, path, query);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The blocks asked for, paged by limit and offset (or the cursor), without deduplicated ids. */
    private JsonObject feed(Map<String, String> query) throws IOException {
        JsonArray blocks = new JsonArray();
        String type = query.get("type");
        // The branches are checked in order: channels or dirs first, then channel, then type. With
        // none of them, blocks stays empty.
        if (query.containsKey("channels") || query.containsKey("dirs")) {
            // the newsfeed: the followed channels' and dirs' blocks together
            for (String name : (query.getOrDefault("channels", "") + "," + query.getOrDefault("dirs", "")).split(",")) {
                if (!name.isEmpty() && new File(data, "feeds/" + name + ".json").exists()) {
                    blocks.addAll(readArray("feeds/" + name + ".json"));
                }
            }
        } else if (query.containsKey("channel")) {
            blocks = readArray("feeds/" + query.get("channel") + ".json");
        } else if ("push_history".equals(type)) {
            blocks = readArray("push_history.json");
        } else if ("search".equals(type)) {
            // Search matches a case-insensitive substring of the title. An empty query matches
            // nothing, and all hits go into one block, so a search is a single page entry.
            String words = query.getOrDefault("query", "").toLowerCase();
            blocks.add(block(allContent(c -> !words.isEmpty() && c.has("title")
                    && c.get("title").getAsString().toLowerCase().contains(words))));
        } else if ("bookmarks".equals(type) || "article".equals(type)) {
            JsonArray found = new JsonArray();
            // An article request with no id makes ids null; split then throws, and the request
            // answers 500.
            String ids = "article".equals(type) ? query.get("id") : query.getOrDefault("ids", "");
            for (String id : ids.split(",")) {
                // For each id only the first match is kept, in feed-file listing order and then
                // push history. Ids that are not found are skipped, and the result follows the
                // order of the requested ids.
                JsonArray one = allContent(c -> c.has("id") && c.get("id").getAsString().equals(id));
                if (one.size() > 0) found.add(one.get(0));
            }
            if ("article".equals(type) && found.size() > 0) {
                // a single article shown natively: its body is the article page
                JsonObject article = found.get(0).getAsJsonObject().deepCopy();
                article.addProperty("type", "article");
                // A native article gets body_url from url when it has no body_url of its own.
                if (!article.has("body_url") && article.has("url")) article.add("body_url", article.get("url"));
                found = new JsonArray();
                found.add(article);
            }
            blocks.add(block(found));
        }

        // These are the ids the client already holds. Items with these ids are dropped, new ids
        // are added, and the whole set is returned so the client can send it back with the next
        // page. An absent parameter yields {""}, which is removed below.
        Set<String> seen = new HashSet<>(Arrays.asList(query.getOrDefault("deduplicate_articles", "").split(",")));
        int limit = Integer.parseInt(query.getOrDefault("limit", "30"));
        // A cursor wins over an offset; both are block indexes.
        int start = Integer.parseInt(query.containsKey("cursor") ? query.get("cursor") : query.getOrDefault("offset", "0"));
        JsonArray page = new JsonArray();
        // Paging counts blocks, not items. With 45 blocks and limit 30, offset 0 gives blocks 0 to
        // 29 and next "30"; cursor 30 gives 30 to 44 and no next, since 60 is not below 45.
        for (int i = start; i < blocks.size() && i < start + limit; i++) {
            JsonObject block = blocks.get(i).getAsJsonObject().deepCopy();
            JsonArray content = new JsonArray();
            for (JsonElement item : block.getAsJsonArray("content")) {
                String id = item.getAsJsonObject().has("id") ? item.getAsJsonObject().get("id").getAsString() : null;
                // Items without an id are always kept. A repeated id within the same page is
                // dropped too, because add returns false the second time.
                if (id == null || seen.add(id)) content.add(item);
            }
            block.add("content", content);
            page.add(block);
        }
        seen.remove("");
        String next = start + limit < blocks.size() ? String.valueOf(start + limit) : null;
        return envelope(page, next, new ArrayList<>(seen));
    }

    private interface Match {
        boolean test(JsonObject content);
    }

    /** Every content item of every feed and of the push history that matches. */
    private JsonArray allContent(Match match) throws IOException {
        JsonArray found = new JsonArray();
        // The feeds folder must exist: listFiles returns null for a missing folder.
        List<File> files = new ArrayList<>(Arrays.asList(new File(data, "feeds").listFiles()));
        files.add(new File(data, "push_history.json"));
        for (File file : files) {
            if (!file.exists()) continue;
            // Each file must be a JSON array of blocks, and each block must have a content array.
            for (JsonElement block : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                for (JsonElement item : block.getAsJsonObject().getAsJsonArray("content")) {
                    if (match.test(item.getAsJsonObject())) found.add(item);
                }
            }
        }
        return found;
    }

    private static JsonObject block(JsonArray content) {
        JsonObject block = new JsonObject();
        block.add("content", content);
        return block;
    }

    private static JsonObject envelope(JsonElement body, String next, List<String> deduplicate) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", "success");
        envelope.addProperty("message", "");
        if (next != null) {
            JsonObject cursor = new JsonObject();
            cursor.addProperty("next", next);
            envelope.add("cursor", cursor);
        }
        // Config answers pass null and so carry no deduplicate_articles field; feed answers always
        // carry one.
        if (deduplicate != null) envelope.add("deduplicate_articles", gson.toJsonTree(deduplicate));
        envelope.add("data", body);
        return envelope;
    }

    /** A file part is stored and its stored name answered; a form is stored as JSON. */
    private void hint(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // The boundary comes from the Content-Type header. For "multipart/form-data; boundary=XyZ"
        // the delimiter is "--XyZ".
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        byte[] body = readAll(exchange.getRequestBody());
        File uploads = new File(data, "uploads");
        uploads.mkdirs();
        Map<String, String> form = new LinkedHashMap<>();
        String stored = null;
        for (byte[] part : split(body, boundary.getBytes(StandardCharsets.ISO_8859_1))) {
            // The part headers end at the first blank line. A part without one, such as the
            // closing "--" tail, is skipped.
            int end = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (end < 0) continue;
            String headers = new String(part, 0, end, StandardCharsets.UTF_8);
            // The cut stops two bytes short to drop the CRLF that comes before the next boundary.
            byte[] content = Arrays.copyOfRange(part, end + 4, part.length - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                // The random prefix keeps uploads from overwriting each other, and getName drops
                // any directories in the client's filename.
                stored = UUID.randomUUID() + "-" + new File(filename).getName();
                Files.write(new File(uploads, stored).toPath(), content);
            } else if (name != null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        // When a request has any file part, the answer names the last stored file and the form
        // fields are not written.
        if (stored != null) {
            JsonObject msg = new JsonObject();
            msg.addProperty("name", stored);
            JsonObject answer = new JsonObject();
            answer.add("msg", msg);
            json(exchange, answer);
        } else {
            Files.write(new File(uploads, "hint-" + UUID.randomUUID() + ".json").toPath(), gson.toJson(form).getBytes(StandardCharsets.UTF_8));
            json(exchange, new JsonObject());
        }
    }

    private void sso(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.equals("/sso/idp.php") && query.get("r") != null) {
            String nonce = UUID.randomUUID().toString();
            nonces.put(nonce, true);
            redirect(exchange, query.get("r") + (query.get("r").contains("?") ? "&" : "?") + "sso_nonce=" + nonce);
        } else if (path.equals("/sso/m2m.php")) {
            // remove returns null for an unknown or already used nonce, so each nonce can be
            // exchanged for a cookie only once.
            if (query.get("nonce") == null || nonces.remove(query.get("nonce")) == null) {
                send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
            JsonObject cookie = new JsonObject();
            cookie.addProperty("name", "sso_session");
            cookie.addProperty("value", UUID.randomUUID().toString());
            json(exchange, cookie);
        } else if ("logout".equals(query.get("a")) && query.get("r") != null) {
            redirect(exchange, query.get("r"));
        } else {
            file(exchange, "pages/sso.html", "text/html");
        }
    }

    private static String attribute(String headers, String name) {
        // The leading space or semicolon stops a search for name from matching inside filename.
        // The value starts after the separator, the name, the "=" and the quote, which is why the
        // offset adds 3.
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    /**
     * The preamble before the first boundary is dropped, and so is the closing boundary's "--"
     * tail, since no boundary follows it. The +2 skips the CRLF after each boundary line.
     */
    private static List<byte[]> split(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int next = indexOf(body, boundary, at + boundary.length);
            if (next < 0) break;
            parts.add(Arrays.copyOfRange(body, at + boundary.length + 2, next));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        // The query is split on the raw string and only decoded afterwards, so an encoded & or =
        // inside a value does not split it. Pairs without "=" or with an empty key are dropped,
        // and a repeated key keeps its last value.
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private JsonArray readArray(String name) throws IOException {
        // A missing file gives an empty array instead of an error, so an unknown channel yields an
        // empty page.
        return new File(data, name).exists() ? read(name).getAsJsonArray() : new JsonArray();
    }

    private void file(HttpExchange exchange, String name, String type) throws IOException {
        File file = new File(data, name);
        // isFile also answers 404 for directories.
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        // HttpExchange reads a length of -1 as "no body"; any other length is sent as a fixed
        // length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // transferTo copies until the request stream ends, so the whole upload is held in memory.
        in.transferTo(out);
        return out.toByteArray();
    }
}
