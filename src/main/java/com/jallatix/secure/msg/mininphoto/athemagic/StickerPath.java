/*
 * Builds a sticker's file path: a relative 'stickersmall/' path when a small sticker name is set,
 * otherwise an absolute path under Photo_Res/element/ on external storage.
 */
package com.jallatix.secure.msg.mininphoto.athemagic;

import android.os.Environment;

public class StickerPath {

    private static final String photoResDir = Environment.getExternalStorageDirectory() + "/" + "Photo_Res/element/";

    private String fileName;

    private String smallStickerName;

    public String getPath() {
        // With fileName 'a.png' and no small name this returns <external
        // storage>/Photo_Res/element/a.png.
        if (smallStickerName != null) {
            return "stickersmall/" + smallStickerName;
        }
        return photoResDir + fileName;
    }

    /**
     * Ignores smallStickerName and always uses fileName.
     */
    public String getSmallPath(String folderName) {
        return "stickersmall/" + folderName + "/" + fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean hasSmallStickerName() {
        return smallStickerName != null;
    }

    public void setSmallStickerName(String smallStickerName) {
        this.smallStickerName = smallStickerName;
    }

}
