/*
 * Builds the home screen: it inflates the layout, wires tap handlers that open other activities,
 * claims daily VIP rewards, plays rewarded videos for bonuses, shows popups and shares an invite,
 * and reloads server data on every resume. Data moves one way. Loader methods run inside
 * TaskUtil.loadingTask delegates, keep their results in fields or message objects, and post a code
 * to msgHandler, whose handleMessage writes the values into mainView. mainView is set in
 * onCreateView before any handler reads it. loadSignInData runs before loadADData so the ad
 * response can be attached to signInResult. Static fields live on the class, so they outlast any
 * one fragment instance.
 */
package cn.aldelio.lifeBetter.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.MainActivity;
import cn.aldelio.lifeBetter.activity.adventure.AdventureHomeActivity;
import cn.aldelio.lifeBetter.activity.list.ListWithdrawalRankActivity;
import cn.aldelio.lifeBetter.activity.moduleContend.ModuleContendHomeActivity;
import cn.aldelio.lifeBetter.activity.personal.VIPCenterActivity;
import cn.aldelio.lifeBetter.activity.taskNew.NewUserTaskHomeActivity;
import cn.aldelio.lifeBetter.utils.ad.ADListener;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderAd;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleAdventure;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleUser;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderPay;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderSignIn;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderVip;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.utils.wx.WXShare;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.MyUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home fragment: onCreateView builds and wires the views once, onResume reloads all server data
 * through initData, and msgHandler is the single place where loaded data reaches the views.
 */
public class MainFragment extends BaseFragment {

    /**
     * msg.what codes understood by msgHandler. handleMessage acts on a subset of them, and any
     * code without a case is ignored.
     */
    public static final int LOAD_SIGN_IN_DATA_OK = 2;
    public static final int LOAD_PERIOD_DATA_OK = 1;
    public static final int LOAD_AD_DATA_OK = 4;
    public static final int LOAD_TOPWIN_DATA_OK = 5;
    public static final int LOAD_CHAIN_INFO_OK = 6;
    public static final int LOAD_CONTEND_CHAMPION_INFO_OK = 7;
    public static final int SHOW_SUPPORT = 8;
    public static final int SHOW_GET_COUPON = 9;
    public static final int SHOW_INSERT = 10;
    public static final int SHOW_UPDATE = 11;
    public static final int LOAD_ADVENTURE_DATA_OK = 12;
    public static final int SHOW_GUIDE = 13;
    public static final int LOAD_WX_MP_INVITE_INFO_DATA_OK = 14;
    public static final int SHOW_NEW_USER_TASK = 15;
    public static final int SHOW_SUPPORT_REDPACK = 16;

    /**
     * Static, so the promotion alert in onResume appears at most once per process, even when the
     * fragment is recreated. It is set only after the alert is really shown.
     */
    public static boolean hasShowChengyuPop = false;

    public static JSONObject dataPeriodInfo;
    /**
     * Filled by the coupon-pack tap handler; a null value means the server returned nothing, and
     * no popup is built.
     */
    public static JSONObject dataCouponPack;
    public static JSONObject dataContendChampionInfo;
    View mainView = null;
    /**
     * Holds the latest sign-in response. loadADData later adds the ad response to it under the
     * "adList" key, so readers see both in one object.
     */
    public static JSONObject signInResult;
    /**
     * Built on the loader side and shown later by the SHOW_GET_COUPON case; the close button
     * inside it dismisses this same field.
     */
    CommonPopupWindow couponPackPopWindow = null;
    CommonPopupWindow guidePopWindow = null;
    CommonPopupWindow popupWindowHelp = null;
    CommonPopupWindow newUserPopWindow = null;
    /**
     * Set by loadInviteWxMpInfo only when the response is non-null, so the
     * LOAD_WX_MP_INVITE_INFO_DATA_OK case may still show the values from an earlier load.
     */
    JSONObject dataWxMpInviteInfo;
    /**
     * Has no listener; it only fills the two native ad frames in the LOAD_AD_DATA_OK case.
     */
    AdDelegater adDelegater;
    /**
     * Separate rewarded-video delegates for the two bonus types, so each one caches its own ad and
     * its reward callback knows which bonus to claim.
     */
    AdDelegater adDelegaterGetADBonusAwardDoubleCard;
    AdDelegater adDelegaterGetADBonusAwardContendCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager attaches it after
        // onCreateView returns the view.
        mainView = inflater.inflate(R.layout.fragment_main, container, false);
        adDelegater = new AdDelegater(getActivity(), null);

