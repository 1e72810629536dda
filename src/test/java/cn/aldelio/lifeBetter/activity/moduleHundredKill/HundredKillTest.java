/*
 * Drives the hundred-kill feature through its real screens under Robolectric. Each test signs a
 * fresh user in, sets that user's progress on the backend with AppRun.state, opens the competition
 * tab, and then taps through the card and the round screen it launches. The helpers run in a fixed
 * order: competition sets the state before AppRun.start so the card's first load sees it, and
 * openRound takes the main activity that competition returned.
 */
package cn.aldelio.lifeBetter.activity.moduleHundredKill;

import static cn.aldelio.lifeBetter.AppRun.tap;
import static cn.aldelio.lifeBetter.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Hundred-kill: the card in the competition tab and the round it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HundredKillTest {

    /** Signs a new user in with the given progress, opens the competition tab and returns the main screen. */
    private Activity competition(String code, int cut, int awarded) {
        AppRun.signIn(code);
        // cut and awarded are sent as the hk and hkAward numbers. For example, cut 7 and awarded 1
        // give "hk=7&hkAward=1", which the first test expects the card to show as 已斩下7/100题 and
        // 已奖励：1/20.
        AppRun.state("hk=" + cut + "&hkAward=" + awarded);
        Activity main = AppRun.start();
        tap(main, R.id.competition);
        return main;
    }

    private String card(Activity main) {
        // Joins every text of the card with '|' so that one contains check can find a phrase and a
        // failed assertion prints the whole card.
        return String.join("|", AppRun.texts(main.findViewById(R.id.frag_hundred_kill)));
    }

    private HundredKillQuestionActivity openRound(Activity main) {
        // tv_start is searched only under frag_hundred_kill, so the tap hits this card's start
        // button and not another card's.
        main.findViewById(R.id.frag_hundred_kill).findViewById(R.id.tv_start).performClick();
        return (HundredKillQuestionActivity) AppRun.follow(main);
    }

    @Test
    public void cardShowsProgressAndOpensRound() {
        Activity main = competition("hk-card", 7, 1);
        assertTrue(card(main), card(main).contains("已斩下7/100题"));
        assertTrue(card(main), card(main).contains("已奖励：1/20 通关发微信红包"));
        HundredKillQuestionActivity round = openRound(main);
        assertEquals("已斩下7/100题", text(round, R.id.question_index));
        assertNotNull(round.currentFragment);
    }

    @Test
    public void wrongAnswerShowsRightOneAndRightAnswerMovesOn() {
        HundredKillQuestionActivity round = openRound(competition("hk-play", 0, 0));
        // A wrong answer opens a dialog and leaves the count at 0. Only after its positive button
        // is tapped does the next right answer count.
        AppRun.answer(round, false);
        AlertDialog dialog = AppRun.dialog();
        assertTrue(dialog.isShowing());
        assertEquals("已斩下0/100题", text(round, R.id.question_index));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppRun.answer(round, true);
        assertEquals("回答正确", AppRun.toast());
        assertEquals("已斩下1/100题", text(round, R.id.question_index));
    }

    @Test
    public void musicQuestionWhoseClipCannotBeOpenedStillShows() {
        HundredKillQuestionActivity round = openRound(competition("hk-noclip", 13, 0));
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // the player cannot open the next question's clip
        AppRun.answer(round, true);
        // Starting from 13, one right answer reaches 14 although the next clip cannot be opened,
        // and the answer after it still reaches 15, so the round goes on past that music question.
        assertEquals("已斩下14/100题", text(round, R.id.question_index));
        AppRun.answer(round, true);
        assertEquals("已斩下15/100题", text(round, R.id.question_index));
    }

    @Test
    public void videoPassesQuestion() {
        HundredKillQuestionActivity round = openRound(competition("hk-video", 3, 0));
        // Passing by video counts as a kill, so 3 becomes 4.
        tap(round, R.id.btn_video_pass);
        assertEquals("已斩下4/100题", text(round, R.id.question_index));
    }

    @Test
    public void awardStepGivesAwardAndCardCountsIt() {
        Activity main = competition("hk-award", 4, 0);
        HundredKillQuestionActivity round = openRound(main);
        // With 4 already cut this answer is the fifth, and the test expects a 0.5 award toast and
        // the award count to rise from 0 to 1/20.
        AppRun.answer(round, true);
        assertEquals("获得红包0.5元", AppRun.toast());
        assertEquals("已奖励：1/20", text(round, R.id.tv_award_progress));
        tap(round, R.id.back);
        assertTrue(round.isFinishing());
        // The card is read again after the tab is shown once more, so its 5 kills and 1 award must
        // come from the saved progress, not from the round screen.
        AppRun.tab(main, R.id.competition);
        assertTrue(card(main), card(main).contains("已斩下5/100题"));
        assertTrue(card(main), card(main).contains("已奖励：1/20 通关发微信红包"));
    }
}
