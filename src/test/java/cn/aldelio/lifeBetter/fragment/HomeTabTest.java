/*
 * Robolectric tests that sign in a fresh backend user through the AppRun helpers, start the app
 * into MainActivity and drive the home tab by taps, checking its texts, toasts, popups and the
 * user's numbers as the backend holds them. Every test gets its user from home(), each under its
 * own name, so their counts start apart. Time moves only through AppRun.advance or looper steps.
 * AppRun.state("down=1") makes the requests that follow fail, as the network-error toasts asserted
 * after it show.
 */
package cn.aldelio.lifeBetter.fragment;

import static cn.aldelio.lifeBetter.AppRun.popup;
import static cn.aldelio.lifeBetter.AppRun.number;
import static cn.aldelio.lifeBetter.AppRun.tap;
import static cn.aldelio.lifeBetter.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;
import cn.aldelio.lifeBetter.activity.MainActivity;

/** The home tab (MainFragment with MarqueeFragment and ActiveAwardFragment), run as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * Set by home() and read by the nickname check, so it is only meaningful after home() has run
     * in the same test.
     */
    private String userID;

    /**
     * Signs in under the code "home-" plus the name, starts the app and fails at once unless
     * MainActivity ends up in front.
     */
    private Activity home(String name) {
        userID = AppRun.signIn("home-" + name);
        Activity home = AppRun.start();
        assertEquals(MainActivity.class, home.getClass());
        return home;
    }

    @Test
    public void dashboardShowsUserAdventureInviteAdsAndMarquee() {
        Activity home = home("dash");
        // The default nickname is "用户" plus the last four characters of the user id, e.g. an id
        // ending in 0042 gives "用户0042"; the substring throws if the id is shorter than four
        // characters.
        assertEquals("用户" + userID.substring(userID.length() - 4), text(home, R.id.tv_nickname));
        assertEquals("VIP1", text(home, R.id.btn_vip));
        ImageView avatar = home.findViewById(R.id.user_img);
        // The avatar is set later than the texts, so waitFor polls for a drawable rather than
        // checking once.
        assertTrue(AppRun.waitFor(() -> avatar.getDrawable() != null));
        // Only the format of the pool and progress texts is checked; this test fixes none of their
        // numbers.
        assertTrue(text(home, R.id.tv_adventure_redpack_pool).matches("\\d+"));
        assertTrue(text(home, R.id.tv_adventure_progress).matches("0 \\| \\d+"));
        assertEquals("奖金剩余:500.0元", text(home, R.id.tv_bonus_left));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_ad).getVisibility());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.layout_ad_1)).getChildCount());

        // One second lets the marquee put up its first entry.
        AppRun.advance(1000);
        assertTrue(text(home, R.id.tv_message).startsWith("获得  "));
    }

    @Test
    public void dailyVipPerksAreGivenOnceADay() {
        Activity home = home("vip");
        tap(home, R.id.get_daily_double_card);
        assertEquals("领取成功，翻倍卡+1", AppRun.toast());
        // A second tap on the same day must give the already-claimed toast, not a second card.
        tap(home, R.id.get_daily_double_card);
        assertEquals("今天已经领取过了", AppRun.toast());
        tap(home, R.id.get_daily_contend_count);
        assertEquals("领取成功，争霸赛次数+1", AppRun.toast());
        tap(home, R.id.get_daily_sign_in_bonus);
        assertEquals("领取成功，签到奖励+20分", AppRun.toast());
    }

    @Test
    public void activeRedpackByVideoThenCountdownAndDoubleCardItem() {
        Activity home = home("active");
        // After one second the active-award countdown reports a claimable packet.
        AppRun.advance(1000);
        assertEquals("一个活跃度红包奖励可领取", text(home, R.id.tv_active_lefttime));
        tap(home, R.id.tv_get_active_redpack);
        View packet = popup();
        // Opening the packet credits it, so the status line switches to the deposited text and the
        // amount shows yuan with decimals.
        tap(packet.findViewById(R.id.iv_redpack_not_open));
        assertEquals("红包已存入钱包余额", text(packet, R.id.tv_redpack_status));
        assertTrue(text(packet, R.id.tv_redpack_quantity).matches("\\d+\\.\\d+元"));
        AppRun.advance(1000);
        // After a claim the countdown starts again, so the text shows a time under an hour.
        assertTrue(text(home, R.id.tv_active_lefttime).startsWith("距离下次领取：00:"));
        // The count before the second tap lets the next assertion prove that the tap shows exactly
        // one toast.
        int toasts = ShadowToast.shownToastCount();
        tap(home, R.id.tv_get_active_redpack);
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // no video either
        assertEquals("活跃度红包领取时间未到~！", AppRun.toast());

        // Read before and after the tap, so the check holds whatever cards the user already had.
        long cards = number("doubleCard");
        tap(home, R.id.tv_get_double_card);
        assertEquals(cards + 1, number("doubleCard"));
        assertTrue(ShadowToast.showedToast("领取成功，翻倍卡+1"));
    }

    @Test
    public void failedLoadsEndTheirSpinnersAndAFailedOpenKeepsThePacket() {
        Activity home = home("down");
        tap(home, R.id.tv_get_active_redpack);
        View packet = popup();
        // Set after the popup is open, so the popup loads but the request to open the packet
        // fails.
        AppRun.state("down=1");
        tap(packet.findViewById(R.id.iv_redpack_not_open));
        assertEquals("网络异常，获取数据失败！", AppRun.toast());
        // The unopened packet image stays visible after the failure, so it can be tapped again.
        assertEquals(View.VISIBLE, packet.findViewById(R.id.iv_redpack_not_open).getVisibility());
        // Leaving for the wallet and coming back reloads the home parts while requests still fail;
        // each part's spinner must then be off.
        tap(home, R.id.wallet);
        tap(home, R.id.main);
        for (int part : new int[] {R.id.frag_marquee, R.id.frag_new_user_task, R.id.frag_active_award}) {
            assertFalse(AppRun.loading(home.findViewById(part)));
        }
    }

    @Test
    public void countdownStopsWhileAwayAndRunsAgainOnReturn() {
        Activity home = home("away");
        // While the screen is away the new-user countdown text stays empty.
        ActivityController<Activity> screen = AppRun.leaveDuringReload(home);
        assertEquals("", text(home, R.id.tv_new_user_left_time));
        screen.resume();
        // Two seconds after resuming, the countdown text is filled again.
        AppRun.advance(2000);
        assertTrue(text(home, R.id.tv_new_user_left_time).startsWith("距离新手的挑战结束还剩："));
    }

    @Test
    public void leavingBeforeTheClaimedPacketArrives() {
        Activity home = home("leave");
        // Clicked directly, and the main looper is then stepped one task at a time, so the test
        // can act as soon as the video dialog closes and before the claim's reply comes back.
        home.findViewById(R.id.tv_get_active_redpack).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        while (video.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // up to the video's end: its reward sends the claim
        }
        AppRun.controller(home).pause().stop().destroy(); // the user leaves before the reply
        // Pending work, the claim's reply among it, runs only after the screen is destroyed; it
        // must not open a packet popup.
        AppRun.settle();
        assertNull(popup());
    }

    @Test
    public void couponPackAndDailyGrowth() {
        Activity home = home("coupon");
        // The daily growth toast is shown while the home screen starts, before any tap.
        assertTrue(ShadowToast.showedToast("成长值+5"));
        tap(home, R.id.coupon_pack);
        assertEquals(1, number("couponPack"));
        tap(popup().findViewById(R.id.close));
        // The close button must remove the coupon-pack popup, leaving none.
        assertNull(popup());
    }

    @Test
    public void shareMiniProgramThenWeChatAnswers() {
        Activity home = home("share");
        tap(home, R.id.tv_wx_share_mp);
        // A successful answer gives two toasts: the share success first, then the reward note.
        shareAnswer(BaseResp.ErrCode.ERR_OK);
        assertTrue(ShadowToast.showedToast("分享成功！"));
        assertEquals("分享奖励0.2元已存入余额", AppRun.toast());
        shareAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("分享取消！", AppRun.toast());
    }

    @Test
    public void promotedOffersOpenTheirLinks() {
        MainFragment.hasShowChengyuPop = false; // shown once per process: as in a new one
        Activity home = home("offers");
        tap(home, R.id.xs);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first started activity after the tap is the offer's web link.
        assertEquals("http://www.partner-offers.example/down+101.html?c=243035", web.getDataString());

        AlertDialog chengyu = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Walks every dialog shown in the test and keeps the last AlertDialog with this title.
            if (d instanceof AlertDialog && "成语赚红包".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                chengyu = (AlertDialog) d;
            }
        }
        assertNotNull(chengyu);
        // The positive button opens the app's market page.
        tap(chengyu.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=cn.aldelio.chengyu", market.getDataString());
    }

    /** WeChat's answer to the share, delivered to WXEntryActivity as WeChat delivers it. */
    private static void shareAnswer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        // The nanoTime suffix keeps the transactions of two answers in one test apart.
        resp.transaction = "shareF" + System.nanoTime();
        AppRun.wechatAnswer(resp, 2);
    }
}
