package com.google.firebase.firestore;

// Stand-in for Cloud Firestore's DocumentReference (not served): reads and writes the in-memory
// store; every task is complete when returned.

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    /**
     * Replaces the document with the given fields, creating it if needed.
     */
    public Task<Void> set(Map<String, Object> data) {
        FirebaseFirestore.documents.put(path, new HashMap<>(data));
        return Tasks.forResult(null);
    }

    /**
     * Sets the given fields (field, value, field, value...) on an existing document. Fails when
     * the document does not exist.
     */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = FirebaseFirestore.documents.get(path);
        if (data == null) {
            return Tasks.forException(new Exception("NOT_FOUND: No document to update: " + path));
        }
        data.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data = FirebaseFirestore.documents.get(path);
        return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
    }
}