        //获取广告双倍奖励
        adDelegaterGetADBonusAwardDoubleCard = new AdDelegater(getActivity(), new ADListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onCache() {

            }

            // Caches a fresh video as soon as one finishes, so the next tap on the double-card
            // button has an ad ready to show.
            @Override
            public void onComplete() {
                adDelegaterGetADBonusAwardDoubleCard.cacheAd();
            }

            // Claims the "doubleCard" bonus from the server after the reward event. The server's
            // "message" text becomes the toast, and a null result, a missing key or a parse error
            // all show the same reward-error toast.
            @Override
            public void onAdReward() {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderAd dataLoaderAd = new DataLoaderAd();
                        JSONObject result = dataLoaderAd.getAdBonus((BaseActivity) getActivity(), "doubleCard");
                        if (result != null && result.has("message")) {
                            try {
                                makeToast(result.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                makeToast("获取奖励异常");
                            }
                        } else {
                            makeToast("获取奖励异常");
                        }
                    }
                });
            }

            @Override
            public void onSkip() {

            }

            @Override
            public void onError(AdDelegater adDelegater) {

            }
        });
        // Preloads the first video so showVideoAd in the bonus popup has something to play;
        // onComplete then keeps the cache filled for every later view.
        adDelegaterGetADBonusAwardDoubleCard.cacheAd();

        adDelegaterGetADBonusAwardContendCount = new AdDelegater(getActivity(), new ADListener() {
            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onCache() {

            }

            @Override
            public void onComplete() {
                // Same refill as the double-card delegate: each completed video triggers caching
                // of the next one.
                adDelegaterGetADBonusAwardContendCount.cacheAd();
            }

            @Override
            public void onAdReward() {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderAd dataLoaderAd = new DataLoaderAd();
                        // Same claim flow as the double-card reward, but with the "contendCount"
                        // bonus type, so the server grants challenge attempts instead.
                        JSONObject result = dataLoaderAd.getAdBonus((BaseActivity) getActivity(), "contendCount");
                        if (result != null && result.has("message")) {
                            try {
                                makeToast(result.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                makeToast("获取奖励异常");
                            }
                        } else {
                            makeToast("获取奖励异常");
                        }
                    }
                });
            }

            @Override
            public void onSkip() {

            }

            @Override
            public void onError(AdDelegater adDelegater) {

            }
        });
        // Preloads this delegate's first video, matching the double-card delegate above.
        adDelegaterGetADBonusAwardContendCount.cacheAd();


        // Must run after mainView is inflated, because it toggles views found in it by the app
        // version.
        checkLimitShow();

        // The adventure card on the home layout opens the adventure home screen; the guide popup
        // has its own copy of this handler.
        mainView.findViewById(R.id.layout_adventure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdventureHomeActivity.class);
                startActivity(intent);
            }
        });

        // Opens a bottom sheet with two rewarded-video choices. Each button only starts a video,
        // and the actual bonus is claimed later in the matching delegate's onAdReward.
        mainView.findViewById(R.id.ad_bonus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, so its listeners always refer to the current
                // delegate fields.
                CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(getActivity())
                        .setView(R.layout.popup_get_ad_bonus)
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setAnimationStyle(R.style.popup_window_anim)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                                view.findViewById(R.id.get_ad_bonus_contend_count).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        adDelegaterGetADBonusAwardContendCount.showVideoAd();
                                    }
                                });
                                view.findViewById(R.id.get_ad_bonus_double_card).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        adDelegaterGetADBonusAwardDoubleCard.showVideoAd();
                                    }
                                });
                            }
                        })
                        .setOutsideTouchable(true)
                        .create();

                // Anchored to the activity's decor view, so the sheet sits at the bottom centre of
                // the whole window and not just of this fragment.
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        //获取
        mainView.findViewById(R.id.get_daily_double_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three daily VIP claim buttons share one pattern: call the loader, toast the
                // server "message", or toast a network-failure text when the result is null or
                // lacks that key.
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderVip dataLoaderVip = new DataLoaderVip();
                        // The server decides whether today's claim is allowed; the client only
                        // reports the returned message.
                        JSONObject result = dataLoaderVip.loadDailyDoubleCard((BaseActivity) getActivity());
                        try {
                            if (result != null && result.has("message")) {
                                makeToast(result.getString("message"));
                            } else {
                                makeToast("获取网络数据失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Same claim pattern as the daily double card, for the daily challenge count.
        mainView.findViewById(R.id.get_daily_contend_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderVip dataLoaderVip = new DataLoaderVip();
                        JSONObject result = dataLoaderVip.loadDailyContendCount((BaseActivity) getActivity());
                        try {
                            if (result != null && result.has("message")) {
                                makeToast(result.getString("message"));
                            } else {
                                makeToast("获取网络数据失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


        // Same claim pattern again, for the daily sign-in bonus.
        mainView.findViewById(R.id.get_daily_sign_in_bonus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderVip dataLoaderVip = new DataLoaderVip();
                        JSONObject result = dataLoaderVip.loadDailySignInBonus((BaseActivity) getActivity());
                        try {
                            if (result != null && result.has("message")) {
                                makeToast(result.getString("message"));
                            } else {
                                makeToast("获取网络数据失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Plain navigation taps: the VIP center and the withdrawal rank list.
        mainView.findViewById(R.id.vip_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VIPCenterActivity.class);
                startActivity(intent);
            }
        });

        mainView.findViewById(R.id.rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ListWithdrawalRankActivity.class);
                startActivity(intent);
            }
        });


        //优惠券
        mainView.findViewById(R.id.coupon_pack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network fetch and popup construction both happen inside the task; only showing
                // the popup is handed to msgHandler through SHOW_GET_COUPON.
                TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderPay dataLoaderPay = new DataLoaderPay();
                        // Kept in a static field so the response stays available after this
                        // callback returns.
                        dataCouponPack = dataLoaderPay.getNewUserCouponPack((BaseActivity) getActivity());

                        if (dataCouponPack != null) {
                            // Dropping the previous popup first means each successful fetch builds
                            // a new window with its own close handler.
                            couponPackPopWindow = null;
                            couponPackPopWindow = new CommonPopupWindow.Builder((BaseActivity) getActivity())
                                    .setView(R.layout.popup_get_coupon_pack)
                                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    .setAnimationStyle(R.style.popup_window_anim)
                                    .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                                        @Override
                                        public void getChildView(View view, int layoutResId) {
                                            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Refers to the field, not to a local variable, so
                                                    // it closes whichever popup the field holds when the
                                                    // button is tapped.
                                                    couponPackPopWindow.dismiss();
                                                }
                                            });
                                        }
                                    })
                                    .setOutsideTouchable(true)
                                    .create();
                        } else {
                            makeToast("未获取到优惠券数据");
                        }

                        // Sent on both branches; the handler checks couponPackPopWindow for null
                        // before showing it.
                        msgHandler.sendEmptyMessage(SHOW_GET_COUPON);
                    }
                });
            }
        });

        //新手任务
        mainView.findViewById(R.id.layout_new_user_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewUserTaskHomeActivity.class);
                startActivity(intent);
            }
        });


        //学生专享
        mainView.findViewById(R.id.xs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the student-offer page outside the app; this button is hidden by
                // checkLimitShow unless the version check allows it.
                MyUtils.openWebOut(getActivity(), "http://www.partner-offers.example/down+101.html?c=243035");
            }
        });

        //邀请好友
        mainView.findViewById(R.id.tv_wx_share_mp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the bundled share image into JPEG bytes at quality 100, because
                // WXShare.shareMP takes the image as a byte array.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.wx_share_mp);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The inviter's userID comes from local storage, where loadSignInData saves it, so
                // a share made before the first successful sign-in load carries whatever value was
                // stored earlier.
                WXShare.shareMP("答题赚钱火热开展中", "参与答题竞赛，赢取现金奖励！", baos.toByteArray(), MyUtils.getLocalParam("userID"));
            }
        });

        //邀请好友奖金规则说明
        mainView.findViewById(R.id.tv_wx_mp_invite_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilt on every tap; the close button dismisses the popup and clears the field,
                // so no stale window is kept between taps.
                popupWindowHelp = null;
                popupWindowHelp = new CommonPopupWindow.Builder(getActivity())
                        .setView(R.layout.popup_wx_mp_invite_rule)
                        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .setAnimationStyle(R.style.popup_window_anim)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindowHelp.dismiss();
                                        popupWindowHelp = null;
                                    }
                                });
                            }
                        })
                        .setOutsideTouchable(false)
                        .create();

                // Shown centred over the whole window; with outside touch turned off, the close
                // button is the intended way out.
                popupWindowHelp.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        });

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads every home-screen section each time the fragment becomes visible, so values
        // change after returning from the VIP, adventure or contend screens.
        initData();

        //成语赚钱弹窗
        if (!hasShowChengyuPop) {
            // Both the app version code and the stored "ad_control_version_code" must parse as
            // integers. The alert shows only when the installed version is lower, for example 12 <
            // 15. checkLimitShow uses the same test for the ad sections.
            if (Integer.parseInt(MyUtils.getVersionCode(getActivity())) < Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"))) {
                ((BaseActivity) getActivity()).makeAlert("成语赚红包", "成语填字领红包，新用户好评，日常红包领不停，立即下载体验", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //直接跳转至应用市场
                        Uri uri = Uri.parse("market://details?id=" + "cn.aldelio.chengyu");
                        // Opens the store listing by package id through a market URI; the new-task
                        // flag lets the store app start in its own task.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "去看看", "取消");

                // Set only inside the version check, so a user who fails that check is tested
                // again on each resume without ever seeing the alert.
                hasShowChengyuPop = true;
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment. Every view update below runs there, whichever thread posted the message.
     */
    private final Handler msgHandler = new Handler() {
        // 定义一个Handler，用于处理下载线程与UI间通讯

        @Override
        public void handleMessage(final Message msg) {

            // Each case reads its data either from msg.obj or from a field set by the loader
            // before sending. Cases without data return early when that data is null.
            switch (msg.what) {
                //签到的读取
                case LOAD_SIGN_IN_DATA_OK:
                    try {
                        // A null obj skips every update below, because each check starts with a
                        // null test.
                        JSONObject dataSignIn = (JSONObject) msg.obj;
                        if (dataSignIn != null && dataSignIn.has("nickname")) {
                            ((TextView) mainView.findViewById(R.id.tv_nickname)).setText(dataSignIn.getString("nickname"));
                            // The nickname and avatar URL are also saved locally so that other
                            // code can read them without another request.
                            MyUtils.setLocalParam("nickname", dataSignIn.getString("nickname"));
                        }
                        if (dataSignIn != null && dataSignIn.has("headimgurl")) {
                            DisplayTool.loadRoundImage(getActivity(), dataSignIn.getString("headimgurl"), (ImageView) mainView.findViewById(R.id.user_img));
                            MyUtils.setLocalParam("headimgurl", dataSignIn.getString("headimgurl"));
                        }

                        if (dataSignIn != null && dataSignIn.has("nickname")) {
                            ((TextView) mainView.findViewById(R.id.tv_nickname)).setText(dataSignIn.getString("nickname"));
                        }

                        if (dataSignIn != null && dataSignIn.has("level")) {
                            // Level 0 shows the ordinary-member label; any other level n shows
                            // "VIP" + n, for example level 3 gives "VIP3".
                            if (dataSignIn.getInt("level") == 0) {
                                ((TextView) mainView.findViewById(R.id.btn_vip)).setText("普通会员");
                            } else {
                                ((TextView) mainView.findViewById(R.id.btn_vip)).setText("VIP" + dataSignIn.getInt("level"));
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_AD_DATA_OK:

                    // Both ad frames are cleared before new ads are added; onResume runs this case
                    // on every load, and without the clearing the ads would stack up.
                    FrameLayout adLayout1 = (FrameLayout) mainView.findViewById(R.id.layout_ad_1);
                    adLayout1.removeAllViews();
                    FrameLayout adLayout2 = (FrameLayout) mainView.findViewById(R.id.layout_ad_2);
                    adLayout2.removeAllViews();

                    // Each frame gets its own native ad from adDelegater, which uses the list
                    // loadADData stored in AdDelegater.nativeADList.
                    adDelegater.addNativeAD(adLayout1);
                    adDelegater.addNativeAD(adLayout2);

                    break;
                //显示引导页
                case SHOW_GUIDE:
                    // Guide data comes from loadGuideData. Nothing is shown when it is null, and
                    // the show time is stored only when the popup is really built.
                    JSONObject data = (JSONObject) msg.obj;

                    if (data != null) {
                        // Records when the guide was last shown, as a timestamp string in local
                        // storage.
                        MyUtils.setLocalParam("guideShowTime", MyDateManager.getTimeStamp());

                        guidePopWindow = new CommonPopupWindow.Builder(getActivity())
                                .setView(R.layout.popup_guide)
                                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                                .setAnimationStyle(R.style.popup_window_anim)
                                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                                    // Per-popup timer state: seconds left until each event starts,
                                    // and a flag that startTimer and stopTimer use to control the
                                    // ticking.
                                    int regularLeftTime = 0;
                                    int regularNewLeftTime = 0;
                                    boolean isTimeRun = false;
                                    // Runs once per second while isTimeRun is true. Each tick
                                    // rewrites both countdown labels, then decides whether to
                                    // schedule the next tick.
                                    Runnable timeControl = new Runnable() {
                                        @Override
                                        public void run() {
                                            // After stopTimer clears the flag, a tick that was
                                            // already running only finishes and never reposts, so
                                            // the chain ends.
                                            if (isTimeRun) {
                                                //常规场
                                                if (regularLeftTime > 0) {
                                                    ((TextView) guidePopWindow.getContentView().findViewById(R.id.tv_regular_left_time)).setText(MyDateManager.secondToTime(regularLeftTime) + "后开始");
                                                } else {
                                                    ((TextView) guidePopWindow.getContentView().findViewById(R.id.tv_regular_left_time)).setText("比赛已开始");
                                                }
                                                // Example with regular 3 and new 0 at the start:
                                                // ticks show 3, 2 and 1, then "started". The new
                                                // label shows "started" from the first tick. On the
                                                // fourth tick regular drops to -1 and new is already
                                                // below 0, so nothing is posted again.
                                                regularLeftTime -= 1;

                                                //新人场
                                                // Ticks go on while either label counted down in this
                                                // one, so that each shows "比赛已开始" once.
                                                boolean needtime = regularLeftTime >= 0;
                                                if (regularNewLeftTime > 0) {
                                                    ((TextView) guidePopWindow.getContentView().findViewById(R.id.tv_regular_new_left_time)).setText(MyDateManager.secondToTime(regularNewLeftTime) + "后开始");
                                                    needtime = true;
                                                } else {
                                                    ((TextView) guidePopWindow.getContentView().findViewById(R.id.tv_regular_new_left_time)).setText("比赛已开始");
                                                }
                                                // Counts down even after reaching zero, so the value
                                                // goes negative, and the check above no longer keeps
                                                // the timer alive for this label.
                                                regularNewLeftTime -= 1;

                                                // needtime is false only when both counters have
                                                // already reached or passed zero, which ends the
                                                // one-second loop.
                                                if (needtime) {
                                                    timeHandler.postDelayed(timeControl, 1000);
                                                }
                                            }
                                        }

                                    };
                                    // Used only to post and remove the timeControl runnable; its
                                    // handleMessage adds nothing beyond the default.
                                    Handler timeHandler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                        }
                                    };

                                    /**
                                     * 开始计时
                                     *
                                     * @param cnt
                                     */
                                    private void startTimer(int cnt, int newcnt) {
                                        // The flag guards against a second start; calling again
                                        // while running keeps the first counts and does not add a
                                        // second chain of ticks.
                                        if (isTimeRun == false) {
                                            isTimeRun = true;
                                            regularLeftTime = cnt;
                                            regularNewLeftTime = newcnt;
                                            // The first label update comes after one second, not
                                            // at once, so until then the labels show their layout
                                            // text.
                                            timeHandler.postDelayed(timeControl, 1000);
                                        }
                                    }

                                    /**
                                     * 停止计时
                                     */
                                    private void stopTimer() {
                                        // Clearing the flag and removing pending callbacks
                                        // together stops both a queued tick and any reposting from
                                        // a tick in progress.
                                        isTimeRun = false;
                                        timeHandler.removeCallbacks(timeControl);
                                    }


                                    @Override
                                    public void getChildView(View view, int layoutResId) {
                                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The timer is stopped before dismissing, so no tick
                                                // is left queued to write into a popup that is gone.
                                                stopTimer();
                                                guidePopWindow.dismiss();
                                                guidePopWindow = null;
                                            }
                                        });

                                        // Any missing or mistyped key in data jumps to the catch,
                                        // and every visibility step after that key is skipped for
                                        // this popup.
                                        try {
                                            //新手任务
                                            if (data.has("hasBindCellphone") && data.getBoolean("hasBindCellphone")) {
                                                // The check mark appears only when the key exists
                                                // and is true; a missing key counts as false.
                                                view.findViewById(R.id.iv_bind_phone).setVisibility(View.VISIBLE);
                                            } else {
                                                view.findViewById(R.id.iv_bind_phone).setVisibility(View.INVISIBLE);
                                            }

                                            if (data.has("hasObtainBindCellphoneAward") && data.getBoolean("hasObtainBindCellphoneAward")) {
                                                // Once the award has been claimed, the whole
                                                // bind-phone entry is hidden and made non-clickable,
                                                // so the task cannot be opened again from here.
                                                view.findViewById(R.id.layout_bind_phone).setVisibility(View.INVISIBLE);
                                                view.findViewById(R.id.layout_bind_phone).setClickable(false);
                                            } else {
                                                view.findViewById(R.id.layout_bind_phone).setVisibility(View.VISIBLE);
                                            }

                                            if (data.has("hasBindLittleMoney") && data.getBoolean("hasBindLittleMoney")) {
                                                // Same show/hide rules as the phone binding, applied
                                                // to the little-money binding entry and its award.
                                                view.findViewById(R.id.iv_bind_little_money).setVisibility(View.VISIBLE);
                                            } else {
                                                view.findViewById(R.id.iv_bind_little_money).setVisibility(View.INVISIBLE);
                                            }

                                            if (data.has("hasObtainBindLittleMoneyAward") && data.getBoolean("hasObtainBindLittleMoneyAward")) {
                                                view.findViewById(R.id.layout_bind_little_money).setVisibility(View.INVISIBLE);
                                                view.findViewById(R.id.layout_bind_little_money).setClickable(false);
                                            } else {
                                                view.findViewById(R.id.layout_bind_little_money).setVisibility(View.VISIBLE);
                                            }

                                            //数值需要是合法的
                                            if (data.has("regularStartTime") && data.getInt("regularStartTime") > 0 && data.getInt("regularStartTime") < 60) {
                                                // The regular-match section is shown only for a
                                                // regularStartTime strictly between 0 and 60; any
                                                // other value, or a missing key, hides it.
                                                view.findViewById(R.id.layout_regular).setVisibility(View.VISIBLE);
                                            } else {
                                                view.findViewById(R.id.layout_regular).setVisibility(View.GONE);
                                            }

                                            // The countdowns are the seconds from the current
                                            // timestamp to each start time. This line needs both
                                            // keys present and the timestamp string parsing as an
                                            // int, otherwise the catch below is reached. It runs
                                            // even when the regular section is hidden.
                                            startTimer(data.getInt("regularStartTime") - Integer.parseInt(MyDateManager.getTimeStamp()), data.getInt("regularNewStartTime") - Integer.parseInt(MyDateManager.getTimeStamp()));


                                            //比赛资格
                                            if (data.has("contendCount") && data.getInt("contendCount") > 0) {
                                                // Shown only when at least one challenge is left;
                                                // the count is printed, and tapping the section
                                                // opens the contend home screen.
                                                view.findViewById(R.id.layout_contend).setVisibility(View.VISIBLE);
                                                ((TextView) view.findViewById(R.id.tv_contend_left_times)).setText("剩余挑战次数：" + data.getInt("contendCount"));
                                                view.findViewById(R.id.layout_contend).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(getActivity(), ModuleContendHomeActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                view.findViewById(R.id.layout_contend).setVisibility(View.GONE);
                                            }

                                            //冒险豆
                                            if (data.has("adventureBean") && data.getInt("adventureBean") > 0) {
                                                // Adventure beans are shown only when the count is
                                                // above zero; tapping the entry opens the adventure
                                                // home screen.
                                                view.findViewById(R.id.layout_adventure).setVisibility(View.VISIBLE);
                                                view.findViewById(R.id.layout_adventure).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(getActivity(), AdventureHomeActivity.class);
                                                        startActivity(intent);
                                                    }
                                                });

                                                ((TextView) view.findViewById(R.id.tv_adventure_bean)).setText("冒险豆 X " + data.getInt("adventureBean"));
                                            } else {
                                                view.findViewById(R.id.layout_adventure).setVisibility(View.GONE);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setOutsideTouchable(false)
                                .create();

                        //在中间显示
                        guidePopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }

                    break;
                case LOAD_ADVENTURE_DATA_OK:
                    //仅仅读取冒险的信息
                    JSONObject dataAdventure = (JSONObject) msg.obj;
                    // Any missing key among globalInfo, sectionList or sectionPassList ends the
                    // case at once, and the labels keep their previous text.
                    try {
                        //游戏币/100
                        float pool = (dataAdventure.getJSONObject("globalInfo").getInt("systemAccount") - dataAdventure.getJSONObject("globalInfo").getInt("userTaken")) / 100.f;

                        ((TextView) mainView.findViewById(R.id.tv_adventure_redpack_pool)).setText("" + (int) pool);

                        //从JSON里面得到数字的信息
                        JSONArray sectionList = dataAdventure.getJSONArray("sectionList");
                        // Each section counts once for itself plus once per child; for example,
                        // sections with 3 and 4 children give 1+3 + 1+4 = 9.
                        int allSize = 0;
                        for (int i = 0; i < sectionList.length(); i++) {
                            JSONArray childList = sectionList.getJSONObject(i).getJSONArray("childList");
                            allSize += 1;
                            allSize += childList.length();
                        }

                        //进度
                        int curSize = dataAdventure.getJSONObject("sectionPassList").length();

                        ((TextView) mainView.findViewById(R.id.tv_adventure_progress)).setText("" + curSize + " | " + allSize);

                        //剩余
                        ((TextView) mainView.findViewById(R.id.tv_redpack_left)).setText("" + (allSize - curSize));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case LOAD_WX_MP_INVITE_INFO_DATA_OK:

                    // The field comes from loadInviteWxMpInfo, set before the message was sent;
                    // each label updates only when its key exists.
                    if (dataWxMpInviteInfo != null) {
                        try {
                            if (dataWxMpInviteInfo.has("bonusLeft")) {
                                //剩余奖金
                                ((TextView) mainView.findViewById(R.id.tv_bonus_left)).setText("奖金剩余:" + (float) dataWxMpInviteInfo.getInt("bonusLeft") / 100 + "元");
                            }

                            // Amounts are in cents and shown as yuan through a float division; for
                            // example, userAward 1234 prints as 12.34. The line above does the
                            // same for the remaining bonus.
                            if (dataWxMpInviteInfo.has("userAward")) {
                                //我的奖金
                                ((TextView) mainView.findViewById(R.id.tv_user_bonus)).setText("我的奖金：" + (float) dataWxMpInviteInfo.getInt("userAward") / 100 + "元");
                            }
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                    }

                    break;

                case SHOW_GET_COUPON:
                    // The popup is built on the loader side, so when the fetch failed and no
                    // window was ever built, this case shows nothing.
                    if (couponPackPopWindow != null) {
                        couponPackPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }
                    break;
                case SHOW_NEW_USER_TASK:
                    // Only reads periodEndTime and serverTime inside a try block; no view changes
                    // in this case.
                    JSONObject dataNewUserTask = (JSONObject) msg.obj;

                    if (dataNewUserTask != null) {
                        try {
                            dataNewUserTask.getInt("periodEndTime");
                            dataNewUserTask.getInt("serverTime");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Runs every loader in order inside one task. Sign-in runs first, so signInResult exists when
     * loadADData attaches the ad response to it. Each loader posts its own message, so the views
     * update section by section.
     */
    public void initData() {
        //刷新签到时间和次数
        TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
            @Override
            public void processTask() {
                // Each loader handles its own null result, usually with a toast, so a failure in
                // one does not stop the ones after it.
                loadSignInData();
                loadADData();

                loadVIPData();

                loadAdventureMainData();

                loadInviteWxMpInfo();

                msgHandler.sendEmptyMessage(SHOW_INSERT);
            }
        });
    }

    /**
     * 加载邀请好友小程序的信息(API)
     */
    public void loadInviteWxMpInfo() {
        // Keeps the response in a field and sends an empty message, unlike the other loaders that
        // pass data in msg.obj.
        DataLoaderModuleUser dataLoaderModuleUser = new DataLoaderModuleUser();
        JSONObject result = dataLoaderModuleUser.getInviteWxMpInfo((BaseActivity) getActivity());

        // A null result sends nothing, so the invite labels keep whatever they showed before.
        if (result != null) {
            dataWxMpInviteInfo = result;
            msgHandler.sendEmptyMessage(LOAD_WX_MP_INVITE_INFO_DATA_OK);
        }
    }

    /**
     * Sends the guide data in msg.obj; the SHOW_GUIDE case builds the popup from it, and a null
     * response shows nothing.
     */
    public void loadGuideData() {
        DataLoaderModuleUser dataLoaderModuleUser = new DataLoaderModuleUser();
        JSONObject result = dataLoaderModuleUser.getGuideInfo((BaseActivity) getActivity());

        if (result != null) {
            // obtainMessage takes a pooled Message already targeted at msgHandler, so sendMessage
            // delivers it there.
            Message message = msgHandler.obtainMessage();
            message.what = MainFragment.SHOW_GUIDE;
            message.obj = result;
            msgHandler.sendMessage(message);
        }
    }

    /**
     * 加载VIP信息
     */
    public void loadVIPData() {
        // Growth request with a mode argument of 4; any reply is shown only through the toast
        // condition below.
        DataLoaderVip dataLoaderVip = new DataLoaderVip();

        // A null result is ignored silently, unlike the sign-in and adventure loaders, which toast
        // on failure.
        JSONObject result = dataLoaderVip.getGrowth((BaseActivity) getActivity(), 4);
        if (result != null) {
            try {
                if (result.has("message")) {
                    // indexOf returns -1 when there is no '+' and 0 when it is the first
                    // character, so the toast appears only for a '+' after some text, such as
                    // "growth+5" but not "+5".
                    if (result.getString("message").indexOf("+") > 0) {
                        makeToast(result.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载签到数据
     */
    public void loadSignInData() {
        // Loads the user's sign-in record; it supplies the userID, profile fields and VIP level
        // used across the home screen.
        DataLoaderSignIn dataLoaderSignIn = new DataLoaderSignIn();
        JSONObject result = dataLoaderSignIn.loadSignIn((BaseActivity) getActivity());

        if (result != null) {

            try {
                // Saved locally so later code, such as the invite share, can read the userID
                // without this response.
                if (result.has("userID")) {
                    MyUtils.setLocalParam("userID", result.getString("userID"));
                }

                //封装一下，方便其他地方使用
                signInResult = result;
                // The same object is stored in both static fields, so a later change to it, such
                // as the "adList" entry from loadADData, is seen through either field.
                MainActivity.signInResult = result;

                //设置签到显示
                Message message = msgHandler.obtainMessage();
                // The handler reads the nickname, avatar and level straight from this object.
                message.what = LOAD_SIGN_IN_DATA_OK;
                message.obj = result;
                msgHandler.sendMessage(message);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null response shows a network-error toast and leaves signInResult as it was, so
            // loadADData may attach ads to an older object or skip that step when it is null.
            makeToast("网络异常！");
        }
    }


    /**
     * 加载广告
     */
    public void loadADData() {
        // Builds a GET request to the app server with requestType=getADList; the response is
        // parsed as one JSON object.
        String url = "http://www.app-server.example/" + "KnowledgeKing" + "/" + "SignIn" + "?requestType=getADList";
        // The third argument is passed through to MyHttpConnection.get; a null return is handled
        // by the ad-specific network-error toast below.
        String resultString = MyHttpConnection.get(url, (BaseActivity) getActivity(), true);
        if (resultString != null) {
            try {
                JSONObject result = new JSONObject(resultString);

                if (result.has("adList")) {
                    // Stored on the static AdDelegater field so every AdDelegater, including
                    // adDelegater used by the handler, can draw native ads from the same list.
                    AdDelegater.nativeADList = result.getJSONArray("adList");
                }

                //封装一下，方便其他地方使用
                if (signInResult != null) {
                    // The whole response object, not just the array, goes under the "adList" key
                    // of signInResult.
                    signInResult.put("adList", result);
                }

                //设置AD显示
                Message message = msgHandler.obtainMessage();
                // The handler ignores msg.obj for this case and relies on the static list set
                // above.
                message.what = LOAD_AD_DATA_OK;
                message.obj = result;
                msgHandler.sendMessage(message);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            makeToast("网络异常ad");
        }
    }


    /**
     * 读取冒险的主页（主要是统计数据）
     */
    public void loadAdventureMainData() {
        // Loads adventure statistics: pool balance, section tree and passed sections, which the
        // LOAD_ADVENTURE_DATA_OK case turns into labels.
        DataLoaderModuleAdventure dataLoaderAdventure = new DataLoaderModuleAdventure();
        JSONObject data = dataLoaderAdventure.getMainInfo((BaseActivity) getActivity());

        // Only non-null data is posted, so the handler's case may assume an object but not that
        // every key is present.
        if (data != null) {
            Message message = msgHandler.obtainMessage();
            message.what = LOAD_ADVENTURE_DATA_OK;
            message.obj = data;
            msgHandler.sendMessage(message);
        } else {
            // Same generic network-error toast as the sign-in loader.
            makeToast("网络异常！");
        }
    }

    /**
     * 根据版本来设置广告等显示
     */
    private void checkLimitShow() {
        //根据版本显示广告/游戏规则等
        if (Integer.parseInt(MyUtils.getVersionCode(getActivity())) < Integer.parseInt(MyUtils.getLocalParam("vip_control_version_code"))) {
            //VIP
            mainView.findViewById(R.id.layout_vip).setVisibility(View.VISIBLE);
            // Installed versions below "vip_control_version_code" show both the VIP block and the
            // level button; equal or higher versions hide both, for example 20 against 20 hides
            // them.
            mainView.findViewById(R.id.btn_vip).setVisibility(View.VISIBLE);
        } else {
            mainView.findViewById(R.id.layout_vip).setVisibility(View.GONE);
            mainView.findViewById(R.id.btn_vip).setVisibility(View.GONE);
        }

        // Uses the same threshold as the promotion alert in onResume: lower versions see the ad
        // area, the activity awards and the student-offer button, and the rest have all three
        // hidden.
        if (Integer.parseInt(MyUtils.getVersionCode(getActivity())) < Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"))) {
            //活动和广告
            mainView.findViewById(R.id.layout_ad).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.layout_active_award).setVisibility(View.VISIBLE);

            //学生专享等
            mainView.findViewById(R.id.xs).setVisibility(View.VISIBLE);
        } else {
            mainView.findViewById(R.id.layout_ad).setVisibility(View.GONE);
            mainView.findViewById(R.id.layout_active_award).setVisibility(View.GONE);

            //学生专享等
            mainView.findViewById(R.id.xs).setVisibility(View.GONE);
        }

        Integer.parseInt(MyUtils.getVersionCode(getActivity()));
        Integer.parseInt(MyUtils.getLocalParam("pay_control_version_code"));
    }
}
