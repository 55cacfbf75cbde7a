// Stand-in for Spotlight 1.x (com.takusemba.spotlight): only the members this app calls.
package com.takusemba.spotlight;

public interface OnTargetStateChangedListener<T> {
    void onStarted(T target);

    void onEnded(T target);
}
