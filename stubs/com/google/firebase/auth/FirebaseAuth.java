// Stand-in for Firebase Auth (not served; sign-in is not rebuilt here). A Google credential signs in
// when its ID token is a JWT whose payload holds the user's claims ("sub", and "email", "name",
// "phone_number" where given); the user is kept until signOut. The token's signature is not checked.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(
                    Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8"));
            final FirebaseUser user = new FirebaseUser(claims.getString("sub"), claims.optString("email", null),
                    claims.optString("name", null), claims.optString("phone_number", null));
            currentUser = user;
            return Tasks.forResult(new AuthResult() {
                @Override
                public FirebaseUser getUser() {
                    return user;
                }
            });
        } catch (Exception e) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed: " + e.getMessage()));
        }
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
