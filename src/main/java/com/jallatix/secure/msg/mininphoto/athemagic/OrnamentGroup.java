/*
 * Mutable description of a sticker group with a name, category, id and a list of sticker paths
 * that grows through addItem.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import java.util.ArrayList;

public class OrnamentGroup {

    private ArrayList<StickerPath> items = new ArrayList<>();

    private String name;

    private String category;

    private String id;

    public OrnamentGroup() {

    }

    public String getCategory() {
        return category;
    }

    public void addItem(StickerPath item) {
        items.add(item);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Builds a relative path from category and id, so category cute with id 3 gives
     * stickersmall/cute/3. An unset field appears in the path as the text null.
     */
    public String getPath() {
        return "stickersmall/" + category + "/" + id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so changes a caller makes show up in the group.
     */
    public ArrayList<StickerPath> getItems() {
        return items;
    }
}
