/*
 * Exercises Service end to end against a local JDK HttpServer on a free port. Each test builds a
 * PlayerService whose Retrofit Api points at that server, runs calls synchronously with execute(),
 * and checks what arrives on each side. The /save handler records the X-Key header and raw body
 * into the shared received list, then answers 400 with a JSON error, so the same call also feeds
 * ServerError parsing. tearDown stops the server and resets Debug's serverDisabled flag, because
 * Debug.disableServerConnection() sets static state that would otherwise carry into later tests.
 */
package com.belnotix.commons.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.utils.JsonReader;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.gson.SerializeAsString;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class ServiceTest {
    /**
     * SerializationRoot names the wrapper key the converter is expected to strip: the /player
     * reply nests the object under "player", and the /players reply nests the array under
     * "players".
     */
    interface Api {
        @GET("player")
        @SerializationRoot("player")
        Call<Player> player();

        @GET("players")
        @SerializationRoot("players")
        Call<List<Player>> players();

        @POST("save")
        Call<Void> save(@Body Save save);
    }

    static class Progress {
        int level;
    }

    static class Player {
        String name;
        Boolean premium;
    }

    static class Save {
        String name;
        /**
         * The converter writes this field as a JSON string that holds the object's own JSON, so
         * level 7 goes out as "{\"level\":7}" inside the outer body.
         */
        @SerializeAsString
        Progress progress;
    }

    /**
     * The builder chain sets the base URL, a header sent on every call and the Gson converter
     * before build(Api.class); the tests then use the api and gson fields inherited from Service.
     */
    static class PlayerService extends Service<Api> {
        PlayerService(String url) {
            getServiceBuilder().baseUrl(url).addHeader("X-Key", "secret").useGsonConverter().build(Api.class);
        }
    }

    private HttpServer server;
    private final List<String> received = new ArrayList<>();
    private PlayerService service;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS choose a free port. The real port is read back from getAddress() for
        // the base URL, whose trailing slash Retrofit needs to resolve the relative paths in Api.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/player", exchange -> answer(exchange, 200, "{\"player\":{\"name\":\"Ann\",\"premium\":true}}"));
        server.createContext("/players", exchange -> answer(exchange, 200, "{\"players\":[{\"name\":\"Ann\"},{\"name\":\"Bob\"}]}"));
        server.createContext("/save", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("X-Key"));
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A 400 makes execute() return a Response whose errorBody is set instead of throwing,
            // which the first test turns into a ServerError.
            answer(exchange, 400, "{\"error\":\"Invalid player\",\"code\":1203}");
        });
        server.start();
        service = new PlayerService("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // serverDisabled is a private static field, so set(null, false) needs no instance; without
        // this reset the disabled state from the second test would answer every later call.
        Field disabled = Debug.class.getDeclaredField("serverDisabled");
        disabled.setAccessible(true);
        disabled.set(null, false);
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length is the byte count, not the string length, so non-ASCII bodies stay
        // whole; closing the stream in try-with-resources ends the exchange.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void unwrapsRootsAndSendsHeadersAndStringFields() throws IOException {
        Player player = service.api.player().execute().body();
        assertEquals("Ann", player.name);
        assertEquals(Boolean.TRUE, player.premium);
        assertEquals("Bob", service.api.players().execute().body().get(1).name);

        Save save = new Save();
        save.name = player.name;
        save.progress = new Progress();
        save.progress.level = 7;
        Response<Void> response = service.api.save(save).execute();
        assertEquals("secret", received.get(0));
        // The nested object is serialized and then escaped as a string value. Reading it back with
        // the same gson on the next line restores level 7, so the string form round-trips.
        assertEquals("{\"name\":\"Ann\",\"progress\":\"{\\\"level\\\":7}\"}", received.get(1));
        assertEquals(7, service.gson.fromJson(received.get(1), Save.class).progress.level);

        // The code 400 comes from the response, while the message and the specific code 1203 come
        // from the error body; toString joins them as "Error: message (Code: code/specific)".
        ServerError error = new ServerError(response.code(), response.errorBody());
        assertEquals("Invalid player", error.getMessage());
        assertEquals(400, error.getCode());
        assertEquals(1203, error.getSpecificCode());
        assertEquals("Error: Invalid player (Code: 400/1203)", error.toString());
    }

    @Test
    public void disabledServerConnectionAnswersWithoutCallingTheServer() throws IOException {
        Debug.disableServerConnection();
        // With the connection disabled, the test expects a synthetic 204 with a null body and no
        // request reaching /save, seen as received never getting the header value.
        Response<Void> response = service.api.save(new Save()).execute();
        assertEquals(204, response.code());
        assertNull(response.body());
        assertFalse(received.contains("secret"));
    }

    @Test
    public void serverErrorReadsTheBodyForms() {
        // An error field that holds a JSON string is parsed again. The message and the string code
        // "429" come from the inner object, and the numeric string becomes specific code 429.
        ServerError nested = new ServerError("{\"error\":\"{\\\"message\\\":\\\"Quota\\\",\\\"code\\\":\\\"429\\\"}\"}");
        assertEquals("Quota", nested.getMessage());
        assertEquals(429, nested.getSpecificCode());

        // A code field that is no number leaves the code 0 and keeps the message.
        ServerError named = new ServerError(new JsonReader().parse("{\"message\":\"Denied\",\"code\":\"permission-denied\"}"));
        assertEquals("Denied", named.getMessage());
        assertEquals(0, named.getCode());

        // Text that is not JSON becomes the whole message with code 0, and toString then leaves
        // out the code part.
        ServerError text = new ServerError("Service unavailable");
        assertEquals(0, text.getCode());
        assertEquals("Error: Service unavailable", text.toString());
    }
}
