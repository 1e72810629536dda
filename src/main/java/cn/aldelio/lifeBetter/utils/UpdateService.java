/*
 * Checks the server for a newer app version and drives the download, prompt and install of the
 * update package. checkUpdate fetches the "base" config on a worker thread and hands it to
 * msgHandler on the thread that built this object. A manual check opens the update window at once;
 * an automatic one reuses a cached package or downloads it in the background, then shows the
 * window. The window and the automatic path share one rule for trusting a cached package, and
 * installApk launches the installer only for a package whose name and signatures match the running
 * app. The constructor binds DownloadService, and destroy must be called to unbind it.
 */
package cn.aldelio.lifeBetter.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderGetConfig;
import cn.aldelio.lifeBetter.utils.download.DownloadListener;
import cn.aldelio.lifeBetter.utils.download.DownloadService;
import cn.aldelio.lifeBetter.utils.download.DownloadTask;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.app.AppController;
import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.commonUtils.activity.CallbackListener;
import com.torderia.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新工具
 */
public class UpdateService {

    // 升级类型
    // 手动触发
    public static final int UPDATE_TYPE_MANUAL = 11;

    // 程序打开自动触发
    public static final int UPDATE_TYPE_AUTO = 10;

    // 版本号标签
    public static final String KEY_VERSION_CODE = "versionCode";

    // 数据加载完成
    private static final int LOAD_UPDATE_DATA_DONE = 1;

    // 显示手动触发时的提示信息
    private static final int SHOW_MANUAL_MESSAGE = 2;

    /**
     * Set asynchronously in onServiceConnected after binding. Until then it is null and
     * startDownload drops requests.
     */
    private DownloadService.DownloadBinder downloadBinder; // 下载服务
    private ServiceConnection connection; // 连接服务

    /**
     * Serves as the context for binding, popups, version lookups and the installer; destroy
     * unbinds through this same activity.
     */
    BaseActivity activity;
    /**
     * Binding starts here, so every instance needs a matching destroy call to unbind.
     */
    public UpdateService(BaseActivity activity) {
        this.activity = activity;

        initDownloadService();
    }

