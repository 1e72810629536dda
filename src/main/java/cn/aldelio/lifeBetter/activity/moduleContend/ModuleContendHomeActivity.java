/*
 * Shows a quiz contest's home screen: the leaderboard's top entries, the user's own rank and
 * points, and buttons to start a round, watch a reward video or read the rules. Each onResume
 * calls loadData through TaskUtil.loadingTask. loadData fetches today's period, then the contest
 * info for that period, and posts the JSON to msgHandler, which fills the views. The period JSON
 * is kept in dataPeriodData so the start button can pass its id to ModuleContendQuestionActivity.
 * A rewarded video ad is built and cached in onCreate, and its reward callback asks the server for
 * beans.
 */
package cn.aldelio.lifeBetter.activity.moduleContend;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.ad.ADListener;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleContend;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleUser;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderQuestion;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ModuleContendHomeActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    private LinearLayout mLoadingLayout;
    /**
     * Message codes for msgHandler; only LOAD_TOPWIN_DATA_OK has a branch, and any other code
     * falls to the default and does nothing.
     */
    public static final int LOAD_TOPWIN_DATA_OK = 1;
    public static final int LOAD_SIGN_IN_DATA_OK = 2;
    protected static final int TIMER_RUN = 3;
    public static final int LOAD_AD_DATA_OK = 4;
    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to the
     * main looper and handleMessage may touch views even when loadData runs elsewhere.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject result;

            switch (msg.what) {
                case LOAD_TOPWIN_DATA_OK:
                    result = (JSONObject) msg.obj;
                    try {
                        JSONArray tops = result.getJSONArray("tops");
                        // i counts from 1 so it matches the layout ids rank_top_1, rank_top_2 and
                        // so on, while tops is read at i-1; the layout needs a rank_top_N row for
                        // every entry the server returns.
                        for (int i = 1; i <= tops.length(); i++) {
                            JSONObject item = tops.getJSONObject(i-1);
                            LinearLayout view = (LinearLayout) findViewById(ModuleContendHomeActivity.this.getResources().getIdentifier("rank_top_" + i, "id", ModuleContendHomeActivity.this.getPackageName()));
                            // Ranks 1 to 3 get fixed titles; from 4 on the label is built from the
                            // number, e.g. i = 5 gives "第5名".
                            if(i == 1){
                                ((TextView)(view.findViewById(R.id.rank))).setText("状元");
                            }
                            else if(i == 2){
                                ((TextView)(view.findViewById(R.id.rank))).setText("榜眼");
                            }
                            else if(i == 3){
                                ((TextView)(view.findViewById(R.id.rank))).setText("探花");
                            }
                            else {
                                ((TextView)(view.findViewById(R.id.rank))).setText("第" + i + "名");
                            }
                            if(item.has("nickname")){
                                ((TextView)(view.findViewById(R.id.nickname))).setText(item.getString("nickname"));
                            }
                            else {
                                ((TextView)(view.findViewById(R.id.nickname))).setText("--");
                            }
                            ((TextView)(view.findViewById(R.id.points))).setText(item.getString("totalPoint"));
                            ((TextView)(view.findViewById(R.id.bonus))).setText(item.getInt("bonus") / (float)100 + "元");
                            if(item.has("headimgurl")){
                                // The avatar is loaded only when headimgurl is present; otherwise
                                // the row keeps whatever image it already had.
                                DisplayTool.loadRoundImage(ModuleContendHomeActivity.this, item.getString("headimgurl"), (ImageView)(view.findViewById(R.id.head_img)));
                            }
                        }

                        JSONObject contendInfo = result.getJSONObject("contendInfo");
                        ((TextView)findViewById(R.id.my_rank)).setText(contendInfo.getInt("rank") + "");
                        ((TextView)findViewById(R.id.my_bonus)).setText("预计可获得奖金：" + contendInfo.getInt("bonus") / (float)100 + "元");
                        ((TextView)findViewById(R.id.my_points)).setText(contendInfo.getInt("point") + "");
                        ((TextView)findViewById(R.id.my_challenge_count)).setText("挑战次数：" + contendInfo.getInt("challengeCount"));
                        ((TextView)findViewById(R.id.left_challenge_count)).setText(contendInfo.getInt("progress") / 100 + "");
                        if(contendInfo.has("videoAwardBeanLeft")){
                            ((TextView)findViewById(R.id.left_video_bean)).setText("看视频领取 今日剩余:" + contendInfo.getString("videoAwardBeanLeft"));
                        }
                        else {
                            ((TextView)findViewById(R.id.left_video_bean)).setText("--");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    AdDelegater adDelegater;
    public static final int REQUEST_READ_PHONE_STATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_contend_activity_home);
        mLoadingLayout = (LinearLayout)findViewById(R.id.fullscreen_loading_indicator);
        // The empty listener makes the loading overlay consume taps, so buttons underneath can't
        // be pressed through it.
        mLoadingLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ModuleContendHomeActivity.this.finish();
            }
        });

        // Runs before the ad is set up. It hides or shows the help and video-award sections from
        // stored version thresholds.
        checkLimitShow();
        initVideoAD();

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // dataPeriodData stays null until loadData has loaded a period at least once, e.g.
                // when the first request fails.
                if (dataPeriodData == null) {
                    makeToast("网络异常！");
                    return;
                }
                Intent intent = new Intent(ModuleContendHomeActivity.this, ModuleContendQuestionActivity.class);
                try {
                    // If the period has no "id", the exception is only logged and the question
                    // activity starts without a periodID extra.
                    intent.putExtra("periodID", dataPeriodData.getString("id"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });

        findViewById(R.id.share_contend).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Shows the ad cached in initVideoAD; any reward is handled by onAdReward, not
                // here.
                adDelegater.showVideoAd();
            }
        });


        findViewById(R.id.layout_help).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The rules popup only inflates popup_contend_rule; getChildView wires nothing.
                // Touching outside the popup dismisses it.
                CommonPopupWindow popView = new CommonPopupWindow.Builder(ModuleContendHomeActivity.this)
                        .setView(R.layout.popup_contend_rule) //设置PopupWindow布局
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) //设置宽高
                        .setAnimationStyle(R.style.popup_window_anim)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() { //设置PopupWindow内容，点击事件
                            @Override
                            public void getChildView(View view, int layoutResId) {
                            }
                        })
                        .setOutsideTouchable(true)
                        .create();
                popView.showAsDropDown(v);
            }
        });

        // The avatar comes from locally stored parameters, so it shows even before any network
        // data arrives.
        String headimgurl = MyUtils.getLocalParam("headimgurl");
        if (headimgurl != null) {
            DisplayTool.loadRoundImage(this, headimgurl, (ImageView) findViewById(R.id.headimg));
        }
    }

    public void initVideoAD(){
        // Of all the listener callbacks, only onAdReward does anything; show, error, skip, close,
        // click and cache events are ignored.
        adDelegater = new AdDelegater(this, new ADListener() {

            @Override
            public void onShow() {

            }

            @Override
            public void onError(AdDelegater adDelegater) {

            }

            @Override
            public void onSkip() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onAdReward() {
                TaskUtil.loadingTask(ModuleContendHomeActivity.this, new TaskDelegator() {

                    @Override
                    public void processTask() {
                        // Asks the server to grant the video bean reward. A JSON reply with
                        // "message" is shown to the user; a null reply or one without "message"
                        // falls through to the generic "异常" toast.
                        JSONObject jsonObject = new DataLoaderModuleContend().getVideoBean(ModuleContendHomeActivity.this);
                        if (jsonObject != null && jsonObject.has("message")) {
                            try {
                                makeToast(jsonObject.getString("message"));
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        makeToast("异常");
                    }
                });
            }

            @Override
            public void onCache() {
            }
        });
        // Caching right after construction lets an ad be ready by the time the share_contend
        // button is tapped.
        adDelegater.cacheAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloading on every resume refreshes the ranking and counts after the user returns from a
        // question round.
        TaskUtil.loadingTask(this, new TaskDelegator() {

                    @Override
                    public void processTask() {
                        loadData();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Set only when a period loads, and kept from the last successful load otherwise. Read by the
     * start button for the period id; until a period has loaded, the button starts nothing.
     */
    JSONObject dataPeriodData;
    /**
     * Two requests run in order, because the second needs the period id from the first. If no
     * period comes back, nothing is shown and no toast is raised. If the period loads but the
     * contest info does not, the user gets a network toast and dataPeriodData still keeps the new
     * period.
     */
    public void loadData(){
        DataLoaderQuestion dataLoaderQuestion = new DataLoaderQuestion();
        DataLoaderModuleUser dataLoaderModuleUser = new DataLoaderModuleUser();
        try {
            // "1" selects the contest type of period for getTodayNextByType.
            JSONObject dataPeriod = dataLoaderQuestion.getTodayNextByType(this, "1");
            if(dataPeriod != null){
                // The field is assigned before the contest info request, so the start button works
                // even if that second request fails.
                dataPeriodData = dataPeriod;
                JSONObject dataTopWinner = dataLoaderModuleUser.getContendInfo(this, dataPeriod.getString("id"));
                if (dataTopWinner != null) {
                    try {
                        Message msg = msgHandler.obtainMessage();
                        msg.what = LOAD_TOPWIN_DATA_OK;
                        msg.obj = dataTopWinner;
                        // The view update is handed to msgHandler rather than done here, so the
                        // views are filled on the main thread.
                        msgHandler.sendMessage(msg);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    makeToast("网络异常！");
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches another installed app by its package name. It returns true once that app's main
     * activity has been started, and false when the package is not installed or has no ACTION_MAIN
     * activity.
     */
    private boolean RunApp(String packagename) {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(packagename, 0);
            // 创建一个ACTION_MAIN的该包名的Intent
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            // Limiting the ACTION_MAIN query to the package restricts queryIntentActivities to
            // that app's entry activities.
            resolveIntent.setPackage(pinfo.packageName);
            PackageManager pManager = getPackageManager();
            // 通过getPackageManager()的queryIntentActivities方法遍历
            List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);
            // When several activities match, the first one the package manager returns is used.
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            // 获得应用程序的包名
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                // 获得应该程序的主Activity类名
                String className = ri.activityInfo.name;
                // 为应用程序的启动Activity准备Intent

                Intent it = new Intent(Intent.ACTION_MAIN);
                it.setComponent(new ComponentName(packageName, className));
                // NEW_TASK starts the target in its own task, and RESET_TASK_IF_NEEDED brings an
                // existing task for that app to its launch state instead of stacking on top of it.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                startActivity(it);
                return true;
            }
            else {
                return false;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each feature is shown only while the installed version code is below its stored threshold.
     * For example, with installed code 5 and vip_control_version_code 7 the help layout is
     * visible, and at code 7 or above it is hidden. Both values must parse as integers.
     */
    private void checkLimitShow(){
        if (Integer.parseInt(MyUtils.getVersionCode(this)) < Integer.parseInt(MyUtils.getLocalParam("vip_control_version_code"))) {
            findViewById(R.id.layout_help).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.layout_help).setVisibility(View.GONE);
        }

        // The same comparison against ad_control_version_code controls the video-award row, which
        // holds the button that shows the rewarded ad.
        if (Integer.parseInt(MyUtils.getVersionCode(this)) < Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"))) {
            findViewById(R.id.layout_video_award).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.layout_video_award).setVisibility(View.GONE);
        }

        if (Integer.parseInt(MyUtils.getVersionCode(this)) < Integer.parseInt(MyUtils.getLocalParam("pay_control_version_code"))) {

        }
        else {

        }
    }
}
