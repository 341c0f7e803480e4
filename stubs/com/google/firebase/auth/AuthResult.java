// Stand-in for Firebase Auth: the result of a sign-in.
package com.google.firebase.auth;

public class AuthResult {
    private final AdditionalUserInfo info;

    AuthResult(AdditionalUserInfo info) {
        this.info = info;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return info;
    }
}
