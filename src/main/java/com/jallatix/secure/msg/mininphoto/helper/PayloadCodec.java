package com.jallatix.secure.msg.mininphoto.helper;

import com.selnodex.remoteconfig.Utils;

/**
 * Decodes the "data" field of the server's answers: hex text of the DES-encrypted JSON payload.
 */
public class PayloadCodec {

    private static final String KEY = "mnphoto1";

    public static String decode(String data) {
        return Utils.decryptHex(KEY, data);
    }
}
