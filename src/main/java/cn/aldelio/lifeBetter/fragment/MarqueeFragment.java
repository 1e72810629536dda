/*
 * Shows a rotating ticker of award winners and hides itself when there is none. Each resume loads
 * the list on a worker thread. msgHandler stores the list and starts the timer, or hides the view
 * if the list is empty. timeControl runs on timeHandler once a second, shows one entry and
 * advances showIndex with wraparound. onPause stops the chain, and isTimeRun keeps startTimer from
 * scheduling a second chain.
 */
package cn.aldelio.lifeBetter.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleMain;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.DisplayTool;
import com.dyhdyh.widget.loading.bar.LoadingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarqueeFragment extends BaseFragment {

    public static final int LOAD_DATA_OK = 1;
    public final static int DISSMISS_LOADING = 2;

    int leftTime = 0;
    /**
     * True while the timeControl chain is scheduled. startTimer reads it and stopTimer clears it.
     */
    boolean isTimeRun = false;
    /**
     * Index of the next entry to show. It can point past the end after a shorter list arrives, and
     * timeControl wraps it back to 0.
     */
    int showIndex = 0;
    JSONArray awardList;
    View mainView = null;

    @SuppressLint("WrongViewCast")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_marquee, container, false);
        mainView = view;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause keeps the ticker from updating hidden views, and the reload in
        // onResume restarts it.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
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
                    try {
                        // An absent, null or empty awardList hides the whole view, and the
                        // previously stored list stays in awardList.
                        if (json != null && json.has("awardList") && json.getJSONArray("awardList").length() > 0) {
                            Log.i("moneyshake", json.toString());
                            awardList = json.getJSONArray("awardList");
                            // Shown again after an earlier empty load hid it.
                            mainView.setVisibility(View.VISIBLE);
                            // This does nothing if the ticker is already running, or if the
                            // screen was left meanwhile (onResume loads again). A reload only
                            // swaps in the new list, and showIndex carries over.
                            if (isResumed()) startTimer();
                        } else {
                            mainView.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                    break;
                case DISSMISS_LOADING:
                    LoadingBar.cancel(mainView);
                    break;
            }
        }
    };

    public void loadData() {
        LoadingBar.make(mainView).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataLoaderModuleMain dataLoader = new DataLoaderModuleMain();
                JSONObject json = dataLoader.getMarquee( (BaseActivity)getActivity());
                if (json != null) {
                    Message msg = msgHandler.obtainMessage();
                    msg.what = MarqueeFragment.LOAD_DATA_OK;
                    msg.obj = json;
                    msgHandler.sendMessage(msg);
                } else {
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                }
            }
        }).start();
    }

    /**
     * The first entry appears after a one-second delay rather than at once.
     */
    public void startTimer() {
        if (!isTimeRun) {
            isTimeRun = true;
            timeHandler.postDelayed(timeControl, 1000);
        }
    }

    public void stopTimer() {
        isTimeRun = false;
        // Removes the pending tick. Because ticks run on the handler's thread, none can be running
        // at this point if this is called on that same thread.
        timeHandler.removeCallbacks(timeControl);
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    Handler timeHandler = new Handler();
    Runnable timeControl = new Runnable() {
        @Override
        public void run() {
            if (awardList != null) {
                // Example: with 3 entries, a showIndex of 3 resets to 0. If the list shrank from 5
                // to 2 while showIndex was 4, it also resets to 0.
                if (showIndex >= awardList.length()) showIndex = 0;
                try {
                    JSONObject json = awardList.getJSONObject(showIndex);
                    ((TextView) mainView.findViewById(R.id.tv_nickname)).setText(json.getString("nickname"));
                    ((TextView) mainView.findViewById(R.id.tv_message)).setText("获得  " + json.getString("module") + "  " + json.getInt("quantity") / 100f +"元");
                    // Example: a quantity of 250 shows as "2.5元" next to the module name.
                    DisplayTool.loadRoundImage(getActivity(), json.getString("headimgurl"), (ImageView)mainView.findViewById(R.id.iv_headimg));
                    showIndex ++;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A malformed entry is skipped instead of ending the ticker.
                    showIndex ++;
                }
                // Reposting after each tick keeps the one-second rhythm. If awardList is null, no
                // repost happens and the chain ends.
                timeHandler.postDelayed(timeControl, 1000);
            }
        }
    };
}
