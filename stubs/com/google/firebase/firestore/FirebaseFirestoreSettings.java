// Stand-in for Firebase Firestore (com.google.firebase.firestore.FirebaseFirestoreSettings): the settings the app passes; the stand-in always keeps its documents on the device.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    private final long cacheSizeBytes;
    private final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        cacheSizeBytes = builder.cacheSizeBytes;
        persistenceEnabled = builder.persistenceEnabled;
    }

    public static final class Builder {

        private long cacheSizeBytes = 100 * 1024 * 1024;
        private boolean persistenceEnabled = true;

        /**
         * Any size is accepted here, unlike Firestore, which throws IllegalArgumentException below
         * 1 MB except for CACHE_SIZE_UNLIMITED.
         */
        public Builder setCacheSizeBytes(long cacheSizeBytes) {
            this.cacheSizeBytes = cacheSizeBytes;
            return this;
        }

        public Builder setPersistenceEnabled(boolean persistenceEnabled) {
            this.persistenceEnabled = persistenceEnabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
