package com.jallatix.secure.msg.mininphoto.callback;

/**
 * Answer of a confirmation popup: onStart when confirmed, onStop when cancelled.
 */
public interface LifecycleListener {
    void onStart();

    void onStop();
}
