/*
 * Stand-in for the app's cloud (the REST server behind net.ApiService), not app code: a small
 * working HTTP server on 127.0.0.1 that answers each call from its own in-memory CloudState.
 */
package com.zendavo.nulle.stub.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The stand-in cloud: every POST /path with a JSON body is answered by state.handle(path, body). */
public class CloudServer {
    private static CloudServer running;
    public final CloudState state = new CloudState();
    private final Gson gson = new Gson();
    private HttpServer server;

    /** Starts serving on 127.0.0.1:port. */
    public static CloudServer start(int port) {
        CloudServer cloud = new CloudServer();
        try {
            cloud.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in cannot listen on " + port, e);
        }
        cloud.server.createContext("/", cloud::serve);
        cloud.server.start();
        running = cloud;
        return cloud;
    }

    /** The cloud last started, for the other stand-ins that share its data (e.g. the air scenes). */
    public static CloudServer running() {
        return running;
    }

    public void stop() {
        server.stop(0);
        if (running == this) {
            running = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            JsonObject body;
            try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                body = new JsonParser().parse(in).getAsJsonObject();
            } catch (RuntimeException e) {
                body = new JsonObject();
            }
            String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            Integer error = state.httpError(path);
            Map<String, Object> answer = error != null ? null : state.handle(path, body);
            byte[] out = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(error != null ? error : answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            }
        } finally {
            exchange.close();
        }
    }
}
