/*
 * Shows a countdown of the user's remaining new-user period and a full-screen popup of new-user
 * tasks. loadData runs DataLoaderModuleNewUserTask on a new thread and hands the result to
 * msgHandler. On the main looper, msgHandler sets leftTime, starts the per-second ticker and makes
 * the whole view open NewUserTaskHomeActivity. onResume reloads and onPause stops the ticker, so
 * the countdown runs only while the fragment is resumed. showNewUserTask builds the popup from
 * newUserData, the last successful response. The popup keeps its own timer, separate from the
 * fragment's, and checks newUserPopWindow to tell whether it is still the current popup.
 */
package cn.aldelio.lifeBetter.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.moduleContend.ModuleContendHomeActivity;
import cn.aldelio.lifeBetter.activity.moduleHundredKill.HundredKillQuestionActivity;
import cn.aldelio.lifeBetter.activity.personal.LikeActivity;
import cn.aldelio.lifeBetter.activity.taskNew.NewUserTaskHomeActivity;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleNewUserTask;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.utils.wx.WXShare;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.dyhdyh.widget.loading.bar.LoadingBar;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserTaskFragment extends BaseFragment {


    /**
     * Values for Message.what on msgHandler. LOAD_DATA_OK carries the loaded JSONObject in obj,
     * and DISSMISS_LOADING carries nothing.
     */
    public static final int LOAD_DATA_OK = 1;
    public static final int DISSMISS_LOADING = 2;

    /**
     * Posted by the popup's btn_add_support button.
     */
    public static final int SHOW_SUPPORT_REDPACK = 3;

    /**
     * 计时控制
     */
    int leftTime = 0;
    /**
     * Guards startTimer so at most one tick chain is queued on timeHandler. stopTimer clears it
     * again. leftTime holds remaining seconds and drops by one per tick.
     */
    boolean isTimeRun = false;

    /**
     * The popup currently in use, or null once its close button ran. The popup's ticker compares
     * this field's content view with its own to detect dismissal or replacement.
     */
    CommonPopupWindow newUserPopWindow=null;
    /**
     * Written on the loader thread only when a load succeeds, and read by showNewUserTask. It
     * stays null until the first success, so the popup cannot be shown before that.
     */
    JSONObject newUserData=null;

    /**
     * Root view kept for LoadingBar anchoring, the click listener and view lookups by the
     * handlers. The handlers assume it is non-null, so they rely on onCreateView having run.
     */
    View mainView = null;

    public NewUserTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_new_user_task, container, false);
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any queued tick so the text stops updating off-screen. The onResume reload
        // recomputes leftTime from the server rather than from the paused value.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so leftTime is reset from fresh server values and the countdown
        // that onPause stopped starts again.
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Shows the loading bar on the calling thread, then fetches on a fresh thread. UI changes
     * happen only in msgHandler, on the thread whose looper it is bound to. Each call starts its
     * own thread, so quick repeated resumes can have loads overlap, and the last to finish wins.
     */
    public void loadData() {

        LoadingBar.make(mainView).show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                //加载新手活动的信息
                DataLoaderModuleNewUserTask dataLoader = new DataLoaderModuleNewUserTask();
                // The cast requires the host activity to be a BaseActivity, otherwise a
                // ClassCastException ends this thread and no message is posted.
                JSONObject result = dataLoader.getMyPerformance((BaseActivity) getActivity());
                // Only a non-null result is stored and posted. A null keeps the previous
                // newUserData and only closes the loading bar.
                if (result != null) {
                    newUserData=result;
                    // obtainMessage takes a pooled Message already targeted at msgHandler.
                    Message msg = msgHandler.obtainMessage();
                    msg.what = LOAD_DATA_OK;
                    msg.obj = result;
                    msgHandler.sendMessage(msg);
                } else {
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj != null) {
                        try {
                            // Both times come from the same response, so the device clock plays no
                            // part. For example, periodEndTime 1000 and serverTime 400 give
                            // leftTime 600 seconds. When isNew is false the expired text is set
                            // once and no ticker starts.
                            if (obj.getBoolean("isNew")) {
                                leftTime = obj.getInt("periodEndTime") - obj.getInt("serverTime");
                                // Not once the screen was left meanwhile: onResume loads again.
                                if (isResumed()) startTimer();
                                mainView.setTag(obj);
                                // Set again on every successful load, replacing the previous
                                // listener on the same view.
                                mainView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), NewUserTaskHomeActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                //检查是否可以展示扩散红包
                                String supportRedpack=MyUtils.getLocalParam("supportRedpack");
                            } else
                                ((TextView) mainView.findViewById(R.id.tv_new_user_left_time)).setText("你的新手期已过");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Hiding is posted rather than done inline, so the loading bar also closes
                    // when a key is missing and the JSONException path is taken.
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                    break;
                case DISSMISS_LOADING:
                    // Matches LoadingBar.make(mainView) in loadData by using the same view.
                    LoadingBar.cancel(mainView);
                    break;
            }
        }
    };

    /**
     * 每秒刷新剩余时间
     */
    Runnable timeControl = new Runnable() {
        @Override
        public void run() {
            // Each tick writes the text, decrements and reposts itself one second later, with no
            // end condition. With leftTime 2 the ticks show 2, then 1, then the expired text,
            // which repeats until stopTimer removes the chain.
            if (leftTime > 0) {
                ((TextView) mainView.findViewById(R.id.tv_new_user_left_time)).setText("距离新手的挑战结束还剩：" + MyDateManager.secondToTime(leftTime));
            } else
                ((TextView) mainView.findViewById(R.id.tv_new_user_left_time)).setText("你的新手期已过");
            leftTime--;
            timeHandler.postDelayed(timeControl, 1000);
        }
    };
    /**
     * A handler of its own for ticks, so removeCallbacks in stopTimer touches only the countdown
     * runnable.
     */
    Handler timeHandler = new Handler();

    /**
     * The first tick runs one second after this call. Until then the label keeps whatever it
     * showed before.
     */
    public void startTimer() {
        if (!isTimeRun) {
            isTimeRun = true;
            timeHandler.postDelayed(timeControl, 1000);
        }
    }

    /**
     * With no tick queued, this only clears the flag, so onPause can call it unconditionally.
     */
    public void stopTimer() {
        isTimeRun = false;
        timeHandler.removeCallbacks(timeControl);
    }

    /**
     * 显示新手任务首页的窗体
     */
    public void  showNewUserTask(){
        // Nothing happens when no load has succeeded yet.
        try {
            if(newUserData!=null) {
                // getInt throws a JSONException when a key is missing, which jumps to the catch
                // below before any popup is built.
                int periodEndTime = newUserData.getInt("periodEndTime");
                int serverTime = newUserData.getInt("serverTime");
                // The members declared here shadow the fragment's leftTime, isTimeRun,
                // timeControl, timeHandler, startTimer and stopTimer. Unqualified calls inside the
                // listeners below therefore reach the popup's own timer and never the fragment's.
                CommonPopupWindow.ViewInterface viewInterface = new CommonPopupWindow.ViewInterface() {

                    int newUserLeftTime=0;
                    boolean isTimeRun=false;
                    View popupView;

                    Runnable timeControl=new Runnable() {
                        @Override
                        public void run() {
                            // After the close button nulls newUserPopWindow, or a later popup
                            // replaces it, a tick that was already pending returns here without
                            // touching a dismissed view or the new popup's text.
                            if(newUserPopWindow==null || newUserPopWindow.getContentView()!=popupView)
                                return;
                            // Unlike the fragment's ticker, this chain ends itself. With
                            // newUserLeftTime 1, a tick shows 1 and reposts, and the next one
                            // shows the expired text and does not repost.
                            if(isTimeRun) {
                                boolean isDied=false;
                                if (newUserLeftTime > 0)
                                    ((TextView)newUserPopWindow.getContentView().findViewById(R.id.tv_new_user_left_time)).setText("距离新手期结束："+ MyDateManager.secondToTime(newUserLeftTime));
                                else{
                                    ((TextView)newUserPopWindow.getContentView().findViewById(R.id.tv_new_user_left_time)).setText("新手期已过");
                                    isDied=true;
                                }
                                newUserLeftTime--;
                                if(!isDied)
                                    timeHandler.postDelayed(timeControl,1000);
                            }
                        }
                    };

                    // Only delegates to super. It is used just for postDelayed and removeCallbacks
                    // on timeControl.
                    Handler timeHandler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    };

                    // A second call while running is ignored, keeping the first starting value.
                    public void startTimer(int leftTime) {
                        if (!isTimeRun) {
                            isTimeRun = true;
                            newUserLeftTime=leftTime;
                            timeHandler.postDelayed(timeControl, 1000);
                        }
                    }

                    public void stopTimer() {
                        isTimeRun = false;
                        timeHandler.removeCallbacks(timeControl);
                    }

                    @Override
                    public void getChildView(View view, int layoutResId) {
                        // Stored so each tick can check that its own popup is still the one held
                        // in newUserPopWindow.
                        popupView = view;
                        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The queued tick is removed before dismissal, and the field is
                                // cleared so a later showNewUserTask does not dismiss this popup
                                // again.
                                stopTimer();
                                newUserPopWindow.dismiss();
                                newUserPopWindow=null;
                            }
                        });

                        // Only the getBoolean and getInt calls near the end can throw here.
                        // Listeners set before a failure stay attached, and the countdown text is
                        // then left unset.
                        try {
                            //每日领取新手奖励
                            view.findViewById(R.id.btn_get_daily_award).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                                        @Override
                                        public void processTask() {
                                            DataLoaderModuleNewUserTask dataLoader = new DataLoaderModuleNewUserTask();
                                            // The result is used only for an optional toast.
                                            // Neither the popup nor newUserData is refreshed after
                                            // claiming.
                                            JSONObject result = dataLoader.getDailyAward((BaseActivity) getActivity());
                                            // A failed request (null) was already toasted by the
                                            // loader. A toast is shown only when the server sends a message.
                                            if (result != null && result.has("message")) {
                                                try {
                                                    makeToast(result.getString("message"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });

                                }
                            });

                            //绑定提现公众号
                            view.findViewById(R.id.btn_bind_wx_pub).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A dialog showing a bundled layout, whose single button only
                                    // closes it.
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                    alert.setTitle("绑定提现公众号");
                                    alert.setView(R.layout.alert_view_bind_pub);
                                    alert.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alert.create().show();
                                }
                            });


                            //小程序签到
                            view.findViewById(R.id.btn_mp_sign_in).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                    alert.setTitle("小程序签到");
                                    alert.setView(R.layout.alert_view_wxmp_sign_in);
                                    alert.setPositiveButton("分享并签到", new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            //分享小程序
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            // The bundled drawable is JPEG-encoded at quality 100
                                            // into a byte array and passed to WXShare.shareMP
                                            // together with the stored userID.
                                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wx_share_mp);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                            WXShare.shareMP("答题赚钱火热开展中", "参与答题竞赛，赢取现金奖励！", baos.toByteArray(), MyUtils.getLocalParam("userID"));
                                            // Stops only the popup's countdown. The popup stays
                                            // open with its label frozen until showNewUserTask
                                            // builds a new one.
                                            stopTimer();
                                        }
                                    });
                                    alert.create().show();
                                }
                            });

                            //参与答题竞赛
                            view.findViewById(R.id.btn_contend).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), ModuleContendHomeActivity.class);
                                    startActivity(intent);
                                    // As with the other navigation buttons, the popup's countdown
                                    // is stopped while the popup itself stays open.
                                    stopTimer();
                                }
                            });

                            //参与百人斩答题
                            view.findViewById(R.id.btn_hundred_kill).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), HundredKillQuestionActivity.class);
                                    startActivity(intent);
                                    stopTimer();
                                }
                            });

                            //领取对勾任务的奖励
                            view.findViewById(R.id.btn_get_base_task_award).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                                        @Override
                                        public void processTask() {
                                            DataLoaderModuleNewUserTask dataLoader = new DataLoaderModuleNewUserTask();
                                            // Handled the same way as the daily award: only a
                                            // server message produces a toast.
                                            JSONObject result = dataLoader.getBaseTaskFinalAward((BaseActivity) getActivity());
                                            if (result != null && result.has("message")) {
                                                try {
                                                    makeToast(result.getString("message"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }
                            });


                            //点个赞
                            view.findViewById(R.id.btn_like).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), LikeActivity.class);
                                    startActivity(intent);
                                    stopTimer();
                                }
                            });

                            //助力扩散
                            view.findViewById(R.id.btn_add_support).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sent to the fragment's msgHandler rather than handled inside
                                    // the popup.
                                    msgHandler.sendEmptyMessage(SHOW_SUPPORT_REDPACK);
                                }
                            });

                            // Uses the same difference as the fragment's countdown, with the first
                            // update one second after the popup is built.
                            if (newUserData.getBoolean("isNew")) {
                                startTimer(newUserData.getInt("periodEndTime") - newUserData.getInt("serverTime"));
                            } else
                                ((TextView) view.findViewById(R.id.tv_new_user_left_time)).setText("新手期已过");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                };
                // A showing popup is dismissed first, so at most one is shown. Its pending tick
                // then finds a different content view and returns. A reference that is no longer
                // showing is simply overwritten.
                if(newUserPopWindow!=null){
                    if(newUserPopWindow.isShowing()){
                        newUserPopWindow.dismiss();
                        newUserPopWindow=null;
                    }
                }
                // Full-screen with outside touches not dismissing it, so the close button is the
                // dismiss path this code provides.
                newUserPopWindow = new CommonPopupWindow.Builder(getActivity())
                        .setView(R.layout.popup_new_user_award)
                        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                        .setAnimationStyle(R.style.popup_window_anim)
                        .setViewOnclickListener(viewInterface)
                        .setOutsideTouchable(false)
                        .create();
                // Anchored to the activity's decor view, so the fragment must be attached when
                // this runs.
                newUserPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        } catch (JSONException e) {
            // JSON errors are only logged, and no popup appears when they occur before create.
            e.printStackTrace();
        }
    }


}
