package com.jallatix.secure.msg.mininphoto.callback;

/**
 * Answer of an HTTP request, delivered on the main thread.
 */
public interface ResponseListener {
    void onSuccess(String response);

    void onFailure(String error);
}
