/*
 * STAND-IN: the app's backend server, for tests and the start runner only. A small JDK HTTP
 * server on 127.0.0.1 (a free port) that serves the endpoints of the app's Retrofit interfaces
 * from the JSON data files under stubs/server/data/stub/, with the effects the tests rely on.
 * Answers are the {code, msg, data} envelope, AES-encrypted the way DecryptInterceptor reads them.
 */
package com.jm.joyme.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    /** The system property ApiClient reads its base URL from. */
    public static final String BASE_URL_PROPERTY = "joyme.api.baseUrl";

    public interface Route {
        /** Returns the answer's data; throw {@link Failure} for an unsuccessful envelope. */
        Object handle(Request request) throws Exception;
    }

    /** An unsuccessful envelope (code != 0), or with httpStatus set, a bare HTTP error. */
    public static final class Failure extends Exception {
        final int code;
        final int httpStatus;

        public Failure(int code, String message) {
            this(code, message, 200);
        }

        public Failure(int code, String message, int httpStatus) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }
    }

    private static final Gson GSON = new Gson();
    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Answers served raw (not encrypted), for paths a test wants to break. */
    private final Map<String, String> rawAnswers = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> data = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    /** Starts a server with every route group and points the app at it. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        CoreRoutes.register(s);
        s.server.start();
        System.setProperty(BASE_URL_PROPERTY, s.baseUrl());
        return s;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(BASE_URL_PROPERTY);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void route(String path, Route route) {
        routes.put(path.startsWith("/") ? path : "/" + path, route);
    }

    public void serveRaw(String path, String body) {
        rawAnswers.put(path.startsWith("/") ? path : "/" + path, body);
    }

    /** The data file stub/NAME (a fresh, mutable copy per server). */
    public JsonObject data(String name) {
        return data.computeIfAbsent(name, n -> {
            InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stub/" + n);
            if (in == null) {
                throw new IllegalStateException("no data file stub/" + n);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(exchange.getRequestMethod(), path);
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] in = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (in.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(in, StandardCharsets.UTF_8), request.params);
        } else if (in.length > 0 && type != null && type.contains("json")) {
            JsonElement body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            if (body.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                    request.params.put(e.getKey(), e.getValue().isJsonPrimitive()
                            ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        }
        int status = 200;
        String body;
        String raw = rawAnswers.get(path);
        Route route = routes.get(path);
        if (raw != null) {
            body = raw;
        } else if (route == null) {
            status = 404;
            body = "";
        } else {
            JsonObject envelope = new JsonObject();
            try {
                Object result = route.handle(request);
                envelope.addProperty("code", 0);
                envelope.addProperty("msg", "ok");
                envelope.add("data", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
            } catch (Failure f) {
                status = f.httpStatus;
                envelope.addProperty("code", f.code);
                envelope.addProperty("msg", f.getMessage());
            } catch (Exception e) {
                status = 500;
            }
            body = status == 200 ? encrypt(envelope.toString()) : "";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    /** AES/CBC/PKCS5 with the app's key and a zero IV, then Base64: what AesCrypto decrypts. */
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
