/*
 * Drives a quiz screen that shows one question at a time. Every network call runs through
 * TaskUtil.loadingTask on a worker thread, and sendResult forwards each non-null answer to
 * msgHandler. On the main thread, msgHandler updates the progress texts and then either shows a
 * question fragment or handles the outcome of an answer. questionIndex is taken from each answer
 * that carries it and is sent back with both answer checks and video passes. A result of "1", from
 * an answer or a video pass, leads to nextQuestion, which may claim an award before fetching the
 * next question; a result of "0" offers a new question or leaving.
 */
package cn.aldelio.lifeBetter.activity.moduleHundredKill;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.fragment.FragmentFactory;
import cn.aldelio.lifeBetter.fragment.question.Answer;
import cn.aldelio.lifeBetter.fragment.question.QuestionFragment;
import cn.aldelio.lifeBetter.utils.JsonUtil;
import cn.aldelio.lifeBetter.utils.ad.ADListener;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderModuleHundredKill;
import cn.aldelio.lifeBetter.utils.task.TaskDelegator;
import cn.aldelio.lifeBetter.utils.task.TaskUtil;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百题斩: one question at a time. A right answer or a watched video cuts the question; every 5
 * cut earn an award.
 */
public class HundredKillQuestionActivity extends BaseActivity {
	/**
	 * These are msgHandler's codes: a question was loaded, an answer or video pass came back, or
	 * the screen should close.
	 */
	protected static final int LOAD_QUESTION_DATA_DONE = 1;
	protected static final int LOAD_ANSWER_RESULT = 2;
	protected static final int FINISH = 3;

