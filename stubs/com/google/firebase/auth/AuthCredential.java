// Stand-in for Firebase Auth (not served; sign-in is not rebuilt here). See FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
