package com.belnotix.commons.storage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the objects kept in device storage (StorageManager). The stored form is the object's
 * non-transient fields, so the field names are the format.
 */
public abstract class Storage<T> {

    /**
     * Saves the object soon: changes made in the same frame are saved together.
     */
    public void store() {
        StorageManager.getInstance().store(this);
    }

    /**
     * Saves the object at once.
     */
    public void storeNow() {
        StorageManager.getInstance().save(this);
    }

    /**
     * Copies every stored (non-static, non-transient) field of the other object, which must be of
     * this object's class, into this one. Nothing is saved.
     */
    public void update(T other) {
        // Walks up from the runtime class and stops before Storage, so Storage's own fields are
        // never copied.
        for (Class<?> type = getClass(); type != Storage.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static and transient fields are skipped, the same ones Gson leaves out of the
                // stored form.
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    try {
                        field.setAccessible(true);
                        // Shallow copy: a reference field, such as a list, ends up shared by both
                        // objects.
                        field.set(this, field.get(other));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Could not copy " + field, e);
                    }
                }
            }
        }
    }
}
