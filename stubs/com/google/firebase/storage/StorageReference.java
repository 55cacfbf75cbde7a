// Stand-in for Firebase Storage (com.google.firebase.storage.StorageReference): a path in the storage bucket; nothing is transferred.
package com.google.firebase.storage;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }
}
