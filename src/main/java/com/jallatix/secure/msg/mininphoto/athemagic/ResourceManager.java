/*
 * Process-wide registry of sticker views. getInstance lazily creates one shared manager, and the
 * list lives in a static field, so every caller adds to, reads and clears the same items.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import com.jallatix.secure.msg.mininphoto.ddemxmain.StickerView;

import java.util.ArrayList;
import java.util.List;

public class ResourceManager {

    private static ResourceManager instance;

    private static List<StickerView> items = new ArrayList<>();

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void addItem(StickerView item) {
        items.add(item);
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<StickerView> getItems() {
        return items;
    }

    public void clearItems() {
        items.clear();
    }


}
