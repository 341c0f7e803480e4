// Stand-in for Firebase Auth phone sign-in: sends a code by writing it to the log (tag "FirebaseAuth").
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.UUID;

public class PhoneAuthProvider {
    /** For '+' and 10 to 15 digits makes a new 6-digit code (replacing the number's earlier one), logs it and calls onCodeSent. */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String number = options.number;
        OnVerificationStateChangedCallbacks cb = options.callbacks;
        if (number == null || !number.matches("\\+\\d{10,15}")) {
            FirebaseAuth.post(() -> cb.onVerificationFailed(new FirebaseException("Invalid phone number: ")));
            return;
        }
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        String id = UUID.randomUUID().toString();
        options.auth.codes.put(number, code);
        options.auth.ids.put(id, number);
        Log.i("FirebaseAuth", "Verification code for " + number + ": " + code);
        // This stub never calls onVerificationCompleted; the library may, when the device reads
        // the code itself.
        FirebaseAuth.post(() -> cb.onCodeSent(id, new ForceResendingToken()));
    }

    /** Like the service's client, refuses a missing verification id (one that onCodeSent has not given yet). */
    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (verificationId == null || verificationId.isEmpty()) throw new IllegalArgumentException("Given verification id is empty or null");
        return new PhoneAuthCredential(verificationId, code);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
