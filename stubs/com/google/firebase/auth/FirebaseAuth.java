// Stand-in for Firebase Auth phone sign-in: the "SMS" code is written to the log under the tag
// "FirebaseAuth"; results arrive as Tasks later on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser user;
    /** number -> uid (kept for good), number -> latest code, verification id -> number. */
    final Map<String, String> uids = new HashMap<>(), codes = new HashMap<>(), ids = new HashMap<>();

    public static FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return user;
    }

    public void signOut() {
        user = null;
    }

    /** Signs in the number of the credential's verification if its code is that number's latest one. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> src = new TaskCompletionSource<>();
        post(() -> {
            String number = ids.get(credential.verificationId);
            // A code here stays good until the number gets a new one and never expires, unlike the
            // service's codes.
            if (number == null || !codes.get(number).equals(credential.getSmsCode())) {
                src.setException(new FirebaseException("The verification code is invalid."));
                return;
            }
            boolean isNew = !uids.containsKey(number);
            user = new FirebaseUser(uids.computeIfAbsent(number, k -> UUID.randomUUID().toString()));
            src.setResult(new AuthResult(new AdditionalUserInfo(isNew)));
        });
        return src.getTask();
    }

    /** Succeeds for an address like name@domain.tld; nothing is sent. */
    public Task<Void> sendPasswordResetEmail(String email) {
        TaskCompletionSource<Void> src = new TaskCompletionSource<>();
        post(() -> {
            if (email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) src.setResult(null);
            else src.setException(new FirebaseException("The email address is badly formatted."));
        });
        return src.getTask();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
