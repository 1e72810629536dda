/*
 * Robolectric tests of the contest mode: its card on the competition tab, the contest home with
 * standings, own figures and rules, a five-question round with countdown, scoring and final rank,
 * and the video reward that adds an attempt. competition, home and round build on each other:
 * competition signs a user in and sets the contest period through state, home opens the contest
 * home from the card of a period running from 1 to 2000000000, and round starts from that home and
 * waits for the first question. stand parses the JSON served to the app for a path, so screen
 * texts are checked against that data instead of fixed values.
 */
package cn.aldelio.lifeBetter.activity.moduleContend;

import static cn.aldelio.lifeBetter.AppRun.tap;
import static cn.aldelio.lifeBetter.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;

import com.torderia.utils.MyUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The contest: its card in the competition tab, the contest home, a round and the video reward, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContendTest {

    /** Signs a new user in with the given contest period, starts the app and shows the competition tab. */
    private Activity competition(String code, long start, long end) {
        AppRun.signIn(code);
        // The period is set before the app starts so the card reads it when the tab first shows.
        AppRun.state("contendStart=" + start + "&contendEnd=" + end);
        Activity main = AppRun.start();
        tap(main, R.id.competition);
        return main;
    }

    /** The contest home, opened from the card of a running contest. */
    private ModuleContendHomeActivity home(String code) {
        // A period from 1 to 2000000000 is shown as running, as the card test confirms for the
        // same end.
        Activity main = competition(code, 1, 2000000000L);
        main.findViewById(R.id.frag_contend).performClick();
        return (ModuleContendHomeActivity) AppRun.follow(main);
    }

    /** A round opened from the contest home's start button, at its first question (the controller, to close it as the system does). */
    private ActivityController<ModuleContendQuestionActivity> round(String code) {
        tap(home(code), R.id.start);
        // The round is built from the intent the home started, giving a controller the tests can
        // take through pause, stop and destroy; setup runs create, start and resume.
        ActivityController<ModuleContendQuestionActivity> round = Robolectric.buildActivity(ModuleContendQuestionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AppRun.settle();
        // 7000 ms passes the welcome countdown, which reads 5S one second in, so the first
        // question is showing.
        AppRun.advance(7000);
        return round;
    }

    /** What the stand-in answers the user for {@code path}, e.g. "question/getContendRank?schedulingId=...". */
    private JSONObject stand(String path) throws Exception {
        // The user id is added with "&" when the path already has a query and "?" otherwise, e.g.
        // "question/getTodayNextByType?type=1" gets "&userID=" and the id.
        return new JSONObject(AppRun.stub("/KnowledgeKing/" + path + (path.contains("?") ? "&" : "?") + "userID=" + MyUtils.getUserID()));
    }

    @Test
    public void cardShowsThePeriodAndChampionsAndOpensHomeOnlyWhileRunning() throws Exception {
        // Both ends lie after 2000000000, so the contest has not started, the card only toasts and
        // no activity is started.
        Activity main = competition("contend-card", 2000000000L, 2000000001L);
        assertEquals("尚未开始", text(main, R.id.top_win_status));
        JSONObject champions = stand("Question?requestType=getContendChampionInfo");
        assertEquals(champions.getJSONObject("nowChampion").getString("nickname"), text(main, R.id.now_champion_nickname));
        assertEquals(champions.getJSONObject("lastChampion").getString("nickname"), text(main, R.id.last_champion_nickname));
        tap(main, R.id.frag_contend);
        assertEquals("争霸赛未开始", AppRun.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A period from 1 to 2 has ended; tab shows the competition tab again so the card reads
        // the new period.
        AppRun.state("contendStart=1&contendEnd=2");
        AppRun.tab(main, R.id.competition);
        assertEquals("今日已结束", text(main, R.id.top_win_status));

        // Only the end changes, so the period runs from 1 to 2000000000 and the card opens the
        // contest home.
        AppRun.state("contendEnd=2000000000");
        AppRun.tab(main, R.id.competition);
        assertEquals("正在进行", text(main, R.id.top_win_status));
        main.findViewById(R.id.frag_contend).performClick();
        assertTrue(AppRun.follow(main) instanceof ModuleContendHomeActivity);
    }

    @Test
    public void homeShowsStandingsMyFiguresAndTheRules() throws Exception {
        ModuleContendHomeActivity home = home("contend-home");
        // The period id comes from getTodayNextByType and is passed on to getContendInfo, the same
        // lookup the home makes.
        JSONObject info = stand("user/getContendInfo?schedulingId=" + stand("question/getTodayNextByType?type=1").getString("id"));
        JSONObject first = info.getJSONArray("tops").getJSONObject(0), mine = info.getJSONObject("contendInfo");
        View row = home.findViewById(R.id.rank_top_1);
        assertEquals("状元", text(row, R.id.rank));
        assertEquals(first.getString("nickname"), text(row, R.id.nickname));
        // The bonus is divided by 100 as a float, e.g. 1234 shows as "12.34元".
        assertEquals(first.getInt("bonus") / 100f + "元", text(row, R.id.bonus));
        assertEquals("第4名", text(home.findViewById(R.id.rank_top_4), R.id.rank));
        assertEquals(mine.getInt("rank") + "", text(home, R.id.my_rank));
        assertEquals("0", text(home, R.id.my_points));
        assertEquals("预计可获得奖金：" + mine.getInt("bonus") / 100f + "元", text(home, R.id.my_bonus));
        // A new user has three attempts left and 0 points.
        assertEquals("3", text(home, R.id.left_challenge_count));

        tap(home, R.id.layout_help);
        assertNotNull(AppRun.popup());
        assertTrue(AppRun.texts(AppRun.popup()).get(0).startsWith("争霸赛"));
    }

    @Test
    public void roundCountsDownScoresEachAnswerAndEndsWithTheRank() throws Exception {
        ModuleContendHomeActivity home = home("contend-round");
        home.findViewById(R.id.start).performClick();
        Activity round = AppRun.follow(home);
        AppRun.advance(1000);
        assertEquals("5S", text(round, R.id.welcome_time));
        AppRun.advance(6000);
        assertEquals(View.VISIBLE, round.findViewById(R.id.question_layout).getVisibility());
        assertEquals("第1/5题", text(round, R.id.question_index));
        assertTrue(text(round, R.id.notice_time).startsWith("答题剩余时间："));
        View question = ((ViewGroup) round.findViewById(R.id.question_layout)).getChildAt(0);
        AppRun.advance(1000);
        // assertSame checks the countdown tick does not replace the question view shown a second
        // earlier.
        assertSame(question, ((ViewGroup) round.findViewById(R.id.question_layout)).getChildAt(0));

        AppRun.answer(round, true);
        assertEquals(View.VISIBLE, round.findViewById(R.id.right_answer).getVisibility());
        // Only the digits of the running total are kept; they must match the points shown for this
        // answer and later the final points, since every later answer is wrong.
        String points = text(round, R.id.now_points).replaceAll("\\D", "");
        assertEquals(points + "分", text(round, R.id.answer_points));
        AppRun.advance(2000);
        assertEquals(View.GONE, round.findViewById(R.id.right_answer).getVisibility());
        assertEquals("第2/5题", text(round, R.id.question_index));

        AppRun.answer(round, false);
        assertEquals(View.VISIBLE, round.findViewById(R.id.wrong_answer).getVisibility());
        // Questions 3 to 5 are answered wrong, each 2000 ms after the previous answer's result.
        for (int q = 3; q <= 5; q++) {
            AppRun.advance(2000);
            AppRun.answer(round, false);
        }
        AppRun.advance(2000);
        assertEquals(View.VISIBLE, round.findViewById(R.id.result_layout).getVisibility());
        // The rank is looked up with the period id the round was started with.
        JSONObject rank = stand("question/getContendRank?schedulingId=" + round.getIntent().getStringExtra("periodID"));
        assertEquals(rank.getString("message"), text(round, R.id.bonus_text));
        assertEquals(rank.getJSONObject("info").getInt("rank") + "名", text(round, R.id.my_rank));
        assertEquals(rank.getJSONObject("info").getInt("bonus") / 100f + "元", text(round, R.id.my_bonus));
        assertEquals(points, text(round, R.id.my_points));
    }

    @Test
    public void failedAnswerLetsTheQuestionRunOut() {
        Activity round = round("contend-fail").get();
        // The answer's request fails, and the failure lets the question's timer keep running.
        AppRun.state("down=1");
        AppRun.answer(round, true);
        AppRun.state("down=0");
        // 13000 ms lets the first question's time run out, which moves the round to question 2.
        AppRun.advance(13000);
        assertEquals("第2/5题", text(round, R.id.question_index));
    }

    @Test
    public void leavingRightAfterAnAnswerEndsTheRound() {
        ActivityController<ModuleContendQuestionActivity> round = round("contend-leave");
        AppRun.answer(round.get(), false);
        tap(round.get(), R.id.back);
        // Confirming the leave dialog finishes the round; destroy then tears it down as the system
        // would.
        tap(AppRun.dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(round.get().isFinishing());
        round.pause().stop().destroy();
        AppRun.advance(3000);
        // Three seconds on, the index still shows question 1, so the move to the next question did
        // not run after the round ended.
        assertEquals("第1/5题", text(round.get(), R.id.question_index));
    }

    @Test
    public void startWithoutALoadedPeriodStaysOnTheHome() {
        Activity main = competition("contend-noperiod", 1, 2000000000L);
        main.findViewById(R.id.frag_contend).performClick();
        // Requests fail after the card click but before the home loads, so the home has no period
        // and its start button only toasts.
        AppRun.state("down=1");
        Activity home = AppRun.follow(main);
        tap(home, R.id.start);
        assertEquals("网络异常！", AppRun.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void roundWithoutChallengesLeftShowsTheReasonAndCloses() {
        ModuleContendHomeActivity home = home("contend-none");
        // With no attempts left, the round shows the reason as a toast and finishes.
        AppRun.state("contend=0");
        home.findViewById(R.id.start).performClick();
        Activity round = AppRun.follow(home);
        assertEquals("争霸赛次数不足，看视频可获得次数", AppRun.toast());
        assertTrue(round.isFinishing());
    }

    @Test
    public void videoRewardGivesAChallenge() {
        ModuleContendHomeActivity home = home("contend-video");
        tap(home, R.id.share_contend);
        assertEquals("获得争霸赛次数+1", AppRun.toast());
        assertEquals(400, AppRun.number("contend"));
    }

    @Test
    public void videoRewardWhoseRequestFailsSaysSo() {
        ModuleContendHomeActivity home = home("contend-video-fail");
        // Requests fail before the video reward tap, so its request reports an error.
        AppRun.state("down=1");
        tap(home, R.id.share_contend);
        // A GDT video also reports its play, whose failed request toasts as well, in either order.
        assertTrue(ShadowToast.showedToast("异常"));
    }
}
