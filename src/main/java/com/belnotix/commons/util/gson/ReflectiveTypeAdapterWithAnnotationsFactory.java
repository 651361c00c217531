/*
 * Builds Gson adapters that bind an object's fields by reflection, with one addition for fields
 * marked SerializeAsString. create gathers the fields of the class and its superclasses into a map
 * of BoundFields keyed by JSON name. Adapter walks that map: it writes each serializable field
 * under its name, and it reads by looking up each incoming name and filling that field on an
 * instance made by Gson's ObjectConstructor.
 */
package com.belnotix.commons.util.gson;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson's reflective binding of an object's fields, in which a field marked with
 * {@link SerializeAsString} is written as a string that holds its JSON, and read back from one.
 */
public final class ReflectiveTypeAdapterWithAnnotationsFactory implements TypeAdapterFactory {
    /**
     * Supplies the ObjectConstructor that makes the empty instance Adapter.read fills.
     */
    private final ConstructorConstructor constructorConstructor;
    /**
     * Names the fields that carry no SerializedName annotation.
     */
    private final FieldNamingStrategy fieldNamingPolicy;
    /**
     * Decides which classes and fields are skipped, separately for writing and for reading.
     */
    private final Excluder excluder;

    public ReflectiveTypeAdapterWithAnnotationsFactory(ConstructorConstructor constructorConstructor, FieldNamingStrategy fieldNamingPolicy, Excluder excluder) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingPolicy = fieldNamingPolicy;
        this.excluder = excluder;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> raw = type.getRawType();
        // Returning null makes Gson try its next factory, so primitives, interfaces and classes
        // excluded for both writing and reading are not bound here.
        if (!Object.class.isAssignableFrom(raw) || raw.isInterface() || excluder.excludeClass(raw, true) && excluder.excludeClass(raw, false)) {
            return null;
        }
        // Fields are bound once, here, so each adapter's map stays fixed for its type.
        return new Adapter<>(constructorConstructor.get(type), getBoundFields(gson, type, raw));
    }

    /**
     * Walks from the declared type up the superclass chain to Object and resolves each level's
     * generic type, so inherited fields get their actual types.
     */
    private Map<String, BoundField> getBoundFields(Gson gson, TypeToken<?> type, Class<?> raw) {
        Map<String, BoundField> result = new LinkedHashMap<>();
        Type declaredType = type.getType();
        while (raw != Object.class && raw != null) {
            for (Field field : raw.getDeclaredFields()) {
                // A field excluded in one direction only is still kept, with flags that stop it
                // from being written or from being read.
                boolean serialize = !excluder.excludeField(field, true);
                boolean deserialize = !excluder.excludeField(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }
                field.setAccessible(true);
                // Type variables resolve against the declared type: a field T item in Box<T>,
                // bound for Box<String>, gets the type String.
                Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(fieldType));
                boolean asString = field.isAnnotationPresent(SerializeAsString.class);
                // Writing goes through a runtime-type wrapper that is given the asString flag,
                // while reading uses the adapter for the declared type directly.
                BoundField boundField = new BoundField(field, serialize, deserialize, asString,
                        new TypeAdapterRuntimeTypeWrapperDefault(gson, adapter, fieldType, asString), adapter);
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                // A SerializedName value takes precedence over the naming policy.
                String name = serializedName != null ? serializedName.value() : fieldNamingPolicy.translateName(field);
                // The subclass is visited first, so its field keeps a name that a superclass field
                // also uses.
                result.putIfAbsent(name, boundField);
            }
            // Moves up one level and keeps the generic arguments: for class A extends
            // Base<Integer>, the fields of Base see Integer.
            type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
            raw = type.getRawType();
        }
        return result;
    }

    private static final class BoundField {
        final Field field;
        final boolean serialize;
        final boolean deserialize;
        final boolean asString;
        final TypeAdapter writeAdapter;
        final TypeAdapter readAdapter;

        BoundField(Field field, boolean serialize, boolean deserialize, boolean asString, TypeAdapter writeAdapter, TypeAdapter readAdapter) {
            this.field = field;
            this.serialize = serialize;
            this.deserialize = deserialize;
            this.asString = asString;
            this.writeAdapter = writeAdapter;
            this.readAdapter = readAdapter;
        }

        void read(JsonReader in, Object target) throws IOException, IllegalAccessException {
            Object value;
            // A string token in a SerializeAsString field is parsed as JSON, so a string holding
            // {"a":1} is read as that object; any other token is read directly.
            if (asString && in.peek() == JsonToken.STRING) {
                value = readAdapter.fromJson(in.nextString());
            } else {
                value = readAdapter.read(in);
            }
            // A null for a primitive field is not stored, so the field keeps its constructed
            // value, for example count stays 0 for "count": null.
            if (value != null || !field.getType().isPrimitive()) {
                field.set(target, value);
            }
        }

        @SuppressWarnings("unchecked")
        void write(JsonWriter out, Object source) throws IOException, IllegalAccessException {
            writeAdapter.write(out, field.get(source));
        }
    }

    private static final class Adapter<T> extends TypeAdapter<T> {
        private final ObjectConstructor<T> constructor;
        private final Map<String, BoundField> boundFields;

        Adapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // A JSON null is read as a null object, and no instance is constructed.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // The instance is made before any field is read, so fields missing from the JSON keep
            // their constructed values.
            T instance = constructor.construct();
            try {
                in.beginObject();
                while (in.hasNext()) {
                    BoundField field = boundFields.get(in.nextName());
                    // Unknown names and fields that must not be read have their values skipped, so
                    // extra JSON keys are accepted.
                    if (field == null || !field.deserialize) {
                        in.skipValue();
                    } else {
                        field.read(in, instance);
                    }
                }
            } catch (IllegalAccessException e) {
                // The reflection failure is rethrown unchecked because read may only throw
                // IOException.
                throw new IllegalStateException(e);
            }
            in.endObject();
            return instance;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            // A null object is written as JSON null, not as an empty object.
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            try {
                for (Map.Entry<String, BoundField> entry : boundFields.entrySet()) {
                    BoundField field = entry.getValue();
                    // Fields excluded from writing are left out, name included; the rest appear in
                    // map order, subclass fields first.
                    if (field.serialize) {
                        out.name(entry.getKey());
                        field.write(out, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            out.endObject();
        }
    }
}
