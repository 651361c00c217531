/*
 * Stand-in for the game's Firebase backend: a small HTTP server on 127.0.0.1 (the JDK's HttpServer)
 * with
 * - the Realtime Database REST API: GET, PUT, POST, PATCH and DELETE on <path>.json keep JSON by
 *   path (JsonTree); print=silent answers without a body; the auth parameter is accepted, as there
 *   are no security rules here;
 * - the cloud functions the app posts to <functions URL>/<name> (trackInstall,
 *   findFacebookRegistration, queryFacebookId, queryLeaderboard, getCoupon), answered from the data the
 *   server holds, and verifyPurchase, answered from the purchases the stand-in Play store made.
 * Start: FirebaseServer [port] (0 or none: a free port); app-config.json's firebase.databaseUrl
 * and firebase.cloudFunctionsUrl point the app at it.
 */
package standin;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FirebaseServer {
    private final HttpServer server;
    private final JsonTree tree = new JsonTree();

    public FirebaseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        FirebaseServer server = new FirebaseServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Firebase stand-in server: database " + server.getUrl() + ", functions " + server.getUrl() + "/functions");
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.endsWith(".json")) {
                // Of the query only print=silent is read here. The Realtime Database's other
                // parameters (orderBy, equalTo, limitToFirst, shallow) change nothing, and neither
                // do headers such as X-Firebase-ETag, if-match or an event-stream Accept.
                String query = exchange.getRequestURI().getQuery();
                JsonElement result = database(exchange.getRequestMethod(), path.substring(0, path.length() - ".json".length()), body);
                answer(exchange, 200, query != null && query.contains("print=silent") ? null : result);
            } else {
                answer(exchange, 200, function(path.substring(path.lastIndexOf('/') + 1), body.getAsJsonObject()));
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            answer(exchange, e instanceof UnsupportedOperationException ? 404 : 400, error);
        }
    }

    private JsonElement database(String method, String path, JsonElement body) {
        switch (method) {
            case "GET":
                return tree.get(path);
            case "PUT":
                tree.set(path, body);
                return tree.get(path);
            case "POST":
                JsonObject name = new JsonObject();
                name.addProperty("name", tree.push(path, body));
                return name;
            case "PATCH":
                tree.update(path, body.getAsJsonObject());
                return tree.get(path);
            case "DELETE":
                tree.remove(path);
                return JsonNull.INSTANCE;
            default:
                throw new UnsupportedOperationException("No method " + method);
        }
    }

    private JsonElement function(String name, JsonObject request) {
        switch (name) {
            case "trackInstall":
                return trackInstall(request);
            case "findFacebookRegistration":
            case "queryFacebookId":
                return findFacebookUser(required(request, "facebookId"), request.has("userId") ? request.get("userId").getAsString() : null);
            case "queryLeaderboard":
                return queryLeaderboard(request);
            case "getCoupon":
                // The coupon stored under coupons/<code> ({type, amount, operation, bundleId}), else null.
                return tree.get("coupons/" + required(request, "code"));
            case "verifyPurchase":
                return verifyPurchase(request);
            default:
                throw new UnsupportedOperationException("No function " + name);
        }
    }

    /**
     * Keeps the install under installs/ and answers the network that an ad network's report stored
     * for the device under attributions/<advertising id or Android id>, if any.
     */
    private JsonElement trackInstall(JsonObject install) {
        required(install, "bundleId");
        required(install, "platform");
        String deviceId = null;
        for (String key : new String[] {"androidAdId", "androidId", "iosAdId"}) {
            if (deviceId == null && install.has(key)) {
                deviceId = install.get(key).getAsString();
            }
        }
        if (deviceId == null) {
            throw new IllegalArgumentException("No device id");
        }
        tree.push("installs", install);
        JsonObject answer = new JsonObject();
        JsonElement network = tree.get("attributions/" + deviceId);
        if (!network.isJsonNull()) {
            answer.add("attributedNetwork", network);
        }
        return answer;
    }

    /**
     * The data of the user under users/ who holds the Facebook id, other than the asking user; null
     * if there is none.
     */
    private JsonElement findFacebookUser(String facebookId, String userId) {
        JsonElement users = tree.get("users");
        if (users.isJsonObject()) {
            for (Map.Entry<String, JsonElement> user : users.getAsJsonObject().entrySet()) {
                JsonElement id = user.getValue().isJsonObject() ? user.getValue().getAsJsonObject().get("facebookId") : null;
                if (!user.getKey().equals(userId) && id != null && facebookId.equals(id.getAsString())) {
                    return user.getValue();
                }
            }
        }
        return JsonNull.INSTANCE;
    }

    /**
     * An entry (facebookId, userId, level = the user's progress per language) for each user under
     * users/ whose Facebook id is one of the request's facebookIds.
     */
    private JsonElement queryLeaderboard(JsonObject request) {
        if (!request.has("facebookIds") || !request.get("facebookIds").isJsonArray()) {
            throw new IllegalArgumentException("Missing facebookIds");
        }
        JsonArray facebookIds = request.getAsJsonArray("facebookIds");
        JsonArray entries = new JsonArray();
        JsonElement users = tree.get("users");
        if (users.isJsonObject()) {
            for (Map.Entry<String, JsonElement> user : users.getAsJsonObject().entrySet()) {
                JsonObject data = user.getValue().isJsonObject() ? user.getValue().getAsJsonObject() : new JsonObject();
                if (data.has("facebookId") && facebookIds.contains(data.get("facebookId"))) {
                    JsonObject entry = new JsonObject();
                    entry.add("facebookId", data.get("facebookId"));
                    entry.addProperty("userId", user.getKey());
                    entry.add("level", data.has("progress") ? data.get("progress") : new JsonObject());
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    /**
     * {valid}: true only if the stand-in Play store made a purchase with the request's token whose
     * JSON is the request's receipt, of the request's product and order.
     */
    private JsonElement verifyPurchase(JsonObject request) {
        String productId = required(request, "productId");
        String orderId = required(request, "orderId");
        String receipt = required(request, "receipt");
        String token = required(request, "token");
        String made;
        try {
            made = BillingClient.findPurchase(token);
        } catch (NoClassDefFoundError e) {
            // Started on its own, without Android: no stand-in Play store runs in this process.
            made = null;
        }
        boolean valid = false;
        if (made != null && made.equals(receipt)) {
            JsonObject purchase = JsonParser.parseString(made).getAsJsonObject();
            valid = productId.equals(purchase.get("productId").getAsString()) && orderId.equals(purchase.get("orderId").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("valid", valid);
        return answer;
    }

    private static String required(JsonObject request, String key) {
        if (!request.has(key) || request.get(key).isJsonNull()) {
            throw new IllegalArgumentException("Missing " + key);
        }
        return request.get(key).getAsString();
    }

    /**
     * A null result answers with no body.
     */
    private static void answer(HttpExchange exchange, int code, JsonElement result) throws IOException {
        if (result == null) {
            exchange.sendResponseHeaders(code == 200 ? 204 : code, -1);
        } else {
            byte[] bytes = result.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
