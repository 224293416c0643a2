/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.renrorio.tqw.utils;

import android.os.Environment;

public class SDCardUtil {

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
