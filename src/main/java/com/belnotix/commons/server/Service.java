package com.belnotix.commons.server;

import com.badlogic.gdx.utils.aa;
import com.google.f.b.c;
import com.google.f.b.d;
import com.google.f.d_2;
import com.google.f.f;
import com.google.f.g;
import com.google.f.i;
import com.google.f.j;
import com.google.f.k;
import com.google.f.l;
import com.google.f.p;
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
    protected static final Callback DEFAULT_CALLBACK = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {

        }

        @Override
        public void onFailure(Call call, Throwable e) {
            e.printStackTrace();
        }
    };

    protected f gson;
    protected API api;

    /**
     * Collects the base URL, extra headers and options, then creates the API in build.
     */
    public final class ServiceBuilder {
        private Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        private boolean useGsonConverter;
        private boolean disableLogging;
        private aa<String, String> headers = new aa<>();

        public ServiceBuilder baseUrl(String baseUrl) {
            retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        public ServiceBuilder addHeader(String name, String value) {
            headers.a(name, value);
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

            // The configured headers are added to every request, so a name already present is sent
            // twice rather than replaced.
            okHttpClientBuilder.addNetworkInterceptor(chain -> {
                Request request = chain.request();

                if (headers.a > 0) {
                    Request.Builder builder = request.newBuilder();

                    aa.a_2 entries = new aa.a_2<>(headers);
                    while (entries.hasNext()) {
                        aa.b_2 header = entries.a();
                        builder.addHeader((String) header.a, (String) header.b);
                    }

                    request = builder.build();
                }

                // In this debug mode the interceptor returns null instead of calling the server.
                if (Debug.isServerConnectionDisabled()) {
                    return null;
                }

                return chain.proceed(request);
            });

            if (Debug.isDebugMode() && !disableLogging) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> Debug.log(message));
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
            }

            if (useGsonConverter) {
                g gsonBuilder = new g();
                gsonBuilder.a();
                gsonBuilder.a(Boolean.class, new BooleanDeserializer());

                // A method marked with SerializationRoot must return a type with one type
                // argument. When that argument is itself parameterized, the root key is read as an
                // array; otherwise as an object. The unwrapping adapter is registered under the
                // argument's raw class, so every response of that class is unwrapped.
                for (Method method : interfaceClass.getDeclaredMethods()) {
                    SerializationRoot serializationRoot = method.getAnnotation(SerializationRoot.class);
                    if (serializationRoot != null) {
                        Type type = method.getGenericReturnType();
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

                            gsonBuilder.a(rawType, adapter);
                        }
                    }
                }

                gson = gsonBuilder.b();

                // Reads Gson's private factory list by reflection. When the last entry is the
                // reflective factory, that entry is replaced by one that honours annotations. The
                // field name "d" must match the Gson build in use, or only the error is logged.
                try {
                    Field factories = f.class.getDeclaredField("d");
                    factories.setAccessible(true);
                    List vmFactories = (List) factories.get(gson);

                    if (vmFactories.get(vmFactories.size() - 1) instanceof com.google.f.b.a.i) {
                        //noinspection unchecked
                        List refactoredFactories = new ArrayList<>();
                        refactoredFactories.addAll(vmFactories);
                        refactoredFactories.remove(refactoredFactories.size() - 1);

                        refactoredFactories.add(new ReflectiveTypeAdapterWithAnnotationsFactory(new c(Collections.emptyMap()), d_2.IDENTITY, d.a));

                        factories.set(gson, Collections.unmodifiableList(refactoredFactories));
                    } else {
                        Log.err("ServiceBuilder", "Could not replace ReflectiveTypeAdapterFactory");
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }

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
     * Takes the single type argument, with a wildcard replaced by its first upper bound; for
     * example Call<? extends User> gives User. Any other argument count throws.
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

    private static Class<?> getRawType(Type type) {
        Class<?> rawType;
        if (type instanceof Class<?>) {
            // Type is a normal class.
            rawType = (Class<?>) type;

        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;

            // getRawType() returns a Type rather than a Class; only a Class is accepted here.
            Type rawType2 = parameterizedType.getRawType();
            if (!(rawType2 instanceof Class)) throw new IllegalArgumentException();
            rawType = (Class<?>) rawType2;

        } else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            // The raw class of a generic array comes from an empty array of its component's raw
            // class, e.g. List<String>[] gives List[].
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
     * Reads the value with the JSON element's own boolean conversion.
     */
    class BooleanDeserializer implements k<Boolean> {
        @Override
        public Boolean deserialize(l json, Type typeOfT, j context) throws p {
            return json.f();
        }
    }

    class SingleRootDeserializer<T> implements k<T> {
        private String root;

        public SingleRootDeserializer(String root) {
            Objects.requireNonNull(root, "root");
            this.root = root;
        }

        /**
         * Unwraps the object stored under root and binds it with a new default Gson, so adapters
         * registered on the service's gson do not apply inside.
         */
        @Override
        public T deserialize(l json, Type typeOfT, j context) throws p {
            l element = json.k().a(root);
            return new f().a(element, typeOfT);
        }
    }

    class ListRootDeserializer<T> implements k<T> {
        private String root;

        public ListRootDeserializer(String root) {
            Objects.requireNonNull(root, "root");
            this.root = root;
        }

        /**
         * Like the single-root case, but the value under root must be a JSON array.
         */
        @Override
        public T deserialize(l json, Type typeOfT, j context) throws p {
            i arr = json.k().b(root);
            return new f().a(arr, typeOfT);
        }
    }
}
