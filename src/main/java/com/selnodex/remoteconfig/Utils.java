/*
 * Static helpers for screen-unit conversion, the app's version code, a network check, a scan for a
 * fixed set of installed packages, and hex-encoded DES decryption. decryptHex chains hexToBytes,
 * desKey with makeDesKey, and desDecrypt, and turns any failure along that path into an empty
 * string.
 */
package com.selnodex.remoteconfig;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * Divides by density and adds 0.5 before truncating, which rounds to the nearest dp: 1080 px
     * at density 2.75 gives 392.7 + 0.5, so 393.
     */
    public static int pxToDp(Context context,float pxValue, int sign) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue  /scale + 0.5f);
    }

    // 获取当前版本
    public static String getVersionCode(Context mContext) {
        // Returns the integer versionCode as text, or the initial empty string when the package
        // lookup fails.
        String versionCode="";
        PackageManager pm=mContext.getPackageManager();
        try {
            PackageInfo packageInfo=pm.getPackageInfo(mContext.getPackageName(), 0);
             versionCode=packageInfo.versionCode+"";

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return versionCode;

    }

    // 解密字符
    public static String decryptHex(String key, String data) {
        // desDecrypt returns null on failure, which makes new String throw. That exception and any
        // hex parse error are caught here, leaving the empty result.
        String result = "";
        try {
            result = new String(desDecrypt(key,hexToBytes(data)));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Uses at most the first 8 bytes of key and leaves the rest zero for a shorter key, so any key
     * longer than 8 bytes acts the same as its first 8.
     */
    public static Key makeDesKey(byte key[]) {
        byte keyBytes[] = new byte[8];
        for (int i = 0; (i < key.length) && (i < keyBytes.length); i++)
            keyBytes[i] = key[i];
        return new SecretKeySpec(keyBytes, "DES");
    }

    // 判断是否安装社交工具
    public static boolean isSocialAppInstalled(Context context, int type) {
        String packageNames[] = null;
        String whatsApp[] = { "com.facebook.katana", "com.facebook.orca",
                "com.facebook.lite",
                "com.instagram.android",
                "com.facebook.mlite",
                "com.facebook.Mentions",
                "com.whatsapp",
                "com.whatsapp.wallpaper" };
        packageNames = whatsApp;

        PackageManager manager = context.getPackageManager();

        // Returns true at the first package in this list of eight that PackageManager knows.
        // Through GET_UNINSTALLED_PACKAGES this includes packages removed with their data kept; a
        // miss throws NameNotFoundException and the loop moves on.
        for (int i = 0; i < packageNames.length; i++) {
            try {
                ApplicationInfo info = manager.getApplicationInfo(
                        packageNames[i], PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return false;
    }

    /**
     * Reads two characters per byte, so "0aff" becomes {10, -1}. An odd-length input makes the
     * last two-character read run past the end and throw, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String src) {
        byte[] srcBytes = src.getBytes();
        int len = srcBytes.length;
        byte[] returnBytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            String subStr = new String(srcBytes, i, 2);
            returnBytes[i / 2] = (byte) Integer.parseInt(subStr, 16);
        }
        return returnBytes;
    }

    // 解密
    public static byte[] desDecrypt(String key, byte[] dataBytes) {
        byte[] desString = null;
        try {
            // Decrypts with the provider's default transformation for "DES". On any error the
            // stack trace is printed and null is returned.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey(key));
            desString = cipher.doFinal(dataBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return desString;
    }

    public static Key desKey(String key) {
        // getBytes uses the default charset, so a non-ASCII key yields more bytes, of which
        // makeDesKey keeps eight.
        byte[] dataBytes = key.getBytes();
        return makeDesKey(dataBytes);
    }

    public static boolean isNetworkConnected(Context context) {

        boolean isConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A network that is still connecting counts as connected; with no active network the
        // result stays false.
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null) {

            isConnected = info.isConnectedOrConnecting();

        }

        return isConnected;
    }

}
