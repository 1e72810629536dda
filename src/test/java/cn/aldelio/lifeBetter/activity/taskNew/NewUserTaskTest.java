/*
 * Covers the new-user period: the countdown card on the home tab, the task home it opens, and the
 * awards claimed there. taskHome is the common entry: it starts a signed-in user, lets the
 * countdown tick for one simulated second, taps the card and returns the task home after another
 * second. periodOver moves the user's registration eight days back on the backend, which ends the
 * period for screens that load afterwards.
 */
package cn.aldelio.lifeBetter.activity.taskNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;
import cn.aldelio.lifeBetter.activity.personal.LikeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 15: the new-user card on the home tab and the new-user task home, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewUserTaskTest {

    private static String leftTime(Activity a) {
        return AppRun.text(a, R.id.tv_new_user_left_time);
    }

    /** A new user's home tab, one second on, then the new-user card tapped. */
    private static NewUserTaskHomeActivity taskHome(String code) {
        Activity main = AppRun.startSignedIn(code);
        AppRun.advance(1000);
        assertTrue(leftTime(main), leftTime(main).startsWith("距离新手的挑战结束还剩："));
        ((View) main.findViewById(R.id.tv_new_user_left_time).getParent().getParent()).performClick();
        NewUserTaskHomeActivity home = (NewUserTaskHomeActivity) AppRun.follow(main);
        AppRun.advance(1000);
        return home;
    }

    private static void periodOver() {
        // Registration eight days ago, in seconds; at that age the new-user period is over.
        AppRun.state("reg=" + (System.currentTimeMillis() / 1000 - 8 * 86400));
    }

    /**
     * A daily award works once: the first tap gives the expected toast, and the second reports
     * that it was already claimed today.
     */
    private static void claimTwice(Activity a, int button, String first) {
        AppRun.tap(a, button);
        assertEquals(first, AppRun.toast());
        AppRun.tap(a, button);
        assertEquals("今天已经领取过了", AppRun.toast());
    }

    @Test
    public void countdownCardOpensTaskHomeUntilThePeriodIsOver() {
        taskHome("nu-card");
        periodOver();
        // A fresh main screen loads the moved registration time and shows the period as over.
        Activity main = AppRun.start();
        AppRun.advance(1000);
        assertEquals("你的新手期已过", leftTime(main));
    }

    @Test
    public void taskHomeShowsCountdownRankAwardTopsAndRules() {
        NewUserTaskHomeActivity home = taskHome("nu-home");
        assertTrue(leftTime(home), leftTime(home).startsWith("剩余 "));
        home.findViewById(R.id.show_rank).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_rank).getVisibility());
        assertTrue(Integer.parseInt(AppRun.text(home, R.id.tv_my_rank)) > 0);
        assertEquals("0.0元", AppRun.text(home, R.id.tv_my_race_award));
        assertTrue(((LinearLayout) home.findViewById(R.id.layout_rank_list)).getChildCount() > 0);
        home.findViewById(R.id.btn_right).performClick();
        assertTrue(AppRun.texts(AppRun.popup()).contains("新手任务规则"));
    }

    @Test
    public void awardsAreClaimedOnceADay() {
        NewUserTaskHomeActivity home = taskHome("nu-claim");
        claimTwice(home, R.id.get_daily_contend_award, "领取成功，争霸赛次数+1");
        claimTwice(home, R.id.get_daily_race_award, "领取成功，红包0.3元已存入余额");
        claimTwice(home, R.id.get_adventure_award, "领取成功，冒险豆+3");
        // The rank award is refused during the period. Once the period is over, the first claim
        // reports no award for the rank and the second reports it as already taken.
        AppRun.tap(home, R.id.get_final_rank_award);
        assertEquals("新手期结束后才能领取排名奖励", AppRun.toast());
        periodOver();
        AppRun.tap(home, R.id.get_final_rank_award);
        assertEquals("很遗憾，你的排名未获得奖励", AppRun.toast());
        AppRun.tap(home, R.id.get_final_rank_award);
        assertEquals("排名奖励已领取", AppRun.toast());
    }

    @Test
    public void dailyGameItemsOnceADayEach() {
        NewUserTaskHomeActivity home = taskHome("nu-items");
        int[] buttons = { R.id.get_adventure_bean, R.id.get_double_card, R.id.get_contend_count };
        String[] items = { "冒险豆+1", "翻倍卡+1", "争霸赛次数+1" };
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(R.id.get_daily_game_item).performClick();
            // Each game item is chosen from a popup. The popup closes after a claim, and reopening
            // it and claiming the same item again is refused.
            AppRun.tap(AppRun.popup().findViewById(buttons[i]));
            assertEquals("领取成功，" + items[i], AppRun.toast());
            assertNull(AppRun.popup());
            home.findViewById(R.id.get_daily_game_item).performClick();
            AppRun.tap(AppRun.popup().findViewById(buttons[i]));
            assertEquals("今天已经领取过了", AppRun.toast());
        }
    }

    @Test
    public void commentAwardOpensTheReviewScreen() {
        NewUserTaskHomeActivity home = taskHome("nu-comment");
        home.findViewById(R.id.get_comment_award).performClick();
        assertTrue(AppRun.follow(home) instanceof LikeActivity);
    }
}
