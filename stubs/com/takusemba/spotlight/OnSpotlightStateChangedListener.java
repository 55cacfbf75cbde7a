// Stand-in for Spotlight 1.x (com.takusemba.spotlight): only the members this app calls.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
