/*
 * Shows today's contest status and the current and previous champions, and opens
 * ModuleContendHomeActivity only while the contest is running. Each resume starts two worker
 * threads, one for contest info and one for champion info. Each thread hands its JSON to
 * msgHandler, which updates the views on the main thread. The contest result also sets the root
 * view's tag, and the click listener reads that tag to decide between opening the contest screen
 * and showing a toast. The loading bar is shown only for the contest load and is hidden by a
 * DISSMISS_LOADING message, which is sent on both success and failure.
 */
package cn.aldelio.lifeBetter.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.moduleContend.ModuleContendHomeActivity;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderQuestion;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.DisplayTool;
import com.dyhdyh.widget.loading.bar.LoadingBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ContendFragment extends BaseFragment {

    /**
     * Message codes for msgHandler. LOAD_DATA_OK carries the contest JSON in obj, and
     * LOAD_CHAMPION_DATA_OK carries the champion JSON.
     */
    public static final int LOAD_DATA_OK = 1;
    public static final int DISSMISS_LOADING = 2;
    public static final int LOAD_CHAMPION_DATA_OK = 3;

    /**
     * Set in onCreateView and read by the handler and the loaders, so no load may start before the
     * view exists.
     */
    View mainView = null;

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contend, container, false);
        mainView = view;
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null before the first result arrives and is "start" only inside the
                // contest window, so a tap in any other state shows the toast.
                if ("start".equals(mainView.getTag())) {
                    Intent intent = new Intent(getActivity(), ModuleContendHomeActivity.class);
                    startActivity(intent);
                } else {
                    makeToast("争霸赛未开始");
                }
            }
        });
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
        // Both loads run again on every resume, so the status and champions refresh after
        // returning from the contest screen.
        loadData();
        loadChampionData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LoadingBar.release();
    }

    @SuppressLint("HandlerLeak")
    private final Handler msgHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json;
            switch (msg.what) {
                case LOAD_DATA_OK:
                    try {
                        json = (JSONObject) msg.obj;
                        // The tag is reset first so that a "start" from an earlier load cannot
                        // survive a result that is out of the window or has no id.
                        mainView.setTag("ready");
                        // A result with no "id" is treated as no contest for today.
                        if (json.has("id")) {
                            int startTime = json.getInt("startTime");
                            int endTime = json.getInt("endTime");
                            int serverTime = json.getInt("serverTime");
                            // Example: with startTime 100 and endTime 200, a serverTime of 150
                            // gives "正在进行" and the "start" tag. A value of 200 is still in the
                            // window because both ends are inclusive, and 201 gives "今日已结束".
                            if (serverTime < startTime) {
                                ((TextView)mainView.findViewById(R.id.top_win_status)).setText("尚未开始");
                            } else if (serverTime >= startTime && serverTime <= endTime) {
                                ((TextView)mainView.findViewById(R.id.top_win_status)).setText("正在进行");
                                mainView.setTag("start");
                            } else {
                                ((TextView)mainView.findViewById(R.id.top_win_status)).setText("今日已结束");
                            }
                        } else {
                            makeToast("暂无争霸赛信息");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even after a JSONException, so the loading bar is always hidden once a
                    // result has been handled.
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                    break;
                case DISSMISS_LOADING:
                    LoadingBar.cancel(mainView);
                    break;
                case LOAD_CHAMPION_DATA_OK:
                    json = (JSONObject) msg.obj;
                    if (json != null) {
                        try {
                            // Each champion block and each of its fields is optional, and a
                            // missing key leaves that view as the layout or an earlier load left
                            // it.
                            if (json.has("nowChampion")) {
                                if (json.getJSONObject("nowChampion").has("nickname")) {
                                    ((TextView)mainView.findViewById(R.id.now_champion_nickname)).setText(json.getJSONObject("nowChampion").getString("nickname"));
                                }
                                if (json.getJSONObject("nowChampion").has("headimgurl")) {
                                    // Loads the avatar URL into the round image view, using the
                                    // activity as the context.
                                    DisplayTool.loadRoundImage(getActivity(), json.getJSONObject("nowChampion").getString("headimgurl"), (ImageView)mainView.findViewById(R.id.now_champion_headimg));
                                }
                            }
                            if (json.has("lastChampion")) {
                                if (json.getJSONObject("lastChampion").has("nickname")) {
                                    ((TextView)mainView.findViewById(R.id.last_champion_nickname)).setText(json.getJSONObject("lastChampion").getString("nickname"));
                                }
                                if (json.getJSONObject("lastChampion").has("headimgurl")) {
                                    DisplayTool.loadRoundImage(getActivity(), json.getJSONObject("lastChampion").getString("headimgurl"), (ImageView)mainView.findViewById(R.id.last_champion_headimg));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    public void loadData() {
        // The bar is shown on the calling thread before the worker starts. It is hidden only by
        // the DISSMISS_LOADING message, which a failed load sends at once.
        LoadingBar.make(mainView).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataLoaderQuestion dataLoader = new DataLoaderQuestion();
                // The network call runs on this worker thread, and only the handler touches views.
                // A null result hides the bar directly because no data message will follow.
                JSONObject json = dataLoader.getTodayNextByType( (BaseActivity)getActivity(), "1");
                if (json != null) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = ContendFragment.LOAD_DATA_OK;
                    msg.obj = json;
                    msgHandler.sendMessage(msg);
                } else {
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                }
            }
        }).start();
    }

    public void loadChampionData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataLoaderQuestion dataLoader = new DataLoaderQuestion();
                // A failed champion load sends nothing, so the champion views keep their previous
                // values.
                JSONObject json = dataLoader.getContendChampionInfo( (BaseActivity)getActivity());
                if (json != null) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = ContendFragment.LOAD_CHAMPION_DATA_OK;
                    msg.obj = json;
                    msgHandler.sendMessage(msg);
                }
            }
        }).start();
    }

}
