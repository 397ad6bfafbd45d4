package com.jallatix.secure.msg.mininphoto.callback;

/**
 * Reports a progress index (0-100).
 */
public interface IndexListener {
    void onIndex(int index);
}
