/*
 * Runs one timed quiz round for the section whose ID comes from the launching intent's "sectionID"
 * extra. Loader calls run inside TaskUtil loading tasks, and their results come back as messages
 * to msgHandler, which does all the screen work: it shows the section progress, swaps in the
 * question fragment, runs a three-second ready countdown and then a thirty-second answer
 * countdown, and shows a right, wrong or red-packet popup. The fragment's answer callback, or the
 * countdown on timeout, calls makeAnser, which sends the result back as a single message. Timer
 * ticks, the fragment callbacks and the popups share answerStatus, time, isTimeRun and
 * currentFragment, so the fragment must be in place before start() is called.
 */
package cn.aldelio.lifeBetter.activity.adventure;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.fragment.FragmentFactory;
import cn.aldelio.lifeBetter.fragment.question.Answer;
import cn.aldelio.lifeBetter.fragment.question.QuestionFragment;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleAdventure;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.torderia.utils.SoundManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.codec.binary.Base64;

public class AdventureQuestionActivity extends BaseActivity {
	/**
	 * Phases of answerStatus: NOT_START until the first start(), READY during the pre-answer
	 * countdown, ONGOING while the fragment accepts input, and OVER only after the answer
	 * countdown runs out.
	 */
	private static final int ANSWER_STATUS_NOT_START = 0;
    private static final int ANSWER_STATUS_READY = 1;
    private static final int ANSWER_STATUS_ONGOING = 2;
    private static final int ANSWER_STATUS_OVER= 3;
	
	/**
	 * Values for Message.what on msgHandler; each code selects one case of its switch, and they
	 * only need to differ from one another.
	 */
	protected static final int LOAD_QUESTION_DATA_DONE = 1;
    protected static final int TIMER_RUN = 2;
    protected static final int LOAD_ANSWER_RESULT = 3;
    protected static final int LOAD_OPEN_REDPACK_DONE = 4;
    protected static final int INIT_PROGRESS = 5;
    protected static final int FINISH = 6;
    /**
     * Seconds left in the current countdown phase; start() sets it and each TIMER_RUN tick counts
     * it down by one.
     */
    private int time = 0;
    int answerStatus = ANSWER_STATUS_NOT_START;
    private FragmentManager fragmentManager;
    CommonPopupWindow popupWindowRedpack;
	CommonPopupWindow popupWindowRightAnswer;
    CommonPopupWindow popupWindowWrongAnswer;
    /**
     * Wall-clock milliseconds at which answering opened; makeAnser subtracts it from the
     * fragment's reported time to get the elapsed milliseconds it sends.
     */
    private long startTime = 0;
    /**
     * Gate read by timeControl: while false a pending tick posts nothing, so clearing it ends the
     * countdown chain without removing callbacks.
     */
    boolean isTimeRun = false;
    SoundManager sm = new SoundManager();
    private String timeNoticeMessage = "距离答题开始：";
    TextView tvTimeNotice;
    /**
     * Fragment for the question on screen; replaced on every LOAD_QUESTION_DATA_DONE and read by
     * start(), the timer and makeAnser.
     */
    public QuestionFragment currentFragment = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_adventure_activity_question);
        fragmentManager = getFragmentManager();
        tvTimeNotice = (TextView)findViewById(R.id.notice_time);
        // Back arrow in the layout: only the confirm button of the dialog leaves, through a FINISH
        // message; the other button just closes the dialog and play goes on.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				makeAlert("真的要退出吗？", "答题还没有结束，现在退出已消耗的冒险豆将浪费，确定要退出吗？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
								dialog.dismiss();
								msgHandler.sendEmptyMessage(FINISH);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						}, "确定退出", "继续答题");
			}
		});
        
		// A missing "voice_switch" setting counts as "1", so sound is on by default and only a
		// stored "0" mutes it.
		String voice = MyUtils.getLocalParam("voice_switch");
		if (voice == null) {
			voice = "1";
		}           
		if ("0".equals(voice)) {
			sm.mute();
		}           
		
		// The icon follows the SoundManager's actual mute state rather than the stored setting.
		if (sm.getMute()) {
			((ImageView) findViewById(R.id.btn_voice))
					.setImageResource(R.drawable.ic_voice_mute);
		} else {
			((ImageView) findViewById(R.id.btn_voice))
					.setImageResource(R.drawable.ic_voice);
		}
		
		findViewById(R.id.btn_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the current mute state and changes the icon with it through
				// mute() or openVioce().
				if (sm.getMute()) {
					openVioce();
				} else {
					mute();
				}
			}
		});
        initSounds();
        loadQuestionData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); 
    }

    /**
     * Loads the timer sounds into the pool; the indexes passed to sm.play in the TIMER_RUN case
     * refer to this loaded set.
     */
    public void initSounds() {
        sm.initSoundPool(this, new int[] { R.raw.time_warning,
                R.raw.timer, R.raw.right, R.raw.lose });
    }
