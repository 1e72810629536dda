package cn.aldelio.lifeBetter.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
    private String userID;

    /** A new user with the given numbers (e.g. "money=250&masterCard=1"), on the given tab of the main screen. */
    private Activity open(String code, String state, int tab) {
        userID = AppRun.signIn(code + System.nanoTime());
        AppRun.stub("/stub/state?userID=" + userID + "&" + state);
        Activity main = AppRun.start();
        main.findViewById(tab).performClick();
        AppRun.settle();
        return main;
    }

    private long state(String field) throws Exception {
        return new JSONObject(AppRun.stub("/stub/state?userID=" + userID)).optLong(field);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows of a paged list screen, after pressing its footer until it says all is loaded. */
    private List<String> allPages(Activity list) {
        ListView listView = list.findViewById(R.id.list);
        TextView footer = (TextView) listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
        for (int i = 0; i < 5 && !"已加载完全部数据".contentEquals(footer.getText()); i++) {
            footer.performClick();
            AppRun.settle();
        }
        assertEquals("已加载完全部数据", footer.getText().toString());
        listView.measure(0, 0);
        listView.layout(0, 0, 1080, 10000);
        return AppRun.texts(listView);
    }

    @Test
    public void balanceAndCards() {
        Activity main = open("wallet-cards", "money=1234&masterCard=3&doubleCard=2&contend=500", R.id.wallet);
        List<String> shown = AppRun.texts(main.findViewById(R.id.content));
        assertTrue(shown.toString(), shown.containsAll(List.of("万能卡 X3", "双倍卡 X2", "争霸赛挑战次数 X5", "12.34元")));
    }

    @Test
    public void withdrawToWeChat() throws Exception {
        Activity main = open("wallet-draw", "money=250", R.id.wallet);
        main.findViewById(R.id.withdrawl_wx).performClick();
        AppRun.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.draw_money_success).getVisibility());
        assertTrue(text(main, R.id.draw_money_code).matches("您的提现码为：\\w{8}"));
        assertEquals(0, state("money"));
        main.findViewById(R.id.personal).performClick();
        AppRun.settle();
        main.findViewById(R.id.wallet).performClick();
        AppRun.settle();
        assertEquals("0.0元", text(main, R.id.balance));

        main.findViewById(R.id.withdrawl_wx).performClick();
        AppRun.settle();
        assertTrue(AppRun.dialog().isShowing());
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("余额不足1元，暂时无法提现"));
    }

    @Test
    public void withdrawalRecords() {
        Activity main = open("wallet-records", "money=300", R.id.wallet);
        main.findViewById(R.id.withdrawl_wx).performClick();
        AppRun.settle();
        String code = text(main, R.id.draw_money_code).substring("您的提现码为：".length());
        main.findViewById(R.id.withdrawal_record).performClick();
        Activity records = AppRun.follow(main);
        List<String> rows = allPages(records);
        assertTrue(rows.toString(), rows.containsAll(List.of("提现状态：审核中", "提现金额：3.0元", "提现码：" + code)));
        records.findViewById(R.id.btn_right).performClick();
        Activity help = AppRun.follow(records);
        assertEquals("玩法帮助", help.getIntent().getStringExtra("title"));
    }

    @Test
    public void leaderboard() throws Exception {
        Activity main = open("wallet-rank", "withdrawn=9990000", R.id.main);
        main.findViewById(R.id.rank).performClick();
        Activity rank = AppRun.follow(main);
        assertEquals("排名：1", text(rank, R.id.my_rank));
        assertEquals("99900元", text(rank, R.id.user_award_top1));
        assertTrue(text(rank, R.id.tv_total_withdrawl).length() > 0);
        assertTrue(text(rank, R.id.user_nickname_top3).length() > 0);
        assertTrue(((ListView) rank.findViewById(R.id.list)).getAdapter().getCount() > 0);
    }

    @Test
    public void moneyRecord() {
        Activity main = open("wallet-money", "money=300", R.id.wallet);
        main.findViewById(R.id.withdrawl_wx).performClick();
        AppRun.settle();
        main.findViewById(R.id.tv_money_record).performClick();
        Activity records = AppRun.follow(main);
        assertEquals("零钱明细", text(records, R.id.title));
        List<String> rows = allPages(records);
        assertTrue(rows.toString(), rows.containsAll(List.of("微信提现", "-3.0元")));
    }

    @Test
    public void mcards() throws Exception {
        Activity main = open("wallet-mcard", "masterCard=1&couponPack=1", R.id.wallet);
        main.findViewById(R.id.buy_mcard).performClick();
        AppRun.settle();
        View popup = AppRun.popup();
        List<String> goods = AppRun.texts(popup);
        assertTrue(goods.toString(), goods.containsAll(List.of("万能卡x10", "价格：9元", "万能卡9折券", "支付：8元")));
        popup.findViewById(R.id.buy).performClick();
        AppRun.settle();
        assertTrue(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("订单未支付"));
        assertEquals(1, state("masterCard"));

        long contend = state("contend"), doubleCard = state("doubleCard");
        main.findViewById(R.id.exchange_contend_count).performClick();
        AppRun.settle();
        assertEquals("兑换成功，争霸赛次数+2", AppRun.toast());
        assertEquals(0, state("masterCard"));
        assertEquals(contend + 200, state("contend"));
        main.findViewById(R.id.exchange_double_card).performClick();
        AppRun.settle();
        assertEquals("万能卡不足，无法兑换", AppRun.toast());
        assertEquals(doubleCard, state("doubleCard"));
    }
}
