// In-memory replacement of Firebase Storage: uploaded files are copied under
// <app files dir>/storage/<path>; this singleton remembers which paths were uploaded.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    /** path -> stored file */
    final Map<String, File> files = new HashMap<>();

    public static FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Runs work on a later main-looper turn; its result or exception completes the task. */
    static <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> src = new TaskCompletionSource<>();
        // The work itself runs on the main thread, unlike the real client's background I/O.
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
