// In-memory replacement of the Cloud Firestore client: an immutable query (equality filters, one
// sort order, cursors, limit) evaluated when its request is served.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Builder calls return changed copies; run filters, applies cursors, sorts and applies the limit.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private Predicate<Map<String, Object>> filter = m -> true;
    /** Field order, or null for insertion order. */
    private Comparator<DocumentSnapshot> order;
    private boolean descending;
    private long limit = Long.MAX_VALUE;
    private DocumentSnapshot startAfter, endBefore;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filter = filter;
        q.order = order;
        q.descending = descending;
        q.limit = limit;
        q.startAfter = startAfter;
        q.endBefore = endBefore;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filter = filter.and(m -> Objects.equals(m.get(field), value));
        return q;
    }

    /** Sorts by the field's value, missing values first when ascending; ties go by document id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        Comparator<DocumentSnapshot> c = (a, b) -> {
            Object x = a.data.get(field), y = b.data.get(field);
            // Documents lacking the field stay in and sort first here; Firestore drops them from
            // queries ordered by that field.
            return x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Comparable) x).compareTo(y);
        };
        q.descending = direction == Direction.DESCENDING;
        if (q.descending) c = c.reversed();
        q.order = order == null ? c : order.thenComparing(c);
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot doc) {
        Query q = copy();
        q.startAfter = doc;
        return q;
    }

    public Query endBefore(DocumentSnapshot doc) {
        Query q = copy();
        q.endBefore = doc;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<QuerySnapshot> get(Source source) {
        // The source is ignored.
        return FirebaseFirestore.later(this::run);
    }

    private QuerySnapshot run() {
        // With no orderBy, insertion order is kept; Firestore sorts by document id.
        Comparator<DocumentSnapshot> c = order == null ? Comparator.comparingInt(d -> d.pos)
                : order.thenComparing(DocumentSnapshot::getId, descending ? Comparator.reverseOrder() : Comparator.naturalOrder());
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, Map<String, Object>> e : db.docs(path).entrySet()) {
            QueryDocumentSnapshot d = new QueryDocumentSnapshot(e.getKey(), e.getValue(), i++);
            if (filter.test(d.data) && (startAfter == null || c.compare(d, startAfter) > 0)
                    && (endBefore == null || c.compare(d, endBefore) < 0)) out.add(d);
        }
        out.sort(c);
        return new QuerySnapshot(new ArrayList<>(out.subList(0, (int) Math.min(limit, out.size()))));
    }
}
