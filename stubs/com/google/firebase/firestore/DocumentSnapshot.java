package com.google.firebase.firestore;

// Stand-in for Cloud Firestore's DocumentSnapshot (not served): a copy of a document's fields as
// they were when read.

import android.support.annotation.Nullable;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @Nullable
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    /**
     * The document's fields, or null when it does not exist.
     */
    @Nullable
    public Map<String, Object> getData() {
        return data;
    }
}
