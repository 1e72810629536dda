/*
 * Shows the fixed list of daily start times and a countdown to the next scheduled round. Each
 * onResume shows a loading bar and fetches the next item on a worker thread. msgHandler receives
 * the result on the main thread and turns startTime minus serverTime into seconds left, less the
 * request time. It then shows the start time, starts the one-second timer and arms a click on the
 * whole view that opens the question screen once no more than controlTime seconds remain. onPause
 * stops the timer, and the next onResume repeats the whole load.
 */
package cn.aldelio.lifeBetter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.moduleRegular.ModuleRegularQuestionActivity;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderQuestion;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyDateManager;
import com.dyhdyh.widget.loading.bar.LoadingBar;

import org.json.JSONException;
import org.json.JSONObject;

public class RegularFragment extends BaseFragment {
	JSONObject scheduleData;
	/**
	 * Seconds until the start; it goes negative once the round has begun and then measures elapsed
	 * time.
	 */
	int leftTime = 0;
	boolean isTimeRun = false;
	/**
	 * First the wall-clock time when the request began, then the request duration in ms, then back
	 * to zero.
	 */
	long timeOffset = 0;
	/**
	 * Within this many seconds of the start, the start marker shows and a click opens the round.
	 */
	int controlTime = 60;
    View mainView = null;

    public static final int LOAD_DATA_OK = 1;
    public static final int DISSMISS_LOADING = 2;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.module_regular_fragment_entrance, container, false);

        GridLayout layout = (GridLayout) mainView.findViewById(R.id.layout_schedule);

        LayoutInflater cellInflater = LayoutInflater.from(getActivity());
        // Twelve fixed labels; each cell gets weight 1 in both its row and column spec, so the
        // GridLayout spreads them evenly.
        String[] scheduleText = new String[]{"10:00","12:00","14:00","16:00","18:00","19:00","20:00","20:30","21:00","21:30","22:00","23:00"};
        for(int i = 0; i < 12; i++){
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED,1f),
                    GridLayout.spec(GridLayout.UNDEFINED,1f)
            );
            TextView item = (TextView) cellInflater.inflate(R.layout.cell_schedule, null);
            item.setText(scheduleText[i]);
            item.setLayoutParams(lp);
            layout.addView(item);
        }

		return mainView;
	}

    @Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onPause() {
    	super.onPause();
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
        LoadingBar.release();
    }

    public void loadData(){
        // Shown before the thread starts and closed only by a DISSMISS_LOADING message, which
        // every path through the handler sends.
        LoadingBar.make(mainView).show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Taken before the request so that the handler can measure how long it took.
                timeOffset = System.currentTimeMillis();
                // Blocking call, hence the separate thread; "0" is passed as the type.
                JSONObject result = (new DataLoaderQuestion()).getTodayNextByType((BaseActivity)getActivity(), "0");
                // Only a non-null result is stored and posted to the main thread; a null one only
                // closes the loading bar.
                if(result != null){
                    scheduleData = result;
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
     * Bound to the looper of the thread that constructs the fragment, the main thread in normal
     * use, so views can be touched here.
     */
    private final Handler msgHandler = new Handler() {
        @Override   //当有消息发送出来的时候就执行Handler的这个方法
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOAD_DATA_OK:
                    JSONObject todaySchedule = (JSONObject) msg.obj;
                    if(todaySchedule != null){
                        try {
                            // Example: startTime 36000 and serverTime 35880 give 120.
                            leftTime = todaySchedule.getInt("startTime") - todaySchedule.getInt("serverTime");
                            Log.i("moneyshake", "leftTime:"+leftTime);
                            timeOffset = System.currentTimeMillis() - timeOffset;
                            Log.i("moneyshake", "offset:"+timeOffset);
                            // The time the request took has passed too. Example: with 120 s left and
                            // a request taking 1500 ms, this gives (120000 - 1500) / 1000 = 118.
                            leftTime = (int)((leftTime*1000L-timeOffset)/1000);
                            Log.i("moneyshake", "newLeftTime:"+leftTime);
                            timeOffset = 0;
                            ((TextView)mainView.findViewById(R.id.status)).setText("开始时间："+MyDateManager.secondToClockTime(todaySchedule.getInt("startTime")));
                            // Not once the screen was left meanwhile: onResume loads again.
                            if (isResumed()) startTimer();
                            // Set again on each load, replacing the previous listener; it reads
                            // leftTime at click time, so the running countdown decides when a
                            // click opens the round.
                            mainView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(leftTime > controlTime){
                                        makeToast("比赛还未开始");
                                    }else{
                                        Intent intent = new Intent(getActivity(), ModuleRegularQuestionActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            makeToast("获取比赛信息异常");
                        }
                    }
                    // Sent in every outcome of this case, so both success and the JSON error close
                    // the loading bar.
                    msgHandler.sendEmptyMessage(DISSMISS_LOADING);
                break;
                case DISSMISS_LOADING:
                    LoadingBar.cancel(mainView);
                break;
            }
        }
    };


    //******************************定时器处理*******************************/
    Handler timeHandler = new Handler();
    /**
     * Each tick shows one of three states from leftTime, decrements it and posts itself again a
     * second later, so it keeps running until stopTimer removes it.
     */
    Runnable timeControl = new Runnable() {
        @Override
        public void run() {
            // Example with controlTime 60: at leftTime 61 the countdown runs with the start marker
            // hidden, from 60 down to 1 the preparing state shows, and from 0 downward the elapsed
            // time shows as the absolute value.
            if(leftTime > controlTime){
                mainView.findViewById(R.id.start).setVisibility(View.GONE);
                ((TextView)mainView.findViewById(R.id.time_counter)).setText("距离开始："+ MyDateManager.secondToTime(leftTime));
            }else if(leftTime <= controlTime && leftTime > 0){
                mainView.findViewById(R.id.start).setVisibility(View.VISIBLE);
                ((TextView)mainView.findViewById(R.id.time_counter)).setText("比赛开始还有"+ MyDateManager.secondToTime(leftTime));
                ((TextView)mainView.findViewById(R.id.status)).setText("比赛准备中");
            }else{
                mainView.findViewById(R.id.start).setVisibility(View.VISIBLE);
                ((TextView)mainView.findViewById(R.id.time_counter)).setText("比赛已进行了"+ MyDateManager.secondToTime(Math.abs(leftTime)));
                ((TextView)mainView.findViewById(R.id.status)).setText("比赛已开始");
            }
            leftTime --;
            timeHandler.postDelayed(timeControl, 1000);
        }
    };

    /**
     * The flag prevents a second chain of ticks, which would decrement leftTime twice per second;
     * the first tick comes one second after the call.
     */
    public void startTimer() {
        if (!isTimeRun) {
            isTimeRun = true;
            timeHandler.postDelayed(timeControl, 1000);
        }
    }

    /**
     * Clearing the flag lets the next successful load after onResume start the timer again.
     */
    public void stopTimer() {
        isTimeRun = false;
        timeHandler.removeCallbacks(timeControl);
    }
    //******************************************************************/
}
