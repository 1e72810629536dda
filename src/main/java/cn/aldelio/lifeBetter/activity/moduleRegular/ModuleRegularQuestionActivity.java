/*
 * Runs one timed quiz round: a countdown to the round's start, one question per fixed time slot,
 * an answer request per click, and a final score and bonus screen. Network calls run on threads
 * started through startLoading and report back by posting messages to msgHandler, which makes the
 * view changes. A one-second tick drives the clock: timeHandler runs timeControl, which posts
 * TIMER_RUN, and each TIMER_RUN reposts the next tick unless it returns early. The shared field
 * time counts seconds down to the start while the status is READY, and counts seconds elapsed
 * since the start once it is ON_GOING, so the question slot is time / timeSpace. The order is
 * period data first, then questions, then ticks, since ticks read questionList, periodID and
 * timeSpace.
 */
package cn.aldelio.lifeBetter.activity.moduleRegular;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.activity.MainActivity;
import cn.aldelio.lifeBetter.fragment.FragmentFactory;
import cn.aldelio.lifeBetter.fragment.question.Answer;
import cn.aldelio.lifeBetter.fragment.question.QuestionFragment;
import cn.aldelio.lifeBetter.utils.JsonUtil;
import cn.aldelio.lifeBetter.utils.ad.AdDelegater;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderQuestion;
import cn.aldelio.lifeBetter.utils.dataloder.DataLoaderVip;
import cn.aldelio.lifeBetter.view.CommonPopupWindow;

