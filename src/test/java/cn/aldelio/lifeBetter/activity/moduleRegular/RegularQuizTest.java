/*
 * Exercises the daily regular round end to end under Robolectric. The backend's round start is set
 * relative to the wall clock through AppRun.state, and the app's timed work is driven by
 * AppRun.advance. startIn is called after signIn; openRound calls it a second time right before
 * the tap, so the offset counts from the tap and not from when the tab loaded. The tests cover the
 * card's countdown and when it lets the round open, the countdown while the screen is away, failed
 * loads, scoring and sounds in a round, the end result, and the sound and exit controls.
 */
package cn.aldelio.lifeBetter.activity.moduleRegular;

import static cn.aldelio.lifeBetter.AppRun.tap;
import static cn.aldelio.lifeBetter.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The daily regular round: its card in the competition tab and the round it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegularQuizTest {

    /** Signs a new user in whose next round starts {@code offset} seconds from now, and shows the competition tab. */
    private Activity competition(String code, long offset) {
        AppRun.signIn(code);
        Activity main = AppRun.start();
        startIn(offset);
        AppRun.tab(main, R.id.competition);
        // One simulated second lets the card's countdown tick once, so its texts are filled before
        // the caller reads them.
        AppRun.advance(1000);
        return main;
    }

    /** The stand-in's next round of the user starts {@code offset} seconds from now (its clock is the real one). */
    private static void startIn(long offset) {
        // The start is in seconds: the current time is divided by 1000 before the offset is added.
        // For example, at 1000000 s with offset 30 this sends regularStart=1000030.
        AppRun.state("regularStart=" + (System.currentTimeMillis() / 1000 + offset));
    }

    /** The round screen, opened from the card; the round starts {@code offset} s from the tap, however long the tab took. */
    private ModuleRegularQuestionActivity openRound(String code, long offset) {
        Activity main = competition(code, offset);
        // Sets the start again after competition has loaded and advanced one second, so the round
        // is still exactly offset seconds away when the card is tapped.
        startIn(offset);
        tap(main, R.id.frag_regular);
        return (ModuleRegularQuestionActivity) AppRun.follow(main);
    }

    @Test
    public void cardCountsDownAndOpensRoundOnlyNearStart() {
        Activity main = competition("regular-card", 3600);
        assertTrue(text(main, R.id.time_counter), text(main, R.id.time_counter).startsWith("距离开始："));
        assertTrue(text(main, R.id.status).startsWith("开始时间："));
        // With the start an hour away, tapping the card only shows a toast and starts no screen.
        tap(main, R.id.frag_regular);
        assertEquals("比赛还未开始", AppRun.toast());
        assertEquals(null, AppRun.follow(main));

        // At 30 seconds out the card switches to its preparing texts and the tap opens the round.
        // The card therefore lets the round open somewhere between 30 and 3600 seconds before the
        // start.
        startIn(30);
        AppRun.tab(main, R.id.competition);
        AppRun.advance(1000);
        assertEquals("比赛准备中", text(main, R.id.status));
        assertTrue(text(main, R.id.time_counter).startsWith("比赛开始还有"));
        tap(main, R.id.frag_regular);
        assertTrue(AppRun.follow(main) instanceof ModuleRegularQuestionActivity);
    }

    @Test
    public void countdownWaitsWhileAwayAndRunsAgainOnReturn() {
        AppRun.signIn("regular-away");
        Activity main = AppRun.start();
        startIn(3600);
        tap(main, R.id.competition);
        // The screen is left while the tab reloads, and the counter must stay empty. Once the
        // controller resumes it and two seconds pass, the countdown must be running again.
        ActivityController<Activity> screen = AppRun.leaveDuringReload(main);
        assertEquals("", text(main, R.id.time_counter));
        screen.resume();
        AppRun.advance(2000);
        assertTrue(text(main, R.id.time_counter).startsWith("距离开始："));
    }

    /** The three cards of the competition tab (regular, contest, hundred-kill) when their loads fail. */
    @Test
    public void failedLoadsLeaveNoSpinnerOnTheCards() {
        Activity main = competition("regular-down", 3600);
        // down=1 makes the backend fail, and reloading the tab makes each of the three cards meet
        // that failure.
        AppRun.state("down=1");
        AppRun.tab(main, R.id.competition);
        for (int card : new int[] {R.id.frag_regular, R.id.frag_contend, R.id.frag_hundred_kill}) {
            assertFalse(AppRun.loading(main.findViewById(card)));
        }
    }

    @Test
    public void playRound() {
        ModuleRegularQuestionActivity round = openRound("regular-play", 20);
        AppRun.advance(1000);
        assertTrue(text(round, R.id.notice_time).startsWith("距离答题开始："));
        assertTrue(text(round, R.id.welcome_time).endsWith("S"));
        // Advances one second at a time, for at most 25 steps, until the question layout becomes
        // visible; the round was set to start 20 s after the tap.
        for (int s = 0; s < 25 && round.findViewById(R.id.question_layout).getVisibility() != View.VISIBLE; s++) {
            AppRun.advance(1000);
        }
        AppRun.advance(1000);
        assertEquals("第1/10题", text(round, R.id.question_index));
        // the overlay hides itself after 1.5 s, and its endless animation runs the clock on, so each layout is watched
        View right = round.findViewById(R.id.right_answer);
        // A one-element array lets the lambda set the flag, and OR-ing keeps it true once the
        // overlay has been seen visible in any layout pass.
        boolean[] shown = {false};
        right.getViewTreeObserver().addOnGlobalLayoutListener(() -> shown[0] |= right.getVisibility() == View.VISIBLE);
        AppRun.answer(round, true);
        assertTrue(shown[0]);
        // The SoundPool is read from sm's field sp so that the shadow's record shows the
        // right-answer sound was played.
        SoundPool sounds = ReflectionHelpers.getField(round.sm, "sp");
        assertEquals(1f, shadowOf(sounds).getResourcePlaybacks(R.raw.right).get(0).rate, 0f); // at normal speed
        // A right first answer scores 10, which is shown both as this answer's points and as the
        // running total.
        assertEquals("10", text(round, R.id.answer_points));
        assertEquals(View.VISIBLE, round.findViewById(R.id.points_list).getVisibility());
        assertEquals("10", text(round, R.id.current_points));
        assertTrue(text(round, R.id.user_1_points).endsWith("分"));
        // Ten seconds later the second question is showing. At 10 s a question, 80 more seconds
        // move eight questions on, to question 10.
        AppRun.advance(10000);
        assertEquals("第2/10题", text(round, R.id.question_index));
        AppRun.answer(round, false);
        assertEquals(View.VISIBLE, round.findViewById(R.id.wrong_answer).getVisibility());
        // The wrong answer adds nothing, so the total stays at 10.
        assertEquals("10", text(round, R.id.current_points));
        AppRun.advance(80000);
        assertEquals("第10/10题", text(round, R.id.question_index));
    }

    @Test
    public void failedQuestionFetchAtTheStartIsNotRepeated() {
        openRound("regular-fail", 3);
        // The backend fails after a round set to start 3 s from the tap has opened. Across 8 s the
        // failure must be toasted exactly once, so the question fetch is not retried on each tick.
        AppRun.state("down=1");
        int shown = ShadowToast.shownToastCount();
        AppRun.advance(8000);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("网络异常，获取数据失败！", AppRun.toast());
    }

    @Test
    public void endOfRoundShowsResultAndSignsIn() {
        // At 10 s per question, a start 88 s in the past lands near the end of the ninth question,
        // so either 9 or 10 may be showing.
        ModuleRegularQuestionActivity round = openRound("regular-end", -88);
        assertTrue(text(round, R.id.question_index).matches("第(9|10)/10题"));
        AppRun.answer(round, true);
        for (int s = 0; s < 20 && !text(round, R.id.notice_time).startsWith("答题已结束"); s++) {
            AppRun.advance(1000); // settles: waits out the 5 s the round sleeps before it asks for the bonus
        }
        assertEquals("答题已结束，快领取奖励吧！", text(round, R.id.notice_time));
        assertEquals(View.VISIBLE, round.findViewById(R.id.result_layout).getVisibility());
        // Only the one right answer counted, so the final score is 10.
        assertEquals("10分", text(round, R.id.final_points));
        assertTrue(text(round, R.id.final_award).matches("\\d+\\.\\d+元"));
        assertTrue(text(round, R.id.final_rank).matches("\\d+"));
        assertEquals("签到成功，翻倍卡+1", AppRun.toast());
    }

    @Test
    public void soundSwitchAndStayingInRound() {
        // A start 50 s in the past puts the round in the middle of play, where the voice button
        // and back are active.
        ModuleRegularQuestionActivity round = openRound("regular-leave", -50);
        assertFalse(round.sm.getMute());
        round.findViewById(R.id.btn_voice).performClick();
        assertTrue(round.sm.getMute());
        assertEquals(R.drawable.ic_voice_mute, shadowOf(((ImageView) round.findViewById(R.id.btn_voice)).getDrawable()).getCreatedFromResId());
        round.findViewById(R.id.btn_voice).performClick();
        assertFalse(round.sm.getMute());

        tap(round, R.id.back);
        AlertDialog dialog = AppRun.dialog();
        assertEquals("真的要退出吗？", shadowOf(dialog).getTitle().toString());
        assertEquals("继续答题", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button keeps the round going: the dialog closes and the activity is not
        // finishing.
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(round.isFinishing());
    }
}
