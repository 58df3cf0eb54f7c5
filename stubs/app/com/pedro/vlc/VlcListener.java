// Stand-in for the VLC player library (com.pedro.vlc): how the player reports the outcome.
package com.pedro.vlc;

public interface VlcListener {
    void onComplete();

    void onError();
}
