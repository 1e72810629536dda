/*
 * Robolectric tests of the adventure mode: the home with its red-packet pool, beans and sections,
 * the level grid that locks later levels, questions that spend beans, level and section red
 * packets, adding beans by video, card or VIP, and failed requests. The private helpers form one
 * path: home signs in and opens the adventure from the main screen, grid opens the first section,
 * play starts a level from its popup, and answer waits out the ready countdown before choosing.
 * Tests set figures with state, such as beans=0 or down=1, just before the step that should read
 * them.
 */
package cn.aldelio.lifeBetter.activity.adventure;

import static cn.aldelio.lifeBetter.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torderia.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;
import cn.aldelio.lifeBetter.activity.personal.VIPCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class AdventureTest {

    /** Signs in, starts the app and opens the adventure from the home tab. */
    private Activity home(String code) {
        signIn(code);
        Activity main = start();
        // The click starts the adventure screen; follow returns the activity it started so the
        // test can keep going.
        main.findViewById(R.id.layout_adventure).performClick();
        Activity home = follow(main);
        assertTrue(home instanceof AdventureHomeActivity);
        return home;
    }

    /** Opens the first section's level grid from the adventure home. */
    private Activity grid(Activity home) {
        // Position 0 is the first section, whose grid the other tests use.
        item(home.findViewById(R.id.list), 0);
        Activity grid = follow(home);
        assertTrue(grid instanceof AdventureChildSectionActivity);
        return grid;
    }

    /** Taps level `i` of the grid, then "开始" in the start popup. */
    private Activity play(Activity grid, int i) {
        item(grid.findViewById(R.id.list), i);
        popup().findViewById(R.id.btn_section_start).performClick();
        Activity question = follow(grid);
        assertTrue(question instanceof AdventureQuestionActivity);
        return question;
    }

    private static void item(AdapterView<?> list, int i) {
        // getChildAt counts from the first visible row, so position i sits at i -
        // getFirstVisiblePosition(); a row not laid out gives null and a view is built from the
        // adapter instead, e.g. i = 5 on a list showing rows 0 to 3.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row == null ? list.getAdapter().getView(i, null, list) : row, i, 0);
        // settle runs what the click posts, such as loading the next screen or opening a popup.
        settle();
    }

    /** Waits out the ready countdown, then taps the right (or a wrong) choice of the question shown. */
    private static void answer(AdventureQuestionActivity a, boolean right) {
        // 4000 ms runs past the ready countdown, which one second in still shows three seconds
        // left, so the choices accept a tap.
        advance(4000);
        assertEquals("开始做答！", text(a, R.id.notice_time));
        AppRun.answer(a, right);
    }

    @Test
    public void homeShowsPoolBeansProgressAndSections() {
        Activity home = home("adv1");
        assertTrue(text(home, R.id.tv_adventure_redpack_pool).startsWith("红包奖池："));
        // A new user starts with 5 beans, no passed levels out of 15 and 15 red packets to claim;
        // 5 beans counts as full.
        assertEquals("x 5", text(home, R.id.tv_adventure_bean));
        assertEquals("0/15", text(home, R.id.tv_adventure_user_passed));
        assertEquals("你还有15个红包待领取", text(home, R.id.tv_adventure_left_redpack));
        assertEquals("冒险豆已满", text(home, R.id.tv_bean_time));
        AdapterView<?> list = home.findViewById(R.id.list);
        // The home lists three sections, and the second one opens a grid of four levels.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list.getChildAt(1)).contains("渐入佳境"));
        item(list, 1);
        Activity grid = follow(home);
        assertEquals("渐入佳境", text(grid, R.id.title));
        assertEquals(4, ((AdapterView<?>) grid.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void levelGridLocksLaterLevelsAndStartsTheCurrentOne() {
        Activity grid = grid(home("adv2"));
        assertEquals("0/4", text(grid, R.id.tv_adventure_user_passed));
        // Level 1 stays locked until the packet of level 0 has been claimed, so the tap only
        // toasts.
        item(grid.findViewById(R.id.list), 1);
        assertEquals("该关卡尚未解锁，领取上一关红包后解锁！", toast());
        item(grid.findViewById(R.id.list), 0);
        List<String> start = texts(popup());
        // The start popup shows the 5 beans and a progress of 0 out of 2 questions for the first
        // level.
        assertTrue(start.toString(), start.contains("x 5") && start.contains("关卡进度: 0/2"));
        Activity question = play(grid, 0);
        advance(1000);
        // One second into the ready countdown no question has been answered yet, so the index
        // reads 0 of 2.
        assertEquals("准备开始做答：00:00:03", text(question, R.id.notice_time));
        assertEquals("第0/2题", text(question, R.id.question_index));
    }

    @Test
    public void playingCostsBeansAndEndsWhenNoneAreLeft() {
        AdventureQuestionActivity q = (AdventureQuestionActivity) play(grid(home("adv3")), 0);
        answer(q, true);
        List<String> right = texts(popup());
        // A right answer spends one bean (5 to 4) and moves the level to 1/2.
        assertTrue(right.toString(), right.contains("回答正确！") && right.contains("x 4") && right.contains("关卡进度: 1/2"));
        advance(2000); // reads the popup
        tap(popup().findViewById(R.id.next));
        answer(q, false);
        List<String> wrong = texts(popup());
        // A wrong answer also spends a bean (4 to 3) but leaves progress at 1/2.
        assertTrue(wrong.toString(), wrong.contains("回答错误") && wrong.contains("x 3") && wrong.contains("关卡进度: 1/2"));
        advance(2000);
        popup().findViewById(R.id.next).performClick();
        // 36000 ms without a tap lets the question time run out; the popup repeats the
        // wrong-answer texts, bean count x 3 included.
        advance(36000); // no answer: time is up, counted wrong without spending a bean
        assertEquals("时间到", text(q, R.id.notice_time));
        assertTrue(texts(popup()).containsAll(wrong));
        // With no beans left, moving to the next question toasts and closes the question screen.
        state("beans=0");
        advance(2000); // reads the popup
        tap(popup().findViewById(R.id.next));
        assertEquals("冒险豆不足", toast());
        assertTrue(q.isFinishing());
    }

    @Test
    public void levelAndSectionRedPacketsOpenOnce() {
        Activity home = home("adv4"), grid = grid(home);
        // The section packet needs every level of the section passed, so opening it now only
        // toasts.
        tap(grid, R.id.obtain_final_redpack);
        tap(popup().findViewById(R.id.iv_redpack_not_open));
        assertEquals("请先通过本章全部关卡", toast());
        popup().findViewById(R.id.close).performClick();

        // the level's questions are done: the question screen offers its red packet
        state("ar101=2&ar102=2&ar103=2");
        Activity q = play(grid, 0);
        tap(popup().findViewById(R.id.iv_redpack_not_open));
        List<String> level = texts(popup());
        // The first popup text is the amount, ending in the currency unit.
        assertTrue(level.toString(), level.contains("红包领取成功") && level.get(0).endsWith("元"));
        tap(popup().findViewById(R.id.close));
        assertTrue(q.isFinishing());
        // The grid is opened again so it reloads; level 0's packet is now claimed, which the tap
        // reports and the passed count shows as 1/4.
        grid = grid(home);
        item(grid.findViewById(R.id.list), 0);
        assertEquals("该关卡红包已领取！", toast());
        assertEquals("1/4", text(grid, R.id.tv_adventure_user_passed));

        // stub is called for the openRedpack paths of sections 102 and 103 before the section
        // packet is tapped.
        stub("/KnowledgeKing/adventure/openRedpack?userID=" + MyUtils.getUserID() + "&sectionID=102");
        stub("/KnowledgeKing/adventure/openRedpack?userID=" + MyUtils.getUserID() + "&sectionID=103");
        tap(grid, R.id.obtain_final_redpack);
        tap(popup().findViewById(R.id.iv_redpack_not_open));
        List<String> section = texts(popup());
        assertTrue(section.toString(), section.contains("本关红包已领取") && section.get(0).endsWith("元"));
        popup().findViewById(R.id.close).performClick();
        tap(grid, R.id.obtain_final_redpack);
        // Opening the section packet a second time shows the same texts with the unopened image
        // GONE, so it opens once.
        assertEquals(section, texts(popup()));
        assertEquals(View.GONE, popup().findViewById(R.id.iv_redpack_not_open).getVisibility());
    }

    @Test
    public void beansByVideoMcardAndVip() {
        Activity home = home("adv5");
        tap(home, R.id.iv_add_bean);
        advance(1000);
        List<String> offer = texts(popup());
        // One second after the offer opens it shows five video claims left today and one available
        // now.
        assertTrue(offer.toString(), offer.contains("今日剩余：5次") && offer.contains("现在可领取"));
        tap(popup().findViewById(R.id.layout_video_bean));
        assertEquals("获得冒险豆+1", toast());
        // A video claim toasts, closes the offer and raises the beans from 5 to 6.
        assertNull(popup());
        assertEquals("x 6", text(home, R.id.tv_adventure_bean));

        tap(home, R.id.iv_add_bean);
        advance(1000);
        offer = texts(popup());
        // After the claim one video remains fewer (4) and the fourth text counts down to the next
        // claim; the card adds five beans, 6 to 11.
        assertTrue(offer.toString(), offer.contains("今日剩余：4次") && offer.get(3).endsWith("后再领取"));
        tap(popup().findViewById(R.id.layout_mcard));
        assertEquals("兑换成功，冒险豆+5", toast());
        assertEquals("x 11", text(home, R.id.tv_adventure_bean));

        tap(home, R.id.iv_add_bean);
        tap(popup().findViewById(R.id.layout_mcard));
        assertEquals("万能卡不足，无法兑换", toast());
        // The second card exchange fails for lack of cards, so the offer stays open and its VIP
        // entry can still be tapped.
        assertNotNull(popup());
        popup().findViewById(R.id.layout_vip).performClick();
        assertTrue(follow(home) instanceof VIPCenterActivity);
    }

    @Test
    public void levelCellScrolledOntoALockedLevelLooksLocked() {
        Activity home = home("adv6");
        // Level 101 is set as passed and its packet path stubbed, so position 0 draws as an
        // unlocked level.
        state("ar101=2");
        stub("/KnowledgeKing/adventure/openRedpack?userID=" + MyUtils.getUserID() + "&sectionID=101");
        AdapterView<?> list = grid(home).findViewById(R.id.list);
        View fresh = list.getAdapter().getView(2, null, list);
        // Position 2 is drawn twice: once fresh and once into the view of the passed level 0, so
        // the recycled cell must reset the lock image, background and name colour to match.
        View recycled = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list); // from the passed level
        ImageView[] locks = { fresh.findViewById(R.id.iv_lock), recycled.findViewById(R.id.iv_lock) };
        assertEquals(shadowOf(locks[0].getDrawable()).getCreatedFromResId(), shadowOf(locks[1].getDrawable()).getCreatedFromResId());
        assertNull(recycled.getBackground());
        assertEquals(((TextView) fresh.findViewById(R.id.tv_adventure_section_name)).getCurrentTextColor(),
                ((TextView) recycled.findViewById(R.id.tv_adventure_section_name)).getCurrentTextColor());
    }

    @Test
    public void timeUpWithTheServerDownStillShowsTheResultAndGoesOn() {
        AdventureQuestionActivity q = (AdventureQuestionActivity) play(grid(home("adv7")), 0);
        advance(4000);
        state("down=1");
        advance(32000);
        assertEquals("时间到", text(q, R.id.notice_time));
        assertNotNull(popup());
        assertTrue(texts(popup()).contains("回答错误"));
        state("down=0");
        tap(popup().findViewById(R.id.next));
        advance(1000);
        assertEquals("准备开始做答：00:00:03", text(q, R.id.notice_time));
    }

    @Test
    public void beanOfferClosedByAClaimLeavesNoStaleCountdown() {
        Activity home = home("adv8");
        // The next video bean is set 60 seconds ahead, so the offer counts down instead of
        // offering a claim.
        state("avbNext=" + (System.currentTimeMillis() / 1000 + 60)); // a video bean was just claimed
        tap(home, R.id.iv_add_bean);
        advance(1000);
        assertTrue(texts(popup()).get(3).endsWith("后再领取"));
        // Tapping the video while it counts down toasts and closes the offer.
        tap(popup().findViewById(R.id.layout_video_bean)); // while the offer counts down
        assertEquals("还未到领取时间", toast());
        assertNull(popup());
        // 2000 ms pass after the offer closed so any tick it left scheduled runs before the grid
        // opens.
        advance(2000);

        // the level grid counts down to the next bean; the card's five fill the beans up
        state("beans=2");
        Activity grid = grid(home);
        advance(1000);
        // With 2 beans the store is not full, so the grid counts down to the next bean in a text
        // starting with "00:".
        assertTrue(text(grid, R.id.tv_bean_time), text(grid, R.id.tv_bean_time).startsWith("00:"));
        tap(grid, R.id.iv_add_bean);
        tap(popup().findViewById(R.id.layout_mcard));
        assertEquals("兑换成功，冒险豆+5", toast());
        advance(2000);
        // The card adds five, 2 to 7, which is past the full 5, so the countdown gives way to the
        // full text.
        assertEquals("冒险豆已满", text(grid, R.id.tv_bean_time));
    }

    @Test
    public void failedLoadsShowTheNetworkErrorAndNoCrash() {
        Activity home = home("adv9"), grid = grid(home);
        tap(grid, R.id.obtain_final_redpack);
        // Requests fail from here on, after the popup has opened, so opening the packet reports
        // the network error.
        state("down=1");
        tap(popup().findViewById(R.id.iv_redpack_not_open));
        assertEquals("网络异常，获取数据失败！", toast());
        popup().findViewById(R.id.close).performClick();
        tap(grid, R.id.obtain_final_redpack);
        // With requests failing the section packet popup does not open again.
        assertNull(popup());
        // Opening the adventure home straight away also shows the network error toast when its
        // load fails.
        open(AdventureHomeActivity.class, null);
        assertEquals("网络异常，获取数据失败！", toast());
    }
}
