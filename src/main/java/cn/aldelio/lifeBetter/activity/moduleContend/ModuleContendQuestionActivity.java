/*
 * Runs one timed quiz contest round: it fetches the question list for the period id in the
 * launching intent, counts down a short welcome, shows each question in a fragment for a fixed
 * number of seconds, sends each answer to the server, and finally loads and shows the player's
 * rank and bonus. Network calls run on worker threads through startLoading and report back as
 * messages to msgHandler, which does the view work on the main thread. A one-second tick chain
 * (startTimer, timeControl, TIMER_RUN) drives the sequence through the shared fields time and
 * questionIndex. Each answer or timeout stops the chain, and a delayed step restarts it for the
 * next question. Sound state comes from a local setting, is toggled by a button and is muted
 * across pause and resume.
 */
package cn.aldelio.lifeBetter.activity.moduleContend;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.fragment.FragmentFactory;
import cn.aldelio.lifeBetter.fragment.question.Answer;
import cn.aldelio.lifeBetter.fragment.question.QuestionFragment;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderQuestion;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderVip;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.AnimationTools;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.torderia.utils.SoundManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleContendQuestionActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	private LinearLayout mLoadingLayout;
	AdDelegater adDelegater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_contend_activity_question);
		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
		// The empty listener makes the loading overlay take the taps, so views under it cannot be
		// used while a request runs.
		mLoadingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		fragmentManager = getFragmentManager();
		// Used only by the result screen to fill its two ad slots.
		adDelegater=new AdDelegater(this, null);
		tvTimeNotice = (TextView) findViewById(R.id.notice_time);
		findViewById(R.id.close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				msgHandler.sendEmptyMessage(FINISH);
			}
		});
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				makeAlert("真的要退出吗？","竞赛还没有结束，现在退出将无法获得奖励，确定要退出吗？", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						msgHandler.sendEmptyMessage(FINISH);
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "确定退出", "继续答题");
			}
		});
		// A missing setting counts as "1", so sound stays on unless the stored value is exactly
		// "0".
		String voice_switch=MyUtils.getLocalParam("voice_switch");
		if(voice_switch==null)
		{
			voice_switch="1";
		}
		if("0".equals(voice_switch))
		{
			sm.mute();
		}
		// The icon follows the SoundManager's own state after the possible mute above, not the raw
		// setting.
		if(sm.getMute())
			((ImageView) findViewById(R.id.btn_voice)).setImageResource(R.drawable.ic_voice_mute);
		else
			((ImageView) findViewById(R.id.btn_voice)).setImageResource(R.drawable.ic_voice);
		findViewById(R.id.btn_voice).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sm.getMute()) {
					openVioce();
				} else {
					mute();
				}
			}
		});
		initSounds();
		// The empty listener keeps taps on the result panel from reaching the views under it.
		findViewById(R.id.result_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// Loading starts last, after the sounds and listeners are ready, because its reply starts
		// the tick chain.
		loadQuestionData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(soundBeforePause)
			openVioce();
	}
	
	SoundManager sm = new SoundManager();
	// Whether sound was on when the screen paused; onResume turns it on again.
	boolean soundBeforePause=false;
	/**
	 * Loads four clips; the tick and answer code play them by the indexes 1 to 4.
	 */
	public void initSounds() {
		sm.initSoundPool(this, new int[] { R.raw.time_warning,R.raw.timer,R.raw.right,R.raw.lose });
	}
	
	/**
	 * Switches the countdown label to the waiting prefix and blocks taps in the shown fragment.
	 * releaseClick only restores the label prefix and does not call back into the fragment.
	 */
	public void lockClick()
	{
		timeNoticeMessage="他人答题中：";
		currentFragment.lockClick();
	}
	
	public void releaseClick()
	{
		timeNoticeMessage="答题剩余时间：";
	}
	
	/**
	 * Locks clicks and stops the tick before the request, so the countdown cannot reach 0 and
	 * count a timeout while the answer is being sent. If the answer is not taken, the tick starts
	 * again and the question's countdown goes on.
	 */
	public void makeAnser(final String answer,final long time) {
		lockClick();
		isTimeRun=false;
		startLoading(new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// The answer is sent as its MD5 hash, and the elapsed milliseconds are sent as
					// a string.
					JSONObject result = new DataLoaderQuestion().getContendResult(ModuleContendQuestionActivity.this,  getIntent().getStringExtra("periodID") ,currentFragment.questionID, MyUtils.getMd5(answer),time+"");
					if (result != null) {
						Message msg = msgHandler.obtainMessage();
						try {
							msg.obj = result;
							msg.what = MAKE_ANSWER_OK;
							msgHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// With no reply, the chain restarts from the current time value. That
						// value was not decremented while the chain was stopped, so the countdown
						// resumes where it paused, and the label keeps the waiting prefix.
						makeToast("网络异常！");
						stopTimer();
						startTimer();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after both success and a caught failure, so the overlay is released in
				// either case.
				loadingOK();
			}
		}), mLoadingLayout);
	}

	/**
	 * These are the message codes handled by msgHandler; worker threads and ticks reach the views
	 * only through them.
	 */
	protected static final int LOAD_QUESTION_DATA_OK = 1;
	protected static final int TIMER_RUN = 2;
	protected static final int LOAD_RESULT = 3;
	protected static final int MAKE_ANSWER_OK = 5;
	protected static final int FINISH = 6;

	public void loadQuestionData() {
		startLoading(new Thread(new Runnable() {

			@Override
			public void run() {
				DataLoaderQuestion dataLoaderQuestion = new DataLoaderQuestion();
				JSONObject questionData = dataLoaderQuestion.getQuestionsV2(ModuleContendQuestionActivity.this,  getIntent().getStringExtra("periodID"));
				if (questionData != null) {
					Message msg = msgHandler.obtainMessage();
					try {
						msg.what = LOAD_QUESTION_DATA_OK;
						msg.obj = questionData;
						msgHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On failure nothing is posted, so the timer never starts and the screen stays
					// on the welcome layout.
					makeToast("网络异常！");
				}
				loadingOK();
			}
		}), mLoadingLayout);
	}

	/**
	 * Seconds left in the current phase, either the welcome countdown or the current question;
	 * each TIMER_RUN tick reads it and then decrements it.
	 */
	private int time = 0;
	private int startTime = 0;
	/**
	 * Seconds per question. It is replaced by the intent's "timespace" extra (default 10) once the
	 * questions load.
	 */
	private int timeSpace = 20;

	private JSONArray questionList;

	/**
	 * Builds the fragment arguments from one question object and swaps the fragment into
	 * question_layout. Choices 1 to 10 are added in order, skipping absent or empty ones, so the
	 * list is packed: choice_1 "A", choice_2 "" and choice_3 "C" give ["A","C"]. A missing
	 * question or id field throws JSONException, which is logged and leaves the previous fragment
	 * in place.
	 */
	public void changeQuestion(JSONObject question) {
		try {
			Bundle arguments = new Bundle();
			arguments.putString("question", question.getString("question"));
			ArrayList<String> choices = new ArrayList<String>();
			if(question.has("choice_1")&&question.getString("choice_1").length()>0)
				choices.add(question.getString("choice_1"));
			if(question.has("choice_2")&&question.getString("choice_2").length()>0)
				choices.add(question.getString("choice_2"));
			if(question.has("choice_3")&&question.getString("choice_3").length()>0)
				choices.add(question.getString("choice_3"));
			if(question.has("choice_4")&&question.getString("choice_4").length()>0)
				choices.add(question.getString("choice_4"));
			if(question.has("choice_5")&&question.getString("choice_5").length()>0)
				choices.add(question.getString("choice_5"));
			if(question.has("choice_6")&&question.getString("choice_6").length()>0)
				choices.add(question.getString("choice_6"));
			if(question.has("choice_7")&&question.getString("choice_7").length()>0)
				choices.add(question.getString("choice_7"));
			if(question.has("choice_8")&&question.getString("choice_8").length()>0)
				choices.add(question.getString("choice_8"));
			if(question.has("choice_9")&&question.getString("choice_9").length()>0)
				choices.add(question.getString("choice_9"));
			if(question.has("choice_10")&&question.getString("choice_10").length()>0)
				choices.add(question.getString("choice_10"));
			if (question.has("resource")) {
				arguments.putString("resource", question.getString("resource"));
			}
			arguments.putStringArrayList(
					"choices",choices);
			arguments.putString("questionID", question.getString("id"));

			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// The type defaults to 1 when the question has none, and FragmentFactory picks the
			// fragment from it.
			int type = 1;
			if (question.has("type")) {
				type = question.getInt("type");
			}
			currentFragment = FragmentFactory.getQuestionFragmentByType(type);
			currentFragment.setArguments(arguments);
			currentFragment.setAnswerResponse(new Answer() {

				@Override
				public void onShow() {
				}

				@Override
				public void makeAnswer(String answer,long time) {
					isTimeRun=false;
					// Sends the difference between the fragment's time and answerStartTime, which
					// holds a System.currentTimeMillis value.
					makeAnser(answer,time-answerStartTime);
				}
			});
			transaction.replace(R.id.question_layout, currentFragment);
			transaction.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wall-clock milliseconds when the current question's answer window opened; it stays 0 until
	 * the first question.
	 */
	long answerStartTime=0;
	/**
	 * 0 during the welcome countdown, then the 1-based number of the shown question. Once it
	 * passes the list length, the round is over.
	 */
	int questionIndex = 0;
	boolean isTimeRun=false;
	Handler timeHandler=new Handler();
	/**
	 * Only posts a tick while isTimeRun is true, so clearing that flag ends the chain at the next
	 * firing even if the callback is not removed.
	 */
	Runnable timeControl=new Runnable() {
		
		@Override
		public void run() {
			if(isTimeRun){
				Message msg = msgHandler.obtainMessage();
				msg.what = TIMER_RUN;
				msgHandler.sendMessage(msg);
			}
		}
	};
	boolean timeFrozen=false;
	private String timeNoticeMessage="距离答题开始：";
	TextView tvTimeNotice;
	/**
	 * The isTimeRun guard stops a second chain of ticks from being posted while one is already
	 * running. Once the activity is destroyed no tick starts, though a delayed step or a reply can
	 * still call this.
	 */
	public void startTimer() {
		if(!isTimeRun&&!isDestroyed())
		{
			isTimeRun=true;
			timeHandler.postDelayed(timeControl, 1000);
		}
	}
	
	/**
	 * Also removes a pending tick, so none fires after the stop.
	 */
	public void stopTimer() {
		isTimeRun=false;
		timeHandler.removeCallbacks(timeControl);
	}

	public QuestionFragment currentFragment = null;

	private final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				finish();
				break;
			case LOAD_QUESTION_DATA_OK:
				JSONObject questionData = (JSONObject) msg.obj;
				try {
					// A missing or empty list shows the server's message and closes the screen
					// instead of starting the round.
					if(questionData.has("list")&&questionData.getJSONArray("list").length()>0)
					{
						// Sets a 5-second welcome countdown before the first question.
						time = 5;
						timeSpace = getIntent().getIntExtra("timespace",10);
						ModuleContendQuestionActivity.this.questionList = questionData.getJSONArray("list");
						startTimer();
					}
					else {
						makeToast(questionData.getString("message"));
						msgHandler.sendEmptyMessage(FINISH);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LOAD_RESULT:
				JSONObject result = (JSONObject) msg.obj;
				findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
				// info.bonus is in hundredths, so 250 shows "2.5元".
				try {
					((TextView) findViewById(R.id.bonus_text)).setText(result
							.getString("message"));
					((TextView) findViewById(R.id.my_bonus)).setText(result
							.getJSONObject("info").getInt("bonus")
							/ (float) 100 + "元");
					((TextView) findViewById(R.id.my_rank)).setText(result
							.getJSONObject("info").getString("rank")+"名");
					((TextView) findViewById(R.id.my_points)).setText(result
							.getJSONObject("info").getString("point"));
					FrameLayout adLayout1=(FrameLayout)findViewById(R.id.layout_ad_1);
					// Old ad views are cleared first, so a repeated result message does not stack
					// ads.
					adLayout1.removeAllViews();
					FrameLayout adLayout2=(FrameLayout)findViewById(R.id.layout_ad_2);
					adLayout2.removeAllViews();
					adDelegater.addNativeAD(adLayout1);
					adDelegater.addNativeAD(adLayout2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TIMER_RUN:
				try {
					// Welcome phase: the ticks for 5 down to 1 show the countdown, each with sound
					// 1.
					if (time > 0 && questionIndex == 0) {
						timeNoticeMessage="距离答题开始：";
						tvTimeNotice.setText(timeNoticeMessage+MyDateManager
								.secondToTime(time));
						((TextView) findViewById(R.id.welcome_time))
								.setText(time + "S");
						if (Math.abs(time) <= 10)
							sm.play(1);
					} else if (questionIndex > questionList.length()) {
						tvTimeNotice.setText("答题争霸已完成，看看你的本次排名吧！");
						isTimeRun=false;
						startLoading(new Thread(new Runnable() {
							@Override
							public void run() {
								// The growth message is shown only when it contains "+" after its
								// first character.
								JSONObject growthResult = new DataLoaderVip().getGrowth(ModuleContendQuestionActivity.this, 5);
								if (growthResult != null) {
									try {
										if(growthResult.has("message")&&growthResult.getString("message").indexOf("+")>0)
											makeToast(growthResult.getString("message"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								JSONObject rankResult = new DataLoaderQuestion().getContendRank(
										ModuleContendQuestionActivity.this, getIntent().getStringExtra("periodID"));
								if (rankResult != null) {
									try {
										Message msg = msgHandler.obtainMessage();
										msg.obj = rankResult;
										msg.what = LOAD_RESULT;
										msgHandler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									makeToast("网络异常！");
								}
								loadingOK();
							}
						}), mLoadingLayout);
						// Returning skips the decrement and repost below, which ends the tick
						// chain for good.
						return;
					} else if (time > 0 && questionIndex > 0) {
						JSONObject currentQuestion = questionList
								.getJSONObject(questionIndex - 1);
						((TextView) findViewById(R.id.question_index))
								.setText("第" + questionIndex + "/"
										+ questionList.length() + "题");
						// The answer window opens on the tick that shows 10 seconds; with the
						// default timeSpace of 10, that is the question's first tick.
						if (time == 10) {
							releaseClick();
							answerStartTime=System.currentTimeMillis();
						}
						tvTimeNotice.setText(timeNoticeMessage+MyDateManager
								.secondToTime(time));
						// The last five seconds play sound 1, and the earlier ticks play sound 2.
						if (time < 6)
							sm.play(1);
						else {
							sm.play(2);
						}
						// A question's first tick is time == timeSpace; it stays shown for its other ticks.
						if (time == timeSpace)
							changeQuestion(currentQuestion);
					} else if (time == 0) {
						// Welcome is over. time is set to timeSpace+1 so that the decrement below
						// leaves timeSpace, and the next tick then shows question 1.
						if (questionIndex == 0) {
							questionIndex++;
							time = timeSpace+1;
							tvTimeNotice.setText("答题争霸开始！");
							releaseClick();
							findViewById(R.id.question_layout).setVisibility(
									View.VISIBLE);
							findViewById(R.id.welcome_layout).setVisibility(
									View.GONE);
						} 
						else {
							// The question reached 0 unanswered, so it is shown as wrong. The
							// chain stops, and after one second the next question starts at
							// timeSpace; past the last question, that tick takes the result
							// branch.
							findViewById(R.id.wrong_answer).setVisibility(
									View.VISIBLE);
							isTimeRun=false;
							lockClick();
							msgHandler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									findViewById(R.id.wrong_answer).setVisibility(
											View.GONE);
									questionIndex++;
									time=timeSpace;
									startTimer();
								}
							}, 1000);
							// Skips the decrement and repost; the delayed step restarts the chain
							// through startTimer, which needs isTimeRun false, as set above.
							return;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Reached by every branch that keeps the chain running. The tick reposts itself
				// here rather than through startTimer, so isTimeRun stays true.
				time--;
				timeHandler.postDelayed(timeControl,1000);
				break;
			case MAKE_ANSWER_OK:
				JSONObject answerResult = (JSONObject) msg.obj;
				try {
					((TextView) findViewById(R.id.now_points)).setText("当前得分："
							+ answerResult
							.getJSONObject("info").getString("point"));
					// indexOf > 0 needs "正确" after the first character. The points shown are all
					// the digits in the message, so "回答正确+15" shows "15分".
					if (answerResult.getString("message").indexOf("正确") > 0) {
						findViewById(R.id.right_answer).setVisibility(
								View.VISIBLE);
						((TextView) findViewById(R.id.answer_points))
						.setText(answerResult.getString("message").replaceAll("\\D", "")+"分");
						AnimationTools.rotate(findViewById(R.id.right_answer_light));
						// The next question comes after one second: questionIndex advances and
						// time resets to timeSpace. startTimer proceeds because makeAnser already
						// cleared isTimeRun.
						msgHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								findViewById(R.id.right_answer).setVisibility(
										View.GONE);
								questionIndex++;
								time=timeSpace;
								startTimer();
							}
						}, 1000);
						sm.play(3);
					} else {
						findViewById(R.id.wrong_answer).setVisibility(
								View.VISIBLE);
						msgHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								findViewById(R.id.wrong_answer).setVisibility(
										View.GONE);
								questionIndex++;
								time=timeSpace;
								startTimer();
							}
						}, 1000);
						sm.play(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	 View.OnClickListener answerOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	/**
	 * Changes the SoundManager state and the button icon together, so the icon matches the sound.
	 */
	public void mute() {
		sm.mute();
		((ImageView) findViewById(R.id.btn_voice))
				.setImageResource(R.drawable.ic_voice_mute);
	}

	public void openVioce() {
		sm.openSound();
		((ImageView) findViewById(R.id.btn_voice))
				.setImageResource(R.drawable.ic_voice);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick chain and removes its pending tick, then frees the sound pool.
		stopTimer();
		sm.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The state is recorded before muting, because mute() changes it; a player who had muted
		// stays muted after resume.
		soundBeforePause=!sm.getMute();
		mute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key asks for confirmation instead of closing. Returning true consumes the key
		// even when the player chooses to continue.
		case KeyEvent.KEYCODE_BACK:
			makeAlert("真的要退出吗？","竞赛还没有结束，现在退出将以当前成绩作为本次争霸赛成绩，确定要退出吗？", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					msgHandler.sendEmptyMessage(FINISH);
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, "确定退出", "继续答题");
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