	AdDelegater adDelegater;
	/**
	 * Progress counter kept as the server's string. It stays "0" until the first answer carrying
	 * questionIndex arrives.
	 */
	String questionIndex = "0";
	/**
	 * The fragment showing the current question, replaced on every loaded question. makeAnser uses
	 * it for its lock and questionID, so it must be set before an answer is sent.
	 */
	public QuestionFragment currentFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_hundred_kill_activity_question);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgHandler.sendEmptyMessage(FINISH);
			}
		});
		// Only onAdReward does anything; the other ad events are ignored.
		adDelegater = new AdDelegater(this, new ADListener() {
			@Override
			public void onShow() {
			}

			@Override
			public void onClick() {
			}

			@Override
			public void onError(AdDelegater adDelegater) {
			}

			@Override
			public void onCache() {
			}

			@Override
			public void onAdReward() {
				// The reward is sent as a video pass for the current questionIndex, and its result
				// is handled exactly like an answer.
				TaskUtil.loadingTask(HundredKillQuestionActivity.this, new TaskDelegator() {
					@Override
					public void processTask() {
						JSONObject res = new DataLoaderModuleHundredKill().videoPassQuestion(HundredKillQuestionActivity.this, questionIndex);
						sendResult(res, LOAD_ANSWER_RESULT);
					}
				});
			}

			@Override
			public void onClose() {
			}

			@Override
			public void onSkip() {
			}

			@Override
			public void onComplete() {
			}
		});
		// Caches the video ahead of the btn_video_pass tap that shows it.
		adDelegater.cacheAd();
		findViewById(R.id.btn_video_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adDelegater.showVideoAd();
			}
		});
		loadQuestionData();
	}

	private void sendResult(JSONObject res, int what) {
		// sendResult is called from TaskUtil's worker thread. A null answer means the loader
		// failed, so only a toast is shown and nothing reaches the handler, which leaves the
		// screen as it was.
		if (res == null) {
			makeToast("网络异常！");
			return;
		}
		Message msg = msgHandler.obtainMessage();
		msg.obj = res;
		msg.what = what;
		msgHandler.sendMessage(msg);
	}

	private void loadQuestionData() {
		TaskUtil.loadingTask(this, new TaskDelegator() {
			@Override
			public void processTask() {
				sendResult(new DataLoaderModuleHundredKill().getQuestion(HundredKillQuestionActivity.this), LOAD_QUESTION_DATA_DONE);
			}
		});
	}

	/**
	 * Claims the award first when the progress has passed an award step (5 questions each), then
	 * loads the next question.
	 */
	private void nextQuestion(final JSONObject progress) {
		TaskUtil.loadingTask(this, new TaskDelegator() {
			@Override
			public void processTask() {
				DataLoaderModuleHundredKill dl = new DataLoaderModuleHundredKill();
				// Integer division counts the award steps passed. With questionIndex 12 and
				// awardIndex 1, 12/5 = 2 > 1, so an award is claimed; with 9 and 1, 9/5 = 1 is not
				// greater, so none is. optInt yields 0 for a missing key.
				if (progress.optInt("questionIndex") / 5 > progress.optInt("awardIndex")) {
					JSONObject award = dl.getAward(HundredKillQuestionActivity.this);
					// The award's message is shown when present, but the next question is loaded
					// either way.
					if (award != null && award.has("message")) {
						makeToast(award.optString("message"));
					}
				}
				sendResult(dl.getQuestion(HundredKillQuestionActivity.this), LOAD_QUESTION_DATA_DONE);
			}
		});
	}

	private void makeAnser(final String answer) {
		// The current fragment is locked before the request starts; the next loaded question
		// replaces it.
		currentFragment.lockClick();
		TaskUtil.loadingTask(this, new TaskDelegator() {
			@Override
			public void processTask() {
				// The answer is sent as its MD5 hash from MyUtils, together with questionIndex and
				// the fragment's question id.
				JSONObject res = new DataLoaderModuleHundredKill().getAnswerResult(HundredKillQuestionActivity.this, questionIndex, currentFragment.questionID, MyUtils.getMd5(answer));
				sendResult(res, LOAD_ANSWER_RESULT);
			}
		});
	}

	private void showProgress(JSONObject res) throws JSONException {
		if (res.has("questionIndex")) {
			questionIndex = res.getString("questionIndex");
			((TextView) findViewById(R.id.question_index)).setText("已斩下" + questionIndex + "/100题");
		}
		if (res.has("awardIndex")) {
			((TextView) findViewById(R.id.tv_award_progress)).setText("已奖励：" + res.getInt("awardIndex") + "/20");
		}
	}

	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case FINISH:
					finish();
					break;
				case LOAD_QUESTION_DATA_DONE:
					JSONObject res = (JSONObject) msg.obj;
					// Progress is shown before the question check, so even an answer without a
					// question updates the counters.
					showProgress(res);
					// No question left (or an error): show the message and leave.
					if (!res.has("question")) {
						makeToast(res.optString("message", "异常"));
						msgHandler.sendEmptyMessage(FINISH);
						break;
					}
					JSONObject question = res.getJSONObject("question");
					Bundle bundle = new Bundle();
					bundle.putString("question", question.getString("question"));
					ArrayList<String> choices = new ArrayList<String>();
					// Choices are read from choice_1 to choice_10 in order, skipping any that
					// JsonUtil counts as empty. A question with only choice_1 to choice_4 set
					// therefore gives four choices.
					for (int i = 1; i <= 10; i++) {
						if (!JsonUtil.jsonStringIsEmpty(question, "choice_" + i)) {
							choices.add(question.getString("choice_" + i));
						}
					}
					if (question.has("resource")) {
						bundle.putString("resource", question.getString("resource"));
					}
					bundle.putStringArrayList("choices", choices);
					bundle.putString("questionID", question.getString("id"));
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					// The type value picks the fragment kind through FragmentFactory, and 1 is
					// used when it is absent.
					currentFragment = FragmentFactory.getQuestionFragmentByType(question.optInt("type", 1));
					currentFragment.setArguments(bundle);
					currentFragment.setAnswerResponse(new Answer() {
						@Override
						public void onShow() {
							currentFragment.answerStart();
						}

						@Override
						public void makeAnswer(String answer, long time) {
							makeAnser(answer);
						}
					});
					// replace removes the previous question's fragment from question_layout.
					transaction.replace(R.id.question_layout, currentFragment);
					transaction.commit();
					break;
				case LOAD_ANSWER_RESULT:
					final JSONObject result = (JSONObject) msg.obj;
					showProgress(result);
					// "1" means the question was cut: its message is toasted, and the whole answer
					// goes to nextQuestion to check for an award. "0" is a wrong answer, and any
					// other value only shows a message.
					if ("1".equals(result.optString("result"))) {
						makeToast(result.optString("message"));
						nextQuestion(result);
					} else if ("0".equals(result.optString("result"))) {
						makeAlert("回答错误", result.optString("message"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The 下一题 button fetches a fresh question without the award check
								// that nextQuestion makes.
								loadQuestionData();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								msgHandler.sendEmptyMessage(FINISH);
							}
						}, "下一题", "退出");
					} else {
						makeToast(result.optString("message", "异常"));
					}
					break;
				}
			} catch (JSONException e) {
				// A JSONException stops handling of this message, and nothing is shown to the
				// user.
				e.printStackTrace();
			}
		}
	};
}
