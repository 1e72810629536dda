/*
 * Shows progress in the 100-question challenge, provides a start button that opens
 * HundredKillQuestionActivity, and runs a red-packet popup. Progress is fetched on a worker thread
 * and applied by msgHandler on the main thread. A LOAD_GET_REDPACK_DATA_OK message builds and
 * shows a full-screen popup. Tapping the unopened packet runs openRedpack through
 * TaskUtil.loadingTask, and its result returns as LOAD_OPEN_REDPACK_DATA_OK, which switches the
 * popup to its opened state. popupWindowRedpack is shared by the handler cases and the popup's
 * listeners and is null while no popup is open.
 */
package cn.aldelio.lifeBetter.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.moduleHundredKill.HundredKillQuestionActivity;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderActive;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleHundredKill;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.dyhdyh.widget.loading.bar.LoadingBar;

import org.json.JSONException;
import org.json.JSONObject;

public class HundredKillFragment extends BaseFragment {

    /**
     * Message codes for msgHandler. The data and open cases carry a JSONObject in obj.
     */
    public static final int LOAD_DATA_OK = 1;
    public static final int DISSMISS_LOADING = 2;
    public static final int LOAD_GET_REDPACK_DATA_OK = 3;
    public static final int LOAD_OPEN_REDPACK_DATA_OK = 4;

    View mainView = null;
    /**
     * The popup currently on screen, or null. The open-result case uses this null check to ignore
     * results that arrive after the popup has been closed.
     */
    CommonPopupWindow popupWindowRedpack = null;

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hundred_kill, container, false);
        mainView = view;
        mainView.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HundredKillQuestionActivity.class);
                startActivity(intent);
            }
        });
        // Progress loads once per view creation; onResume does not reload it.
        loadData();
        return view;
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint("HandlerLeak")
    private final Handler msgHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_DATA_OK:
                    JSONObject json = (JSONObject) msg.obj;
                    if (json != null) {
                        try {
                            // Both keys are optional, and a missing key leaves that text as the
                            // layout set it. Example: questionIndex 37 gives "已斩下37/100题".
                            if (json.has("questionIndex")) {
                                ((TextView)mainView.findViewById(R.id.tv_question_progress)).setText("已斩下" + json.getInt("questionIndex") + "/100题");
                            }
                            if (json.has("awardIndex")) {
                                ((TextView)mainView.findViewById(R.id.tv_award_progress)).setText("已奖励：" + json.getInt("awardIndex") + "/20 通关发微信红包");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The bar is hidden whether or not parsing succeeded.
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                    break;
                case DISSMISS_LOADING:
                    LoadingBar.cancel(mainView);
                    break;
                case LOAD_GET_REDPACK_DATA_OK:
                    json = (JSONObject) msg.obj;
                    popupWindowRedpack = null;
                    // The popup fills the window and ignores outside touches, so the close button
                    // is the only way to leave it that is shown here.
                    popupWindowRedpack = new CommonPopupWindow.Builder(getActivity())
                            .setView(R.layout.module_adventure_popup_open_redpack)
                            .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            .setAnimationStyle(R.style.popup_window_anim)
                            .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                                @Override
                                public void getChildView(View view, int layoutResId) {
                                    view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Clearing the field after dismissing means an open
                                            // result that arrives later is dropped by the null
                                            // check below.
                                            popupWindowRedpack.dismiss();
                                            popupWindowRedpack = null;
                                        }
                                    });
                                    view.findViewById(R.id.iv_redpack_not_open).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The open request runs inside processTask, and its
                                            // result reaches the views only through msgHandler.
                                            TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
                                                @Override
                                                public void processTask() {
                                                    DataLoaderActive dataLoader = new DataLoaderActive();
                                                    JSONObject jsonObj = dataLoader.openRedpack((BaseActivity)getActivity());
                                                    // A failed request was already toasted by the loader.
                                                    if (jsonObj == null) return;
                                                    // obtainMessage takes a message from the pool with
                                                    // msgHandler as its target.
                                                    Message msg = msgHandler.obtainMessage();
                                                    msg.obj = jsonObj;
                                                    msg.what = LOAD_OPEN_REDPACK_DATA_OK;
                                                    msgHandler.sendMessage(msg);
                                                }
                                            });
                                        }
                                    });
                                }
                            })
                            .setOutsideTouchable(false)
                            .create();
                    popupWindowRedpack.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    break;
                case LOAD_OPEN_REDPACK_DATA_OK:
                    try {
                        json = (JSONObject) msg.obj;
                        // The amount is shown only if the popup is still open and the result has
                        // "quantity". Otherwise a server "message" is toasted, and failing that a
                        // generic toast is shown. Example: a quantity of 150 becomes 150 / 100f =
                        // 1.5 and shows as "1.5元".
                        if (popupWindowRedpack != null && json.has("quantity")) {
                            View contentView = popupWindowRedpack.getContentView();
                            contentView.findViewById(R.id.iv_redpack_not_open).setVisibility(View.GONE);
                            contentView.findViewById(R.id.iv_redpack_opened).setVisibility(View.VISIBLE);
                            contentView.findViewById(R.id.tv_redpack_quantity).setVisibility(View.VISIBLE);
                            ((TextView)contentView.findViewById(R.id.tv_redpack_status)).setText("红包已存入钱包余额");
                            ((TextView)contentView.findViewById(R.id.tv_redpack_quantity)).setText(json.getInt("quantity") / 100f + "元");
                        } else if (json.has("message")) {
                            makeToast(json.getString("message"));
                        } else {
                            makeToast("异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public void loadData() {
        // The bar is shown on the calling thread before the worker starts and is hidden only by
        // DISSMISS_LOADING, which a failed load sends at once.
        LoadingBar.make(mainView).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataLoaderModuleHundredKill dataLoader = new DataLoaderModuleHundredKill();
                // A null result means the load failed, so only the bar-hiding message is sent.
                JSONObject json = dataLoader.getHundredKillInfo( (BaseActivity)getActivity());
                if (json != null) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = HundredKillFragment.LOAD_DATA_OK;
                    msg.obj = json;
                    msgHandler.sendMessage(msg);
                } else {
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                }
            }
        }).start();
    }

}
