package com.belnotix.commons.util.gson;

import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * This is a type adapter that supports type-hierarchy-based
 * serialization.
 */
final class TypeAdapterRuntimeTypeWrapperDefault<T> extends TypeAdapter<T> {
  private final Gson context;
  private final TypeAdapter<T> delegate;
  private final Type type;
  private boolean serializeAsString;

  /**
   * serializeAsString decides whether write emits the value as nested JSON or as a single string.
   */
  TypeAdapterRuntimeTypeWrapperDefault(Gson context, TypeAdapter<T> delegate, Type type, boolean serializeAsString) {
    this.context = context;
    this.delegate = delegate;
    this.type = type;
    this.serializeAsString = serializeAsString;
  }

  /**
   * Reading always goes through the declared-type delegate; runtime type plays no part here.
   */
  @Override public T read(JsonReader in) throws IOException {
    return delegate.read(in);
  }

  @Override public void write(JsonWriter out, T value) throws IOException {
    // Order of preference for choosing type adapters
    // First preference: a type adapter registered for the runtime type
    // Second preference: a type adapter registered for the declared type
    // Third preference: reflective type adapter for the runtime type (if it is a subclass of the declared type)
    // Fourth preference: reflective type adapter for the declared type

    TypeAdapter<T> chosen = delegate;
    // Runtime type differs from the declared type only when the value is non-null and the declared
    // type is Object, a type variable or a plain class.
    Type runtimeType = getRuntimeTypeIfMoreSpecific(type, value);
    if (runtimeType != type) {
      TypeAdapter runtimeTypeAdapter = context.getAdapter(com.google.gson.reflect.TypeToken
          .get(runtimeType));
      // Keeps the delegate when the runtime adapter is the reflective kind but the delegate is
      // not, so a registered adapter for the declared type wins.
      if (runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter
          && !(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
        // The user registered a factory probably to create an instance of a subclass of the declared type.
        // We should use that since it was done on purpose.
        // The ReflectiveTypeAdapterFactory is used for all types for which the user didn't register a factory explicitly,
        // thats why we have to exclude that factory here.
        chosen = delegate;
      } else {
        // Use the type adapter for runtime type
        chosen = runtimeTypeAdapter;
      }
    }

    // A null value skips the string path so it is written as JSON null rather than a quoted
    // string.
    if(serializeAsString && value != null){
      // The chosen adapter's full JSON output becomes one string value, so nested quotes are
      // escaped.
      out.value(chosen.toJson(value));
    } else {
      chosen.write(out, value);
    }
  }

  private Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
    if (value != null
        && (type == Object.class
        || type instanceof TypeVariable
        || type instanceof Class)) {
      type = value.getClass();
    }
    return type;
  }
}
