// In-memory replacement of the Firebase Realtime Database client: a failed read (the in-memory tree never fails).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
