/*
 * Keeps one shared, ordered list of chosen images keyed by slot index, with lookup of a slot's URI
 * and removal by slot.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.net.Uri;

import com.jallatix.secure.msg.mininphoto.athemagic.SelectedImage;

import java.util.ArrayList;
import java.util.List;

public class SelectedStickerStore {
    private static SelectedStickerStore instance;

    private List<SelectedImage> items = new ArrayList<SelectedImage>();

    public static SelectedStickerStore getInstance() {
        if (instance == null) {
            instance = new SelectedStickerStore();
        }
        return instance;
    }

    public Uri getUriById(int index) {
        // Returns the URI of the first item with this index, or null when none matches.
        for (SelectedImage image : items) {
            if (index == image.getIndex()) {
                return image.getUri();
            }
        }
        return null;
    }


    public void addItem(SelectedImage item) {
        // Removing an equal item first means re-adding moves it to the end instead of storing it
        // twice.
        items.remove(item);
        items.add(item);
    }

    public List<SelectedImage> getItems() {
        return items;
    }

    public void removeItemById(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).getIndex()) {
                items.remove(i);
            }
        }
    }

    public void clearItems() {
        items.clear();
    }
}
