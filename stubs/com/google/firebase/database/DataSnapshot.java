// In-memory replacement of the Firebase Realtime Database client: an unchanging copy of a path's value.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final FirebaseDatabase db;
    private final String path;
    private final Object value;

    DataSnapshot(FirebaseDatabase db, String path, Object value) {
        this.db = db;
        this.path = path;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(db, FirebaseDatabase.join(this.path, path), FirebaseDatabase.at(value, path));
    }

    /** A leaf's value, a Map for a subtree, or null. */
    public Object getValue() {
        return value;
    }

    /** A leaf's value as is; a subtree as a model built by its no-arg constructor whose fields are named after the keys. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map) || type.isInstance(value)) return (T) value;
        try {
            T o = type.getDeclaredConstructor().newInstance();
            for (Field f : type.getDeclaredFields()) {
                Object v = ((Map<?, ?>) value).get(f.getName());
                if (v == null) continue;
                f.setAccessible(true);
                // Any value becomes text for a String field in this stub; the library throws on a
                // number there.
                f.set(o, f.getType() == String.class ? String.valueOf(v) : v);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e.toString());
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> l = new ArrayList<>();
        if (value instanceof Map) for (Object k : ((Map<?, ?>) value).keySet()) l.add(child((String) k));
        return l;
    }

    public boolean exists() {
        return value != null;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }
}
