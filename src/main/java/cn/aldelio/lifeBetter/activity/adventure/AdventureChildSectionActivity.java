/*
 * Shows the child stages of one adventure area in a grid and lets the user start the current
 * stage, claim the area's final red packet and refill adventure beans. Every call to
 * DataLoaderModuleAdventure runs inside TaskUtil.loadingTask. Most results are posted as a Message
 * to msgHandler, whose what code picks the UI update or popup to build. The stage list and bean
 * info are reloaded on each onResume and after each bean refill or finished countdown, and the
 * countdown is stopped in onPause. MyAdapter draws rows from the shared data array and tags each
 * lock icon, and onItemClick later switches on that tag; the parent area's id and title come from
 * the launching Intent.
 */
package cn.aldelio.lifeBetter.activity.adventure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.personal.VIPCenterActivity;
import cn.aldelio.lifeBetter.utils.ad.ADListener;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleAdventure;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdventureChildSectionActivity extends BaseActivity {
    /*
     * 冒险首页片区的子关卡页，即选择答题的图片
     */
    protected static final int DISMISS_POPWINDOW_OBTAIN_BEAN = 3;
    /**
     * Message what codes handled by msgHandler; each one says what the message carries in obj, and
     * DISMISS_POPWINDOW_OBTAIN_BEAN carries nothing. The values only need to be distinct.
     */
    protected static final int LOAD_CHILD_SECTION_LIST_DONE = 1;
    protected static final int LOAD_MAIN_INFO_DONE = 2;
    protected static final int LOAD_OPEN_FINAL_REDPACK_DONE = 4;
    protected static final int SHOW_FINAL_REDPACK = 5;
    protected static final int START_SECTION = 6;

    MyAdapter adapter;
    JSONObject adventureChildInfo; // 子关卡列表信息
    private LinearLayout mLoadingLayout;
    CommonPopupWindow popupWindowObtainBean = null;
    CommonPopupWindow popupWindowRedpack = null;
    CommonPopupWindow popupWindowSectionStart = null;
    /**
     * Seconds left on the bean refill countdown; timeControl shows this value, then lowers it by
     * one on each tick. It only means something while isTimeRun is true.
     */
    public int leftTime = 0;
    /**
     * Gates the activity countdown: startTimer ignores calls while it is true, and a tick that
     * runs after stopTimer has set it false does nothing.
     */
    boolean isTimeRun = false;
    /**
     * Starts as an empty array so getCount and onItemClick never meet null before the first load.
     * LOAD_CHILD_SECTION_LIST_DONE replaces it as a whole, and grid positions index straight into
     * it.
     */
    JSONArray data = new JSONArray();
    /**
     * Created once in initVideoAD. The bean popup's video row calls showVideoAd on it, and its
     * reward callback grants the beans.
     */
    AdDelegater adDelegater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_adventure_activity_child_section);

        mLoadingLayout = findViewById(R.id.fullscreen_loading_indicator);
        // The empty listener makes the full-screen loading layer clickable, so it takes the taps
        // itself and the views under it cannot be pressed while it shows.
        mLoadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        GridView listView = findViewById(R.id.list);
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        // Item clicks depend on the tag that MyAdapter.getView writes on each row's iv_lock view.
        listView.setOnItemClickListener(onItemClickListener);
        // The ad delegate has to exist before obtainBean's popup can call showVideoAd on it.
        initVideoAD();
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(getIntent().getStringExtra("sectionTitle"));
        // 返回按钮
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 领取冒险豆
        findViewById(R.id.iv_add_bean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtainBean();
            }
        });

        // 领取终极红包
        findViewById(R.id.obtain_final_redpack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The red packet check for the parent area runs as a loading task. A non-null
                // result is posted as SHOW_FINAL_REDPACK with the JSON in obj, and the popup is
                // built in that case.
                TaskUtil.loadingTask(AdventureChildSectionActivity.this, new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderModuleAdventure adventure = new DataLoaderModuleAdventure();
                        JSONObject redpackInfo = adventure.checkRedpack(AdventureChildSectionActivity.this, getIntent().getStringExtra("parentSectionID"));
                        // A failed request shows no popup; the loader has shown its error toast.
                        if (redpackInfo == null) {
                            return;
                        }
                        Message message = msgHandler.obtainMessage();
                        message.obj = redpackInfo;
                        message.what = SHOW_FINAL_REDPACK;
                        msgHandler.sendMessage(message);
                    }
                });
            }
        });
    }

    // 初始化视频广告
    public void initVideoAD(){
        // Only onAdReward does anything. The other callbacks are empty, so showing, clicking,
        // skipping, failing, closing or caching an ad changes nothing on this screen.
        adDelegater = new AdDelegater(this, new ADListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onSkip() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(AdDelegater adDelegater) {
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onCache() {
            }

            @Override
            public void onAdReward() {
                // After a rewarded view the server is asked for the video bean. A result with a
                // message is toasted, stopTimer is called, and DISMISS_POPWINDOW_OBTAIN_BEAN
                // closes the bean popup and reloads the screen. A null result or one without a
                // message only shows the error toast and leaves the popup open.
                TaskUtil.loadingTask(AdventureChildSectionActivity.this, new TaskDelegator() {
                    @Override
                    public void processTask() {
                        DataLoaderModuleAdventure adventure = new DataLoaderModuleAdventure();
                        JSONObject resultJson = adventure.getVideoBean(AdventureChildSectionActivity.this);
                        if (resultJson != null && resultJson.has("message")) {
                            try {
                                makeToast(resultJson.getString("message"));
                                stopTimer();
                                msgHandler.sendEmptyMessage(DISMISS_POPWINDOW_OBTAIN_BEAN);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            makeToast("异常");
                        }
                    }
                });
            }
        });
        // cacheAd is called only here, once per activity creation.
        adDelegater.cacheAd();
    }

    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // 已上锁，可不管
            // 解开状态，可进答题界面
            // 已开过红包
            ImageView iv_lock = view.findViewById(R.id.iv_lock);
            // The tag is the string getView wrote on this row's lock icon. A tag outside the three
            // cases matches nothing and the tap is ignored.
            switch (iv_lock.getTag().toString()) {
                case "now":
                    // 进入选择问答题页
                    TaskUtil.loadingTask(AdventureChildSectionActivity.this, new TaskDelegator() {
                        @Override
                        public void processTask() {
                            DataLoaderModuleAdventure adventure = new DataLoaderModuleAdventure();
                            try {
                                JSONObject progressData = adventure.getChildSectionProgress(AdventureChildSectionActivity.this, data.getJSONObject(position).getString("id"));
                                if (progressData != null) {
                                    Message message = msgHandler.obtainMessage();
                                    message.obj = progressData;
                                    message.what = START_SECTION;
                                    msgHandler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "passed":
                    // 红包已领取
                    makeToast("该关卡红包已领取！");
                    break;
                case "locked":
                    // 关卡未解锁
                    makeToast("该关卡尚未解锁，领取上一关红包后解锁！");
                    break;
            }
        }
    };

    /**
     * Built with the no-arg Handler constructor while the activity is being constructed, so it is
     * bound to the main thread's Looper. Every case below runs there, so the loading tasks hand
     * their results here and views are changed from one thread.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_CHILD_SECTION_LIST_DONE: //加载子关卡列表
                    try {
                        adventureChildInfo = (JSONObject) msg.obj;
                        if (adventureChildInfo.has("childSectionList")) {
                            JSONArray childSectionList = adventureChildInfo.getJSONArray("childSectionList");
                            // 末尾的红包关卡不在列表中，单独计入总数和通过数
                            int sectionNumber = childSectionList.length() + 1;
                            int leftRedpack;
                            // The top-level passed flag counts the final red-packet stage as
                            // passed. If that key is missing, getBoolean throws into the catch
                            // below, and neither the header texts nor data are updated.
                            int userPassed = adventureChildInfo.getBoolean("passed") ? 1 : 0;
                            for (int i = 0; i < childSectionList.length(); i++) {
                                JSONObject childSection = childSectionList.getJSONObject(i);
                                if (childSection.getBoolean("passed")) {
                                    userPassed++;
                                }
                            }
                            // Example: four child sections with two passed and a top-level passed
                            // of false give sectionNumber 5, userPassed 2 and leftRedpack 3, so
                            // the header shows "2/5" and three red packets left. With the
                            // top-level flag true it shows "3/5" and two.
                            leftRedpack = sectionNumber - userPassed;
                            TextView tv_bean = findViewById(R.id.tv_adventure_bean);
                            tv_bean.setText("x " + adventureChildInfo.getString("bean"));
                            TextView tv_user_passed = findViewById(R.id.tv_adventure_user_passed);
                            tv_user_passed.setText(userPassed + "/" + sectionNumber);
                            TextView tv_left_redpack = findViewById(R.id.tv_adventure_left_redpack);
                            tv_left_redpack.setText("本关还有" + leftRedpack + "个红包待领取");
                            // Rows are refreshed only after the header texts are set. getView
                            // reads this field directly, so the new contents are drawn even when
                            // the new list has the same length as the old one.
                            data = adventureChildInfo.getJSONArray("childSectionList");
                            adapter.notifyDataSetChanged();
                        } else if (adventureChildInfo.has("message")) {
                            makeToast(adventureChildInfo.getString("message"));
                            finish();
                        } else {
                            makeToast("未获取到关卡信息");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOAD_MAIN_INFO_DONE: // 获取到冒险豆的信息
                    JSONObject info = (JSONObject) msg.obj;
                    try {
                        // This local leftTime shadows the field, and startTimer copies it into the
                        // field. While a countdown is already running startTimer ignores the new
                        // value. Zero or less shows the full-beans text and starts no timer.
                        int leftTime = info.getInt("beanLeftTime");
                        if (leftTime > 0) {
                            startTimer(leftTime);
                        } else {
                            TextView tv_bean_time = findViewById(R.id.tv_bean_time);
                            tv_bean_time.setText("冒险豆已满");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case DISMISS_POPWINDOW_OBTAIN_BEAN: //关闭领取冒险豆弹窗
                    // This assumes the bean popup is still showing. The refill countdown is stopped
                    // so that reloading afterwards refreshes the bean count and restarts it.
                    popupWindowObtainBean.dismiss();
                    popupWindowObtainBean = null;
                    stopTimer();
                    loadData();
                    break;
                case LOAD_OPEN_FINAL_REDPACK_DONE: //开启终极红包
                    try {
                        JSONObject result = (JSONObject) msg.obj;
                        // The opened look needs both a popup that is still open and a quantity. If
                        // the popup has been closed, the result falls through to the message
                        // branch. A result that has a quantity but no message then gets the
                        // generic toast.
                        if (popupWindowRedpack != null && result.has("quantity")) {
                            View globalView = popupWindowRedpack.getContentView();
                            globalView.findViewById(R.id.iv_redpack_not_open).setVisibility(View.GONE);
                            globalView.findViewById(R.id.iv_redpack_opened).setVisibility(View.VISIBLE);
                            globalView.findViewById(R.id.tv_redpack_quantity).setVisibility(View.VISIBLE);
                            TextView tvStatus = globalView.findViewById(R.id.tv_redpack_status);
                            tvStatus.setText("本关红包已领取");
                            TextView tvQuantity = globalView.findViewById(R.id.tv_redpack_quantity);
                            // quantity is divided by 100 as a float, so 150 shows "1.5元" and 5
                            // shows "0.05元".
                            tvQuantity.setText(result.getInt("quantity") / 100f + "元");
                        } else if (result.has("message")) {
                            makeToast(result.getString("message"));
                        } else {
                            makeToast("异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOW_FINAL_REDPACK:
                    // The decor view is only the anchor for showAtLocation. CENTER with zero
                    // offsets places the full-screen popup over the whole window.
                    View view = getWindow().getDecorView();
                    final JSONObject status = (JSONObject) msg.obj;
                    popupWindowRedpack = null;
                    popupWindowRedpack = new CommonPopupWindow.Builder(AdventureChildSectionActivity.this)
                            .setView(R.layout.module_adventure_popup_open_redpack)
                            .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            .setAnimationStyle(R.style.popup_window_anim)
                            .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {

                                @Override
                                public void getChildView(View view, int layoutResId) {
                                    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindowRedpack.dismiss();
                                            popupWindowRedpack = null;
                                        }
                                    });
                                    try {
                                        // Status 1 with a quantity means the packet is already
                                        // open, so the same JSON is posted as
                                        // LOAD_OPEN_FINAL_REDPACK_DONE. That message is handled
                                        // after this handleMessage returns, by which time
                                        // popupWindowRedpack has been assigned, and the popup
                                        // switches straight to its opened look. Any other status
                                        // wires the unopened image to open the packet.
                                        if (status.has("status") && status.getInt("status") == 1 && status.has("quantity")) {
                                            Message message = msgHandler.obtainMessage();
                                            message.obj = status;
                                            message.what = LOAD_OPEN_FINAL_REDPACK_DONE;
                                            msgHandler.sendMessage(message);
                                        } else {
                                            view.findViewById(R.id.iv_redpack_not_open).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    TaskUtil.loadingTask(AdventureChildSectionActivity.this, new TaskDelegator() {
                                                        @Override
                                                        public void processTask() {
                                                            DataLoaderModuleAdventure adventure = new DataLoaderModuleAdventure();
                                                            // A null result posts nothing. The popup keeps its
                                                            // unopened image, which still has this listener, so
                                                            // the user can tap it again.
                                                            JSONObject status = adventure.openRedpack(AdventureChildSectionActivity.this, getIntent().getStringExtra("parentSectionID"));
                                                            if (status == null) {
                                                                return;
                                                            }
                                                            Message message = msgHandler.obtainMessage();
                                                            message.obj = status;
                                                            message.what = LOAD_OPEN_FINAL_REDPACK_DONE;
                                                            msgHandler.sendMessage(message);
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setOutsideTouchable(false)
                            .create();
                    popupWindowRedpack.showAtLocation(view, Gravity.CENTER, 0, 0);
                    break;
                case START_SECTION: // 开始关卡，进入答题界面
                    final JSONObject progressData = (JSONObject) msg.obj;
                    // 显示关卡进度总结
                    view = getWindow().getDecorView();
                    popupWindowSectionStart = null;
                    popupWindowSectionStart = new CommonPopupWindow.Builder(AdventureChildSectionActivity.this)
                            .setView(R.layout.module_adventure_popup_section_start)
                            .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            .setAnimationStyle(R.style.popup_window_anim)
                            .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {

                                @Override
                                public void getChildView(View view, int layoutResId) {
                                    try {
                                        TextView tv_bean = view.findViewById(R.id.left_bean);
                                        // The bean count comes from the last loaded stage list in
                                        // adventureChildInfo, not from progressData. rightCount 3
                                        // and totalQuestion 10 show "关卡进度: 3/10". A missing key
                                        // stops this try, but the buttons below are still wired
                                        // because they are set after it.
                                        tv_bean.setText("x " + adventureChildInfo.getString("bean"));
                                        TextView tv_progress = view.findViewById(R.id.tv_section_progress);
                                        tv_progress.setText("关卡进度: " + progressData.getInt("rightCount") + "/" + progressData.getInt("totalQuestion"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // 关闭窗口
                                    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            popupWindowSectionStart.dismiss();
                                            popupWindowSectionStart = null;
                                        }
                                    });
                                    // 开始答题
                                    view.findViewById(R.id.btn_section_start).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The question screen gets the sectionID from the
                                            // progress response, not the id from data. If that key
                                            // is missing, getString throws before startActivity,
                                            // and the popup stays open.
                                            Intent intent = new Intent(AdventureChildSectionActivity.this, AdventureQuestionActivity.class);
                                            try {
                                                intent.putExtra("sectionID", progressData.getString("sectionID"));
                                                startActivity(intent);
                                                popupWindowSectionStart.dismiss();
                                                popupWindowSectionStart = null;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            })
                            .setOutsideTouchable(false)
                            .create();
                    popupWindowSectionStart.showAtLocation(view, Gravity.CENTER, 0, 0);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // loadData runs on every resume, so coming back from the question screen or the VIP center
        // refreshes both the stage list and the bean info.
        MobclickAgent.onResume(this);
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stopping here sets isTimeRun to false. The next onResume's loadData can then start a
        // fresh countdown with the server's current value instead of being ignored by startTimer.
        stopTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void loadData() {
        // Both requests run in order in one task: the stage list first, then the bean info. Each
        // non-null result is posted on its own, so a failed stage-list request still lets the bean
        // countdown update, and the other way round.
        TaskUtil.loadingTask(this, new TaskDelegator() {
            @Override
            public void processTask() {
                DataLoaderModuleAdventure adventure = new DataLoaderModuleAdventure();
                JSONObject adventureChildInfo = adventure.getChildSectionList(AdventureChildSectionActivity.this, getIntent().getStringExtra("parentSectionID"));
                if (adventureChildInfo != null) {
                    Message message = msgHandler.obtainMessage();
                    message.obj = adventureChildInfo;
                    message.what = LOAD_CHILD_SECTION_LIST_DONE;
                    msgHandler.sendMessage(message);
                }
                //获取冒险豆的信息
                JSONObject mainInfo = adventure.getMainInfo(AdventureChildSectionActivity.this);
                if (mainInfo != null) {
                    Message message = msgHandler.obtainMessage();
                    message.obj = mainInfo;
                    message.what = LOAD_MAIN_INFO_DONE;
                    msgHandler.sendMessage(message);
                }
            }
        });
    }

    Handler timeHandler = new Handler();
    /**
     * Each tick shows leftTime, lowers it by one and posts itself again a second later.
     * startTimer(3) shows 3, 2 and 1 at seconds one to three. The fourth tick sees 0, stops the
     * timer and reloads, and that reload's bean info may start a new countdown.
     */
    Runnable timeControl = new Runnable() {
        public void run() {
            if (isTimeRun) {
                if (leftTime > 0) {
                    TextView tv_bean_time = findViewById(R.id.tv_bean_time);
                    tv_bean_time.setText(MyDateManager.secondToTime(leftTime));
                    leftTime--;
                    timeHandler.postDelayed(timeControl, 1 * 1000);
                } else {
                    stopTimer();
                    loadData();
                }
            }
        }
    };

    /**
     * The first tick is delayed by one second, so the label keeps its old text until then. Calls
     * made while a countdown is running are ignored.
     */
    public void startTimer(int seconds) {
        if (!isTimeRun) {
            isTimeRun = true;
            leftTime = seconds;
            timeHandler.postDelayed(timeControl, 1 * 1000);
        }
    }

    public void stopTimer() {
        isTimeRun = false;
        // removeCallbacks drops a tick that is still queued. The isTimeRun flag covers a tick that
        // is already running.
        timeHandler.removeCallbacks(timeControl);
    }

    // 领取冒险豆弹窗
    public void obtainBean() {
        // A new popup is built on each call and the field is pointed at it. Its countdown state
        // lives in the ViewInterface below and is separate from the activity's.
        View view = getWindow().getDecorView();
        popupWindowObtainBean = null;
        popupWindowObtainBean = new CommonPopupWindow.Builder(this)
                .setView(R.layout.module_adventure_popup_obtain_bean)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .setAnimationStyle(R.style.popup_window_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    // These fields, and the timeHandler, timeControl, startTimer and stopTimer
                    // below, shadow the activity's members of the same names. Unqualified uses
                    // inside this class's click listeners, such as the close button's stopTimer,
                    // use the popup's copies. msgHandler's DISMISS case uses the activity's.
                    int leftTime = 0;
                    boolean isTimeRun = false;
                    int videoBeanLeft = 0;

                    @Override
                    public void getChildView(View view, int layoutResId) {
                        // The video row shows only when the installed version code is below the
                        // stored threshold: version 10 with a threshold of 12 shows it, and 12 or
                        // more hides it. Both values have to parse as integers, or parseInt throws
                        // NumberFormatException.
                        if (Integer.parseInt(MyUtils.getVersionCode(AdventureChildSectionActivity.this)) < Integer.parseInt(MyUtils.getLocalParam("ad_control_version_code"))) {
                            view.findViewById(R.id.layout_video_bean).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.layout_video_bean).setVisibility(View.GONE);
                        }
                        if (Integer.parseInt(MyUtils.getVersionCode(AdventureChildSectionActivity.this)) < Integer.parseInt(MyUtils.getLocalParam("vip_control_version_code"))) {
                            view.findViewById(R.id.layout_vip).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.layout_vip).setVisibility(View.GONE);
                        }
                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing the popup stops only the popup's countdown. The
                                // activity's refill countdown keeps running.
                                popupWindowObtainBean.dismiss();
                                popupWindowObtainBean = null;
                                stopTimer();
                            }
                        });

                        // 看视频广告获取冒险豆
                        view.findViewById(R.id.layout_video_bean).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The beans are not granted here but in onAdReward, which is set
                                // up in initVideoAD.
                                adDelegater.showVideoAd();
                            }
                        });

                        // 购买vip
                        view.findViewById(R.id.layout_vip).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(AdventureChildSectionActivity.this, VIPCenterActivity.class);
                                startActivity(intent);
                            }
                        });

                        // 消耗相应学习卡，获取豆
                        view.findViewById(R.id.layout_mcard).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TaskUtil.loadingTask(AdventureChildSectionActivity.this, new TaskDelegator() {
                                    @Override
                                    public void processTask() {
                                        JSONObject resultJson = new DataLoaderModuleAdventure().mcardExchangeBean(AdventureChildSectionActivity.this);
                                        // A null result, or one without a message, shows nothing
                                        // and leaves the popup as it is.
                                        if (resultJson != null && resultJson.has("message")) {
                                            try {
                                                makeToast(resultJson.getString("message"));
                                                // The popup closes only when 成功 appears in the
                                                // message. A message without it leaves the popup
                                                // open; the toast is shown either way.
                                                if (resultJson.getString("message").indexOf("成功") >= 0) {
                                                    stopTimer();
                                                    msgHandler.sendEmptyMessage(DISMISS_POPWINDOW_OBTAIN_BEAN);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });

                            }
                        });

                        // The remaining video wait and count are fetched while the popup content
                        // is set up. A non-null result starts the popup countdown with
                        // videoBeanLeftTime seconds and puts videoAwardBean into the
                        // remaining-count label. A missing key throws, and nothing starts.
                        TaskUtil.loadingTask(AdventureChildSectionActivity.this, new TaskDelegator() {
                            @Override
                            public void processTask() {
                                DataLoaderModuleAdventure adventure = new DataLoaderModuleAdventure();
                                try {
                                    JSONObject leftBeanJson = adventure.getTodayVideoBeanLeft(AdventureChildSectionActivity.this);
                                    if (leftBeanJson != null) {
                                        int videoBeanLeftTime = leftBeanJson.getInt("videoBeanLeftTime");
                                        int videoAwardBean = leftBeanJson.getInt("videoAwardBean");
                                        startTimer(videoBeanLeftTime, videoAwardBean);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // The only what code this handler acts on. It redraws the remaining-count
                    // label from videoBeanLeft.
                    private static final int UPDATE_INFO = 0x01;

                    // This handler draws the count label and also carries timeControl's delayed
                    // ticks. It finds the label through popupWindowObtainBean.
                    Handler timeHandler = new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case UPDATE_INFO: //更新信息
                                    TextView tv_video_bean_left = popupWindowObtainBean.getContentView().findViewById(R.id.video_bean_left);
                                    tv_video_bean_left.setText("今日剩余：" + videoBeanLeft + "次");
                            }
                        }
                    };
                    // Same once-per-second pattern as the activity countdown, but it also stops
                    // once the popup reference is cleared. At 0 it shows the can-claim text and
                    // stops without reloading. validTime 2 shows 2, then 1, then the can-claim
                    // text at the third second.
                    Runnable timeControl = new Runnable() {
                        public void run() {
                            if (isTimeRun && popupWindowObtainBean != null) {
                                if (leftTime > 0) {
                                    TextView tv_left_time = popupWindowObtainBean.getContentView().findViewById(R.id.tv_left_time);
                                    tv_left_time.setText(MyDateManager.secondToTime(leftTime) + "后再领取");
                                    leftTime--;
                                    timeHandler.postDelayed(timeControl, 1 * 1000);
                                } else {
                                    TextView tv_left_time = popupWindowObtainBean.getContentView().findViewById(R.id.tv_left_time);
                                    tv_left_time.setText("现在可领取");
                                    stopTimer();
                                }
                            }
                        }
                    };

                    // The count label is drawn at once through UPDATE_INFO. The time label changes
                    // only on the first tick, one second later.
                    private void startTimer(int validTime, int videoBeanLeftCount) {
                        if (!isTimeRun) {
                            isTimeRun = true;
                            videoBeanLeft = videoBeanLeftCount;
                            timeHandler.sendEmptyMessage(UPDATE_INFO);
                            leftTime = validTime;
                            timeHandler.postDelayed(timeControl, 1 * 1000);
                        }
                    }

                    private void stopTimer() {
                        isTimeRun = false;
                        timeHandler.removeCallbacks(timeControl);
                    }
                })
                .setOutsideTouchable(false)
                .create();
        popupWindowObtainBean.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Holds a cell's views, found once when the cell is inflated and stored as that cell's tag so
     * recycled cells skip the lookups.
     */
    public final class ViewHolder {
        public TextView sectionTitle;
        public TextView leftRedpackCount;
        public TextView userPassedCount;
        public ImageView lockImg;
        public ViewGroup layout;
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * The adapter's own reference to the array. Only getCount uses it; rows read the
         * activity's data field.
         */
        private JSONArray data;
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * The reference is pointed at the activity's array when it is null or the lengths differ,
         * and then its length is returned. A same-length replacement keeps the old reference,
         * which still gives the right count.
         */
        public int getCount() {
            if (data == null || data.length() != AdventureChildSectionActivity.this.data.length()) {
                data = AdventureChildSectionActivity.this.data;
                notifyDataSetChanged();
            }
            if (data != null) {
                return data.length();
            } else {
                return 0;
            }
        }

        /**
         * Rows are handled by position only. onItemClick reads data at the position instead of
         * asking for an item.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder = null;
            // A new cell is inflated with no parent root and its holder is stored as its tag. A
            // recycled cell gets its holder back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.module_adventure_cell_child_section, null);
                holder.sectionTitle = view.findViewById(R.id.tv_adventure_section_name);
                holder.lockImg = view.findViewById(R.id.iv_lock);
                holder.layout = view.findViewById(R.id.layout);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            try {
                // The title is set only when sectionTitle is present, so a recycled cell for a row
                // without one keeps the text it showed before.
                if (AdventureChildSectionActivity.this.data.getJSONObject(position).has("sectionTitle")) {
                    holder.sectionTitle.setText(AdventureChildSectionActivity.this.data.getJSONObject(position).getString("sectionTitle"));
                }
                // Every row starts as "locked", with the locked look (a recycled cell may show
                // another). A passed row then becomes "passed", and a current row becomes "now".
                // If both flags are true, "now" wins because it is checked last. onItemClick
                // switches on exactly these three strings.
                holder.lockImg.setTag("locked");
                holder.lockImg.setImageResource(R.drawable.module_adventure_image_lock);
                holder.layout.setBackgroundResource(0);
                holder.sectionTitle.setTextColor(getResources().getColor(R.color.module_adventure_title_color));
                // 已通过的关卡
                if (AdventureChildSectionActivity.this.data.getJSONObject(position).has("passed") &&
                        AdventureChildSectionActivity.this.data.getJSONObject(position).getBoolean("passed")) {
                    holder.lockImg.setImageResource((R.drawable.module_adventure_image_unlock));
                    holder.layout.setBackgroundResource(R.drawable.module_adventure_bg_done);
                    holder.sectionTitle.setTextColor(getResources().getColor(R.color.module_adventure_title_color_blue));
                    holder.lockImg.setTag("passed");
                }
                // 当前可挑战的关卡
                if (AdventureChildSectionActivity.this.data.getJSONObject(position).has("isNow") &&
                        AdventureChildSectionActivity.this.data.getJSONObject(position).getBoolean("isNow")) {
                    // A current row keeps the lock image and gets the open background. Its title
                    // keeps the colour set above: blue if it is also passed, the default colour
                    // otherwise.
                    holder.lockImg.setImageResource(R.drawable.module_adventure_image_lock);
                    holder.layout.setBackgroundResource(R.drawable.module_adventure_bg_open);
                    holder.lockImg.setTag("now");
                }
            } catch (JSONException e) {
                // A missing or non-boolean flag throws here. The row then keeps whatever look and
                // tag were set before the throw.
                e.printStackTrace();
            }
            return view;
        }
    }
}
