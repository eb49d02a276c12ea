/*
 * Signs a user into Firebase with a Google account and reports the outcome as JSON strings through
 * sendMessage. onCreate builds the Google sign-in client, asking for an ID token only when the
 * "Firebase"/"web_client_id" setting is present. login reuses the last signed-in Google account
 * when there is one; otherwise it launches the sign-in Intent, and onActivityResult picks up that
 * result under RC_GOOGLE_SIGN_IN. Both paths end in firebaseAuthWithGoogle, which turns the ID
 * token into a Firebase credential and sends either a "FirebaseUser" or a "loginFailed" message.
 * onCreate must run before login, because login and the Firebase step use the client and auth
 * objects it sets up.
 */
package com.solrolin.plugin.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.solrolin.plugin.Plugin;
import com.solrolin.utils.IniMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthPlugin extends Plugin {
    private static final String TAG = "GoogleAuthPlugin";
    /**
     * Request code passed to startActivityForResult in login; onActivityResult ignores every other
     * code, so the two uses must match.
     */
    private static final int RC_GOOGLE_SIGN_IN = 1008;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    public void onCreate(Context ctx){
        super.onCreate(ctx);
        Log.d(TAG,">> onCreate");
        mAuth = FirebaseAuth.getInstance();
        // When web_client_id is missing, no ID token is requested, and firebaseAuthWithGoogle then
        // reports "idtoken is null" for an account without one.
        String webClientId = IniMgr.getInstance().GetProperties("Firebase","web_client_id");
        Log.d(TAG,String.valueOf(webClientId));
        GoogleSignInOptions gso;
        if(webClientId == null){
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        }else {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).requestEmail().build();
        }
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(gameCtx, gso);
    }
    @Override
    public void onActivityResult(Context ctx,int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // getResult(ApiException.class) throws the ApiException carried by a cancelled or
            // failed sign-in, so failure turns into a loginFailed message instead of a null
            // account.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed, report the failure
                sendLoginFailedMessage(e.getMessage());
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    /**
     * Logs the account as JSON. The ID token and server auth code are written as "***" when
     * present and null when absent, so the log shows only whether they exist.
     */
    private void printGoogleSignInAccount(GoogleSignInAccount account){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "GoogleSignInAccount");
            jsonObject.put("id", account.getId());
            // tokens are masked so they never reach the log
            jsonObject.put("idToken", account.getIdToken() == null ? null : "***");
            jsonObject.put("authCode", account.getServerAuthCode() == null ? null : "***");
            jsonObject.put("email", account.getEmail());
            jsonObject.put("displayName", account.getDisplayName());
            jsonObject.put("familyName", account.getFamilyName());
            jsonObject.put("givenName", account.getGivenName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "GoogleSignInAccount -> " + jsonObject.toString());
    }
    /**
     * Builds failure messages shaped {"type":"loginFailed","message":msg}. sendMessage sits
     * outside the try, so the message is sent even if building the JSON throws.
     */
    private void sendLoginFailedMessage(String msg){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "loginFailed");
            jsonObject.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "loginFailed -> " + jsonObject.toString());
        sendMessage(jsonObject.toString());
    }
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        printGoogleSignInAccount(account);
        // No Firebase credential can be built without an ID token, so the flow stops here and
        // reports the failure.
        if(account.getIdToken() == null){
            sendLoginFailedMessage("idtoken is null");
            Log.d(TAG,"break: IdToken == null ");
            return;
        }
        // The access-token argument is null, so the credential rests on the ID token alone.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener((Activity) gameCtx, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, send the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            // The signed-in user is read back from mAuth after success and sent as
                            // a "FirebaseUser" message with uid, provider, email, phone and
                            // display name.
                            FirebaseUser user = mAuth.getCurrentUser();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("type", "FirebaseUser");
                                jsonObject.put("uid", user.getUid());
                                jsonObject.put("providerId", user.getProviderId());
                                jsonObject.put("email", user.getEmail());
                                jsonObject.put("phoneNumber", user.getPhoneNumber());
                                jsonObject.put("displayName", user.getDisplayName());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "FirebaseUser -> " + jsonObject.toString());
                            sendMessage(jsonObject.toString());
                        } else {
                            // If sign in fails, send a failure message.
                            sendLoginFailedMessage(task.getException().getMessage());
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }
                    }

                });
    }

    /**
     * An account kept from an earlier Google sign-in skips the chooser and goes straight to
     * Firebase. The chooser is launched only when there is none, and its result returns through
     * onActivityResult.
     */
    public void login(){
        Log.d(TAG,">> login");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(gameCtx);
        //early logined
        if(account != null){
            firebaseAuthWithGoogle(account);
            return ;
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity)gameCtx).startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }
    /**
     * Signs out of Firebase only. The Google client is not signed out, so getLastSignedInAccount
     * in the next login can still return the previous account.
     */
    public void logout(){
        Log.d(TAG,">> logout()");
        FirebaseAuth.getInstance().signOut();
    }
}