/**
 * Requests the section progress and then the next question, posting each non-null result; a null
 * result posts nothing, so that part of the screen is left as it was.
 */
private void loadQuestionData() {
        TaskUtil.loadingTask(this, new TaskDelegator() {
                @Override
                public void processTask() {
                    DataLoaderModuleAdventure dl = new DataLoaderModuleAdventure();
                    
                    // Progress is posted before the question from the same task, so msgHandler
                    // handles INIT_PROGRESS before LOAD_QUESTION_DATA_DONE.
                    JSONObject res = dl.getChildSectionProgress(AdventureQuestionActivity.this, getIntent().getStringExtra("sectionID"));
                    if (res != null) {
                        Message infoMessage = msgHandler.obtainMessage();
                        infoMessage.obj = res;
                        infoMessage.what = INIT_PROGRESS;
                        msgHandler.sendMessage(infoMessage);
                    }
                    res = dl.getNextQuestion(AdventureQuestionActivity.this, getIntent().getStringExtra("sectionID"));
                    if (res != null) {
                        Message infoMessage = msgHandler.obtainMessage();
                        infoMessage.obj = res;
                        infoMessage.what = LOAD_QUESTION_DATA_DONE;
                        msgHandler.sendMessage(infoMessage);
                    }
                }
            });
    }
    /**
     * Submits an answer and gathers the result together with fresh main info and section progress
     * into one LOAD_ANSWER_RESULT message; a null answer marks a timeout and skips the server
     * answer call.
     */
    private void makeAnser(final String answer, final long currentTime) {
        TaskUtil.loadingTask(this, new TaskDelegator() {
                @Override
                public void processTask() {
                    DataLoaderModuleAdventure dl = new DataLoaderModuleAdventure();
                    
                    JSONObject res = null;
                    try {
                        if (answer != null) {
                            // The answer goes out as Base64 of its UTF-8 bytes, and the time as a
                            // decimal string of elapsed milliseconds: startTime 1000 and
                            // currentTime 13500 give "12500".
                            String answerStr = Base64.encodeBase64String(answer.getBytes("UTF-8"));
                            res = dl.answerQuestion(AdventureQuestionActivity.this, getIntent().getStringExtra("sectionID"), currentFragment.getArguments().getString("questionID"), answerStr, (currentTime - startTime) +"");
                        } else {
                            // A timeout builds its own result object with result 0, so it takes
                            // the wrong-answer path like a server reply.
                            res = new JSONObject();
                            res.put("result", 0);
                        }
                        JSONObject res_mainInfo = dl.getMainInfo(AdventureQuestionActivity.this);
                        JSONObject res_progess = dl.getChildSectionProgress(AdventureQuestionActivity.this, getIntent().getStringExtra("sectionID"));
                        // With no result object the method returns before posting, so no popup
                        // appears and the round stops where it is.
                        if (res == null) {
                            makeToast("异常");
                            return ;
                        }
                        if (res_mainInfo != null) {
                            res.put("mainInfo", res_mainInfo);
                        }
                        if (res_progess != null) {
                            res.put("progressData", res_progess);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                    // Reached after a JSON or encoding exception as well, so the handler still
                    // receives whatever res held at that point.
                    Message infoMessage = msgHandler.obtainMessage();
                    infoMessage.obj = res;
                    infoMessage.what = LOAD_ANSWER_RESULT;
                    msgHandler.sendMessage(infoMessage);
                }
            });
    }
    /**
     * Locks the fragment's input and starts a three-second READY countdown; the fragment is
     * unlocked when that countdown reaches zero in the TIMER_RUN case.
     */
    private void start() {
        currentFragment.lockClick();
        time = 3;
        answerStatus = ANSWER_STATUS_READY;
        startTimer();
    }

    /**
     * Shows the result popup for a correct answer; close ends the activity and next loads the
     * following question through loadQuestionData.
     */
    private void answerRight(final int rightCout, final int totalCount, final int leftBean) {
        // The click listeners read the field rather than a local, so the field must hold this
        // popup while it is shown.
        popupWindowRightAnswer = null;
        popupWindowRightAnswer = new CommonPopupWindow.Builder(this)
        .setView(R.layout.module_adventure_popup_answer_result_right)
        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT)
        .setAnimationStyle(R.style.popup_window_anim)
        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
            @Override
            public void getChildView(View view, int layoutResId) {
                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popupWindowRightAnswer.dismiss();
						popupWindowRightAnswer = null;
						msgHandler.sendEmptyMessage(FINISH);
					}
				});
                view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popupWindowRightAnswer.dismiss();
						popupWindowRightAnswer = null;
						loadQuestionData();
					}
				});
                // A value of -1 means the figure was not available, and the layout's own text in
                // that view is left in place.
                if (leftBean >= 0) ((TextView)view.findViewById(R.id.left_bean)).setText("x " + leftBean);
	    		if (totalCount >= 0) ((TextView)view.findViewById(R.id.tv_section_progress)).setText("关卡进度: " + rightCout + "/" + totalCount);
            }
        })
        .setOutsideTouchable(false)
        .create();
        popupWindowRightAnswer.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        
    }
    /**
     * Same flow as answerRight but inflates the wrong-answer layout into popupWindowWrongAnswer.
     */
    private void answerWrong(final int rightCout, final int totalCount, final int leftBean) {
        popupWindowWrongAnswer = null;
        popupWindowWrongAnswer = new CommonPopupWindow.Builder(this)
        .setView(R.layout.module_adventure_popup_answer_result_wrong)
        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT)
        .setAnimationStyle(R.style.popup_window_anim)
        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
            @Override
            public void getChildView(View view, int layoutResId) {
                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popupWindowWrongAnswer.dismiss();
						popupWindowWrongAnswer = null;
						msgHandler.sendEmptyMessage(FINISH);
					}
				});
                view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popupWindowWrongAnswer.dismiss();
						popupWindowWrongAnswer = null;
						loadQuestionData();
					}
				});
                if (leftBean >= 0) ((TextView)view.findViewById(R.id.left_bean)).setText("x " + leftBean);
	    		if (totalCount >= 0) ((TextView)view.findViewById(R.id.tv_section_progress)).setText("关卡进度: " + rightCout + "/" + totalCount);
            }
        })
        .setOutsideTouchable(false)
        .create();
        popupWindowWrongAnswer.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        
    }
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and every
     * message it handles runs on that thread, where views can be touched.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOAD_OPEN_REDPACK_DONE:
            	 try {
                     JSONObject res = (JSONObject) msg.obj;
            		// Opens the packet only when the popup still exists and the reply carries a
            		// quantity; a quantity of 150 shows as 1.5 followed by the currency text.
            		if (popupWindowRedpack != null && res.has("quantity")) {
            			View view = popupWindowRedpack.getContentView();
            			view.findViewById(R.id.iv_redpack_not_open).setVisibility(View.GONE);
     					view.findViewById(R.id.iv_redpack_opened).setVisibility(View.VISIBLE);
     					view.findViewById(R.id.tv_redpack_quantity).setVisibility(View.VISIBLE);
     					((TextView)view.findViewById(R.id.tv_redpack_quantity)).setText(res.getInt("quantity") / 100.0f + "元");
     					((TextView)view.findViewById(R.id.tv_redpack_status)).setText("红包领取成功");

            		} else if (res.has("message")) {
     					makeToast(res.getString("message"));
     				} else {
     					makeToast("异常");
     				}
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
            	break;
            case LOAD_ANSWER_RESULT:
                JSONObject result = (JSONObject) msg.obj;
                // A null object or one without a result key gets a generic toast and no popup.
                if (result == null || !result.has("result")) {
                	makeToast("异常");
                	break;
                }
                try {
                	// getString turns the locally built int 0 into "0", so a timeout matches the
                	// wrong branch below. A failed progress or main info request leaves its
                	// figures out (-1) of the popup, which still shows.
                	JSONObject progress = result.has("progressData") ? result.getJSONObject("progressData") : new JSONObject();
                	JSONObject mainInfo = result.has("mainInfo") ? result.getJSONObject("mainInfo") : new JSONObject();
                	if (result.getString("result").equals("1")) {
						//做对了
						answerRight(progress.optInt("rightCount", -1), progress.optInt("totalQuestion", -1), mainInfo.optInt("bean", -1));
						
                	} else if (result.getString("result").equals("0")) {
                		//做错了
						answerWrong(progress.optInt("rightCount", -1), progress.optInt("totalQuestion", -1), mainInfo.optInt("bean", -1));
                	} else {
                		makeToast("异常");
                	}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LOAD_QUESTION_DATA_DONE:
            	 try {
                     JSONObject res = (JSONObject) msg.obj;
                     // A reply with no question ends this round; the rest of the case is skipped
                     // through the break below.
                     if (!res.has("question")) {

              			// A message containing the bean-shortage text shows that message and
              			// closes the activity instead of offering a packet.
              			if (res.has("message") && res.getString("message").indexOf("冒险豆不足") >= 0) {
              				makeToast(res.getString("message"));
              				msgHandler.sendEmptyMessage(FINISH);
              			} else {
              				// Any other reply without a question offers a red packet popup;
              				// closing it finishes the activity.
              				popupWindowRedpack = null;
              				popupWindowRedpack = new CommonPopupWindow.Builder(AdventureQuestionActivity.this)
                  	        .setView(R.layout.module_adventure_popup_open_redpack)
                  	        .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT,
                  		                ViewGroup.LayoutParams.MATCH_PARENT)
                  	        .setAnimationStyle(R.style.popup_window_anim)
                  	        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                  	            @Override
                  	            public void getChildView(View view, int layoutResId) {
                  	                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                  						@Override
                  						public void onClick(View v) {
                  							popupWindowRedpack.dismiss();
                  							popupWindowRedpack = null;
                  							msgHandler.sendEmptyMessage(FINISH);
                  						}
                  					});
                  	                // Tapping the unopened packet runs an openRedpack request for
                  	                // this section and posts the reply as LOAD_OPEN_REDPACK_DONE;
                  	                // a null reply posts nothing.
                  	                view.findViewById(R.id.iv_redpack_not_open).setOnClickListener(new View.OnClickListener() {

                  						@Override
                  						public void onClick(View v) {
                  			        		TaskUtil.loadingTask(AdventureQuestionActivity.this, new TaskDelegator() {
                  			                    @Override
                  			                    public void processTask() {
                  			                        DataLoaderModuleAdventure dl = new DataLoaderModuleAdventure();
                  			                        JSONObject res = dl.openRedpack(AdventureQuestionActivity.this, getIntent().getStringExtra("sectionID"));
                  			                        if (res != null) {
                  			                            Message infoMessage = msgHandler.obtainMessage();
                  			                            infoMessage.obj = res;
                  			                            infoMessage.what = LOAD_OPEN_REDPACK_DONE;
                  			                            msgHandler.sendMessage(infoMessage);
                  			                        }
                  			                    }
                  			                });
                  						}
                  	                	
                  	                });
                  	            }
                  	        })
                  	        .setOutsideTouchable(false)
                  	        .create();
              				popupWindowRedpack.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
              			}
               		  
                         break ;
                    }
                     // Arguments for the question fragment: "question", "choices", "questionID"
                     // and an optional "resource".
                     Bundle bundle = new Bundle();
                     JSONObject question = res.getJSONObject("question");
                     bundle.putString("question", question.getString("question"));
                     ArrayList<String> choices = new ArrayList<String>();
                     // Choices are read in order from choice_1 to choice_10 and absent keys are
                     // skipped, so the list has no gaps: with choice_2 missing, choice_3 lands at
                     // index 1.
                     if (question.has("choice_1")) {
                    	 choices.add(question.getString("choice_1"));
                     }
                     if (question.has("choice_2")) {
                    	 choices.add(question.getString("choice_2"));
                     }
                     if (question.has("choice_3")) {
                    	 choices.add(question.getString("choice_3"));
                     }
                     if (question.has("choice_4")) {
                    	 choices.add(question.getString("choice_4"));
                     }
                     if (question.has("choice_5")) {
                    	 choices.add(question.getString("choice_5"));
                     }
                     if (question.has("choice_6")) {
                    	 choices.add(question.getString("choice_6"));
                     }
                     if (question.has("choice_7")) {
                    	 choices.add(question.getString("choice_7"));
                     }
                     if (question.has("choice_8")) {
                    	 choices.add(question.getString("choice_8"));
                     }
                     if (question.has("choice_9")) {
                    	 choices.add(question.getString("choice_9"));
                     }
                     if (question.has("choice_10")) {
                    	 choices.add(question.getString("choice_10"));
                     }
                     if (question.has("resource")) {
                    	 bundle.putString("resource", question.getString("resource"));
                     }
                     bundle.putStringArrayList("choices", choices);
                     bundle.putString("questionID", question.getString("id"));
                     FragmentTransaction transaction = fragmentManager
                             .beginTransaction();
                     // The JSON "type" integer decides which QuestionFragment subclass the factory
                     // returns.
                     currentFragment = FragmentFactory
                             .getQuestionFragmentByType(question.getInt("type"));
                     currentFragment.setArguments(bundle);
                     // onShow keeps input locked while the fragment appears; makeAnswer is the
                     // fragment's submit path.
                     currentFragment.setAnswerResponse(new Answer() {

 						@Override
 						public void onShow() {
 							currentFragment.lockClick();
 						}

 						@Override
 						public void makeAnswer(String answer, long currentTime) {
 							// Clearing the gate turns the tick already posted into a no-op, which
 							// ends the countdown before the answer is sent.
 							isTimeRun = false;
 							makeAnser(answer, currentTime);
 						}
                         
                     });
                     // The new fragment replaces whatever question is showing in the container.
                     transaction.replace(R.id.question_layout, currentFragment);
                     transaction.commit();
                     // Called only after currentFragment and its arguments are set, because
                     // start() locks that fragment.
                     start();
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                break;
            case INIT_PROGRESS:
            	 try {
                     JSONObject res = (JSONObject) msg.obj;
                     // Shows the progress as right count over total; a reply without rightCount
                     // shows its message, or a generic toast.
                     if (res.has("rightCount")) {
	 					try {
	 						((TextView)findViewById(R.id.question_index)).setText("第" + res.getInt("rightCount") + "/" + res.getInt("totalQuestion") + "题");
	 					} catch (JSONException e) {
	 						e.printStackTrace();
	 					}
                     } else if (res.has("message")) {
 						makeToast(res.getString("message"));
 					} else {
 						makeToast("异常");
 					}
					
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
                break;
            // Every exit path (dialogs, popups, bean shortage) goes through this message so the
            // activity always finishes from this handler.
            case FINISH:
            	finish();
            	break;
            // One countdown tick: update the text and sound for the current phase, then either
            // count down and repost timeControl or stop the timer.
            case TIMER_RUN:
                switch (answerStatus) {
                case ANSWER_STATUS_READY:
                    // With time 3 the ready ticks show 3, 2 and 1, one second apart, each playing
                    // sound index 1; at 0 answering begins.
                    if (time > 0) {
                       
                        timeNoticeMessage = "准备开始做答：";
                        tvTimeNotice.setText(timeNoticeMessage
                                + MyDateManager.secondToTime(time));
                        sm.play(1);
                    } else {
                        // Entering ONGOING records startTime and unlocks input in the same tick
                        // the fragment is told to begin.
                        startTime = System.currentTimeMillis();
                        tvTimeNotice.setText("开始做答！");
                        // Set to 31 because the shared decrement below runs in this same tick, so
                        // the first answer tick shows 30.
                        time = 31;
                        answerStatus = ANSWER_STATUS_ONGOING;
                        currentFragment.releaseClick();
                        currentFragment.answerStart();
                    }
                    break;
                case ANSWER_STATUS_ONGOING:
                	
                    // After the tick showing 1 has counted down to 0, the round times out and a
                    // null answer is submitted.
                    if (time <= 0) {
                        answerStatus = ANSWER_STATUS_OVER;
                        timeNoticeMessage = "时间到";
                        tvTimeNotice.setText(timeNoticeMessage);
                        isTimeRun = false;
                        makeAnser(null, -1);
                        // Returns before the shared block below, so no further tick is posted; the
                        // cleared gate and OVER state keep the timer stopped.
                        return;
                    }
                    timeNoticeMessage = "剩余时间：";
                    tvTimeNotice.setText(timeNoticeMessage
                            + MyDateManager.secondToTime(time));

                    // The last ten seconds play sound index 1 and earlier seconds play index 2.
                    if (Math.abs(time) <= 10) {
                        sm.play(1);
                        
                    } else {
                        sm.play(2);
                    }
                    break;

                }
                // Both running phases count down and post the next tick one second later; any
                // other phase cancels the pending tick.
                if(answerStatus == ANSWER_STATUS_ONGOING || answerStatus == ANSWER_STATUS_READY) {
                	time--;
                	timeHandler.postDelayed(timeControl, 1000);
                }
                else stopTimer();

                break;
            }
        }
    };

    
    /**
     * Posts the timer ticks; timeControl only turns them into TIMER_RUN messages, so all counting
     * happens in msgHandler.
     */
    Handler timeHandler = new Handler();
    Runnable timeControl = new Runnable() {
        public void run() {
            if (isTimeRun) {
                Message message = msgHandler.obtainMessage();
                message.what = TIMER_RUN;
                msgHandler.sendMessage(message);
            }

        }
    };

    /**
     * Does nothing while the gate is already set, so a second call cannot start a second tick
     * chain.
     */
    public void startTimer() {
        if (!isTimeRun) {
            isTimeRun = true;
            timeHandler.postDelayed(timeControl, 1000);
        }
    }

    /**
     * Clears the gate and removes any tick still queued on timeHandler.
     */
    public void stopTimer() {
        isTimeRun = false;
        timeHandler.removeCallbacks(timeControl);
    }
    /**
     * Mutes the SoundManager and switches the button icon; does not change the stored
     * "voice_switch" setting.
     */
    public void mute() {
		sm.mute();
		((ImageView) findViewById(R.id.btn_voice)).setImageResource(R.drawable.ic_voice_mute);
	}
	/**
	 * Turns sound back on and restores the normal icon.
	 */
	public void openVioce() {
		sm.openSound();
		((ImageView) findViewById(R.id.btn_voice)).setImageResource(R.drawable.ic_voice);
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks before the SoundManager is released.
        stopTimer();
        sm.release();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
        // Sound stays muted after the activity comes back, since onResume does not turn it on
        // again; the user must tap the voice button.
        mute();
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key asks for confirmation the same way the back arrow does, and leaves
		// only through FINISH.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			makeAlert("真的要退出吗？", "竞赛还没有结束，现在退出无法获得成绩，确定要退出吗？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
							msgHandler.sendEmptyMessage(FINISH);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}, "确定退出", "继续答题");
			// Returning true consumes the key, so the default back handling does not close the
			// activity behind the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