import com.torderia.commonUtils.activity.BaseActivity;
import com.torderia.utils.AnimationTools;
import com.torderia.utils.DisplayTool;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyUtils;
import com.torderia.utils.SoundManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleRegularQuestionActivity extends BaseActivity {
    /**
     * Full-screen overlay passed to every startLoading call; its click listener in onCreate
     * swallows taps, so views under it do not react while a request is running.
     */
    private LinearLayout mLoadingLayout;
    /**
     * Values of competitionStatus; they share numbers with the message codes below but are only
     * compared with competitionStatus, never with msg.what.
     */
    public static final int COMPETITION_STATUS_READY = 1;
    public static final int COMPETITION_STATUS_ON_GOING = 2;
    /**
     * Message codes (msg.what) switched on in msgHandler.
     */
    protected static final int LOAD_QUESTION_DATA_OK = 1;
    protected static final int TIMER_RUN = 2;
    protected static final int LOAD_RESULT = 3;
    protected static final int LOAD_QUESTION_RANK = 4;
    protected static final int MAKE_ANSWER_OK = 5;
    protected static final int FINISH = 8;
    /**
     * Fills the two ad slots on the result screen.
     */
    AdDelegater adDelegater;
    CommonPopupWindow popupWindowResult;
    CommonPopupWindow popupWindowRank;
    /**
     * Only LOAD_QUESTION_DATA_OK sets ON_GOING; loadData sets READY when the round has not started
     * yet.
     */
    private int competitionStatus = COMPETITION_STATUS_READY;
    private JSONArray questionList;
    /**
     * Signed seconds relative to the round start. loadPeriodData sets it to startTime minus
     * serverTime, so it is positive while waiting, and the countdown brings it to 0. Once
     * questions arrive its absolute value is taken, and from then on it counts up as seconds
     * elapsed: 45 with timeSpace 20 means question index 2, 5 seconds into it.
     */
    private int time = 0;
    private int startTime = 0;
    /**
     * Seconds per question slot, replaced by the server's timeStep in loadPeriodData.
     */
    private int timeSpace = 20;
    /**
     * True while a tick chain may continue; timeControl checks it before posting TIMER_RUN, and
     * startTimer will not start a second chain while it is set.
     */
    boolean isTimeRun = false;
    SoundManager sm = new SoundManager();
    /**
     * Set in onPause to whether sound was on, so onResume unmutes only in that case.
     */
    boolean soundBeforePause = false;
    /**
     * Score and rank from the last answer reply; MAKE_ANSWER_OK writes them and LOAD_QUESTION_RANK
     * shows them.
     */
    int totalPoint = 0;
    int rank = 0;
    /**
     * Round id from loadPeriodData; null means no period was loaded, which loadData treats as
     * failure. It is sent with the question, answer, bonus and daily race requests.
     */
    private String periodID = null;
    /**
     * Prefix of the per-question countdown text. The READY branch resets it on each tick; during
     * questions lockClick and releaseClick switch it, and the ON_GOING branch shows whatever was
     * set last.
     */
    private String timeNoticeMessage = "距离答题开始：";
    TextView tvTimeNotice;

    private FragmentManager fragmentManager;
    /**
     * Fragment of the question on screen, replaced by changeQuestion at each new slot; lockClick
     * and makeAnser dereference it, so they need a question to have been shown.
     */
    public QuestionFragment currentFragment = null;
    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main thread; background threads post their results here and the view updates happen in
     * this switch.
     */
    private final Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_QUESTION_DATA_OK:
                    // Reply of getQuestionsV2, posted by loadQuestionData; a "list" array holds
                    // the round's questions, otherwise the reply carries an error and the screen
                    // closes.
                    JSONObject questionData = (JSONObject) msg.obj;
                    try {
                        if (questionData.has("list")) {
                            questionList = questionData.getJSONArray("list");
                            competitionStatus = COMPETITION_STATUS_ON_GOING;
                            // time is 0 or negative here, whether the countdown just ended or the
                            // user joined late, and its absolute value becomes the seconds already
                            // elapsed. For example, joining 45 s after the start with timeSpace 20
                            // gives 45 % 20 = 5, so question index 2 is shown now with 15 s left.
                            // At an exact slot boundary such as 40 nothing is shown here, because
                            // the next tick shows index 2 itself.
                            if (time <= 0) {
                                time = Math.abs(time);
                                findViewById(R.id.question_layout).setVisibility(View.VISIBLE);
                                findViewById(R.id.welcome_layout).setVisibility(View.GONE);
                                if (time % timeSpace != 0) {
                                    int qIndex = time / timeSpace;
                                    JSONObject q = questionList.getJSONObject(qIndex);
                                    ((TextView) findViewById(R.id.question_index)).setText("第" + (qIndex + 1) + "/10题");
                                    changeQuestion(q);
                                }
                            }
                            // Starts the tick: on a join it was not running, and the countdown
                            // stopped it at zero for this fetch.
                            startTimer();
                        } else {
                            if (questionData.has("message")) {
                                makeToast(questionData.getString("message"));
                            } else {
                                makeToast("获取题目信息异常");
                            }
                            // Leaves through the same FINISH message that the close and back
                            // buttons use.
                            msgHandler.sendEmptyMessage(FINISH);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // One tick of the clock. Each status branch either moves time and falls through to
                // the repost at the end, or returns early, which ends the tick chain.
                case TIMER_RUN:
                    try {
                        if (competitionStatus == COMPETITION_STATUS_READY) {
                            timeNoticeMessage = "距离答题开始：";
                            tvTimeNotice.setText(timeNoticeMessage + MyDateManager.secondToTime(Math.abs(time)));
                            ((TextView) findViewById(R.id.welcome_time)).setText(Math.abs(time) + "S");
                            // Plays sound 1, the warning entry in initSounds' numbering, on each
                            // of the last ten seconds and again at zero.
                            if (Math.abs(time) <= 10) {
                                sm.play(1);
                            }
                            // The countdown reaches zero. The tick stops while the questions load;
                            // the fetch switches the status to ON_GOING and starts it again, and
                            // because time stays 0, the first question (index 0) appears on the
                            // following tick.
                            if (time == 0) {
                                tvTimeNotice.setText("答题开始！");
                                findViewById(R.id.question_layout).setVisibility(View.VISIBLE);
                                findViewById(R.id.welcome_layout).setVisibility(View.GONE);
                                isTimeRun = false;
                                // The question fetch and loadingOK run on the loading thread. This
                                // tick returns before the repost, and isTimeRun was cleared, so
                                // startTimer can begin a new chain once the questions arrive.
                                startLoading(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadQuestionData();
                                        loadingOK();
                                    }
                                }), mLoadingLayout);
                                return;
                            } else {
                                // Counts down one second; the next tick shows the new value.
                                time--;
                            }
                        } else if (competitionStatus == COMPETITION_STATUS_ON_GOING) {
                            // The round ends once time covers one full slot per question. With 10
                            // questions and timeSpace 20, questions run on ticks 0 to 199 and tick
                            // 200 ends the round. This branch returns without reposting, so no
                            // further ticks follow.
                            if (time == questionList.length() * timeSpace) {
                                tvTimeNotice.setText("答题已结束，快领取奖励吧！");
                                startLoading(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On the loading thread: first a growth request, whose
                                        // message is shown only when it has a plus sign after its
                                        // first character, then a five-second wait, then the bonus
                                        // request and the daily race sign-in.
                                        JSONObject growthResult = new DataLoaderVip().getGrowth(ModuleRegularQuestionActivity.this, 2);
                                        if (growthResult != null) {
                                            try {
                                                if (growthResult.has("message") && (growthResult.getString("message").indexOf("+") > 0)) {
                                                    makeToast(growthResult.getString("message"));
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        try {
                                            Thread.sleep(5000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        DataLoaderQuestion loader = new DataLoaderQuestion();
                                        // The bonus reply goes to LOAD_RESULT, which fills the
                                        // result screen; a null reply posts nothing.
                                        JSONObject result = loader.getBonus(ModuleRegularQuestionActivity.this, periodID);
                                        if (result != null) {
                                            Message msg = msgHandler.obtainMessage();
                                            msg.obj = result;
                                            msg.what = LOAD_RESULT;
                                            msgHandler.sendMessage(msg);
                                        }
                                        JSONObject dailyRaceResult = loader.signInDailyRace(ModuleRegularQuestionActivity.this, periodID);
                                        if (dailyRaceResult != null) {
                                            if (dailyRaceResult.has("message")) {
                                                try {
                                                    makeToast(dailyRaceResult.getString("message"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        loadingOK();
                                    }
                                }), mLoadingLayout);
                                return;
                            } else if (time >= 0) {
                                // Seconds left in the current slot: with timeSpace 20 and time 23,
                                // 23 % 20 = 3, so 17 is shown. Below 6 the warning sound plays,
                                // otherwise the ordinary tick sound.
                                int noticeTime = timeSpace - time % timeSpace;
                                tvTimeNotice.setText(timeNoticeMessage + MyDateManager.secondToTime(noticeTime));
                                if (noticeTime < 6) {
                                    sm.play(1);
                                } else {
                                    sm.play(2);
                                }
                                // A slot starts when time is a multiple of timeSpace, and that
                                // tick swaps in question time / timeSpace: time 60 shows index 3,
                                // labelled as question 4.
                                if (time % timeSpace == 0) {
                                    int qIndex = time / timeSpace;
                                    JSONObject q = questionList.getJSONObject(qIndex);
                                    ((TextView) findViewById(R.id.question_index)).setText("第" + (qIndex + 1) + "/10题");
                                    changeQuestion(q);
                                }
                                // Advances only after the display, so the first ON_GOING tick at
                                // time 0 shows index 0.
                                time++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reposts the next tick. timeControl posts TIMER_RUN only while isTimeRun
                    // holds, so stopTimer ends the chain even when a TIMER_RUN is already queued.
                    timeHandler.postDelayed(timeControl, 1000);
                    break;
                case LOAD_RESULT:
                    // Hides the live ranking panel before the result screen appears.
                    dismissRank();
                    JSONObject resultData = (JSONObject) msg.obj;
                    // A reply with "rank" fills the result screen; any other reply has its message
                    // shown and the activity closes. msg.obj is not null here because the sender
                    // posts only non-null replies.
                    if (resultData != null && resultData.has("rank")) {
                        findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
                        // Bonus amounts arrive in hundredths and are divided by 100 for display,
                        // so "250" shows as 2.5.
                        try {
                            // The user's own picture comes from the sign-in data kept by
                            // MainActivity, and only when it has a non-empty headimgurl.
                            if ((MainActivity.signInResult != null) && !JsonUtil.jsonStringIsEmpty(MainActivity.signInResult, "headimgurl")) {
                                DisplayTool.loadRoundImage(ModuleRegularQuestionActivity.this, MainActivity.signInResult.getString("headimgurl"),
                                        (ImageView) findViewById(R.id.user_img));
                            }
                            ((TextView) findViewById(R.id.final_points)).setText(resultData.getString("totalPoint") + "分");
                            ((TextView) findViewById(R.id.final_award)).setText((Float.parseFloat(resultData.getString("bonus")) / 100) + "元");
                            ((TextView) findViewById(R.id.final_rank)).setText(resultData.getString("rank"));
                            JSONArray uList = resultData.getJSONArray("list");
                            JSONArray bonusRule = resultData.getJSONArray("bonusRule");
                            // At most the first six users are shown. Each row's views are looked
                            // up at run time by building names such as result_user_1_name from the
                            // row number, and each row's amount comes from getRegularRankBonus for
                            // that row's rank rather than from the user entry.
                            int shownCount = uList.length() > 6 ? 6 : uList.length();
                            for (int i = 0; i < shownCount; i++) {
                                JSONObject user = uList.getJSONObject(i);
                                // A missing nickname shows "--"; a missing picture likewise passes
                                // "--" as the image URL.
                                String nickname = "--";
                                if (user.has("nickname")) {
                                    nickname = user.getString("nickname");
                                }
                                ((TextView) findViewById(
                                        getResources().getIdentifier("result_user_" + (i + 1) + "_name", "id", getPackageName())))
                                        .setText(nickname);
                                ((TextView) findViewById(
                                        getResources().getIdentifier("result_user_" + (i + 1) + "_points", "id", getPackageName())))
                                        .setText(user.getString("totalPoint") + "分");
                                ((TextView) findViewById(
                                        getResources().getIdentifier("result_user_" + (i + 1) + "_money", "id", getPackageName())))
                                        .setText((getRegularRankBonus(bonusRule, i + 1) / 100f) + "元");

                                String imgUrl = "--";
                                if (user.has("headimgurl")) {
                                    imgUrl = user.getString("headimgurl");
                                }
                                DisplayTool.loadRoundImage(ModuleRegularQuestionActivity.this, imgUrl,
                                        (ImageView) findViewById(
                                                getResources().getIdentifier("result_user_" + (i + 1) + "_img", "id", getPackageName())));
                            }

                            // Both ad slots are cleared first, so each holds only the ad added
                            // here.
                            FrameLayout layout_ad_1 = (FrameLayout) findViewById(R.id.layout_ad_1);
                            layout_ad_1.removeAllViews();
                            FrameLayout layout_ad_2 = (FrameLayout) findViewById(R.id.layout_ad_2);
                            layout_ad_2.removeAllViews();
                            adDelegater.addNativeAD(layout_ad_1);
                            adDelegater.addNativeAD(layout_ad_2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // If the reply has no message, the JSONException is caught and the
                        // activity still closes below.
                        try {
                            makeToast(resultData.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        msgHandler.sendEmptyMessage(FINISH);
                    }
                    break;
                case FINISH:
                    // Every exit path ends here: the close button, a confirmed back, and failed
                    // replies.
                    finish();
                    break;
                case LOAD_QUESTION_RANK:
                    // Built by makeAnser from the answer reply. Only uList is read here; the score
                    // and rank shown come from the fields that MAKE_ANSWER_OK set just before,
                    // since makeAnser posts that message first.
                    JSONObject rankData = (JSONObject) msg.obj;
                    try {
                        JSONArray uList = rankData.getJSONArray("uList");
                        // Up to ten ranked users fill the rows user_1 to user_10; a field that a
                        // user lacks keeps its previous text.
                        int shownCount = uList.length() > 10 ? 10 : uList.length();
                        // The user's own nickname and picture come from locally stored values;
                        // null leaves those views as they were.
                        String nickname = MyUtils.getLocalParam("nickname");
                        String headImgUrl = MyUtils.getLocalParam("headimgurl");
                        if (nickname != null) {
                            ((TextView) findViewById(R.id.nickname)).setText(nickname);
                        }
                        if (headImgUrl != null) {
                            DisplayTool.loadRoundImage(ModuleRegularQuestionActivity.this, headImgUrl, (ImageView) findViewById(R.id.headimgurl));
                        }
                        ((TextView) findViewById(R.id.current_points)).setText(totalPoint + "");
                        ((TextView) findViewById(R.id.current_rank)).setText(rank + "");
                        for (int i = 0; i < shownCount; i++) {
                            JSONObject user = uList.getJSONObject(i);
                            if (user.has("nickname")) {
                                ((TextView) findViewById(
                                        getResources().getIdentifier("user_" + (i + 1) + "_name", "id", getPackageName())))
                                        .setText(user.getString("nickname"));
                            }

                            if (user.has("totalPoint")) {
                                ((TextView) findViewById(
                                        getResources().getIdentifier("user_" + (i + 1) + "_points", "id", getPackageName())))
                                        .setText(user.getString("totalPoint") + "分");
                            }

                            if (user.has("headimgurl")) {
                                DisplayTool.loadRoundImage(ModuleRegularQuestionActivity.this, user.getString("headimgurl"),
                                        (ImageView) findViewById(
                                                getResources().getIdentifier("user_" + (i + 1) + "_img", "id", getPackageName())));
                            }

                            ((LinearLayout) findViewById(
                                    getResources().getIdentifier("user_" + (i + 1), "id", getPackageName())))
                                    .setBackgroundResource(R.drawable.points_background_circle);
                            ((TextView) findViewById(
                                    getResources().getIdentifier("user_10" + "_count", "id", getPackageName())))
                                    .setText("10");
                        }
                        // Shows the panel that changeQuestion and LOAD_RESULT hide again.
                        showRank();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MAKE_ANSWER_OK:
                    // Answer reply from makeAnser, to which makeAnser added "result": "1" when the
                    // reply's point is above zero, otherwise "0".
                    JSONObject answerData = (JSONObject) msg.obj;
                    try {
                        Log.i("moneyshake", answerData.toString());
                        // Each field updates only when the reply has it, so missing keys leave the
                        // last shown values.
                        if (answerData.has("doubleCard")) {
                            ((TextView) findViewById(R.id.double_card)).setText(answerData.getString("doubleCard"));
                        }
                        if (answerData.has("point")) {
                            ((TextView) findViewById(R.id.answer_points)).setText(answerData.getString("point"));
                        }
                        if (answerData.has("totalPoint")) {
                            totalPoint = answerData.getInt("totalPoint");
                        }
                        if (answerData.has("rank")) {
                            rank = answerData.getInt("rank");
                        }
                        if (answerData.has("result")) {
                            // A right answer shows the right overlay with a rotating light and
                            // plays sound 3; a wrong one shows the wrong overlay and plays sound
                            // 4. Each overlay hides itself after 1500 ms through a runnable posted
                            // to this handler.
                            if ("1".equals(answerData.getString("result"))) {
                                findViewById(R.id.right_answer).setVisibility(View.VISIBLE);
                                AnimationTools.rotate(findViewById(R.id.right_answer_light));
                                msgHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.right_answer).setVisibility(View.GONE);
                                    }
                                }, 1500);
                                sm.play(3);
                            } else {
                                findViewById(R.id.wrong_answer).setVisibility(View.VISIBLE);
                                msgHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        findViewById(R.id.wrong_answer).setVisibility(View.GONE);
                                    }
                                }, 1500);
                                sm.play(4);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Second main-thread handler that only carries the delayed timeControl; stopTimer removes
     * pending runs from it.
     */
    Handler timeHandler = new Handler();
    /**
     * Posts one TIMER_RUN per run while isTimeRun holds; handling TIMER_RUN posts this runnable
     * again a second later, which forms the tick chain.
     */
    Runnable timeControl = new Runnable() {
        @Override
        public void run() {
            if (isTimeRun) {
                Message msg = msgHandler.obtainMessage();
                msg.what = TIMER_RUN;
                msgHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_regular_activity_question);

        mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
        mLoadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Do nothing
            }
        });

        fragmentManager = getFragmentManager();

        adDelegater = new AdDelegater(this, null);
        tvTimeNotice = (TextView) findViewById(R.id.notice_time);

        // The close button finishes at once, while the back button below asks first.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgHandler.sendEmptyMessage(FINISH);

            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes through FINISH; the other button only dismisses the dialog,
                // so the round goes on. The same dialog appears for the hardware back key.
                makeAlert("真的要退出吗？", "竞赛还没有结束，现在退出将无法获得奖励，确定要退出吗？", new DialogInterface.OnClickListener() {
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
        // Sound stays on unless the stored voice_switch is "0"; a missing value counts as "1".
        String voiceIsOpen = MyUtils.getLocalParam("voice_switch");
        if (voiceIsOpen == null) {
            voiceIsOpen = "1";
        }
        if ("0".equals(voiceIsOpen)) {
            sm.mute();
        }
        // The icon follows the sound manager's actual mute state, not the stored value.
        if (sm.getMute()) {
            ((ImageView) findViewById(R.id.btn_voice)).setImageResource(R.drawable.ic_voice_mute);
        } else {
            ((ImageView) findViewById(R.id.btn_voice)).setImageResource(R.drawable.ic_voice);
        }
        // Toggles between muted and audible, updating the icon through mute and openVioce.
        findViewById(R.id.btn_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sm.getMute()) {
                    openVioce();
                } else {
                    mute();
                }
            }
        });

        // Loads the four sounds before any tick can play them.
        initSounds();
        // Prepares the ten ranking rows user_1 to user_10: each picture is sized with factors of
        // 0.05 and each row gets the circle background.
        for (int i = 0; i < 10; i++) {
            MyUtils.setViewWH((ImageView) findViewById(getResources().getIdentifier("user_" + (i + 1) + "_img", "id", getPackageName())),
                    0.05f, 0.05f);
            ((LinearLayout) findViewById(getResources().getIdentifier("user_" + (i + 1), "id", getPackageName())))
                    .setBackgroundResource(R.drawable.points_background_circle);
        }

        // Shows a popup with the double card layout under the tapped view; its child-view callback
        // is empty, so the popup only displays.
        findViewById(R.id.double_card_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonPopupWindow.Builder builder = new CommonPopupWindow.Builder(ModuleRegularQuestionActivity.this);
                CommonPopupWindow popupWindow = builder.setView(R.layout.popup_double_card)
                        .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setAnimationStyle(R.style.popup_window_anim)
                        .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                            @Override
                            public void getChildView(View view, int layoutResId) {
                            }
                        })
                        .setOutsideTouchable(true)
                        .create();
                popupWindow.showAsDropDown(view);
            }
        });

        // Consumes taps on the result screen so they do not reach the views underneath.
        findViewById(R.id.result_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Do nothing
            }
        });
        // Starts the period fetch last, after every view and listener it may touch is set up.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Restores sound only if it was on when onPause muted it.
        if (soundBeforePause) {
            openVioce();
        }
    }

    /**
     * The numbers beside the entries match the arguments that this class passes to sm.play.
     */
    public void initSounds() {
        int[] soundList = new int[]{
                R.raw.time_warning, //1
                R.raw.timer, //2
                R.raw.right, //3
                R.raw.lose, //4
        };
        sm.initSoundPool(this, soundList);
    }

    /**
     * Called when an answer is sent: the countdown prefix changes and the fragment blocks further
     * choices. currentFragment must already be set.
     */
    public void lockClick() {
        timeNoticeMessage = "他人答题中：";
        currentFragment.lockClick();
    }

    /**
     * Restores the remaining-time prefix; it leaves the fragment as it is.
     */
    public void releaseClick() {
        timeNoticeMessage = "答题剩余时间：";
    }

    /**
     * Runs on a loading thread. A non-null reply goes to msgHandler as LOAD_QUESTION_DATA_OK; a
     * null reply posts nothing.
     */
    public void loadQuestionData() {
        DataLoaderQuestion loader = new DataLoaderQuestion();
        JSONObject result = loader.getQuestionsV2(this, periodID);
        try {
            if (result != null) {
                Log.i("moneyshake", result.toString());
                Message msg = msgHandler.obtainMessage();
                msg.obj = result;
                msg.what = LOAD_QUESTION_DATA_OK;
                msgHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the rules in array order and returns the bonusMoney of the first rule whose bonusRank
     * is at least rank. With rules bonusRank 1 → 1000 and 3 → 500, rank 1 gives 1000, ranks 2 and
     * 3 give 500, and rank 4 matches none, so a toast is shown and 0 returned. A malformed rule
     * also gives the toast and 0.
     */
    public int getRegularRankBonus(JSONArray bonusRule, int rank) {
        try {
            for (int i = 0; i < bonusRule.length(); i++) {
                JSONObject rule = bonusRule.getJSONObject(i);
                int ruleRank = rule.getInt("bonusRank");
                if (rank <= ruleRank) {
                    return rule.getInt("bonusMoney");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            makeToast("获取奖金错误");
            return 0;
        }
        makeToast("获取奖金错误");
        return 0;
    }

    /**
     * Runs on a loading thread: loadPeriodData first, then either the countdown when the start is
     * still ahead or an immediate question fetch. A null periodID, from a failed or empty reply,
     * shows a toast and closes.
     */
    public void loadData() {
        startLoading(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadPeriodData();
                    if (periodID != null) {
                        // time > 0 means seconds remain before the start; 0 or less means the
                        // round has begun, and LOAD_QUESTION_DATA_OK turns the negative value into
                        // elapsed seconds.
                        if (time > 0) {
                            competitionStatus = COMPETITION_STATUS_READY;
                            // Called from the loading thread, yet the ticks run on the main
                            // thread, because timeHandler belongs to it.
                            startTimer();
                        } else {
                            loadQuestionData();
                        }
                    } else {
                        //出错了
                        makeToast("获取异常");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadingOK();
            }
        }), mLoadingLayout);

    }

    /**
     * Both ends of the difference come from the server, so the countdown does not depend on the
     * device clock: startTime 1000 and serverTime 970 give time 30, a 30-second countdown. A null
     * reply leaves every field unchanged; a reply without "id" shows a toast and closes.
     */
    public void loadPeriodData() {
        try {
            DataLoaderQuestion loader = new DataLoaderQuestion();
            JSONObject data = loader.getTodayNextByType(this, "0");
            if (data != null) {
                if (data.has("id")) {
                    periodID = Integer.toString(data.getInt("id"));
                    startTime = data.getInt("startTime");
                    timeSpace = data.getInt("timeStep");
                    int now = data.getInt("serverTime");
                    time = startTime - now;
                } else {
                    //出错了
                    makeToast("获取异常");
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makeAnser(final String answer, final long clickTime) {
        // Locks input before the request starts, not after it returns. The question id is read
        // here, before a tick can show the next question; the second argument is the click time.
        lockClick();
        final String shownQuestionID = currentFragment.questionID;
        startLoading(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataLoaderQuestion loader = new DataLoaderQuestion();
                    // The chosen answer is sent as its MD5 hash.
                    JSONObject result = loader.getAnswerResult(ModuleRegularQuestionActivity.this,
                            MyUtils.getLocalParam("userID"),
                            periodID,
                            shownQuestionID,
                            MyUtils.getMd5(answer));
                    // A reply with "list" counts as success and yields two messages in order:
                    // MAKE_ANSWER_OK with the outcome, then LOAD_QUESTION_RANK with the ranking. A
                    // reply without it only has its message shown.
                    if (result != null) {
                        if (result.has("list")) {
                            int point = result.has("point") ? result.getInt("point") : 0;
                            // Marks the answer right when the reply awards more than zero points;
                            // a missing point counts as 0, so the answer counts as wrong.
                            result.put("result", (point > 0) ? "1" : "0");
                            Message msg = msgHandler.obtainMessage();
                            msg.obj = result;
                            msg.what = MAKE_ANSWER_OK;
                            msgHandler.sendMessage(msg);

                            //重组数据
                            int total = result.has("totalPoint") ? result.getInt("totalPoint") : 0;
                            // Repacks the reply for the ranking handler: the user's rank goes
                            // under "count" and the ranked users under "uList".
                            JSONObject listResult = new JSONObject();
                            listResult.put("totalPoint", total);
                            listResult.put("count", result.has("rank") ? result.getInt("rank") : 0);
                            listResult.put("uList", result.getJSONArray("list"));


                            //重组数据
                            Message msgRank = msgHandler.obtainMessage();
                            msgRank.obj = listResult;
                            msgRank.what = LOAD_QUESTION_RANK;
                            msgHandler.sendMessage(msgRank);
                        } else {
                            if (result.has("message")) {
                                makeToast(result.getString("message"));
                            } else {
                                makeToast("获取答题结果异常");
                            }
                        }
                    } else {
                        makeToast("获取答题结果失败！");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Hides the loading overlay whether the request succeeded, failed or threw a
                // JSONException.
                loadingOK();
            }
        }), mLoadingLayout);
    }

    /**
     * Builds the next question fragment from one question object and swaps it into
     * question_layout; the ranking panel is hidden first so it does not cover the new question.
     */
    public void changeQuestion(JSONObject data) {
        try {
            dismissRank();
            Bundle bundle = new Bundle();
            bundle.putString("question", data.getString("question"));
            ArrayList<String> choices = new ArrayList<String>();
            // Choices are read from choice_1 to choice_10 in that order, and missing or empty ones
            // are skipped, so the list closes up: if choices 1, 2 and 4 are filled, the list has
            // three items.
            if (data.has("choice_1") && (data.getString("choice_1").length() > 0)) {
                choices.add(data.getString("choice_1"));
            }
            if (data.has("choice_2") && (data.getString("choice_2").length() > 0)) {
                choices.add(data.getString("choice_2"));
            }

            if (data.has("choice_3") && (data.getString("choice_3").length() > 0)) {
                choices.add(data.getString("choice_3"));
            }

            if (data.has("choice_4") && (data.getString("choice_4").length() > 0)) {
                choices.add(data.getString("choice_4"));
            }

            if (data.has("choice_5") && (data.getString("choice_5").length() > 0)) {
                choices.add(data.getString("choice_5"));
            }

            if (data.has("choice_6") && (data.getString("choice_6").length() > 0)) {
                choices.add(data.getString("choice_6"));
            }

            if (data.has("choice_7") && (data.getString("choice_7").length() > 0)) {
                choices.add(data.getString("choice_7"));
            }

            if (data.has("choice_8") && (data.getString("choice_8").length() > 0)) {
                choices.add(data.getString("choice_8"));
            }

            if (data.has("choice_9") && (data.getString("choice_9").length() > 0)) {
                choices.add(data.getString("choice_9"));
            }

            if (data.has("choice_10") && (data.getString("choice_10").length() > 0)) {
                choices.add(data.getString("choice_10"));
            }

            if (data.has("resource")) {
                bundle.putString("resource", data.getString("resource"));
            }
            bundle.putStringArrayList("choices", choices);
            bundle.putString("questionID", data.getString("questionID"));

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // A question without "type" uses type 1 when the fragment class is picked.
            int type = 1;
            if (data.has("type")) {
                type = data.getInt("type");
            }
            currentFragment = FragmentFactory.getQuestionFragmentByType(type);
            currentFragment.setArguments(bundle);
            // Clicks in the fragment come back through makeAnswer and go to makeAnser; onShow does
            // nothing.
            currentFragment.setAnswerResponse(new Answer() {
                @Override
                public void onShow() {
                }

                @Override
                public void makeAnswer(String answer, long clickTime) {
                    makeAnser(answer, clickTime);
                }
            });

            fragmentTransaction.replace(R.id.question_layout, currentFragment);
            // Allows the replace even after the activity state was saved; ticks continue while
            // paused, and commit would throw IllegalStateException at that point.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * dismissRank uses INVISIBLE, which keeps the panel's space in the layout while hiding it.
     */
    public void showRank() {
        findViewById(R.id.points_list).setVisibility(View.VISIBLE);
    }

    public void dismissRank() {
        findViewById(R.id.points_list).setVisibility(View.INVISIBLE);
    }

    public void startTimer() {
        // The guard stops a second start from queueing a parallel tick chain, which would double
        // the clock speed, and a question list that arrives after the activity is destroyed from
        // starting ticks.
        if (!isTimeRun && !isDestroyed()) {
            isTimeRun = true;

            timeHandler.postDelayed(timeControl, 1000);
        }
    }

    /**
     * Clears the flag first, so a TIMER_RUN already queued ends the chain, then drops any pending
     * timeControl.
     */
    public void stopTimer() {
        Log.i("moneyshake", "stop timer");
        isTimeRun = false;
        timeHandler.removeCallbacks(timeControl);
    }

    /**
     * mute and openVioce keep the button icon in step with the sound manager.
     */
    public void mute() {
        sm.mute();
        ((ImageView) findViewById(R.id.btn_voice)).setImageResource(R.drawable.ic_voice_mute);
    }

    public void openVioce() {
        sm.openSound();
        ((ImageView) findViewById(R.id.btn_voice)).setImageResource(R.drawable.ic_voice);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the tick chain, then frees the sounds.
        stopTimer();
        sm.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Pausing silences sound, but the timer keeps running. onResume turns sound on again if
        // it was on.
        soundBeforePause = !sm.getMute();
        mute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Shows the same exit confirmation as the back button. Returning true consumes the key, so
        // the activity closes only if the user confirms; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            makeAlert("真的要退出吗？", "竞赛还没有结束，现在退出将无法获得奖励，确定要退出吗？", new DialogInterface.OnClickListener() {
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
