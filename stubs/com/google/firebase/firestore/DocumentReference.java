// In-memory replacement of the Cloud Firestore client: a reference to one document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path, id;

    DocumentReference(FirebaseFirestore db, String path, String id) {
        this.db = db;
        this.path = path;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Merges the fields into the document (the only option is SetOptions.merge()), creating it if absent. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        Map<String, Object> copy = new HashMap<>(data);
        return FirebaseFirestore.later(() -> {
            // Nested maps are replaced whole here; the library's merge updates them field by
            // field.
            db.docs(path).computeIfAbsent(id, k -> new HashMap<>()).putAll(copy);
            return null;
        });
    }

    /** Sets one field of an existing document; fails when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        return FirebaseFirestore.later(() -> {
            Map<String, Object> doc = db.docs(path).get(id);
            if (doc == null) throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path + "/" + id);
            doc.put(field, value);
            return null;
        });
    }

    /** Removes the document; removing one that does not exist succeeds too. */
    public Task<Void> delete() {
        return FirebaseFirestore.later(() -> {
            db.docs(path).remove(id);
            return null;
        });
    }
}
