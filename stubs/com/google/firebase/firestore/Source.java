// In-memory replacement of the Cloud Firestore client: where a read is served from.
package com.google.firebase.firestore;

/**
 * Only DEFAULT exists here; the real enum also has SERVER and CACHE.
 */
public enum Source {
    DEFAULT
}
