// Stand-in for Cloud Firestore's FirebaseFirestoreException (firebase-firestore).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