    /**
     * 初始化下载服务，绑定服务
     */
    private void initDownloadService() {
        // Only onServiceConnected does anything; a disconnect leaves the old binder reference in
        // place.
        connection = new ServiceConnection() {
            @Override//当实例化对象创建后会回调这个方法
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadBinder = (DownloadService.DownloadBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {//当实例化对象被系统回收时会回调这个方法
            }
        };
        // 启动服务
        Intent intent = new Intent(activity, DownloadService.class);
        // BIND_AUTO_CREATE starts the service if needed. The call returns before the connection
        // exists, so a download requested very soon after construction may find downloadBinder
        // still null.
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 下载任务
     *
     * @param downloadURL 下载地址
     * @param listener    下载事件回调
     */
    private void startDownload(String downloadURL, DownloadListener listener) {
        // A request that arrives before the service is bound is ignored, with no retry.
        if (downloadBinder != null) {
            downloadBinder.startDownload(downloadURL, listener);
        }
    }

    /**
     * 检测是否有升级
     *
     * @param updateType 升级类型，主动触发/自动触发
     */
    public void checkUpdate(final int updateType) {
        // The config load runs off the main thread. Its result, possibly null, travels with
        // updateType to msgHandler, which does all the UI work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 加载配置
                DataLoaderGetConfig dataLoaderGetConfig = new DataLoaderGetConfig();
                JSONObject result = dataLoaderGetConfig.getConfig(activity, "base");

                // 向主线程发消息，弹窗更新
                Message message = msgHandler.obtainMessage();
                message.what = LOAD_UPDATE_DATA_DONE;
                // arg1 carries the trigger type through to SHOW_MANUAL_MESSAGE, which shows notes
                // only for UPDATE_TYPE_MANUAL.
                message.arg1 = updateType;
                message.obj = result;
                msgHandler.sendMessage(message);
            }
        }).start();
    }

    // 更新窗口
    CommonPopupWindow updatePopWindow = null;

    /**
     * Builds and shows the full-screen update popup. It touches views, so callers must be on the
     * main thread.
     */
    public void showUpdateWindow(final JSONObject updateData){
        // Prevents a second window, for example when a background download finishes while a manual
        // check's window is open.
        if (updatePopWindow != null && updatePopWindow.isShowing()) {// 已在显示
            return;
        }
        // Both keys are read inside the view setup; without them the window would have nothing to
        // show or download.
        if (!updateData.has("updateMessage") || !updateData.has("downloadURL")) {// 缺升级消息或下载地址，窗口无法使用
            return;
        }

        int layoutID = R.layout.popup_update;
        updatePopWindow = new CommonPopupWindow.Builder(activity)
                .setView(layoutID)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(final View parent, int layoutResId) {
                                // Fills the inflated layout: the version text, the forced or
                                // recommended label, one cell per message, and a button set chosen
                                // from the cached package state.
                                try {
                                    // 版本
                                    if (updateData.has("version")) {
                                        ((TextView) (parent.findViewById(R.id.update_version)))
                                                .setText(updateData.getString("version"));
                                    } else {
                                        ((TextView) (parent.findViewById(R.id.update_version))).setText("未获取到");
                                    }

                                    // 类型 推荐升级|强制升级
                                    boolean isForce = false;
                                    // Without minVersionCode the level text is left untouched and
                                    // the update is optional. For example, installed code 5 with
                                    // minVersionCode 6 gives a forced update, so the exit button
                                    // replaces the later button.
                                    if (updateData.has("minVersionCode")) {
                                        if (Integer.parseInt(MyUtils.getVersionCode(activity)) < Integer.parseInt(updateData.getString("minVersionCode"))) {
                                            ((TextView) (parent.findViewById(R.id.update_level))).setText("强制升级(不升级将无法使用)");
                                            isForce = true;
                                        } else {
                                            ((TextView) (parent.findViewById(R.id.update_level))).setText("推荐升级");
                                        }
                                    }

                                    // 升级消息
                                    LinearLayout messageLayout = parent.findViewById(R.id.update_content_layout);
                                    // 按【】拆分升级消息
                                    ArrayList<String> messageArrayList = getUpdateMessageList(updateData.getString("updateMessage"));
                                    LayoutInflater messageInflater = LayoutInflater.from(activity);
                                    // With no 【…】 pairs the whole message becomes a single cell.
                                    // Otherwise only the bracketed parts are shown, one cell each,
                                    // and text outside the brackets is dropped.
                                    if (messageArrayList.size() == 0) {
                                        // Inflating with a null parent gives a detached view,
                                        // which addView then attaches to the message column.
                                        LinearLayout messageView = (LinearLayout) messageInflater.inflate(R.layout.cell_update_message, null);// 动态加载布局
                                        ((TextView) (messageView.findViewById(R.id.message))).setText(updateData.getString("updateMessage"));
                                        messageLayout.addView(messageView);// 添加到主体
                                    } else {
                                        for (int i = 0; i < messageArrayList.size(); i++) {
                                            LinearLayout messageView = (LinearLayout) messageInflater.inflate(R.layout.cell_update_message, null);// 动态加载布局
                                            ((TextView) (messageView.findViewById(R.id.message))).setText(messageArrayList.get(i));
                                            messageLayout.addView(messageView);// 添加到主体
                                        }
                                    }

                                    final boolean finalIsForce = isForce;
                                    // 安装按钮点击时间
                                    View.OnClickListener installOnClick = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // The package path is derived again from
                                                // downloadURL, the same mapping used for the
                                                // download and for the file check below.
                                                String downloadFilePath = DownloadTask.getDownloadFilePath(updateData.getString("downloadURL"));
                                                File apkFile = new File(downloadFilePath);
                                                // 安装
                                                installApk(apkFile);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    // 下载按钮点击事件
                                    View.OnClickListener downloadOnClick = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // The listener updates this popup's progress label
                                                // and bar and installs on success. Success, failure
                                                // and cancel each call downloadBinder.reset(); pause
                                                // does not.
                                                startDownload(updateData.getString("downloadURL"), new DownloadListener() {
                                                    @Override
                                                    public void onProgress(int progress) {
                                                        // 更新进度条
                                                        ProgressBar progressBar = parent.findViewById(R.id.progress_bar);
                                                        ((TextView)parent.findViewById(R.id.tv_download_progress)).setText(progress + "%");
                                                        progressBar.setProgress(progress);
                                                    }

                                                    @Override
                                                    public void onSuccess(DownloadTask task) {
                                                        try {
                                                            // 弹出安装界面
                                                            String downloadFilePath = DownloadTask.getDownloadFilePath(updateData.getString("downloadURL"));
                                                            File apkFile = new File(downloadFilePath);
                                                            // 安装
                                                            installApk(apkFile);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        downloadBinder.reset();
                                                    }

                                                    // Failure and cancel delete the partial file, so a
                                                    // later window sees no cached package and offers
                                                    // download again instead of install.
                                                    @Override
                                                    public void onFail(DownloadTask task) {
                                                        //"下载失败,请重试";
                                                        task.deleteDownloadFile();

                                                        downloadBinder.reset();
                                                    }

                                                    @Override
                                                    public void onCanceled(DownloadTask task) {
                                                        //"升级取消";
                                                        task.deleteDownloadFile();
                                                        downloadBinder.reset();
                                                    }

                                                    @Override
                                                    public void onPaused(DownloadTask task) {
                                                        //"下载暂停";
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                    // 稍后更新按钮点击事件
                                    View.OnClickListener laterOnClick = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // After dismiss the field is cleared, so the next
                                            // showUpdateWindow call builds a new window.
                                            updatePopWindow.dismiss();
                                            updatePopWindow = null;
                                        }
                                    };

                                    // 退出按钮点击事件
                                    View.OnClickListener exitOnClick = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Exit is the only way out of a forced update, since
                                            // outside touches are disabled on the popup.
                                            AppController.getInstance().exit();
                                        }
                                    };

                                    // 下载文件绝对路径
                                    String downloadFilePath = DownloadTask.getDownloadFilePath(updateData.getString("downloadURL"));
                                    // The cached package lives at a path that DownloadTask derives
                                    // from downloadURL, so a different URL means a different file.
                                    final File file = new File(downloadFilePath);
                                    // 先隐藏所有按钮
                                    parent.findViewById(R.id.btn_install_now).setVisibility(View.GONE);
                                    // Every button starts hidden, then one pair is shown: install
                                    // now with later or exit, or update now with later or exit.
                                    parent.findViewById(R.id.btn_install_later).setVisibility(View.GONE);
                                    parent.findViewById(R.id.btn_update_now).setVisibility(View.GONE);
                                    parent.findViewById(R.id.btn_update_later).setVisibility(View.GONE);
                                    parent.findViewById(R.id.btn_exit).setVisibility(View.GONE);
                                    parent.findViewById(R.id.btn_exit).setOnClickListener(exitOnClick);
                                    if (file.exists()) {
                                        // A cached package is trusted only if its version code is
                                        // above the installed one and at least the server's
                                        // versionCode. For example, with installed 10, server 12
                                        // and cached 11, the first test passes but the second
                                        // fails, so the file is deleted and download is offered.
                                        // An unreadable archive gives -1 and fails.
                                        if ((getPkgVersionCode(activity, downloadFilePath) > Integer.parseInt(MyUtils.getVersionCode(activity)))
                                                && getPkgVersionCode(activity, downloadFilePath) >= Integer.parseInt(updateData.getString("versionCode"))) {
                                            parent.findViewById(R.id.btn_install_now).setVisibility(View.VISIBLE);
                                            parent.findViewById(R.id.btn_install_now).setOnClickListener(installOnClick);
                                            parent.findViewById(R.id.btn_install_later).setOnClickListener(laterOnClick);
                                            if (finalIsForce) {
                                                parent.findViewById(R.id.btn_exit).setVisibility(View.VISIBLE);
                                            } else {
                                                parent.findViewById(R.id.btn_install_later).setVisibility(View.VISIBLE);
                                            }
                                            // Returning here keeps the update buttons hidden.
                                            return;
                                        } else {
                                            // 删除本地文件
                                            file.delete();
                                        }
                                    }


                                    // 显示升级按钮
                                    parent.findViewById(R.id.btn_update_now).setVisibility(View.VISIBLE);


                                    parent.findViewById(R.id.btn_update_now).setOnClickListener(downloadOnClick);
                                    parent.findViewById(R.id.btn_update_later).setOnClickListener(laterOnClick);
                                    // Forced updates show exit instead of later, leaving the user
                                    // to update or quit.
                                    if (finalIsForce) {
                                        parent.findViewById(R.id.btn_exit).setVisibility(View.VISIBLE);
                                    } else {
                                        parent.findViewById(R.id.btn_update_later).setVisibility(View.VISIBLE);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                    }
                })
                .setOutsideTouchable(false)
                .create();

        // The popup is centered over the decor view; setOutsideTouchable(false) above keeps
        // outside taps from closing it.
        updatePopWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    // 消息句柄
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case LOAD_UPDATE_DATA_DONE: {
                    // 数据加载完成
                    final JSONObject updateData = (JSONObject) message.obj;
                    // Missing data is routed through SHOW_MANUAL_MESSAGE, so the note appears only
                    // for manual checks and automatic checks stay silent.
                    if(updateData == null || !updateData.has(KEY_VERSION_CODE)) {
                        // 显示提示(没有获取到版本号), 必须是主动触发时才显示
                        Message toastMessage = msgHandler.obtainMessage();
                        // arg1 is copied so the follow-up message keeps the manual or automatic
                        // type.
                        toastMessage.arg1 = message.arg1;
                        toastMessage.obj = "未获取到版本信息";
                        toastMessage.what = SHOW_MANUAL_MESSAGE;
                        msgHandler.sendMessage(toastMessage);
                        return;
                    }

                    try {
                        int serverVersionCode = Integer.parseInt(updateData.getString(KEY_VERSION_CODE));
                        // For example, installed 12 and server 12 count as latest; server 13 needs
                        // an update.
                        if(!isLatestVersion(activity, serverVersionCode)){
                            // 需要更新
                            if(message.arg1 == UPDATE_TYPE_MANUAL) {// 手动触发升级时直接显示升级窗口
                                // A manual check opens the window immediately, with or without a
                                // cached package; the window itself decides between install and
                                // download.
                                showUpdateWindow(updateData);
                            } else {// 自动触发升级时只有在存在本地更新文件时才显示升级窗口，否则在后台下载
                                // getString throws when downloadURL is absent, which ends this
                                // branch in the catch below before any download starts.
                                String downloadFilePath = DownloadTask.getDownloadFilePath(updateData.getString("downloadURL"));
                                final File file = new File(downloadFilePath);
                                // Same trust rule as in the window: a valid cached package is
                                // offered at once, and an outdated or unreadable one is deleted
                                // and fetched again.
                                if (file.exists()) {
                                    // 若文件存在，检验文件版本号
                                    if((getPkgVersionCode(activity, downloadFilePath) > Integer.parseInt(MyUtils.getVersionCode(activity)))
                                            && getPkgVersionCode(activity, downloadFilePath) >= Integer.parseInt(updateData.getString("versionCode"))) {
                                        // 弹出升级界面
                                        showUpdateWindow(updateData);
                                        return;
                                    } else {
                                        // 删除本地文件
                                        file.delete();
                                    }

                                }

                                // 判断是否需要在后台下载文件
                                if(updateData.has("downloadURL")) {
                                    // 开始后台下载
                                    startDownload(updateData.getString("downloadURL"), new DownloadListener() {
                                        @Override
                                        public void onProgress(int progress) {}

                                        @Override
                                        public void onSuccess(DownloadTask task) {
                                            // 判断当期页面是否是升级页面
                                            if(AppController.getInstance().getFrontActivity() == activity) {
                                                // 直接显示
                                                showUpdateWindow(updateData);
                                            } else {
                                                activity.setOnActivityBack(new CallbackListener() {
                                                    @Override
                                                    public void handle() {
                                                        showUpdateWindow(updateData);
                                                    }
                                                });
                                            }

                                            downloadBinder.reset();

                                        }

                                        @Override
                                        public void onFail(DownloadTask task) {
                                            //"下载失败,请重试";
                                            task.deleteDownloadFile();

                                            downloadBinder.reset();
                                        }

                                        @Override
                                        public void onCanceled(DownloadTask task) {
                                            //"升级取消";
                                            task.deleteDownloadFile();

                                            downloadBinder.reset();
                                        }

                                        @Override
                                        public void onPaused(DownloadTask task) {
                                            //"下载暂停";
                                        }
                                    });
                                }

                            }
                        } else {
                            // 显示提示(早已是最新版本), 必须是主动触发时才显示
                            Message toastMessage = msgHandler.obtainMessage();
                            // When the app is already up to date, again only a manual check shows
                            // the note.
                            toastMessage.arg1 = message.arg1;
                            toastMessage.obj = "当前已是最新版本，无需更新";
                            toastMessage.what = SHOW_MANUAL_MESSAGE;
                            msgHandler.sendMessage(toastMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                // Both notices pass through here, so the single check on arg1 decides whether a
                // toast appears; a null message shows nothing.
                case SHOW_MANUAL_MESSAGE: {
                    String showMessage = (String) message.obj;
                    // 是否是手动触发
                    if(message.arg1 == UPDATE_TYPE_MANUAL && showMessage != null) {
                        // 显示提示内容
                        ToastUtil.showLongTime(showMessage);
                    }
                    break;
                }
                default: {
                    break;
                }

            }


        }

    };

    // 判断是否是是最新版本
    public static boolean isLatestVersion(Context context, int serverVersionCode) {

        // Compares the installed version code, parsed from text, with the server's; an equal code
        // counts as latest.
        return Integer.parseInt(MyUtils.getVersionCode(context)) >= serverVersionCode;

    }

    // 根据升级信息，获取格式化字符串
    // 格式：提取【】内的内容
    private ArrayList<String> getUpdateMessageList(final String message) {
        // Scans left to right, cutting the message after each closing bracket. For example,
        // "a【fix】b【add】" gives ["fix", "add"], while "【fix" has no closing bracket and gives an
        // empty list.
        String restMessage = message;
        ArrayList<String> arrayList = new ArrayList<>();

        while (restMessage.indexOf("【") >= 0) {
            int firstIndex = restMessage.indexOf("【");
            // The closing bracket is searched from the opening one, so a stray 】 before 【 is
            // skipped rather than paired backwards.
            int lastIndex = restMessage.indexOf("】", firstIndex);
            if (firstIndex >= 0 && lastIndex >= 0 && lastIndex >= firstIndex) {
                String currentMessage = restMessage.substring(firstIndex + 1, lastIndex);
                // Keeping only the text after 】 guarantees progress, so the loop ends once no 【
                // remains.
                restMessage = restMessage.substring(lastIndex + 1);
                arrayList.add(currentMessage);


            } else {
                // 表明已经超出索引范围了
                break;
            }
        }

        return arrayList;

    }

    /**
     * Unbinds the download service bound in the constructor. Call it once when the activity goes
     * away; connection is set there and never cleared.
     */
    public void destroy() {
        // 解除绑定的服务
        if(connection != null) {
            activity.unbindService(connection);
        }
    }


    /**
     * 获取apk版本号。
     *
     * @param context  上下文信息
     * @param filePath apk文件地址
     * @return apk版本号。失败返回-1
     */
    public static int getPkgVersionCode(Context context, String filePath) {
        // An archive the package manager cannot parse yields -1.
        int versionCode = -1;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            versionCode = pi.versionCode;
        }
        return versionCode;
    }

    /**
     * 安装APK
     */
    private void installApk(File file) {
        if (!file.exists()) {
            return;
        }

        // Installation proceeds only when the archive's package name matches this app and its
        // signature array equals the installed one. Any mismatch deletes the file so it is not
        // offered again.
        if (!isSignedAsInstalledApp(file)) {
            // 安装包与当前应用的包名或签名不一致，删除本地文件
            file.delete();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if(android.os.Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".android7.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
            intent.setAction(Intent.ACTION_VIEW);
        }

        if (uri != null) {
            // The Android package MIME type routes the intent to the system installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);

        }
    }

    /**
     * 校验apk包名及签名是否与当前应用一致
     */
    private boolean isSignedAsInstalledApp(File file) {
        // The package name check comes first, so another app's archive fails without a signature
        // lookup.
        PackageManager pm = activity.getPackageManager();
        // GET_SIGNATURES fills the signatures array for both the archive and the installed package
        // so they can be compared.
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !activity.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares Signature objects pairwise and in order. A null or empty
            // archive array fails, so an unsigned package never matches.
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && installedInfo.signatures != null
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * android 7 适配方法
     * @param authority 来源 BuildConfig.APPLICATION_ID + ".android7.fileprovider"
     */
    public static Uri getUri(Context context, String authority, File inFile){
        // Uses the same API 24 split as installApk, for callers that supply their own authority.
        Uri uri = null;
        if (android.os.Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(inFile);
        } else {
            uri = FileProvider.getUriForFile(context, authority, inFile);
        }
        return uri;
    }
}
