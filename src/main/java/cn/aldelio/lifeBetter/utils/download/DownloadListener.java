/*
 * Callbacks through which a DownloadTask reports rising percentages and how it ended; each outcome
 * callback passes the task itself.
 */
package cn.aldelio.lifeBetter.utils.download;

/**
 * 下载事件，在主线程回调
 */
public interface DownloadListener {
    void onProgress(int progress);

    void onSuccess(DownloadTask task);

    void onFail(DownloadTask task);

    void onCanceled(DownloadTask task);

    void onPaused(DownloadTask task);
}
