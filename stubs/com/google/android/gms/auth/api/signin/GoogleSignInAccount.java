// Stand-in for Google sign-in (play-services-auth; sign-in is not rebuilt here). See GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getId() { return fields.getString("id"); }
    public String getIdToken() { return fields.getString("idToken"); }
    public String getServerAuthCode() { return fields.getString("serverAuthCode"); }
    public String getEmail() { return fields.getString("email"); }
    public String getDisplayName() { return fields.getString("displayName"); }
    public String getFamilyName() { return fields.getString("familyName"); }
    public String getGivenName() { return fields.getString("givenName"); }
}
