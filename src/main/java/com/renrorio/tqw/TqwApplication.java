package com.renrorio.tqw;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrorio.tqw.service.DownloadService;

import cn.jpush.android.api.JPushInterface;

/** Starts the image loader that every screen uses, the push service and the download service. */
public class TqwApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Init must run before any list binds, because every adapter calls
        // ImageLoader.getInstance().displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        // running before the first download, so that ApkUtil.down's broadcast finds its receiver
        startService(new Intent(this, DownloadService.class));
    }
}
