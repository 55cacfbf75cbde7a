// Stand-in for Firebase Firestore (com.google.firebase.firestore.Source): where a read may look; the on-device store answers all of them.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
