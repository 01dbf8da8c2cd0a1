// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): an in-memory document store.
// Values are stored as Firestore stores them; snapshot listeners are called on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.Timestamp;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Settings are ignored here, unlike Firestore, which applies them and throws if they are
     * changed after the instance is first used.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, normalize(collectionPath, 1));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, normalize(documentPath, 0));
    }

    /** Joins the non-empty segments; a collection path has an odd count of them, a document path an even one. */
    static String normalize(String path, int parity) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        if (segments.isEmpty() || segments.size() % 2 != parity) {
            throw new IllegalArgumentException("Invalid " + (parity == 1 ? "collection" : "document") + " path: " + path);
        }
        return String.join("/", segments);
    }

    /** Writes (set, or update when merge), or deletes when data is null, then tells the collection listeners. */
    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object data, boolean merge) {
        Map<String, Object> old = documents.get(path);
        Map<String, Object> doc = null;
        if (merge && old == null) {
            // Updating a missing document only logs a warning here; Firestore fails that update
            // with a NOT_FOUND error.
            Log.w("FirebaseFirestore", "No document to update: " + path);
            return;
        } else if (data != null) {
            doc = merge ? new HashMap<>(old) : new HashMap<String, Object>();
            doc.putAll((Map<String, Object>) encode(data));
            documents.put(path, doc);
        } else if (documents.remove(path) == null) {
            return;
        }
        DocumentChange.Type type = doc == null ? DocumentChange.Type.REMOVED
                : old == null ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED;
        String collection = path.substring(0, path.lastIndexOf('/'));
        List<DocumentChange> changes = Collections.singletonList(
                new DocumentChange(type, new QueryDocumentSnapshot(this, path, doc == null ? old : doc)));
        for (Registration registration : registrations) {
            if (registration.collection.equals(collection)) registration.post(changes);
        }
    }

    synchronized ListenerRegistration listen(String collection, EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(collection, listener);
        registrations.add(registration);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : documentsOf(collection)) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        registration.post(changes);
        return registration;
    }

    private List<QueryDocumentSnapshot> documentsOf(String collection) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (path.startsWith(collection + "/") && path.indexOf('/', collection.length() + 1) < 0) {
                result.add(new QueryDocumentSnapshot(this, path, entry.getValue()));
            }
        }
        return result;
    }

    /** Converts a value as Firestore stores it: integers to Long, floats to Double, enums to names, beans to maps. */
    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp) {
            return value;
        } else if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Date) {
            return new Timestamp((Date) value);
        } else if (value instanceof FieldValue) {
            // A server timestamp becomes the device clock at write time here; Firestore fills in
            // the server's time once the write reaches it.
            return new Timestamp(new Date());
        } else if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(encode(item));
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // A key that is not a String fails here with a ClassCastException; Firestore
                // rejects such maps with an IllegalArgumentException.
                map.put((String) entry.getKey(), encode(entry.getValue()));
            }
            return map;
        }
        // Only public getters are read here; Firestore's mapper also stores public fields.
        for (Method getter : value.getClass().getMethods()) {
            String name = getter.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") && getter.getReturnType() == boolean.class ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || getter.getParameterTypes().length > 0
                    || Modifier.isStatic(getter.getModifiers()) || getter.getDeclaringClass() == Object.class
                    || getter.isAnnotationPresent(Exclude.class)) continue;
            PropertyName propertyName = getter.getAnnotation(PropertyName.class);
            String key = propertyName != null ? propertyName.value()
                    : Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
            try {
                map.put(key, encode(getter.invoke(value)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not serialize " + key, e);
            }
        }
        return map;
    }

    private class Registration implements ListenerRegistration {

        final String collection;
        final EventListener<QuerySnapshot> listener;

        Registration(String collection, EventListener<QuerySnapshot> listener) {
            this.collection = collection;
            this.listener = listener;
        }

        void post(List<DocumentChange> changes) {
            final QuerySnapshot snapshot = new QuerySnapshot(documentsOf(collection), changes);
            handler.post(() -> {
                synchronized (FirebaseFirestore.this) {
                    if (!registrations.contains(this)) return;
                }
                listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                registrations.remove(this);
            }
        }
    }
}
