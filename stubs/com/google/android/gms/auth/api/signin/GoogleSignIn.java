// Stand-in for Google sign-in (play-services-auth; sign-in is not rebuilt here). getSignInIntent names
// the sign-in screen; the host answers it with a result Intent whose extras describe the account
// ("id", "email", "displayName", "givenName", "familyName", "idToken", "serverAuthCode"). An answer
// without an "id" is a cancelled sign-in. The last signed-in account is kept in the app's data.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String saved = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).getString("account", null);
        return saved == null ? null : new GoogleSignInAccount(saved);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getExtras());
        appContext.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).edit()
                .putString("account", account.fields.toString()).commit();
        return Tasks.forResult(account);
    }
}
