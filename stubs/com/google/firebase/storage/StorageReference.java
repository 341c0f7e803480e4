// In-memory replacement of Firebase Storage: a path in the bucket.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;
import com.google.android.gms.tasks.Task;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    /** Copies the content behind uri (read through the app's ContentResolver) to this path. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(FirebaseStorage.later(() -> {
            Context app = ActivityThread.currentApplication();
            File f = new File(app.getFilesDir(), "storage/" + path);
            f.getParentFile().mkdirs();
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            storage.files.put(path, f);
            return new UploadTask.TaskSnapshot();
        }));
    }

    /** The stored file's file:// Uri; fails when nothing was uploaded to this path. */
    public Task<Uri> getDownloadUrl() {
        return FirebaseStorage.later(() -> {
            File f = storage.files.get(path);
            // This is a plain Exception; the real client fails with a StorageException.
            if (f == null) throw new Exception("Object does not exist at location: " + path);
            return Uri.fromFile(f);
        });
    }
}
