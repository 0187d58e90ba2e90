package com.google.firebase.firestore;

// Stand-in for Cloud Firestore (not served): documents are kept in memory, in a static store
// shared by every instance; no server is reached.

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    // document path ("collection/document") -> fields
    static final Map<String, Map<String, Object>> documents = new HashMap<>();

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
