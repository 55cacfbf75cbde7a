// Stand-in for Firebase Firestore (com.google.firebase.firestore.DocumentReference): a document of the on-device document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + checkPath(collectionPath, "collection"));
    }

    public Task<DocumentSnapshot> get() {
        return DocumentStore.run(() -> new DocumentSnapshot(DocumentStore.load().get(path)));
    }

    String getPath() {
        return path;
    }

    /**
     * Checks no segment count, unlike Firestore, which rejects a collection path such as "a/b".
     */
    static String checkPath(String path, String kind) {
        if (path == null) {
            throw new NullPointerException("Provided " + kind + " path must not be null.");
        }
        if (path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("//")) {
            throw new IllegalArgumentException("Invalid " + kind + " path: '" + path + "'");
        }
        return path;
    }
}
