// In-memory replacement of the Cloud Firestore client: a document found by a query.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data, int pos) {
        super(id, data, pos);
    }
}
