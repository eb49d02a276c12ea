// Stand-in for Google sign-in (play-services-auth; sign-in is not rebuilt here). getSignInIntent names
// the sign-in screen; the host answers it with a result Intent whose extras describe the account
// ("id", "email", "displayName", "givenName", "familyName", "idToken", "serverAuthCode"). An answer
// without an "id" is a cancelled sign-in. The last signed-in account is kept for this process.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        lastAccount = new GoogleSignInAccount(data.getExtras());
        return Tasks.forResult(lastAccount);
    }
}
