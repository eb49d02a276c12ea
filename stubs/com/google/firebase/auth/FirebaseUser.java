// Stand-in for Firebase Auth (not served; sign-in is not rebuilt here). See FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final String phoneNumber;

    FirebaseUser(String uid, String email, String displayName, String phoneNumber) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() { return uid; }
    public String getProviderId() { return "firebase"; }
    public String getEmail() { return email; }
    public String getDisplayName() { return displayName; }
    public String getPhoneNumber() { return phoneNumber; }
}
