package cn.aldelio.lifeBetter.activity.moduleRegular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The daily regular round: its card in the competition tab and the round it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegularQuizTest {
    private String userID;


    /** Signs a new user in whose next round starts {@code offset} seconds from now, and shows the competition tab. */
    private Activity competition(String code, long offset) {
        userID = AppRun.signIn(code + System.currentTimeMillis());
        Activity main = AppRun.start();
        startIn(offset);
        showCompetition(main);
        return main;
    }

    private void startIn(long offset) {
        AppRun.stub("/stub/state?userID=" + userID + "&regularStart=" + (System.currentTimeMillis() / 1000 + offset));
    }

    private void showCompetition(Activity main) {
        main.findViewById(R.id.main).performClick();
        AppRun.settle();
        main.findViewById(R.id.competition).performClick();
        AppRun.settle();
        AppRun.advance(1000);
    }

    private ModuleRegularQuestionActivity openRound(String code, long offset) {
        Activity main = competition(code, offset);
        main.findViewById(R.id.frag_regular).performClick();
        AppRun.settle();
        return (ModuleRegularQuestionActivity) AppRun.follow(main);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the shown question's right choice (from the stand-in's bank), or a wrong one. */
    private void answer(ModuleRegularQuestionActivity round, boolean right) throws Exception {
        String[] q = Files.readAllLines(Paths.get("stubs/server/data/questions.txt")).stream().filter(l -> !l.startsWith("#"))
                .skip(Integer.parseInt(round.currentFragment.questionID) - 1).findFirst().get().split("\\|", -1);
        String rightText = q[1 + Integer.parseInt(q[6])];
        ViewGroup answers = round.findViewById(R.id.answer_layout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            View choice = answers.getChildAt(i).findViewById(R.id.answer);
            if (((TextView) choice.findViewById(R.id.answer_text)).getText().toString().equals(rightText) == right) {
                choice.performClick();
                AppRun.settle();
                return;
            }
        }
        throw new AssertionError("no choice for " + rightText);
    }

    @Test
    public void cardCountsDownAndOpensRoundOnlyNearStart() {
        Activity main = competition("regular-card", 3600);
        View card = main.findViewById(R.id.frag_regular);
        assertTrue(AppRun.texts(card).toString(), text(main, R.id.time_counter).startsWith("距离开始："));
        assertTrue(text(main, R.id.status).startsWith("开始时间："));
        card.performClick();
        AppRun.settle();
        assertEquals("比赛还未开始", AppRun.toast());
        assertEquals(null, AppRun.follow(main));

        startIn(30);
        showCompetition(main);
        card = main.findViewById(R.id.frag_regular);
        assertEquals("比赛准备中", text(main, R.id.status));
        assertTrue(text(main, R.id.time_counter).startsWith("比赛开始还有"));
        card.performClick();
        AppRun.settle();
        assertTrue(AppRun.follow(main) instanceof ModuleRegularQuestionActivity);
    }

    @Test
    public void playRound() throws Exception {
        ModuleRegularQuestionActivity round = openRound("regular-play", 20);
        AppRun.advance(1000);
        assertTrue(text(round, R.id.notice_time).startsWith("距离答题开始："));
        assertTrue(text(round, R.id.welcome_time).endsWith("S"));
        for (int s = 0; s < 25 && round.findViewById(R.id.question_layout).getVisibility() != View.VISIBLE; s++) {
            AppRun.advance(1000);
        }
        AppRun.advance(1000);
        assertEquals("第1/10题", text(round, R.id.question_index));
        // the overlay hides itself after 1.5 s, and its endless animation runs the clock on, so each layout is watched
        View right = round.findViewById(R.id.right_answer);
        boolean[] shown = {false};
        right.getViewTreeObserver().addOnGlobalLayoutListener(() -> shown[0] |= right.getVisibility() == View.VISIBLE);
        answer(round, true);
        assertTrue(shown[0]);
        assertEquals("10", text(round, R.id.answer_points));
        assertEquals(View.VISIBLE, round.findViewById(R.id.points_list).getVisibility());
        assertEquals("10", text(round, R.id.current_points));
        assertTrue(text(round, R.id.user_1_points).endsWith("分"));
        AppRun.advance(10000);
        assertEquals("第2/10题", text(round, R.id.question_index));
        answer(round, false);
        assertEquals(View.VISIBLE, round.findViewById(R.id.wrong_answer).getVisibility());
        assertEquals("10", text(round, R.id.current_points));
        AppRun.advance(80000);
        assertEquals("第10/10题", text(round, R.id.question_index));
    }

    @Test
    public void endOfRoundShowsResultAndSignsIn() throws Exception {
        ModuleRegularQuestionActivity round = openRound("regular-end", -88);
        assertTrue(text(round, R.id.question_index).matches("第(9|10)/10题"));
        answer(round, true);
        for (int s = 0; s < 20 && !text(round, R.id.notice_time).startsWith("答题已结束"); s++) {
            AppRun.advance(1000);
        }
        assertEquals("答题已结束，快领取奖励吧！", text(round, R.id.notice_time));
        // the round waits 5 s before it asks for the bonus
        for (int i = 0; i < 40 && round.findViewById(R.id.result_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(250);
            AppRun.settle();
        }
        AppRun.settle();
        assertEquals(View.VISIBLE, round.findViewById(R.id.result_layout).getVisibility());
        assertEquals("10分", text(round, R.id.final_points));
        assertTrue(text(round, R.id.final_award).matches("\\d+\\.\\d+元"));
        assertTrue(text(round, R.id.final_rank).matches("\\d+"));
        assertEquals("签到成功，翻倍卡+1", AppRun.toast());
    }

    @Test
    public void soundSwitchAndStayingInRound() {
        ModuleRegularQuestionActivity round = openRound("regular-leave", -50);
        assertFalse(round.sm.getMute());
        round.findViewById(R.id.btn_voice).performClick();
        assertTrue(round.sm.getMute());
        assertEquals(R.drawable.ic_voice_mute, shadowOf(((ImageView) round.findViewById(R.id.btn_voice)).getDrawable()).getCreatedFromResId());
        round.findViewById(R.id.btn_voice).performClick();
        assertFalse(round.sm.getMute());

        round.findViewById(R.id.back).performClick();
        AppRun.settle();
        AlertDialog dialog = AppRun.dialog();
        assertEquals("真的要退出吗？", shadowOf(dialog).getTitle().toString());
        assertEquals("继续答题", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertFalse(dialog.isShowing());
        assertFalse(round.isFinishing());
    }
}
