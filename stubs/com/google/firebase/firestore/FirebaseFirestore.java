// In-memory replacement of the Cloud Firestore client: collections of documents kept in this
// singleton; every request is served later on the main looper, in request order.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    /** collection path -> (document id -> fields), ids in insertion order. */
    private final Map<String, LinkedHashMap<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    LinkedHashMap<String, Map<String, Object>> docs(String path) {
        return collections.computeIfAbsent(path, k -> new LinkedHashMap<>());
    }

    /** Runs work on a later main-looper turn; its result or exception completes the task. */
    static <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> src = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                src.setResult(work.call());
            } catch (Exception e) {
                src.setException(e);
            }
        });
        return src.getTask();
    }
}
