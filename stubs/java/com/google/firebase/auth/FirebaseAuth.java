// Stand-in for Firebase Auth (com.google.firebase.auth): no sign-in service is rebuilt here.
package com.google.firebase.auth;

/**
 * The sign-in service; nobody is signed in to it here, so signing out changes nothing.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
