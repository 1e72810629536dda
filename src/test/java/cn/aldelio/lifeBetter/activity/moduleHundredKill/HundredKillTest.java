package cn.aldelio.lifeBetter.activity.moduleHundredKill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Hundred-kill: the card in the competition tab and the round it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HundredKillTest {

    /** Signs a new user in with the given progress, opens the competition tab and returns the main screen. */
    private Activity competition(String code, int cut, int awarded) {
        String userID = AppRun.signIn(code + System.currentTimeMillis());
        AppRun.stub("/stub/state?userID=" + userID + "&hk=" + cut + "&hkAward=" + awarded);
        Activity main = AppRun.start();
        showCompetition(main);
        return main;
    }

    private void showCompetition(Activity main) {
        main.findViewById(R.id.main).performClick();
        AppRun.settle();
        main.findViewById(R.id.competition).performClick();
        AppRun.settle();
    }

    private String card(Activity main) {
        return String.join("|", AppRun.texts(main.findViewById(R.id.frag_hundred_kill)));
    }

    private HundredKillQuestionActivity openRound(Activity main) {
        main.findViewById(R.id.frag_hundred_kill).findViewById(R.id.tv_start).performClick();
        return (HundredKillQuestionActivity) AppRun.follow(main);
    }

    private String progress(Activity round) {
        return ((TextView) round.findViewById(R.id.question_index)).getText().toString();
    }

    /** The right choice of the shown question, from the stand-in's bank (a question's id is its line there). */
    private String right(HundredKillQuestionActivity round) throws Exception {
        String[] q = Files.readAllLines(Paths.get("stubs/server/data/questions.txt")).stream().filter(l -> !l.startsWith("#"))
                .skip(Integer.parseInt(round.currentFragment.questionID) - 1).findFirst().get().split("\\|", -1);
        return q[1 + Integer.parseInt(q[6])];
    }

    private void choose(Activity round, String text, boolean equal) {
        ViewGroup answers = round.findViewById(R.id.answer_layout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            View answer = answers.getChildAt(i).findViewById(R.id.answer);
            if (((TextView) answer.findViewById(R.id.answer_text)).getText().toString().equals(text) == equal) {
                answer.performClick();
                AppRun.settle();
                return;
            }
        }
        throw new AssertionError("no choice for " + text);
    }

    @Test
    public void cardShowsProgressAndOpensRound() {
        Activity main = competition("hk-card", 7, 1);
        assertTrue(card(main), card(main).contains("已斩下7/100题"));
        assertTrue(card(main), card(main).contains("已奖励：1/20 通关发微信红包"));
        HundredKillQuestionActivity round = openRound(main);
        assertEquals("已斩下7/100题", progress(round));
        assertNotNull(round.currentFragment);
    }

    @Test
    public void wrongAnswerShowsRightOneAndRightAnswerMovesOn() throws Exception {
        HundredKillQuestionActivity round = openRound(competition("hk-play", 0, 0));
        String right = right(round);
        choose(round, right, false);
        AlertDialog dialog = AppRun.dialog();
        assertTrue(dialog.isShowing());
        assertEquals("已斩下0/100题", progress(round));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        choose(round, right, true);
        assertEquals("回答正确", AppRun.toast());
        assertEquals("已斩下1/100题", progress(round));
    }

    @Test
    public void videoPassesQuestion() {
        HundredKillQuestionActivity round = openRound(competition("hk-video", 3, 0));
        round.findViewById(R.id.btn_video_pass).performClick();
        AppRun.settle();
        assertEquals("已斩下4/100题", progress(round));
    }

    @Test
    public void awardStepGivesAwardAndCardCountsIt() throws Exception {
        Activity main = competition("hk-award", 4, 0);
        HundredKillQuestionActivity round = openRound(main);
        choose(round, right(round), true);
        assertEquals("获得红包0.5元", AppRun.toast());
        assertEquals("已奖励：1/20", ((TextView) round.findViewById(R.id.tv_award_progress)).getText().toString());
        round.findViewById(R.id.back).performClick();
        AppRun.settle();
        assertTrue(round.isFinishing());
        showCompetition(main);
        assertTrue(card(main), card(main).contains("已斩下5/100题"));
        assertTrue(card(main), card(main).contains("已奖励：1/20 通关发微信红包"));
    }
}
