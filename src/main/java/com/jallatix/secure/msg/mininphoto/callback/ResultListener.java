package com.jallatix.secure.msg.mininphoto.callback;

import java.util.List;

/**
 * Result of a permission request: onDone when granted, onItems with the refused permissions,
 * onText with the refused one when a single permission was asked for.
 */
public interface ResultListener {
    void onText(String msg);

    void onItems(List<String> items);

    void onDone();
}
