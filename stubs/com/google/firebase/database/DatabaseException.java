// In-memory replacement of the Firebase Realtime Database client: its unchecked error.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
