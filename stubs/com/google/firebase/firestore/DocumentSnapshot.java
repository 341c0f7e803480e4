// In-memory replacement of the Cloud Firestore client: a copy of one document at read time.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    final Map<String, Object> data;
    /** Insertion position in the collection (the default order). */
    final int pos;

    DocumentSnapshot(String id, Map<String, Object> data, int pos) {
        this.id = id;
        this.data = new HashMap<>(data);
        this.pos = pos;
    }

    public String getId() {
        return id;
    }

    /** Builds the model with its no-arg constructor and fills each declared field named like a key. */
    public <T> T toObject(Class<T> type) {
        try {
            Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            T model = c.newInstance();
            for (Field f : type.getDeclaredFields()) {
                if (!data.containsKey(f.getName())) continue;
                Object v = data.get(f.getName());
                f.setAccessible(true);
                // A String field takes any value as text here; the library throws instead.
                f.set(model, f.getType() == String.class && v != null && !(v instanceof String) ? String.valueOf(v) : v);
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
