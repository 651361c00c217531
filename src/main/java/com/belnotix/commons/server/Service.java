/*
 * Builds a Retrofit client for an API interface through the inner ServiceBuilder and keeps the
 * created proxy in api and the Gson instance in gson. Each request passes an interceptor that adds
 * the configured headers, or answers locally when Debug disables the server connection. Debug mode
 * also logs bodies unless logging is disabled. With the Gson converter, methods marked with
 * SerializationRoot get deserializers that unwrap the named key of the response object before
 * mapping: a list deserializer for parameterized targets and a single one otherwise. build must
 * run before api is used.
 */
package com.belnotix.commons.server;

import com.badlogic.gdx.utils.ObjectMap;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.belnotix.commons.util.Debug;
import com.belnotix.commons.util.Objects;
import com.belnotix.commons.util.gson.ReflectiveTypeAdapterWithAnnotationsFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.robovm.pods.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("WeakerAccess")
public abstract class Service<API> {
    protected static final Object EMPTY_BODY = new Object();
    /**
     * Retrofit also calls onResponse for error statuses, so this callback ignores them and only
     * prints transport or conversion failures.
     */
    protected static final Callback DEFAULT_CALLBACK = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {

        }

        @Override
        public void onFailure(Call call, Throwable e) {
            e.printStackTrace();
        }
    };

    /**
     * Stays null unless build ran with the Gson converter turned on.
     */
    protected Gson gson;
    protected API api;

    /**
     * Being an inner class, build writes straight into the enclosing Service's gson and api;
     * getServiceBuilder returns a fresh builder each time.
     */
    public final class ServiceBuilder {
        private Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        private boolean useGsonConverter;
        private boolean disableLogging;
        /**
         * One value per name, so a second addHeader with the same name replaces the first.
         */
        private ObjectMap<String, String> headers = new ObjectMap<>();

        public ServiceBuilder baseUrl(String baseUrl) {
            retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        public ServiceBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public ServiceBuilder useGsonConverter() {
            useGsonConverter = true;
            return this;
        }

        public ServiceBuilder disableLogging() {
            disableLogging = true;
            return this;
        }

        public API build(Class<API> interfaceClass) {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);

            okHttpClientBuilder.addInterceptor(chain -> {
                Request request = chain.request();

                // Builder.addHeader appends, so a header of the same name already on the request
                // is kept next to the added one.
                if (headers.size > 0) {
                    Request.Builder builder = request.newBuilder();

                    ObjectMap.Entries entries = new ObjectMap.Entries<>(headers);
                    while (entries.hasNext()) {
                        ObjectMap.Entry header = entries.next();
                        builder.addHeader((String) header.key, (String) header.value);
                    }

                    request = builder.build();
                }

                // In this debug mode the interceptor answers "204 No Content" instead of calling the server.
                if (Debug.isServerConnectionDisabled()) {
                    // Returns an empty body with no media type; since the chain does not proceed,
                    // the logging interceptor added after this one never sees the request.
                    return new okhttp3.Response.Builder().request(request).protocol(okhttp3.Protocol.HTTP_1_1).code(204).message("Server connection disabled").body(okhttp3.ResponseBody.create(null, "")).build();
                }

                return chain.proceed(request);
            });

            // Added after the header interceptor, so the logged requests already carry the added
            // headers.
            if (Debug.isDebugMode() && !disableLogging) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> Debug.log(message));
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
            }

            if (useGsonConverter) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setLenient();
                // The registered Boolean adapter calls getAsBoolean, described at
                // BooleanDeserializer.
                gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanDeserializer());

                // Only methods declared on the interface itself are scanned, not inherited ones.
                for (Method method : interfaceClass.getDeclaredMethods()) {
                    SerializationRoot serializationRoot = method.getAnnotation(SerializationRoot.class);
                    if (serializationRoot != null) {
                        Type type = method.getGenericReturnType();
                        // The return type must be generic with one argument. For example,
                        // Call<List<User>> registers a ListRootDeserializer for List, and
                        // Call<User> registers a SingleRootDeserializer for User. Each adapter
                        // then applies to every value of that raw type that Gson reads.
                        if (type instanceof ParameterizedType) {
                            ParameterizedType parameterizedType = (ParameterizedType) type;

                            Type upperBound = getSingleParameterUpperBound(parameterizedType);
                            Class<?> rawType = getRawType(upperBound);

                            Object adapter;
                            if (upperBound instanceof ParameterizedType) {
                                adapter = new ListRootDeserializer<>(serializationRoot.value());
                            } else {
                                adapter = new SingleRootDeserializer<>(serializationRoot.value());
                            }

                            gsonBuilder.registerTypeAdapter(rawType, adapter);
                        }
                    }
                }

                gson = gsonBuilder.create();

                // Reads Gson's private factory list by reflection. When the last entry is the
                // reflective factory, that entry is replaced by one that honours annotations. The
                // field name "factories" must match the Gson build in use, or only the error is logged.
                try {
                    Field factories = Gson.class.getDeclaredField("factories");
                    factories.setAccessible(true);
                    List gsonFactories = (List) factories.get(gson);

                    // Only the last factory in Gson's list is checked.
                    if (gsonFactories.get(gsonFactories.size() - 1) instanceof com.google.gson.internal.bind.ReflectiveTypeAdapterFactory) {
                        //noinspection unchecked
                        List refactoredFactories = new ArrayList<>();
                        refactoredFactories.addAll(gsonFactories);
                        refactoredFactories.remove(refactoredFactories.size() - 1);

                        refactoredFactories.add(new ReflectiveTypeAdapterWithAnnotationsFactory(new ConstructorConstructor(Collections.emptyMap(), true, Collections.emptyList()), FieldNamingPolicy.IDENTITY, Excluder.DEFAULT));

                        factories.set(gson, Collections.unmodifiableList(refactoredFactories));
                    } else {
                        Log.err("ServiceBuilder", "Could not replace ReflectiveTypeAdapterFactory");
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }

                // The converter uses the customized gson, so the root unwrapping and the replaced
                // factory take effect on responses.
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            }

            Retrofit retrofit = retrofitBuilder
                    .client(okHttpClientBuilder.build())
                    .build();

            return api = retrofit.create(interfaceClass);
        }
    }

    public ServiceBuilder getServiceBuilder() {
        return new ServiceBuilder();
    }

    /**
     * Unwraps a wildcard to its first upper bound, so Call<? extends User> yields User; any count
     * of type arguments other than one throws.
     */
    private static Type getSingleParameterUpperBound(ParameterizedType type) {
        Type[] types = type.getActualTypeArguments();
        if (types.length != 1) {
            throw new IllegalArgumentException("Expected one type argument but got: " + Arrays.toString(types));
        }
        Type paramType = types[0];
        if (paramType instanceof WildcardType) {
            return ((WildcardType) paramType).getUpperBounds()[0];
        } else {
            return paramType;
        }
    }

    /**
     * Maps a generic type to the class Gson registration needs, for example List<String> to List
     * and T to Object.
     */
    private static Class<?> getRawType(Type type) {
        Class<?> rawType;
        if (type instanceof Class<?>) {
            // Type is a normal class.
            rawType = (Class<?>) type;

        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;

            // getRawType() returns a Type rather than a Class; only a Class is accepted here.
            Type parameterizedRawType = parameterizedType.getRawType();
            if (!(parameterizedRawType instanceof Class)) throw new IllegalArgumentException();
            rawType = (Class<?>) parameterizedRawType;

        } else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            // Builds a zero-length array of the component's raw class to get its array class, so
            // List<String>[] becomes List[].
            rawType = Array.newInstance(getRawType(componentType), 0).getClass();

        } else if (type instanceof TypeVariable) {
            // We could use the variable's bounds, but that won't work if there are multiple. having a raw
            // type that's more general than necessary is okay.
            rawType = Object.class;

        } else if (type instanceof WildcardType) {
            rawType = getRawType(((WildcardType) type).getUpperBounds()[0]);

        } else {
            String className = type == null ? "null" : type.getClass().getName();
            throw new IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <"
                    + type + "> is of type " + className);
        }

        return rawType;
    }

    /**
     * Per Gson's getAsBoolean, a JSON boolean is read as is and any other primitive is parsed from
     * its text, so "TRUE" gives true and 1 gives false.
     */
    class BooleanDeserializer implements JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json.getAsBoolean();
        }
    }

    class SingleRootDeserializer<T> implements JsonDeserializer<T> {
        private String root;

        public SingleRootDeserializer(String root) {
            Objects.requireNonNull(root, "root");
            this.root = root;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // A response that is not an object makes getAsJsonObject throw. A missing key gives a
            // null element, and fromJson then returns null. The fresh Gson avoids re-entering this
            // adapter for the same raw type, but it also lacks the lenient setting and the Boolean
            // adapter.
            JsonElement element = json.getAsJsonObject().get(root);
            return new Gson().fromJson(element, typeOfT);
        }
    }

    class ListRootDeserializer<T> implements JsonDeserializer<T> {
        private String root;

        public ListRootDeserializer(String root) {
            Objects.requireNonNull(root, "root");
            this.root = root;
        }

        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Same unwrapping as the single case, but the key must hold an array; a missing key
            // yields null.
            JsonArray arr = json.getAsJsonObject().getAsJsonArray(root);
            return new Gson().fromJson(arr, typeOfT);
        }
    }
}
