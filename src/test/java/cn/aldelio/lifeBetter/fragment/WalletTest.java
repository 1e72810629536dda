/*
 * Robolectric tests of the wallet tab and the screens opened from it, each starting a new user
 * whose numbers are set through AppRun.state before the app starts. The tests tap buttons and then
 * check the texts shown, the activity that follows, and the user's numbers as the backend reports
 * them through AppRun.number. Money is held in fen and challenge counts in hundredths, so the
 * screens show money divided by 100 and counts divided by 100.
 */
package cn.aldelio.lifeBetter.fragment;

import static cn.aldelio.lifeBetter.AppRun.number;
import static cn.aldelio.lifeBetter.AppRun.tap;
import static cn.aldelio.lifeBetter.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.aldelio.KnowledKing.R;
import cn.aldelio.lifeBetter.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Wallet tab: balance and cards, withdrawal, records, leaderboard and M-cards, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** A new user with the given numbers (e.g. "money=250&masterCard=1"), on the given tab of the main screen. */
    private Activity open(String code, String state, int tab) {
        // state comes after signIn so that it sets this user's numbers, and before start so that
        // the first load already shows them.
        AppRun.signIn(code);
        AppRun.state(state);
        Activity main = AppRun.start();
        tap(main, tab);
        return main;
    }

    @Test
    public void balanceAndCards() {
        Activity main = open("wallet-cards", "money=1234&masterCard=3&doubleCard=2&contend=500", R.id.wallet);
        List<String> shown = AppRun.texts(main.findViewById(R.id.content));
        // Stored numbers are scaled for display: money 1234 fen shows as "12.34元" and contend 500
        // as "争霸赛挑战次数 X5".
        assertTrue(shown.toString(), shown.containsAll(List.of("万能卡 X3", "双倍卡 X2", "争霸赛挑战次数 X5", "12.34元")));
    }

    @Test
    public void withdrawToWeChat() {
        Activity main = open("wallet-draw", "money=250", R.id.wallet);
        // Withdrawing 250 fen takes the whole balance to 0 and shows a success panel with an
        // eight-character code.
        tap(main, R.id.withdrawl_wx);
        assertEquals(View.VISIBLE, main.findViewById(R.id.draw_money_success).getVisibility());
        assertTrue(text(main, R.id.draw_money_code).matches("您的提现码为：\\w{8}"));
        assertEquals(0, number("money"));
        // Switching to the wallet tab again reloads it, so the balance text shows the new 0 as
        // "0.0元".
        AppRun.tab(main, R.id.wallet);
        assertEquals("0.0元", text(main, R.id.balance));

        // With nothing left, a second withdrawal only opens a dialog saying the balance is under 1
        // yuan.
        tap(main, R.id.withdrawl_wx);
        assertTrue(AppRun.dialog().isShowing());
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("余额不足1元，暂时无法提现"));
    }

    @Test
    public void withdrawalRecords() {
        Activity main = open("wallet-records", "money=300", R.id.wallet);
        tap(main, R.id.withdrawl_wx);
        // The code shown after the withdrawal, without its prefix, is the one the records row must
        // show.
        String code = text(main, R.id.draw_money_code).substring("您的提现码为：".length());
        tap(main, R.id.withdrawal_record);
        Activity records = AppRun.follow(main);
        List<String> rows = AppRun.pages(records);
        // The 300 fen withdrawal appears as "3.0元", still under review.
        assertTrue(rows.toString(), rows.containsAll(List.of("提现状态：审核中", "提现金额：3.0元", "提现码：" + code)));
        tap(records, R.id.btn_right);
        Activity help = AppRun.follow(records);
        assertEquals("玩法帮助", help.getIntent().getStringExtra("title"));
    }

    @Test
    public void withdrawalRecordsThatFailToLoadLeaveNoLoadingCover() {
        // An empty state sets no numbers.
        Activity main = open("wallet-records-down", "", R.id.wallet);
        // Failures start only after the main screen has loaded, so only the records request fails.
        AppRun.state("down=1");
        tap(main, R.id.withdrawal_record);
        Activity records = AppRun.follow(main);
        assertEquals("网络异常，获取数据失败！", AppRun.toast());
        // The full-screen loading cover must be gone after the failure.
        assertEquals(View.GONE, records.findViewById(R.id.fullscreen_loading_indicator).getVisibility());
    }

    @Test
    public void leaderboard() throws Exception {
        // above every user the stand-in has kept from earlier runs
        long top = new JSONObject(AppRun.stub("/KnowledgeKing/DrawMoney?requestType=getWithdrawalRank"))
                .getJSONArray("rankList").getJSONObject(0).getLong("totalWithdrawl") + 100;
        Activity main = open("wallet-rank", "withdrawn=" + top, R.id.main);
        tap(main, R.id.rank);
        Activity rank = AppRun.follow(main);
        assertEquals("排名：1", text(rank, R.id.my_rank));
        assertEquals(top / 100f + "元", text(rank, R.id.user_award_top1));
        assertTrue(text(rank, R.id.tv_total_withdrawl).length() > 0);
        assertTrue(text(rank, R.id.user_nickname_top3).length() > 0);
        // The rank list must have at least one row.
        assertTrue(((ListView) rank.findViewById(R.id.list)).getAdapter().getCount() > 0);
    }

    @Test
    public void moneyRecord() {
        Activity main = open("wallet-money", "money=300", R.id.wallet);
        tap(main, R.id.withdrawl_wx);
        tap(main, R.id.tv_money_record);
        Activity records = AppRun.follow(main);
        assertEquals("零钱明细", text(records, R.id.title));
        List<String> rows = AppRun.pages(records);
        // The 3.0 yuan WeChat withdrawal shows as a "-3.0元" row in the money record.
        assertTrue(rows.toString(), rows.containsAll(List.of("微信提现", "-3.0元")));
    }

    @Test
    public void mcards() {
        Activity main = open("wallet-mcard", "masterCard=1&couponPack=1", R.id.wallet);
        tap(main, R.id.buy_mcard);
        View popup = AppRun.popup();
        List<String> goods = AppRun.texts(popup);
        // The popup must show the pack, its 9 yuan price, the user's coupon and the 8 yuan to pay.
        assertTrue(goods.toString(), goods.containsAll(List.of("万能卡x10", "价格：9元", "万能卡9折券", "支付：8元")));
        tap(popup.findViewById(R.id.buy));
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("订单未支付"));
        // The order stays unpaid, so the user's one master card is untouched.
        assertEquals(1, number("masterCard"));

        // Read before the exchanges so the checks hold whatever counts the user starts with.
        long contend = number("contend"), doubleCard = number("doubleCard");
        tap(main, R.id.exchange_contend_count);
        assertEquals("兑换成功，争霸赛次数+2", AppRun.toast());
        assertEquals(0, number("masterCard"));
        // One master card buys 2 challenges, stored as +200 in hundredths; masterCard goes from 1
        // to 0.
        assertEquals(contend + 200, number("contend"));
        tap(main, R.id.exchange_double_card);
        assertEquals("万能卡不足，无法兑换", AppRun.toast());
        // With no master card left, the double-card exchange is refused and doubleCard stays as it
        // was.
        assertEquals(doubleCard, number("doubleCard"));
    }
}
