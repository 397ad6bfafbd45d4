/*
 * Plain mutable holder for one album: the path of an image file used as its cover, a display name
 * and an item count, set through setters and read when rows are bound.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

public class AlbumInfo {
    private String path;

    private String name;

    private int count;

    public String getPath() {
        return path;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }
}
