/*
 * Reads base_stick_paper.xml from the assets with a pull parser into a list of OrnamentGroup
 * entries, each holding the StickerPath of its element tags. The list is kept in a static cache,
 * so later calls return it without reading the file again.
 */
package com.jallatix.secure.msg.mininphoto.ddemxmain;

import android.content.Context;
import android.util.Xml;

import com.jallatix.secure.msg.mininphoto.athemagic.OrnamentGroup;
import com.jallatix.secure.msg.mininphoto.athemagic.StickerPath;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class StickerTypeParser {

    private static ArrayList<OrnamentGroup> stickerTypeCache;

    public static ArrayList loadStickerTypes(Context context) {
        // The cache stays null if the asset cannot be opened, so the next call parses again; an
        // error after the list is created caches the groups finished before it.
        if (stickerTypeCache != null) {
            return stickerTypeCache;
        }
        ArrayList<OrnamentGroup> stickerTypes = null;
        StickerPath sticker = null;
        InputStream in = null;
        OrnamentGroup stickerType = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            in = context.getAssets().open("base_stick_paper.xml");
            parser.setInput(in, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        stickerTypes = new ArrayList<OrnamentGroup>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("type".equals(name)) {
                            stickerType = new OrnamentGroup();
                        } else if ("id".equals(name)) {
                            // Fields go to the most recently opened group or element, so id, name
                            // and type_thumb must sit inside a type tag, and thumb and res inside
                            // an element, or the null holder throws and parsing stops.
                            stickerType.setId(parser.nextText());
                        } else if ("element".equals(name)) {
                            sticker = new StickerPath();
                        } else if ("name".equals(name)) {
                            stickerType.setName(parser.nextText());
                        } else if ("type_thumb".equals(name)) {
                            stickerType.setCategory(parser.nextText());
                        } else if ("thumb".equals(name)) {
                            sticker.setFileName(parser.nextText());
                        } else if ("res".equals(name)) {
                            // Prefixes the file with the group name read so far, e.g. name "cute"
                            // and res "a.png" give "cute/a.png"; name must come before res.
                            sticker.setSmallStickerName(stickerType.getName() + "/" + parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing tags hand the finished element to its group and the group to the
                        // list, then clear the holder for the next one.
                        if ("element".equals(name)) {
                            stickerType.addItem(sticker);
                            sticker=null;
                        } else if ("type".equals(name)) {
                            stickerTypes.add(stickerType);
                            stickerType=null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stickerTypeCache = stickerTypes;
        closeStream(in);
        return stickerTypeCache;
    }

    public static void closeStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {

            }
        }
    }
}
