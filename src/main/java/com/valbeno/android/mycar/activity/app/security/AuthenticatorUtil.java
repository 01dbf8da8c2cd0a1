/*
 * Handles Firebase sign-in and sign-out. login starts the FirebaseUI sign-in screen only when no
 * user is signed in, offering email and Google accounts, and the calling activity receives the
 * outcome with request code RC_SIGN_IN. logoff signs out and shows a short toast, but only when a
 * user is signed in.
 */
package com.valbeno.android.mycar.activity.app.security;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

public class AuthenticatorUtil {

    private static final int RC_SIGN_IN = 123;

    public static void login(Activity activity){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            // not signed in
            activity.startActivityForResult(
                    AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(
                            Arrays.asList(new AuthUI.IdpConfig.EmailBuilder().build(),
                                          new AuthUI.IdpConfig.GoogleBuilder().build()))
                          .build(), RC_SIGN_IN);
        }
    }

    public static void logoff(Context context){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if(auth.getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
            Toast.makeText(context, "Signed off!", Toast.LENGTH_SHORT).show();
        }
    }
}
