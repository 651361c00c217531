/*
 * Implements the database reference over the Firebase REST API with Retrofit: each method prepares
 * its arguments, issues one HTTP call through the API interface with the current auth token, and
 * turns the outcome into a handler call or a return value. Reads and queries receive loosely typed
 * JSON and parse it again with Gson into the caller's class. Writes first pass values through
 * FirebaseDatabase.convertValueForWrite, while updates insert the server timestamp placeholder
 * themselves. Blocking variants use execute() on the calling thread; the others enqueue the call
 * and answer from Retrofit's callback.
 */
package com.belnotix.commons.server.firebase.database;

import com.belnotix.commons.server.ServerError;
import com.belnotix.commons.server.Service;
import com.belnotix.commons.server.firebase.FirebaseDataResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import org.robovm.pods.Callback1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class FirebaseRESTDatabaseReference extends Service<FirebaseRESTDatabaseReference.API> implements FirebaseDatabaseReference {

    private static final String APP_TYPE_HEADER = "application-type";
    private static final String REST_TYPE = "REST";

	/**
	 * Sent as the auth query parameter on every request; it stays null until setAuthToken is
	 * called, and Retrofit leaves a null query value out of the URL.
	 */
	private String authToken;

	protected FirebaseRESTDatabaseReference(String baseUrl) {
	    // Configures the inherited service builder with the base URL, an application-type: REST
	    // header and a Gson converter, then builds it for the API interface.
	    getServiceBuilder().baseUrl(baseUrl).addHeader(APP_TYPE_HEADER, REST_TYPE).useGsonConverter().build(API.class);
	}

    @Override
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

	@Override
	public <T> void getValue(String ref, final Class<T> type, final FirebaseDataResponse<T> handler) {
		api.getValue(ref, authToken).enqueue(new Callback<Object>() {
			@Override
			public void onResponse(Call<Object> call, Response<Object> response) {
				if (response.isSuccessful()) {
					Object body = response.body();
					// A path with no data comes back as JSON null, which reaches the handler as a
					// null value with no error.
					if (body == null) {
						handler.onResponse(null, null);
					} else if (body.getClass() == type) {
						handler.onResponse((T)body, null);
					} else {
						String json = gson.toJson(body);
						handler.onResponse(gson.fromJson(json, type), null);
					}
				} else {
					handler.onResponse(null, new ServerError(response.errorBody()));
				}
			}

			@Override
			public void onFailure(Call<Object> call, Throwable t) {
				handler.onResponse(null, t);
			}
		});
	}

	@Override
	public <T> void query(String ref, FirebaseDatabaseQuery query, final Class<T> type, final FirebaseDataResponse<Map<String, T>> handler) {
		// A null query sends no extra parameters, so the call reads the whole node just like
		// getValue.
		Map<String, String> params = query == null ? Collections.emptyMap() : query.getQueryParams();
		api.query(ref, params, authToken).enqueue(new Callback<Object>() {
			@Override
			public void onResponse(Call<Object> call, Response<Object> response) {
				if (response.isSuccessful()) {
					Object body = response.body();
					if (body == null) {
						handler.onResponse(null, null);
					} else {
						String json = gson.toJson(body);
						// Query results arrive as an object keyed by child key; QueryResultType
						// tells Gson to build a Map<String, T> so each child is parsed into type.
						Map<String, T> map = gson.fromJson(json, new QueryResultType(type));
						handler.onResponse(map, null);
					}
				} else {
					handler.onResponse(null, new ServerError(response.errorBody()));
				}
			}

			@Override
			public void onFailure(Call<Object> call, Throwable t) {
				handler.onResponse(null, t);
			}
		});
	}

	@Override
	public <T> boolean setValue(String ref, T value, String timestampKey) {
		Object obj = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
		try {
			// Blocks the calling thread until the PUT completes; a non-2xx status returns false,
			// and an IOException is printed and also returns false.
			Response<Void> response = api.setValue(ref, obj, authToken).execute();
			return response.isSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
            return false;
		}
	}

	@Override
	public <T> void setValue(String ref, T value, String timestampKey, final Callback1<Throwable> handler) {
		Object obj = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
		api.setValue(ref, obj, authToken).enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				// A null handler is allowed here; the write still runs and its outcome is simply
				// dropped.
				if (handler != null) {
					if (response.isSuccessful()) {
						handler.invoke(null);
					} else {
						handler.invoke(new ServerError(response.errorBody()));
					}
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				if (handler != null) {
					handler.invoke(t);
				}
			}
		});
	}

	@Override
	public <T> String addValue(String ref, T value, String timestampKey) {
		Object obj = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
        try {
            Response<Map<String, Object>> response = api.addValue(ref, obj, authToken).execute();
            if (response.isSuccessful()) {
                Map<String, Object> body = response.body();
                // A POST to a Firebase path answers with the generated child key under "name"; a
                // missing body or key gives null, as do error statuses and IOExceptions.
                return body == null || !body.containsKey("name") ? null : body.get("name").toString();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
	}

	@Override
	public <T> void addValue(String ref, T value, String timestampKey, final FirebaseDataResponse<String> handler) {
		Object obj = FirebaseDatabase.convertValueForWrite(gson, value, timestampKey);
		api.addValue(ref, obj, authToken).enqueue(new Callback<Map<String, Object>>() {
			@Override
			public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
				if (handler != null) {
					if (response.isSuccessful()) {
						Map<String, Object> body = response.body();
						if (body == null || !body.containsKey("name")) {
							handler.onResponse(null, null);
						} else {
                            handler.onResponse(body.get("name").toString(), null);
						}
					} else {
						handler.onResponse(null, new ServerError(response.errorBody()));
					}
				}
			}

			@Override
			public void onFailure(Call<Map<String, Object>> call, Throwable t) {
				if (handler != null) {
					handler.onResponse(null, t);
				}
			}
		});
	}

	@Override
	public void updateValue(String ref, Map<String, Object> updates, String timestampKey, final Callback1<Throwable> handler)  {
		if (timestampKey != null) {
            // Puts the placeholder into the caller's own map, so that map must be mutable whenever
            // timestampKey is non-null, and the caller sees the extra entry afterwards.
            updates.put(timestampKey, FirebaseDatabaseServerTimestamp.getInstance());
		}
		api.updateValue(ref, updates, authToken).enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				if (handler != null) {
					if (response.isSuccessful()) {
						handler.invoke(null);
					} else {
						handler.invoke(new ServerError(response.errorBody()));
					}
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				if (handler != null) {
					handler.invoke(t);
				}
			}
		});
	}

	@Override
	public void deleteValue(String ref, final Callback1<Throwable> handler) {
		api.deleteValue(ref, authToken).enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				if (handler != null) {
					if (response.isSuccessful()) {
						handler.invoke(null);
					} else {
						handler.invoke(new ServerError(response.errorBody()));
					}
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				if (handler != null) {
					handler.invoke(t);
				}
			}
		});
	}

    /**
     * Each path gets the .json suffix the Firebase REST API expects; PUT and PATCH ask for
     * print=silent so the server replies without a body, matching Call<Void>.
     */
    interface API {

        @GET("{path}.json")
        Call<Object> getValue(
                @Path("path") String path,
                @Query("auth") String authToken);

        @PUT("{path}.json?print=silent")
        Call<Void> setValue(
                @Path("path") String path,
                @Body Object value,
                @Query("auth") String authToken);

        @POST("{path}.json")
        Call<Map<String, Object>> addValue(
                @Path("path") String path,
                @Body Object value,
                @Query("auth") String authToken);

        @PATCH("{path}.json?print=silent")
        Call<Void> updateValue(
                @Path("path") String path,
                @Body Map<String, Object> updates,
                @Query("auth") String authToken);

        @DELETE("{path}.json")
        Call<Void> deleteValue(
                @Path("path") String path,
                @Query("auth") String authToken);

        @GET("{path}.json")
        Call<Object> query(
                @Path("path") String path,
                @QueryMap Map<String, String> params,
                @Query("auth") String authToken);

    }

    /**
     * Minimal ParameterizedType for Map<String, valueType>, built at runtime because the generic T
     * in query is erased and cannot be named in a static type literal.
     */
    private static class QueryResultType implements ParameterizedType {

        private final Type[] typeArguments;

        private QueryResultType(Class<?> valueType) {
            typeArguments = new Type[] { String.class, valueType };
        }

        @Override
        public Type[] getActualTypeArguments() {
            return typeArguments;
        }

        @Override
        public Type getRawType() {
            return Map.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

    }

}
