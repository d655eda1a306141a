// Stand-in for the app's server (stubs/server): the HTTP side on this machine's loopback, started
// in-process by the tests and the start example. Not a real server: it keeps its state in memory.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every request path (such as "user/login") is answered by the handler registered for it; the body
 * is the JSON object that BaseRequest posts (a form body or a query string is read into the same
 * kind of object), and the reply is what the handler returns, for BaseRequest the envelope that
 * ok and fail build (a handler that returns a string serves it as a web page). Besides the routes: GET or POST /files/... serves the files under
 * data/files (a missing "x.zip" is the zip of the folder "x"), POST /upload stores an upload
 * (multipart form or raw body) and GET /uploads/{id} serves it back.
 */
public final class StandInServer {

    /** Answers one request path; the reply is written as it is. */
    public interface Handler {
        JsonElement handle(JsonObject body);
    }

    /** Thrown by a handler (or ServerState) to answer fail(code, msg). */
    public static final class Failure extends RuntimeException {
        final String code;

        public Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The code of a path that no handler serves, and of a request the stand-in can't read. */
    public static final String CODE_UNKNOWN_PATH = "90001";
    public static final String CODE_BAD_REQUEST = "90002";

    static final File ROOT = new File("stubs/server");
    static final File DATA_DIR = new File(ROOT, "data");
    private static final File FILES_DIR = new File(DATA_DIR, "files");
    private static final File HOST_SETTING = new File("src/main/assets/host.properties");

    private static StandInServer sInstance;

    private final List<Routes> areas = Arrays.asList(
            new SystemRoutes(),
            new UserRoutes(),
            new LoginRoutes(),
            new MeRoutes(),
            new TaskRoutes(),
            new EngineRoutes(),
            new ClassRoutes(),
            new LearnRoutes(),
            new MistakeRoutes(),
            new ReadWriteRoutes(),
            new EcardRoutes(),
            new CompositionRoutes(),
            new ExamRoutes());

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Object lock = new Object();
    private final String baseUrl;
    private final HttpServer httpServer;
    private final ExecutorService executor;
    private volatile ServerState state;

    /**
     * Starts the stand-in on the host and port of the app's host setting, once a JVM; later calls
     * return the running one.
     */
    public static synchronized StandInServer start() {
        if (sInstance == null) {
            sInstance = new StandInServer();
        }
        return sInstance;
    }

