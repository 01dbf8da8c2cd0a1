// Stand-in for Cloud Firestore's QueryDocumentSnapshot (firebase-firestore): a snapshot of an existing document.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> data) {
        super(firestore, path, data);
    }
}
