// Stand-in for Firebase Auth phone sign-in: what verifyPhoneNumber needs (activity and timeout are ignored).
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

public class PhoneAuthOptions {
    FirebaseAuth auth;
    String number;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    public static Builder newBuilder(FirebaseAuth auth) {
        Builder b = new Builder();
        b.o.auth = auth;
        return b;
    }

    public static class Builder {
        final PhoneAuthOptions o = new PhoneAuthOptions();

        /**
         * The activity is ignored here, and setTimeout likewise ignores its timeout; Firebase's
         * builder keeps both in the built options.
         */
        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setPhoneNumber(String number) {
            o.number = number;
            return this;
        }

        public Builder setTimeout(Long timeout, TimeUnit unit) {
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            o.callbacks = callbacks;
            return this;
        }

        public PhoneAuthOptions build() {
            return o;
        }
    }
}