    private StandInServer() {
        Properties setting = new Properties();
        try (InputStream in = new FileInputStream(HOST_SETTING)) {
            setting.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("host setting not read: " + HOST_SETTING, e);
        }
        String host = setting.getProperty("host");
        int port = Integer.parseInt(setting.getProperty("port"));
        baseUrl = "http://" + host + ":" + port;
        state = new ServerState();
        for (Routes area : areas) {
            area.register(this);
        }
        try {
            httpServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server can't listen on " + baseUrl
                    + " (another run holding the port?)", e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::serve);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so a JVM that
        // never calls stop still ends.
        Thread starter = new Thread(httpServer::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void stop() {
        httpServer.stop(0);
        for (Routes area : areas) {
            area.stop();
        }
        executor.shutdownNow();
        synchronized (StandInServer.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /** Seeds the state again from the data files, dropping what earlier requests changed. */
    public void reset() {
        synchronized (lock) {
            state = new ServerState();
        }
    }

    public ServerState state() {
        return state;
    }

    /** Registers the handler of a request path, such as "user/login". */
    public void route(String path, Handler handler) {
        if (handlers.put(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    /** The routes of an area, for a reply that tells of what another area keeps. */
    <T extends Routes> T area(Class<T> type) {
        for (Routes area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        throw new IllegalStateException("no area " + type.getSimpleName());
    }

    /** A time (milliseconds) as the app parses it: DateUtils' "yyyy-MM-dd HH:mm:ss", local time. */
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** The address of a path on the stand-in, such as url("files/a.zip"). */
    public String url(String path) {
        return baseUrl + "/" + path;
    }

    public static JsonObject ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", "0");
        envelope.addProperty("msg", "");
        envelope.add("data", data == null ? new JsonObject() : data);
        return envelope;
    }

    public static JsonObject ok() {
        return ok(null);
    }

    public static JsonObject fail(String code, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", new JsonObject());
        return envelope;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (path.startsWith("files/")) {
                serveFile(exchange, path.substring("files/".length()));
            } else if (path.startsWith("uploads/") && "GET".equals(exchange.getRequestMethod())) {
                ServerState.Upload upload;
                synchronized (lock) {
                    upload = state.uploads.get(path.substring("uploads/".length()));
                }
                if (upload == null) {
                    reply(exchange, 404, "text/plain", ("no upload " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, "application/octet-stream", upload.bytes);
                }
            } else if (path.equals("upload") && "POST".equals(exchange.getRequestMethod())) {
                replyJson(exchange, storeUpload(contentType, body));
            } else {
                JsonElement reply = dispatch(path, exchange.getRequestURI().getRawQuery(), contentType, body);
                if (reply.isJsonPrimitive()) {
                    reply(exchange, 200, "text/html; charset=utf-8", reply.getAsString().getBytes(StandardCharsets.UTF_8));
                } else {
                    replyJson(exchange, reply);
                }
            }
        } catch (RuntimeException e) {
            replyJson(exchange, fail(CODE_BAD_REQUEST, "stand-in server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private JsonElement dispatch(String path, String query, String contentType, byte[] raw) {
        Handler handler = handlers.get(path);
        if (handler == null) {
            return fail(CODE_UNKNOWN_PATH, "unknown path: " + path);
        }
        JsonObject body;
        String text = new String(raw, StandardCharsets.UTF_8);
        if (contentType != null && contentType.contains("application/x-www-form-urlencoded")) {
            body = readForm(text);
        } else if (text.trim().isEmpty()) {
            body = new JsonObject();
        } else {
            try {
                JsonElement json = JsonParser.parseString(text);
                if (!json.isJsonObject()) {
                    return fail(CODE_BAD_REQUEST, "the body of " + path + " is not a JSON object");
                }
                body = json.getAsJsonObject();
            } catch (JsonParseException e) {
                return fail(CODE_BAD_REQUEST, "the body of " + path + " is not JSON");
            }
        }
        if (query != null) {
            for (Map.Entry<String, JsonElement> param : readForm(query).entrySet()) {
                body.add(param.getKey(), param.getValue());
            }
        }
        synchronized (lock) {
            try {
                return handler.handle(body);
            } catch (Failure failure) {
                return fail(failure.code, failure.getMessage());
            }
        }
    }

    private static JsonObject readForm(String form) {
        JsonObject params = new JsonObject();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.addProperty(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /**
     * Keeps an upload: the "file" part and the other fields of a multipart form, or the whole body.
     * The reply is the one the app's upload reads: status "ok", the file's id and its address.
     */
    private JsonObject storeUpload(String contentType, byte[] body) {
        ServerState.Upload upload = new ServerState.Upload();
        String boundary = contentType == null ? null : param(contentType, "boundary");
        if (boundary == null) {
            upload.bytes = body;
        } else {
            readMultipart(body, boundary, upload);
            if (upload.bytes == null) {
                JsonObject reply = new JsonObject();
                reply.addProperty("status", "no file part");
                return reply;
            }
        }
        synchronized (lock) {
            upload.id = String.valueOf(state.uploads.size() + 1);
            state.uploads.put(upload.id, upload);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.addProperty("upload_file_id", upload.id);
        reply.addProperty("cdn", url("uploads/" + upload.id));
        return reply;
    }

    private static void readMultipart(byte[] body, String boundary, ServerState.Upload upload) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String disposition = null;
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    disposition = header;
                }
            }
            String name = disposition == null ? null : param(disposition, "name");
            String fileName = disposition == null ? null : param(disposition, "filename");
            if (fileName != null) {
                upload.fileName = fileName;
                upload.bytes = content;
            } else if (name != null) {
                upload.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    /** The value of a "; key=value" parameter of a header, quotes taken off. */
    private static String param(String header, String key) {
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                String value = p.substring(key.length() + 1);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void serveFile(HttpExchange exchange, String relative) throws IOException {
        File root = FILES_DIR.getCanonicalFile();
        File file = new File(root, relative).getCanonicalFile();
        byte[] bytes = null;
        if (file.toPath().startsWith(root.toPath())) {
            File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
            if (file.isFile()) {
                bytes = Files.readAllBytes(file.toPath());
            } else if (relative.endsWith(".zip") && folder.isDirectory()) {
                bytes = zip(folder);
            }
        }
        if (bytes == null) {
            reply(exchange, 404, "text/plain", ("no file " + relative).getBytes(StandardCharsets.UTF_8));
            return;
        }
        reply(exchange, 200, "application/octet-stream", bytes);
    }

    /**
     * A package "x.zip" that is not a file under data/files is the zip of the folder "x" there, its
     * files under their paths in the folder, in name order.
     */
    public static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(folder.toPath())) {
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path path : files) {
                ZipEntry entry = new ZipEntry(folder.toPath().relativize(path).toString().replace(File.separatorChar, '/'));
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(path));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static void replyJson(HttpExchange exchange, JsonElement json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
