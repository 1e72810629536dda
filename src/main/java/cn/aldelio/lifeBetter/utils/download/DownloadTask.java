/*
 * Streams a URL to its local file on a worker thread and reports to a DownloadListener.
 * doInBackground stores the URL, copies the response body in 1 KB chunks while publishing
 * percentages, and returns whether it finished without an exception. onProgressUpdate forwards
 * only increasing percentages, and onPostExecute or onCancelled reports the end.
 * getDownloadFilePath gives the same path for the same URL, so callers can find or delete the file
 * later.
 */
package cn.aldelio.lifeBetter.utils.download;

import android.os.AsyncTask;
import android.os.Environment;

import com.torderia.app.AppController;
import com.torderia.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个地址到固定的本地文件（应用外部存储的 Download 目录，文件名取自地址）
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {

    private DownloadListener listener;
    private String downloadUrl;
    /**
     * Highest percentage already reported. It starts at 0, so a 0% update is never forwarded.
     */
    private int lastProgress;

    public DownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 地址对应的本地文件绝对路径
     */
    public static String getDownloadFilePath(String url) {
        File directory = AppController.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(directory, FileUtil.getFileName(url)).getAbsolutePath();
    }

    public void deleteDownloadFile() {
        // Relies on downloadUrl, which is only set once doInBackground has run.
        new File(getDownloadFilePath(downloadUrl)).delete();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        downloadUrl = params[0];
        File file = new File(getDownloadFilePath(downloadUrl));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            int contentLength = conn.getContentLength();
            InputStream is = conn.getInputStream();
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            long total = 0;
            int numread;
            // A cancel ends the loop early but still returns true; AsyncTask then calls
            // onCancelled instead of onPostExecute.
            while ((numread = is.read(buf)) != -1 && !isCancelled()) {
                fos.write(buf, 0, numread);
                total += numread;
                if (contentLength > 0) {
                    // For example, 51200 of 204800 bytes gives 25. When the length is unknown
                    // (-1), no progress is published.
                    publishProgress((int) (total * 100 / contentLength));
                }
            }
            fos.close();
            is.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values[0] > lastProgress) {
            lastProgress = values[0];
            listener.onProgress(lastProgress);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            listener.onSuccess(this);
        } else {
            listener.onFail(this);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCanceled(this);
    }
}
