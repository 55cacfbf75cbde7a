// Stand-in for rxfirebase2-firestore (com.androidhuman.rxfirebase2.firestore.RxFirebaseFirestore): a document read as a Single, only the member this app calls.
package com.androidhuman.rxfirebase2.firestore;

import com.androidhuman.rxfirebase2.firestore.model.Value;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import io.reactivex.Single;

public final class RxFirebaseFirestore {

    private RxFirebaseFirestore() {
    }

    /** Emits the document, or an empty value when it does not exist. */
    public static Single<Value<DocumentSnapshot>> data(DocumentReference ref) {
        return Single.create(emitter -> ref.get()
                .addOnSuccessListener(snapshot -> emitter.onSuccess(snapshot.exists() ? Value.of(snapshot) : Value.<DocumentSnapshot>empty()))
                .addOnFailureListener(emitter::onError));
    }
}
