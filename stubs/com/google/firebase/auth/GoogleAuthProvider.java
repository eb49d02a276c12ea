// Stand-in for Firebase Auth (not served; sign-in is not rebuilt here). See FirebaseAuth.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
