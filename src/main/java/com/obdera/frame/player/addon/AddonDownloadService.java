/*
 * Fetches a native library file into a download cache and copies it into an install directory
 * given by the starting intent, reporting each stage by broadcast. onStartCommand copies directly
 * when the cached file already exists, otherwise it starts AddonDownloader on a worker thread,
 * writing under a temporary name and handing it the EventHandler. EventHandler handles code 5
 * (progress, with a percent map), 6 (finished: rename, then copy) and -1 (failure: pause and
 * stop); the connectivity receiver feeds that same failure path. Every outcome is broadcast with
 * BROADCAST_DOWNLOAD_ACTION and a "cmd" extra, and isDownloading allows one run at a time.
 */
package com.obdera.frame.player.addon;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.frame.cwarepackage.download.DownloadUtil;
import com.obdera.frame.log.Logger;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.SDCardUtil;
import com.obdera.lib.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class AddonDownloadService extends Service {

    private final static String DOWNLOADURL = "http://downloads.example/android/libarm.so";
    private final static String FILENAME = "libarm.so";
    /**
     * The suffix marks an unfinished download; code 6 renames the file without it.
     */
    private final static String TP = ".tp";
    public final static String BROADCAST_DOWNLOAD_ACTION = "com.obdera.libarm.downlaod";

    /**
     * Number of threads passed to AddonDownloader.
     */
    private static final int THREADNUMS = 3;

    private String fileCachePath;
    private EventHandler handler;
    private Context mContext;
    /**
     * Set when a start command is accepted and cleared when a run ends in success, failure or lack
     * of storage; while it is true, further start commands are ignored.
     */
    private boolean isDownloading = false;

    private String addonSetupPath;

    private AddonDownloader addonDownloader;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        handler = new EventHandler();
        // The cache path may be null or empty, which onStartCommand checks before using it.
        fileCachePath = DownloadUtil.getAvalilableDownloadPath();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, filter);
    }

    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When DownloadUtil reports that downloading is not allowed on the current network,
            // the same -1 path as a download error runs, pausing the download and stopping the
            // service.
            if (!DownloadUtil.checkAvalilableDownloadByNetwork(context)) {
                Message msg = new Message();
                msg.what = -1;
                handler.sendMessage(msg);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent is null when the system restarts the service after killing it, so nothing starts
        // in that case.
        if (!isDownloading && intent != null) {
            isDownloading = true;
            // The install directory comes only from this extra; without it no download or copy
            // starts.
            if (intent.hasExtra("vitamioLibARMPath")) {
                addonSetupPath = intent.getStringExtra("vitamioLibARMPath");
                if (StringUtil.isNotNull(fileCachePath)
                        && SDCardUtil.detectAvailableDirectory(fileCachePath)) {
                    File addonFile = new File(fileCachePath, FILENAME);
                    // The final name without the temporary suffix exists only after a finished
                    // download, so that file is copied without downloading again.
                    if (!addonFile.exists()) {
                        startDownloadFile();
                    } else {
                        startCopy();
                    }
                } else {
                    // No usable cache directory: any downloader is paused, and a -1 broadcast
                    // carrying a message text is sent before stopping.
                    if (addonDownloader != null) {
                        addonDownloader.setPause(true);
                    }
                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction(BROADCAST_DOWNLOAD_ACTION);
                    serviceIntent.putExtra("cmd", -1);
                    serviceIntent.putExtra("msg", "存储卡空间不足");
                    sendBroadcast(serviceIntent);
                    isDownloading = false;
                    stopSelf();
                }
            }
        }
        // Returns the Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownloadFile() {
        new Thread(new Runnable() {
            public void run() {
                String android_id = KeyUtil.getKeyAndroidId(mContext);
                addonDownloader = new AddonDownloader(DOWNLOADURL, fileCachePath,
                        android_id, FILENAME + TP, THREADNUMS, handler, mContext);
                try {
                    addonDownloader.download();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void startCopy() {
        new Thread() {
            public void run() {
                FileUtil.createFolder(addonSetupPath);
                File toFile = new File(addonSetupPath, FILENAME);
                try {
                    // A failure here is only printed; the toFile.exists() check below then routes
                    // the run to the -1 broadcast.
                    toFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File fromFile = new File(fileCachePath, FILENAME);
                // cmd 8 reports a finished install and -1 a failed copy; either way the flag is
                // cleared and the service stops.
                if (toFile.exists() && FileUtil.copyFile(fromFile, toFile)) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction(BROADCAST_DOWNLOAD_ACTION);
                    serviceIntent.putExtra("cmd", 8);
                    sendBroadcast(serviceIntent);
                } else {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setAction(BROADCAST_DOWNLOAD_ACTION);
                    serviceIntent.putExtra("cmd", -1);
                    sendBroadcast(serviceIntent);
                }

                isDownloading = false;
                stopSelf();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        if (addonDownloader != null) {
            // Asks a running downloader to pause before the receiver is unregistered and the
            // service goes away.
            addonDownloader.setPause(true);
        }
        unregisterReceiver(networkStateReceiver);
        networkStateReceiver = null;
        super.onDestroy();
    }

    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Intent serviceIntent = new Intent();
            // msg.obj is read only for code 5; -1 messages are built without a map.
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            switch (msg.what) {
                case -1:
                    if (addonDownloader != null) {
                        addonDownloader.setPause(true);
                    }
                    serviceIntent.setAction(BROADCAST_DOWNLOAD_ACTION);
                    serviceIntent.putExtra("cmd", -1);
                    sendBroadcast(serviceIntent);
                    isDownloading = false;
                    stopSelf();
                    break;
                case 5:
                    // download progress
                    String percent = String.valueOf(map.get("percent"));
                    serviceIntent.setAction(BROADCAST_DOWNLOAD_ACTION);
                    serviceIntent.putExtra("cmd", 5);
                    serviceIntent.putExtra("percent", percent);
                    Logger.i("Addon", percent);
                    sendBroadcast(serviceIntent);
                    break;
                case 6:
                    // download finished: drop the temp suffix, then install
                    serviceIntent.setAction(BROADCAST_DOWNLOAD_ACTION);
                    serviceIntent.putExtra("cmd", 6);
                    sendBroadcast(serviceIntent);
                    // For a cache path "/c" this renames "/c/libarm.so.tp" to "/c/libarm.so".
                    String newFileName = fileCachePath + File.separator
                            + FILENAME;
                    String oldFileName = newFileName + TP;
                    // Copying starts only when the rename succeeds.
                    if (FileUtil.renameFile(oldFileName, newFileName)) {
                        startCopy();
                    }
                    break;
            }
        }
    }

}
