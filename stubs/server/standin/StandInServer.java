/*
 * Stand-in server for the tests and the README start. It takes the place of two remote servers
 * that cannot be reached here: the sign-in service (token API and issue-session API under
 * /openapi) and the games API (games access token, one-time re-authentication, app detail and
 * file download). It listens on loopback (127.0.0.1) only and keeps every token in memory. The
 * clients, accounts, apps and files it serves are read from the data directory (system property
 * "standin.data", default stubs/server/data relative to the working directory).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {

    public static final int DEFAULT_PORT = 18764;

    /** Lifetime of a sign-in access token (and of its ID token), in seconds. */
    private static final long ACCESS_TOKEN_LIFETIME = 3 * 60 * 60;
    private static final int CHUNK_SIZE = 8 * 1024;
    private static final long CHUNK_PAUSE_MS = 15;
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static StandInServer instance;

    /** A sign-in client from clients.properties. */
    private record Client(String id, String secret, String idTokenKey, String redirectUri) {
        Client withIdTokenKey(String key) {
            return new Client(id, secret, key, redirectUri);
        }
    }

    /** A sign-in access token it issued. expireAccessToken replaces it with an expired copy. */
    private record AccessToken(String clientId, String userId, long expiresAt) {
        boolean expired() {
            return now() >= expiresAt;
        }
    }

    /** A refresh token it issued: which client and user it belongs to. */
    private record RefreshToken(String clientId, String userId) { }

    /** An error answer of the sign-in API. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String reason) {
            super(reason, null, false, false);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Path filesDir;

    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    /** Authorization code -> user id. */
    private final Map<String, String> userIdByCode = new HashMap<>();
    private final Set<String> suspendedUserIds = ConcurrentHashMap.newKeySet();
    /** app_id -> app object, with {base} already replaced. */
    private final Map<String, JsonObject> apps = new HashMap<>();

    private final Map<String, AccessToken> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, RefreshToken> refreshTokens = new ConcurrentHashMap<>();
    private final Set<String> gamesTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> requestCounts = new ConcurrentHashMap<>();

    /** Starts the server on 127.0.0.1:18764, or returns the one already running. */
    public static synchronized StandInServer start() {
        return start(DEFAULT_PORT);
    }

    /**
     * Starts the server on 127.0.0.1:port, or returns the one already running in this class
     * loader (whatever its port).
     */
    public static synchronized StandInServer start(int port) {
        if (instance == null) {
            try {
                Path dataDir = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
                instance = new StandInServer(port, dataDir);
            } catch (IOException e) {
                throw new UncheckedIOException("stand-in server could not start on port " + port, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println("Stand-in server listening on " + start(port).baseUrl());
        // The server threads are daemon threads, so the main thread waits here until the process
        // is ended.
        new CountDownLatch(1).await();
    }

    private StandInServer(int port, Path dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        filesDir = dataDir.resolve("files").toAbsolutePath().normalize();
        loadClients(dataDir.resolve("clients.properties"));
        loadAccounts(dataDir.resolve("accounts.properties"));
        loadApps(dataDir.resolve("apps.json"));

        http.createContext("/", this::route);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        // HttpServer's dispatcher thread takes its daemon status from the thread that starts it,
        // so it is started from a daemon thread; a JVM can then exit with the server running.
        Thread starter = new Thread(http::start, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- API for the tests ----

    public String baseUrl() {
        return baseUrl;
    }

    /** Marks a sign-in access token it issued as expired. Unknown tokens are ignored. */
    public void expireAccessToken(String accessToken) {
        accessTokens.computeIfPresent(accessToken, (k, t) -> new AccessToken(t.clientId(), t.userId(), 0));
    }

    /**
     * Signs the client's later ID tokens with another key (as a server whose key differs from the
     * app's would) and returns the key it had.
     */
    public String changeIdTokenKey(String clientId, String key) {
        return clients.put(clientId, clients.get(clientId).withIdTokenKey(key)).idTokenKey();
    }

    /** How many requests reached the given path (query string not included). */
    public int requestCount(String path) {
        AtomicInteger count = requestCounts.get(path);
        return count == null ? 0 : count.get();
    }

    // ---- data ----

    private void loadClients(Path file) throws IOException {
        Properties p = loadProperties(file);
        for (String key : p.stringPropertyNames()) {
            if (key.endsWith(".secret")) {
                String id = key.substring(0, key.length() - ".secret".length());
                clients.put(id, new Client(id, p.getProperty(key),
                        p.getProperty(id + ".id_token_key"), p.getProperty(id + ".redirect_uri")));
            }
        }
    }

    private void loadAccounts(Path file) throws IOException {
        Properties p = loadProperties(file);
        for (String key : p.stringPropertyNames()) {
            if (key.endsWith(".code")) {
                String userId = key.substring(0, key.length() - ".code".length());
                userIdByCode.put(p.getProperty(key), userId);
                if (Boolean.parseBoolean(p.getProperty(userId + ".suspended"))) {
                    suspendedUserIds.add(userId);
                }
            }
        }
    }

    private void loadApps(Path file) throws IOException {
        String text = Files.readString(file, StandardCharsets.UTF_8).replace("{base}", baseUrl);
        JsonArray array = JsonParser.parseString(text).getAsJsonArray();
        for (JsonElement e : array) {
            JsonObject app = e.getAsJsonObject();
            apps.put(app.get("app_id").getAsString(), app);
        }
    }

    private static Properties loadProperties(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    // ---- routing ----

    private void route(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        requestCounts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        try {
            String method = ex.getRequestMethod();
            HttpHandler handler;
            boolean post = true;
            switch (path) {
                case "/openapi/connect/token": handler = this::token; break;
                case "/openapi/connect/issue_session_id": handler = this::issueSessionId; break;
                case "/gamesapi/accesstoken/issue": handler = this::issueGamesToken; break;
                case "/gamesapi/accesstoken/refresh": handler = this::refreshGamesToken; break;
                case "/gamesapi/app/detail": handler = this::appDetail; post = false; break;
                default:
                    if (path.startsWith("/files/")) {
                        handler = this::file;
                        post = false;
                    } else {
                        ex.sendResponseHeaders(404, -1);
                        return;
                    }
            }
            if (!method.equals(post ? "POST" : "GET")) {
                ex.getResponseHeaders().set("Allow", post ? "POST" : "GET");
                ex.sendResponseHeaders(405, -1);
                return;
            }
            handler.handle(ex);
        } catch (IOException e) {
            // The client went away or the answer could not be written; nothing more to do.
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException | RuntimeException ignored) {
                // Headers were already sent; closing the exchange is all that is left.
            }
        } finally {
            ex.close();
        }
    }

    // ---- sign-in API ----

    private void token(HttpExchange ex) throws IOException {
        JsonObject body;
        try {
            body = tokenBody(authenticateClient(ex), readJsonObject(ex));
        } catch (ApiError e) {
            sendJson(ex, e.status, signInError(e));
            return;
        }
        sendJson(ex, 200, signInSuccess(body));
    }

    private JsonObject tokenBody(Client client, JsonObject req) throws ApiError {
        String grantType = string(req, "grant_type");
        if ("authorization_code".equals(grantType)) {
            String userId = userIdByCode.get(string(req, "code"));
            if (userId == null) {
                throw new ApiError(400, "210008", "The authorization code is not known.");
            }
            if (!client.redirectUri().equals(string(req, "redirect_uri"))) {
                throw new ApiError(400, "210010", "The redirect URI does not match the client's.");
            }
            String refreshToken = newToken();
            refreshTokens.put(refreshToken, new RefreshToken(client.id(), userId));
            return grant(client, userId, refreshToken, true);
        }
        if ("refresh_token".equals(grantType)) {
            String refreshToken = string(req, "refresh_token");
            RefreshToken known = refreshToken == null ? null : refreshTokens.get(refreshToken);
            if (known == null || !known.clientId().equals(client.id())) {
                throw new ApiError(400, "210011", "The refresh token is not known.");
            }
            return grant(client, known.userId(), refreshToken, true);
        }
        if ("exchange_token".equals(grantType)) {
            String old = string(req, "access_token");
            AccessToken known = old == null ? null : accessTokens.get(old);
            if (known == null || !known.clientId().equals(client.id())) {
                throw new ApiError(400, "210012", "The access token is not known.");
            }
            if (known.expired()) {
                throw new ApiError(400, "210013", "The access token has expired.");
            }
            // The old token stops working; if another exchange took it first, it is no longer known.
            if (!accessTokens.remove(old, known)) {
                throw new ApiError(400, "210012", "The access token is not known.");
            }
            return grant(client, known.userId(), null, false);
        }
        throw new ApiError(400, "210007", "The grant type is not supported.");
    }

    /** Issues a new access token for the user and builds the token answer body. */
    private JsonObject grant(Client client, String userId, String refreshToken, boolean withIdToken) {
        long issuedAt = now();
        long expiresAt = issuedAt + ACCESS_TOKEN_LIFETIME;
        String accessToken = newToken();
        accessTokens.put(accessToken, new AccessToken(client.id(), userId, expiresAt));

        JsonObject body = new JsonObject();
        body.addProperty("access_token", accessToken);
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", expiresAt);
        body.addProperty("scope", "openid");
        if (refreshToken != null) {
            body.addProperty("refresh_token", refreshToken);
        }
        if (withIdToken) {
            body.addProperty("id_token", idToken(client, userId, issuedAt, expiresAt));
        }
        return body;
    }

    /** A JWT signed with HMAC-SHA512 under the client's ID-token key. */
    private String idToken(Client client, String userId, long issuedAt, long expiresAt) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS512");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("iss", baseUrl);
        payload.addProperty("aud", client.id());
        payload.addProperty("user_id", userId);
        payload.addProperty("iat", issuedAt);
        payload.addProperty("exp", expiresAt);

        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signingInput = b64.encodeToString(GSON.toJson(header).getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(client.idTokenKey().getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
            byte[] signature = mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII));
            return signingInput + "." + b64.encodeToString(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks the HTTP Basic client credentials of a token request. */
    private Client authenticateClient(HttpExchange ex) throws ApiError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String credentials = null;
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                byte[] decoded = Base64.getDecoder().decode(auth.substring(6).trim());
                credentials = new String(decoded, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                credentials = null;
            }
        }
        int colon = credentials == null ? -1 : credentials.indexOf(':');
        Client client = colon < 0 ? null : clients.get(credentials.substring(0, colon));
        if (client == null) {
            throw new ApiError(401, "210001", "The client is not known.");
        }
        byte[] given = credentials.substring(colon + 1).getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(given, client.secret().getBytes(StandardCharsets.UTF_8))) {
            throw new ApiError(401, "210002", "The client secret is wrong.");
        }
        return client;
    }

    private void issueSessionId(HttpExchange ex) throws IOException {
        JsonObject body = new JsonObject();
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)
                    ? auth.substring(7).trim() : null;
            AccessToken known = token == null ? null : accessTokens.get(token);
            if (known == null) {
                throw new ApiError(401, "210012", "The access token is not known.");
            }
            if (known.expired()) {
                throw new ApiError(401, "210013", "The access token has expired.");
            }
            JsonObject req = readJsonObject(ex);
            if (!known.userId().equals(string(req, "user_id"))) {
                throw new ApiError(400, "210009", "The user ID is missing or not the token's user.");
            }
            if (suspendedUserIds.contains(known.userId())) {
                throw new ApiError(403, "210005", "The account is suspended.");
            }
            body.addProperty("secure_id", newToken());
            // Derived from the user id, so it stays the same for a user across calls and restarts.
            byte[] user = ("user:" + known.userId()).getBytes(StandardCharsets.UTF_8);
            body.addProperty("unique_id", UUID.nameUUIDFromBytes(user).toString());
        } catch (ApiError e) {
            sendJson(ex, e.status, signInError(e));
            return;
        }
        sendJson(ex, 200, signInSuccess(body));
    }

    private static JsonObject signInSuccess(JsonObject body) {
        return signInAnswer(0, body);
    }

    private static JsonObject signInError(ApiError e) {
        JsonObject body = new JsonObject();
        body.addProperty("code", e.code);
        body.addProperty("reason", e.getMessage());
        return signInAnswer(1, body);
    }

    private static JsonObject signInAnswer(int resultCode, JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("result_code", resultCode);
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        answer.add("body", body);
        return answer;
    }

    /** Reads the request body as a JSON object; anything else is error 100000. */
    private static JsonObject readJsonObject(HttpExchange ex) throws IOException, ApiError {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // Falls through to the error below.
        }
        throw new ApiError(400, "100000", "The request body is not a JSON object.");
    }

    /** A string member of a JSON object, or null when it is missing or not a string. */
    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : null;
    }

    // ---- games API ----

    private void issueGamesToken(HttpExchange ex) throws IOException {
        String token = newToken();
        gamesTokens.add(token);
        JsonObject body = new JsonObject();
        body.addProperty("access_token", token);
        sendJson(ex, 200, gamesAnswer(0, body));
    }

    private void refreshGamesToken(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("x-access-token");
        String old = ex.getRequestHeaders().getFirst("x-access-token-old");
        boolean success = token != null && old != null && !token.equals(old)
                && gamesTokens.contains(token) && gamesTokens.remove(old);
        JsonObject body = new JsonObject();
        body.addProperty("success", success);
        sendJson(ex, 200, gamesAnswer(0, body));
    }

    private void appDetail(HttpExchange ex) throws IOException {
        String token = ex.getRequestHeaders().getFirst("x-access-token");
        if (token == null || !gamesTokens.contains(token)) {
            sendJson(ex, 401, gamesAnswer(1, JsonNull.INSTANCE));
            return;
        }
        JsonObject app = apps.get(queryParameter(ex, "app_id"));
        if (app == null) {
            sendJson(ex, 404, gamesAnswer(1, JsonNull.INSTANCE));
            return;
        }
        // The details are the caller's to keep or not: the server asks every cache to check back.
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        sendJson(ex, 200, gamesAnswer(0, app));
    }

    private static JsonObject gamesAnswer(int resultCode, JsonElement body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", resultCode);
        answer.add("body", body);
        return answer;
    }

    private static String queryParameter(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    // ---- files ----

    /** Streams a file from data/files in small chunks with a pause between them. */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path file;
        try {
            file = filesDir.resolve(name).normalize();
        } catch (InvalidPathException e) {
            file = filesDir;
        }
        if (name.isEmpty() || !filesDir.equals(file.getParent()) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        ex.sendResponseHeaders(200, Files.size(file));
        try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
            byte[] buffer = new byte[CHUNK_SIZE];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
                Thread.sleep(CHUNK_PAUSE_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    // ---- helpers ----

    private static void sendJson(HttpExchange ex, int status, JsonElement answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", JSON_TYPE);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
