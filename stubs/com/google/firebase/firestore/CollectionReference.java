// In-memory replacement of the Cloud Firestore client: a collection, queryable as a whole.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path, id);
    }

    /** Stores a copy of data under a new unique id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference ref = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        Map<String, Object> copy = new HashMap<>(data);
        return FirebaseFirestore.later(() -> {
            db.docs(path).put(ref.getId(), copy);
            return ref;
        });
    }
}
