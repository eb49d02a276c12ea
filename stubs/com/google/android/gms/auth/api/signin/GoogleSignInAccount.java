// Stand-in for Google sign-in (play-services-auth; sign-in is not rebuilt here). See GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    final JSONObject fields;

    GoogleSignInAccount(Bundle answer) {
        fields = new JSONObject();
        try {
            for (String key : answer.keySet()) {
                fields.put(key, answer.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    GoogleSignInAccount(String saved) {
        try {
            fields = new JSONObject(saved);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getId() { return fields.optString("id", null); }
    public String getIdToken() { return fields.optString("idToken", null); }
    public String getServerAuthCode() { return fields.optString("serverAuthCode", null); }
    public String getEmail() { return fields.optString("email", null); }
    public String getDisplayName() { return fields.optString("displayName", null); }
    public String getFamilyName() { return fields.optString("familyName", null); }
    public String getGivenName() { return fields.optString("givenName", null); }
}
