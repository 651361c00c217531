package com.belnotix.commons.server.firebase;

import com.belnotix.commons.CommonsConfig;
import com.belnotix.commons.server.ServerError;
import com.belnotix.commons.server.Service;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * HTTPS client of the project's cloud functions: posts a body as JSON (its field names are the keys)
 * to <functions URL>/<function name> and parses the reply into the response type. One client per
 * functions URL.
 */
public class FirebaseCloudFunctions extends Service<FirebaseCloudFunctions.API> {

    /**
     * Keyed by URL: a changed functions URL in the config gets its own client.
     */
    private static final Map<String, FirebaseCloudFunctions> instances = new HashMap<>();

    private FirebaseCloudFunctions(String baseUrl) {
        // Retrofit needs a base URL ending in '/'; the function name is then added as the last
        // path segment.
        getServiceBuilder().baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/").useGsonConverter().build(API.class);
    }

    /**
     * The client of the functions URL in app-config.json's firebase block.
     */
    public static synchronized FirebaseCloudFunctions getInstance() {
        String url = CommonsConfig.getInstance().getFirebaseConfig().getCloudFunctionsUrl();
        return instances.computeIfAbsent(url, FirebaseCloudFunctions::new);
    }

    /**
     * The next getInstance builds a new client.
     */
    public static synchronized void clearInstances() {
        instances.clear();
    }

    /**
     * The response gets the parsed reply (null for a JSON null), or a ServerError with the HTTP
     * code, or the failure of the call.
     */
    public <T> void postFunction(String functionName, Object body, final Class<T> responseType, final FirebaseDataResponse<T> response) {
        api.postFunction(functionName, body).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> reply) {
                if (reply.isSuccessful()) {
                    response.onResponse(gson.fromJson(reply.body(), responseType), null);
                } else {
                    // Any non-2xx reply: no data, and the error holds the code and error body.
                    response.onResponse(null, new ServerError(reply.code(), reply.errorBody()));
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network errors and replies that cannot be parsed as JSON end here.
                response.onResponse(null, t);
            }
        });
    }

    interface API {

        @POST("{function}")
        Call<JsonElement> postFunction(
                @Path("function") String function,
                @Body Object body);
    }
}
