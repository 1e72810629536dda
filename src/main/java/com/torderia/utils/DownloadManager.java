/*
 * Downloads a file from the "url" field of a server JSON message into a download folder on
 * external storage, then opens the package installer for it. checkUpdate stores the message. In
 * foreground mode it posts to a main-looper Handler that shows a prompt; accepting the prompt
 * shows a progress dialog, and that dialog starts the worker thread. In background mode the
 * instance is registered in downLoadMap and the thread starts at once, with no UI. The worker
 * thread shares progress, cancelUpdate, mSavePath and message with the UI thread and reports to it
 * only through Handler messages.
 */
package com.torderia.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.torderia.commontools.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新操作类
 */
public class DownloadManager {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 显示升级提示 */
	private static final int SHOW_NOTICE_DIALOG = 3;
	/* 显示进度框 */
	private static final int SHOW_DOWNLOAD_DIALOG = 4;
	private Context mContext;
	/* 下载中的对话框 */
	private Dialog mDownloadDialog;
	/* 记录进度条 */
	private int progress;
	/* 是否取消下载 */
	private boolean cancelUpdate = false;
	/* 是否后台下载 */
	private boolean isBack = false;
	/* 进度条 */
	private ProgressBar mProgress;
	/* 下载的服务端消息 */
	JSONObject message;
	/* 保存路径 */
	private String mSavePath;
	/** 文件名 **/
	private String filename;

	public DownloadManager(Context context, String filename, boolean isBack) {
		mContext = context;
		this.filename = filename;
		this.isBack = isBack;

		// The Handler is bound to the main looper, so dialog, progress and install work runs on
		// the UI thread even though the download thread sends the messages.
		mHandler = new Handler(mContext.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				/* 正在下载 */
				case DOWNLOAD:
					// 刷新进度
					mProgress.setProgress(progress);
					break;
				/* 下载完成 */
				case DOWNLOAD_FINISH:
					// 安装文件
					installApk();
					break;

				case SHOW_NOTICE_DIALOG:
					showNoticeDialog();
					break;

				case SHOW_DOWNLOAD_DIALOG:
					showDownloadDialog();
				}
			}
		};
	}

	/**
	 * Keyed by file name, this map holds only background downloads while they run. The worker's
	 * finally block removes the entry.
	 */
	public static Map<String, DownloadManager> downLoadMap = Collections.synchronizedMap(new HashMap<String, DownloadManager>());

	/**
	 * isUpdate always returns true, so each call stores the message and starts one of the two
	 * paths.
	 */
	public void checkUpdate(JSONObject message) {

		// 检测版本信息
		if (isUpdate(message)) {

			if (!isBack) {
				// In the foreground path, the download starts only after the user accepts the
				// notice dialog.
				mHandler.sendEmptyMessage(SHOW_NOTICE_DIALOG);
			} else {
				downLoadMap.put(filename, this);
				downloadApk();
			}
		}

	}

	private Handler mHandler;

	/**
	 * 保存服务端消息，始终返回需要下载
	 */
	private boolean isUpdate(JSONObject message) {
		this.message = message;

        return true;

	}

	/**
	 * 获取软件版本号
	 * 
	 * @param context
	 * @return
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("马上下载~精彩呈现！");
		try {
			// If the JSON has no "message" key, the error is printed and the dialog appears
			// without body text.
			builder.setMessage(message.getString("message"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 更新
		builder.setPositiveButton("马上下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				mHandler.sendEmptyMessage(SHOW_DOWNLOAD_DIALOG);
			}
		});
		// 稍后更新
		builder.setNegativeButton("一会再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载，马上呈现。。");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.common_utils_softupdate_progress,
				null);
		// The progress bar is assigned here, before downloadApk runs, because the DOWNLOAD handler
		// case uses it; background runs never send DOWNLOAD.
		mProgress = v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/moneyshake/";
					// The save path is set only when external storage is mounted. Otherwise
					// nothing downloads and installApk finds no file.
					mSavePath = sdpath + "download";
					try {
						URL url = new URL(message.getString("url"));
						// 创建连接
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						// 获取文件大小
						int length = conn.getContentLength();
						// 创建输入流
						InputStream is = conn.getInputStream();
						File file = new File(mSavePath);
						// 判断文件目录是否存在
						if (!file.exists()) {
							file.mkdirs();
						}
						File apkFile = new File(mSavePath, filename);

						boolean needDo = false;
						// An existing file whose size equals Content-Length is reused. For
						// example, a 5,000,000-byte file against a length of 5,000,000 skips
						// straight to finish. A partial file from a cancelled run differs in size
						// and is fetched again. When the server sends no length, getContentLength
						// returns -1, so the file is always downloaded again.
						if (apkFile.length() != length) {
							needDo = true;
							FileOutputStream fos = new FileOutputStream(apkFile);
							int count = 0;
							// 缓存
							byte buf[] = new byte[1024];
							// 写入到文件中
							do {
								int numread = is.read(buf);
								// read returns -1 at end of stream; clamping keeps that from
								// subtracting from the byte count.
								count += Math.max(numread, 0);

								if (!isBack) {
									// 计算进度条位置
									int temp = (int) (((float) count / length) * 100);
									if (temp != progress) {
										progress = temp;
										mHandler.sendEmptyMessage(DOWNLOAD);
									}
								}

								// Both -1 and 0 from read end the loop, and only then is
								// DOWNLOAD_FINISH sent. Leaving through cancelUpdate sends no
								// finish message.
								if (numread <= 0) {
									if (!isBack) {
										// 下载完成
										mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
									}
									break;
								}
								// 写入文件
								fos.write(buf, 0, numread);
							} while (!cancelUpdate);// 点击取消就停止下载.
							fos.close();
							is.close();
						}

						if (!needDo) {
							is.close();
							if (!isBack) {
								// 下载完成
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							}
							// 文件已存在，不关闭下载对话框
							return;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This runs on every exit, including the early return for a reused file, so a
				// filename never stays registered after its thread ends.
				if (downLoadMap.containsKey(filename)) {
					downLoadMap.remove(filename);
				}
			}

			// 取消下载对话框显示
			if (mDownloadDialog != null && mDownloadDialog.isShowing())
				mDownloadDialog.dismiss();
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// The file is looked up by the same save path and name the worker used.
		File apkfile = new File(mSavePath, filename);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// 7.0起不能对外给出file://地址，经FileProvider给出
		Uri uri = Uri.fromFile(apkfile);
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			// This authority must match a FileProvider the app declares. Read permission is
			// granted so the installer can open the content URI.
			uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".android7.fileprovider", apkfile);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
