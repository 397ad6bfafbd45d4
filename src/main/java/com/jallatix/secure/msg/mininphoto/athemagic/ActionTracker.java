package com.jallatix.secure.msg.mininphoto.athemagic;

/**
 * Records the time of the user's last action in an editor (a tap, a save, a back).
 */
public class ActionTracker {

    private static long lastActionTime;

    public static void track() {
        lastActionTime = System.currentTimeMillis();
    }
}
