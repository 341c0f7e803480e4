// In-memory replacement of the Firebase Realtime Database client: one tree of values addressed by
// '/'-separated paths, with listeners; every result is delivered later on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    /** The tree: null, a leaf value or a TreeMap (keys in string order); copied on write, so snapshots never change. */
    Object root;
    final List<Query.Reg> regs = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    void write(String path, Object value) {
        root = put(root, parts(path), 0, norm(value));
        for (Query.Reg r : new ArrayList<>(regs)) r.update();
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] ps, int i, Object v) {
        if (i == ps.length) return v;
        TreeMap<String, Object> m = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object c = put(m.get(ps[i]), ps, i + 1, v);
        if (c == null) m.remove(ps[i]); else m.put(ps[i], c);
        return m.isEmpty() ? null : m;
    }

    /** Maps become TreeMaps (empty ones vanish); whole numbers are kept as Long, as the service returns them. */
    private static Object norm(Object v) {
        if (v instanceof Map) {
            // Keys sort as plain text here, so "10" precedes "9"; the service puts integer keys
            // first, in numeric order.
            TreeMap<String, Object> m = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = norm(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        return v instanceof Integer || v instanceof Short || v instanceof Byte ? ((Number) v).longValue() : v;
    }

    private static String[] parts(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object at(Object node, String path) {
        for (String p : parts(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(p) : null;
        return node;
    }

    static String join(String path, String child) {
        return path.isEmpty() ? child : path + "/" + child;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> Task<T> later(T result) {
        TaskCompletionSource<T> src = new TaskCompletionSource<>();
        post(() -> src.setResult(result));
        return src.getTask();
    }
}
