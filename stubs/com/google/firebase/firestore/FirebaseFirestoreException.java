// In-memory replacement of the Cloud Firestore client: the error a failed request reports.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/**
 * Has no error Code, unlike the real exception.
 */
public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
