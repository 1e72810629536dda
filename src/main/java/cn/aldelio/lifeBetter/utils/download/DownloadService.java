/*
 * Hands out a binder that holds a single DownloadTask. startDownload runs a task only when none is
 * held, so callers must call reset after a task ends before another start has any effect.
 */
package cn.aldelio.lifeBetter.utils.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 后台下载服务，同一时间只下载一个任务
 */
public class DownloadService extends Service {

    private DownloadTask downloadTask;

    private DownloadBinder mBinder = new DownloadBinder();

    public class DownloadBinder extends Binder {

        public void startDownload(String url, DownloadListener listener) {
            // A second call while a task is held is ignored, and so is its listener.
            if (downloadTask == null) {
                downloadTask = new DownloadTask(listener);
                downloadTask.execute(url);
            }
        }

        /**
         * 任务结束后调用，之后可开始新的下载
         */
        public void reset() {
            downloadTask = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
