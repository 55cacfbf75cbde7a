// Stand-in for Firebase Firestore (com.google.firebase.firestore.FirebaseFirestore): a document store on this device, only the members this app calls.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    /**
     * Firestore throws here once the instance has been used; this stub always accepts.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) {
            throw new NullPointerException("Provided settings must not be null.");
        }
        this.settings = settings;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(DocumentReference.checkPath(collectionPath, "collection"));
    }

    /**
     * Runs once; Firestore may rerun it if documents it read change.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        return DocumentStore.run(() -> {
            Map<String, Map<String, Object>> documents = DocumentStore.load();
            Transaction transaction = new Transaction(documents);
            TResult result = updateFunction.apply(transaction);
            if (transaction.commit()) {
                DocumentStore.save(documents);
            }
            return result;
        });
    }
}
