// Stand-in for Firebase Firestore (com.google.firebase.firestore.FirebaseFirestoreException): why an operation of the on-device store failed.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    public enum Code {
        NOT_FOUND
    }
}
