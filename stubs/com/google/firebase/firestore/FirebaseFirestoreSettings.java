// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (firebase-firestore); the in-memory store keeps no cache.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {

        public Builder setCacheSizeBytes(long cacheSizeBytes) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
