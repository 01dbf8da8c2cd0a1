// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore); writes apply at once to the in-memory store.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.Objects;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void set(Object data) {
        firestore.write(path, Objects.requireNonNull(data, "Provided data must not be null."), false);
    }

    /** Changes the given fields; does nothing when the document does not exist. */
    public void update(Map<String, Object> data) {
        // Firestore fails this write with NOT_FOUND; here it is only logged.
        firestore.write(path, Objects.requireNonNull(data, "Provided data must not be null."), true);
    }

    public void delete() {
        firestore.write(path, null, false);
    }
}
