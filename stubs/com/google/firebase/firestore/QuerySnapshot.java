// In-memory replacement of the Cloud Firestore client: the documents a query returned.
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a query's result list and exposes it read-only.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> docs;

    QuerySnapshot(List<QueryDocumentSnapshot> docs) {
        this.docs = docs;
    }

    public List<DocumentSnapshot> getDocuments() {
        return Collections.unmodifiableList(docs);
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return Collections.unmodifiableList(docs).iterator();
    }
}
