// Stand-in for Firebase Firestore (com.google.firebase.firestore.CollectionReference): a collection of the on-device document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference {

    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + DocumentReference.checkPath(documentPath, "document"));
    }

    /** Every source reads the same on-device documents. */
    public Task<QuerySnapshot> get(Source source) {
        return DocumentStore.run(() -> {
            List<QueryDocumentSnapshot> documents = new ArrayList<>();
            String prefix = path + "/";
            // Results keep the file's order, while Firestore orders a query's results by document
            // ID.
            for (Map.Entry<String, Map<String, Object>> entry : DocumentStore.load().entrySet()) {
                String documentPath = entry.getKey();
                if (documentPath.startsWith(prefix) && documentPath.indexOf('/', prefix.length()) < 0 && entry.getValue() != null) {
                    documents.add(new QueryDocumentSnapshot(entry.getValue()));
                }
            }
            return new QuerySnapshot(documents);
        });
    }
}
