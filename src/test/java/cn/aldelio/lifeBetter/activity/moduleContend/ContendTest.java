package cn.aldelio.lifeBetter.activity.moduleContend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/** The contest: its card in the competition tab, the contest home, a round and the video reward, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContendTest {
    private String userID;

    /** Signs a new user in with the given contest period, starts the app and shows the competition tab. */
    private Activity competition(String code, long start, long end) {
        userID = AppRun.signIn(code + System.currentTimeMillis());
        AppRun.stub("/stub/state?userID=" + userID + "&contendStart=" + start + "&contendEnd=" + end);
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

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The contest home, opened from the card of a running contest. */
    private ModuleContendHomeActivity home(String code) {
        Activity main = competition(code, 1, 2000000000L);
        main.findViewById(R.id.frag_contend).performClick();
        return (ModuleContendHomeActivity) AppRun.follow(main);
    }

    private JSONObject stand(String path) throws Exception {
        return new JSONObject(AppRun.stub("/KnowledgeKing/" + path + (path.contains("?") ? "&" : "?") + "userID=" + userID));
    }

    @Test
    public void cardShowsThePeriodAndChampionsAndOpensHomeOnlyWhileRunning() throws Exception {
        Activity main = competition("contend-card", 2000000000L, 2000000001L);
        assertEquals("尚未开始", text(main, R.id.top_win_status));
        JSONObject champions = stand("Question?requestType=getContendChampionInfo");
        assertEquals(champions.getJSONObject("nowChampion").getString("nickname"), text(main, R.id.now_champion_nickname));
        assertEquals(champions.getJSONObject("lastChampion").getString("nickname"), text(main, R.id.last_champion_nickname));
        main.findViewById(R.id.frag_contend).performClick();
        AppRun.settle();
        assertEquals("争霸赛未开始", AppRun.toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        AppRun.stub("/stub/state?userID=" + userID + "&contendStart=1&contendEnd=2");
        showCompetition(main);
        assertEquals("今日已结束", text(main, R.id.top_win_status));

        AppRun.stub("/stub/state?userID=" + userID + "&contendEnd=2000000000");
        showCompetition(main);
        assertEquals("正在进行", text(main, R.id.top_win_status));
        main.findViewById(R.id.frag_contend).performClick();
        assertTrue(AppRun.follow(main) instanceof ModuleContendHomeActivity);
    }

    @Test
    public void homeShowsStandingsMyFiguresAndTheRules() throws Exception {
        ModuleContendHomeActivity home = home("contend-home");
        JSONObject info = stand("user/getContendInfo?schedulingId=" + stand("question/getTodayNextByType?type=1").getString("id"));
        JSONObject first = info.getJSONArray("tops").getJSONObject(0), mine = info.getJSONObject("contendInfo");
        View row = home.findViewById(R.id.rank_top_1);
        assertEquals("状元", ((TextView) row.findViewById(R.id.rank)).getText().toString());
        assertEquals(first.getString("nickname"), ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        assertEquals(first.getInt("bonus") / 100f + "元", ((TextView) row.findViewById(R.id.bonus)).getText().toString());
        assertEquals("第4名", ((TextView) home.findViewById(R.id.rank_top_4).findViewById(R.id.rank)).getText().toString());
        assertEquals(mine.getInt("rank") + "", text(home, R.id.my_rank));
        assertEquals("0", text(home, R.id.my_points));
        assertEquals("预计可获得奖金：" + mine.getInt("bonus") / 100f + "元", text(home, R.id.my_bonus));
        assertEquals("3", text(home, R.id.left_challenge_count));

        home.findViewById(R.id.layout_help).performClick();
        AppRun.settle();
        assertNotNull(AppRun.popup());
        assertTrue(AppRun.texts(AppRun.popup()).get(0).startsWith("争霸赛"));
    }

    /** The right choice of the shown question, from the stand-in's bank. */
    private String right(Activity round) throws Exception {
        String shown = text(round, R.id.question_title);
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/questions.txt"))) {
            String[] q = line.split("\\|", -1);
            if (q.length > 6 && q[1].equals(shown)) return q[1 + Integer.parseInt(q[6])];
        }
        throw new AssertionError("not in the bank: " + shown);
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

        choose(round, right(round), true);
        assertEquals(View.VISIBLE, round.findViewById(R.id.right_answer).getVisibility());
        String points = text(round, R.id.now_points).replaceAll("\\D", "");
        assertEquals(points + "分", text(round, R.id.answer_points));
        AppRun.advance(2000);
        assertEquals(View.GONE, round.findViewById(R.id.right_answer).getVisibility());
        assertEquals("第2/5题", text(round, R.id.question_index));

        choose(round, right(round), false);
        assertEquals(View.VISIBLE, round.findViewById(R.id.wrong_answer).getVisibility());
        for (int q = 3; q <= 5; q++) {
            AppRun.advance(2000);
            choose(round, right(round), false);
        }
        AppRun.advance(2000);
        assertEquals(View.VISIBLE, round.findViewById(R.id.result_layout).getVisibility());
        JSONObject rank = stand("question/getContendRank?schedulingId=" + round.getIntent().getStringExtra("periodID"));
        assertEquals(rank.getString("message"), text(round, R.id.bonus_text));
        assertEquals(rank.getJSONObject("info").getInt("rank") + "名", text(round, R.id.my_rank));
        assertEquals(rank.getJSONObject("info").getInt("bonus") / 100f + "元", text(round, R.id.my_bonus));
        assertEquals(points, text(round, R.id.my_points));
    }

    @Test
    public void roundWithoutChallengesLeftShowsTheReasonAndCloses() throws Exception {
        ModuleContendHomeActivity home = home("contend-none");
        AppRun.stub("/stub/state?userID=" + userID + "&contend=0");
        home.findViewById(R.id.start).performClick();
        Activity round = AppRun.follow(home);
        assertEquals("争霸赛次数不足，看视频可获得次数", AppRun.toast());
        assertTrue(round.isFinishing());
    }

    @Test
    public void videoRewardGivesAChallenge() throws Exception {
        ModuleContendHomeActivity home = home("contend-video");
        home.findViewById(R.id.share_contend).performClick();
        AppRun.settle();
        assertEquals("获得争霸赛次数+1", AppRun.toast());
        assertEquals(400, stand("stub/state").getInt("contend"));
    }
}
