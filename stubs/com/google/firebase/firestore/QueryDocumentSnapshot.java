// Stand-in for Firebase Firestore (com.google.firebase.firestore.QueryDocumentSnapshot): a document a collection read found; it always exists.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(Map<String, Object> data) {
        super(data);
    }
}
