package com.jallatix.secure.msg.mininphoto.athemagic;

/**
 * A downloaded poster: its id, its thumbnail file and its frame image file.
 */
public class FavoriteItem {

    private String id;

    private String thumbnail;

    private String url;

    public FavoriteItem(String id, String thumbnail, String url) {
        this.id = id;
        this.thumbnail = thumbnail;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }
}
