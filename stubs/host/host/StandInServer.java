// Stand-in for the vendor servers the app calls: the Dravaren client API (licence, device
// config, books, version check, read records, feedback), the Dravaren book recognition API
// (BRS), the cloud book service, the JWAR store and the resource CDN. One local HTTP server
// computes every answer from the request and the catalogue folder (stubs/catalog); it never
// grants a licence.
package host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final int THREADS = 8;
    /** A page matches an image whose rounded mean luma is within this of its fingerprint. */
    private static final int FINGERPRINT_TOLERANCE = 2;
    /** A pixel darker than the mean by more than this belongs to a finger. */
    private static final int DARK_DELTA = 64;
    private static final int FINGER_PIXELS = 16;
    private static final int PAGE_TYPE_CONTENT = 5;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Pattern BOOK_QUERY = Pattern.compile("api-client/book/query/(.+)");
    private static final Pattern BOOK_ZIP = Pattern.compile("files/books/(\\d+)\\.zip");
    private static final Pattern JWAR_FILE = Pattern.compile("files/jwar/([\\w-]+)\\.JWAR");
    private static final Pattern COVER = Pattern.compile("files/covers/(\\d+)\\.png");
    private static final Pattern ISBN = Pattern.compile("[\\w-]+");

    private final File catalogDir;
    private final JsonObject catalog;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> readRecords = Collections.synchronizedList(new ArrayList<String>());
    private final List<byte[]> feedbackImages = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Book zips and JWAR containers by path, built once so ranged downloads see the same bytes. */
    private final Map<String, byte[]> packed = new HashMap<String, byte[]>();
    /** Devices logged out, e.g. because their licence was used elsewhere. */
    private final Set<String> loggedOut = Collections.synchronizedSet(new HashSet<String>());
    private volatile String latestVersion;

    private StandInServer(File catalogDir) throws IOException {
        this.catalogDir = catalogDir;
        try (Reader reader = new InputStreamReader(
                new FileInputStream(new File(catalogDir, "catalog.json")), StandardCharsets.UTF_8)) {
            catalog = JsonParser.parseReader(reader).getAsJsonObject();
        }
        latestVersion = catalog.get("latestVersion").getAsString();
        executor = Executors.newFixedThreadPool(THREADS, runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StandInServer start(File catalogDir) {
        try {
            return new StandInServer(catalogDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app at this server. */
    public void applySettings() {
        System.setProperty("huiben.clientBaseUrl", baseUrl() + "api-client/");
        System.setProperty("huiben.brsBaseUrl", baseUrl() + "api-brs/");
        System.setProperty("huiben.cloudBookUrl", baseUrl() + "api-cloud/user/book/query?bookId=");
        System.setProperty("huiben.jwarSearchUrl", baseUrl() + "oss/searchResult?isbn=");
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** "METHOD /path?query" of every request so far, in order. */
    public List<String> requests() {
        return snapshot(requests);
    }

    /** The bodies received on record/book. */
    public List<String> readRecords() {
        return snapshot(readRecords);
    }

    /** The image parts received on userFeedBack. */
    public List<byte[]> feedbackImages() {
        return snapshot(feedbackImages);
    }

    /** The latest app version the version check knows; with null the check fails. */
    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** Logs a device out: its recognize requests get brs code 1002 from now on. */
    public void logOutDevice(String device) {
        loggedOut.add(device);
    }

    private static <T> List<T> snapshot(List<T> list) {
        synchronized (list) {
            return new ArrayList<T>(list);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + uri.getRawPath() + (query == null ? "" : "?" + query));
        try {
            route(exchange, uri.getPath().substring(1), queryParams(query));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", ("stand-in server error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Matcher bookQuery = BOOK_QUERY.matcher(path);
        if (path.equals("api-client/login/license")) {
            json(exchange, entity(2001, "licence refused: this licence server grants no licence", null));
        } else if (path.equals("api-client/app/getLicense")) {
            json(exchange, entity(2002, "licence refused: this licence server grants no licence", null));
        } else if (path.equals("api-client/device/deviceConfigParameters")) {
            json(exchange, entity(0, "ok", deviceConfig()));
        } else if (path.equals("api-client/device/edgeconfig")) {
            JsonObject data = new JsonObject();
            data.addProperty("huibenUrl", baseUrl() + "readrecord?openId=" + URLEncoder.encode(param(query, "openId"), "UTF-8"));
            json(exchange, entity(0, "ok", data));
        } else if (bookQuery.matches()) {
            json(exchange, bookQuery(bookQuery.group(1)));
        } else if (path.equals("api-client/app/version/check")) {
            String latest = latestVersion;
            json(exchange, latest == null ? entity(5001, "no latest version to compare with", null)
                    : entity(0, "ok", versionCheck(latest, param(query, "version"))));
        } else if (path.equals("api-client/record/book")) {
            readRecords.add(new String(readBody(exchange), StandardCharsets.UTF_8));
            json(exchange, entity(0, "recorded", null));
        } else if (path.equals("api-client/userFeedBack")) {
            json(exchange, feedback(multipart(exchange)));
        } else if (path.equals("api-brs/recognize")) {
            json(exchange, recognize(multipart(exchange)));
        } else if (path.equals("api-cloud/user/book/query")) {
            json(exchange, cloudBook(param(query, "bookId")));
        } else if (path.equals("oss/searchResult")) {
            json(exchange, jwarSearch(param(query, "isbn")));
        } else if (path.equals("readrecord")) {
            send(exchange, 200, "text/html; charset=utf-8", readRecordPage(param(query, "openId")).getBytes(StandardCharsets.UTF_8));
        } else {
            byte[] file = file(path);
            if (file == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("stand-in server: nothing at /" + path + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(exchange, path, file);
            }
        }
    }

    /** The device section of the catalogue; the app reads the three *Param values as JSON strings. */
    private JsonObject deviceConfig() {
        JsonObject device = catalog.getAsJsonObject("device");
        JsonObject data = new JsonObject();
        data.add("imageConfigParam", device.get("imageConfigParam"));
        for (String name : new String[] {"cloudParam", "projectParam", "edgeAlgParam"}) {
            data.addProperty(name, device.get(name).toString());
        }
        return data;
    }

    private JsonObject bookQuery(String securityId) {
        JsonObject book = findBook("securityId", securityId);
        if (book == null) {
            return entity(3001, "unknown book", null);
        }
        JsonObject data = new JsonObject();
        data.add("bookId", book.get("bookId"));
        data.add("name", book.get("bookName"));
        data.add("timestamp", book.get("timestamp"));
        data.addProperty("resourceDownloadURL", baseUrl() + "files/books/" + book.get("bookId").getAsString() + ".zip");
        return entity(0, "ok", data);
    }

    private JsonObject versionCheck(String latest, String version) {
        JsonObject data = new JsonObject();
        data.addProperty("hasNewVersion", compareVersions(latest, version) > 0);
        data.addProperty("downloadUrl", baseUrl() + "files/update.apk");
        return data;
    }

    /** Compares dot-separated versions part by part as numbers; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int order = Long.compare(versionPart(aParts, i), versionPart(bParts, i));
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private JsonObject feedback(Map<String, byte[]> parts) {
        byte[] image = parts.get("image");
        if (image == null || image.length == 0) {
            return entity(4001, "feedback needs an image part", null);
        }
        feedbackImages.add(image);
        return entity(0, "feedback received", null);
    }

    /** The image part holds imageRows x imageCols gray pixels; its mean luma picks the page. */
    private JsonObject recognize(Map<String, byte[]> parts) {
        byte[] image = parts.get("image");
        int rows = intPart(parts, "imageRows");
        int cols = intPart(parts, "imageCols");
        if (image == null || image.length == 0 || image.length != rows * cols) {
            return entity(4000, "image must be imageRows x imageCols gray pixels", null);
        }
        long sum = 0;
        for (byte pixel : image) {
            sum += pixel & 0xFF;
        }
        double mean = (double) sum / image.length;
        JsonObject data = new JsonObject();
        byte[] device = parts.get("device");
        data.add("brs", device != null && loggedOut.contains(new String(device, StandardCharsets.UTF_8))
                ? brsFailure(1002, "device logged out") : brs(Math.round(mean), rows, cols));
        int index = intPart(parts, "index");
        if (index == 2 || index == 3) {
            data.add("fds", fds(image, cols, mean));
        }
        return entity(0, "ok", data);
    }

    private JsonObject brs(long fingerprint, int rows, int cols) {
        for (JsonElement bookElement : catalog.getAsJsonArray("books")) {
            JsonObject book = bookElement.getAsJsonObject();
            for (JsonElement pageElement : book.getAsJsonArray("pages")) {
                JsonObject page = pageElement.getAsJsonObject();
                if (Math.abs(page.get("fingerprint").getAsInt() - fingerprint) <= FINGERPRINT_TOLERANCE) {
                    return pageFound(book, page, rows, cols);
                }
            }
        }
        return brsFailure(4004, "no page matched");
    }

    private static JsonObject brsFailure(int code, String msg) {
        JsonObject brs = new JsonObject();
        brs.addProperty("code", code);
        brs.addProperty("msg", msg);
        return brs;
    }

    private JsonObject pageFound(JsonObject book, JsonObject page, int rows, int cols) {
        JsonObject pageInfo = new JsonObject();
        copy(page, pageInfo, "pageId");
        copy(book, pageInfo, "bookId");
        copy(page, pageInfo, "type", "pagination", "physicalIndex", "extraData");
        JsonObject data = new JsonObject();
        data.add("page", pageInfo);
        if (!page.has("withoutBookInfo") || !page.get("withoutBookInfo").getAsBoolean()) {
            data.add("book", bookInfo(book));
        }
        data.addProperty("LocationSuccess", true);
        data.addProperty("LocationData", locationData(
                book.get("pageWidth").getAsFloat() / cols, book.get("pageHeight").getAsFloat() / rows));
        JsonObject brs = new JsonObject();
        brs.addProperty("code", 0);
        brs.addProperty("msg", "ok");
        brs.add("data", data);
        return brs;
    }

    private JsonObject bookInfo(JsonObject book) {
        JsonObject info = new JsonObject();
        copy(book, info, "bookId", "bookName", "author", "publisher", "isbn", "securityId", "resourceType", "extraData");
        info.addProperty("thumbnailCoverImage", coverUrl(book));
        JsonArray pages = book.getAsJsonArray("pages");
        int contentPages = 0;
        for (JsonElement page : pages) {
            if (page.getAsJsonObject().get("type").getAsInt() == PAGE_TYPE_CONTENT) {
                contentPages++;
            }
        }
        info.addProperty("totalPage", pages.size());
        info.addProperty("mainPage", contentPages);
        return info;
    }

    /** The location pack: "LOC1", then page units per image pixel across and down (float32 LE). */
    private static String locationData(float sx, float sy) {
        ByteBuffer pack = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        pack.put("LOC1".getBytes(StandardCharsets.US_ASCII)).putFloat(sx).putFloat(sy);
        return Base64.getEncoder().encodeToString(pack.array());
    }

    /** Finger detection: the centroid of the pixels much darker than the mean, if enough. */
    private static JsonObject fds(byte[] image, int cols, double mean) {
        long sumX = 0;
        long sumY = 0;
        int dark = 0;
        for (int i = 0; i < image.length; i++) {
            if ((image[i] & 0xFF) < mean - DARK_DELTA) {
                sumX += i % cols;
                sumY += i / cols;
                dark++;
            }
        }
        JsonObject fds = new JsonObject();
        fds.addProperty("code", 200);
        if (dark < FINGER_PIXELS) {
            fds.addProperty("state", 0);
            fds.addProperty("msg", "no finger");
            return fds;
        }
        JsonObject prediction = new JsonObject();
        prediction.addProperty("x", Math.round((double) sumX / dark));
        prediction.addProperty("y", Math.round((double) sumY / dark));
        fds.addProperty("state", 1);
        fds.add("prediction", prediction);
        return fds;
    }

    private JsonObject cloudBook(String bookId) {
        JsonObject book = findBook("bookId", bookId);
        if (book == null) {
            return entity(3001, "unknown book", null);
        }
        JsonObject detail = new JsonObject();
        detail.add("name", book.get("bookName"));
        copy(book, detail, "isbn", "publisher", "author");
        detail.addProperty("thumbnailUrl", coverUrl(book));
        JsonObject data = new JsonObject();
        data.add("bookDetailVO", detail);
        return entity(0, "ok", data);
    }

    private JsonObject jwarSearch(String isbn) {
        JsonArray list = new JsonArray();
        if (ISBN.matcher(isbn).matches() && new File(catalogDir, "jwar/" + isbn).isDirectory()) {
            JsonObject hit = new JsonObject();
            hit.addProperty("ossUrl", baseUrl() + "files/jwar/" + isbn + ".JWAR");
            list.add(hit);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }

    private static String readRecordPage(String openId) {
        String escaped = openId.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Read record</title></head>"
                + "<body><h1>Read record</h1><p>openId: " + escaped + "</p></body></html>\n";
    }

    /** The bytes of a downloadable file, or null when there is none at that path. */
    private byte[] file(String path) throws IOException {
        Matcher bookZip = BOOK_ZIP.matcher(path);
        if (bookZip.matches()) {
            return packed(path, new File(catalogDir, "books/" + bookZip.group(1)));
        }
        Matcher jwar = JWAR_FILE.matcher(path);
        if (jwar.matches()) {
            return packed(path, new File(catalogDir, "jwar/" + jwar.group(1)));
        }
        Matcher cover = COVER.matcher(path);
        if (cover.matches()) {
            JsonObject book = findBook("bookId", cover.group(1));
            return book == null ? null : Packs.coverPng(book.get("coverColor").getAsString());
        }
        return path.equals("files/update.apk") ? Packs.updateApk(latestVersion) : null;
    }

    private synchronized byte[] packed(String path, File dir) throws IOException {
        if (!dir.isDirectory()) {
            return null;
        }
        byte[] bytes = packed.get(path);
        if (bytes == null) {
            bytes = path.endsWith(".zip") ? Packs.zip(dir) : Packs.jwar(dir);
            packed.put(path, bytes);
        }
        return bytes;
    }

    /** Answers the whole file, or one range "bytes=a-b" / "bytes=a-" of it (the end is clamped). */
    private static void serveFile(HttpExchange exchange, String path, byte[] file) throws IOException {
        String type = contentType(path);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String rangeHeader = exchange.getRequestHeaders().getFirst("Range");
        Matcher range = RANGE.matcher(rangeHeader == null ? "" : rangeHeader);
        if (!range.matches()) {
            send(exchange, 200, type, file);
            return;
        }
        long start = Long.parseLong(range.group(1));
        long end = range.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(range.group(2)), file.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(exchange, 416, type, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        send(exchange, 206, type, Arrays.copyOfRange(file, (int) start, (int) end + 1));
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }

    private JsonObject findBook(String field, String value) {
        for (JsonElement element : catalog.getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            if (book.get(field).getAsString().equals(value)) {
                return book;
            }
        }
        return null;
    }

    private String coverUrl(JsonObject book) {
        return baseUrl() + "files/covers/" + book.get("bookId").getAsString() + ".png";
    }

    /** A BaseEntity: {"code", "msg", "data"}; code 0 is success. */
    private static JsonObject entity(int code, String msg, JsonElement data) {
        JsonObject entity = new JsonObject();
        entity.addProperty("code", code);
        entity.addProperty("msg", msg);
        entity.add("data", data);
        return entity;
    }

    private static void copy(JsonObject from, JsonObject to, String... names) {
        for (String name : names) {
            to.add(name, from.get(name));
        }
    }

    private static void json(HttpExchange exchange, JsonObject body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Set here as well because the server leaves Content-Length out of answers to HEAD.
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        if (exchange.getRequestMethod().equals("HEAD") || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        }
    }

    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        return Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), readBody(exchange));
    }

    private static int intPart(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? 0 : Integer.parseInt(new String(value, StandardCharsets.UTF_8).trim());
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        return body.toByteArray();
    }

    private static Map<String, String> queryParams(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /** A query parameter, or "" when it is absent. */
    private static String param(Map<String, String> query, String name) {
        String value = query.get(name);
        return value == null ? "" : value;
    }
}
