/*
 * Runs the launch screen: it gets the runtime permissions in lackedPermission granted, loads
 * remote configuration on a worker thread, may show a splash ad with a skip countdown, and then
 * opens the main or login screen. onResume drives the start, and once every permission is held,
 * loadConfig saves settings into local params and posts FORCE_UPDATE or SHOW_AD to msgHandler.
 * msgHandler is created while the activity is built on the main thread, so its cases run there
 * even when the worker thread posts them. Ad callbacks, the skip view and the countdown in
 * timeControl each end by sending FINISH. isTimeRun and leftTime are shared by startTimer,
 * stopTimer and the ticking Runnable.
 */
package cn.aldelio.lifeBetter.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.UpdateService;
import cn.aldelio.lifeBetter.utils.ad.ADListener;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderGetConfig;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleUser;
import cn.aldelio.lifeBetter.utils.dataloder.core.DataLoaderCoreAd;
import cn.aldelio.lifeBetter.utils.loading.CustomLoadingBarFactory;
import cn.aldelio.lifeBetter.utils.loading.CustomLoadingDialogFactory;
import cn.aldelio.lifeBetter.utils.wx.WXMain;

import com.torderia.app.AppController;
import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.dyhdyh.widget.loading.LoadingConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Message codes for msgHandler: FINISH leaves the splash, SHOW_AD sets up the splash ad, and
     * FORCE_UPDATE starts a manual update check instead of going on.
     */
    public final static int FINISH = 1;
    public final static int SHOW_AD = 2;
    public final static int FORCE_UPDATE = 3;
    private static final String SKIP_TEXT = "点击跳过 %d";
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Goes to MainActivity only when both userID and token are non-null and non-empty;
                // otherwise goes to LoginActivity. The splash finishes in both cases, and its
                // countdown stops, so the countdown sends no second FINISH.
                case FINISH:
                    stopTimer();
                    String userId = MyUtils.getLocalParam("userID");
                    String userToken = MyUtils.getLocalParam("token");
                    if (userId != null && userToken != null && userId.length() > 0 && userToken.length() > 0) {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        finish();
                    }
                    break;
                case FORCE_UPDATE:
                    // Reached only when the server's minVersionCode is above the installed version
                    // code; no FINISH is sent here, so the splash stays open while the update
                    // check runs.
                    new UpdateService(SplashActivity.this).checkUpdate(UpdateService.UPDATE_TYPE_MANUAL);
                    break;
                case SHOW_AD:
                    // The delegater is kept in a field, and its listener turns ad events into
                    // FINISH messages, so closing or skipping the ad leaves the splash the same
                    // way the countdown does.
                    adDelegater = new AdDelegater(SplashActivity.this, new ADListener() {



                        @Override
                        public void onShow() {
                            Log.i("moneyshake","splashOnShow");
                            findViewById(R.id.skip_view).setVisibility(View.VISIBLE);
                            // The countdown starts only once the ad is actually shown, and
                            // startTimer ignores a second call while a countdown is already
                            // running.
                            startTimer(5);

                        }

                        @Override
                        public void onCache() {



                        }





                        @Override
                        public void onClick() {
                            Log.i("moneyshake","splashonClick");
                        }

                        @Override
                        public void onClose() {
                            Log.i("moneyshake","splashonClose");
                            // The ad closing ends the splash right away, whatever time is left on
                            // the countdown; the FINISH case stops the timer.
                            msgHandler.sendEmptyMessage(FINISH);
                        }

                        @Override
                        public void onAdReward() {

                        }

                        @Override
                        public void onSkip() {
                            msgHandler.sendEmptyMessage(FINISH);
                        }

                        @Override
                        public void onError(AdDelegater delegater) {
                            // A true result sends FINISH; on false nothing is sent here, so the
                            // splash waits for a later callback, the skip view or the countdown.
                            if(delegater.showFailSplashAd(splashHolder)){
                                msgHandler.sendEmptyMessage(FINISH);
                            }

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

                    // An ad is shown only when the installed version code is below the server-set
                    // ad_control_version_code, e.g. version 12 against 15 shows the ad, while 15
                    // against 15 goes straight to FINISH.
                    if(Integer.parseInt(MyUtils.getVersionCode(SplashActivity.this))<Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"))) {

                        adDelegater.showSplashAd(splashHolder);
                    }else {
                        msgHandler.sendEmptyMessage(FINISH);
                    }
                    break;

            }
        }
    };
    /**
     * Holds the permissions still to be granted; checkPermission and onRequestPermissionsResult
     * remove granted entries, and an empty set lets onResume load the config.
     */
    Set<String> lackedPermission = new HashSet<>();
    /**
     * Counts presses of the grant button; from the fifth press on, the prompt sends the user to
     * the system settings page instead of asking again.
     */
    private int grantTimes = 0;
    private ViewGroup splashHolder;
    private AdDelegater adDelegater;
    /**
     * Set before the worker thread starts and never cleared, so a retry after a failure also
     * leaves it true.
     */
    private boolean configLoading = false;
    public int leftTime = 0;
    /**
     * Guards the countdown: timeControl does nothing once this is false, and startTimer will not
     * start a second chain while it is true.
     */
    boolean isTimeRun = false;
    Handler timeHandler = new Handler();
    Runnable timeControl = new Runnable() {
        @Override
        public void run() {
            if (isTimeRun) {
                // With startTimer(5), ticks 1 to 5 seconds after start show 5, 4, 3, 2, 1, and the
                // tick at 6 seconds finds leftTime 0 and sends FINISH.
                if (leftTime > 0) {
                    TextView skipView = (TextView) findViewById(R.id.skip_view);
                    skipView.setText("点击跳过 " + leftTime);
                    leftTime--;
                    // Each tick schedules the next one, so a single postDelayed chain runs until
                    // leftTime reaches zero or stopTimer removes it.
                    timeHandler.postDelayed(timeControl, 1000);
                } else {
                    stopTimer();
                    msgHandler.sendEmptyMessage(FINISH);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // SDK setup runs before any permission check, so it happens on every launch even if the
        // user later exits from the permission prompt.
        WXMain.initWX(this);
        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // The permission set starts full; checkPermission trims it in onResume to what is really
        // missing on API 23 and above.
        lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);// 地理定位权限
        splashHolder = (ViewGroup) findViewById(R.id.splash_holder);
        LoadingConfig.setFactory(new CustomLoadingBarFactory(), new CustomLoadingDialogFactory());
        // Stores the launch timestamp in local params.
        MyUtils.setLocalParam("startTime", MyDateManager.getTimeStamp());
        AdDelegater.init(this);
        findViewById(R.id.skip_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the timer first keeps a pending tick from sending a second FINISH after
                // this one.
                stopTimer();
                msgHandler.sendEmptyMessage(FINISH);
            }
        });
    }

    private void loadConfig() {
        configLoading = true;
        // The network calls run off the main thread; results reach the UI only through local
        // params and messages posted to msgHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new DataLoaderModuleUser().getCommnetBonusStatus(SplashActivity.this);
                    if (result != null && result.has("status")) {
                        MyUtils.setLocalParam("commnetBonusStatus", result.getInt("status") + "");
                    } else {
                        // A missing or status-less reply stores the default "1" rather than
                        // leaving the old value.
                        MyUtils.setLocalParam("commnetBonusStatus", "1");
                    }
                    // Only keys present in the reply overwrite local params, so values saved on an
                    // earlier launch stay in place when the server omits them.
                    result = new DataLoaderGetConfig().getConfig(SplashActivity.this, "base");
                    if (result != null) {
                        if (result.has("ad_pop_state")) {
                            MyUtils.setLocalParam("ad_pop_state", result.getString("ad_pop_state"));
                        }
                        if (result.has("ad_pop_link")) {
                            MyUtils.setLocalParam("ad_pop_link", result.getString("ad_pop_link"));
                        }
                        if (result.has("adState")) {
                            MyUtils.setLocalParam("adState", result.getString("adState"));
                        }

                        if (result.has("pay_control_version_code")) {
                            MyUtils.setLocalParam("pay_control_version_code", result.getString("pay_control_version_code"));
                        }

                        if (result.has("vip_control_version_code")) {
                            MyUtils.setLocalParam("vip_control_version_code", result.getString("vip_control_version_code"));
                        }

                        if (result.has("ad_control_version_code")) {
                            MyUtils.setLocalParam("ad_control_version_code", result.getString("ad_control_version_code"));
                        } else if (MyUtils.getLocalParam("ad_control_version_code") == null) {
                            // Never supplied: no version is below 0, so no ads are shown.
                            MyUtils.setLocalParam("ad_control_version_code", "0");
                        }

                        if (result.has("support_wx")) {
                            MyUtils.setLocalParam("support_wx", result.getString("support_wx"));
                        }
                        // Both values are parsed as integers; a non-numeric minVersionCode throws
                        // and goes to the catch block and the failure dialog.
                        if (result.has("minVersionCode") && Integer.parseInt(MyUtils.getVersionCode(SplashActivity.this)) < Integer.parseInt(result.getString("minVersionCode"))) {
                            msgHandler.sendEmptyMessage(FORCE_UPDATE);
                        } else {

                            JSONObject adResult = new DataLoaderCoreAd().getAdConfig(SplashActivity.this);
                            if (adResult != null) {
                                // A null ad config leaves any earlier AdDelegater.adConfig as it
                                // was, and SHOW_AD is posted either way.
                                AdDelegater.adConfig = adResult;
                            }
                            msgHandler.sendEmptyMessage(SHOW_AD);
                        }
                    } else {
                        // A null base config is treated as failure, giving the user the exit or
                        // retry choice.
                        loadConfigFail("未获取到数据");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in the chain, including parse errors, ends here with the same
                    // retry dialog.
                    loadConfigFail("异常");
                }
            }
        }).start();
    }

    /**
     * Builds the failure dialog; the first listener exits the app and the second calls loadConfig
     * again on a new worker thread.
     */
    private void loadConfigFail(String reason) {
        makeAlert("提示", "加载必要的基础配置信息失败，请确认您的网络正常后重试！（错误信息：" + reason + ")", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppController.getInstance().exit();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadConfig();
            }
        }, "退出", "重试");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The config loads once: a later resume (screen on again, back from an ad click) leaves
        // the load, ad and countdown under way to go on.
        if (configLoading) {
            return;
        }
        // Below API 23, install-time permissions are taken as granted, so the config loads without
        // any prompt.
        if (Build.VERSION.SDK_INT < 23) {
            loadConfig();
        } else {
            // Refreshes lackedPermission against what the system reports before deciding whether
            // to prompt.
            checkPermission();
            if (lackedPermission.size() > 0) {
                DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppController.getInstance().exit();
                        MobclickAgent.onEvent(SplashActivity.this, "PermissionDeniedExit");
                    }
                };
                DialogInterface.OnClickListener grantListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The system request pauses this activity; on return onResume checks again
                        // and prompts while anything is still missing.
                        checkAndRequestPermission();
                        dialogInterface.dismiss();
                        grantTimes++;
                        MobclickAgent.onEvent(SplashActivity.this, "PermissionGrant");
                    }
                };
                DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens this app's system details page so the user can allow the
                        // permissions by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                };

                if (grantTimes < 5) {
                    makeAlert("提示", "《答题超人》运行需要您进行" + lackedPermission.size() + "项授权，请在开始授权后进行授权，否则将无法正常运行。", grantListener, exitListener, "开始授权", "退出应用");
                } else {
                    makeAlert("提示", "《答题超人》运行需要您进行" + lackedPermission.size() + "项授权，请在权限列表中将所需权限置为允许。", settingsListener, exitListener, "去授权", "退出应用");
                }
            } else {
                loadConfig();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the key, so back does not leave the splash before it
                // decides where to go.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Copies the set into an array for requestPermissions; an empty set sends no request, and 1024
     * is the request code that comes back in onRequestPermissionsResult.
     */
    private void checkAndRequestPermission() {
        int lackedPermCount = lackedPermission.size();
        String[] tmp = new String[lackedPermCount];
        lackedPermission.toArray(tmp);
        if (lackedPermCount > 0) {
            requestPermissions(tmp, 1024);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            // Only permissions this screen asked for are checked, and only granted ones are
            // removed; denied ones stay in the set for the next prompt.
            if (lackedPermission.contains(permissions[i])) {
                // 已授予的权限从缺失列表中移除
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    lackedPermission.remove(permissions[i]);
                }
            }
        }
    }

    private void checkPermission() {
        //在app已经获得所有必要权限的情况下 跳过权限检测和请求的过程
        Iterator<String> it = lackedPermission.iterator();
        List<String> gainedPerm = new ArrayList<String>();
        while (it.hasNext()) {
            String curPerm = it.next();
            if (checkSelfPermission(curPerm) == PackageManager.PERMISSION_GRANTED) {
                gainedPerm.add(curPerm);
            }
        }
        // Removal happens in a second pass because removing from the set while its own iterator
        // walks it would throw ConcurrentModificationException.
        Iterator<String> itt = gainedPerm.iterator();
        while (itt.hasNext()) {
            String succPerm = itt.next();
            lackedPermission.remove(succPerm);
        }
    }

    public  void startTimer(int seconds) {
        // The first tick is posted one second out, so the skip text set in the layout stays until
        // then.
        if (!isTimeRun) {
            isTimeRun = true;
            leftTime = seconds;
            timeHandler.postDelayed(timeControl, 1000);
        }
    }

    public  void stopTimer() {
        isTimeRun = false;
        // Clearing the flag and removing queued callbacks together stops both a pending tick and
        // any tick already running from rescheduling.
        timeHandler.removeCallbacks(timeControl);
    }


}
