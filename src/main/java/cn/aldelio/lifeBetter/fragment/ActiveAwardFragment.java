/*
 * Runs the activity-reward screen: a red packet that unlocks on a server countdown, plus two game
 * items (a double card and contend counts), each claimed by watching a rewarded video. On each
 * resume, loadData fetches item info and then reward info on a background thread. Item fields are
 * written directly from that thread, while the reward info goes to msgHandler on the fragment's
 * thread, where the views are filled and the once-a-second countdown is started. Three AdDelegater
 * instances play the videos. A reward from the main one claims a red packet and opens a popup, and
 * tapping the packet opens it and reloads. onPause stops the countdown, and onResume fetches fresh
 * values.
 */
package cn.aldelio.lifeBetter.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.ToastUtil;
import cn.aldelio.lifeBetter.utils.ad.ADListener;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderActive;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.dyhdyh.widget.loading.bar.LoadingBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveAwardFragment extends BaseFragment {

    //活跃度红包信息
    public static final int LOAD_DATA_OK = 1;
    //关闭加载等待
    public static final int DISSMISS_LOADING = 2;
    //领取红包
    public static final int LOAD_GET_REDPACK_DATA_OK = 3;
    //拆红包结果
    public static final int LOAD_OPEN_REDPACK_DATA_OK =  4;
    /**
     * Message that may show the new-user reward dialog; loadData sends it after every successful
     * reward-info load.
     */
    public static final int SHOW_NEW_USER_ACTIVE_AWARD = 5;

    /**
     * Rewarded video for the red packet; its reward claims the packet, and the other two
     * delegates' rewards also call this one's showInsertAD.
     */
    AdDelegater adDelegater;
    /**
     * Video for the contend-count item, cached with cacheFMAd and shown from the "feima" source.
     */
    AdDelegater adDelegaterContendCount;
    /**
     * Video for the double card, cached with cacheAd and shown from the "gdt" source.
     */
    AdDelegater adDelegaterDoubleCard;

    /**
     * Seconds until the next red packet can be claimed; set from the server in LOAD_DATA_OK and
     * lowered by one on each tick, so it keeps going below zero once reached.
     */
    int leftTime = 0;
    /**
     * Tells timeControl whether to post itself again; clearing it ends the chain after the tick
     * already running.
     */
    boolean isTimeRun = false;

    /**
     * Item countdowns in seconds, written by loadData's background thread and lowered on each tick
     * alongside leftTime.
     */
    int leftTimeDoubleCard = 0;
    int leftTimeContendCount = 0;

    /**
     * Remaining item counts from the server, shown in brackets beside each countdown; ticks leave
     * them unchanged.
     */
    int leftDoubleCardCount = 0;
    int leftContendCount = 0;

    /**
     * Root view from onCreateView; the handler and timer find every text view through it, and the
     * loading bar is attached to it.
     */
    View mainView = null;
    /**
     * The open-packet popup now shown, or null; each claim result replaces it and its close button
     * clears it.
     */
    CommonPopupWindow popupWindowRedpack = null;

    /**
     * Built with no looper argument, so it runs on the thread that created the fragment; loader
     * threads send results here for every view change.
     */
    private final Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SHOW_NEW_USER_ACTIVE_AWARD:
                    String version = MyUtils.getVersionCode(getActivity());
                    String adver = MyUtils.getLocalParam("ad_control_version_code");
                    int iVersion = 0;
                    int iAdver = 0;
                    if (version != null) iVersion = Integer.parseInt(version);
                    if (adver != null) iAdver = Integer.parseInt(adver);

                    // Goes on only while the installed version code is below the stored control
                    // version; a missing value counts as 0, so with neither value set, 0 >= 0
                    // returns here.
                    if (iVersion >= iAdver) return;

                    // The dialog shows at most once, because the flag is stored as "1" right after
                    // it is shown.
                    if ("1".equals(MyUtils.getLocalParam("SHOW_NEW_USER_ACTIVE_AWARD")))
                        return;

                    String userID = MyUtils.getLocalParam("userID");
                    if (userID == null || userID.length() <= 0) return;
                    // Reads the first six characters of the user id as yyMMdd and prefixes "20",
                    // so an id starting yyMMdd gives the number 20yyMMdd.
                    String userYear = "20"+userID.substring(0,6);
                    String today = MyDateManager.getDate("yyyyMMdd");


                    // Shows the dialog only when that number equals today's yyyyMMdd date.
                    if (Integer.parseInt(userYear) != Integer.parseInt(today)) return;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("新用户福利");
                    // The inflated layout's button gets a listener with an empty body; only the
                    // dialog's positive button acts.
                    LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.alert_view_add_support, null);
                    view.findViewById(R.id.btn_active_award).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    builder.setView(view);

                    // Claiming plays the main rewarded video, and the packet itself is requested
                    // from that ad's onAdReward.
                    builder.setPositiveButton("领取红包", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            adDelegater.showVideoAd();
                        }
                    });

                    builder.create().show();
                    // The flag is set only after show(), so any early return above leaves the
                    // dialog possible on a later load.
                    MyUtils.setLocalParam("SHOW_NEW_USER_ACTIVE_AWARD", "1");

                    break;

                // Result of opening the packet. If it has a quantity and the popup is still open,
                // the popup switches to its opened state; otherwise the server message is shown.
                case LOAD_OPEN_REDPACK_DATA_OK:
                    try {
                        JSONObject result = (JSONObject) msg.obj;
                        if (popupWindowRedpack != null && result.has("quantity")) {
                            View popView = popupWindowRedpack.getContentView();
                            popView.findViewById(R.id.iv_redpack_not_open).setVisibility(View.GONE);
                            popView.findViewById(R.id.iv_redpack_opened).setVisibility(View.VISIBLE);
                            popView.findViewById(R.id.tv_redpack_quantity).setVisibility(View.VISIBLE);
                            TextView tvStatus = popView.findViewById(R.id.tv_redpack_status);
                            tvStatus.setText("红包已存入钱包余额");
                            TextView tvQuantity = popView.findViewById(R.id.tv_redpack_quantity);
                            // The quantity is in hundredths, so 150 is shown as 1.5元.
                            tvQuantity.setText(result.getInt("quantity") / 100f + "元");
                        } else {
                            if (result.has("message")) {
                                makeToast(result.getString("message"));
                            } else {
                                makeToast("异常");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reloads the counters and countdown once the packet is opened, not alongside
                    // the open request, whose change the reload could miss.
                    loadData();
                    break;

                // Result of claiming a packet; onAdReward sends it only when the reply has a
                // quantity.
                case LOAD_GET_REDPACK_DATA_OK:
                    JSONObject json = (JSONObject) msg.obj;
                    // The user left before the reply came: there is no screen to show it on.
                    if (getActivity() == null) break;

                    // The field now points to the new popup, and the close and open listeners
                    // below read it.
                    popupWindowRedpack = null;
                    popupWindowRedpack = new CommonPopupWindow.Builder(getActivity())
                            .setView(R.layout.module_adventure_popup_open_redpack)
                            .setWidthAndHeight(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                            .setAnimationStyle(R.style.popup_window_anim)
                            .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                                @Override
                                public void getChildView(View view, int layoutResId) {
                                    // Clearing the field on close matters: an open result that
                                    // arrives later fails the null check and takes the message
                                    // branch instead of changing a dismissed popup.
                                    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindowRedpack.dismiss();
                                            popupWindowRedpack = null;
                                        }
                                    });

                                    view.findViewById(R.id.iv_redpack_not_open).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The open request runs through TaskUtil.loadingTask,
                                            // and its result comes back through msgHandler so the
                                            // popup is changed on the handler's thread.
                                            TaskUtil.loadingTask(getActivity(), new TaskDelegator() {

                                                @Override
                                                public void processTask() {
                                                    DataLoaderActive dataLoaderActive = new DataLoaderActive();
                                                    JSONObject result = dataLoaderActive.openRedpack((BaseActivity) getActivity());
                                                    // A failed request was already toasted by the loader.
                                                    if (result == null) return;
                                                    Message msg = msgHandler.obtainMessage();
                                                    msg.obj = result;
                                                    msg.what = LOAD_OPEN_REDPACK_DATA_OK;
                                                    msgHandler.sendMessage(msg);
                                                }
                                            });
                                        }
                                    });
                                }
                            }).setOutsideTouchable(false)
                            .create();
                    // Shown centred over the activity's decor view, filling it.
                    popupWindowRedpack.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                    break;

                case LOAD_DATA_OK:

                    JSONObject activeResult = (JSONObject) msg.obj;
                    if (activeResult != null){
                        try {
                            // A reply without totalRedpack counts as an error. Its message is
                            // shown and only the loading bar is closed, so the countdown and claim
                            // button keep their old state.
                            if (!activeResult.has("totalRedpack")){
                                if (activeResult.has("message")){
                                    ToastUtil.show(activeResult.getString("message"));
                                }
                                msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                                return;
                            }

                            TextView tv = (TextView) mainView.findViewById(R.id.tv_active_redpack_total);
                            tv.setText("已发放活跃度红包："+ activeResult.getInt("totalRedpack") +"个");

                            // Server countdown in seconds. startTimer restarts the ticking from
                            // this value, unless the screen was left meanwhile: onResume loads again.
                            leftTime = activeResult.getInt("leftTime");
                            if (isResumed()) startTimer();
                            // The claim listener is rebound on each load and refuses while
                            // leftTime is positive; the timer counts it down locally between
                            // loads.
                            mainView.findViewById(R.id.tv_get_active_redpack).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (leftTime > 0){
                                        makeToast("活跃度红包领取时间未到~！");
                                        return;
                                    }

                                    adDelegater.showVideoAd();
                                }
                            });


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Reached after success, after a JSON error and when the reply is null, so the
                    // loading bar always closes here.
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                    break;

                case DISSMISS_LOADING:
                    LoadingBar.cancel(mainView);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts timeControl on the looper of the thread that created the fragment, so the ticks can
     * update views directly.
     */
    Handler timeHandler = new Handler();
    // 倒计时器
    Runnable timeControl = new Runnable() {
        @Override
        public void run() {
            if (leftTime > 0){
                TextView tvLeftTime = (TextView) mainView.findViewById(R.id.tv_active_lefttime);
                tvLeftTime.setText("距离下次领取："+ MyDateManager.secondToTime(leftTime));
            } else {
                TextView tvLeftTime = (TextView) mainView.findViewById(R.id.tv_active_lefttime);
                tvLeftTime.setText("一个活跃度红包奖励可领取");
            }

            if (leftTimeDoubleCard > 0){
                TextView tvLeftTime = (TextView) mainView.findViewById(R.id.tv_active_lefttime_double_card);
                tvLeftTime.setText("距离下次领取："+ MyDateManager.secondToTime(leftTimeDoubleCard) + "(剩余"+leftDoubleCardCount+"个)");
            } else {
                TextView tvLeftTime = (TextView) mainView.findViewById(R.id.tv_active_lefttime_double_card);
                tvLeftTime.setText("一个翻倍卡可以领取(剩余"+leftDoubleCardCount+"个)");
            }

            if (leftTimeContendCount > 0){
                TextView tvLeftTime = (TextView) mainView.findViewById(R.id.tv_active_lefttime_contend_count);
                tvLeftTime.setText("距离下次领取："+ MyDateManager.secondToTime(leftTimeContendCount) + "(剩余"+leftContendCount+"个)");
            } else {
                TextView tvLeftTime = (TextView) mainView.findViewById(R.id.tv_active_lefttime_contend_count);
                tvLeftTime.setText("一个争霸赛次数可以领取(剩余"+leftContendCount+"个)");
            }
            leftTime --;
            leftTimeContendCount --;
            leftTimeDoubleCard --;

            // Posts itself again only while isTimeRun holds.
            if (isTimeRun) timeHandler.postDelayed(timeControl, 1000);
        }
    };



    /**
     * Ads are created and cached here, before onResume's first loadData. The two item buttons do
     * nothing while their delegate is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_active_award, container, false);

        initVideoAD();

        mainView.findViewById(R.id.tv_get_double_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adDelegaterDoubleCard != null){
                    Log.i("moneyshake","getDoubleCard");
                    // Asks for the video from the source named "gdt".
                    adDelegaterDoubleCard.showVideoAdAssign("gdt");
                }
            }
        });

        mainView.findViewById(R.id.tv_get_contend_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adDelegaterContendCount != null){
                    Log.i("moneyshake","getContendCount------------->");
                    // Asks for the video from the source named "feima".
                    adDelegaterContendCount.showVideoAdAssign("feima");
                }
            }
        });



        return mainView;
    }

    /**
     * Builds the three delegates, each with its own listener, and starts caching each one right
     * away. The listeners recache after a close or an error so another video can be played.
     */
    public void initVideoAD(){

        adDelegater = new AdDelegater(getActivity(), new ADListener() {

            @Override
            public void onSkip() {

            }
            @Override
            public void onShow() {

            }

            @Override
            public void onClose() {
                // A new video is cached after each close.
                adDelegater.cacheAd();
            }

            // The reward claims a packet in a loading task. A reply with a quantity goes to
            // msgHandler to build the popup, and any other reply only has its message shown.
            @Override
            public void onAdReward() {
                makeToast("发送奖励");

                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderActive dataLoaderActive = new DataLoaderActive();
                        JSONObject result = dataLoaderActive.getRedpack((BaseActivity) getActivity());
                        if (result != null){
                            try {
                                if (result.has("quantity")){
                                    Message msg = msgHandler.obtainMessage();
                                    msg.what = LOAD_GET_REDPACK_DATA_OK;
                                    msg.obj = result;
                                    msgHandler.sendMessage(msg);
                                } else {
                                    makeToast(result.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

                // 退出播放插屏广告
                adDelegater.showInsertAD();
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onCache() {

            }


            @Override
            public void onError(AdDelegater adDelegater) {
                // The parameter hides the field here; it is the delegate that reported the error.
                adDelegater.cacheAd();

            }

            @Override
            public void onComplete() {

            }
        });

        adDelegater.cacheAd();

        adDelegaterDoubleCard = new AdDelegater(getActivity(), new ADListener() {

            @Override
            public void onSkip() {

            }
            @Override
            public void onShow() {

            }

            @Override
            public void onClose() {
                adDelegaterDoubleCard.cacheAd();
                // Reloads the item counters and countdowns once the double-card video closes.
                loadData();
            }

            @Override
            public void onAdReward() {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderActive dataLoaderActive = new DataLoaderActive();
                        // Claims the item with the argument "2"; only the reply's message is
                        // shown, with no view update.
                        JSONObject result = dataLoaderActive.getGameItemAward((BaseActivity) getActivity(), "2");
                        if (result != null){
                            try {
                                if (result.has("message")){
                                    makeToast(result.getString("message"));
                                } else {
                                    makeToast("领取异常");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
                // 退出播放插屏广告
                adDelegater.showInsertAD();
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onCache() {

            }


            @Override
            public void onError(AdDelegater adDelegater) {
                adDelegaterDoubleCard.cacheAd();
            }

            @Override
            public void onComplete() {

            }
        });

        adDelegaterDoubleCard.cacheAd();

        adDelegaterContendCount = new AdDelegater(getActivity(), new ADListener() {

            @Override
            public void onSkip() {

            }
            @Override
            public void onShow() {

            }

            @Override
            public void onClose() {
            }

            @Override
            public void onAdReward() {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderActive dataLoaderActive = new DataLoaderActive();
                        // The same claim as the double card, but with the argument "3".
                        JSONObject result = dataLoaderActive.getGameItemAward((BaseActivity) getActivity(), "3");
                        if (result != null){
                            try {
                                if (result.has("message")){
                                    makeToast(result.getString("message"));
                                } else {
                                    makeToast("领取异常");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

                // Unlike the double card, the recache and the reload happen here on reward rather
                // than on close, right after the claim task is started.
                adDelegaterContendCount.cacheFMAd();

                loadData();

                adDelegater.showInsertAD();
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onCache() {

            }


            @Override
            public void onError(AdDelegater adDelegater) {
                // Recaches through the field with cacheFMAd, matching this delegate's other cache
                // calls.
                adDelegaterContendCount.cacheFMAd();
            }

            @Override
            public void onComplete() {

            }
        });

        adDelegaterContendCount.cacheFMAd();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticks while the screen is hidden. The next onResume reloads from the server
        // and LOAD_DATA_OK starts the timer again, so time spent paused comes from the server, not
        // from local ticks.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fetches fresh counters and a fresh countdown.
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the loading bar, then fetches item info and reward info in turn on a new thread. Item
     * fields are written straight from that thread, while reward info goes through msgHandler,
     * which also closes the bar.
     */
    public void loadData(){
        LoadingBar.make(mainView)
                .show();
        new Thread(new Runnable() {

            public void run() {
                DataLoaderActive dataLoaderActive = new DataLoaderActive();
                JSONObject resultAward = dataLoaderActive.getGameItemAwardInfo((BaseActivity) getActivity());
                if (resultAward != null){
                    try {
                        // Each field keeps its old value when its key is missing from the reply.
                        if (resultAward.has("doubleCardLeftTime")) leftTimeDoubleCard = resultAward.getInt("doubleCardLeftTime");
                        if (resultAward.has("contendCountLeftTime")) leftTimeContendCount = resultAward.getInt("contendCountLeftTime");

                        if (resultAward.has("doubleCardCount")) leftDoubleCardCount = resultAward.getInt("doubleCardCount");
                        if (resultAward.has("contendCount")) leftContendCount = resultAward.getInt("contendCount");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // A null reply only closes the loading bar.
                JSONObject result = new DataLoaderActive().getActiveAwardInfo((BaseActivity) getActivity());
                if (result != null){
                    Message msg = msgHandler.obtainMessage();
                    msg.obj = result;
                    msg.what = LOAD_DATA_OK;
                    msgHandler.sendMessage(msg);

                    // Queued after LOAD_DATA_OK, so the handler runs the new-user check after the
                    // data has been shown.
                    msgHandler.sendEmptyMessage(SHOW_NEW_USER_ACTIVE_AWARD);


                } else {
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                }
            }
        }).start();
    }

    /**
     * Clears any running chain first, so repeated loads never leave two ticks per second; after
     * stopTimer the check always passes and exactly one post is made.
     */
    public void startTimer(){
        stopTimer();
        if (!isTimeRun) {
            isTimeRun = true;
            timeHandler.postDelayed(timeControl, 1000);
        }
    }

    /**
     * Stops the chain both ways: a post still waiting is removed, and a tick already running will
     * not post again.
     */
    public void stopTimer(){
        isTimeRun = false;
        timeHandler.removeCallbacks(timeControl);
    }


}
