// Stand-in for Firebase Firestore (com.google.firebase.firestore.Transaction): reads then writes on the on-device store, applied together when the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Transaction {

    private final Map<String, Map<String, Object>> documents;
    private final List<Write> writes = new ArrayList<>();

    Transaction(Map<String, Map<String, Object>> documents) {
        this.documents = documents;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        if (!writes.isEmpty()) {
            throw new IllegalStateException("Firestore transactions require all reads to be executed before all writes.");
        }
        Map<String, Object> data = documents.get(documentRef.getPath());
        return new DocumentSnapshot(data == null ? null : new LinkedHashMap<>(data));
    }

    public Transaction set(DocumentReference documentRef, Object data) {
        Map<String, Object> fields = DocumentStore.toData(data);
        writes.add(new Write(documentRef.getPath(), fields, null, null));
        return this;
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid field path: '" + field + "'");
        }
        writes.add(new Write(documentRef.getPath(), null, field, DocumentStore.toValue(value)));
        return this;
    }

    /** Applies the writes to the documents, all or none; false when there was none. */
    boolean commit() throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>(documents);
        for (Write write : writes) {
            if (write.fields != null) {
                result.put(write.path, write.fields);
            } else {
                Map<String, Object> current = result.get(write.path);
                if (current == null) {
                    throw new FirebaseFirestoreException("No document to update: " + write.path, FirebaseFirestoreException.Code.NOT_FOUND);
                }
                Map<String, Object> fields = new LinkedHashMap<>(current);
                fields.put(write.field, write.value);
                result.put(write.path, fields);
            }
        }
        documents.clear();
        documents.putAll(result);
        return !writes.isEmpty();
    }

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private static final class Write {

        final String path;
        final Map<String, Object> fields;
        final String field;
        final Object value;

        Write(String path, Map<String, Object> fields, String field, Object value) {
            this.path = path;
            this.fields = fields;
            this.field = field;
            this.value = value;
        }
    }
}
