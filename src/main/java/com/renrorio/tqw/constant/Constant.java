package com.renrorio.tqw.constant;

import android.content.Context;
import android.os.Environment;

/** 常量 */
public class Constant {

    /** The context that ShareActivity shares from (set by the screens that open it). */
    public static Context context;

    /** Broadcast actions of the download and update services. */
    public static class Action {
        /**
         * Senders and receivers match these action strings exactly, so a change here must be made
         * on both sides.
         */
        public static final String ACTION_DOWNLOAD = "com.renrorio.tqw.action.DOWNLOAD";
        public static final String ACTION_CANCELDOWNLOAD = "com.renrorio.tqw.action.CANCELDOWNLOAD";
        public static final String ACTION_SENDPROGRESS = "com.renrorio.tqw.action.SENDPROGRESS";
        public static final String ACTION_DOWNFAIL = "com.renrorio.tqw.action.DOWNFAIL";
        public static final String ACTION_UPDATE_PROGRESS = "com.renrorio.tqw.action.UPDATE_PROGRESS";
    }

    /** Where downloads are kept on the SD card. */
    public static class Path {
        /**
         * Read once when the class loads, from the external storage root at that time. Every path
         * below is built on it.
         */
        private static final String TQW_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TQW";
        /** The folder of downloaded apps. */
        public static final String APK_CACHE_PATH = TQW_DIR + "/apk";
        /** The app's own update file. */
        public static final String TQW_PATH = TQW_DIR + "/淘企网.apk";
        /** The picture taken or picked for a new head picture. */
        public static final String PHOTO_PATH = TQW_DIR + "/photo.jpg";
    }
}
