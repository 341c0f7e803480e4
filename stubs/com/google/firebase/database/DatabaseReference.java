// In-memory replacement of the Firebase Realtime Database client: a path in the tree that can be written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    /** The child at a relative path, which may contain '/'. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.join(this.path, path));
    }

    /** Replaces what is at this path (a Map stores a subtree, null deletes) and tells the listeners. */
    public Task<Void> setValue(Object value) {
        db.write(path, value);
        return FirebaseDatabase.later(null);
    }
}
