/*
 * Configures process-wide services once at application start: Bugly crash reporting and upgrade
 * checks, tagged with a fixed channel and a device ID built from a stored preference, then the
 * FileDownloader library.
 */
package com.garsavel.huiben;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;

import java.io.File;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class VTApp extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.showInterruptedStrategy= true;//开启基于灵动开关的可中断的弹窗模式
        BuglyStrategy strategy = new BuglyStrategy();
        SharedPreferences sharedPreferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        // The stored "series" value is appended to a fixed prefix to form the device ID reported
        // to Bugly.
        String series = sharedPreferences.getString("series", "");
        strategy.setAppChannel("jxwznyysj_phone");   //设置渠道
        strategy.setDeviceID("jxwznyysj"+series);   //设置设备ID
        Bugly.init(getApplicationContext(), "BUGLY_APP_ID", false,strategy);
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);
        // Files go to a "jwar" folder at the external storage root; at most 2 tasks run at once,
        // failures retry up to 3 times, and connects time out after 15000 ms.
        builder.configFileDownloadDir(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"jwar");
        builder.configDownloadTaskSize(2);
        builder.configRetryDownloadTimes(3);
        builder.configDebugMode(false);
        builder.configConnectTimeout(15000);
        FileDownloadConfiguration configuration = builder.build();
        FileDownloader.init(configuration);
    }
}
