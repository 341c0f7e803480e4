// Stand-in for Firebase Auth: the account-collision failure (the stand-in never raises it).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthUserCollisionException extends FirebaseException {
}
